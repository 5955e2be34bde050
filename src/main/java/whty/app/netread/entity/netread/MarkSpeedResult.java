package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

/**
 * How many papers the teacher has marked on a question so far.
 */
public class MarkSpeedResult extends BaseEntity {
    private ResultStatus status;
    private int total;

    public ResultStatus getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }
}
