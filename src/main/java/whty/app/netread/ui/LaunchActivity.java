/*
 * Shows a splash screen, then after a fixed delay routes the user. On the first launch of each app
 * version it opens the guide and records that. On later launches it runs the same login-flag and
 * session-refresh check as the guide, ending on the main or login screen. Delayed work is posted
 * on one Handler that is cleared in onDestroy. goNext holds an alternative route that pads out the
 * remaining splash time and checks only the login flag.
 */
package whty.app.netread.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;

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
import whty.app.netread.util.AppUtils;
import whty.app.netread.util.SignUtil;
import whty.app.netread.util.StringUtils;

/**
 * @describe：启动页面
 */

public class LaunchActivity extends BaseActivity {
    /**
     * The splash delay is in milliseconds and also serves as the minimum splash time in goNext.
     */
    private final long MAX_ANIMA_DURATION = 1000;

    /**
     * This is set just before the login check, and goNext measures elapsed time from it.
     */
    private long startTime = 0;
    // Holds the splash callbacks, so leaving the splash early drops them.
    private Handler handler = new Handler();
    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected int initContentView() {
        return R.layout.launch_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否需要显示引导页
                if (!EyuPreference.I().getBoolean("have_show_guide_version_"+AppUtils.getVersion(LaunchActivity.this),false)){
                    GuideActivity.launch(LaunchActivity.this);
                    EyuPreference.I().putBoolean("have_show_guide_version_"+AppUtils.getVersion(LaunchActivity.this), true);
                    // Finishing keeps the splash out of the back stack behind the guide.
                    finish();
                }else{
                    startTime = System.currentTimeMillis();
                    checkLogin(); //检查登录
                }
            }
        },MAX_ANIMA_DURATION);
    }

    private void checkLogin() {
        // An absent flag counts as not logged in.
        if (!EyuPreference.I().getBoolean("ifhaslogin",false)){
            nextPage(LoginActivity.class);
        }else{
            //验证sessionid是否过期
            checkSessionIdExpire();
        }
    }

    private void checkSessionIdExpire() {
        // 获取保存的登录信息
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        // With no saved user or session id, no request is sent and the user goes to login.
        if (user == null || StringUtils.isEmpty(user.getSessionId())) {
            //sessionId为空或者没有保存读者对象，需要重新登陆
            nextPage(LoginActivity.class);
            return;
        }

        String sessionId = user.getSessionId();
        // Each entry is a name joined directly to its value, for example "method" and
        // "session.refresh" give "methodsession.refresh". The signature is computed from the same
        // five values sent in the request below.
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
            // The false argument means no loading dialog over the splash.
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<SessionIdRefreshResult>(this,false) {

                @Override
                public void onPrevious() {

                }

                @Override
                public void doOnNext(SessionIdRefreshResult sessionIdRefreshResult) {
                    Log.d("T9", " login result = "+ sessionIdRefreshResult.toString());

                    try {
                        // Only a flag of 1 counts as a live session, and every other value leads
                        // to login.
                        if (sessionIdRefreshResult.getFlag()==1){
                            nextPage(MainActivity.class);
                            LogUtils.d("刷新sessionid未过期直接进入主页");
                        }else{
                            nextPage(LoginActivity.class);
                            LogUtils.d("刷新sessionid过期进入登录界面");
                        }
                    }catch (Exception e){
                        LogUtils.e("刷新sessionid失败 Exception ："+ e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    // Any request failure falls back to the login screen after super prints the
                    // trace.
                    nextPage(LoginActivity.class);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

            });
        }catch (Exception e){
            Log.d("T9", " e = "+ e.toString());

        }


    }

    private void goNext(){
        // For example, if 300 ms have passed since startTime, routing waits the remaining 700 ms.
        // If 1000 ms or more have passed, it routes at once. Either way only the login flag
        // decides between main and login.
        long time = System.currentTimeMillis()-startTime;
        if (time<MAX_ANIMA_DURATION){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //检查是否登录
                    if (!EyuPreference.I().getBoolean("ifhaslogin",false)){
                        nextPage(LoginActivity.class);
                    }else{
                        nextPage(MainActivity.class);
                    }
                }
            },MAX_ANIMA_DURATION-time);
        }else{
            //检查是否登录
            if (!EyuPreference.I().getBoolean("ifhaslogin",false)){
                nextPage(LoginActivity.class);
            }else{
                nextPage(MainActivity.class);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so a delayed routing runnable
        // cannot start an activity after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void nextPage(Class<?> cls){
        Intent intent = new Intent(this,cls);
        startActivity(intent);
        // Finishing keeps the splash out of the back stack once the next screen opens.
        finish();
    }
}
