/*
 * Shows a list of candidate scores as buttons and reports which one the user taps. The list comes
 * from the constructor or is swapped later through setDataList. Each button's label is the score
 * passed through FormatUtils.formatFloatDeleteEndZero. A tap sends the button's current position,
 * its score and the whole list to selectedListener, which is set through setSelectedListener or by
 * assigning the public field directly.
 */
package whty.app.netread.ui.markdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.apkfuns.logutils.LogUtils;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.FormatUtils;

public class NetReadSelectScoreAdapter extends RecyclerView.Adapter<NetReadSelectScoreAdapter.ScoreViewHolder> {
    private Context context;

    public selectedListener selectedListener;

    private List<Float> scoreList;


    public void setSelectedListener(selectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public NetReadSelectScoreAdapter(Context context, List<Float> scoreList) {
        this.context = context;
        this.scoreList = scoreList;
    }

    public NetReadSelectScoreAdapter(Context context) {
        this.context = context;

    }

    /**
     * Only the list reference changes; the caller has to notify the adapter before the buttons
     * show the new scores.
     */
    public void setDataList(List<Float> scoreList) {
        this.scoreList = scoreList;
    }

    public List<Float> getScoreList() {
        return scoreList;
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.net_read_select_score_item, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {

        // A position outside the current list leaves the button's earlier label in place instead
        // of throwing.
        if (CollectionUtils.isNotEmpty(scoreList)
                && position < scoreList.size()) {
            LogUtils.d("selectScore " + position + "score:" + FormatUtils.formatFloatDeleteEndZero(scoreList.get(position)));
            holder.scoreBtn.setText(FormatUtils.formatFloatDeleteEndZero(scoreList.get(position)));
        }


    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(scoreList) ? 0 : scoreList.size();
    }

    public class ScoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Button scoreBtn;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            scoreBtn = itemView.findViewById(R.id.rb_score);
            scoreBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current place in the data, which can differ
            // from the position it was last bound at.
            int selectedItem = getAdapterPosition();
            if (selectedListener != null) {
                selectedListener.selected(selectedItem, scoreList.get(selectedItem), scoreList);
            }
        }
    }

    public interface selectedListener {
        void selected(int selectedItem, float score, List<Float> scoreList);
    }

}
