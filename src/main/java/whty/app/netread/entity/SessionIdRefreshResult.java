package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

/**
 * Answer of session.refresh.
 */
public class SessionIdRefreshResult extends BaseEntity {
    /** 1 while the session is still alive; anything else means log in again. */
    private int flag;

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "SessionIdRefreshResult{flag=" + flag + "}";
    }
}
