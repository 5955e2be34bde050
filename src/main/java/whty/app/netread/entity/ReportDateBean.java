package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

/**
 * A date-range chip of the report filter: its label and whether it is selected.
 */
public class ReportDateBean extends BaseEntity {
    private String date;
    private boolean select;

    public ReportDateBean(String date, boolean select) {
        this.date = date;
        this.select = select;
    }

    public String getDate() {
        return date;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
