package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;
import whty.app.netread.entity.ResultStatus;

/**
 * The next paper to mark, or completed when every paper of the question is marked.
 */
public class NetReadPaperInfoResult extends BaseEntity {
    private ResultStatus status;
    private boolean completed;
    private Dto dto;

    public ResultStatus getStatus() {
        return status;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Dto getDto() {
        return dto;
    }
}
