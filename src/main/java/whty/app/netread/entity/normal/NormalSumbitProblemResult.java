package whty.app.netread.entity.normal;

/**
 * Answer of t.mobileExam.handleProblemPaper.
 */
public class NormalSumbitProblemResult {
    /** "0" ok; otherwise message says why. */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }
}
