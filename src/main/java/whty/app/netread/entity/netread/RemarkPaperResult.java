/*
 * Result object pairing a ResultStatus with a scored flag, which is read through isScored; it has
 * the same two fields as NetReadScoreResult.
 */
package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

public class RemarkPaperResult extends BaseEntity {
	private ResultStatus status;
	private boolean scored;
	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	public ResultStatus getStatus() {
		return status;
	}
	public void setScored(boolean scored) {
		this.scored = scored;
	}
	public boolean isScored() {
		return scored;
	}
	
}
