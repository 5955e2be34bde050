/*
 * Shows a three-page onboarding pager whose last page has a start button that routes the user
 * onward. Without the saved login flag the route is the login screen. Otherwise the stored user's
 * session id is checked with a signed refresh request, and the reply picks the main screen or the
 * login screen. Every route ends in nextPage, which starts the target and finishes this activity.
 */
package whty.app.netread.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.SessionIdRefreshResult;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.LoginTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.adapter.GuidePageAdapter;
import whty.app.netread.util.SignUtil;
import whty.app.netread.util.StringUtils;

public class GuideActivity extends BaseActivity {
    List<View> guideViewList;
    private ViewPager viewPager;

    /**
     * A null context is ignored, and a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start
     * an activity outside an existing task.
     */
    public static void launch(Context context){
        if (context!=null){
            Intent intent = new Intent(context,GuideActivity.class);
            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

    }

    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected int initContentView() {
        return R.layout.guide_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewpager_guide);
        guideViewList = new ArrayList<>();
        // The pages are inflated without a parent and handed to the adapter in the order first,
        // second, third.
        View guideView1 = LayoutInflater.from(this).inflate(R.layout.guide_view_first,null);
        View guideView2 = LayoutInflater.from(this).inflate(R.layout.guide_view_second,null);
        View guideView3 = LayoutInflater.from(this).inflate(R.layout.guide_view_third,null);
        // Only the third page carries a button, so the login check runs only after the user
        // reaches the last page.
        Button startBtn = guideView3.findViewById(R.id.btn_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });
        guideViewList.add(guideView1);
        guideViewList.add(guideView2);
        guideViewList.add(guideView3);
        GuidePageAdapter guidePageAdapter = new GuidePageAdapter(guideViewList);
        viewPager.setAdapter(guidePageAdapter);
    }

    @Override
    protected void initData() {

    }

    private void checkLogin() {
        // A missing flag reads as false, so a fresh install goes to login.
        if (!EyuPreference.I().getBoolean("ifhaslogin",false)){
            nextPage(LoginActivity.class);
        }else{
            checkSessionIdExpire();
        }
    }

    private void checkSessionIdExpire() {

        // 获取保存的登录信息
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        // With no stored user or an empty session id, no network call is made and the user goes
        // straight to login.
        if (user == null || StringUtils.isEmpty(user.getSessionId())) {
            //sessionId为空或者没有保存读者对象，需要重新登陆
            nextPage(LoginActivity.class);
            return;
        }

        String sessionId = user.getSessionId();
        // Each entry is a name joined directly to its value with no separator; for example "v" and
        // "1.0" give "v1.0". The list carries the same five values later passed to
        // refreshSessionId, and SignUtil derives the signature from them.
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKey"+"YOUR_APP_KEY");
        requestParamList.add("messageFormat"+"json");
        requestParamList.add("method"+"session.refresh");
        requestParamList.add("v"+"1.0");
        requestParamList.add("sessionId"+sessionId);
        String sign = SignUtil.getSign(requestParamList);
        try{
            LoginTaskService loginTaskService = HttpApi.Instanse().getLoginTaskService();
            Flowable<SessionIdRefreshResult> flowable = loginTaskService.refreshSessionId("YOUR_APP_KEY","json","session.refresh","1.0",sessionId,sign);
            // The false argument turns off the loading dialog, so nothing shows while the refresh
            // runs.
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<SessionIdRefreshResult>(this,false) {

                @Override
                public void onPrevious() {

                }

                @Override
                public void doOnNext(SessionIdRefreshResult sessionIdRefreshResult) {
                    LogUtils.d("checkSessionIdExpire result = " + new Gson().toJson(sessionIdRefreshResult));
                    try {
                        // A flag of 1 goes to the main screen, and any other value goes to login.
                        if (sessionIdRefreshResult.getFlag()==1){
                            LogUtils.d("checkSessionIdExpire 刷新sessionid未过期直接进入主页");
                            nextPage(MainActivity.class);
                        }else{
                            LogUtils.d("checkSessionIdExpire 刷新sessionid过期进入登录界面");
                            nextPage(LoginActivity.class);
                        }
                    }catch (Exception e){
                        LogUtils.e("checkSessionIdExpire 刷新sessionid未过期直接进入主页 Exception "+e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // Any failure, such as a network error, prints the trace in super and then
                    // sends the user to login.
                    super.onError(t);
                    nextPage(LoginActivity.class);

                    LogUtils.e("checkSessionIdExpire onError" + t.getMessage());
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

            });
        }catch (Exception e){
            LogUtils.e("checkSessionIdExpire Exception"+e.getMessage());
        }


    }

    private void nextPage(Class<?> cls){
        Intent intent = new Intent(this,cls);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back does not return to it.
        finish();
    }
}
