/*
 * Lists Dto entries as numbered score rows and tracks one highlighted row, which is drawn with the
 * selected background while the others stay white. A tap on a row passes its position to
 * setSelectItem, which redraws the whole list. The row, its Dto and the full list then go to the
 * OnItemListener, which can be given to the constructor or set later.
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
import whty.app.netread.entity.netread.Dto;
import whty.app.netread.util.CollectionUtils;

public class NetReadHistoryAdapter extends RecyclerView.Adapter<NetReadHistoryAdapter.CustomViewHolder> {
    private Context context;

    /**
     * Position of the highlighted row; -1 means no row is highlighted.
     */
    private int selectItem = -1;

    private OnItemListener onItemListener;

    private List<Dto> dtoList;

    private boolean hide;

    public NetReadHistoryAdapter(Context context, List<Dto> dtoList) {
        this.context = context;
        this.dtoList = dtoList;

    }

    public NetReadHistoryAdapter(Context context, OnItemListener onItemListener, List<Dto> dtoList) {
        this.context = context;
        this.dtoList = dtoList;
        this.onItemListener = onItemListener;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface OnItemListener {
        void onClick(View v, int position, Dto dto, List<Dto> dtoList);
    }

    /**
     * An index past the end of the list, or a null list, becomes -1 and clears the highlight. With
     * three entries, setSelectItem(5) clears it and setSelectItem(2) selects the last row. A
     * negative index is kept as given and matches no row.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = dtoList == null || dtoList.size() - 1 < selectItem ? -1 : selectItem;
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remark_adapter_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final Dto dto = dtoList.get(position);
        // Numbering starts at 1, so position 0 reads "1".
        holder.tvIndex.setText((position + 1) + "");
        // A negative score shows as a blank cell; zero and above print as numbers.
        holder.tvScore.setText(dto.getScore()<0? "":(dto.getScore() +""));
        if (selectItem == position) {
            holder.llRootView.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.point_score_selected));
        } else {
            holder.llRootView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // The click handler keeps the position and Dto of this bind; a later bind of the same
        // holder replaces it with one for the new position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(position);
                notifyDataSetChanged();
                if (onItemListener != null) {
                    onItemListener.onClick(v, position, dto, dtoList);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(dtoList) ? 0 : dtoList.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvIndex;

        private LinearLayout llRootView;

        private TextView tvScore;

        public CustomViewHolder(View itemView) {
            super(itemView);
            llRootView = itemView.findViewById(R.id.remark_ll);
            tvIndex = itemView.findViewById(R.id.tv_index);
            tvScore = itemView.findViewById(R.id.tv_score);
        }
    }


}
