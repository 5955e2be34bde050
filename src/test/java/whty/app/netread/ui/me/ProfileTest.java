/*
 * Robolectric tests of the 我 tab and the class/subject list it opens. profileOf signs in, taps tab
 * index 2 and idles the main looper so the profile is bound. rows reads the list's attached rows.
 * pullDown drives a drag gesture that makes the list read the saved user again. One test edits
 * that saved user between reads to show that the list follows it.
 */
package whty.app.netread.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class ProfileTest {

    // Runs before each test so the server is ready for sign-in; its return value is not kept,
    // because no test here reads requests.
    @Before
    public void server() {
        TestSupport.server();
    }

    /** Signs in and taps the 我 tab. */
    private static MainActivity profileOf(String account) {
        MainActivity main = TestSupport.signIn(account, "123456");
        TestSupport.tap(main.<TabWidget>findViewById(android.R.id.tabs).getChildTabViewAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** "class subject" of every row of the list. */
    private static List<String> rows(MyGradeClassSubjectActivity list) {
        // Idles first so pending adapter updates are laid out before child views are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.findViewById(R.id.rv_teach_info);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, which covers every row here because at most three rows
        // are expected.
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(text(rv.getChildAt(i), R.id.tv_grade_class) + " " + text(rv.getChildAt(i), R.id.tv_subject));
        }
        return rows;
    }

    // Starts 20 px below the view's top at its horizontal centre. Ten moves follow, 50 px and 16
    // ms apart, and the release comes 500 px lower after 200 ms. All events go to the root view,
    // so they pass through normal touch dispatch.
    private static void pullDown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 20;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y + step * 50, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + 500, 0));
        // Idles so the refresh that the release starts has run before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsTheSavedUserAndListsEveryClassAndSubject() {
        MainActivity main = profileOf("zhangsan");
        View me = main.getWindow().getDecorView();
        assertEquals("张明华", text(me, R.id.persion_name));
        assertEquals("zhangsan", text(me, R.id.account));
        assertEquals("武汉市第二中学", text(me, R.id.school_name));
        assertEquals("高一(1)班", text(me, R.id.grade_name));

        TestSupport.tap(main.findViewById(R.id.settings_extra));
        MyGradeClassSubjectActivity list = TestSupport.startNext(MyGradeClassSubjectActivity.class);
        assertEquals("班级/科目", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("高一(1)班 数学", "高一(2)班 数学", "高一(1)班 物理"), rows(list));

        // The saved user changes (as after a new login); pulling the list down reads it again.
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        // Removes the third entry, so a list that really reloads shows the two 数学 rows and drops
        // "高一(1)班 物理".
        user.getRelList().remove(2);
        EyuApplication.I.saveObject(user, "netRead.user");
        pullDown(list.findViewById(R.id.refreshLayout));
        assertEquals(Arrays.asList("高一(1)班 数学", "高一(2)班 数学"), rows(list));

        TestSupport.tap(list.findViewById(R.id.tv_back));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aTeacherWithoutClassesKeepsTheBlankClassAndGetsTheEmptyList() {
        MainActivity main = profileOf("wangwu");
        View me = main.getWindow().getDecorView();
        assertEquals("王志强", text(me, R.id.persion_name));
        // A teacher without classes gets an empty class text.
        assertEquals("", text(me, R.id.grade_name));

        TestSupport.tap(main.findViewById(R.id.settings_extra));
        MyGradeClassSubjectActivity list = TestSupport.startNext(MyGradeClassSubjectActivity.class);
        // The empty view is shown instead of rows when the saved user has no classes.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, rows(list).size());
    }
}
