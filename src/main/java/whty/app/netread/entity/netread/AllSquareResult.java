/*
 * Holds a list of SquareInfo entries, each pairing a squareId with a titleName, together with a
 * ResultStatus; both fields stay null until their setters run.
 */
package whty.app.netread.entity.netread;

import java.util.List;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

public class AllSquareResult extends BaseEntity{

	private List<SquareInfo> squareIds;
	private ResultStatus status;
	
	public void setSquareIds(List<SquareInfo> squareIds) {
		this.squareIds = squareIds;
	}
	public List<SquareInfo> getSquareIds() {
		return squareIds;
	}
	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	public ResultStatus getStatus() {
		return status;
	}

}
