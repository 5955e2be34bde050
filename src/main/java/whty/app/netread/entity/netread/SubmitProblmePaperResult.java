/*
 * Result object with a ResultStatus and an int field named nothing; each value is only stored and
 * returned by its plain accessors.
 */
package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

public class SubmitProblmePaperResult extends BaseEntity {
	
	private int nothing;
	private ResultStatus status;
	public int getNothing() {
		return nothing;
	}
	public void setNothing(int nothing) {
		this.nothing = nothing;
	}
	public ResultStatus getStatus() {
		return status;
	}
	public void setStatus(ResultStatus status) {
		this.status = status;
	}

	

}
