/*
 * Shows the signed-in user's profile on the "me" screen and handles logout. The profile comes from
 * the application's stored "netRead.user" object, which is read once when the view is created. The
 * logout control sends a signed logout request. Any non-null response then clears the local
 * session and opens the login screen. A settings row opens the class/subject list.
 */
package whty.app.netread.ui.me;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.ResultBean;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.LoginTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.LoginActivity;
import whty.app.netread.util.ImageUtils;
import whty.app.netread.util.SignUtil;
import whty.app.netread.util.StringUtils;

public class MeFragment extends Fragment {

    private TextView mName;
    private TextView mAccount;
    private TextView mSchool;
    private TextView mGrade;
    private ImageView mIcon;
    private TextView mLoginOut;
    /**
     * Snapshot of the stored user taken in initUI. It is not re-read afterwards, so the screen
     * shows the values from creation time.
     */
    private NetReadUser mUser;

    /**
     * Row that opens MyGradeClassSubjectActivity.
     */
    private RelativeLayout rlGradeClassSubject;

    /**
     * Inflated with no parent, so the root's layout params are not resolved against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //内容布局
        return inflater.inflate(R.layout.me_detail_view, null);
    }
    /**
     * Runs after onCreateView has returned the view, so initUI can look the views up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    /**
     * Views are looked up through the host activity, not through the view passed to onViewCreated.
     * The listeners are wired even when no user is stored.
     */
    private void initUI() {
        mUser = (NetReadUser) EyuApplication.I.readObject("netRead.user");

        mName = getActivity().findViewById(R.id.persion_name);
        mAccount = getActivity().findViewById(R.id.account);
        mSchool = getActivity().findViewById(R.id.school_name);
        mGrade = getActivity().findViewById(R.id.grade_name);
        mIcon = getActivity().findViewById(R.id.icon);

        rlGradeClassSubject= getActivity().findViewById(R.id.settings_extra);

        // With no stored user, every text keeps its layout default and the avatar is not loaded.
        if (mUser != null) {
            mName.setText(mUser.getName());
            mSchool.setText(mUser.getOrganame());
            mAccount.setText(mUser.getAccount());
            List<NetReadUser.RelListBean> relListBeans = mUser.getRelList();
            // Only the first relation's class name is shown. A null or empty relation list leaves
            // the grade text unchanged.
            if (relListBeans != null && relListBeans.size() > 0) {
                mGrade.setText(relListBeans.get(0).getClassname());
            }
            // The avatar is loaded only when a logo map exists and its value2 is non-empty.
            // Otherwise the layout's default image stays.
            if (mUser.getLogoMap() != null && StringUtils.isNotEmpty(mUser.getLogoMap().getValue2())) {
                ImageUtils.displayCircleImage(mIcon, mUser.getLogoMap().getValue2());
            }
        }
        mLoginOut = getActivity().findViewById(R.id.loginout);
        mLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        });
        rlGradeClassSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGradeClassSubjectActivity.launch(getActivity());
            }
        });
    }

    /**
     * The login flag is cleared and the stored user is overwritten with null before LoginActivity
     * starts, so the login screen opens with no session left behind.
     */
    private void toLogOut() {
        EyuApplication.I.finishAllActivity();
        EyuPreference.I().setIfHasLogin(false);
        EyuApplication.I.saveObject(null, "netRead.user");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Each entry joins a parameter name with its value. The session id entry has an empty value,
     * matching the empty session id passed to logout below. The app key, format, method and
     * version literals must stay in step with the call's arguments, or the sign will not match.
     */
    private void loginOut(){
        // key/value pairs used to compute the request signature
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodloginOut");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId");
        String sign = SignUtil.getSign(requestParamList);
        try {
            LoginTaskService loginTaskService = HttpApi.Instanse().getLoginTaskService();
            Flowable<ResultBean> flowable = loginTaskService.logout("YOUR_APP_KEY", "json",  "loginOut","",sign,"1.0");
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<ResultBean>() {
                @Override
                public void doOnNext(ResultBean result) {
                    LogUtils.e("logout result = " + new Gson().toJson(result));
                    // A null response does nothing, so the user stays signed in on the device.
                    if (result != null) {
                        try {
                            // Both branches log out locally, so any non-null response ends the
                            // session on the device whatever its code, a null code included.
                            if("0".equals(result.getCode())) {
                                toLogOut();
                            } else {
                                toLogOut();
                            }
                        } catch(Exception e) {
                            LogUtils.e("loginOut exception : " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onPrevious() {
                }

                // On a network error the user stays signed in locally; the failure is only logged.
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.e("loginOut onError : " + t.getMessage());
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } catch(Exception e) {
            // Catches failures raised while getting the service or subscribing, before any
            // response arrives.
            LogUtils.e("loginOut exception : " + e.getMessage());
        }
    }
}
