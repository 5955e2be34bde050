/*
 * Holds the constant strings used to build network requests: remote method names for exam practice
 * and for login, session refresh, logout and user info, plus app key, secret, message format and
 * version values.
 */
package whty.app.netread.util;

/**
 * 网络请求参数常量类
 */
public class HttpActions {

    /**
     * Method names for querying problem papers, exam questions and finished marking, and for
     * submitting papers and marks.
     */
    public static final String PRACTICE_QUERY_PROBLEM_METHOD = "t.mobileExam.queryProblemPaper";
    public static final String PRACTICE_QUERY_EXAM_QUESTION_METHOD = "t.mobileExam.queryExamQuestion";
    public static final String PRACTICE_QUERY_FINISH_METHOD = "t.mobileExam.queryOverMarkQuestion";
    public static final String PRACTICE_SUBMIT_PROBLEM_METHOD = "t.mobileExam.handleProblemPaper";
    public static final String PRACTICE_SUBMIT_METHOD = "t.mobileExam.markExamQuestion";

    public static final String PRACTICE_PREVIEW_URL = " http://test.example:30081/teacher/mobile/mobileClassOverview?";

    //region   登录相关参数
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String MESSAGE_JSON_FORMAT = "json";
    public static final String V = "1.0";
    public static final String METHOD_LOGIN = "login111";
    public static final String METHOD_REFRESH_SESSION = "session.refresh";
    public static final String METHOD_LOGIN_OUT = "loginOut";
    public static final String METHOD_GET_USER_INFO = "getAamUser";
    //endregion
}
