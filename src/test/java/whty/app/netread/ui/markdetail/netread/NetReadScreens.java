package whty.app.netread.ui.markdetail.netread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;

import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.TestSupport;
import whty.app.netread.entity.*;
import whty.app.netread.ui.MainActivity;

/** Reaching the net-read screens as a teacher does, and reading them as he sees them. */
final class NetReadScreens {

    private NetReadScreens() {
    }

    /** Signs in and opens the progress page of an exam, with the Intent its exam card builds. */
    static ActivityController<NetReadProgressActivity> progressPage(StandInServer server, String account,
                                                                    String personid, String examId) throws Exception {
        MainActivity main = TestSupport.signIn(account, "123456");
        Exam exam = null;
        URL url = new URL(server.baseUrl() + "/ez/api/mobile/exams/" + personid);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            for (Exam e : new Gson().fromJson(in, MarkExamTaskListBean.class).getExamTasks().getExams()) {
                exam = examId.equals(e.getId()) ? e : exam;
            }
        }
        assertNotNull("exam " + examId, exam);
        NetReadProgressActivity.launch(main, exam);
        return TestSupport.startNextController(NetReadProgressActivity.class);
    }

    static WebView web(NetReadProgressActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview)).getChildAt(0);
    }

    /** Calls the page's bridge as its JavaScript would. */
    static void js(NetReadProgressActivity page, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("jslistener");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The page's "checkingPaper" button: opens the marking screen, waits for the question. */
    static NetReadDetailActivity mark(NetReadProgressActivity page, String paperType, String personid,
                                      String subjectId, String squareId) throws Exception {
        js(page, "checkingPaper", paperType, personid, subjectId, squareId);
        NetReadDetailActivity screen = TestSupport.startNext(NetReadDetailActivity.class);
        TestSupport.waitUntil("the question", () -> text(screen, R.id.order_tv).length() > 0
                || shown(screen, R.id.failView));
        return screen;
    }

    /** Question 13: point (1) up to 4 by halves, point (2) up to 6; its first paper has 2 pages. */
    static NetReadDetailActivity question13(NetReadProgressActivity page) throws Exception {
        NetReadDetailActivity screen = mark(page, "0", "t001", "11", "1101");
        waitForPaper(screen, 2);
        return screen;
    }

    /** How often the app asked for this image, e.g. "nr/110101-2.png", under whatever root the server gave. */
    static long asked(StandInServer server, String image) {
        return server.requests().stream().filter(r -> r.startsWith("GET /img/") && r.endsWith("/" + image)).count();
    }

    /** Runs the looper a little, so posted layouts and dialogs come up. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static void press(Activity a, int... ids) {
        for (int id : ids) {
            TestSupport.tap(a.findViewById(id));
            settle();
        }
    }

    static ViewGroup pages(Activity a) {
        return a.findViewById(R.id.paper_cotainer_ll);
    }

    /** Waits for a paper of this many pages to be drawn. */
    static void waitForPaper(Activity a, int pageCount) {
        TestSupport.waitUntil(pageCount + " pages", () -> pages(a).getChildCount() == pageCount);
    }

    /** Does what, then waits until another paper than the one shown has all its pages. */
    static void nextPaper(Activity a, int pageCount, Runnable what) {
        View before = pages(a).getChildAt(0);
        what.run();
        TestSupport.waitUntil("the next paper", () -> pages(a).getChildCount() == pageCount
                && pages(a).getChildAt(0) != before);
    }

    /** Item view at position of a list, laid out first. */
    static View item(Activity a, int listId, int position) {
        return item((RecyclerView) a.findViewById(listId), position);
    }

    static View item(RecyclerView list, int position) {
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        return holder.itemView;
    }

    static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The history button: waits for the strip of marked papers. */
    static void openMarked(Activity a) {
        press(a, R.id.iv_review);
        TestSupport.waitUntil("the marked papers", () -> shown(a, R.id.ll_review_list));
    }

    /** The score box of scoring point i, e.g. "3.5分", blank when unscored. */
    static String pointScore(Activity a, int i) {
        return text(item(a, R.id.rv_score_point, i), R.id.et_score_point);
    }

    static void selectPoint(Activity a, int i) {
        TestSupport.tap(item(a, R.id.rv_score_point, i));
        settle();
    }

    /** The dialog fragment of this type now showing. */
    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        settle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    static void click(DialogFragment d, int id) {
        TestSupport.tap(d.getView().findViewById(id));
        settle();
    }
}
