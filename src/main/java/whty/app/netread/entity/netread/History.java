/*
 * Holds the same scoring fields as Dto (flags, hash, stuKey, score, per-point scores, Comments,
 * insId and image paths) as a plain object with no Parcelable support. Every setter just stores
 * its argument, and lists are kept by reference.
 */
package whty.app.netread.entity.netread;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class History extends BaseEntity {
	private boolean emptyScore;
	private List<String> imgsPath;
	private String hash;
	private float score;
	private String stuKey;
	private boolean repeating;
	private boolean sample;
	private boolean excellent;
	/**
	 * pointsScore and comments are separate lists, and nothing here keeps their sizes or the total
	 * score in step with one another.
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
	/**
	 * The image paths are reached through setString and getString. Under JavaBeans naming, this
	 * pair forms a property called string rather than imgsPath.
	 */
	public void setString(List<String> imgsPath) {
		this.imgsPath = imgsPath;
	}
	public List<String> getString() {
		return imgsPath;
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
