/*
 * Shows the marking messages for the stored user in a ListView. They are fetched from the mark
 * task service using the user's person id each time the screen resumes. Each row shows the exam
 * name and a paper-type label, chosen from the user's roles and the remaining counts. Its deal
 * button opens a marking detail screen that depends on the item's source, then refetches the list.
 * A StatusLayout switches between the loading, empty, fail and content views. Pull-to-refresh
 * refetches without the loading view.
 */
package whty.app.netread.ui.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.entity.MessageBean;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.MarkTaskService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.markdetail.netread.NetReadDetailActivity;
import whty.app.netread.ui.markdetail.normalpractice.NormalPracticeDetailActivity;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.widget.StatusLayout;

public class MessageCenterActivity extends BaseActivity {
    private StatusLayout statusLayout;

    private TextView tvBack;
    private TextView tvTitle;
    private LayoutInflater mInflater;
    private ListView mListView;

    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Read once in initUi; every request uses its person id.
     */
    private NetReadUser mUser;
    /**
     * Replaced by the server list on each response. The adapter holds its own reference, so
     * reassigning this field alone does not change the rows.
     */
    private List<MessageBean.TasksBean.ZgItemsBean> mMessageList= new ArrayList<>();
    private MessageListAdapter mMessageListAdapter;
    /**
     * Accumulates distinct-exam items in filterData and is never cleared there, so entries persist
     * between calls.
     */
    private List<MessageBean.TasksBean.ZgItemsBean> mFilterList= new ArrayList<>();

