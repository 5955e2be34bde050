/*
 * Shows a report page in a web view inside a status layout and lets the page's script close the
 * screen. launch puts the url into the intent extras under "url", and initVariables copies it into
 * the url field that initUi uses to build the web view. An empty url means no web view is created
 * at all. The custom WebViewClient switches the status layout to the failed state on load errors,
 * and the refresh listener reloads the page and sets the state back to success. Script calls
 * arrive through the object registered as "jslistener", whose back and returnApp both finish the
 * activity.
 */
package whty.app.netread.ui.ReportCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.apkfuns.logutils.LogUtils;
import com.just.agentweb.AgentWeb;

import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.widget.StatusLayout;

public class PreViewReportDetialActivity extends BaseActivity {
    private StatusLayout statusLayout;
    private String url;
    private AgentWeb agentWeb;

    /**
     * Starts this screen from any context. A null context does nothing, and a null or empty url is
     * not stored, so the extras then carry no "url" key.
     */
    public static void launch(Context context, String url){
        if (context != null) {
            Intent intent = new Intent(context, PreViewReportDetialActivity.class);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(url)) {
                bundle.putString("url", url);
            }
            intent.putExtras(bundle);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity, because such a context has no task to start into.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void initVariables(Bundle bundle) {
        // This is null when launch was given an empty url, which makes initUi skip creating the
        // web view.
        url = bundle.getString("url");
    }

    @Override
    protected int initContentView() {
        return R.layout.net_read_progress_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        statusLayout = findViewById(R.id.load_statuslayout);
        statusLayout.setFailText("加载失败，请检查网络重试");
        // Reloads only once agentWeb exists. The status goes to success at once, before the reload
        // finishes, and the error callbacks below set it back to failed if the reload fails.
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().reload();
                    statusLayout.setStatus(StatusLayout.STATUS_SUCCESS);
                }
            }
        });
        LogUtils.d("report url = " + url);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself failing is a failed load; a picture or script of it is not.
                if (request.isForMainFrame()) statusLayout.setStatus(StatusLayout.STATUS_FAILED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                statusLayout.setStatus(StatusLayout.STATUS_FAILED);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        // 加载网页
        if (!TextUtils.isEmpty(url)) {
            // The layout params are MATCH_PARENT in both directions, so the web view fills
            // ll_webview.
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent((LinearLayout) findViewById(R.id.ll_webview), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebViewClient(webViewClient)//设置自定义的 WebViewClient
                    .addJavascriptInterface("jslistener", new InvokeByJsInterface(this, agentWeb))
                    .createAgentWeb()
                    .ready()
                    .go(url);
            // Turns off the HTTP cache so that reloads from the refresh listener fetch the report
            // again instead of a stored copy.
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    protected void initData() {

    }

    //和js交互的类
    private class InvokeByJsInterface {
        private Context context;
        private AgentWeb agentWeb;

        public InvokeByJsInterface(Context context, AgentWeb agentWeb) {
            this.context = context;
            this.agentWeb = agentWeb;
        }

        @JavascriptInterface
        public void back() {
            LogUtils.d("js调用了安卓backClick");
            finish();
        }

        @JavascriptInterface
        public void checkingPaper(int paperType, String teacherId, String subjectId, String squareId) {

        }

        @JavascriptInterface
        public void returnApp(int examId, String teacherId) {
            LogUtils.d("js调用了安卓returnApp" + "examId = " + examId + " teacherId = "+ teacherId);
            finish();
        }
    }
}
