/*
 * One entry of AllSquareResult's list, pairing a numeric squareId with its titleName; squareId
 * defaults to 0 until set.
 */
package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;

public class SquareInfo extends BaseEntity{

	private long squareId;
	private String titleName;
	
	public void setSquareId(long squareId) {
		this.squareId = squareId;
	}
	public long getSquareId() {
		return squareId;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getTitleName() {
		return titleName;
	}
}
