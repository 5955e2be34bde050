package whty.app.netread.entity;

/**
 * A date-range chip of the report filter: a label and whether it is selected, as a grade chip.
 */
public class ReportDateBean extends GradeBean {

    public ReportDateBean(String date, boolean select) {
        super(date, select);
    }

    public String getDate() {
        return getGradeName();
    }
}
