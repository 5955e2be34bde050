package whty.app.netread.entity.normal;

/**
 * Answer of t.mobileExam.markExamQuestion.
 */
public class NormalSubmitResult {
    /** "0" ok; otherwise message says why. */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
