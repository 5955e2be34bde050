package whty.app.netread.entity.normal;

import java.util.List;

/**
 * Answer of t.mobileExam.queryOverMarkQuestion: the papers already marked.
 */
public class NormalQueryFinishedPaperResult {
    /** 0 ok; a number here, unlike the String code of the other practice answers. */
    private int code;
    /** Whether to hide the students' class and name. */
    private boolean hide;
    private List<QuestionDetail> data;

    public int getCode() {
        return code;
    }

    public boolean getHide() {
        return hide;
    }

    public List<QuestionDetail> getData() {
        return data;
    }
}
