/*
 * Shows a teacher's report list with pull-to-refresh and paged load-more, plus a filter panel of
 * chip grids for source, date range, grade, class and subject. onViewCreated loads page one and
 * fetches the teacher's teaching info; a successful reply fills the grade, class and subject lists
 * and builds all five grids. Chip clicks update selection flags and the mSelect fields. Every
 * request runs buildRequestParms, so it uses the chips as they are at that moment, while the OK
 * button hides the panel and reloads from page one. curPage is shared by refresh, load-more and
 * the response handler, which advances it. Tapping a row opens a report page directly or a
 * positioned dialog, with EventBus bundles asking the host screen to show or hide a shadow.
 */
package whty.app.netread.ui.ReportCenter;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.entity.GradeBean;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.ReportBean;
import whty.app.netread.entity.ReportDateBean;
import whty.app.netread.entity.ReportSouce;
import whty.app.netread.entity.TeacherInfo;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.MarkTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.DateUtil;
import whty.app.netread.util.DisplayUtils;
import whty.app.netread.util.ListUtils;

/**
 * Filter models, selections and loaded rows all live in fields of this fragment. The chip grids
 * are plain views rebuilt from those fields after each click, since a chip's look is set only when
 * it is created.
 */
public class ReportCenterFragment extends Fragment implements View.OnClickListener {
    private ImageView mLeftBtn;
    private TextView mTitle;
    private ImageView mSelectImg;

    /**
     * Read in initUI. Its person id goes into both requests, so initUI must run before either
     * request is made.
     */
    private NetReadUser mUser;
    private LayoutInflater mInflater;
    private ListView mListView;
    private ReportAdapter mReportAdapter;
    private int mScreenWidth;
    private int mScreenHeight;
    private TextView mEmpty;
    /**
     * The next page to request, counted from 1. Refresh and the OK button reset it to 1, and the
     * response handler increments it after each handled reply.
     */
    private int curPage = 1;
    /**
     * Backs the adapter. Page 1 replaces the field with the reply's list, and later pages append
     * to whatever list the field then holds.
     */
    private List<ReportBean.ExamsBean> mReportList = new ArrayList<>();
    private SmartRefreshLayout mSmartRefreshLayout;
    private List<TeacherInfo.Teaching.Clazz> clazzsList = new ArrayList<>();
    private List<TeacherInfo.Teaching.TeachSubject> subjectList = new ArrayList<>();
    private List<String> gradeList = new ArrayList<>();
    /**
     * Grade chip models: a "全部" entry first, then one entry per grade name.
     */
    private List<GradeBean> buildGradeList = new ArrayList<>();
    private List<ReportDateBean> dateList = new ArrayList<>();

    private LinearLayout mTimeLayout;
    private LinearLayout mSubjectLayout;
    private LinearLayout mGradeLayout;
    private LinearLayout mClassLayout;
    private ScrollView mAllSelected;
    private TextView mSureBtn;
    /**
     * The selected class. Null means no class chosen, which buildRequestParms treats the same as
     * choosing "全部".
     */
    private TeacherInfo.Teaching.Clazz mSelectClass;
    private GradeBean mSelectGrade;
    /**
     * Null, like the "全部" entry, adds no date range to the request.
     */
    private ReportDateBean mSelectDate;
    private TeacherInfo.Teaching.TeachSubject mSelectSubject;
    /**
     * Taken from the first teaching in the teacher info reply. Used as the start of the "半学期"
     * range.
     */
    private String mSchoolOpenDate;
    /**
     * Rebuilt from scratch at the start of every getReportList call.
     */
    private Map<String, String> mSelectParms;
    private LinearLayout sourceLayout;
    private List<ReportSouce> reportSouceList = new ArrayList<>();
    /**
     * When null, the request sends source "0", which is the code of the "全部" source.
     */
    private ReportSouce selectReportSouce;

