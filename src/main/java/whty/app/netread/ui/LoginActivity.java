/*
 * Collects an account and password, signs a request built from them and sends a login call. On a
 * success code it fetches the user with the returned session id, stores that user and the account
 * name, and opens MainActivity. When the server answers 301000, a bottom popup lists platforms,
 * and confirming it repeats the login with the chosen platform's code, URL and encryption added to
 * both the signed list and the call. selectPlatfromBean is the state shared by the popup, its
 * adapter listener and that second login; closing the popup resets it to null, and the back key
 * closes the popup before any default handling.
 */
package whty.app.netread.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.entity.LoginBean;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.PlatfromBean;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.LoginTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.adapter.MutiPlatformAdapter;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.SignUtil;
import whty.app.netread.util.StringUtils;
import whty.app.netread.util.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    private ImageView user_photo;
    private EditText etAccount, etPassword;
    private ImageButton clear;
    private ImageButton spinner;
    private Button loginBtn;

    private Animation spinner_up, spinner_down;

    /**
     * Trimmed values from the last login attempt; getUserInfo reads name later to remember the
     * account.
     */
    private String name;
    private String password;

    /**
     * Created anew on each 301000 answer; onKeyDown and closeMutiPlatformPopWindow check it for
     * null before use.
     */
    private PopupWindow platformPopup;
    /**
     * Preset to the first listed platform when the popup opens, replaced by taps in the list, and
     * cleared only when the popup is cancelled.
     */
    private PlatfromBean selectPlatfromBean;

    @Override
    protected void initVariables(Bundle saveInstantBundle) {

    }

    @Override
    protected int initContentView() {
        return R.layout.login_activity;
    }

    @Override
    protected void initUi(Bundle saveInstantBundle) {

        user_photo = findViewById(R.id.user_photo);
        etAccount = findViewById(R.id.account);
        etPassword = findViewById(R.id.password);
        clear = findViewById(R.id.clear);
        spinner = findViewById(R.id.spinner);
        loginBtn = findViewById(R.id.loginBtn);


        spinner.setTag(0);
        spinner_up = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_up);
        spinner_down = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_down);

        etAccount.addTextChangedListener(watcher);
        // The clear button shows only while the account field has focus and holds text; the
        // watcher below shows it on any non-empty text, whatever the focus.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && etAccount.getText().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });

        user_photo.setOnClickListener(this);
        etAccount.setOnClickListener(this);
        etPassword.setOnClickListener(this);
        etAccount.setOnEditorActionListener(this);
        etPassword.setOnEditorActionListener(this);
        clear.setOnClickListener(this);
        spinner.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // Prefills the account saved by getUserInfo after the last successful user fetch, so a
        // first launch leaves the field empty.
        if (StringUtils.isNotEmpty(EyuPreference.I().getString("eyu.net.read.account.name", ""))) {
            etAccount.setText(EyuPreference.I().getString("eyu.net.read.account.name", ""));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the clear button in step with the account text, including the setText("") done by the
     * clear button, which hides it again.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                clear.setVisibility(View.VISIBLE);

            } else {
                clear.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Only the clear and login buttons act here; the photo, both fields and the spinner are
     * registered but reach no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                etAccount.setText("");
                break;
            case R.id.loginBtn:
                login(false);
                break;
        }
    }

    /**
     * 使用账号和密码登录
     */
    private void login(boolean bMutiPlatformLogin) {
        // Both values are trimmed, so a password of only spaces counts as empty and shows the
        // prompt instead of sending a request.
        name = etAccount.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        if(TextUtils.isEmpty(name)){
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(password)){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        }else{
            // Each entry is a key joined to its value with no separator, for example account abc
            // gives "usernameabc"; the same values go to the login call below as separate
            // arguments, and SignUtil turns the list into the sign sent with them.
            List<String> requestParamList = new ArrayList<>();

            requestParamList.add("appKeyYOUR_APP_KEY");
            requestParamList.add("messageFormatjson");
            requestParamList.add("methodlogin111");
            requestParamList.add("v1.0");
            requestParamList.add("password" + password);
            requestParamList.add("username" + name);

            // Platform entries are signed only for the popup-driven login, and only when a
            // platform is selected.
            if(bMutiPlatformLogin && selectPlatfromBean != null) {
                requestParamList.add("platformcode" + selectPlatfromBean.getPlatformCode());
                requestParamList.add("platformUrl" + selectPlatfromBean.getPlatformUrl());
                requestParamList.add("encryption" + selectPlatfromBean.getEncryption());
            }

            String sign = SignUtil.getSign(requestParamList);

            try {
                Flowable<LoginBean> flowable = null;
                LoginTaskService loginTaskService = HttpApi.Instanse().getLoginTaskService();

                // The platform overload adds code, URL and encryption between password and sign,
                // matching the three extra signed entries.
                if(bMutiPlatformLogin) {
                    flowable = loginTaskService.login("YOUR_APP_KEY", "json", "login111", "1.0"
                            , name, password, selectPlatfromBean.getPlatformCode(), selectPlatfromBean.getPlatformUrl(), selectPlatfromBean.getEncryption(), sign);
                } else {
                    flowable = loginTaskService.login("YOUR_APP_KEY", "json", "login111", "1.0"
                            , name, password, sign);
                }
                // bindLifeCycle ties the request to this activity; the subscriber gets the wait
                // message shown in the string and true.
                HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<LoginBean>(this, "正在登陆，请稍后!", true) {
                    @Override
                    public void doOnNext(LoginBean result) {
                        LogUtils.d("login doOnNext result = " + (result != null ? result.getResult() : null));

                        try {
                            if(result != null) {
                                String code = result.getResult();
                                // 000000 leads to the user fetch with the session id, 301000 opens
                                // the platform choice, and any other code shows the server's
                                // message; a null code throws in equals and is only logged by the
                                // catch.
                                if (code.equals("000000")) {
                                    //记录会话id
                                    getUserInfo(result.getSessionid());
                                }else if (code.equals("301000")) {
                                    /*多平台登录*/
                                    showPlatformPopup(result);
                                } else {
                                    ToastUtils.showShort(result.getMsg());
                                }

                            }
                        }catch (Exception e) {
                            LogUtils.e("login doOnNext Exception : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onPrevious() {
                        LogUtils.e("login onPrevious");
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        LogUtils.e("login onError : " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
            }catch(Exception e) {
                LogUtils.e("login try exception : " + e.getMessage());
            }
        }
    }

    /**
     * Second step of login: signs appKey, format, method, version and the session id, then asks
     * for the user that session belongs to.
     */
    private void getUserInfo(String sessionId) {
        List<String> requestParamList = new ArrayList<>();

        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodgetAamUser");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + sessionId);

        String sign = SignUtil.getSign(requestParamList);


        try {
            Flowable<NetReadUser> flowable;
            LoginTaskService loginTaskService = HttpApi.Instanse().getLoginTaskService();
            // Unlike login, this service method takes the session id and sign before the version.
            flowable = loginTaskService.getUserInfo("YOUR_APP_KEY", "json", "getAamUser", sessionId, sign, "1.0");

            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<NetReadUser>(this, false) {
                @Override
                public void doOnNext(NetReadUser result) {
                    LogUtils.d("getUserInfo doOnNext result = " + (result != null ? result.getResultCode() : null));

                    try {
                        if (result != null) {
                            // The account name is stored only after the user fetch succeeds, so a
                            // failed login never replaces the remembered account.
                            if("000000".equals(result.getResultCode())) {
                                if(StringUtils.isNotEmpty(name)) {
                                    EyuPreference.I().putString("eyu.net.read.account.name", name);
                                }
                                toMain(result);
                            } else {
                                ToastUtils.showShort("获取用户信息失败");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("getUserInfo try exception " + e.toString());
                    }
                }

                @Override
                public void onPrevious() {

                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.e("getUserInfo onError :" + t.getMessage());
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } catch (Exception e) {
            LogUtils.e("getUserInfo exception " + e.toString());
        }
    }

    /**
     * Marks the app as logged in and saves the user under "netRead.user", the key SyncDataService
     * reads for its periodic session refresh; finish() keeps Back from returning to this screen.
     */
    private void toMain(NetReadUser netReadUser) {
        EyuPreference.I().setIfHasLogin(true);

        EyuApplication.I.saveObject(netReadUser, "netRead.user");


        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returning false leaves every touch event to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 显示多平台登录框
     *
     * @param result 登录结果，包含可选平台列表
     */
    private void showPlatformPopup(LoginBean result) {
        // With no platform list nothing is shown and the 301000 answer has no visible effect.
        if (null != result && !CollectionUtils.isEmpty(result.getPlatList())) {
            LogUtils.d("多平台登录showPlatformPopup");

            View view = LayoutInflater.from(this).inflate(R.layout.popup_muti_platform, null);

            // Full width, sized to content, focusable; with outside touches off it closes only
            // through cancel, confirm or the back key path.
            platformPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            platformPopup.setFocusable(true);
            //禁止点击外围取消对话框
            platformPopup.setOutsideTouchable(false);

            RecyclerView mutiRv = view.findViewById(R.id.recycleview);


            TextView btnCancel = view.findViewById(R.id.cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMutiPlatformPopWindow();
                }
            });

            TextView btnConfirm = view.findViewById(R.id.confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed directly rather than through closeMutiPlatformPopWindow, so the
                    // selection survives for login(true).
                    platformPopup.dismiss();
                    login(true);
                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置 recyclerview 布局方式为纵向
            mutiRv.setLayoutManager(linearLayoutManager);

            MutiPlatformAdapter mutiPlatformAdapter = new MutiPlatformAdapter(this, result.getPlatList());
            // Preselects the first platform so confirming without a tap still sends a platform.
            if(null == result || CollectionUtils.isNotEmpty(result.getPlatList())) {
                selectPlatfromBean = result.getPlatList().get(0);
            }
            mutiPlatformAdapter.setPlatfromBeanSelectedListener(new MutiPlatformAdapter.PlatfromBeanSelectedListener() {
                @Override
                public void platfromBeanSelected(int selectPlatfromBeanIndex, PlatfromBean platfromBean) {
                    selectPlatfromBean = platfromBean;
                }
            });
            mutiRv.setAdapter(mutiPlatformAdapter);
            platformPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Acts only while the popup is showing, and drops the selection so a later plain login carries
     * no platform.
     */
    private void closeMutiPlatformPopWindow() {
        if(platformPopup != null && platformPopup.isShowing()) {
            selectPlatfromBean = null;
            platformPopup.dismiss();
        }
    }

    /**
     * While the popup shows, any key closes it and is consumed; otherwise the default handling
     * decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(platformPopup != null && platformPopup.isShowing()) {
            closeMutiPlatformPopWindow();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Checks the untrimmed text, so blank-only input still reaches login(), which then shows
        // its prompt.
        if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(etAccount.getText().toString())
                && !TextUtils.isEmpty(etPassword.getText().toString())) {
            loginBtn.performClick();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
