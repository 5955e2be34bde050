/*
 * Supplies RecyclerView rows, one for each string in the given list, each inflated from the marker
 * item layout and filled with a marker name, the row's position and a score. Only the list's size
 * is read from it, so a null or empty list gives no rows.
 */
package whty.app.netread.ui.markdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.util.CollectionUtils;

public class MarkerListAdapter extends RecyclerView.Adapter<MarkerListAdapter.CustomViewHolder> {
    private Context context;

    private int selectedItem = -1;

    private List<String> dataList;

    public MarkerListAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.marker_list_adapter_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.tvMarker.setText("张三");
        // The index shown is the raw adapter position, so the first row reads 0.
        holder.tvIndex.setText(position + "");
        holder.tvScore.setText("90");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing on
        // size().
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvMarker;

        private TextView tvIndex;

        private TextView tvScore;

        public CustomViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once for each holder and reused by every later bind.
            tvMarker = itemView.findViewById(R.id.tv_marker);
            tvIndex = itemView.findViewById(R.id.tv_index);
            tvScore = itemView.findViewById(R.id.tv_score);
        }
    }


}
