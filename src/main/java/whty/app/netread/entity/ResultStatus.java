package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

/**
 * The "status" object of every exam-server response.
 */
public class ResultStatus extends BaseEntity {
    private boolean success;
    private String code;
    private String msg;

    public boolean getSuccess() {
        return success;
    }

    /**
     * Same value as getSuccess; TeacherInfo's callers use this name.
     */
    public boolean isSuccess() {
        return success;
    }
}
