package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

/**
 * Answer of loginOut; "0" is success.
 */
public class ResultBean extends BaseEntity {
    private String code;

    public String getCode() {
        return code;
    }
}
