/*
 * Describes one scoring point: an id, idxNum and title, a score text, a list of float scores, the
 * range minSocre to maxScore, a step and an int scoreMode. No setter checks its value. Any
 * relation among minSocre, maxScore and step is left to whoever fills the object.
 */
package whty.app.netread.entity.netread;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class Point extends BaseEntity {
	/**
	 * score is held as text while scores holds floats, and this class never converts between them.
	 */
	private String score;
	private List<Float> scores;
	private int idxNum;
	private long id;
	private float minSocre;
	private float maxScore;
	private String title;
	private int scoreMode;
	private float step;
	
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setScores(List<Float> scores){
		this.scores=scores;
	}
	public List<Float> getScores() {
		return scores;
	}
	public void setIdxNum(int idxNum) {
		this.idxNum = idxNum;
	}
	public int getIdxNum() {
		return idxNum;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setMinSocre(float minSocre) {
		this.minSocre = minSocre;
	}
	public float getMinSocre() {
		return minSocre;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setMaxScore(float maxScore) {
		this.maxScore = maxScore;
	}
	public float getMaxScore() {
		return maxScore;
	}
	public void setScoreMode(int scoreMode) {
		this.scoreMode = scoreMode;
	}
	public int getScoreMode() {
		return scoreMode;
	}
	public void setStep(float step) {
		this.step = step;
	}
	public float getStep() {
		return step;
	}

}
