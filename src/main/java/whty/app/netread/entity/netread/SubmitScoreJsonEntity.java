/*
 * Holds one score submission: the paper's hash and insId, stuKey, the total score, per-point
 * scores, Comments, and the emptyScore, repeating, sample and excellent flags. It has Dto's fields
 * except imgsPath, with no Parcelable support. Every setter just stores its argument.
 */
package whty.app.netread.entity.netread;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class SubmitScoreJsonEntity extends BaseEntity {
	/**
	 * emptyScore defaults to false, and setting it leaves score unchanged.
	 */
	private boolean emptyScore;
	private String hash;
	private float score;
	private String stuKey;
	private boolean repeating;
	private boolean sample;
	private boolean excellent;
	/**
	 * Kept by reference, and no code here ties score to the sum of these entries.
	 */
	private List<Float> pointsScore;
	private List<Comments> comments;
	private int insId;
	public void setEmptyScore(boolean emptyScore) {
		this.emptyScore = emptyScore;
	}
	public boolean getEmptyScore() {
		return emptyScore;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getHash() {
		return hash;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public float getScore() {
		return score;
	}
	public void setStuKey(String stuKey) {
		this.stuKey = stuKey;
	}
	public String getStuKey() {
		return stuKey;
	}
	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}
	public boolean getRepeating() {
		return repeating;
	}
	public void setSample(boolean sample) {
		this.sample = sample;
	}
	public boolean getSample() {
		return sample;
	}
	public void setExcellent(boolean excellent) {
		this.excellent = excellent;
	}
	public boolean getExcellent() {
		return excellent;
	}
	public void setPointsScore(List<Float> pointsScore) {
		this.pointsScore = pointsScore;
	}
	public List<Float> getPointsScore() {
		return pointsScore;
	}
	public void setComments(List<Comments> comments) {
		this.comments = comments;
	}
	public List<Comments> getComments() {
		return comments;
	}
	public void setInsId(int insId) {
		this.insId = insId;
	}
	public int getInsId() {
		return insId;
	}
}
