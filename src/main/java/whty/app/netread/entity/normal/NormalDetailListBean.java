package whty.app.netread.entity.normal;

import java.util.List;

/**
 * Answer of t.mobileExam.queryExamQuestion: the papers to mark and the question list.
 */
public class NormalDetailListBean {
    /** "0" ok, "1" nothing left to mark (message says so), anything else a failure. */
    private String code;
    private String message;
    /** Whether to hide the students' class and name. */
    private boolean hide;
    /** Gson fills it with an ArrayList, which the caller puts in a Bundle as Parcelables. */
    private List<QuestionDetail> data;
    private List<Question> question;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean getHide() {
        return hide;
    }

    public List<QuestionDetail> getData() {
        return data;
    }

    public List<Question> getQuestion() {
        return question;
    }
}
