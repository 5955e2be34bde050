/*
 * Drives a screen for marking answer papers in one of three modes held in markMode: normal
 * marking, handling papers flagged as problems, and review of marked papers. The launch methods
 * pack extras that initVariables reads back; initUi wires the views, then initData or the refresh
 * listener fetches papers for the mode. Each fetch signs its parameters, stores the paper and
 * question lists, and calls fillDataToUi, which prefills the score and loads the pages one
 * GraffitiView at a time. Keypad presses build totalScore in showScore, and a submit sends it,
 * then moves on to the next paper or to the next question with papers left.
 */
package whty.app.netread.ui.markdetail.normalpractice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.normal.NormalDetailListBean;
import whty.app.netread.entity.normal.NormalProblemPaper;
import whty.app.netread.entity.normal.NormalQueryFinishedPaperResult;
import whty.app.netread.entity.normal.NormalQueryProblemResult;
import whty.app.netread.entity.normal.NormalSubmitResult;
import whty.app.netread.entity.normal.NormalSumbitProblemResult;
import whty.app.netread.entity.normal.Question;
import whty.app.netread.entity.normal.QuestionDetail;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.NormalPracticeService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.markdetail.DisplayQualitySelectFragment;
import whty.app.netread.ui.markdetail.adapter.ReviewAdapter;
import whty.app.netread.ui.markdetail.graffiti.GraffitiView;
import whty.app.netread.ui.markdetail.netread.MarkTeacherListDialogFragment;
import whty.app.netread.ui.markdetail.netread.ScoringBoardSelectFragment;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.DisplayUtils;
import whty.app.netread.util.FormatUtils;
import whty.app.netread.util.ImageLoadUtils;
import whty.app.netread.util.SignUtil;
import whty.app.netread.util.StringUtils;
import whty.app.netread.util.ToastUtils;
import whty.app.netread.widget.CustomDialog;
import whty.app.netread.widget.DragViewLayout;
import whty.app.netread.widget.StatusLayout;
import whty.app.netread.widget.graffiti.GraffitiListener;
import whty.app.netread.widget.recycleview.LinearHorizontalSpaceItemDecoration;

/**
 * 普通考试阅卷界面
 */
public class NormalPracticeDetailActivity extends BaseActivity implements GraffitiListener, View.OnClickListener {

    /**
     * Bundle keys shared by the launch methods, which write them, and initVariables, which reads
     * them back. A key renamed on one side only makes initVariables fall back to its defaults.
     */
    private static final String EXAM_ID = "exam_id";
    private static final String QUESTION_ID = "question_id";
    private static final String QUESTION_DETAIL_LIST = "question_detail_list";
    private static final String QUESTION_DETAIL = "question_detail";
    private static final String QUESTION_DETAIL_INDEX = "question_detail_index";
    private static final String MARK_MODE = "mark_mode";
    private static final String HIDE = "hide";


    /**
     * Exam the requests are made for; it is empty when the Bundle has no exam id.
     */
    private String examId;
    /**
     * Empty when absent. Fetches send a qid only when this is non-empty, so an empty value asks
     * the server for its own choice of question.
     */
    private String qId;//题号ID
    /**
     * Compared against the InternalConfig mode constants all through the class. It picks which
     * fetch, which fill branch and which submit runs.
     */
    private int markMode;//模式，0代表普通模式，1代表问题卷模式，2代表回改里面的复评模式
    /**
     * When true, fillDataToUi hides the class and student name. It is taken from each fetch result
     * or from the review launch.
     */
    private boolean hide;
    /**
     * Index into questionDetailList of the paper on screen. It is also the count shown in the
     * progress text, so the first paper shows 0 as read.
     */
    private int curQuestionDetailIndex;//当前题卷子所在的位置
    private QuestionDetail curQuestionDetail;
    private List<QuestionDetail> questionDetailList;
    private List<Question> questionList;
    /**
     * Set by fillDataToUi from the paper's type and excellent flag, and by the flag dialog.
     * submitPaper derives the score, type and excellent values it sends from it.
     */
    private int curPaperFlag;//试卷旗帜
    /**
     * Stored when the scoring board dialog returns. In the shown code it only picks the toast that
     * is displayed.
     */
    private int scoreMode = ScoringBoardSelectFragment.SCORE_MODE_COMMON_PANEL;//0表示全键盘打分，1表示小键盘打分，2表示选项打分

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private LinearLayout llBack;
    private TextView tvProgress;
    private TextView tvQuestionOrder;
    private TextView tvProblem;
    private TextView tvClass;
    private TextView tvName;
    private ImageView ivMarkTeachers;
    private ImageView ivDisplayQuality;
    private ImageView ivPaperFlag;
    private ImageView ivQuestionSelect;
    private ImageView ivScoringMode;
    private View viewContainer;
    /**
     * Working copy of the current paper's page paths, walked by showPaper. loadPaper swaps in a
     * fresh list for each paper, and a pending page load compares list identity to see whether its
     * paper is still the one on screen.
     */
    private List<String> imagePathList = new ArrayList<>();
    /**
     * Position of the next page showPaper will load. It is advanced before the load starts, so
     * callbacks read it as the next index.
     */
    private int imagePathIndex = 0;
    /**
     * Kept so fillDataToUi can remove the previous paper's watcher before it adds a new one;
     * otherwise one watcher would pile up per paper.
     */
    private TextWatcher scoreWatcher;
    private ScrollView svPaperContainer;
    private LinearLayout llContainer;
    private ImageView ivExcellent;

    private LinearLayout llLeftBar;
    private CheckBox cbDrag;
    private CheckBox cbDraw;
    private Button btnDelDraw;

    private GraffitiView graffitiView;

    private TextView tvPointIndex;//得分点小题序号
    private EditText etPointScore;//得分点输入框
    private ImageView ivClearScorePoint;//清除按钮

    private RecyclerView rvScorePoint;//分值选择RecycleView
    private LinearLayout llReviewList;//回评列表
    private ImageView ivReview;

    private DragViewLayout panelDragView; //打分面板
    private TextView tvPanleTotalScore; //总分
    private ImageView ivPanelCleanTotalScore; //删除总分
    private TextView tvPanleFullScore; //满分
    private TextView tvPanleZeroScore; //0分
    private TextView tvPanle1; //1分
    private TextView tvPanle2; //2分
    private TextView tvPanle3; //3分
    private TextView tvPanle4; //4分
    private TextView tvPanle5; //5分
    private TextView tvPanle6; //6分
    private TextView tvPanle7; //7分
    private TextView tvPanle8; //8分
    private TextView tvPanle9; //9分
    private TextView tvPanle0; //0分
    private TextView tvPanleHalfOne; //.5
    private TextView tvPanleSubmit; //提交
    private CheckBox cbScoreCollapse; //折叠/不折叠

    private LinearLayout llScoreBoard;
    /**
     * Score that both submit paths send. It is written by showScore, by fillDataToUi's prefills
     * and by the clear buttons.
     */
    private float totalScore = 0;// 一道小题的总分数
    /**
     * Full mark of the question on screen. showScore rejects any keypad-built value above it.
     */
    private float qScore;// 一道大题的分数
    private int questionIndex = 0;

    /**
     * Papers returned by queryProblemPaper. problemPaperIndex walks this list the way
     * curQuestionDetailIndex walks questionDetailList.
     */
    private List<NormalProblemPaper> problemPaperList;//问题卷列表
    private NormalProblemPaper curProblemPaper;
    private Question curQuestion;
    private int problemPaperIndex = 0; //当前问题卷所在列表

    private RecyclerView rvPaper;
    private StatusLayout statusLayout;

