/*
 * Shows the signed-in user's exams as swipeable cards and reloads them when a practice paper is
 * submitted. onCreateView registers a local broadcast receiver, onViewCreated wires the views
 * through initUI, and then getMaskData fetches the exam list for the stored user. A successful
 * fetch replaces examList, which MyPagerAdapter reads directly, and then rebuilds the pager in
 * initViewPager. The receiver and the StatusLayout refresh listener both call getMaskData again,
 * and onDestroyView unregisters the receiver that onCreateView registered.
 */
package whty.app.netread.ui.marktask;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.entity.Exam;
import whty.app.netread.entity.MarkExamTaskListBean;
import whty.app.netread.entity.MessageBean;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.MarkTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.markdetail.netread.NetReadProgressActivity;
import whty.app.netread.ui.markdetail.normalpractice.NormalPracticeDetailActivity;
import whty.app.netread.ui.messagecenter.MessageCenterActivity;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.DisplayUtils;
import whty.app.netread.util.ImageUtils;
import whty.app.netread.util.StringUtils;
import whty.app.netread.widget.StatusLayout;

public class MarkTaskFragment extends Fragment {
    private ImageView ivUser;
    private TextView tvName;
    private ImageView ivTip;
    private ViewPager viewPager;
    private LinearLayout llEmptyLayout;
    private TextView tvTaskCount;
    /**
     * Starts empty and is replaced as a whole by each successful fetch; the adapter has no copy of
     * its own, so it always reads whatever list this field holds at the time.
     */
    private List<Exam> examList = new ArrayList<>();
    private TextView tvMessageCount;
    private RelativeLayout rlViewPagerContainer;
    /**
     * Stays null until the first non-empty result reaches initViewPager, and a new adapter is made
     * on each such result.
     */
    private MyPagerAdapter pagerAdapter;
    private StatusLayout statusLayout;

    /**
     * Read from the application's stored objects in initUI, before any request, because
     * getMaskData uses its person id.
     */
    private NetReadUser user;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the layout's root layout_* attributes are not turned
        // into LayoutParams here.
        View view = inflater.inflate(R.layout.mark_task_fragment,null);

