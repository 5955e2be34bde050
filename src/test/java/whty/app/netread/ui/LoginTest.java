/*
 * Drives LoginActivity under Robolectric against the server from TestSupport.server(), which
 * records every request. Each test builds a fresh activity, fills the two fields through type, and
 * taps the login button. Outcomes are read from toasts, the next started activity, EyuPreference,
 * the user object saved in EyuApplication, and the recorded login requests. For an account on two
 * platforms, popup() waits for the chooser window and rows() lays it out so its rows can be read
 * and tapped. The tests cover a plain login, a wrong password, empty fields, the platform chooser
 * with its cancel, back and confirm, the clear button and the keyboard's Done action.
 */
package whty.app.netread.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StandInServer;
import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.entity.NetReadUser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class LoginTest {

    private StandInServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // setup() runs the activity through create, start and resume, so its views exist and can
        // be found.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    // Counts login calls by matching "method=login111" in the recorded request strings. The tests
    // compare its size to prove that rejected taps sent nothing.
    private List<String> logins() {
        return server.requests().stream().filter(r -> r.contains("method=login111")).collect(Collectors.toList());
    }

    private void waitForToast(String text) {
        // The login answer arrives asynchronously, so the test polls until the latest toast text
        // is exactly the expected one.
        TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private PopupWindow popup() {
        // Polls until the application's latest popup exists and is showing, then reads it again,
        // because the lambda can only return a boolean.
        TestSupport.waitUntil("platform popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The popup's platform rows, laid out as on a 360 × 640 screen. */
    private List<TextView> rows(PopupWindow popup) {
        View content = popup.getContentView();
        // A RecyclerView only has row views after measure and layout, so the content is measured
        // by hand: width exactly 720 px, height capped at 1280 px.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView list = content.findViewById(R.id.recycleview);
        List<TextView> rows = new java.util.ArrayList<>();
        // Only the laid-out children are collected. Each row's tv_platform text view is returned,
        // and the row itself is its parent.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i).findViewById(R.id.tv_platform));
        }
        return rows;
    }

    private int color(int id) {
        return ContextCompat.getColor(login, id);
    }

    @Test
    public void loginSavesTheUserRemembersTheAccountAndOpensMain() {
        // This account and password log in straight to the main screen with no platform chooser.
        type("zhangsan", "123456");
        TestSupport.tap(login.findViewById(R.id.loginBtn));

        TestSupport.startNext(MainActivity.class);
        assertTrue(login.isFinishing());
        // The "ifhaslogin" flag is only set on a successful login; the wrong-password test checks
        // that it stays false.
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        assertEquals("张明华", user.getName());
        assertEquals("武汉市第二中学", user.getOrganame());
        // The saved session is the one the login opened: the user info was asked for with it.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("method=getAamUser")
                && r.contains("sessionId=" + user.getSessionId())));

        // A second LoginActivity built afterwards shows the account, so the account was persisted
        // and not just left in the first activity's field.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) next.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndEmptyFieldsSendNothing() {
        type("zhangsan", "654321");
        TestSupport.tap(login.findViewById(R.id.loginBtn));
        // The toast text comes from the server's reply to the wrong password.
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", false));

        type("", "123456");
        TestSupport.tap(login.findViewById(R.id.loginBtn));
        // No wait is needed here, because the empty-account check shows its toast synchronously
        // before any request.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // Spaces alone are no password: the fields are trimmed.
        type("zhangsan", "   ");
        TestSupport.tap(login.findViewById(R.id.loginBtn));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Only the wrong-password attempt reached the server. Both empty-field taps were stopped
        // in the activity.
        assertEquals(1, logins().size());
    }

    @Test
    public void accountOnTwoPlatformsChoosesOneInThePopupAndLogsInWithIt() {
        // "lisi" belongs to two platforms, so the login answer opens the chooser popup instead of
        // the main screen.
        type("lisi", "123456");
        TestSupport.tap(login.findViewById(R.id.loginBtn));

        PopupWindow popup = popup();
        List<TextView> rows = rows(popup);
        assertEquals(2, rows.size());
        assertEquals("武汉市第二中学", rows.get(0).getText().toString());
        assertEquals("江岸区教育云平台", rows.get(1).getText().toString());
        // The first row starts selected, in grey_40, and the other row is in grey_aa. Tapping a
        // row's parent view moves the selection, which swaps the two colors.
        assertEquals(color(R.color.grey_40), rows.get(0).getCurrentTextColor());
        assertEquals(color(R.color.grey_aa), rows.get(1).getCurrentTextColor());

        TestSupport.tap((View) rows.get(1).getParent());
        // The rows are measured and read again after the tap, so the colors checked are the
        // rebound ones.
        rows = rows(popup);
        assertEquals(color(R.color.grey_aa), rows.get(0).getCurrentTextColor());
        assertEquals(color(R.color.grey_40), rows.get(1).getCurrentTextColor());

        TestSupport.tap(popup.getContentView().findViewById(R.id.confirm));
        assertFalse(popup.isShowing());
        TestSupport.startNext(MainActivity.class);
        // Entry 1 is the second login request, sent on confirm. It is URL-decoded so the platform
        // URL's colon and slashes can be matched literally. It carries the chosen platform's code,
        // its URL and encryption=1.
        String second = java.net.URLDecoder.decode(logins().get(1), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(second, second.contains("platformcode=P02")
                && second.contains("platformUrl=http://p02.netread.example/") && second.contains("encryption=1"));
        assertEquals("李文静", ((NetReadUser) EyuApplication.I.readObject("netRead.user")).getName());
    }

    @Test
    public void cancelOrBackClosesThePopupAndConfirmUnchangedSendsTheFirstPlatform() {
        type("lisi", "123456");
        TestSupport.tap(login.findViewById(R.id.loginBtn));
        PopupWindow popup = popup();
        // Cancel closes the popup without sending a request.
        TestSupport.tap(popup.getContentView().findViewById(R.id.cancel));
        assertFalse(popup.isShowing());

        TestSupport.tap(login.findViewById(R.id.loginBtn));
        // Waits for a window different from the cancelled one, so `again` is surely the popup
        // opened by this second tap.
        TestSupport.waitUntil("second popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup);
        PopupWindow again = popup();
        // Back closes the popup, not the screen.
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(again.isShowing());
        assertFalse(login.isFinishing());
        // Two taps have been made and two requests sent; cancel and back sent nothing.
        assertEquals(2, logins().size());

        TestSupport.tap(login.findViewById(R.id.loginBtn));
        TestSupport.waitUntil("third popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != again);
        // Confirming with the selection untouched logs in with the first row's platform.
        TestSupport.tap(popup().getContentView().findViewById(R.id.confirm));
        TestSupport.startNext(MainActivity.class);
        // Entry 3 is the fourth login request, the one sent by this confirm.
        assertTrue(logins().get(3).contains("platformcode=P01"));
    }

    @Test
    public void clearButtonEmptiesTheAccountAndImeDoneLogsIn() {
        View clear = login.findViewById(R.id.clear);
        EditText account = login.findViewById(R.id.account);
        EditText password = login.findViewById(R.id.password);
        // The clear button is hidden while the account is empty, appears once text is entered, and
        // hides again after clearing.
        assertEquals(View.GONE, clear.getVisibility());
        account.setText("zhangsan");
        assertEquals(View.VISIBLE, clear.getVisibility());
        TestSupport.tap(clear);
        assertEquals("", account.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // "Done" with a field empty does nothing at all.
        password.setText("123456");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With no toast at all, Done did not even run the empty-field check.
        assertNull(ShadowToast.getTextOfLatestToast());

        account.setText("zhangsan");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.startNext(MainActivity.class);
        // Only the Done with both fields filled sent a login.
        assertEquals(1, logins().size());
    }
}
