/*
 * Shows reviewed questions as rows that display either the question's sort number or its name,
 * depending on the hide flag, plus its student score or a problem-paper label. One row at a time
 * is highlighted: setSelectItem stores a bounds-checked index and rebinds all rows, and
 * onBindViewHolder chooses the highlight drawable or a white background by comparing that index. A
 * row tap selects that row and passes the position, the item and the whole list to OnItemListener.
 */
package whty.app.netread.ui.markdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.entity.normal.QuestionDetail;
import whty.app.netread.util.CollectionUtils;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.CustomViewHolder> {

    private OnItemListener onItemListener;
    private Context context;
    private List<QuestionDetail> questionDetailList;
    private boolean hide;
    private int selectedItem = -1;
    /**
     * Index of the highlighted row, with -1 meaning no row is highlighted.
     */
    private int selectItem = -1;

    public ReviewAdapter(Context context, List<QuestionDetail> questionDetailList){
        this.context = context;
        this.questionDetailList = questionDetailList;
    }

    public ReviewAdapter(Context context, OnItemListener onItemListener, List<QuestionDetail> questionDetailList){
        this.context = context;
        this.questionDetailList = questionDetailList;
        this.onItemListener = onItemListener;
    }

    public void setOnItemListener(OnItemListener onItemListener){
        this.onItemListener = onItemListener;
    }

    public boolean isHide() {
        return hide;
    }

    /**
     * Only stores the flag; rows already bound keep their text until the next rebind, where true
     * shows qsort and false shows the name.
     */
    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public  void setSelectItem(int position){
        // An index past the end, or a null list, becomes -1 so no row highlights; with 3 items,
        // position 5 gives -1 and position 2 stays 2. A negative position is kept as given.
        selectItem = questionDetailList == null || (questionDetailList.size() - 1) < position? -1 : position;
        notifyDataSetChanged();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvIndex;
        private TextView tvScore;
        private LinearLayout llRootView;
        public CustomViewHolder(View view) {
            super(view);
            llRootView = view.findViewById(R.id.remark_ll);
            tvIndex = view.findViewById(R.id.tv_index);
            tvScore = view.findViewById(R.id.tv_score);

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remark_adapter_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        int qsort = questionDetailList.get(position).getQsort();
        holder.tvIndex.setText(hide? qsort+"" : questionDetailList.get(position).getName());
        // Type 2 rows show the problem-paper label in place of a score.
        if(questionDetailList.get(position).getType() == 2)
            holder.tvScore.setText("问题卷");
        else
            holder.tvScore.setText(""+questionDetailList.get(position).getQStudentScore());
        // Both branches set a background because holders are recycled and would otherwise keep an
        // old highlight.
        if(selectItem == position){
            holder.llRootView.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.point_score_selected));
        }else {
            holder.llRootView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the highlight to this row, so the previously highlighted row turns white
                // on rebind.
                setSelectItem(position);
                notifyDataSetChanged();
                if (onItemListener != null) //此处做一个非空判断
                    onItemListener.onClick(v, hide, position,questionDetailList != null && questionDetailList.size() > position? questionDetailList.get(position):null , questionDetailList);
            }
        });
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(questionDetailList)? 0: questionDetailList.size();
    }

    /**
     * questionDetail is null when position falls outside the list's range, as checked at the call
     * in onBindViewHolder.
     */
    public interface OnItemListener {
        /**
         * 当点击某一项的时候回调
         * @param view 当前点击的view控件
         * @param hide 是否显示信息
         * @param position 当前点击的item索引
         * @param questionDetail 当前点击的item对应的 QuestionDetail
         * @param questionDetailList 评阅的让题目列表
         */
        void onClick(View view, boolean hide, int position, QuestionDetail questionDetail, List<QuestionDetail> questionDetailList);
    }
}
