/*
 * Tests PreViewReportDetialActivity, which shows a report in a WebView placed inside ll_webview,
 * with a StatusLayout for the loading and failure states. A report row opens a dialog, and its
 * button starts the page on the server's detail address. The tests feed the WebViewClient a failed
 * page part and a failed page load. A failed part keeps the page in view, while a failed load
 * shows the failure view, and tapping it reloads once. The page script's "back" and "returnApp"
 * calls through the "jslistener" bridge close the page. An empty address creates no web view and
 * leaves the status on loading.
 */
package whty.app.netread.ui.ReportCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.widget.StatusLayout;

/** The report page, its load error and retry, and the page's way back to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class ReportPageTest {

    static WebView webView(PreViewReportDetialActivity page) {
        // The web view is created at runtime as the container's first child. For an empty address
        // the container has no children.
        return (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview)).getChildAt(0);
    }

    /** Calls the app's JavaScript bridge as the page's script would. */
    private static void callPage(WebView web, String method, Object... args) throws Exception {
        // The bridge is the object registered under "jslistener". Every declared method with the
        // given name is invoked by reflection, made accessible first. The args must match that
        // method's parameters, and exceptions thrown by the method surface wrapped in
        // InvocationTargetException.
        Object bridge = shadowOf(web).getJavascriptInterface("jslistener");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /** A request of the page for one of its parts (not the page itself), as the web view reports it. */
    private static WebResourceRequest subResource(String url) {
        // isForMainFrame returning false is what marks the request as a page part. The other
        // members describe a plain GET with no headers.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void theReportPageLoadsItsUrlRetriesAfterAnErrorAndClosesFromThePage() throws Exception {
        ReportTab tab = ReportTab.open("zhangsan");
        TestSupport.tap(tab.row("高一年级12月月考（数学）"));
        // Tapping the row opens a dialog, and its btn_delete button starts the report page.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
        PreViewReportDetialActivity page = TestSupport.startNext(PreViewReportDetialActivity.class);
        WebView web = webView(page);
        String url = tab.server.baseUrl() + "/report/detail/3011";
        assertEquals(url, ReportPopupTest.urlOf(page));
        // The page loads with no cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

        StatusLayout status = page.findViewById(R.id.load_statuslayout);
        // A picture of the page that fails to load leaves the page in sight.
        shadowOf(web).getWebViewClient().onReceivedError(web, subResource(url + "/chart.png"), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_FILE_NOT_FOUND;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_FILE_NOT_FOUND";
            }
        });
        assertFalse(status.findViewById(R.id.failView).isShown());
        // This form takes an error code, description and failing URL, and the URL is the page's
        // own, so the status switches to failed.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(StatusLayout.STATUS_FAILED, status.getStatus());
        assertTrue(ReportTab.showsText(status, "加载失败，请检查网络重试"));

        TestSupport.tap(status.findViewById(R.id.failView));
        // A tap on the failure view reloads exactly once and sets the status to success at once,
        // without waiting for the page to finish.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(StatusLayout.STATUS_SUCCESS, status.getStatus());
        assertFalse(status.findViewById(R.id.failView).isShown());

        callPage(web, "back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void returnAppClosesThePageAndAPageWithoutAddressHasNoWebView() throws Exception {
        PreViewReportDetialActivity.launch(RuntimeEnvironment.getApplication(), "http://127.0.0.1/report/detail/3001");
        PreViewReportDetialActivity page = TestSupport.startNext(PreViewReportDetialActivity.class);
        // returnApp takes an int and a String, so the args are 3001 and "t001".
        callPage(webView(page), "returnApp", 3001, "t001");
        assertTrue(page.isFinishing());

        PreViewReportDetialActivity.launch(RuntimeEnvironment.getApplication(), "");
        PreViewReportDetialActivity blank = TestSupport.startNext(PreViewReportDetialActivity.class);
        assertEquals(0, ((ViewGroup) blank.findViewById(R.id.ll_webview)).getChildCount());
        StatusLayout status = blank.findViewById(R.id.load_statuslayout);
        // With no address, no web view is added and nothing changes the status from loading.
        assertEquals(StatusLayout.STATUS_LOADING, status.getStatus());
    }
}
