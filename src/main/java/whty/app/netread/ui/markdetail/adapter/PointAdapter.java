/*
 * Lists scoring points as rows, each with an editable score field, and keeps a parallel list of
 * float scores matched to the points by index, where a negative value means the point is unscored.
 * At most one row is selected. A tap on a row or on its field selects that row, redraws every row
 * and reports the point and its score text through OnItemListener. Each method that changes a
 * score writes to the parallel list, redraws and sends the new text to showItemScore.
 * setPointScoreList fills an empty score list only when points are already present, so pointList
 * has to be set first.
 */
package whty.app.netread.ui.markdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.R;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.entity.netread.Point;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.FormatUtils;
import whty.app.netread.util.StringUtils;
import whty.app.netread.util.ToastUtils;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointViewHolder> {
    private Context context;

    /**
     * Value written for an unscored point; getItemScore, isEveryPointFinish and the bind code
     * treat any value below zero as unscored.
     */
    private final float defaultScore = -1;

    /**
     * Index of the selected row, or -1 for none; setSelectItemScore and addItemInputScore act only
     * on this row.
     */
    private int selectedIndex = -1;

    private List<Point> pointList;

    private OnItemListener onItemListener;

    // a negative entry marks a point that has not been scored yet
    private ArrayList<Float> pointScoreList;

    public PointAdapter(Context context, List<Point> pointList) {
        this.context = context;
        this.pointList = pointList;
    }

    /**
     * setPointScoreList fills an empty score list with one unscored entry for each point.
     */
    public PointAdapter(Context context, List<Point> pointList, ArrayList<Float> pointScoreList) {
        this.context = context;
        this.pointList = pointList;
        setPointScoreList(pointScoreList);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * An index past the end of pointList, or a null pointList, becomes -1; a negative index is
     * kept and matches no row. notifyDataSetChanged then redraws the highlight.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectedIndex = pointList == null || pointList.size() - 1 < selectIndex ? -1 : selectIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Marks the entry as unscored and reports an empty score. A negative index, an index past the
     * list, or a null entry, is ignored.
     */
    public void clearItemScore(int index) {
        if (CollectionUtils.isNotEmpty(pointScoreList) && index >= 0 && index <= pointScoreList.size() - 1
                && pointScoreList.get(index) != null) {
            LogUtils.d("pointAdapter selectedIndex:" + index);
            // Writing defaultScore instead of removing the entry keeps both lists aligned by
            // index.
            pointScoreList.set(index, defaultScore);
            notifyDataSetChanged();
            if (onItemListener != null) {
                onItemListener.showItemScore(index, "", pointList.get(index));
            }
        }
    }

    public void setItemScore(int index, float score) {
        // Only the upper bound of index is checked, so the index must be 0 or more. Only scores
        // above zero are stored, so a score of 0 is ignored here.
        if (CollectionUtils.isNotEmpty(pointScoreList) && index <= pointScoreList.size() - 1
                && pointScoreList.get(index) != null && score > 0) {
            pointScoreList.set(index, score);
            notifyDataSetChanged();
            if (onItemListener != null) {
                onItemListener.showItemScore(index, FormatUtils.formatFloatDeleteEndZero(score), pointList.get(index));
            }
        }
    }

    public void setSelectItemScore(float score) {
        // Unlike setItemScore this accepts 0. The reported text is plain float-to-text, so a score
        // of 3 is sent as "3.0".
        if (CollectionUtils.isNotEmpty(pointScoreList) && selectedIndex >= 0 && selectedIndex <= pointScoreList.size() - 1
                && pointScoreList.get(selectedIndex) != null && score >= 0) {
            pointScoreList.set(selectedIndex, score);
            notifyDataSetChanged();
            if (onItemListener != null) {
                onItemListener.showItemScore(selectedIndex, score + "", pointList.get(selectedIndex));
            }
        }
    }

    public String getItemScore(int index) {
        String itemScore = "";
        // Returns "" for an unscored entry or for an index past the list. A negative index is not
        // checked, so callers must pass 0 or more.
        if (CollectionUtils.isNotEmpty(pointScoreList) && index < pointScoreList.size()) {
            float score = pointScoreList.get(index);
            itemScore = score < 0 ? "" : FormatUtils.formatFloatDeleteEndZero(score);
        }
        return itemScore;
    }

    /**
     * type 1 sets the selected point to its maximum and type 0 sets it to zero. Any other type
     * appends inputScore to the current score. All three require a selected row (selectedIndex 0 or
     * more) that lies within both lists.
     */
    public void addItemInputScore(int type, @NonNull String inputScore) {
        if (CollectionUtils.isNotEmpty(pointList) && selectedIndex >= 0 && selectedIndex <= pointList.size() - 1
                && pointList.get(selectedIndex) != null
                && CollectionUtils.isNotEmpty(pointScoreList) && selectedIndex <= pointScoreList.size() - 1
                && pointScoreList.get(selectedIndex) != null) {
            LogUtils.d("selectedIndex:" + selectedIndex);
            Point point = pointList.get(selectedIndex);
            if (type == InternalConfig.KEY_FULL_SCORE) {
                pointScoreList.set(selectedIndex, point.getMaxScore());
                notifyDataSetChanged();
                if (onItemListener != null) {
                    onItemListener.showItemScore(selectedIndex
                            , FormatUtils.formatFloatDeleteEndZero(point.getMaxScore())
                            , point);
                }
            } else if (type == InternalConfig.KEY_ZERO_SCORE) {
                pointScoreList.set(selectedIndex, 0f);
                notifyDataSetChanged();
                if (onItemListener != null) {
                    onItemListener.showItemScore(selectedIndex, "0", point);
                }
            } else {
                // A negative stored score becomes defaultScore, so both lead to an empty itemScore
                // below and the typed input starts a new number.
                float score = pointScoreList.get(selectedIndex) >=0?pointScoreList.get(selectedIndex):defaultScore;


                // Float-to-text gives forms such as "1.0" or "2.5"; the ".5" test below catches a
                // half score.
                String itemScore = score >= 0 ? score + "" : "";
                try {
                    float tempScore;
                    if (StringUtils.isNotEmpty(itemScore)) {
                        // No further digits can be appended after a half score, so the toast is
                        // shown and nothing is stored.
                        if (itemScore.endsWith(".5")) {
                            ToastUtils.showShort("输入的分数不满足要求");
                            return;
                        }
                        // the typed digit is appended to the score already entered
                        tempScore = Float.parseFloat(FormatUtils.formatFloatDeleteEndZero(itemScore) + inputScore);
                    } else {
                        // With no score entered yet, the input alone becomes the candidate score.
                        tempScore = Float.parseFloat(inputScore);
                    }
                    // The candidate is stored only if checkItemScore accepts it; otherwise the
                    // previous score stays and a toast is shown.
                    if (checkItemScore(point, tempScore)) {
                        pointScoreList.set(selectedIndex, tempScore);
                        notifyDataSetChanged();
                        if (onItemListener != null) {
                            onItemListener.showItemScore(selectedIndex, FormatUtils.formatFloatDeleteEndZero(tempScore), point);
                        }
                    } else {
                        ToastUtils.showShort("输入的分数不满足要求");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Sums every entry, including unscored ones, so each -1 lowers the total; scores of 3, -1 and
     * 2 add up to 4. isEveryPointFinish tells whether any unscored entry is present.
     */
    public float getTotalScore() {
        float score = 0;
        if (CollectionUtils.isNotEmpty(pointScoreList)) {
            for (int i = 0; i < pointScoreList.size(); i++) {
                try {
                    score += pointScoreList.get(i);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return score;
    }

    /**
     * The given list is kept by reference, so later score changes are written into it. If it is
     * null or empty while points exist, a new list of unscored entries replaces it; with three
     * points that gives -1, -1, -1, and the caller's list is not updated.
     */
    public void setPointScoreList(ArrayList<Float> pointScoreList) {
        this.pointScoreList = pointScoreList;
        if (CollectionUtils.isEmpty(this.pointScoreList) && CollectionUtils.isNotEmpty(pointList)) {

            this.pointScoreList = new ArrayList<>(pointList.size());
            for (int i = 0; i < pointList.size(); i++) {
                this.pointScoreList.add(i, defaultScore);
            }
        }
    }

    public List<Float> getPointScoreList() {
        return pointScoreList;
    }

    /**
     * An empty or null score list also gives true, since no unscored entry is found.
     */
    public boolean isEveryPointFinish() {
        if (CollectionUtils.isNotEmpty(pointScoreList)) {
            for (int i = 0; i < pointScoreList.size(); i++) {
                if (pointScoreList.get(i) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkItemScore(@NonNull Point point, @NonNull float itemScore) {

        // A score must lie between the point's minimum and maximum and, when the point lists
        // allowed scores, equal one of them exactly. With a minimum of 0, a maximum of 10 and
        // allowed scores 0, 5 and 10, a score of 5 passes and 6 fails.
        if (itemScore <= point.getMaxScore() && itemScore >= point.getMinSocre()) {
            if (CollectionUtils.isNotEmpty(point.getScores())) {

                for (int i = 0; i < point.getScores().size(); i++) {
                    if (itemScore == point.getScores().get(i)) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Only the points are replaced; the score list keeps its length, so the two lists stay matched
     * by index only if setPointScoreList is then given a list of the new length.
     */
    public void setData(List<Point> scorePointList) {
        this.pointList = scorePointList;
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.netread_score_point_item, parent, false);
        return new PointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PointViewHolder holder, final int position) {
        final Point point = pointList.get(position);
        LogUtils.d("pointAdapter position:" + position + " data:" + new Gson().toJson(point));
        // The selected row gets the selected background and every other row the unselected one, so
        // recycled rows lose a stale highlight.
        if (selectedIndex == position) {
            holder.llRootView.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.point_score_selected));
        } else {
            holder.llRootView.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.point_score_unselect));
        }
        // This test reads the text left from the holder's previous bind; the test after setText
        // below shows the icon when the new text calls for it.
        if (StringUtils.isEmpty(holder.etScore.getText().toString()) || selectedIndex != position) {
            holder.ivClear.setVisibility(View.GONE);
        } else {
            holder.ivClear.setVisibility(View.VISIBLE);
        }
        holder.tvPointIndex.setText(point.getTitle() + "");
        holder.etScore.setHint(String.format("满分%s分", FormatUtils.formatFloatDeleteEndZero(point.getMaxScore())));

        // A row with no entry in the score list, or with a negative one, gets an empty field, so
        // the hint with the maximum score shows.
        if (CollectionUtils.isNotEmpty(pointScoreList) && pointScoreList.size() > position) {

            holder.etScore.setText(pointScoreList.get(position)>=0 ? FormatUtils.formatFloatDeleteEndZero(pointScoreList.get(position)) + "分" : "");
        } else {
            holder.etScore.setText("");
        }

        // Clearing writes defaultScore for this position and empties the Point's own score text.
        // Unlike clearItemScore it does not call notifyDataSetChanged, and it tells the listener
        // through onClearItemScore instead of showItemScore.
        holder.ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.etScore.setText("");
                pointList.get(position).setScore("");
                pointScoreList.set(position, defaultScore);
                if (onItemListener != null) {
                    onItemListener.onClearItemScore(v, position, point);
                }
            }
        });
        // Runs after this position's text is set, so the icon matches the new text for the
        // selected row.
        if (StringUtils.isNotEmpty(holder.etScore.getText().toString())
                && selectedIndex == position) {
            holder.ivClear.setVisibility(View.VISIBLE);
        }
        // Keeps the clear icon in step with the text while this row is selected. A recycled row
        // drops the watcher of the position it showed before.
        holder.etScore.removeTextChangedListener(holder.scoreWatcher);
        holder.etScore.addTextChangedListener(holder.scoreWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0 && selectedIndex == position) {
                    holder.ivClear.setVisibility(View.VISIBLE);
                } else {
                    holder.ivClear.setVisibility(View.GONE);
                }
            }
        });
        // Selecting redraws every row, so the previous row loses its highlight and clear icon. The
        // listener gets null as the point if the list no longer reaches this position, along with
        // the score text from getItemScore.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectIndex(position);
                notifyDataSetChanged();
                if (onItemListener != null) {
                    onItemListener.onClick(v, position, pointList == null || pointList.size() - 1 < position ? null : pointList.get(position), getItemScore(position));
                }
            }
        });
        // Clicks on the score field are handled by the field itself, so it repeats the row's
        // selection handling.
        holder.etScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectIndex(position);
                notifyDataSetChanged();
                if (onItemListener != null) {
                    onItemListener.onClick(v, position, pointList == null || pointList.size() - 1 < position ? null : pointList.get(position), getItemScore(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(pointList) ? 0 : pointList.size();
    }


    public class PointViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llRootView;

        private EditText etScore;

        private TextView tvPointIndex;

        private ImageView ivClear;

        /**
         * Kept on the holder so the next bind can remove the watcher before adding one for its new
         * position.
         */
        private TextWatcher scoreWatcher;

        public PointViewHolder(View itemView) {
            super(itemView);
            llRootView = itemView.findViewById(R.id.point_score_ll);
            tvPointIndex = itemView.findViewById(R.id.tv_point_index);
            etScore = itemView.findViewById(R.id.et_score_point);
            ivClear = itemView.findViewById(R.id.iv_clear_score);
        }
    }


    /**
     * onClick reports a selection, showItemScore follows each score change made through the
     * adapter's methods with the new text ("" after clearItemScore), and onClearItemScore follows
     * a tap on a row's clear icon.
     */
    public interface OnItemListener {
        void onClick(View v, int position, Point point, String score);

        void showItemScore(int index, String score, Point point);

        void onClearItemScore(View v, int position, Point point);
    }

}