    /**
     * A null context is ignored. A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent i = new Intent(context, MessageCenterActivity.class);
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        }
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {


    }

    @Override
    protected int initContentView() {
        return R.layout.message_center_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        mUser = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        // Used by the adapter's getView to inflate rows.
        mInflater = LayoutInflater.from(this);

        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        mListView = findViewById(R.id.listview);
        statusLayout = findViewById(R.id.status_layout);

        tvTitle.setText("班级/科目");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSmartRefreshLayout = findViewById(R.id.refreshLayout);
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtils.d("meassage refresh");
                // false keeps the current content visible, since the refresh header already shows
                // progress.
                getMessageList(false);
            }
        });
        // Starts with the empty mMessageList; responses later hand their lists over through
        // setMessageList.
        mMessageListAdapter = new MessageListAdapter(this, mMessageList);
        mListView.setAdapter(mMessageListAdapter);
        statusLayout.showLoadingView();
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                // Retry from the fail or empty view shows the loading view again.
                getMessageList(true);

            }
        });

    }

    /**
     * Loading happens in onResume instead, so the data is fetched again each time the screen
     * returns to the foreground.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when coming back from a detail screen, so the counts and labels refresh.
        getMessageList(true);
    }

    /**
     * showLoading only decides whether onPrevious shows the loading view; the result handling is
     * the same for both values.
     */
    private void getMessageList(boolean showLoading) {
        try {
            MarkTaskService markTaskService = HttpApi.Instanse().getMarkTaskService();
            // With no stored user this throws. The outer catch shows the fail view and ends a
            // pull-to-refresh.
            Flowable<MessageBean> flowable = markTaskService.getMessageList(mUser.getPersonid());
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<MessageBean>() {
                @Override
                public void doOnNext(MessageBean result) {
                    LogUtils.d("getMessageList doOnNext result = " + new Gson().toJson(result));
                    // A null response changes no view; onComplete still ends a pull-to-refresh.
                    if (result != null) {
                        try {
                            // A null tasks object leaves no list, and the empty view is shown.
                            mMessageList = result.getTasks() != null ? result.getTasks().getZgItems() : null;
                            // In the empty branch the adapter is not updated, so it keeps its
                            // previous list.
                            if (result != null && null != result.getTasks() && CollectionUtils.isNotEmpty(result.getTasks().getZgItems())) {
                                mMessageListAdapter.setMessageList(result.getTasks().getZgItems());
                                mMessageListAdapter.notifyDataSetChanged();
                                statusLayout.showSusscess();
                            } else {
                                statusLayout.showEmptyView();
                                statusLayout.setEmptyText("暂无消息");
                            }
                        } catch (Exception e) {
                            LogUtils.e("getMessageList exception : " + e.getMessage());
                            statusLayout.showFailView();
                        }
                    }
                }

                @Override
                public void onPrevious() {
                    // Only switches to the loading view when asked, so pull-to-refresh and the
                    // post-click refetch keep the current rows.
                    if(showLoading)
                        statusLayout.showLoadingView();
                }

                // The refresh is ended here as well as in onComplete, because a stream that errors
                // does not also complete.
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    statusLayout.showFailView();
                    mSmartRefreshLayout.finishRefresh();
                    LogUtils.d("getMessageList onError");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    mSmartRefreshLayout.finishRefresh();
                }
            });
        } catch (Exception e) {
            LogUtils.e("getMessageList exception : " + e.getMessage());
            statusLayout.showFailView();
            mSmartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Keeps one item per exam id, in first-seen order. For example, exam ids 5, 5, 7 add the first
     * 5 and the 7. Items whose exam id is already in mFilterList from earlier calls are skipped
     * too.
     */
    private void filterData() {
        for(int i=0;i<mMessageList.size();i++) {
            MessageBean.TasksBean.ZgItemsBean item = mMessageList.get(i);
            if(mFilterList != null && mFilterList.size() > 0) {
                boolean alreadyListed = false;
                for(int j=0;j<mFilterList.size();j++) {
                    MessageBean.TasksBean.ZgItemsBean itemsBean = mFilterList.get(j);
                    if(itemsBean.getExamId() == item.getExamId()) {
                        alreadyListed = true;
                        break;
                    }
                }
                if(!alreadyListed) {
                    mFilterList.add(item);
                }
            } else {
                mFilterList.add(item);
            }
        }
    }

    private void gotoMarkDetail(MessageBean.TasksBean.ZgItemsBean bean) {
    }

    /**
     * Per-row cache of the three text views, stored as the row view's tag.
     */
    public class Holder {
        private TextView tvPaperType;
        private TextView tvTitle;
        private TextView tvDeal;
    }

    private class MessageListAdapter extends BaseAdapter {
        private Context context;
        private List<MessageBean.TasksBean.ZgItemsBean> zgItemsBeanList;

        public MessageListAdapter(Context context, List<MessageBean.TasksBean.ZgItemsBean> zgItemsBeanList) {
            this.context = context;
            this.zgItemsBeanList = zgItemsBeanList;
        }

        /**
         * Replaces the list reference only; the caller calls notifyDataSetChanged.
         */
        public void setMessageList(List<MessageBean.TasksBean.ZgItemsBean> zgItemsBeanList) {
            this.zgItemsBeanList = zgItemsBeanList;
        }

        @Override
        public int getCount() {
            return CollectionUtils.isNotEmpty(zgItemsBeanList)?zgItemsBeanList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return zgItemsBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through convertView, with the cached Holder
            // read back from the tag.
            Holder holder = null;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.message_center_item, null);
                holder = new Holder();
                holder.tvPaperType = convertView.findViewById(R.id.tv_paper_type);
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.tvDeal = convertView.findViewById(R.id.tv_deal);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }
            final MessageBean.TasksBean.ZgItemsBean bean = zgItemsBeanList.get(position);

            if(bean != null) {
                // judge if have normal source
                final boolean bNormal = bean.isYuejuanmember() && (bean.getReviewTotal() - bean.getComplete()) > 0;
                // Problem and arbitration papers count only for an item-group, small-group or
                // subject-group leader, and only when their totals are positive.
                final boolean bProblem = (bean.isItemGroupLeader() || bean.isSmallGroupLeader() || bean.isSubjectGroupleader()) && bean.getProblemTotal() > 0;
                final boolean bArbitration = (bean.isItemGroupLeader() || bean.isSmallGroupLeader() || bean.isSubjectGroupleader()) && bean.getArbitrationTotal() > 0;

                holder.tvTitle.setText(bean.getExamName());
                // The label priority is normal, then problem, then arbitration. When none is true,
                // the label is hidden, since a recycled row still holds its old one.
                if(bNormal) {
                    holder.tvPaperType.setText("正评卷");
                } else if(bProblem) {
                    holder.tvPaperType.setText("问题卷");
                } else if(bArbitration) {
                    holder.tvPaperType.setText("仲裁卷");
                }
                holder.tvPaperType.setVisibility(bNormal || bProblem || bArbitration ? View.VISIBLE : View.INVISIBLE);

                LogUtils.d("message deal: bNormal="+bNormal+" bProblem="+bProblem+" bArbitration="+bArbitration);
                // The listener is replaced on every bind, so a recycled row's button always acts
                // on its current bean and its flags, which were computed at bind time.
                holder.tvDeal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("message deal click: bNormal="+bNormal+" bProblem="+bProblem+" bArbitration="+bArbitration);
                        // Normal-practice items open only the normal or problem mode, so an
                        // arbitration-only item opens nothing there. Net-read items support all
                        // three paper types. Any other source opens no screen.
                        if (bean.getSource() == InternalConfig.SOURCE_NORMAL_PRACTICE) {
                            if (bNormal) {
                                // The exam id is turned into a String by concatenating it with an
                                // empty string.
                                NormalPracticeDetailActivity.launch(MessageCenterActivity.this, bean.getExamId() + "", bean.getId(), InternalConfig.MODE_NORMAL);
                            } else if (bProblem) {
                                NormalPracticeDetailActivity.launch(MessageCenterActivity.this, bean.getExamId() + "", bean.getId(), InternalConfig.MODE_PROBLEM);
                            }
                        } else if (bean.getSource() == InternalConfig.SOURCE_NET_READ) {
                            // The user is read again at click time. The teacher id falls back to
                            // an empty string when no user is stored.
                            NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
                            String teacherId = "";
                            if(user!=null)
                                teacherId = user.getPersonid();
                            if (bNormal) {
                                NetReadDetailActivity.launch(MessageCenterActivity.this, bean.getExamId() + "", InternalConfig.NET_READ_COMMON_PAPER, teacherId,
                                        bean.getSubjectId() + "", bean.getId());
                            } else if (bProblem) {
                                NetReadDetailActivity.launch(MessageCenterActivity.this, bean.getExamId() + "", InternalConfig.NET_READ_PROBLEM_PAPER, teacherId,
                                        bean.getSubjectId() + "", bean.getId());
                            } else if (bArbitration) {
                                NetReadDetailActivity.launch(MessageCenterActivity.this, bean.getExamId() + "", InternalConfig.NET_READ_ARBITRSTE_PAPER, teacherId,
                                        bean.getSubjectId() + "", bean.getId());
                            }
                        }
                        // Refetches without the loading view after every click, even when no
                        // detail screen was opened.
                        getMessageList(false);
                    }
                });

            }
            return convertView;
        }
    }


}