    /**
     * Opens the screen with only an exam id, so initVariables falls back to MODE_NORMAL and an
     * empty qid. A null context does nothing. A context that is not an Activity gets
     * FLAG_ACTIVITY_NEW_TASK, because Android needs that flag to start an activity from outside an
     * activity task.
     */
    public static void launch(Context context, String examId) {
        if (context != null) {
            Intent intent = new Intent(context, NormalPracticeDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXAM_ID, examId);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Passes the mode through putSerializable, which boxes it as an Integer; Bundle.getInt in
     * initVariables reads that boxed value back.
     */
    public static void launch(Context context, String examId, int markMode) {
        if (context != null) {
            Intent intent = new Intent(context, NormalPracticeDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXAM_ID, examId);
            bundle.putSerializable(MARK_MODE, markMode);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Adds a question id so the first fetch in initData asks for that question's papers instead of
     * letting the server choose.
     */
    public static void launch(Context context, String examId, String qId, int markMode) {
        if (context != null) {
            Intent intent = new Intent(context, NormalPracticeDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXAM_ID, examId);
            bundle.putString(QUESTION_ID, qId);
            bundle.putSerializable(MARK_MODE, markMode);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Used to open a paper for re-marking from the review strip. The list is cast to ArrayList of
     * Parcelable, so callers must pass an ArrayList whose items are Parcelable; otherwise the cast
     * throws. A null detail or list is left out, and initVariables then reads null for it.
     */
    public static void launch(Context context, String examId, int markMode, boolean hide, QuestionDetail questionDetail, int index, List<QuestionDetail> questionDetails) {
        if (context != null) {
            Intent intent = new Intent(context, NormalPracticeDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXAM_ID, examId);
            if (questionDetail != null) {
                bundle.putSerializable(QUESTION_DETAIL, questionDetail);
            }
            if (questionDetails != null) {
                bundle.putParcelableArrayList(QUESTION_DETAIL_LIST, (ArrayList<? extends Parcelable>) questionDetails);
            }

            bundle.putSerializable(MARK_MODE, markMode);
            bundle.putBoolean(HIDE, hide);
            bundle.putInt(QUESTION_DETAIL_INDEX, index);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Reads the keys the launch methods write. Each missing key gets a default: empty strings for
     * the ids, MODE_NORMAL for the mode, false for hide, 0 for the index and null for the paper
     * and list.
     */
    @Override
    protected void initVariables(Bundle savedInstanceState) {
        examId = savedInstanceState.getString(EXAM_ID, "");
        qId = savedInstanceState.getString(QUESTION_ID, "");
        markMode = savedInstanceState.getInt(MARK_MODE, InternalConfig.MODE_NORMAL);
        hide = savedInstanceState.getBoolean(HIDE);
        curQuestionDetailIndex = savedInstanceState.getInt(QUESTION_DETAIL_INDEX);
        curQuestionDetail = (QuestionDetail) savedInstanceState.getSerializable(QUESTION_DETAIL);
        questionDetailList = savedInstanceState.getParcelableArrayList(QUESTION_DETAIL_LIST);
    }

    @Override
    protected int initContentView() {
        return R.layout.normal_practice_detail_activity;
    }

    /**
     * Finds and wires the views part by part. Listeners that reach across parts, such as the drag
     * box using panelDragView, only run on user input after every part is set. The refresh
     * listener repeats the mode's own fetch, and it does nothing in review mode.
     */
    @Override
    protected void initUi(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color), 0);

        initTopBar();
        initLeftBar();
        initScorePoint();
        initBottomBar();
        initScoreBoard();
        ivExcellent = findViewById(R.id.excellent_flag_iv);
        llContainer = findViewById(R.id.paper_cotainer_ll);
        svPaperContainer = findViewById(R.id.paper_cotainer_scroll_view);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                if (markMode == InternalConfig.MODE_NORMAL) {
                    getMarkDetail(qId);
                } else if (markMode == InternalConfig.MODE_PROBLEM) {
                    queryProblemPaper(qId);
                } else if (markMode == InternalConfig.MODE_REVIEW) {
                }
            }
        });
    }

    /**
     * Starts from the bare top bar, then loads by mode. Review mode opened with a paper shows it
     * straight away without a request. Opened without one, it fetches with no qid and lets the
     * server pick.
     */
    @Override
    protected void initData() {
        hideTopBarView();
        if (markMode == InternalConfig.MODE_NORMAL) {
            getMarkDetail(qId);
        } else if (markMode == InternalConfig.MODE_PROBLEM) {
            //获取问题卷
            queryProblemPaper(qId);
        } else if (markMode == InternalConfig.MODE_REVIEW) {
            //回改
            if (curQuestionDetail != null) {
                fillDataToUi();
            } else {
                getMarkDetail(null);
            }
        }
    }

    /**
     * Reads markMode, so the Bundle must already have been read by the time this runs. Only the
     * question selector and the other controls wired here survive hideTopBarView's reset, and
     * fillDataToUi makes the rest visible per paper.
     */
    private void initTopBar() {
        rlTopBar = findViewById(R.id.top_bar);
        viewContainer = findViewById(R.id.fl_content);
        ivBack = findViewById(R.id.back_iv);
        llBack = findViewById(R.id.back_ll);
        tvQuestionOrder = findViewById(R.id.order_tv);
        tvProgress = findViewById(R.id.progress_tv);
        tvProblem = findViewById(R.id.problem_paper_tv);
        tvProblem.setVisibility(View.GONE);
        tvClass = findViewById(R.id.grade_class_tv);
        tvName = findViewById(R.id.student_name_tv);
        ivMarkTeachers = findViewById(R.id.mark_teachers_iv);
        ivMarkTeachers.setVisibility(View.GONE);
        ivDisplayQuality = findViewById(R.id.quality_iv);
        ivDisplayQuality.setVisibility(View.GONE);
        ivPaperFlag = findViewById(R.id.paper_flag_iv);
        ivQuestionSelect = findViewById(R.id.select_iv);
        ivScoringMode = findViewById(R.id.mark_change_iv);
        if (markMode == InternalConfig.MODE_REVIEW) {
            ivBack.setImageResource(R.mipmap.back_close);
        }
        // The whole back area, not just the icon, closes the screen; no score is sent.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivMarkTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取学生已阅过的老师列表
                MarkTeacherListDialogFragment markTeacherListDialogFragment = MarkTeacherListDialogFragment.newInstance();
                markTeacherListDialogFragment.show(getSupportFragmentManager(), null);
            }
        });
        // Saves the chosen display quality under display_quality for later screens, and passes it
        // on only when the dialog reports a change.
        ivDisplayQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayQualitySelectFragment displayQualitySelectFragment = DisplayQualitySelectFragment.newInstance(new DisplayQualitySelectFragment.OnDisplayQualitySelectedListener() {
                    @Override
                    public void displayQualitySelected(DialogFragment dialogFragment, boolean changeDisplayQuality, int displayQuality) {
                        //保存用户选择图片类型
                        EyuPreference.I().putInt("display_quality", displayQuality);
                        // 如果选择的图片类型有变化，那么就更新当前图片显示
                        if (changeDisplayQuality) {
                            displayQualityChange(displayQuality);
                        }
                    }
                });
                displayQualitySelectFragment.show(getSupportFragmentManager(), null);
            }
        });
        // Works only while a normal or review paper is shown. Choosing excellent shows the badge.
        // Choosing problem hides the badge and asks for confirmation; on confirm, submitPaper
        // sends the paper as a problem with score 0. Any other choice hides the badge. The
        // choosing dialog is dismissed afterwards.
        ivPaperFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curQuestionDetail != null) {
                    //选择试卷旗帜
                    NormalPracticeFlagFragment normalPracticeFlagFragment = NormalPracticeFlagFragment.newInstance(curPaperFlag, new NormalPracticeFlagFragment.OnPaperFlagListener() {
                        @Override
                        public void onPaperFlag(DialogFragment dialogFragment, int paperFlag) {
                            curPaperFlag = paperFlag;
                            if (curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_EXCELLENT) {
                                //优秀卷
                                ivExcellent.setVisibility(View.VISIBLE);
                            } else if (curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_PROBLEM) {
                                //问题卷
                                ivExcellent.setVisibility(View.GONE);
                                new CustomDialog.Builder(NormalPracticeDetailActivity.this).setTitle("提示").setMessage("是否提交当前试卷为问题卷？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        submitPaper();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                                dialogFragment.dismiss();
                            } else {
                                //普通卷
                                ivExcellent.setVisibility(View.GONE);
                            }
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                        }
                    });
                    normalPracticeFlagFragment.show(getSupportFragmentManager(), "");
                }
            }
        });
        // Opens only while a paper is shown. The chosen mode is kept in scoreMode and named in a
        // toast.
        ivScoringMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curQuestionDetail != null) {
                    ScoringBoardSelectFragment scoringBoardSelectFragment = ScoringBoardSelectFragment.newInstance(ScoringBoardSelectFragment.NORMAL_PRACTICE, scoreMode, new ScoringBoardSelectFragment.OnMarkScoreChangedListener() {
                        @Override
                        public void onMarkScoreChangedListener(DialogFragment dialogFragment, boolean changed, int selectScoreMode) {
                            scoreMode = selectScoreMode;
                            switch (scoreMode) {
                                case ScoringBoardSelectFragment.SCORE_MODE_COMMON_PANEL:
                                    ToastUtils.showShort("全键盘打分模式");
                                    break;
                                case ScoringBoardSelectFragment.SCORE_MODE_SMALL_PANEL:
                                    ToastUtils.showShort("小键盘打分模式");
                                    break;
                                case ScoringBoardSelectFragment.SCORE_MODE_OPTION:
                                    ToastUtils.showShort("选项打分模式");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    scoringBoardSelectFragment.show(getSupportFragmentManager(), null);
                }
            }
        });
        // Marks the current question in the picker: in normal mode the shown paper's qid, which is
        // also copied into qId even if the picker is then cancelled; in problem mode the shown
        // problem paper's qid; and in review the stored qId. Normal and problem mode open nothing
        // without a question list. Review opens the picker even with none.
        ivQuestionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectQid = "";
                if (markMode == InternalConfig.MODE_NORMAL) {
                    //选题
                    if (curQuestionDetail != null) {
                        selectQid = curQuestionDetail.getQid();
                        qId = selectQid;
                    }
                    if (CollectionUtils.isEmpty(questionList)) {
                        return;
                    }

                } else if (markMode == InternalConfig.MODE_PROBLEM) {
                    if (curProblemPaper != null) {
                        selectQid = curProblemPaper.getQid();
                    }
                    if (CollectionUtils.isEmpty(questionList)) {
                        return;
                    }
                } else if (markMode == InternalConfig.MODE_REVIEW) {
                    selectQid = qId;
                }
                // On selection, normal and problem mode reset their list position and current
                // paper before fetching, so the new list starts at its first item. Review mode
                // only fetches that question's marked papers for the strip.
                QuestionSelectFragment questionSelectFragment = QuestionSelectFragment.newInstance(selectQid, questionList, new QuestionSelectFragment.OnQuestionSelectedListener() {
                    @Override
                    public void questionSelected(DialogFragment dialogFragment, int questionIndex, Question question) {
                        if (markMode == InternalConfig.MODE_NORMAL) {
                            curQuestionDetailIndex = 0;
                            curQuestionDetail = null;
                            qId = question.getQid();
                            getMarkDetail(qId);
                        } else if (markMode == InternalConfig.MODE_PROBLEM) {
                            problemPaperIndex = 0;
                            curProblemPaper = null;
                            qId = question.getQid();
                            queryProblemPaper(qId);
                        } else if (markMode == InternalConfig.MODE_REVIEW) {
                            curQuestion = question;
                            qId = curQuestion.getQid();
                            queryFinishPaper(qId);
                        }
                    }
                });
                // The review strip is hidden first so that it doesn't stay open over a different
                // question.
                llReviewList.setVisibility(View.GONE);
                questionSelectFragment.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Every keypad key and the panel's clear button route to this activity's onClick. Checking the
     * collapse box hides the keys and unchecking shows them; llScoreBoard is found after the
     * listener is set, which works because the listener only fires on a later user change.
     */
    private void initScoreBoard() {
        panelDragView = findViewById(R.id.dvl_panel);
        cbScoreCollapse = findViewById(R.id.cb_panel_collapse);
        cbScoreCollapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llScoreBoard.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        llScoreBoard = findViewById(R.id.ll_score_key);
        tvPanleTotalScore = findViewById(R.id.tv_total_score);
        ivPanelCleanTotalScore = findViewById(R.id.iv_panel_clear_score);
        ivPanelCleanTotalScore.setOnClickListener(this);
        tvPanleFullScore = findViewById(R.id.tv_full_score);
        tvPanleZeroScore = findViewById(R.id.tv_zero_score);
        tvPanle1 = findViewById(R.id.tv_one);
        tvPanle2 = findViewById(R.id.tv_two);
        tvPanle3 = findViewById(R.id.tv_three);
        tvPanle4 = findViewById(R.id.tv_four);
        tvPanle5 = findViewById(R.id.tv_five);
        tvPanle6 = findViewById(R.id.tv_six);
        tvPanle7 = findViewById(R.id.tv_seven);
        tvPanle8 = findViewById(R.id.tv_eight);
        tvPanle9 = findViewById(R.id.tv_nine);
        tvPanle0 = findViewById(R.id.tv_zero);
        tvPanleHalfOne = findViewById(R.id.tv_half_one);
        tvPanleSubmit = findViewById(R.id.tv_submit);
        tvPanleFullScore.setOnClickListener(this);
        tvPanleZeroScore.setOnClickListener(this);
        tvPanle1.setOnClickListener(this);
        tvPanle2.setOnClickListener(this);
        tvPanle3.setOnClickListener(this);
        tvPanle4.setOnClickListener(this);
        tvPanle5.setOnClickListener(this);
        tvPanle6.setOnClickListener(this);
        tvPanle7.setOnClickListener(this);
        tvPanle8.setOnClickListener(this);
        tvPanle9.setOnClickListener(this);
        tvPanle0.setOnClickListener(this);
        tvPanleHalfOne.setOnClickListener(this);
        tvPanleSubmit.setOnClickListener(this);
    }

    /**
     * The review button toggles the strip. Opening it in normal or problem mode asks the server
     * for the current question's marked papers, and queryFinishPaper reveals the strip only if
     * some come back. Review mode shows the strip at once, using the list it already holds when
     * there is one.
     */
    private void initBottomBar() {
        ivReview = findViewById(R.id.iv_review);
        llReviewList = findViewById(R.id.ll_review_list);
        rvPaper = findViewById(R.id.rv_paper);
        rvPaper.addItemDecoration(new LinearHorizontalSpaceItemDecoration(DisplayUtils.dip2px(this, 1)));
        ivReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llReviewList.getVisibility() == View.GONE) {
                    //获取回评列表
                    if (markMode == InternalConfig.MODE_NORMAL) {
                        if (curQuestionDetail != null) {
                            queryFinishPaper(curQuestionDetail.getQid());
                        }
                    } else if (markMode == InternalConfig.MODE_PROBLEM) {
                        if (curProblemPaper != null) {
                            queryFinishPaper(curProblemPaper.getQid());
                        }
                    } else if (markMode == InternalConfig.MODE_REVIEW) {
                        //已有回评列表时直接显示，否则按题号查询
                        llReviewList.setVisibility(View.VISIBLE);
                        if (CollectionUtils.isNotEmpty(questionDetailList)) {
                            showHistory(hide, questionDetailList);
                        } else {
                            if (StringUtils.isNotEmpty(qId)) {
                                queryFinishPaper(qId);
                            }
                        }
                    }
                } else {
                    llReviewList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 显示回评列表
     */
    private void showHistory(NormalQueryFinishedPaperResult result) {
        showHistory(result.getHide(), result.getData());
    }

    /**
     * Builds a new horizontal layout manager and adapter on every call, so the strip always
     * reflects the list passed in. Tapping a paper of type 2, a problem paper, only shows a toast.
     */
    private void showHistory(boolean hide, List<QuestionDetail> questionDetailList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPaper.setLayoutManager(linearLayoutManager);
        final ReviewAdapter reviewAdapter = new ReviewAdapter(this, questionDetailList);
        reviewAdapter.setHide(hide);
        reviewAdapter.setOnItemListener(new ReviewAdapter.OnItemListener() {
            @Override
            public void onClick(View view, boolean hide, int pos, QuestionDetail questionDetail, List<QuestionDetail> questionDetailList) {
                if (questionDetail.getType() == 2) {
                    Toast.makeText(NormalPracticeDetailActivity.this, "问题卷不能回改！", Toast.LENGTH_SHORT).show();
                } else {
                    llReviewList.setVisibility(View.GONE);
                    // Inside review mode the tapped paper and its list replace the current ones in
                    // place. From normal or problem mode a new review screen is started with the
                    // paper, its position and the list, and this screen stays underneath.
                    if (markMode == InternalConfig.MODE_REVIEW) {
                        curQuestionDetail = questionDetail;
                        curQuestionDetailIndex = pos;
                        NormalPracticeDetailActivity.this.questionDetailList = questionDetailList;
                        fillDataToUi();
                    } else {
                        launch(NormalPracticeDetailActivity.this, examId, InternalConfig.MODE_REVIEW, hide, questionDetail, pos, questionDetailList);
                    }
                }
            }
        });
        rvPaper.setAdapter(reviewAdapter);
    }

    /**
     * Called before each submit so the strip doesn't linger over the next paper.
     */
    private void hideHistory() {
        llReviewList.setVisibility(View.GONE);
    }

    /**
     * The score point row starts hidden. The clear icon beside the score field shares the panel
     * clear button's onClick case, so both reset totalScore and empty both displays.
     */
    private void initScorePoint() {
        rvScorePoint = findViewById(R.id.rv_score_point);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvScorePoint.setLayoutManager(linearLayoutManager);
        rvScorePoint.addItemDecoration(new LinearHorizontalSpaceItemDecoration(DisplayUtils.dip2px(this, 5), DisplayUtils.dip2px(this, 5)));
        rvScorePoint.setVisibility(View.GONE);
        tvPointIndex = findViewById(R.id.tv_point_index);
        ivClearScorePoint = findViewById(R.id.iv_clear_score);
        ivClearScorePoint.setOnClickListener(this);
        etPointScore = findViewById(R.id.et_score_point);
    }

    /**
     * Drag and draw are kept mutually exclusive: checking either unchecks the other. The left bar
     * starts hidden.
     */
    private void initLeftBar() {
        llLeftBar = findViewById(R.id.left_bar_ll);
        llLeftBar.setVisibility(View.GONE);
        cbDrag = findViewById(R.id.drag_cb);
        cbDraw = findViewById(R.id.draw_cb);
        btnDelDraw = findViewById(R.id.delete_draw_btn);
        cbDrag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogUtils.d("isChecked:" + isChecked);
                panelDragView.setDragable(isChecked);
                if (isChecked) {
                    if (cbDraw.isChecked()) {
                        cbDraw.setChecked(false);
                    }
                }
            }
        });

        // Draw mode is switched on only the most recent GraffitiView. Pages created later read
        // cbDraw themselves when showPaper builds them.
        cbDraw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogUtils.d("isChecked:" + isChecked);
                if (graffitiView != null) {
                    graffitiView.setCanPaint(isChecked);
                }
                if (isChecked) {
                    if (cbDraw.isChecked()) {
                        cbDrag.setChecked(false);
                    }
                }
            }
        });
        btnDelDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTuYa();
            }
        });
    }

    /**
     * Resets the top bar to its empty state, with only the question selector showing. Problem mode
     * keeps the problem label, and review mode also hides the selector, since review follows the
     * list it was opened with.
     */
    private void hideTopBarView() {
        tvQuestionOrder.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        tvProblem.setVisibility(View.GONE);
        tvClass.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        ivMarkTeachers.setVisibility(View.GONE);
        ivDisplayQuality.setVisibility(View.GONE);
        ivPaperFlag.setVisibility(View.GONE);
        ivQuestionSelect.setVisibility(View.VISIBLE);
        ivScoringMode.setVisibility(View.GONE);
        if (markMode == InternalConfig.MODE_NORMAL) {
            tvProblem.setVisibility(View.GONE);
        } else if (markMode == InternalConfig.MODE_PROBLEM) {
            tvProblem.setVisibility(View.VISIBLE);
        } else if (markMode == InternalConfig.MODE_REVIEW) {
            tvProblem.setVisibility(View.GONE);
            ivQuestionSelect.setVisibility(View.GONE);
        }
    }

    /**
     * 获取批阅的试卷数据
     *
     * @param qId
     */
    private void getMarkDetail(final String qId) {
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        NormalPracticeService normalPracticeService = HttpApi.Instanse().getNormalPracticeService();
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodt.mobileExam.queryExamQuestion");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + user.getSessionId());
        requestParamList.add("examId" + examId);
        if (StringUtils.isNotEmpty(qId)) {
            requestParamList.add("qid" + qId);
        }
        String sign = SignUtil.getSign(requestParamList);
        Flowable<NormalDetailListBean> normalPracticeFlowable;
        if (StringUtils.isNotEmpty(qId)) {
            normalPracticeFlowable = normalPracticeService.normalPracticeDetail("YOUR_APP_KEY", "t.mobileExam.queryExamQuestion", "1.0", user.getSessionId(), "json", examId, qId, sign);
        } else {
            normalPracticeFlowable = normalPracticeService.normalPracticeDetail("YOUR_APP_KEY", "t.mobileExam.queryExamQuestion", "1.0", user.getSessionId(), "json", examId, sign);
        }
        HttpApi.bindLifeCycle(this, normalPracticeFlowable).subscribe(new BaseSubscriber<NormalDetailListBean>(this, "正在加载，请稍后！", false) {
            @Override
            public void onPrevious() {
                LogUtils.d("getMarkDetail onPrevious");
                statusLayout.showLoadingView();
            }

            @Override
            public void doOnNext(NormalDetailListBean result) {
                LogUtils.d("getMarkDetail result = " + new Gson().toJson(result));
                try {
                    // 获取数据成功，显示
                    if (result.getCode().equals("0")) {
                        curQuestionDetailIndex = 0;
                        curQuestionDetail = null;
                        hide = result.getHide();
                        questionDetailList = result.getData();
                        questionList = result.getQuestion();
                        if (CollectionUtils.isNotEmpty(questionDetailList)) {
                            curQuestionDetail = questionDetailList.get(curQuestionDetailIndex);
                            statusLayout.showSusscess();
                        } else {
                            statusLayout.showEmptyView();
                            hideTopBarView();
                            //显示选题UI
                            if (markMode == InternalConfig.MODE_REVIEW && CollectionUtils.isNotEmpty(questionList)) {
                                ivQuestionSelect.setVisibility(View.VISIBLE);
                            }
                        }
                        if (curQuestionDetail != null) {
                            fillDataToUi();
                        }
                    } else if (result.getCode().equals("1")) {
                        LogUtils.d("getMarkDetail 数据加载失败 : result code equals 1");
                        //没有未阅的试卷
                        statusLayout.showEmptyView();
                        statusLayout.setEmptyText(result.getMessage());
                    } else {
                        LogUtils.d("getMarkDetail 数据加载失败 : result code equals 1");
                        statusLayout.showFailView();
                    }
                } catch (Exception e) {
                    LogUtils.e("getMarkDetail Exception : " + e.getMessage());
                    statusLayout.showFailView();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                LogUtils.e("getMarkDetail onError : " + t.getMessage());
                statusLayout.showFailView();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 将当前试卷或问题卷数据显示到界面
     */
    private void fillDataToUi() {
        if (markMode == InternalConfig.MODE_NORMAL || markMode == InternalConfig.MODE_REVIEW) {//普通批阅和回评模式
            if (curQuestionDetail != null) {
                statusLayout.showSusscess();
                tvQuestionOrder.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);
                tvProblem.setVisibility(curQuestionDetail.getType() == 2 ? View.VISIBLE : View.GONE);
                tvClass.setVisibility(hide ? View.GONE : View.VISIBLE);
                tvName.setVisibility(hide ? View.GONE : View.VISIBLE);
                ivPaperFlag.setVisibility(View.VISIBLE);
                ivScoringMode.setVisibility(View.GONE);
                ivQuestionSelect.setVisibility(markMode == InternalConfig.MODE_NORMAL ? View.VISIBLE : View.GONE);
                ivReview.setVisibility(View.VISIBLE);
                ivExcellent.setVisibility(curQuestionDetail.getExcellent() == 1 ? View.VISIBLE : View.GONE);
                qScore = curQuestionDetail.getQScore();
                tvQuestionOrder.setText("第" + curQuestionDetail.getQnum() + "题");
                if (CollectionUtils.isNotEmpty(questionDetailList)) {
                    tvProgress.setText("(已阅" + curQuestionDetailIndex + "/" + questionDetailList.size() + ")");
                }
                tvClass.setText(curQuestionDetail.getClassName());
                tvName.setText(curQuestionDetail.getName());
                tvPointIndex.setText(curQuestionDetail.getQnum());
                etPointScore.setHint("满分" + curQuestionDetail.getQScore() + "分");
                // The flag follows the paper's state: type 2 is a problem paper, otherwise
                // excellent equal to 1 makes it excellent, and anything else is normal.
                // submitPaper later sends what this sets unless the flag dialog changes it.
                if (curQuestionDetail.getType() == 2) {
                    // 问题卷
                    curPaperFlag = NormalPracticeFlagFragment.PAPER_TYPE_PROBLEM;
                } else {
                    if (curQuestionDetail.getExcellent() == 1) {
                        // 优秀卷
                        curPaperFlag = NormalPracticeFlagFragment.PAPER_TYPE_EXCELLENT;
                    } else {
                        // 普通卷
                        curPaperFlag = NormalPracticeFlagFragment.PAPER_TYPE_NORMAL;
                    }
                }
                // The type decides what is prefilled, and the score that goes out with it: -1 and
                // 2 leave the score empty, 0 shows 0, 1 shows the full score, and 3 shows the
                // student's recorded score.
                if (curQuestionDetail.getType() == -1) {
                    etPointScore.setText("");
                    tvPanleTotalScore.setText("");
                } else if (curQuestionDetail.getType() == 0) {
                    totalScore = 0;
                    etPointScore.setText("0分");
                    tvPanleTotalScore.setText("0");
                } else if (curQuestionDetail.getType() == 1) {
                    totalScore = curQuestionDetail.getQScore();
                    etPointScore.setText(curQuestionDetail.getQScore() + "分");
                    tvPanleTotalScore.setText(curQuestionDetail.getQScore() + "");
                } else if (curQuestionDetail.getType() == 2) {
                    etPointScore.setText("");
                    tvPanleTotalScore.setText("");
                } else if (curQuestionDetail.getType() == 3) {
                    // Type 3 papers carry the recorded score as a string. A non-numeric value
                    // makes parseFloat throw, and the fetch callbacks that call this method catch
                    // that and show the fail view.
                    totalScore = Float.parseFloat(curQuestionDetail.getQStudentScore());
                    etPointScore.setText(curQuestionDetail.getQStudentScore() + "分");
                    tvPanleTotalScore.setText(curQuestionDetail.getQStudentScore() + "");
                }
                loadPaper(curQuestionDetail.getImgPath());
            }
        }
        // Problem papers hold their full score as a string, so it is parsed into qScore here. A
        // value such as "10" gives 10.0, the cap for keypad entry.
        if (markMode == InternalConfig.MODE_PROBLEM) {//问题卷模式
            if (curProblemPaper != null) {
                statusLayout.showSusscess();
                tvQuestionOrder.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);
                tvProblem.setVisibility(View.VISIBLE);
                tvClass.setVisibility(View.GONE);
                tvName.setVisibility(View.GONE);
                ivPaperFlag.setVisibility(View.GONE);
                ivExcellent.setVisibility(View.GONE);
                ivScoringMode.setVisibility(View.GONE);
                // This test sits inside the problem-mode branch, so the selector is always hidden
                // here.
                ivQuestionSelect.setVisibility(markMode == InternalConfig.MODE_NORMAL ? View.VISIBLE : View.GONE);
                ivReview.setVisibility(View.GONE);
                ivExcellent.setVisibility(View.GONE);
                qScore = Float.parseFloat(curProblemPaper.getQScore());
                tvQuestionOrder.setText("第" + curProblemPaper.getQnum() + "题");
                tvProgress.setText("(已阅" + problemPaperIndex + "/" + problemPaperList.size() + ")");
                tvPointIndex.setText(curProblemPaper.getQnum() + "");
                etPointScore.setHint("满分" + curProblemPaper.getQScore() + "分");
                etPointScore.setText("");
                tvPanleTotalScore.setText("");
                // Only type -1 prefills the student's score, which is also the score sent. The
                // total shown on the panel stays empty.
                if (curProblemPaper.getType() == -1) {
                    totalScore = Float.parseFloat(curProblemPaper.getQStudentScore());
                    etPointScore.setText(curProblemPaper.getQStudentScore() + "分");
                }
                loadPaper(curProblemPaper.getImgPath());
            }
        }

        // The clear button is shown only while the score field has text. The watcher below, which
        // replaces the last paper's, keeps that true as the text changes.
        if (StringUtils.isEmpty(etPointScore.getText().toString())) {
            ivClearScorePoint.setVisibility(View.GONE);
        } else {
            ivClearScorePoint.setVisibility(View.VISIBLE);
        }
        etPointScore.removeTextChangedListener(scoreWatcher);
        etPointScore.addTextChangedListener(scoreWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    ivClearScorePoint.setVisibility(View.VISIBLE);
                } else {
                    ivClearScorePoint.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载试卷
     *
     * @param imagePathList
     */
    private void loadPaper(List<String> imagePathList) {
        llContainer.removeAllViews();
        if (!CollectionUtils.isEmpty(imagePathList)) {
            LogUtils.d("paper imagePathList size = " + imagePathList.size());
            imagePathIndex = 0;
            // A new list replaces the previous paper's paths, even when its load stopped early, so
            // that a page of it that is still loading knows it is left.
            this.imagePathList = new ArrayList<>(imagePathList);
            LogUtils.d("loadPaper paper imagePathList size = " + imagePathList.size());
            if (CollectionUtils.isNotEmpty(this.imagePathList)) {
                showPaper();
            }
        }
    }

    /**
     * Loads one page and chains to the next on completion, so pages are added strictly in list
     * order. Taking the path and advancing the index before the load means a list of three paths
     * ends with the index at 3 after the last page starts.
     */
    private void showPaper() {

        final String imageUrl;
        imageUrl = imagePathList.get(imagePathIndex);


        imagePathIndex++;
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        // Captures this paper's list object. The callbacks compare it by identity with the field
        // to tell whether loadPaper has since moved to another paper.
        final List<String> paperPaths = imagePathList;

        // The bitmap is fetched on an io thread and delivered on the main thread, where views can
        // be added. A null bitmap is passed to onError, because RxJava 2 emitters reject null
        // values.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                Bitmap backBitmap = ImageLoadUtils.getBitmap(NormalPracticeDetailActivity.this, imageUrl);
                e.onNext(backBitmap);
                String tuya_url = null;
                if (!TextUtils.isEmpty(tuya_url)) {
                    Bitmap frontBitmap = ImageLoadUtils.getBitmap(NormalPracticeDetailActivity.this, imageUrl);
                    e.onNext(frontBitmap);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            Bitmap backBitmap;
            Bitmap frontBitmap;

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            // The first bitmap received becomes the page background; a second one, if emitted,
            // becomes the drawing layer.
            @Override
            public void onNext(@NonNull Bitmap bitmap) {
                if (backBitmap == null) {
                    backBitmap = bitmap;
                } else {
                    frontBitmap = bitmap;
                }
            }

            // A page that fails to load is told, and the pages after it still load, unless the
            // paper or the screen has been left.
            @Override
            public void onError(@NonNull Throwable e) {
                if (paperPaths != imagePathList || isFinishing()) {
                    return;
                }
                ToastUtils.showShort("试卷图片加载失败");
                if (imagePathIndex < imagePathList.size()) {
                    showPaper();
                }
            }

            // Each page fills one visible screen of the scroll container and copies the current
            // draw setting, then triggers the next page. After the last page the list and index
            // are reset; this clears only the copy made in loadPaper, never the paper's own path
            // list.
            @Override
            public void onComplete() {
                // No view is added when no bitmap was received, or once another paper is loading or
                // the screen is closing.
                if ((backBitmap != null || frontBitmap != null) && paperPaths == imagePathList && !isFinishing()) {
                    graffitiView = new GraffitiView(NormalPracticeDetailActivity.this, backBitmap, frontBitmap, new GraffitiListener() {
                        @Override
                        public void onSaved(Bitmap bitmap, Bitmap bitmapEraser, int degree) {

                        }

                        @Override
                        public void onError(int errorCode, String msg) {

                        }

                        @Override
                        public void onReady() {

                        }

                        @Override
                        public void onStartModified() {

                        }

                        @Override
                        public void onSelectedText(boolean selected) {

                        }

                        @Override
                        public void onEditText(boolean showDialog, String string) {

                        }
                    });
                    graffitiView.setCanPaint(cbDraw.isChecked());
                    graffitiView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, svPaperContainer.getHeight(), 1));
                    llContainer.addView(graffitiView);
                    LogUtils.d("paper llContainer child graffitiView view size = " + llContainer.getChildCount());
                    LogUtils.d("llContainer  getWidth=" + llContainer.getWidth() + " getHeight()=" + llContainer.getHeight() + " getMeasuredWidth()=" + llContainer.getMeasuredWidth() + " getMeasuredHeight()=" + llContainer.getMeasuredHeight());
                    for (int i = 0; i < llContainer.getChildCount(); i++) {
                        LogUtils.d("llContainer childview index= " + i + " getWidth=" + llContainer.getChildAt(i).getWidth() + " getHeight()=" + llContainer.getChildAt(i).getHeight() + " getMeasuredWidth()=" + llContainer.getChildAt(i).getMeasuredWidth() + " getMeasuredHeight()=" + llContainer.getChildAt(i).getMeasuredHeight());
                    }
                    if (CollectionUtils.isNotEmpty(imagePathList) && imagePathIndex < imagePathList.size()) {
                        showPaper();
                    } else {
                        imagePathList.clear();
                        imagePathIndex = 0;
                    }
                }

            }
        });
    }

    /**
     * 提交小题试卷
     */
    private void submitPaper() {
        hideHistory();
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        NormalPracticeService normalPracticeService = HttpApi.Instanse().getNormalPracticeService();
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodt.mobileExam.markExamQuestion");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + user.getSessionId());
        requestParamList.add("examId" + curQuestionDetail.getExamId());
        requestParamList.add("id" + curQuestionDetail.getId());
        requestParamList.add("qid" + curQuestionDetail.getQid());
        String score = curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_PROBLEM ? "0" : FormatUtils.formatFloatDeleteEndZero(totalScore);
        requestParamList.add("score" + score);
        String type = curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_PROBLEM ? "1" : "0";
        requestParamList.add("type" + type);
        String excellent = curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_EXCELLENT ? "1" : "0";
        requestParamList.add("excellent" + excellent);
        String reset = markMode == InternalConfig.MODE_REVIEW ? "1" : "0";
        requestParamList.add("reset" + reset);
        String over = "1";
        if (markMode == InternalConfig.MODE_NORMAL) {
            over = getModeNormalOver();
        } else if (markMode == InternalConfig.MODE_REVIEW) {
            over = getModeReviewOver();
        }
        requestParamList.add("over" + over);
        requestParamList.add("qnum" + curQuestionDetail.getQnum());
        String sign = SignUtil.getSign(requestParamList);
        Flowable<NormalSubmitResult> normalPracticeFlowable = normalPracticeService.submit("YOUR_APP_KEY", "t.mobileExam.markExamQuestion", "1.0", user.getSessionId(), "json", curQuestionDetail.getExamId(), curQuestionDetail.getId(), curQuestionDetail.getQid(), score, type, excellent, reset, over, curQuestionDetail.getQnum(), sign);
        HttpApi.bindLifeCycle(this, normalPracticeFlowable).subscribe(new BaseSubscriber<NormalSubmitResult>(this, "正在提交试卷，请稍后！", false) {
            @Override
            public void onPrevious() {
                LogUtils.d("submitPaper onPrevious");
            }

            @Override
            public void doOnNext(NormalSubmitResult result) {
                LogUtils.d("submitPaper result = " + new Gson().toJson(result));
                try {
                    if (result.getCode().equals("0")) {
                        LocalBroadcastManager.getInstance(NormalPracticeDetailActivity.this).sendBroadcast(new Intent(InternalConfig.BC_NORMAL_PRACTICE_SUBMIT_PAPER_SUCCESS));
                        // Review mode's strip shows this same list, so the paper keeps what was
                        // sent and opens with it again.
                        if (markMode == InternalConfig.MODE_REVIEW) {
                            curQuestionDetail.setQStudentScore(score);
                            curQuestionDetail.setType(curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_PROBLEM ? 2 : 3);
                            curQuestionDetail.setExcellent(curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_EXCELLENT ? 1 : 0);
                        }
                        // Advancing the index here feeds both the next paper and the progress
                        // text. Submitting index 3 of a 5 paper list moves to index 4; submitting
                        // index 4 ends the list.
                        curQuestionDetailIndex++;
                        if (CollectionUtils.isNotEmpty(questionDetailList) && questionDetailList.size() > curQuestionDetailIndex) {
                            curQuestionDetail = questionDetailList.get(curQuestionDetailIndex);
                            fillDataToUi();
                        } else {
                            if (markMode == InternalConfig.MODE_REVIEW) {//回改模式
                                ToastUtils.showShort("本题卷子已回评完成");
                                statusLayout.showEmptyView();
                                hideTopBarView();
                                finish();
                            } else {
                                // Looks for the first other question with papers left. With
                                // questions A (count 0), B (current) and C (count 3), A and B are
                                // skipped and C is fetched; if every other count is 0 the loop
                                // ends at the list size and the exam counts as fully marked.
                                int nextIndex = 0;
                                for (; nextIndex < questionList.size(); nextIndex++) {
                                    if (curQuestionDetail.getQid().equals(questionList.get(nextIndex).getQid())) {
                                        continue;
                                    }
                                    if (questionList.get(nextIndex).getCount() > 0) {
                                        break;
                                    }
                                }
                                if (questionList.size() > nextIndex) {
                                    curQuestion = questionList.get(nextIndex);
                                    if (curQuestion != null) {
                                        qId = curQuestion.getQid();
                                        getMarkDetail(qId);
                                    }
                                } else {
                                    ToastUtils.showShort("本次考试所有卷子已经批改完成！");
                                    statusLayout.showEmptyView();
                                    hideTopBarView();
                                }
                            }
                        }
                    } else {
                        LogUtils.d("submitPaper 提交试卷失败 : result code not equals 0");
                        ToastUtils.showShort("提交卷子失败" + result.getMessage());
                    }
                } catch (Exception e) {
                    LogUtils.e("submitPaper Exception :" + e.getMessage());
                    ToastUtils.showShort("提交卷子失败");
                }

            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastUtils.showShort("提交卷子错误");
                LogUtils.e("submitPaper onError :" + t.getMessage());
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

    }

    /**
     * 获取普通批阅模式 批阅状态
     *
     * @return，over == "1"表示整场考试结束，over == "0"表示未结束
     */
    private String getModeNormalOver() {
        String over = "1";
        int nextIndex = 0;
        for (; nextIndex < questionList.size(); nextIndex++) {
            if (curQuestionDetail.getQid().equals(questionList.get(nextIndex).getQid())) {
                if (questionDetailList.indexOf(curQuestionDetail) != questionDetailList.size() - 1) {
                    return "0";
                } else {
                    continue;
                }
            }
            if (questionList.get(nextIndex).getCount() > 0) {
                return "0";
            }
        }
        return over;
    }

    /**
     * 获取回改模式 批阅状态
     *
     * @return，over == "1"表示当前为列表中最后一份试卷，over == "0"表示不是
     */
    private String getModeReviewOver() {
        String over = "0";
        if (curQuestionDetail != null && CollectionUtils.isNotEmpty(questionDetailList) && questionDetailList.indexOf(curQuestionDetail) == questionDetailList.size() - 1) {
            over = "1";
        }
        return over;
    }

    /**
     * 获取问题卷模式 批阅状态
     *
     * @return，over == "1"表示整场考试结束，over == "0"表示未结束
     */
    private String getModeProblemOver() {
        String over = "1";
        int nextIndex = 0;
        for (; nextIndex < questionList.size(); nextIndex++) {
            if (curProblemPaper.getQid().equals(questionList.get(nextIndex).getQid())) {
                if (problemPaperList.indexOf(curProblemPaper) != problemPaperList.size() - 1) {
                    return "0";
                } else {
                    continue;
                }
            }
            if (questionList.get(nextIndex).getCount() > 0) {
                return "0";
            }
        }
        return over;
    }

    /**
     * 获取问题卷
     */
    private void queryProblemPaper(final String qId) {
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        NormalPracticeService normalPracticeService = HttpApi.Instanse().getNormalPracticeService();
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodt.mobileExam.queryProblemPaper");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + user.getSessionId());
        requestParamList.add("examId" + examId);
        if (StringUtils.isNotEmpty(qId)) {
            requestParamList.add("qid" + qId);
        }
        String sign = SignUtil.getSign(requestParamList);
        Flowable<NormalQueryProblemResult> normalPracticeFlowable;
        if (StringUtils.isEmpty(qId)) {
            normalPracticeFlowable = normalPracticeService.queryProblemPaper("YOUR_APP_KEY", "t.mobileExam.queryProblemPaper", "1.0", user.getSessionId(), "json", examId, sign);
        } else {
            normalPracticeFlowable = normalPracticeService.queryProblemPaper("YOUR_APP_KEY", "t.mobileExam.queryProblemPaper", "1.0", user.getSessionId(), "json", examId, qId, sign);
        }
        HttpApi.bindLifeCycle(this, normalPracticeFlowable).subscribe(new BaseSubscriber<NormalQueryProblemResult>(this, "正在加载，请稍后！", false) {
            @Override
            public void onPrevious() {
                LogUtils.d("queryProblemPaper onPrevious");
                statusLayout.showLoadingView();
            }

            @Override
            public void doOnNext(NormalQueryProblemResult result) {
                LogUtils.d("queryProblemPaper result = " + new Gson().toJson(result));
                try {
                    // Only code "0" counts as success. The paper at problemPaperIndex is taken as
                    // it stands, so callers that start a new question reset that index to 0 first.
                    // The question list is replaced only when papers come back.
                    if (result.getCode().equals("0")) {
                        problemPaperList = result.getData();
                        if (CollectionUtils.isNotEmpty(problemPaperList)) {
                            curProblemPaper = problemPaperList.get(problemPaperIndex);
                            questionList = result.getQuestion();
                            fillDataToUi();
                            statusLayout.showSusscess();
                        } else {
                            statusLayout.showEmptyView();
                            hideTopBarView();
                        }
                    } else {
                        LogUtils.d("queryProblemPaper 查询问题卷失败 : result code not equals 0");
                        statusLayout.showFailView();
                    }
                } catch (Exception e) {
                    LogUtils.e("queryProblemPaper Exception : " + e.getMessage());
                    statusLayout.showFailView();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                LogUtils.e("queryProblemPaper onError : " + t.getMessage());
                statusLayout.showFailView();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Sends the problem paper's id, the formatted totalScore and the over value from
     * getModeProblemOver. The signed list must hold the same values the service call sends.
     */
    private void submitProblemPaper() {
        hideHistory();
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        NormalPracticeService normalPracticeService = HttpApi.Instanse().getNormalPracticeService();
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodt.mobileExam.handleProblemPaper");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + user.getSessionId());
        requestParamList.add("id" + curProblemPaper.getId());
        requestParamList.add("score" + FormatUtils.formatFloatDeleteEndZero(totalScore));
        String over = getModeProblemOver();
        requestParamList.add("over" + over);
        String sign = SignUtil.getSign(requestParamList);
        Flowable<NormalSumbitProblemResult> normalPracticeFlowable = normalPracticeService.submitProblemPaper("YOUR_APP_KEY",
                "t.mobileExam.handleProblemPaper", "1.0", user.getSessionId(), "json", curProblemPaper.getId() + "", FormatUtils.formatFloatDeleteEndZero(totalScore) + "", over, sign);
        HttpApi.bindLifeCycle(this, normalPracticeFlowable).subscribe(new BaseSubscriber<NormalSumbitProblemResult>(this, "正在加载，请稍后！", false) {
            @Override
            public void onPrevious() {
                LogUtils.d("submitProblemPaper onPrevious");
            }

            @Override
            public void doOnNext(NormalSumbitProblemResult result) {
                LogUtils.d("submitProblemPaper result = " + new Gson().toJson(result));
                try {
                    if (result.getCode().equals("0")) {
                        ToastUtils.showShort("提交卷子成功");
                        LocalBroadcastManager.getInstance(NormalPracticeDetailActivity.this).sendBroadcast(new Intent(InternalConfig.BC_NORMAL_PRACTICE_SUBMIT_PROBLEM_PAPER_SUCCESS));
                        // Steps to the next problem paper. When the list is used up it looks for
                        // the first other question with a count above 0, resetting the index
                        // before fetching it, and otherwise shows the all-marked state. A failing
                        // code shows a toast, while an exception here is only logged.
                        problemPaperIndex++;
                        if (problemPaperList.size() > problemPaperIndex) {
                            curProblemPaper = problemPaperList.get(problemPaperIndex);
                            fillDataToUi();
                        } else {
                            int nextIndex = 0;
                            for (; nextIndex < questionList.size(); nextIndex++) {
                                if (curProblemPaper.getQid().equals(questionList.get(nextIndex).getQid())) {
                                    continue;
                                }
                                if (questionList.get(nextIndex).getCount() > 0) {
                                    break;
                                }
                            }
                            if (questionList.size() > nextIndex) {
                                curQuestion = questionList.get(nextIndex);
                                if (curQuestion != null) {
                                    problemPaperIndex = 0;
                                    queryProblemPaper(curQuestion.getQid());
                                }
                            } else {
                                ToastUtils.showShort("本次考试所有卷子已经批改完成！");
                                statusLayout.showEmptyView();
                                hideTopBarView();
                            }
                        }
                    } else {
                        LogUtils.d("submitProblemPaper 提交问题卷失败 : result code not equals 0");
                        ToastUtils.showShort("提交问题卷失败");
                    }
                } catch (Exception e) {
                    LogUtils.e("submitProblemPaper Exception : " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                LogUtils.e("submitProblemPaper onError : " + t.getMessage());
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 查询历史试卷
     */
    private void queryFinishPaper(String qId) {
        NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
        NormalPracticeService normalPracticeService = HttpApi.Instanse().getNormalPracticeService();
        List<String> requestParamList = new ArrayList<>();
        requestParamList.add("appKeyYOUR_APP_KEY");
        requestParamList.add("messageFormatjson");
        requestParamList.add("methodt.mobileExam.queryOverMarkQuestion");
        requestParamList.add("v1.0");
        requestParamList.add("sessionId" + user.getSessionId());
        requestParamList.add("examId" + examId);
        if (StringUtils.isNotEmpty(qId)) {
            requestParamList.add("qid" + qId);
        }
        String sign = SignUtil.getSign(requestParamList);
        Flowable<NormalQueryFinishedPaperResult> normalPracticeFlowable;
        if (StringUtils.isNotEmpty(qId)) {
            normalPracticeFlowable = normalPracticeService.queryFinishPaper("YOUR_APP_KEY", "t.mobileExam.queryOverMarkQuestion", "1.0", user.getSessionId(), "json", examId, qId, sign);
        } else {
            normalPracticeFlowable = normalPracticeService.queryFinishPaper("YOUR_APP_KEY", "t.mobileExam.queryOverMarkQuestion", "1.0", user.getSessionId(), "json", examId, sign);
        }
        HttpApi.bindLifeCycle(this, normalPracticeFlowable).subscribe(new BaseSubscriber<NormalQueryFinishedPaperResult>(this, "正在加载，请稍后！", true) {
            @Override
            public void onPrevious() {
                LogUtils.d("queryFinishPaper onPrevious");
            }

            @Override
            public void doOnNext(NormalQueryFinishedPaperResult result) {
                LogUtils.d("queryFinishPaper result = " + new Gson().toJson(result));
                try {
                    if (result.getCode() == 0) {
                        if (CollectionUtils.isNotEmpty(result.getData())) {
                            llReviewList.setVisibility(View.VISIBLE);
                            showHistory(result);
                        } else {
                            ToastUtils.showShort("本题暂时没有回评的试卷！");
                        }
                    } else {
                        LogUtils.d("queryFinishPaper 查询历史卷子失败 : result code not equals 0");
                    }
                } catch (Exception e) {
                    LogUtils.e("queryFinishPaper Exception : " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                LogUtils.e("queryFinishPaper onError ：" + t.getMessage());
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private void displayQualityChange(int displayQuality) {
    }

    /**
     * 判断当前图片是否修改过
     *
     * @return true表示修改过，false表示没有修改过
     */
    public boolean isPictureGraffitied() {
        return graffitiView != null ? graffitiView.isModified() : false;
    }

    /**
     * 清除涂鸦
     */
    public void deleteTuYa() {
        // 如果修改过，则需要清除
        if (isPictureGraffitied()) {
            if (graffitiView != null) {
                graffitiView.deletePaint();
            }
        }
    }

    /**
     * Saves the latest page only when it has been changed.
     */
    public void savaTuya() {
        if (isPictureGraffitied()) {
            if (graffitiView != null) {
                graffitiView.save();
            }
        }
    }

    /**
     * 撤销涂鸦
     */
    public void undoTuYa() {
        if (isPictureGraffitied()) {
            if (graffitiView != null) {
                graffitiView.undo();
            }
        }
    }

    /**
     * Only logs. The paper state stays in fields, and the activity's own layout handling decides
     * whether the screen is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("NetReadDetailActivity", "onConfigurationChanged");
    }

    /**
     * GraffitiListener callbacks on the activity itself do nothing. Each page built in showPaper
     * is given its own listener instead of this one.
     */
    @Override
    public void onSaved(Bitmap bitmap, Bitmap bitmapEraser, int degree) {

    }

    @Override
    public void onError(int errorCode, String msg) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onStartModified() {

    }

    @Override
    public void onSelectedText(boolean selected) {

    }

    @Override
    public void onEditText(boolean showDialog, String string) {

    }

    /**
     * Both clear buttons reset the score to 0 and empty both displays, so a submit afterwards
     * needs a new score or the problem flag. Each digit key passes its own label text to showScore
     * as the characters to append.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_panel_clear_score:
            case R.id.iv_clear_score:
                totalScore = 0;
                etPointScore.setText("");
                tvPanleTotalScore.setText("");
                break;
            case R.id.tv_full_score:
                showScore(InternalConfig.KEY_FULL_SCORE, "");
                break;
            case R.id.tv_zero_score:
                showScore(InternalConfig.KEY_ZERO_SCORE, "");
                break;
            case R.id.tv_one:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle1.getText().toString());
                break;
            case R.id.tv_two:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle2.getText().toString());
                break;
            case R.id.tv_three:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle3.getText().toString());
                break;
            case R.id.tv_four:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle4.getText().toString());
                break;
            case R.id.tv_five:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle5.getText().toString());
                break;
            case R.id.tv_six:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle6.getText().toString());
                break;
            case R.id.tv_seven:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle7.getText().toString());
                break;
            case R.id.tv_eight:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle8.getText().toString());
                break;
            case R.id.tv_nine:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle9.getText().toString());
                break;
            case R.id.tv_zero:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanle0.getText().toString());
                break;
            case R.id.tv_half_one:
                showScore(InternalConfig.KEY_NUM_SCORE, tvPanleHalfOne.getText().toString());
                break;
            // Problem mode needs a score before submitting. Normal and review mode also accept an
            // empty score when the paper is flagged as a problem, since that path sends 0.
            case R.id.tv_submit://提交评分
                if (markMode == InternalConfig.MODE_PROBLEM) {
                    if (StringUtils.isEmpty(etPointScore.getText().toString())) {
                        ToastUtils.showShort("请先评分，再提交试卷");
                    } else {
                        submitProblemPaper();
                    }
                } else if (markMode == InternalConfig.MODE_NORMAL || markMode == InternalConfig.MODE_REVIEW) {
                    if (curPaperFlag == NormalPracticeFlagFragment.PAPER_TYPE_PROBLEM || StringUtils.isNotEmpty(etPointScore.getText().toString())) {
                        submitPaper();
                    } else {
                        ToastUtils.showShort("请先评分，再提交试卷");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full and zero keys set the score outright; in problem mode full score is parsed from the
     * problem paper's string, and otherwise curQuestionDetail must be set. Digit keys append to
     * the current text after removing the unit: "1分" plus 2 becomes 12, which is accepted only if
     * it does not exceed qScore, e.g. rejected when qScore is 10, leaving "1分".
     */
    private void showScore(int keyType, String addScore) {
        //keyType 1为满分按钮，0为0分按钮，2为普通按钮
        if (keyType == InternalConfig.KEY_FULL_SCORE) {
            // 满分按钮
            if (markMode == InternalConfig.MODE_PROBLEM && curProblemPaper != null) {
                totalScore = Float.valueOf(curProblemPaper.getQScore());
            } else {
                totalScore = curQuestionDetail.getQScore();
            }
            etPointScore.setText(FormatUtils.formatFloatDeleteEndZero(totalScore) + "分");
            tvPanleTotalScore.setText(FormatUtils.formatFloatDeleteEndZero(totalScore) + "");
        } else if (keyType == InternalConfig.KEY_ZERO_SCORE) {
            // 0分按钮
            totalScore = 0;
            etPointScore.setText("0分");
            tvPanleTotalScore.setText("0");
        } else if (keyType == InternalConfig.KEY_NUM_SCORE) {
            // 自定义分数
            String showScore = etPointScore.getText().toString();
            if (showScore.endsWith("分")) {
                showScore = showScore.replace("分", "");
            }
            // Once the text holds a decimal point, every key that appends is refused, so "7.5分"
            // cannot grow further and must be cleared first.
            if (showScore.contains(".")) {
                // 已经有".",不需要再加".",直接提示打错
                Toast.makeText(this, "分数输入不对，请重新输入!", Toast.LENGTH_SHORT).show();
            } else {
                // Empty text counts as "0", so pressing 5 on an empty field parses "05" as 5.0.
                if (StringUtils.isEmpty(showScore)) {
                    showScore = "0";
                }
                float tempScore = Float.valueOf(showScore + addScore);
                if (tempScore <= qScore) {
                    totalScore = tempScore;
                    etPointScore.setText(FormatUtils.formatFloatDeleteEndZero(totalScore) + "分");
                    tvPanleTotalScore.setText(FormatUtils.formatFloatDeleteEndZero(totalScore) + "");
                } else {
                    Toast.makeText(this, "超过满分，请重新输入!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
