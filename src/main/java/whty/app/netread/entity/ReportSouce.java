package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

/**
 * A source chip of the report filter: its label, the code sent as "source" (0 all, 1 net read,
 * 2 practice) and whether it is selected.
 */
public class ReportSouce extends BaseEntity {
    private String sourceName;
    private int source;
    private boolean select;

    public ReportSouce(String sourceName, int source, boolean select) {
        this.sourceName = sourceName;
        this.source = source;
        this.select = select;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSource() {
        return source;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
