/*
 * Lists SquareInfo entries as radio buttons, each labelled with a prefix and the entry's title
 * name. A row is checked when its square id, turned into text, equals the stored selection id. A
 * tap asks for every row to be rebound and hands the tapped position and SquareInfo to
 * selectedListener. setSelectedItem only stores the id, so the check moves to a new row only when
 * the id is changed through it, for example from the listener.
 */
package whty.app.netread.ui.markdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.apkfuns.logutils.LogUtils;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.entity.netread.SquareInfo;
import whty.app.netread.util.CollectionUtils;

public class NetReadSquareAdapter extends RecyclerView.Adapter<NetReadSquareAdapter.SquareViewHolder> {
    private Context context;

    public selectedListener selectedListener;

    private List<SquareInfo> squareInfoList;

    /**
     * Compared with each square id turned into text; a square id of 12 matches only "12".
     */
    private String selectSquareid = "";

    public NetReadSquareAdapter(Context context, List<SquareInfo> squareInfoList) {
        this.context = context;
        this.squareInfoList = squareInfoList;
    }

    public void setSelectedItem(String selectSquareId) {
        this.selectSquareid = selectSquareId;
    }

    public void setSelectedListener(selectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public SquareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_select_item, parent, false);
        return new SquareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SquareViewHolder holder, int position) {

        // String concatenation turns the id into text so it can be compared with the stored id.
        boolean checked = ("" + squareInfoList.get(position).getSquareId()).equals(selectSquareid);
        holder.radioButton.setChecked(checked);
        LogUtils.d("question "+position +"check:" +checked);
        holder.radioButton.setText("评题"+squareInfoList.get(position).getTitleName());
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(squareInfoList) ? 0 : squareInfoList.size();
    }

    public class SquareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RadioButton radioButton;

        public SquareViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb_question);
            radioButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int selectedItem = getAdapterPosition();
            // Clicking a RadioButton checks it at once, so every row is rebound to reread the
            // stored id; otherwise the tapped button and the previously checked one could both
            // stay checked.
            notifyItemRangeChanged(0, squareInfoList.size());
            if (selectedListener != null) {
                selectedListener.selected(selectedItem, squareInfoList.get(selectedItem));
            }
        }
    }

    public interface selectedListener {
        void selected(int selectedItem, SquareInfo squareInfo);
    }

}
