/*
 * Holds the app's compile-time constants: two remote API base addresses, a log tag, a
 * JavaScript-to-Java listener name, integer codes for paper types, score keys, data sources and
 * modes, and string keys for event-bus and broadcast messages. These are static final primitives
 * and strings, so the compiler copies their values into each class that reads them, and changing
 * one means recompiling those readers too.
 */
package whty.app.netread.config;

/**
 * 内部不会更改的配置
 */
public class InternalConfig {

    public static final String NET_READ_BASE_URL = "http://exam.example:18500/ez/api/mobile/";

    public static final String NORMAL_PRACTICE_BASE_URL = "http://practice.example:8080/hxx_interface/";

    /**
     * 日志tag
     */
    public static final String LogTag = "netreadlog";

    /**
     * js调用java
     */
    public static final String JS_LISTENTER = "jslistener";

    /**
     * 网阅试卷类型
     */
    public final static int NET_READ_COMMON_PAPER = 0;//0：普通试卷
    public final static int NET_READ_PROBLEM_PAPER = 1;//1：问题试卷
    public final static int NET_READ_ARBITRSTE_PAPER = 2;//2：仲裁试卷
    /**
     * 正式环境还是测试环境
     */
    public static final boolean B_FORMAL_ENVIRONMENT = true;
    public static final String EVENT_BUS_KEY = "event_bus_key";
    public static final String BC_TO_MY_INFO = "broadcast_to_my_info";
    public static final String BC_NORMAL_PRACTICE_SUBMIT_PAPER_SUCCESS = "broadcast_normal_practice_submit_paper_success";
    public static final String BC_NORMAL_PRACTICE_SUBMIT_PROBLEM_PAPER_SUCCESS = "broadcast_normal_practice_submit_problem_paper_success";
    public static final String HALF_SCORE = ".5";// 评卷中 打0.5分
    /**
     * These three distinct codes 0, 1 and 2 pick a zero, full or numeric score choice; they are
     * keys, not point amounts.
     */
    public static final int KEY_ZERO_SCORE = 0;
    public static final int KEY_FULL_SCORE = 1;
    public static final int KEY_NUM_SCORE = 2;
    public static final String DISPLAY_SHADOW = "display_shadow";
    public static final String DISSMISS_SHADOW = "dismiss_shadow";
    /**
     * The source codes start at 1, so an int field left at its default 0 matches neither source.
     */
    public static final int SOURCE_NET_READ = 1;// 大网络阅
    public static final int SOURCE_NORMAL_PRACTICE = 2; // 本地练习题
    /**
     * MODE_NORMAL is 0, so an int left at its default equals normal mode.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PROBLEM = 1;
    public static final int MODE_REVIEW = 2;
}