    private static final int MAX_LINE_NUM = 4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        getReportList(curPage);
        getTeachInfo();
    }

    private void initUI(View view){
        // The stored user object is cast directly. Both requests dereference it inside try blocks,
        // so a missing user ends up only in the logs.
        mUser = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        mInflater = LayoutInflater.from(getActivity());
        mListView = view.findViewById(R.id.listview);
        mSmartRefreshLayout = view.findViewById(R.id.refreshLayout);

        // Resetting to 1 first makes the reply take the page-1 path, which replaces the rows
        // instead of appending.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {//下拉刷新事件
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                resetPageIndex();
                LogUtils.d("ReportCenter onRefresh pageIndex = " + curPage);
                getReportList(curPage);
            }
        });

        // No reset here. After each reply the handler has already moved curPage to the next page
        // to fetch.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//上拉加载更多事件
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtils.d("ReportCenter onLoadMore  pageIndex = " + curPage);
                getReportList(curPage);
            }
        });
        // Stops load-more from firing when the rows do not fill the screen, so a short first page
        // does not pull page 2 on its own.
        mSmartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // Every chip width in the filter grids is derived from this width.
        mScreenWidth = DisplayUtils.getScreenWidth(getActivity());
        mScreenHeight = DisplayUtils.getScreenHeight(getActivity());

        mEmpty = view.findViewById(R.id.tv_empty);

        mSelectImg = view.findViewById(R.id.iv_report_filter);
        // This fragment's onClick handles both the filter icon and the OK button, switching on the
        // view id.
        mSelectImg.setOnClickListener(this);

        mTitle = view.findViewById(R.id.title);
        mTitle.setText("报告中心");
        mTitle.setTextColor(Color.BLACK);

        sourceLayout = view.findViewById(R.id.source_info);

        mTimeLayout = view.findViewById(R.id.time_info);
        mSubjectLayout = view.findViewById(R.id.subect_info);
        mGradeLayout = view.findViewById(R.id.grade_info);
        mClassLayout = view.findViewById(R.id.class_info);
        mAllSelected = view.findViewById(R.id.all_select);
        mSureBtn = view.findViewById(R.id.ok);
        mSureBtn.setOnClickListener(this);
        mReportAdapter = new ReportAdapter();
        mListView.setAdapter(mReportAdapter);
    }

    /**
     * The first entry, "全部", starts selected, meaning no date filter. The label text is also the
     * key compared in buildRequestParms and in the date chip click handler. The entries are made
     * once per fragment, so a recreated view shows them again with the date still chosen.
     */
    private void initReportDate() {
        if (!dateList.isEmpty()) return;
        ReportDateBean all = new ReportDateBean("全部", true);
        ReportDateBean a_week = new ReportDateBean("本周", false);
        ReportDateBean two_week = new ReportDateBean("上周", false);
        ReportDateBean month = new ReportDateBean("本月", false);
        ReportDateBean semester = new ReportDateBean("半学期", false);

        dateList.add(all);
        dateList.add(a_week);
        dateList.add(two_week);
        dateList.add(month);
        dateList.add(semester);
    }

    /**
     * The numeric codes are sent as the "source" parameter. Code 2 is also the value the adapter
     * checks on each exam to open its report directly. The entries are made once per fragment, as
     * the dates are.
     */
    private void initSource(){
        LogUtils.d("initSource");
        if (!reportSouceList.isEmpty()) return;
        ReportSouce allSource = new ReportSouce("全部", 0, true);
        ReportSouce netReadSource = new ReportSouce("网阅", 1, false);
        ReportSouce normalPracticeSource = new ReportSouce("常态测练", 2, false);

        reportSouceList.add(allSource);
        reportSouceList.add(netReadSource);
        reportSouceList.add(normalPracticeSource);

    }

    /**
     * Lays out the source chips four per row. Worked example, assuming dp2px gives 30 for 10dp and
     * 45 for 15dp on a 1080px-wide screen: totalOffset = 45*3 + 30*2 = 195, so each chip is
     * floor((1080-195)/4) = 221px wide. The 3 sources fit in ceil(3/4) = 1 row.
     */
    private void buildSourceInfo(){
        LogUtils.d("buildSourceInfo");
        // Clearing first means each call replaces the grid instead of appending a second copy
        // below the first.
        if (null != sourceLayout && sourceLayout.getChildCount() > 0) {
            sourceLayout.removeAllViews();
        }

        int size = reportSouceList.size();

        int margin = DisplayUtils.dp2px(getActivity(), 10);
        int num = 4;
        int offset = DisplayUtils.dp2px(getActivity(), 15);
        int totalOffset = offset * (num - 1) + margin * 2;
        int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / (double) num);
        // One params object is shared by every chip in the grid: fixed width, 26dp height and 8dp
        // side margins.
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, DisplayUtils.dp2px(getActivity(),26));
        childLp.leftMargin =  DisplayUtils.dp2px(getActivity(),8);
        childLp.rightMargin = DisplayUtils.dp2px(getActivity(),8);

        // The row count rounds up, so a partial last row still gets its own line.
        int line =  (int) Math.ceil(size / (double)num);
        for (int j = 0; j < line; j++) {
            LinearLayout lineLayout = createChildExtraLayout();

            int maxNum;
            // The last row ends at the list size and the others end after four chips. For 5 items,
            // row 0 takes indexes 0 to 3 and row 1 takes index 4.
            if (j == line - 1) {
                maxNum = size;
            } else {
                maxNum = (j + 1) * num;
            }
            for (int i = j * num; i < maxNum; i++) {

                View view = createSourceItemView(reportSouceList.get(i), i, imgwidth, LayoutParams.WRAP_CONTENT);
                if (view != null) {


                    lineLayout.addView(view, childLp);


                }

            }

            if (lineLayout.getChildCount() > 0) {
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // The first row sits flush at the top, and each later row is pushed down by the
                // 15dp offset as a vertical gap.
                if (j == 0) {
                    lineLp.topMargin = 0;
                    lineLp.bottomMargin = 0;
                    lineLp.leftMargin = 0;
                    lineLp.rightMargin = 0;
                } else {
                    lineLp.topMargin = offset;
                    lineLp.bottomMargin = 0;
                    lineLp.leftMargin = 0;
                    lineLp.rightMargin = 0;
                }
                sourceLayout.addView(lineLayout, lineLp);
            }

        }


    }

    @Override
    public void onClick(View v) {
        // The filter icon toggles the panel. OK closes it and reloads page 1 with the current
        // selections.
        switch (v.getId()) {
            case R.id.iv_report_filter:
                selectReportCondition();
                break;
            case R.id.ok:
                mAllSelected.setVisibility(View.GONE);
                mSureBtn.setVisibility(View.GONE);
                mSmartRefreshLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                // The page is reset before the request, so the reply replaces the list rather than
                // appending to it.
                resetPageIndex();
                getReportList(curPage);
                break;
        }
    }

    private void resetPageIndex(){
        curPage = 1;
    }
    /**
     * Shows either the filter panel with its OK button or the refresh layout with its list, never
     * both. Closing through the icon sends no request, so changed chips take effect on the next
     * refresh, load-more or OK.
     */
    private void selectReportCondition() {
        if (mAllSelected.getVisibility() == View.GONE) {
            mAllSelected.setVisibility(View.VISIBLE);
            mSureBtn.setVisibility(View.VISIBLE);
            mSmartRefreshLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            mAllSelected.setVisibility(View.GONE);
            mSureBtn.setVisibility(View.GONE);
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the teacher's teachings for the user's person id. It merges the grades, classes and
     * subjects of every teaching and rebuilds all five filter grids. Failures are only logged, and
     * the lists and grids keep their previous contents.
     */
    private void getTeachInfo(){
        try {
            MarkTaskService markTaskService = HttpApi.Instanse().getMarkTaskService();
            Flowable<TeacherInfo> flowable = markTaskService.getTeacherInfoList(mUser.getPersonid(), 0);
            HttpApi.bindLifeCycle(getView(), flowable).subscribe(new BaseSubscriber<TeacherInfo>() {
                @Override
                public void doOnNext(TeacherInfo result) {
                    LogUtils.d("getTeachInfo result = " + new Gson().toJson(result));
                    if (null != result) {
                        try {

                            // Only a reply with a successful status and at least one teaching
                            // changes anything. Any other reply leaves the lists and grids
                            // untouched.
                            if (result != null && result.getStatus() != null && result.getStatus().isSuccess()) {
                                if (CollectionUtils.isNotEmpty(result.getTeachings())) {
                                    // The lists are cleared before merging, so a repeated fetch
                                    // does not stack a second copy of every entry.
                                    gradeList.clear();
                                    clazzsList.clear();
                                    subjectList.clear();
                                    for (int i = 0; i < result.getTeachings().size(); i++) {
                                        gradeList.addAll(result.getTeachings().get(i).getGrade());
                                        clazzsList.addAll(result.getTeachings().get(i).getClazzs());
                                        subjectList.addAll(result.getTeachings().get(i).getTeachSubject());
                                    }
                                    // Each merged list is replaced by what
                                    // ListUtils.removeDuplicateKeepOrder returns, and the grids
                                    // below are built from those returned lists.
                                    gradeList = ListUtils.removeDuplicateKeepOrder(gradeList);
                                    clazzsList = ListUtils.removeDuplicateKeepOrder(clazzsList);
                                    subjectList = ListUtils.removeDuplicateKeepOrder(subjectList);

                                    // Only the first teaching's open date is used, as the start of
                                    // the "半学期" date range.
                                    mSchoolOpenDate = result.getTeachings().get(0).getSchoolOpenDate();
                                    // The class and subject builders insert their "all" entry at
                                    // index 0 of the lists just refilled above, so this call order
                                    // follows the clear-and-merge step.
                                    buildSourceLayout();
                                    buildTimeLayout();
                                    buildGradeLayout();
                                    buildClassLayout();
                                    buildSubjectLayout();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e("getTeachInfo Exception : " + e.getMessage());
                        }

                    }
                }

                @Override
                public void onPrevious() {

                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.e("getTeachInfo onError : " + t.getMessage());
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });

        } catch (Exception e) {
            LogUtils.e("getTeachInfo Exception : " + e.getMessage());
        }
    }

    /**
     * Sources do not depend on the reply, but this is the only place their grid is built, so
     * source chips appear only after teacher info succeeds.
     */
    private void buildSourceLayout(){
        initSource();
        buildSourceInfo();
    }
    /**
     * The date grid is built on the same path as the source grid, so it also appears only after a
     * successful teacher info reply.
     */
    private void buildTimeLayout(){
        initReportDate();
        buildTimeInfo();
    }
    /**
     * With no grades there is no grade grid at all. Otherwise the models are created on the first
     * call, for example grades A and B give chips "全部", A and B.
     */
    private void buildGradeLayout() {
        if(null == gradeList || gradeList.size() == 0){
            return;
        }else if(!buildGradeList.isEmpty()){
            // Made once per fragment, as the sources and dates are.
            buildGradeInfo();
        }else{
            // "全部" starts selected while mSelectGrade stays null. Both mean the same thing to
            // buildRequestParms: no gradeName parameter.
            GradeBean all = new GradeBean("全部", true);
            buildGradeList.add(all);
            for (int i = 0; i < gradeList.size();i ++){
                GradeBean gradeBean = new GradeBean(gradeList.get(i), false);
                buildGradeList.add(gradeBean);
            }
            buildGradeInfo();
        }

    }
    /**
     * Runs only after a successful teacher info reply. A class list that came back empty leaves
     * the class grid as it was.
     */
    private void buildClassLayout(){
        if(null == clazzsList || clazzsList.size() == 0){
            return;
        }else{
            TeacherInfo.Teaching.Clazz all = new TeacherInfo.Teaching.Clazz();
            all.setCode("all");
            all.setName("全部");
            all.setSelected(true);
            // The synthetic "all" class goes first and starts selected, so it shows as the default
            // choice, and a class chosen on an earlier view is dropped with its chip. Its code "all"
            // is unique and keeps the click-toggle match working.
            mSelectClass = null;
            clazzsList.add(0, all);
            buildClassInfo();
        }

    }
    /**
     * The subject "all" entry is told apart by its name "全科", both in buildRequestParms and in the
     * chip click handler, which matches subjects by name.
     */
    private void buildSubjectLayout(){
        if(null == subjectList || subjectList.size() == 0){
            return;
        }else{
            TeacherInfo.Teaching.TeachSubject all = new TeacherInfo.Teaching.TeachSubject();
            all.setClassCode("all");
            all.setSubjectName("全科");
            all.setSelected(true);
            // The subject "all" entry also goes at index 0 and starts selected; a subject chosen on
            // an earlier view is dropped with its chip.
            mSelectSubject = null;
            subjectList.add(0, all);
            buildSubjecdtInfo();
        }
    }

    /**
     * Turns the current selections into query parameters. "source" is always present. Dates,
     * grade, class and subject are added only when a specific, non-"all" item is chosen. Example:
     * source 网阅 (code 1), date 本周, grade "全部" and no class or subject give source "1" plus
     * startDate and endDate for the current week.
     */
    private void buildRequestParms(){
        mSelectParms = new HashMap<>();
        mSelectParms.put("source", selectReportSouce != null ? (selectReportSouce.getSource() + "") : "0");

        if (null != mSelectDate) {
            String date = mSelectDate.getDate();
            // "全部" adds no date keys, so the server gets no date range.
            if (!date.equals("全部")) {
                Map<String, String> weekMap = new HashMap<>();
                if (date.equals("半学期")) {

                    // The range runs from the school open date to now, formatted with
                    // DateUtil.DEFAULT_FORMAT1.
                    mSelectParms.put("startDate",  mSchoolOpenDate);
                    mSelectParms.put("endDate",  DateUtil.millis2String(System.currentTimeMillis(), DateUtil.DEFAULT_FORMAT1));
                } else {
                    if (date.equals("本周")) {
                        // Each DateUtil helper returns a map whose "startTime" and "stopTime"
                        // entries are copied into the parameters below.
                        weekMap = DateUtil.getDayWeek();
                    } else if (date.equals("上周")) {
                        weekMap = DateUtil.getDayPreWeek();
                    } else if (date.equals("本月")) {
                        weekMap = DateUtil.getTimeOfMonth();
                    }

                    mSelectParms.put("startDate", weekMap.get("startTime"));
                    mSelectParms.put("endDate", weekMap.get("stopTime"));
                }
            }

        }

        if (null != mSelectGrade) {
            String gradeName = mSelectGrade.getGradeName();
            // Choosing "全部" is the same as choosing no grade: no gradeName key is sent.
            if (!gradeName.equals("全部")) {
                mSelectParms.put("gradeName", gradeName);
            }

        }
        if (null != mSelectClass ) {
            // The class is tested by its display name, but what gets sent is its code.
            if(!mSelectClass.getName().equals("全部")){
                mSelectParms.put("classCode",mSelectClass.getCode());
            }

        }
        if (null != mSelectSubject) {
            String subjectName = mSelectSubject.getSubjectName();
            // The subject "all" entry is named "全科", not "全部", so that is the name tested here.
            if (!subjectName.equals("全科")) {
                mSelectParms.put("subjectName", subjectName);
            }

        }
    }
    /**
     * Requests one page of 10 reports with the current filters. Page 1 replaces the rows and ends
     * the refresh. Later pages append and end the load-more, marking no more data once the last
     * page arrives.
     */
    private void getReportList(int pageIndex) {
        try {
            buildRequestParms();
            MarkTaskService markTaskService = HttpApi.Instanse().getMarkTaskService();
            Flowable<ReportBean> flowable = markTaskService.getReportList(mUser.getPersonid(), pageIndex, 10,mSelectParms);
            HttpApi.bindLifeCycle(getView(), flowable).subscribe(new BaseSubscriber<ReportBean>() {
                @Override
                public void doOnNext(ReportBean result) {
                    LogUtils.d("getReportList result");
                    LogUtils.json(new Gson().toJson(result));
                    try {
                        if (null != result) {
                            // totalPage is read before the rows are checked. If the query block is
                            // missing, the exception is caught and curPage is not advanced.
                            int totalPage = result.getQuery().getTotalPage();

                            List<ReportBean.ExamsBean> reportList = result.getExams();
                            if (CollectionUtils.isNotEmpty(reportList)) {
                                // The adapter reads the field on every call, so pointing the field
                                // at the new list and notifying is enough to show page 1.
                                if (pageIndex == 1) {
                                    mEmpty.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                    if (null != mReportList && mReportList.size() > 0) {
                                        mReportList.clear();
                                    }
                                    mReportList = reportList;
                                    mSmartRefreshLayout.finishRefresh();
                                    // With totalPage 3, page 1 re-enables load-more. With
                                    // totalPage 1, load-more is closed at once with no more data.
                                    if (pageIndex < totalPage) {
                                        mSmartRefreshLayout.setNoMoreData(false);
                                    } else {
                                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                } else {
                                    // With totalPage 3: page 2 appends and finishes normally, page
                                    // 3 appends and marks no more data, and a page beyond 3
                                    // appends nothing and marks no more data.
                                    if (pageIndex < totalPage) {
                                        mReportList.addAll(reportList);
                                        mSmartRefreshLayout.finishLoadMore();
                                    } else if (pageIndex == totalPage) {
                                        mReportList.addAll(reportList);
                                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                                    } else {
                                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                }
                                mReportAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page 1 hides the list and shows the empty text. An
                                // empty later page only ends the load-more.
                                if (pageIndex == 1) {
                                    mSmartRefreshLayout.finishRefresh();
                                    mListView.setVisibility(View.GONE);
                                    mEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    mEmpty.setVisibility(View.GONE);
                                    if (pageIndex < totalPage) {

                                        mSmartRefreshLayout.finishLoadMore();
                                    } else {
                                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                }

                            }
                        }

                        // Advanced after any reply that got this far, empty or not. Example:
                        // refresh sets 1, the reply arrives and curPage becomes 2, so the next
                        // load-more asks for page 2.
                        curPage++;
                    } catch (Exception e) {
                        LogUtils.e("getReportList Exception = " + e.getMessage());
                    }

                }

                @Override
                public void onPrevious() {
                    LogUtils.e("getReportList onPrevious");
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.e("getReportList onError = " + t.getMessage());
                    // Picks which spinner to stop from curPage. curPage is not advanced on error,
                    // so a retry asks for the same page again.
                    if (curPage == 1) {
                        mSmartRefreshLayout.finishRefresh();
                    } else {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });

        } catch (Exception e) {
            LogUtils.e("getReportList Exception = " + e.getMessage());
        }
    }


    /**
     * Caches the three row views, so each recycled row is looked up only once.
     */
    public class Holder {
        private TextView title;
        private ImageView more;
        private RelativeLayout root;
    }

    /**
     * Every method reads the mReportList field directly, so reassigning the field and calling
     * notifyDataSetChanged updates the list.
     */
    private class ReportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mReportList.size();
        }

        @Override
        public Object getItem(int position) {
            return mReportList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // A new row is inflated only when there is no recycled view, and its holder travels
            // with it as the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.report_item, null);
                holder = new Holder();
                holder.title = convertView.findViewById(R.id.tv_title);
                holder.more = convertView.findViewById(R.id.iv_arrow);
                holder.root = convertView.findViewById(R.id.root);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final ReportBean.ExamsBean examsBean = mReportList.get(position);

            holder.title.setText(examsBean.getExamName());
            //指定常态测练
            if (examsBean.getSource() == InternalConfig.SOURCE_NORMAL_PRACTICE) {
                holder.more.setVisibility(View.GONE);
                // The direct-open listener is set on the row's root child, while the dialog
                // listener below is set on the whole row view.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String report_url = " http://reports.example:30081/teacher/mobile/mobileClassOverview?examId=" + examsBean.getId();
                        PreViewReportDetialActivity.launch(getActivity(), report_url);
                    }
                });

            } else {
                holder.more.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shadow is requested before the dialog shows. Dismissing the dialog
                        // or choosing one of its actions requests its removal.
                        notifyMainDisplayShadow();
                        showExpandDoalog(holder.more, examsBean);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Places the dialog relative to the row's arrow. When the arrow's top is above 75% of the
     * screen height, the dialog is placed 15dp below it with true. Otherwise it goes 101dp above
     * it with false. Example, taking 2000px height, frame top 60 and density 3: arrow at 600 gives
     * 600-60+45 = 585, and arrow at 1700 gives 1700-60-303 = 1337.
     */
    private void showExpandDoalog(View view, final ReportBean.ExamsBean bean) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect outRect = new Rect();
        // Subtracting the visible frame's top turns the arrow's screen y into a y measured from
        // the top of the window's visible area.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        ReportDetailDialog expandDialog;
        if (location[1] < DisplayUtils.getScreenHeight(getActivity()) * 0.75f) {
            int dialog_y = location[1] - outRect.top + DisplayUtils.dp2px(getActivity(), 15);
            expandDialog = new ReportDetailDialog(getActivity(), true, dialog_y);
        } else {
            int dialog_y = location[1] - outRect.top - DisplayUtils.dp2px(getActivity(), 101);
            expandDialog = new ReportDetailDialog(getActivity(), false, dialog_y);
        }

        // Clears the shadow however the dialog closes.
        expandDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyMainDismissShadow();
            }
        });

        expandDialog.setOnItemClickListener(new ReportDetailDialog.OnItemClickListener() {
            @Override
            public void viewResult() {
                notifyMainDismissShadow();
                PreViewReportDetialActivity.launch(getActivity(), bean.getAchievementUrl());
            }

            @Override
            public void viewReport() {
                notifyMainDismissShadow();
                PreViewReportDetialActivity.launch(getActivity(), bean.getReportUrl());
            }
        }).show();
    }


    /**
     * Lays out the date chips with the same four-per-row math as the source grid. The 5 dates give
     * two rows: four chips, then "半学期" alone.
     */
    private void buildTimeInfo() {
        if (null != mTimeLayout && mTimeLayout.getChildCount() > 0) {
            mTimeLayout.removeAllViews();
        }

        int size = dateList.size();

        int margin = DisplayUtils.dp2px(getActivity(), 10);
        int num = 4;
        int offset = DisplayUtils.dp2px(getActivity(), 15);
        int totalOffset = offset * (num - 1) + margin * 2;
        int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / (double) num);
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, DisplayUtils.dp2px(getActivity(),26));
        childLp.leftMargin =  DisplayUtils.dp2px(getActivity(),8);
        childLp.rightMargin = DisplayUtils.dp2px(getActivity(),8);

        int line =  (int) Math.ceil(size / (double)num);
        for (int j = 0; j < line; j++) {
            LinearLayout lineLayout = createChildExtraLayout();

            int maxNum;
            if (j == line - 1) {
                maxNum = size;
            } else {
                maxNum = (j + 1) * num;
            }
            for (int i = j * num; i < maxNum; i++) {

                View view = createTimeItemView(dateList.get(i), i, imgwidth, LayoutParams.WRAP_CONTENT);
                if (view != null) {


                    lineLayout.addView(view, childLp);


                }

            }

            if (lineLayout.getChildCount() > 0) {
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                if (j == 0) {
                    lineLp.topMargin = 0;
                    lineLp.bottomMargin = 0;
                    lineLp.leftMargin = 0;
                    lineLp.rightMargin = 0;
                } else {
                    lineLp.topMargin = offset;
                    lineLp.bottomMargin = 0;
                    lineLp.leftMargin = 0;
                    lineLp.rightMargin = 0;
                }
                mTimeLayout.addView(lineLayout, lineLp);
            }

        }


    }

    /**
     * Does nothing while there are no grade models, which stays the case until a reply with grades
     * arrives.
     */
    private void buildGradeInfo() {
        if (null != buildGradeList && buildGradeList.size() != 0) {
            if (null != mGradeLayout && mGradeLayout.getChildCount() > 0) {
                mGradeLayout.removeAllViews();
            }

            int size = buildGradeList.size();

            int margin = DisplayUtils.dp2px(getActivity(), 10);
            int num = 4;
            int offset = DisplayUtils.dp2px(getActivity(), 15);
            int totalOffset = offset * (num - 1) + margin * 2;
            int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / (double) num);
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, DisplayUtils.dp2px(getActivity(),26));
            childLp.leftMargin =  DisplayUtils.dp2px(getActivity(),8);
            childLp.rightMargin = DisplayUtils.dp2px(getActivity(),8);

            int line =  (int) Math.ceil(size / (double)num);
            for (int j = 0; j < line; j++) {
                LinearLayout lineLayout = createChildExtraLayout();

                int maxNum;
                if (j == line - 1) {
                    maxNum = size;
                } else {
                    maxNum = (j + 1) * num;
                }
                for (int i = j * num; i < maxNum; i++) {

                    View view = createGradeItemView(buildGradeList.get(i), i, imgwidth, LayoutParams.WRAP_CONTENT);
                    if (view != null) {


                        lineLayout.addView(view, childLp);


                    }

                }

                if (lineLayout.getChildCount() > 0) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    if (j == 0) {
                        lineLp.topMargin = 0;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    } else {
                        lineLp.topMargin = offset;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    }
                    mGradeLayout.addView(lineLayout, lineLp);
                }

            }

        }
    }

    /**
     * Builds from clazzsList as it stands, including the "all" entry inserted at index 0 by
     * buildClassLayout.
     */
    private void buildClassInfo() {
        if (null != clazzsList && clazzsList.size() != 0) {
            if (null != mClassLayout && mClassLayout.getChildCount() > 0) {
                mClassLayout.removeAllViews();
            }

            int size = clazzsList.size();

            int margin = DisplayUtils.dp2px(getActivity(), 10);
            int num = 4;
            int offset = DisplayUtils.dp2px(getActivity(), 15);
            int totalOffset = offset * (num - 1) + margin * 2;
            int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / (double) num);
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, DisplayUtils.dp2px(getActivity(),26));
            childLp.leftMargin =  DisplayUtils.dp2px(getActivity(),8);
            childLp.rightMargin = DisplayUtils.dp2px(getActivity(),8);

            int line =  (int) Math.ceil(size / (double)num);
            for (int j = 0; j < line; j++) {
                LinearLayout lineLayout = createChildExtraLayout();

                int maxNum;
                if (j == line - 1) {
                    maxNum = size;
                } else {
                    maxNum = (j + 1) * num;
                }
                for (int i = j * num; i < maxNum; i++) {

                    View view = createClassItemView(clazzsList.get(i), i, imgwidth, LayoutParams.WRAP_CONTENT);
                    if (view != null) {


                        lineLayout.addView(view, childLp);


                    }

                }

                if (lineLayout.getChildCount() > 0) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    if (j == 0) {
                        lineLp.topMargin = 0;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    } else {
                        lineLp.topMargin = offset;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    }
                    mClassLayout.addView(lineLayout, lineLp);
                }

            }

        }
    }

    /**
     * Builds from subjectList, whose first entry is the "全科" item inserted by buildSubjectLayout.
     */
    private void buildSubjecdtInfo() {
        if (null != subjectList && subjectList.size() != 0) {
            if (null != mSubjectLayout && mSubjectLayout.getChildCount() > 0) {
                mSubjectLayout.removeAllViews();
            }

            int size = subjectList.size();

            int margin = DisplayUtils.dp2px(getActivity(), 10);
            int num = 4;
            int offset = DisplayUtils.dp2px(getActivity(), 15);
            int totalOffset = offset * (num - 1) + margin * 2;
            int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / (double) num);
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, DisplayUtils.dp2px(getActivity(),26));
            childLp.leftMargin =  DisplayUtils.dp2px(getActivity(),8);
            childLp.rightMargin = DisplayUtils.dp2px(getActivity(),8);

            int line =  (int) Math.ceil(size / (double)num);
            for (int j = 0; j < line; j++) {
                LinearLayout lineLayout = createChildExtraLayout();

                int maxNum;
                if (j == line - 1) {
                    maxNum = size;
                } else {
                    maxNum = (j + 1) * num;
                }
                for (int i = j * num; i < maxNum; i++) {

                    View view = createSubjectItemView(subjectList.get(i), i, imgwidth, LayoutParams.WRAP_CONTENT);
                    if (view != null) {


                        lineLayout.addView(view, childLp);


                    }

                }

                if (lineLayout.getChildCount() > 0) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    if (j == 0) {
                        lineLp.topMargin = 0;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    } else {
                        lineLp.topMargin = offset;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    }
                    mSubjectLayout.addView(lineLayout, lineLp);
                }

            }

        }
    }

    /**
     * One horizontal row for a chip grid. The weight sum is 4 to match four chips per row, though
     * the chips are added with fixed pixel widths rather than weights.
     */
    private LinearLayout createChildExtraLayout() {
        LinearLayout childExtraLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(lp);
        childExtraLayout.setWeightSum(4);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;
    }

    /**
     * Creates one source chip styled by its select flag: the selected background with white text,
     * or the plain background with dark text. Its click toggles the selection within the list and
     * rebuilds the grid.
     */
    private View createSourceItemView(final  ReportSouce reportSouce, int index, int itemWidth, int itemHeight) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.select_report_source_item, null);
        TextView sourceBtn = itemView.findViewById(R.id.name);
        sourceBtn.setText(reportSouce.getSourceName());
        if (reportSouce.isSelect()) {
            sourceBtn.setBackgroundResource(R.drawable.select_report_onclick_bg);
            sourceBtn.setTextColor(Color.WHITE);
        } else {
            sourceBtn.setBackgroundResource(R.drawable.select_report_bg);
            sourceBtn.setTextColor(0xFF222222);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        sourceBtn.setLayoutParams(lp);
        sourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice toggle by source code: the clicked entry flips and every other
                // entry is cleared. Clicking a selected 网阅 leaves none selected, and clicking 常态测练
                // selects it and clears 网阅.
                for (int i = 0; i < reportSouceList.size(); i++) {
                    if (reportSouceList.get(i).getSource() == reportSouce.getSource()) {
                        (reportSouceList.get(i)).setSelect(!reportSouce.isSelect());
                    } else {
                        (reportSouceList.get(i)).setSelect(false);
                    }

                }
                // The clicked source is kept as the selection only when the click selected it; a
                // cleared chip leaves no source selected.
                selectReportSouce = reportSouce.isSelect() ? reportSouce : null;
                // The chip styles are set only at creation, so the whole grid is rebuilt to show
                // the new state.
                buildSourceInfo();
            }
        });


        return itemView;
    }

    /**
     * The date chip works like the source chip, but entries are matched by their label text.
     */
    private View createTimeItemView(final ReportDateBean dateBean, int index, int itemWidth, int itemHeight) {
        View itemView = mInflater.inflate(R.layout.select_time_item, null);
        TextView date_btn = itemView.findViewById(R.id.name);
        date_btn.setText(dateBean.getDate());
        if (dateBean.isSelect()) {
            date_btn.setBackgroundResource(R.drawable.select_report_onclick_bg);
            date_btn.setTextColor(Color.WHITE);
        } else {
            date_btn.setBackgroundResource(R.drawable.select_report_bg);
            date_btn.setTextColor(0xFF222222);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        date_btn.setLayoutParams(lp);
        date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < dateList.size(); i++) {
                    if (dateList.get(i).getDate().equals(dateBean.getDate())) {
                        (dateList.get(i)).setSelect(!dateBean.isSelect());
                    } else {
                        (dateList.get(i)).setSelect(false);
                    }

                }

                // A cleared date leaves mSelectDate null, which adds no date range, the same as
                // "全部".
                mSelectDate = dateBean.isSelect() ? dateBean : null;
                buildTimeInfo();
            }
        });


        return itemView;
    }

    /**
     * The grade chip reuses the date chip layout and matches entries by grade name.
     */
    private View createGradeItemView(final GradeBean grade, int index, int itemWidth, int itemHeight) {
        View itemView = mInflater.inflate(R.layout.select_time_item, null);
        TextView gradeBtn = itemView.findViewById(R.id.name);
        gradeBtn.setText(grade.getGradeName());
        if (grade.isSelect()) {
            gradeBtn.setBackgroundResource(R.drawable.select_report_onclick_bg);
            gradeBtn.setTextColor(Color.WHITE);
        } else {
            gradeBtn.setBackgroundResource(R.drawable.select_report_bg);
            gradeBtn.setTextColor(0xFF222222);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        gradeBtn.setLayoutParams(lp);
        gradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < buildGradeList.size(); i++) {
                    if (buildGradeList.get(i).getGradeName().equals(grade.getGradeName())) {
                        (buildGradeList.get(i)).setSelect(!grade.isSelect());
                    } else {
                        (buildGradeList.get(i)).setSelect(false);
                    }

                }

                // The grade "全部" chip, when selected, becomes mSelectGrade, but buildRequestParms
                // still sends no gradeName for it.
                mSelectGrade = grade.isSelect() ? grade : null;
                buildGradeInfo();
            }
        });


        return itemView;
    }

    /**
     * The class chip matches entries by code, which is why the synthetic entry needs its own "all"
     * code.
     */
    private View createClassItemView(final TeacherInfo.Teaching.Clazz clazz, int index, int itemWidth, int itemHeight) {
        View itemView = mInflater.inflate(R.layout.select_class_item, null);
        TextView classBtn = itemView.findViewById(R.id.name);
        classBtn.setText(clazz.getName());
        if (clazz.isSelected()) {
            classBtn.setBackgroundResource(R.drawable.select_report_onclick_bg);
            classBtn.setTextColor(Color.WHITE);

        } else {
            classBtn.setBackgroundResource(R.drawable.select_report_bg);
            classBtn.setTextColor(0xFF222222);

        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        classBtn.setLayoutParams(lp);
        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < clazzsList.size(); i++) {
                    if (clazzsList.get(i).getCode().equals(clazz.getCode())) {
                        (clazzsList.get(i)).setSelected(!clazz.isSelected());
                    } else {
                        (clazzsList.get(i)).setSelected(false);
                    }

                }

                // Unlike the other grids, the class and subject grids keep this choice only until
                // the next teacher info reply resets it to null.
                mSelectClass = clazz.isSelected() ? clazz : null;
                buildClassInfo();
            }
        });


        return itemView;
    }

    /**
     * The subject chip reuses the date chip layout and matches entries by subject name, so "全科"
     * toggles as one entry.
     */
    private View createSubjectItemView(final TeacherInfo.Teaching.TeachSubject subjectBean, int index, int itemWidth, int itemHeight) {
        View itemView = mInflater.inflate(R.layout.select_time_item, null);
        TextView subjectBtn = itemView.findViewById(R.id.name);
        subjectBtn.setText(subjectBean.getSubjectName());
        if (subjectBean.isSelected()) {
            subjectBtn.setBackgroundResource(R.drawable.select_report_onclick_bg);
            subjectBtn.setTextColor(Color.WHITE);
        } else {
            subjectBtn.setBackgroundResource(R.drawable.select_report_bg);
            subjectBtn.setTextColor(0xFF222222);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        subjectBtn.setLayoutParams(lp);
        subjectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < subjectList.size(); i++) {
                    if (subjectList.get(i).getSubjectName().equals(subjectBean.getSubjectName())) {
                        (subjectList.get(i)).setSelected(!subjectBean.isSelected());
                    } else {
                        (subjectList.get(i)).setSelected(false);
                    }

                }

                mSelectSubject = subjectBean.isSelected() ? subjectBean : null;
                buildSubjecdtInfo();
            }
        });


        return itemView;
    }

    //通知主页面显示阴影
    public void notifyMainDisplayShadow() {
        // Posts a Bundle on the default EventBus, so any subscriber that accepts a Bundle receives
        // it and reads the "event_bus_key" value.
        Bundle bundle = new Bundle();
        bundle.putString("event_bus_key", "display_shadow");
        EventBus.getDefault().post(bundle);
    }

    //通知主页面去掉阴影
    public void notifyMainDismissShadow() {
        // Sends the same kind of Bundle as notifyMainDisplayShadow, with "dismiss_shadow" as the
        // key value.
        Bundle bundle = new Bundle();
        bundle.putString("event_bus_key", "dismiss_shadow");
        EventBus.getDefault().post(bundle);
    }


}