        // The receiver is registered each time the view is created, which pairs with the
        // unregister in onDestroyView so a recreated view does not leave a second registration
        // behind.
        if(getActivity() != null){
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(InternalConfig.BC_NORMAL_PRACTICE_SUBMIT_PAPER_SUCCESS);
            localIntentFilter.addAction(InternalConfig.BC_NORMAL_PRACTICE_SUBMIT_PROBLEM_PAPER_SUCCESS);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadCastReceiver, localIntentFilter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        getMaskData();
    }
    /**
     * Both submit-success actions lead to the same full reload of the exam list, so card counts
     * and progress reflect the paper just submitted.
     */
    private BroadcastReceiver localBroadCastReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            LogUtils.d("receive broadcast");
            if (action.equalsIgnoreCase(InternalConfig.BC_NORMAL_PRACTICE_SUBMIT_PAPER_SUCCESS) || action.equalsIgnoreCase(InternalConfig.BC_NORMAL_PRACTICE_SUBMIT_PROBLEM_PAPER_SUCCESS)){
                getMaskData();
                LogUtils.d("refresh exams info");
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is only logged, so view teardown still finishes.
        if(getActivity() != null){
            try{
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadCastReceiver);
            }catch (Exception ex){
                LogUtils.d( "onDestroyView LocalBroadcastManager Unregister exception : " + ex.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUI(){
        // The user may be null here. A null user makes getMaskData throw while building the
        // request, and its outer catch shows the fail view.
        user = (NetReadUser) EyuApplication.I.readObject("netRead.user");

        // All views are found through getActivity().findViewById, so they are searched for in the
        // whole activity's view tree rather than only in this fragment's inflated view.
        statusLayout = getActivity().findViewById(R.id.status_layout);
        statusLayout.setVisibility(View.VISIBLE);
        // Starts in the success state; getMaskData later moves it to loading or failed, and the
        // refresh callback lets the failed view retry the same request.
        statusLayout.setStatus(StatusLayout.STATUS_SUCCESS);
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                getMaskData();
            }
        });
        tvTaskCount = getActivity().findViewById(R.id.content);
        ivUser = getActivity().findViewById(R.id.leftBtn);
        llEmptyLayout = getActivity().findViewById(R.id.empty_layout);

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //向个人信息界面发送广播
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("broadcast_to_my_info"));
            }
        });
        tvTitle = getActivity().findViewById(R.id.title);
        tvTitle.setText("考试列表");
        tvName = getActivity().findViewById(R.id.name);
        if(user != null){
            tvName.setText("你好，" + user.getName());
            // The avatar is loaded only when the logo map exists and its second value is
            // non-empty; otherwise the button keeps the image from its layout.
            if(user.getLogoMap() != null && StringUtils.isNotEmpty(user.getLogoMap().getValue2())){
                ImageUtils.displayCircleImage(ivUser, user.getLogoMap().getValue2());
            }
        }
        ivTip = getActivity().findViewById(R.id.iv_report_filter);

        ivTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the unread badge before opening the message center, so the count does not
                // linger after the user has gone to read it.
                tvMessageCount.setVisibility(View.GONE);
                MessageCenterActivity.launch(getActivity());
            }
        });
        // findViewById returns the same view as before, so the click listener set above stays
        // attached; the icon and its badge then start hidden.
        ivTip = getActivity().findViewById(R.id.iv_report_filter);
        tvMessageCount = getActivity().findViewById(R.id.meassage_count_tv);
        tvMessageCount.setVisibility(View.GONE);
        ivTip.setVisibility(View.GONE);

        viewPager = getActivity().findViewById(R.id.viewpager);
        rlViewPagerContainer = getActivity().findViewById(R.id.viewPagerContainer);

    }

    /**
     * Sizes the pager from the portrait dimensions in both orientations, so the cards keep one
     * shape. For example, a 1080x1920 screen gives a 756x960 pager, and 1920x1080 is swapped first
     * and gives the same size.
     */
    private void initViewPager(){
        int widht = DisplayUtils.getScreenWidth(getActivity());
        int height = DisplayUtils.getScreenHeight(getActivity());
        if (widht>height){//如果是横屏，宽高切换
            widht = DisplayUtils.getScreenHeight(getActivity());
            height = DisplayUtils.getScreenWidth(getActivity());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widht*7/10,height *5/10);
        // Turning clipping off on both the pager and its container lets the neighbouring cards
        // draw outside the 70%-wide pager, so they show at its sides.
        viewPager.setClipChildren(false);
        rlViewPagerContainer.setClipChildren(false);
        viewPager.setLayoutParams(params);
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Keeping as many offscreen pages as there are exams means no card is destroyed and
        // re-inflated while swiping.
        viewPager.setOffscreenPageLimit(examList.size());
        viewPager.setPageMargin(DisplayUtils.dp2px(getActivity(),40));
        // Touches on the container, including on the visible side cards outside the pager's
        // bounds, are passed to the pager so a swipe anywhere in the container turns the pages.
        rlViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);

            }
        });
    }

    /**
     * Builds the request from the stored user's person id and binds it to this fragment's view.
     * onPrevious switches the status to loading, doOnNext fills the list and pager, and onError
     * switches it to failed. Exceptions thrown while building the request land in the outer catch.
     */
    private void getMaskData(){
        try{
            MarkTaskService markTaskService = HttpApi.Instanse().getMarkTaskService();
            Flowable<MarkExamTaskListBean>flowable = markTaskService.getMaskList(user.getPersonid());
            LogUtils.d("getMaskData personId = " + user.getPersonid());
            HttpApi.bindLifeCycle(getView(), flowable).subscribe(new BaseSubscriber<MarkExamTaskListBean>() {
                @Override
                public void doOnNext(MarkExamTaskListBean result) {
                    LogUtils.d("获取考试列表 getMaskData doOnNext result = " + new Gson().toJson(result));
                    if(result != null){
                        try{
                            // If the response lacks examTasks, or the exam list is null, the next
                            // lines throw and the inner catch shows the failed state instead of a
                            // partial screen.
                            examList = result.getExamTasks().getExams();
                            tvTaskCount.setText("当前有"+result.getExamTasks().getExamCount()+"个考试");
                            statusLayout.setStatus(StatusLayout.STATUS_SUCCESS);
                            // An empty list shows the empty layout and tells the pager its cards are
                            // gone; the pager is not rebuilt.
                            if(examList.size() == 0){
                                llEmptyLayout.setVisibility(View.VISIBLE);
                                if(pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                            }else if(examList.size() > 0){
                                llEmptyLayout.setVisibility(View.GONE);
                                // Only a non-empty list rebuilds the pager with a fresh adapter
                                // and fresh layout params. This path also hides the empty layout
                                // that an earlier empty result may have shown.
                                initViewPager();
                            }
                        }catch (Exception ex){
                            LogUtils.e( "获取考试列表 getMaskData Exception ：" + ex.getMessage());
                            statusLayout.setStatus(StatusLayout.STATUS_FAILED);
                        }
                    }

                }
                @Override
                public void onPrevious() {
                    statusLayout.setStatus(StatusLayout.STATUS_LOADING);
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    statusLayout.setStatus(StatusLayout.STATUS_FAILED);
                    LogUtils.e("获取考试列表 getMaskData onError ： " + t.getMessage());
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }catch (Exception ex){
            LogUtils.e("获取考试列表 getMaskData Exception ：" + ex.getMessage());
            statusLayout.setStatus(StatusLayout.STATUS_FAILED);
        }
    }

    /**
     * Fetches the user's messages and drives the unread badge on the message icon. A non-empty
     * item list shows its size, capped as text: 7 items show "7", and 150 show "99+". A missing or
     * empty list hides the badge. Unlike getMaskData, the request is bound to the fragment itself
     * rather than its view, and failures are only logged.
     */
    private void getMessageCount(){
        try{
            MarkTaskService markTaskService = HttpApi.Instanse().getMarkTaskService();
            Flowable<MessageBean>flowable = markTaskService.getMessageList(user.getPersonid());
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<MessageBean>() {
                @Override
                public void doOnNext(MessageBean result) {
                    LogUtils.d("getMessageList doOnNext result = " + new Gson().toJson(result));
                    try{
                        if(result != null){
                            if(result != null && result.getTasks() != null && CollectionUtils.isNotEmpty(result.getTasks().getZgItems())){
                                tvMessageCount.setVisibility(View.VISIBLE);
                                if(result.getTasks().getZgItems().size() > 99){
                                    tvMessageCount.setText("99+");
                                }else{
                                    tvMessageCount.setText(""+result.getTasks().getZgItems().size());
                                }
                            }else{
                                tvMessageCount.setVisibility(View.GONE);
                            }
                        }
                    }catch (Exception ex){
                        LogUtils.d("getMessageList exception");
                    }
                }
                @Override
                public void onPrevious() {

                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("getMessageList onError");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }catch (Exception ex){
            LogUtils.d("getMessageList exception");
        }
    }

    /**
     * 缩放动画
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        public static final float MAX_SCALE = 1.2f;
        public static final float MIN_SCALE = 0.6f;

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {     // [-Infinity,-1)
                position = -1;
            } else if (position > 1) { // (1,+Infinity]
                position = 1;
            }

            // tempScale is 1 minus the absolute position, so the scale is 0.6 plus tempScale times
            // 0.6. A centered page (0) gets 1.2, a page at 0.5 gets 0.9, and one at ±1 or beyond
            // gets 0.6.
            float tempScale = position < 0 ? 1 + position : 1 - position;

            float slope = (MAX_SCALE - MIN_SCALE) / 1;
            float scaleValue = MIN_SCALE + tempScale * slope;
            page.setScaleX(scaleValue);
            page.setScaleY(scaleValue);
        }
    }

    /**
     * 对左右两个view处理
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MAX_SCALE = 1.2f;
        private static final float MIN_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);

            } else if (position <= 1) { // [-1,1]
                // Enlarge the page as it approaches the center
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                view.setScaleX(scaleFactor);
                float slope = scaleFactor;
                // Pages to the right move left by twice the scale factor in pixels, and pages to
                // the left move right by the same amount; at 0.5 that is -2.2 px. At exactly 0 the
                // translation is left as it was, and pages outside [-1, 1] keep their last
                // translation.
                if(position > 0){
                    view.setTranslationX(-slope * 2.f);
                }else if(position < 0){
                    view.setTranslationX(slope * 2.f);
                }
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    /**
     * 考试列表的 ViewPager 适配器
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports zero pages whenever CollectionUtils says the list is empty, which is why an
            // empty result only needs notifyDataSetChanged to clear the cards.
            return CollectionUtils.isNotEmpty(examList) ? examList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Exam exam = examList.get(position);
            View convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.mark_task_item, null);
            TextView tvType = convertView.findViewById(R.id.mask_type);
            // The card label depends only on whether the source equals the net-read constant;
            // every other source is labelled as regular practice.
            tvType.setText(exam.getSource() == InternalConfig.SOURCE_NET_READ ? "网阅考试" : "常态测练");
            TextView title = convertView.findViewById(R.id.mask_title);
            title.setText(exam.getName());
            TextView subject = convertView.findViewById(R.id.mask_subject);
            subject.setText(exam.getExamType());
            TextView grade = convertView.findViewById(R.id.mask_glass);
            grade.setText(exam.getGradeName());
            TextView date = convertView.findViewById(R.id.mask_date);
            date.setText(exam.getExamDate());

            LinearLayout llProgress = convertView.findViewById(R.id.ll_mark_progress);
            TextView tvDealZhongcai = convertView.findViewById(R.id.tv_deal_zhongcai_paper);
            TextView tvDealProblem = convertView.findViewById(R.id.tv_deal_problem_paper);
            TextView tvStart = convertView.findViewById(R.id.tv_start_mark);
            tvDealZhongcai.setVisibility(View.GONE);
            // Net-read cards show only the progress-viewing button. Other cards show the marking
            // progress and the start button, and the progress-viewing button stays hidden by the
            // line above.
            if(exam.getSource() == InternalConfig.SOURCE_NET_READ){
                llProgress.setVisibility(View.GONE);
                tvDealZhongcai.setVisibility(View.VISIBLE);
                tvDealZhongcai.setText("查看阅卷进度");
                tvDealProblem.setVisibility(View.GONE);
                tvStart.setVisibility(View.GONE);
            }else{
                llProgress.setVisibility(View.VISIBLE);
                TextView tvProgress = convertView.findViewById(R.id.tv_progress);
                ProgressBar progress = convertView.findViewById(R.id.progress);
                TextView tvProblemCount = convertView.findViewById(R.id.problem_count);
                tvProblemCount.setText("问题卷 " + exam.getProblemTotal());
                // The problem count and its button appear together, only when the user handles
                // problem papers and at least one problem paper exists.
                tvProblemCount.setVisibility(exam.isProblemoperator()&& exam.getProblemTotal() > 0 ? View.VISIBLE : View.GONE);
                tvDealProblem.setVisibility(exam.isProblemoperator()&& exam.getProblemTotal() > 0 ? View.VISIBLE : View.GONE);
                // Shown as completed over total; for example, 3 of 10 reviewed gives "3/10" and a
                // bar at 3 out of 10.
                tvProgress.setText(exam.getComplete() + "/" + exam.getReviewTotal());
                tvProgress.setVisibility(View.VISIBLE);
                if(exam.getReviewTotal() > 0){
                    progress.setMax(exam.getReviewTotal());
                    progress.setProgress(exam.getComplete());
                }else{
                    progress.setMax(exam.getReviewTotal());
                    progress.setProgress(exam.getReviewTotal());
                }
            }

            // Net-read exams open the progress screen with the whole exam object; other sources
            // open the practice detail screen by exam id. Only net-read cards show this button.
            tvDealZhongcai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(exam != null){
                        if(exam.getSource() == InternalConfig.SOURCE_NET_READ){
                            //网阅
                            NetReadProgressActivity.launch(getActivity(), exam);
                        }else{
                            //常态
                            NormalPracticeDetailActivity.launch(getActivity(), exam.getId());
                        }
                    }
                }
            });
            // Opens the practice detail screen in problem mode. The source check keeps this action
            // off net-read exams, whose cards hide this button anyway.
            tvDealProblem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(exam != null && exam.getSource() != InternalConfig.SOURCE_NET_READ){
                        //常态
                        NormalPracticeDetailActivity.launch(getActivity(), exam.getId(), InternalConfig.MODE_PROBLEM);
                    }
                }
            });
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(exam != null && exam.getSource() != InternalConfig.SOURCE_NET_READ){
                        //常态
                        if(exam.getComplete() == exam.getReviewTotal() && exam.getReviewTotal() > 0){
                            NormalPracticeDetailActivity.launch(getActivity(), exam.getId(), InternalConfig.MODE_REVIEW);
                        }else{
                            NormalPracticeDetailActivity.launch(getActivity(), exam.getId());
                        }
                    }
                }
            });

            // The pager needs the page added to the container here, and the returned view becomes
            // the key it later passes to isViewFromObject and destroyItem.
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    /**
     * 监听事件
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (rlViewPagerContainer != null) {
                rlViewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
