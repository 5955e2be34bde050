package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;

/**
 * The "examInfo" object of the marking page. The app reads none of its fields, so none are kept.
 */
public class ExamInfo extends BaseEntity {
}
