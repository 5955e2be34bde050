/*
 * Pairs a grade name with a selection flag, both set through the one constructor. The fields are
 * package-private, so other entity classes can read them without the accessors.
 */
package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

public class GradeBean extends BaseEntity {
    String  gradeName;
    boolean isSelect;
    public GradeBean(String name , boolean isSelected) {
        gradeName = name;
        isSelect = isSelected;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
