/*
 * Lists platforms by name in a RecyclerView and tracks one selected row by its index. The selected
 * row is drawn in grey_40 and the others in grey_aa. Tapping a row moves the index, redraws every
 * row and then tells the listener the position and bean that were chosen. setSelectedItem only
 * changes the index, so the rows keep their old colors until the adapter is refreshed.
 */
package whty.app.netread.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.entity.PlatfromBean;
import whty.app.netread.util.CollectionUtils;

public class MutiPlatformAdapter extends RecyclerView.Adapter<MutiPlatformAdapter.MutiPlatformViewHolder> {

    /**
     * Starts at 0, so the first row begins selected. A value outside the list leaves every row
     * grey_aa.
     */
    private int selectPlatfromBeanIndex = 0;
    public void setSelectedItem(int selectPlatfromBeanIndex) {
        this.selectPlatfromBeanIndex = selectPlatfromBeanIndex;
    }
    private Context context;
    private List<PlatfromBean> platfromBeanList;

    public PlatfromBeanSelectedListener platfromBeanSelectedListener;
    public void setPlatfromBeanSelectedListener(PlatfromBeanSelectedListener platfromBeanSelectedListener) {
        this.platfromBeanSelectedListener = platfromBeanSelectedListener;
    }

    public MutiPlatformAdapter(Context context, List<PlatfromBean> platfromBeanList) {
        this.context = context;
        this.platfromBeanList = platfromBeanList;
    }

    @Override
    public MutiPlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.muti_platform_login_item, parent, false);
        return new MutiPlatformViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MutiPlatformViewHolder holder, int position) {
        boolean isSelected;
        if (position == selectPlatfromBeanIndex) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        PlatfromBean platfromBean = platfromBeanList.get(position);
        // A null bean leaves the recycled view's old text in place, although its color is still
        // set below.
        if (platfromBean != null) {
            holder.tvPlatform.setText(platfromBean.getPlatformName());
        }
        if (isSelected) {
            holder.tvPlatform.setTextColor(context.getResources().getColor(R.color.grey_40));
        } else {
            holder.tvPlatform.setTextColor(context.getResources().getColor(R.color.grey_aa));
        }
    }

    @Override
    public int getItemCount() {
        // Gives zero rows whenever CollectionUtils.isEmpty reports the list as empty, so size() is
        // only called on a list that has items.
        return CollectionUtils.isEmpty(platfromBeanList) ? 0 : platfromBeanList.size();
    }


    public class MutiPlatformViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvPlatform;

        public MutiPlatformViewHolder(View itemView) {
            super(itemView);
            tvPlatform = itemView.findViewById(R.id.tv_platform);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION (-1) is returned while the item is removed or a layout is pending.
            // Returning early here avoids calling get(-1).
            if (position == RecyclerView.NO_POSITION) return;
            selectPlatfromBeanIndex = position;
            // Every row is redrawn because both the old and the new selected rows change color.
            // For example, moving from 0 to 2 recolors rows 0 and 2.
            notifyDataSetChanged();
            if (platfromBeanSelectedListener != null) {
                platfromBeanSelectedListener.platfromBeanSelected(position, platfromBeanList.get(position));
            }
        }
    }

    public interface PlatfromBeanSelectedListener {
        void platfromBeanSelected(int position, PlatfromBean platfromBean);
    }

}
