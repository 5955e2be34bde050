/*
 * Shows marking progress for one exam in an AgentWeb page and lets that page drive the app through
 * a JavaScript bridge. initUi reads the Exam passed by launch and the stored user, builds the
 * progress URL from the exam's role type and id and the user's person id, and loads it. The page
 * opens a paper through checkingPaper or closes this screen through returnApp; load errors switch
 * the StatusLayout to failed with a refresh that reloads, and onResume reloads on every return
 * after the first.
 */
package whty.app.netread.ui.markdetail.netread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.apkfuns.logutils.LogUtils;
import com.just.agentweb.AgentWeb;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.entity.Exam;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.util.ToastUtils;
import whty.app.netread.widget.StatusLayout;

public class NetReadProgressActivity extends BaseActivity {
    private AgentWeb agentWeb;
    private StatusLayout statusLayout;
    /**
     * Stays true until the first onResume so that resume does not reload the page initUi has just
     * started loading.
     */
    private boolean bFirstLoad = true;
    private Exam exam;
    private final static String EXAM = "exams_bean";
    private NetReadUser netReadUser;
    private String examId;
    private String url;
    private class InvokeByJsInterface {
        private Context context;
        private AgentWeb agentWeb;

        public InvokeByJsInterface(Context context, AgentWeb agentWeb) {
            this.context = context;
            this.agentWeb = agentWeb;
        }

        @JavascriptInterface
        public void checkingPaper(String paperType, String teacherId, String subjectId, String squareId) {
            LogUtils.d("js调用了安卓checkingPaper：" +
                    "paperType = " + paperType + " teacherId = " + teacherId + " subjectId = " + subjectId + " squareId = " + squareId);
            try {
                // paperType arrives as text and is parsed to an int, e.g. "2" becomes 2; a
                // non-numeric value is logged and nothing is launched.
                NetReadDetailActivity.launch(context, examId, Integer.parseInt(paperType), teacherId, subjectId, squareId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.e("js调用了安卓checkingPaper：" +
                        "exception = " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void returnApp(int examId, String teacherId) {
            LogUtils.d("js调用了安卓returnApp" +
                    "examId = " + examId + " teacherId = " + teacherId);
            // Both arguments are only logged; the page asks to leave and this activity finishes.
            finish();
        }
    }

    public static void launch(Context context, Exam exam){
        // A null context does nothing; a null exam sends an intent without the extra, which initUi
        // answers by showing a short toast and finishing.
        if(context != null){
            Intent intent = new Intent(context, NetReadProgressActivity.class);
            Bundle bundle = new Bundle();
            if(exam != null){
                bundle.putSerializable(EXAM, exam);
            }
            intent.putExtras(bundle);
            if(!(context instanceof  Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }


    @Override
    protected void initVariables(Bundle bundle) {
        exam = (Exam) bundle.get(EXAM);
    }

    @Override
    protected int initContentView() {
        return R.layout.net_read_progress_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        statusLayout = findViewById(R.id.load_statuslayout);
        statusLayout.setFailText("加载失败，请检查网络重试");
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().reload();
                    // The state goes back to success as soon as the reload starts; an error
                    // callback during the reload sets it to failed again.
                    statusLayout.setStatus(StatusLayout.STATUS_SUCCESS);
                }
            }
        });
        // Read from the application's stored objects under the key netRead.user; a missing user is
        // treated like a missing exam.
        netReadUser = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        if(exam == null || netReadUser == null){
            ToastUtils.showShort("参数传递有误！");
            finish();
            return;
        }


        url = "http://exam.netread.example:18500/ez/api/mobile/";
        // Role types 0 and 1 load the subjects progress page and any other value the task progress
        // page; e.g. role 2, exam id E1 and person id P9 append /taskprogress, then /E1, then /P9.
        if(exam.getMaxRoleType() == 1 || exam.getMaxRoleType() == 0){
            url += "/subjectsprogress";
        }else {
            url += "/taskprogress";
        }
        examId = exam.getId(); // 考试id
        url += "/" + examId;
        url += "/" + netReadUser.getPersonid();

        LogUtils.d("progress url = " + url);
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself failing is a failed load; a picture or script of it is not.
                if (request.isForMainFrame()) statusLayout.setStatus(StatusLayout.STATUS_FAILED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older Android versions report only page-level failures through this overload, so
                // it needs no frame check.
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

        agentWeb  = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent( (LinearLayout)findViewById(R.id.ll_webview), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()// 使用默认进度条
                .setWebViewClient(webViewClient)
                .addJavascriptInterface("jslistener", new InvokeByJsInterface(NetReadProgressActivity.this, agentWeb))
                .createAgentWeb()
                .ready()
                .go(url);


        // Makes later loads and reloads fetch from the network rather than the cache.
        agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity comes back to the foreground, for example after returning
        // from a screen the page opened.
        if(!bFirstLoad){
            agentWeb.getWebCreator().getWebView().reload();
        }
        bFirstLoad = false;
    }


    @Override
    protected void initData() {

    }
}
