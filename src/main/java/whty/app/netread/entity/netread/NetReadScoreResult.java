/*
 * Result object that reports, along with a ResultStatus, whether a score was recorded. scored
 * defaults to false and status to null until they are set.
 */
package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

public class NetReadScoreResult  extends BaseEntity {
	
	/**
	 * 是否打分了
	 */
	private boolean scored ;
	
	private ResultStatus status ;

	public boolean isScored() {
		return scored;
	}

	public void setScored(boolean scored) {
		this.scored = scored;
	}

	public ResultStatus getStatus() {
		return status;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	
	

}
