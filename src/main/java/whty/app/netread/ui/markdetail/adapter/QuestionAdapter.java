/*
 * Lists questions as radio-button rows and tracks one selected question by its qid, which
 * setSelectedItem stores and onBindViewHolder compares against each row. A tap on a row asks every
 * row to rebind and then reports the tapped position and question to the questionSelectedListener.
 * The adapter never moves the selection itself, so the listener or another caller must call
 * setSelectedItem for the checked mark to follow the tap.
 */
package whty.app.netread.ui.markdetail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.entity.normal.Question;
import whty.app.netread.util.CollectionUtils;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    private List<Question> questionList;
    private Context context;
    private String selectQuestionQid = "";
    public QuestionAdapter(Context context, List<Question> questionList){
        this.context = context;
        this.questionList = questionList;
    }

    /**
     * Only stores the qid and does not notify, so rows already on screen keep their old check
     * until they rebind.
     */
    public void setSelectedItem(String qid){

        selectQuestionQid = qid;
    }

    public void setQuestionSelectedListener(questionSelectedListener questionSelectedListener){
        this.questionSelectedListener = questionSelectedListener;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_select_item, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The check is recomputed on every bind because a recycled holder still carries the
        // checked state of the row it showed before.
        boolean isCheck = questionList.get(position).getQid().equals(selectQuestionQid);
        holder.radioButton.setChecked(isCheck);
        Log.d("question","question " + position + "check:"+isCheck);
        holder.radioButton.setText("评题"+questionList.get(position).getQnum()+"(共"+questionList.get(position).getCount()+"道)");
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(questionList)? 0: questionList.size();
    }
    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RadioButton radioButton;
        public QuestionViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb_question);
            radioButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int clickPosition = getAdapterPosition();
            // Rebinds run on the next layout pass, so a setSelectedItem call made by the listener
            // below still decides which button ends up checked; without one, the rebind restores
            // the previous check.
            notifyItemRangeChanged(0,questionList.size());
            if(questionSelectedListener != null){
                questionSelectedListener.questionSelected(clickPosition, questionList.get(clickPosition));
            }

        }
    }
    public questionSelectedListener questionSelectedListener;
    public interface questionSelectedListener{
        void questionSelected(int position, Question question);
    }
}
