package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

/**
 * One element of Exam.subjects. The app reads none of its fields, so none are kept; it is
 * Serializable because an Exam travels in a Bundle.
 */
public class Subject extends BaseEntity {
}
