/*
 * Carries one answer sheet's scoring data (image paths, hash, stuKey, total score, per-point
 * scores, Comments, insId and four flags) and makes it Parcelable so it can pass between Android
 * components. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them. Adding, removing or moving a field therefore means changing both methods the same
 * way.
 */
package whty.app.netread.entity.netread;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class Dto extends BaseEntity implements Parcelable {
	private boolean emptyScore;
	private List<String> imgsPath;
	private String hash;
	private float score;
	private String stuKey;
	private boolean repeating;
	private boolean sample;
	private boolean excellent;
	private List<Comments> comments;
	private List<Float> pointsScore;
	private int insId;

	/**
	 * Reads back what writeToParcel wrote. Booleans arrive as bytes, and any nonzero byte means
	 * true, so an emptyScore written as 1 comes back as true.
	 */
	protected Dto(Parcel in) {
		emptyScore = in.readByte() != 0;
		imgsPath = in.createStringArrayList();
		hash = in.readString();
		score = in.readFloat();
		stuKey = in.readString();
		repeating = in.readByte() != 0;
		sample = in.readByte() != 0;
		excellent = in.readByte() != 0;
		// Uses Comments.CREATOR to rebuild each element, which works because writeTypedList only
		// accepts a list of Parcelable elements.
		comments = in.createTypedArrayList(Comments.CREATOR);
		// The Float class loader lets this untyped list read back its boxed Float entries.
		pointsScore = in.readArrayList(Float.class.getClassLoader());
		insId = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild a Dto from a Parcel; newArray only
	 * allocates an empty array of the requested size.
	 */
	public static final Creator<Dto> CREATOR = new Creator<Dto>() {
		@Override
		public Dto createFromParcel(Parcel in) {
			return new Dto(in);
		}

		@Override
		public Dto[] newArray(int size) {
			return new Dto[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (emptyScore ? 1 : 0));
		dest.writeStringList(imgsPath);
		dest.writeString(hash);
		dest.writeFloat(score);
		dest.writeString(stuKey);
		dest.writeByte((byte) (repeating ? 1 : 0));
		dest.writeByte((byte) (sample ? 1 : 0));
		dest.writeByte((byte) (excellent ? 1 : 0));
		dest.writeTypedList(comments);
		dest.writeList(pointsScore);
		dest.writeInt(insId);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public void setEmptyScore(boolean emptyScore) {
		this.emptyScore = emptyScore;
	}

	public boolean getEmptyScore() {
		return emptyScore;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getImgsPath.
	 */
	public void setImgsPath(List<String> imgsPath) {
		this.imgsPath = imgsPath;
	}

	public List<String> getImgsPath() {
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
