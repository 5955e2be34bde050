/*
 * Lists the signed-in user's class and subject relations. The data comes from the stored
 * "netRead.user" object, with no network request. The loading view is shown in initUi and stays
 * until initData runs. Both pull-to-refresh and the status layout's retry call initData, which
 * re-reads the stored object and shows either the rows or the empty view.
 */
package whty.app.netread.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.widget.StatusLayout;

public class MyGradeClassSubjectActivity extends BaseActivity {

    /**
     * Re-read from storage on every initData call.
     */
    private NetReadUser user;

    private TextView tvBack;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView tvTitle;

    private GradeClassAdapter gradeClassAdapter;
    private List<NetReadUser.RelListBean> relListBeanList;
    private StatusLayout statusLayout;

    /**
     * A null context is ignored. Starting an activity from a non-activity context requires
     * FLAG_ACTIVITY_NEW_TASK on Android.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent i = new Intent(context, MyGradeClassSubjectActivity.class);
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        }
    }

    /**
     * No intent extras are read; all data comes from the stored user.
     */
    @Override
    protected void initVariables(Bundle savedInstanceState) {

    }

    @Override
    protected int initContentView() {
        return R.layout.my_grade_class_subject_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_teach_info);
        statusLayout = findViewById(R.id.status_layout);

        tvTitle.setText("班级/科目");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        statusLayout.showLoadingView();
        // Retry from the status layout re-reads the stored user; there is no network call to
        // repeat.
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                initData();

            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();

            }
        });
        // Load-more is off because the whole list comes from the stored user at once.
        smartRefreshLayout.setEnableLoadMore(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no list, so getItemCount is 0 until setDataList is called.
        gradeClassAdapter = new GradeClassAdapter(this);
        recyclerView.setAdapter(gradeClassAdapter);
    }

    @Override
    protected void initData() {

        // The refresh header is ended first, because the reading below is synchronous and both
        // branches need the spinner stopped.
        smartRefreshLayout.finishRefresh();

        user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        // The empty view is shown when no user is stored, or when CollectionUtils does not report
        // the relation list as non-empty.
        if (user == null || !CollectionUtils.isNotEmpty(user.getRelList()) ) {
            statusLayout.showEmptyView();
        } else {
            // Passes the user's own list to the adapter, and notifyDataSetChanged rebinds every
            // row.
            gradeClassAdapter.setDataList(user.getRelList());
            gradeClassAdapter.notifyDataSetChanged();
            statusLayout.showSusscess();
        }
    }

    /**
     * One row per relation, each showing its class name and subject name.
     */
    public class GradeClassAdapter extends RecyclerView.Adapter<GradeClassAdapter.GradeClassViewHold> {
        private Context context;
        private List<NetReadUser.RelListBean> relListBeanList;

        public GradeClassAdapter(Context context) {
            this.context = context;
        }

        public GradeClassAdapter(Context context, List<NetReadUser.RelListBean> relListBeanList) {
            this.context = context;
            this.relListBeanList = relListBeanList;
        }

        /**
         * Only replaces the list reference; the caller must notify the adapter afterwards.
         */
        public void setDataList(List<NetReadUser.RelListBean> relListBeanList) {
            this.relListBeanList = relListBeanList;
        }

        @Override
        public GradeClassViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_class_item, parent, false);
            return new GradeClassViewHold(rootView);
        }

        @Override
        public void onBindViewHolder(final GradeClassViewHold holder, int position) {
            // Texts are set only for non-null entries.
            NetReadUser.RelListBean relListBean = relListBeanList.get(position);
            if (relListBean != null) {
                holder.tvGradeClass.setText(relListBean.getClassname());
                holder.tvSubject.setText(relListBean.getSubjectname());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, so onBindViewHolder is never asked to index a
            // null list.
            return CollectionUtils.isNotEmpty(relListBeanList) ? relListBeanList.size() : 0;

        }

        /**
         * Caches the two text views, which are looked up once per inflated row.
         */
        public class GradeClassViewHold extends RecyclerView.ViewHolder {
            private TextView tvGradeClass;
            private TextView tvSubject;

            public GradeClassViewHold(View itemView) {
                super(itemView);
                tvGradeClass = itemView.findViewById(R.id.tv_grade_class);
                tvSubject = itemView.findViewById(R.id.tv_subject);
            }
        }
    }

}
