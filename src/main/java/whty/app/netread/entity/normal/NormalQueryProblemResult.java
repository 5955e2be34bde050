package whty.app.netread.entity.normal;

import java.util.List;

/**
 * Answer of t.mobileExam.queryProblemPaper: the papers reported as problems and the question list.
 */
public class NormalQueryProblemResult {
    /** "0" ok. */
    private String code;
    private List<NormalProblemPaper> data;
    private List<Question> question;

    public String getCode() {
        return code;
    }

    public List<NormalProblemPaper> getData() {
        return data;
    }

    public List<Question> getQuestion() {
        return question;
    }
}
