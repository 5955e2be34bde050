/*
 * Hosts three fragment tabs (task list, report center, me) in a FragmentTabHost and keeps
 * SyncDataService running from initUi until onDestroy. Two other channels drive it: a local
 * broadcast with action broadcast_to_my_info switches to the third tab, and EventBus Bundles
 * carrying event_bus_key show or hide the shadow layer. Back must be pressed twice within 3000 ms
 * to close all activities.
 */
package whty.app.netread.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.ui.ReportCenter.ReportCenterFragment;
import whty.app.netread.ui.marktask.MarkTaskFragment;
import whty.app.netread.ui.me.MeFragment;
import whty.app.netread.widget.FragmentTabHost;

public class MainActivity extends BaseActivity {

    private FragmentTabHost mTabHost;
    /**
     * Parallel arrays: index i gives the fragment class, icon and title of tab i, so all three
     * must keep the same length and order.
     */
    private Class<?>        fragmentArray[] = null;
    private int             iconArray[]     = null;
    private String          titleArray[]    = null;

    /**
     * Time of the last Back press that showed the exit hint; zero until the first press.
     */
    private long mLastExitTime;

    public RelativeLayout mShadow;

    @Override
    protected void initVariables(Bundle saveInstantBundle) {

    }

    /**
     * 通过IntentFilter监听特定的本地广播
     */
    private BroadcastReceiver localBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStrig = intent.getAction();
            LogUtils.d("receive broadcast");
            if (actionStrig.equalsIgnoreCase("broadcast_to_my_info")) {
                // Index 2 is MeFragment, the third entry of fragmentArray.
                mTabHost.setCurrentTab(2);
                LogUtils.d("to my info");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter_local = new IntentFilter();
        filter_local.addAction("broadcast_to_my_info");

        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadCastReceiver,filter_local);
        LogUtils.d("register broadcast");
    }

    @Override
    protected int initContentView() {
        return R.layout.main;
    }

    @Override
    protected void initUi(Bundle saveInstantBundle) {
        //注册eventbus
        EventBus.getDefault().register(this);
        SyncDataService.start(this);
        mShadow = findViewById(R.id.layout_shadow);

        fragmentArray = new Class[]{
                MarkTaskFragment.class,//考试列表
                ReportCenterFragment.class,//报告中心
                MeFragment.class//我
        };
        iconArray = new int[]{R.drawable.tab_task_selector, R.drawable.tab_report_selector, R.drawable.tab_me_selector};
        titleArray = new String[]{"考试列表", "报告中心", "我"};

        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before addTab; fragments are shown in the R.id.container view.
        mTabHost.setup(this, getFragmentManager(), R.id.container);
        mTabHost.getTabWidget().setDividerDrawable(null);//去掉每个tab的分隔线
        for (int i = 0; i < fragmentArray.length; i++) {
            // Each tab's tag is its fragment's simple class name.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(fragmentArray[i].getSimpleName());
            tabSpec.setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tab) {
            }
        });
    }

    @Override
    protected void initData() {
        //初始化数据库
        EyuApplication.I.initDB();

    }

    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);

        // An empty title leaves the inflated item without text or icon.
        if (!TextUtils.isEmpty(titleArray[index])) {
            TextView tv = view.findViewById(R.id.tab_item);
            tv.setText(titleArray[index]);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[index], 0, 0);
        }

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Stops the session refresh service first; the receiver removal is wrapped so a failure
        // there is logged and super.onDestroy still runs.
        SyncDataService.stop(this);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadCastReceiver);
        } catch (Exception e) {
            LogUtils.e("Unregister exception",e);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread, as the visibility change needs; a null bundle or any other key
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String key = bundle.getString("event_bus_key");
            if ("display_shadow".equals(key)) {
                mShadow.setVisibility(View.VISIBLE);
            } else if ("dismiss_shadow".equals(key)) {
                mShadow.setVisibility(View.GONE);
            }
        }
    }

    //重写按两次退出应用程序
    @Override
    public void onBackPressed() {
        // Presses at 0 and 2500 ms close all activities; presses at 0 and 3500 ms only show the
        // hint again and restart the window from the second press.
        if (System.currentTimeMillis() - mLastExitTime < 3000) {
            EyuApplication.I.finishAllActivity();
        } else {
            mLastExitTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        }
    }
}
