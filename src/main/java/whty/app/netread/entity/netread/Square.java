package whty.app.netread.entity.netread;

import java.util.List;

import whty.app.netread.base.BaseEntity;

/**
 * The question being marked: its label and its scoring points.
 */
public class Square extends BaseEntity {
    /** Question label, shown as "第%s题". */
    private String caption;
    private List<Point> points;

    public String getCaption() {
        return caption;
    }

    public List<Point> getPoints() {
        return points;
    }
}
