/*
 * Runs a Timer that, one second after creation and then every REFRESH_SESSIONID_INTERVAL, reads
 * the stored NetReadUser and sends a signed session refresh for its session id. A result flag
 * other than 1 logs the user out: all activities finish, the login flag is cleared, the stored
 * user is overwritten with null and LoginActivity starts in a new task. MainActivity calls the
 * static start and stop helpers; syncStart and syncEnd are synchronized so the timer and task
 * fields change together.
 */
package whty.app.netread.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.SessionIdRefreshResult;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.LoginTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.util.SignUtil;
import whty.app.netread.util.StringUtils;

public class SyncDataService extends Service {
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes between refreshes.
     */
    public static final long REFRESH_SESSIONID_INTERVAL = 10 * 60 * 1000;

    /**
     * Created together with the timer in syncStart and cancelled and cleared in syncEnd, so each
     * run of the service gets a fresh task.
     */
    private TimerTask refreshSessionIdTask;//定时任务
    private Timer timer;

    /**
     * 启动service
     *
     * @param context
     */
    public static final void start(Context context) {
        if (context != null) {
            try {
                context.startService(new Intent(context, SyncDataService.class));
            } catch (Exception e) {
                LogUtils.e("SyncDataService start Exception : " + e.getMessage());
            }
        }
    }

    public static void stop(Context context) {
        if (context != null) {
            try {
                context.stopService(new Intent(context, SyncDataService.class));
            } catch (Exception e) {
                LogUtils.e("SyncDataService stop Exception : " + e.getMessage());
            }
        }
    }


    @Override
    public void onCreate() {
        //启动定时器 刷新sessionid
        syncStart();
    }

    @Override
    public void onDestroy() {
        syncEnd();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY lets the system recreate the service after killing it, and onCreate then starts
     * the timer again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Builds the task and timer only when missing, so a second call adds no second timer.
     */
    public synchronized void syncStart() {
        if (refreshSessionIdTask == null) {
            refreshSessionIdTask = new TimerTask() {
                @Override
                public void run() {
                    refreshSessionId();
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(refreshSessionIdTask, 1000, REFRESH_SESSIONID_INTERVAL);
        }
    }

    /**
     * 后台隔一段时间刷新sessionid
     */
    private void refreshSessionId() {
        // Reads the user that LoginActivity.toMain saved under the same key; a missing user or
        // empty session id skips this round until the next tick.
        NetReadUser netReadUser = (NetReadUser)EyuApplication.I.readObject("netRead.user");
        if(null == netReadUser || StringUtils.isEmpty(netReadUser.getSessionId())) {
            return;
        }

        String sessionId = netReadUser.getSessionId();

        // Same key-plus-value layout as the login request; the refresh call below passes version
        // before the session id.
        List<String> requestParamList = new ArrayList<>();

        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodsession.refresh");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + sessionId);

        String sign = SignUtil.getSign(requestParamList);


        try {
            Flowable<SessionIdRefreshResult> flowable;
            LoginTaskService loginTaskService = HttpApi.Instanse().getLoginTaskService();
            flowable = loginTaskService.refreshSessionId("YOUR_APP_KEY", "json", "session.refresh"
                    , "1.0", sessionId, sign);

            // bindLifeCycle is given the service itself as owner.
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<SessionIdRefreshResult>(this) {
                @Override
                public void doOnNext(SessionIdRefreshResult result) {
                    LogUtils.d("refreshSessionId result = " + new Gson().toJson(result));

                    try {
                        // Any flag but 1 logs out; a null result throws into the catch and is only
                        // logged.
                        if(result.getFlag() == 1) {
                            LogUtils.d("refreshSessionId 后台刷新sessionid成功");
                        }else {
                            toLogOut();
                        }
                    } catch (Exception e) {
                        LogUtils.d("refreshSessionId 后台刷新sessionid失败,exception=" + e.getMessage());
                    }
                }

                @Override
                public void onPrevious() {

                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("refreshSessionId onError Throwable=" + t.getMessage());
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }catch (Exception e) {
            LogUtils.d("refreshSessionId 后台刷新sessionid失败,exception=" + e.getMessage());
        }
    }

    /**
     * Cancels and drops both objects so a later syncStart can schedule a new task.
     */
    public synchronized void syncEnd() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != refreshSessionIdTask) {
            refreshSessionIdTask.cancel();
            refreshSessionIdTask = null;
        }
    }

    /**
     * Runs from the timer callback; saving null under "netRead.user" makes later refresh rounds
     * return early until the next login.
     */
    private void toLogOut() {
        //关闭所有页面activity
        EyuApplication.I.finishAllActivity();
        EyuPreference.I().setIfHasLogin(false);
        EyuApplication.I.saveObject(null, "netRead.user");
        Intent intent = new Intent(this, LoginActivity.class);
        //从Service启动Activity需要新任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
