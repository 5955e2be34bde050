/*
 * Gathers what one reading screen needs: the count, the current Square, ExamInfo, an image server
 * path, a rate, a ResultStatus and several boolean flags. Each field is filled and read only
 * through its own plain setter and getter. Unset numbers stay 0, flags stay false and references
 * stay null.
 */
package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

public class NetReadUiResult extends BaseEntity {
	private int count;			//已阅试卷数量
	private Square square;
	private ExamInfo examInfo;
	private boolean isErrorScored;
	private boolean canArbiter;
	/**
	 * Kept as a plain string; this class does not join it with any image path.
	 */
	private String imageServerPath;
	private boolean isArbiter;
	private float rate;			//答卷正常的概率
	private ResultStatus status;
	private boolean isZengPing;
	
	/**
	 * Boolean accessors here use the get/setIs prefixes, so under JavaBeans naming this pair forms
	 * a property named isZengPing rather than zengPing.
	 */
	public void setIsZengPing(boolean isZengPing) {
		this.isZengPing = isZengPing;
	}
	public boolean getIsZengPing() {
		return isZengPing;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
	public void setSquare(Square square) {
		this.square = square;
	}
	public Square getSquare() {
		return square;
	}
	public void setExamInfo(ExamInfo examInfo) {
		this.examInfo = examInfo;
	}
	public ExamInfo getExamInfo() {
		return examInfo;
	}
	public void setIsErrorScored(boolean isErrorScored) {
		this.isErrorScored = isErrorScored;
	}
	public boolean getIsErrorScored() {
		return isErrorScored;
	}
	public void setCanArbiter(boolean canArbiter) {
		this.canArbiter = canArbiter;
	}
	public boolean getCanArbiter() {
		return canArbiter;
	}
	public void setImageServerPath(String imageServerPath) {
		this.imageServerPath = imageServerPath;
	}
	public String getImageServerPath() {
		return imageServerPath;
	}
	public void setIsArbiter(boolean isArbiter) {
		this.isArbiter = isArbiter;
	}
	public boolean getIsArbiter() {
		return isArbiter;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public float getRate() {
		return rate;
	}
	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	public ResultStatus getStatus() {
		return status;
	}
}
