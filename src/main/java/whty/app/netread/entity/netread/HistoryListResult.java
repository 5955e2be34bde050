package whty.app.netread.entity.netread;

import java.util.List;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

/**
 * The papers this teacher already marked on a question.
 */
public class HistoryListResult extends BaseEntity {
    private ResultStatus status;
    /** Gson fills it with an ArrayList, which the caller puts in a Bundle as Parcelables. */
    private List<Dto> histories;

    public ResultStatus getStatus() {
        return status;
    }

    public List<Dto> getHistories() {
        return histories;
    }
}
