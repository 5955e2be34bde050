/*
 * Runs the screen where a teacher scores exam papers for one question, read from the launch
 * extras. It works in normal mode, fetching papers one at a time from the server, or in remark
 * mode, walking a list of already-marked papers passed in at launch. getPublicInfo loads the
 * question's score points, image server path and counters first. Only on its success does the
 * chain go on to getPaperInfo, or to the chosen remark paper. Then showPaperInfo rebuilds the
 * point strip and loadPaper adds one GraffitiView per page image. The keypad or option grid writes
 * scores into the shared pointAdapter. A submit posts them with the paper's identity taken from
 * dto, and success loads the next paper. State shared across these steps: dto, pointList,
 * pointAdapter, selectPointIndex, squareId and imagePathList.
 */
package whty.app.netread.ui.markdetail.netread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.base.BaseActivity;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.entity.netread.AllSquareResult;
import whty.app.netread.entity.netread.Dto;
import whty.app.netread.entity.netread.HistoryListResult;
import whty.app.netread.entity.netread.MarkSpeedResult;
import whty.app.netread.entity.netread.NetReadPaperInfoResult;
import whty.app.netread.entity.netread.NetReadScoreResult;
import whty.app.netread.entity.netread.NetReadUiResult;
import whty.app.netread.entity.netread.Point;
import whty.app.netread.entity.netread.SquareInfo;
import whty.app.netread.entity.netread.SubmitProblemPaperJsonEntity;
import whty.app.netread.entity.netread.SubmitProblmePaperResult;
import whty.app.netread.entity.netread.SubmitScoreJsonEntity;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.NetReadService;
import whty.app.netread.http.subscriber.BaseSubscriber;
import whty.app.netread.ui.markdetail.DisplayQualitySelectFragment;
import whty.app.netread.ui.markdetail.adapter.NetReadHistoryAdapter;
import whty.app.netread.ui.markdetail.adapter.NetReadSelectScoreAdapter;
import whty.app.netread.ui.markdetail.adapter.PointAdapter;
import whty.app.netread.ui.markdetail.graffiti.GraffitiView;
import whty.app.netread.util.CollectionUtils;
import whty.app.netread.util.DisplayUtils;
import whty.app.netread.util.FormatUtils;
import whty.app.netread.util.ImageLoadUtils;
import whty.app.netread.util.StringUtils;
import whty.app.netread.util.ToastUtils;
import whty.app.netread.widget.CustomDialog;
import whty.app.netread.widget.DragViewLayout;
import whty.app.netread.widget.StatusLayout;
import whty.app.netread.widget.graffiti.GraffitiListener;
import whty.app.netread.widget.recycleview.LinearHorizontalSpaceItemDecoration;

/**
 * Acts as the click listener for every keypad key and both submit buttons. It implements
 * GraffitiListener with empty callbacks; each GraffitiView built in showPaper gets its own
 * anonymous listener instead.
 */
public class NetReadDetailActivity extends BaseActivity implements View.OnClickListener, GraffitiListener {
    /**
     * Bundle keys shared by both launch overloads and initVariables. A value must be written and
     * read under the same key, otherwise initVariables silently falls back to its default: an
     * empty string, -1 or false.
     */
    private static final String EXAM_ID = "exam_id";
    private static final String PAPER_TYPE = "paper_type";
    private static final String SQUARE_ID = "square_id";
    private static final String SUBJECT_ID = "subject_id";
    private static final String TEACHER_ID = "teacher_id";
    private static final String REMARK_MODE = "remark_mode";
    private static final String REMARK_SELECT_INDEX = "remark_select_index";
    private static final String REMARK_DTO_LIST = "remark_dto_list";
    private ImageView ivBack;

    private String examId;
    /**
     * Compared against the InternalConfig paper type constants to pick the problem or arbitration
     * variant; it is -1 when the extra is absent.
     */
    private int paperType;
    /**
     * Kept as a string and parsed at each request, as a long in getPublicInfo and as an int
     * elsewhere. showSquareFragment replaces it when the teacher switches question.
     */
    private String squareId;
    private String sujectId;
    private String teacherId;
    /**
     * True when the screen revisits papers from remarkDtoList instead of asking the server for new
     * ones. It changes the counter text, hides the question picker and routes submits to
     * submitRemarkPaper.
     */
    private boolean bRemarkMode;
    private List<Dto> remarkDtoList;
    /**
     * Position in remarkDtoList of the paper on screen. showHistory sets it on a pick and
     * submitRemarkPaper advances it after each successful submit.
     */
    private int selectHitoryIndex = -1;

    private RelativeLayout rlTopBar;
    private View viewContainer;
    private CheckBox cbDrag;
    private CheckBox cbDraw;
    private Button btnDelDraw;
    private LinearLayout llBack;
    private TextView tvQuestionOrder;
    private TextView tvProgress;
    private TextView tvProblem;
    private TextView tvClass;
    private TextView tvName;
    private ImageView ivDisplayQuality;
    private ImageView ivPaperFlag;
    private ImageView ivQuestionSelect;
    private ImageView ivMarkTeachers;
    private ImageView ivExcellent;
    private ImageView ivSample;
    private ImageView ivScoringMode;
    private ScrollView svPaperContainer;
    private LinearLayout llContainer;
    private GraffitiView graffitiView;
    private String imageUrl = "http://imgsrc.baidu.com/imgad/pic/item/9e3df8dcd100baa1706f8e964c10b912c8fc2e58.jpg";
    private LinearLayout llScoreBoard;


    /**
     * Starts the screen for normal marking. Empty teacher, subject or square ids are left out of
     * the bundle, so initVariables reads them back as empty strings. An empty teacher id then
     * falls back to the stored user. A context that is not an Activity has no task to start into,
     * so FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void launch(Context context, String examId, int paperType, String teacherId, String subjectId, String squareId) {
        if (context != null) {

            Intent intent = new Intent(context, NetReadDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXAM_ID, examId);
            bundle.putInt(PAPER_TYPE, paperType);
            if (StringUtils.isNotEmpty(teacherId)) {
                bundle.putString(TEACHER_ID, teacherId);
            }
            if (StringUtils.isNotEmpty(subjectId)) {
                bundle.putString(SUBJECT_ID, subjectId);
            }
            if (StringUtils.isNotEmpty(squareId)) {
                bundle.putString(SQUARE_ID, squareId);
            }
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Starts the screen in remark mode over a list of marked papers, opening at selectHitoryIndex.
     * The list goes into the bundle as parcelables only when it is non-empty, and the cast
     * requires it to be an ArrayList at runtime. Any other List type throws ClassCastException
     * here.
     */
    public static void launch(Context context, String examId, boolean bRemarkMode, int selectHitoryIndex, List<Dto> remarkDtoList, int paperType, String teacherId, String subjectId, String squareId) {
        if (context != null) {
            Intent intent = new Intent(context, NetReadDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXAM_ID, examId);
            bundle.putInt(PAPER_TYPE, paperType);
            bundle.putBoolean(REMARK_MODE, bRemarkMode);
            bundle.putInt(REMARK_SELECT_INDEX, selectHitoryIndex);
            if (CollectionUtils.isNotEmpty(remarkDtoList)) {
                bundle.putParcelableArrayList(REMARK_DTO_LIST, (ArrayList) remarkDtoList);
            }
            if (StringUtils.isNotEmpty(teacherId)) {
                bundle.putString(TEACHER_ID, teacherId);
            }
            if (StringUtils.isNotEmpty(subjectId)) {
                bundle.putString(SUBJECT_ID, subjectId);
            }
            if (StringUtils.isNotEmpty(squareId)) {
                bundle.putString(SQUARE_ID, squareId);
            }
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void initVariables(Bundle bundle) {
        examId = bundle.getString(NetReadDetailActivity.EXAM_ID, "");
        paperType = bundle.getInt(NetReadDetailActivity.PAPER_TYPE, -1);
        teacherId = bundle.getString(NetReadDetailActivity.TEACHER_ID, "");
        sujectId = bundle.getString(NetReadDetailActivity.SUBJECT_ID, "");
        squareId = bundle.getString(NetReadDetailActivity.SQUARE_ID, "");
        bRemarkMode = bundle.getBoolean(NetReadDetailActivity.REMARK_MODE, false);
        remarkDtoList = bundle.getParcelableArrayList(NetReadDetailActivity.REMARK_DTO_LIST);
        selectHitoryIndex = bundle.getInt(NetReadDetailActivity.REMARK_SELECT_INDEX, -1);

        if (StringUtils.isEmpty(teacherId)) {
            NetReadUser user = (NetReadUser) EyuApplication.I.readObject("netRead.user");
            if (user != null) {
                teacherId = user.getPersonid();
            }
        }
        LogUtils.d("net read initVariables 获取 paperType=" + paperType
                + " teacherId=" + teacherId + " sujectId=" + sujectId
                + " squareId=" + squareId + " bRemarkMode=" + bRemarkMode);
        LogUtils.d("net read initVariables 指定 paperType=" + paperType
                + " teacherId=" + teacherId + " sujectId=" + sujectId
                + " squareId=" + squareId + " bRemarkMode=" + bRemarkMode);
    }


    @Override
    protected int initContentView() {
        return R.layout.net_read_detail_activity;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color), 0);
        initTopBar();
        initLeftBar();
        initScorePoint();
        initBottomBar();
        initScoreBoard();
        llContainer = findViewById(R.id.paper_cotainer_ll);
        svPaperContainer = findViewById(R.id.paper_cotainer_scroll_view);
        hideTopBarView();
        ivExcellent = findViewById(R.id.excellent_flag_iv);
        ivSample = findViewById(R.id.sample_flag_iv);
        llContainer = findViewById(R.id.paper_cotainer_ll);

        statusLayout = findViewById(R.id.status_layout);
        // The status layout starts in its success state. Later, getPaperInfo switches it to
        // loading, empty or failure, and the two load-failed methods switch it to failure with a
        // retry.
        statusLayout.showSusscess();
    }

    @Override
    protected void initData() {
        getPublicInfo();
        if (!bRemarkMode) {
            getMarkSpeed();
            getSquareList(false);
        }
    }

    /**
     * Hides the header parts that depend on loaded data; showPublicUiInfo makes them visible
     * again. ivQuestionSelect is not hidden here, so the question picker stays usable even after
     * public info fails to load.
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
        ivScoringMode.setVisibility(View.GONE);
        tvProblem.setVisibility(View.GONE);
    }

    private LinearLayout llLeftBar;

    /**
     * Finds the top bar views and wires their menus. The flag, scoring-mode and question-select
     * menus first hide the history strip so it does not sit over the dialog's result. The
     * mark-teachers and display-quality menus leave it as it is.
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
        // In remark mode the back icon shows a close image, since the screen was opened on top of
        // the normal marking screen. The action is still finish().
        if (bRemarkMode) {
            ivBack.setImageResource(R.mipmap.back_close);
        }
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivMarkTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkTeacherListDialogFragment markTeacherListDialogFragment = MarkTeacherListDialogFragment.newInstance();
                markTeacherListDialogFragment.show(getSupportFragmentManager(), null);
            }
        });

        ivDisplayQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayQualitySelectFragment displayQualitySelectFragment = DisplayQualitySelectFragment.newInstance(new DisplayQualitySelectFragment.OnDisplayQualitySelectedListener() {
                    @Override
                    public void displayQualitySelected(DialogFragment dialog, boolean changed, int displayQuality) {
                        // The chosen quality is stored in preferences whether or not it changed;
                        // displayQualityChange is called only when the dialog reports a change.
                        EyuPreference.I().putInt("display_quality", displayQuality);
                        if (changed) {
                            displayQualityChange(displayQuality);
                        }
                    }
                });
                displayQualitySelectFragment.show(getSupportFragmentManager(), null);
            }
        });

        ivPaperFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHistory();
                // The flag dialog receives the current dto, which is still null if no paper has
                // loaded yet.
                NetReadPaperFlagFragment paperFlagFragment = NetReadPaperFlagFragment.newInstance(bRemarkMode, paperType, dto, new NetReadPaperFlagFragment.OnPaperFlagListener() {
                    @Override
                    public void onPaperFlag(DialogFragment dialogFrgment, boolean isProblemPaper, boolean isExcellentPaper, boolean isSamplePaper) {
                        LogUtils.d("paper flag isProblemPaper=" + isProblemPaper
                                + " isExcellentPaper=" + isExcellentPaper
                                + " isSamplePaper=" + isSamplePaper);
                        // Marking a problem paper asks for confirmation in a second dialog and
                        // closes the flag dialog right away. Only the positive button calls
                        // submitProblemPaper, which loads the next paper on success.
                        if (isProblemPaper) {
                            new CustomDialog
                                    .Builder(NetReadDetailActivity.this)
                                    .setTitle("提示")
                                    .setMessage("是否提交当前试卷为问题卷？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            submitProblemPaper();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            dialogFrgment.dismiss();
                        } else {
                            // Excellent and sample flags are only stored on dto and shown as
                            // badges here. They reach the server with the next score submit, when
                            // submitPaperScore or submitRemarkPaper copies them into the request
                            // body.
                            if (dto != null) {
                                dto.setExcellent(isExcellentPaper);
                                dto.setSample(isSamplePaper);
                                ivExcellent.setVisibility(dto.getExcellent() ? View.VISIBLE : View.GONE);
                                ivSample.setVisibility(dto.getSample() ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                });
                paperFlagFragment.show(getSupportFragmentManager(), "");
            }
        });
        ivScoringMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHistory();
                ScoringBoardSelectFragment scoringBoardSelectFragment =
                        ScoringBoardSelectFragment.newInstance(ScoringBoardSelectFragment.NET_READ, scoreMode, new ScoringBoardSelectFragment.OnMarkScoreChangedListener() {
                            @Override
                            public void onMarkScoreChangedListener(DialogFragment dialog, boolean changed, int selectScoreMode) {
                                // The selected mode is stored even when unchanged. The small-panel
                                // case only shows a toast and leaves both panels' visibility as
                                // they were, so whichever board was shown before stays shown.
                                scoreMode = selectScoreMode;
                                switch (scoreMode) {
                                    case ScoringBoardSelectFragment.SCORE_MODE_COMMON_PANEL:
                                        panelDragView.setVisibility(View.VISIBLE);
                                        rlSelectScoring.setVisibility(View.GONE);
                                        ToastUtils.showShort("全键盘打分模式");
                                        break;
                                    case ScoringBoardSelectFragment.SCORE_MODE_SMALL_PANEL:
                                        ToastUtils.showShort("小键盘打分模式");
                                        break;
                                    case ScoringBoardSelectFragment.SCORE_MODE_OPTION:
                                        panelDragView.setVisibility(View.GONE);
                                        rlSelectScoring.setVisibility(View.VISIBLE);
                                        ToastUtils.showShort("选项打分模式");
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                scoringBoardSelectFragment.show(getSupportFragmentManager(), null);
            }
        });

        ivQuestionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHistory();
                // Uses the cached question list when getSquareList has already filled it.
                // Otherwise it fetches the list with true, so the picker opens once the list
                // arrives or a failure toast is shown.
                if (CollectionUtils.isNotEmpty(squareInfoList)) {
                    showSquareFragment();
                } else {
                    getSquareList(true);
                }
            }
        });
    }

    private void collapseMenu() {
        viewContainer.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showMenu(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment, null)
                .commitAllowingStateLoss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    viewContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 1);
    }

    /**
     * The left bar starts hidden. Its drag and draw boxes exclude each other: checking one
     * unchecks the other, and that uncheck fires the other box's listener, which turns its own
     * mode off.
     */
    private void initLeftBar() {
        llLeftBar = findViewById(R.id.left_bar_ll);
        llLeftBar.setVisibility(View.GONE);
        cbDrag = findViewById(R.id.drag_cb);
        cbDraw = findViewById(R.id.draw_cb);
        btnDelDraw = findViewById(R.id.delete_draw_btn);
        cbDrag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("isChecked:" + isChecked);
                // The drag box decides whether the score panel can be moved, not the paper.
                panelDragView.setDragable(isChecked);
                if (isChecked && cbDraw.isChecked()) {
                    cbDraw.setChecked(false);
                }
            }
        });
        cbDraw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("isChecked:" + isChecked);
                // graffitiView is the view of the most recently loaded page and stays null until a
                // page has loaded, hence the check. Pages loaded earlier keep the paint setting
                // they had.
                if (graffitiView != null) {
                    graffitiView.setCanPaint(isChecked);
                }
                if (isChecked && cbDraw.isChecked()) {
                    cbDrag.setChecked(false);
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
     * Wires the keypad panel and the option-scoring panel. The collapse box hides only the key
     * area, not the whole draggable panel, so the score text and clear button stay visible.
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
        tvPanleScore = findViewById(R.id.tv_total_score);
        ivPanelCleanScore = findViewById(R.id.iv_panel_clear_score);
        ivPanelCleanScore.setOnClickListener(this);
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

        rlSelectScoring = findViewById(R.id.rl_select_scoring);
        tvSelectScoringScore = findViewById(R.id.tv_seclet_scoring_total_score);
        ivSelectScoringCleanScore = findViewById(R.id.iv__seclet_scoring_clear_score);
        tvSelectScoringSubmit = findViewById(R.id.tv_select_scoring_submit);
        rvSelectScoring = findViewById(R.id.rv_seclet_scoring);

        tvSelectScoringSubmit.setOnClickListener(this);
        // The two panels mirror each other, so clearing in option mode blanks both score texts. It
        // then clears the point at selectPointIndex through the adapter.
        ivSelectScoringCleanScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSelectScoringScore.setText("");
                tvPanleScore.setText("");
                pointAdapter.clearItemScore(selectPointIndex);
            }
        });

        // The option grid shows the candidate scores of the selected point in two columns;
        // updateSelectScoring fills it and sets its pick handler.
        netReadSelectScoreAdapter = new NetReadSelectScoreAdapter(this);

        rvSelectScoring.setAdapter(netReadSelectScoreAdapter);
        rvSelectScoring.setLayoutManager(new GridLayoutManager(this, 2));

        // Sets the starting panel from scoreMode. scoreMode is initialised to the common panel, so
        // on first start the keypad shows and the option grid is hidden; any other mode hides both
        // until a mode is chosen.
        if (scoreMode == ScoringBoardSelectFragment.SCORE_MODE_COMMON_PANEL) {
            panelDragView.setVisibility(View.VISIBLE);
            rlSelectScoring.setVisibility(View.GONE);
        } else if (scoreMode == ScoringBoardSelectFragment.SCORE_MODE_OPTION) {
            panelDragView.setVisibility(View.GONE);
            rlSelectScoring.setVisibility(View.VISIBLE);
        } else {
            panelDragView.setVisibility(View.GONE);
            rlSelectScoring.setVisibility(View.GONE);
        }
    }


    private RecyclerView rvHistoryPaper;
    private LinearLayout llRemark;
    private ImageView ivRemark;

    /**
     * The review button is hidden for problem papers. Pressing it toggles the history strip: in
     * remark mode it lists the papers passed in, otherwise it asks the server for the history
     * first and shows the strip only when that succeeds with a non-empty list.
     */
    private void initBottomBar() {
        ivRemark = findViewById(R.id.iv_review);
        ivRemark.setVisibility(paperType == InternalConfig.NET_READ_PROBLEM_PAPER ? View.GONE : View.VISIBLE);
        llRemark = findViewById(R.id.ll_review_list);
        rvHistoryPaper = findViewById(R.id.rv_paper);
        ivRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llRemark.getVisibility() == View.GONE) {
                    if (bRemarkMode) {
                        showHistory(remarkDtoList);
                    } else {
                        getHistoryList();
                    }
                } else {
                    llRemark.setVisibility(View.GONE);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHistoryPaper.setLayoutManager(linearLayoutManager);
        rvHistoryPaper.addItemDecoration(new LinearHorizontalSpaceItemDecoration(DisplayUtils.dip2px(this, 1)));
    }

    /**
     * Only sets up the horizontal point strip with 5 dp spacing; updateScorePoints creates its
     * adapter once the points are known.
     */
    private void initScorePoint() {
        rvPoint = findViewById(R.id.rv_score_point);
        LinearLayoutManager scorePointLayoutManager = new LinearLayoutManager(this);
        scorePointLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPoint.setLayoutManager(scorePointLayoutManager);
        rvPoint.addItemDecoration(new LinearHorizontalSpaceItemDecoration(DisplayUtils.dip2px(this, 5), DisplayUtils.dip2px(this, 5)));
    }

    private void initScorePointData() {
        selectPointIndex = 0;
        pointAdapter = new PointAdapter(this, pointList);
        pointAdapter.setSelectIndex(selectPointIndex);
        pointAdapter.setOnItemListener(new PointAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, Point point, String itemScore) {
                selectPointIndex = position;
                LogUtils.d(String.format("选中第%d项", position));
                netReadSelectScoreAdapter.setDataList(point.getScores());
                netReadSelectScoreAdapter.notifyDataSetChanged();
                tvPanleScore.setText(itemScore);
                tvSelectScoringScore.setText(itemScore);
            }

            @Override
            public void onClearItemScore(View view, int position, Point point) {
                selectPointIndex = position;
                Toast.makeText(NetReadDetailActivity.this, String.format("第%d项分数清零", position), Toast.LENGTH_SHORT).show();
                tvPanleScore.setText("");
                tvSelectScoringScore.setText("");
                LogUtils.d(String.format("选中第%d项", position));
            }

            @Override
            public void showItemScore(int position, String score, Point point) {
                tvPanleScore.setText(FormatUtils.formatFloatDeleteEndZero(score));
                tvSelectScoringScore.setText(FormatUtils.formatFloatDeleteEndZero(score));
            }
        });
        rvPoint.setAdapter(pointAdapter);
    }


    /**
     * Fills the option grid with the candidate scores of the point at selectPointIndex and sets
     * the pick handler. A pick shows the score in both score texts and stores it in pointAdapter
     * as the selected point's score. Nothing changes while pointList is null or empty, or while
     * the index is not below its size.
     */
    private void updateSelectScoring() {
        if (!CollectionUtils.isEmpty(pointList) && selectPointIndex < pointList.size()) {
            netReadSelectScoreAdapter.setDataList(pointList.get(selectPointIndex).getScores());
            netReadSelectScoreAdapter.notifyDataSetChanged();
            netReadSelectScoreAdapter.setSelectedListener(new NetReadSelectScoreAdapter.selectedListener() {
                @Override
                public void selected(int index, float score, List<Float> scoreList) {
                    tvSelectScoringScore.setText(FormatUtils.formatFloatDeleteEndZero(score));
                    tvPanleScore.setText(FormatUtils.formatFloatDeleteEndZero(score));
                    pointAdapter.setSelectItemScore(score);
                    pointAdapter.notifyDataSetChanged();

                }
            });
            rvPoint.setAdapter(pointAdapter);
        }
    }

    /**
     * Cached question list from getSquareList; it is null until the first successful fetch, and
     * showSquareFragment hands it to the picker.
     */
    private List<SquareInfo> squareInfoList;
    /**
     * The paper on screen. getPaperInfo sets it, and so do the remark list and history picks.
     * Flags, score submits and problem-paper submits read its hash, insId, stuKey and flags.
     */
    private Dto dto;
    /**
     * Current scoring board mode, set from the scoring-mode dialog and read by initScoreBoard and
     * by that dialog when it opens.
     */
    private int scoreMode = ScoringBoardSelectFragment.SCORE_MODE_COMMON_PANEL;

    /**
     * Fetches question-level data: points, image server path, read count and caption. Both ids
     * must parse as long. An empty or non-numeric id throws before any request is made and ends in
     * loadPublicInfoFailed. paperType sets the problem or arbitration flag; for any other type
     * both stay false.
     */
    private void getPublicInfo() {
        try {
            long squareIdValue, subjectIdValue;

            squareIdValue = Long.parseLong(squareId);
            subjectIdValue = Long.parseLong(sujectId);
            boolean isProblemPaper = false;
            boolean isArbitrate = false;
            if (paperType == InternalConfig.NET_READ_PROBLEM_PAPER) {
                isProblemPaper = true;
            }
            if (paperType == InternalConfig.NET_READ_ARBITRSTE_PAPER) {
                isArbitrate = true;
            }
            LogUtils.d("getPublicInfo "
                    + " squareId:" + squareIdValue
                    + " sujectId:" + subjectIdValue
                    + " Personid:" + teacherId
                    + " Personid:" + teacherId
                    + " isProblemPaper:" + isProblemPaper
                    + " isArbitrate:" + isArbitrate);

            NetReadService netReadService = HttpApi.Instanse().getNetReadService();
            Flowable<NetReadUiResult> flowable = netReadService.getNetReadPublicInfo(
                    squareIdValue,
                    subjectIdValue,
                    isArbitrate,
                    isProblemPaper,
                    teacherId);


            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<NetReadUiResult>() {
                @Override
                public void onPrevious() {
                    LogUtils.d("getPublicInfo onPrevious ");
                    // Hides the header so texts from a previous question are not left showing;
                    // showPublicUiInfo makes them visible again on success.
                    hideTopBarView();
                }

                @Override
                public void doOnNext(NetReadUiResult result) {
                    LogUtils.d("getPublicInfo doOnNext result = " + new Gson().toJson(result));
                    netReadUiResult = result;
                    try {
                        // Any exception in this block, such as from a null status, also ends in
                        // loadPublicInfoFailed through the catch below.
                        if (netReadUiResult != null
                                && netReadUiResult.getStatus().getSuccess()
                                && netReadUiResult.getSquare() != null) {
                            pointList = netReadUiResult.getSquare().getPoints();
                            // The index is reset before the option grid and point strip are built,
                            // so both start at the first point of the new question.
                            selectPointIndex = 0;
                            updateSelectScoring();
                            showPublicUiInfo();
                            if (bRemarkMode) {
                                // In remark mode the paper comes from the passed list at the
                                // chosen index; when the index is not below the list size, nothing
                                // is shown. get with -1 throws, and the catch below reports the
                                // load as failed.
                                if (CollectionUtils.isNotEmpty(remarkDtoList) && remarkDtoList.size() > selectHitoryIndex) {
                                    dto = remarkDtoList.get(selectHitoryIndex);
                                    showPaperInfo();
                                }
                            } else {
                                getPaperInfo();
                            }
                        } else {
                            loadPublicInfoFailed();
                        }
                    } catch (Exception e) {
                        LogUtils.d("getPublicInfo exception = " + e.toString());
                        loadPublicInfoFailed();
                    }
                }


                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("getPublicInfo onError =" + t.getMessage());
                    loadPublicInfoFailed();

                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } catch (Exception e) {
            LogUtils.d(" getPublicInfo exception =" + e.toString());
            loadPublicInfoFailed();
        }
    }

    private StatusLayout statusLayout;
    /**
     * Last successful public info. loadPaper reads the image server path from it, and
     * showPublicUiInfo reads the caption and count.
     */
    private NetReadUiResult netReadUiResult;
    /**
     * Score points of the current question. Every PointAdapter built in updateScorePoints wraps
     * this list.
     */
    private List<Point> pointList;

    /**
     * Shows the failure view, with a retry that reruns getPublicInfo; in normal mode that goes on
     * to fetch a paper again.
     */
    private void loadPublicInfoFailed() {
        hideTopBarView();
        statusLayout.showFailView();
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                statusLayout.showLoadingView();
                getPublicInfo();
            }
        });
    }

    /**
     * The retry reruns only getPaperInfo. This path is reached only from getPaperInfo, which runs
     * after public info has loaded.
     */
    private void loadPaperInfoFailed() {
        statusLayout.showFailView();
        statusLayout.setOnRefreshListener(new StatusLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                statusLayout.showLoadingView();
                getPaperInfo();
            }
        });
    }

    /**
     * Shows the caption as the question number and a progress counter. In remark mode the counter
     * shows the 1-based list position, so index 2 shows 3. Otherwise it shows the server's count,
     * which updateMarkSpeed later replaces with its total. It ends by rebuilding the point strip.
     */
    private void showPublicUiInfo() {
        LogUtils.d("show public ui info");
        if (netReadUiResult.getSquare() != null && StringUtils.isNotEmpty(netReadUiResult.getSquare().getCaption())) {
            tvQuestionOrder.setText(String.format("第%s题", netReadUiResult.getSquare().getCaption()));
            tvQuestionOrder.setVisibility(View.VISIBLE);
        }
        if (bRemarkMode) {
            tvProgress.setText(String.format("回改(%s)", "" + (selectHitoryIndex + 1)));
        } else {
            tvProgress.setText(String.format("已阅(%s)", "" + netReadUiResult.getCount()));
        }
        tvProgress.setVisibility(View.VISIBLE);
        ivMarkTeachers.setVisibility(View.GONE);
        ivPaperFlag.setVisibility(View.VISIBLE);
        // Switching question is not offered in remark mode, which is bound to the list it was
        // opened with.
        ivQuestionSelect.setVisibility(bRemarkMode ? View.GONE : View.VISIBLE);
        ivScoringMode.setVisibility(View.VISIBLE);
        // Problem and arbitration papers get a visible label; other types hide it.
        if (paperType == InternalConfig.NET_READ_PROBLEM_PAPER) {
            tvProblem.setVisibility(View.VISIBLE);
            tvProblem.setText("问题卷");
        } else if (paperType == InternalConfig.NET_READ_ARBITRSTE_PAPER) {
            tvProblem.setVisibility(View.VISIBLE);
            tvProblem.setText("仲裁卷");
        } else {
            tvProblem.setVisibility(View.GONE);
        }
        updateScorePoints();
    }

    /**
     * Builds a new PointAdapter over pointList and selects the first point. When a paper is
     * loaded, its point scores are passed in as well, so a revisited paper starts from the scores
     * stored on it. The cast requires dto's point score list to be an ArrayList at runtime.
     */
    private void updateScorePoints() {
        selectPointIndex = 0;
        if (dto == null) {
            pointAdapter = new PointAdapter(this, pointList);
        } else {
            pointAdapter = new PointAdapter(this, pointList, (ArrayList) dto.getPointsScore());
        }
        pointAdapter.setSelectIndex(selectPointIndex);

        // Both score texts start from the adapter's score for the first point, so they match the
        // strip at once.
        tvPanleScore.setText(pointAdapter.getItemScore(selectPointIndex));
        tvSelectScoringScore.setText(pointAdapter.getItemScore(selectPointIndex));
        pointAdapter.setOnItemListener(new PointAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, Point point, String itemScore) {
                selectPointIndex = position;
                LogUtils.d(String.format("选中第%d项", position));
                netReadSelectScoreAdapter.setDataList(point.getScores());
                netReadSelectScoreAdapter.notifyDataSetChanged();
                tvPanleScore.setText(itemScore);
                tvSelectScoringScore.setText(itemScore);
            }

            @Override
            public void onClearItemScore(View view, int position, Point point) {
                selectPointIndex = position;
                // The toast counts from 1, so clearing position 0 reports item 1.
                Toast.makeText(NetReadDetailActivity.this, String.format("第%d项分数清零", position + 1), Toast.LENGTH_SHORT).show();
                tvPanleScore.setText("");
                tvSelectScoringScore.setText("");
                LogUtils.d(String.format("选中第%d项", position));
            }

            @Override
            public void showItemScore(int position, String score, Point point) {
                tvPanleScore.setText(FormatUtils.formatFloatDeleteEndZero(score));
                tvSelectScoringScore.setText(FormatUtils.formatFloatDeleteEndZero(score));
            }
        });
        rvPoint.setAdapter(pointAdapter);
    }


    /**
     * Asks the server for the next paper of this question for this teacher, and on success also
     * refreshes mark speed. A completed question shows the empty view with a hint to switch
     * question; otherwise a non-null dto is shown. A null result, failed status, null dto or
     * exception all end in loadPaperInfoFailed.
     */
    private void getPaperInfo() {
        try {
            NetReadService netReadService = HttpApi.Instanse().getNetReadService();
            // squareId is parsed as an int here, so an id that fits a long but not an int passes
            // getPublicInfo yet throws here. For example, 3000000000 does this, and the outer
            // catch sends it to loadPaperInfoFailed.
            Flowable<NetReadPaperInfoResult> flowable = netReadService.getPaperInfo(teacherId, Integer.parseInt(squareId));
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<NetReadPaperInfoResult>() {
                @Override
                public void onPrevious() {
                    LogUtils.d("getPaperInfo onPrevious");
                    statusLayout.showLoadingView();
                    // The flag and scoring menus stay hidden until showTopPaperMenu runs for the
                    // new paper.
                    hidePaperTopMenu();
                }

                @Override
                public void doOnNext(NetReadPaperInfoResult result) {
                    LogUtils.d("getPaperInfo doOnNext result = " + new Gson().toJson(result));
                    if (result != null) {
                        try {
                            if (result.getStatus().getSuccess()) {
                                getMarkSpeed();
                                if (result.isCompleted()) {
                                    statusLayout.setEmptyText("本题已经全部批阅完成，请切换其他的题目批阅");
                                    statusLayout.showEmptyView();
                                } else {
                                    // dto is replaced before the null check, so after a null dto
                                    // the previous paper is no longer referenced either.
                                    dto = result.getDto();
                                    if (dto != null) {
                                        statusLayout.showSusscess();
                                        showPaperInfo();
                                    } else {
                                        loadPaperInfoFailed();
                                    }
                                }

                            } else {
                                loadPaperInfoFailed();
                            }
                        } catch (Exception e) {
                            LogUtils.d("getPaperInfo exception = " + e.toString());
                            loadPaperInfoFailed();
                        }
                    } else {
                        loadPaperInfoFailed();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("getPaperInfo onError = " + t.getMessage());
                    loadPaperInfoFailed();

                }

                @Override
                public void onComplete() {
                    super.onComplete();

                }
            });
        } catch (Exception e) {
            LogUtils.d("getPaperInfo exception =" + e.toString());
            loadPaperInfoFailed();
        }
    }


    /**
     * Order matters: flags, score points and the first point's options, paper menu, then images.
     * updatePaperUiInfo and updateScorePoints read dto, so callers set dto before calling this.
     */
    private void showPaperInfo() {
        updatePaperUiInfo();
        updateScorePoints();
        updateSelectScoring();
        showTopPaperMenu();
        loadPaper();
    }

    /**
     * Paired with showTopPaperMenu: getPaperInfo hides the flag and scoring menus while a paper
     * loads, and showPaperInfo shows them again.
     */
    private void hidePaperTopMenu() {
        ivPaperFlag.setVisibility(View.GONE);
        ivScoringMode.setVisibility(View.GONE);
    }

    private void showTopPaperMenu() {
        ivPaperFlag.setVisibility(View.VISIBLE);
        ivScoringMode.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the adapter's total and per-point scores, with the paper's hash, insId, stuKey and
     * flags, to the score endpoint. Without a paper or a point adapter it returns without a
     * request. On success the next paper is fetched. A failed status, error or exception is only
     * logged, and the same paper stays on screen to be submitted again.
     */
    private void submitPaperScore() {
        hideHistory();

        if (dto != null && pointAdapter != null) {
            try {
                SubmitScoreJsonEntity submitScoreJsonEntity = new SubmitScoreJsonEntity();
                // A total of exactly 0 marks the score as empty, so 0 gives true and 1.5 gives
                // false; the total itself is still sent as the score.
                submitScoreJsonEntity.setEmptyScore((pointAdapter.getTotalScore() == 0));
                submitScoreJsonEntity.setExcellent(dto.getExcellent());
                submitScoreJsonEntity.setSample(dto.getSample());
                submitScoreJsonEntity.setRepeating(false);
                submitScoreJsonEntity.setScore(pointAdapter.getTotalScore());
                submitScoreJsonEntity.setPointsScore(pointAdapter.getPointScoreList());
                submitScoreJsonEntity.setHash(dto.getHash());
                submitScoreJsonEntity.setInsId(dto.getInsId());
                submitScoreJsonEntity.setStuKey(dto.getStuKey());


                String json = new Gson().toJson(submitScoreJsonEntity);
                LogUtils.d(String.format("submitPaperScore SubmitScoreJsonEntity json : %s", json));
                LogUtils.d(String.format("submitPaperScore dto json : %s", new Gson().toJson(dto)));
                // The body is sent as JSON. If squareId does not parse as an int, the catch below
                // drops the submit with only a log line.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                NetReadService netReadService = HttpApi.Instanse().getNetReadService();
                Flowable<NetReadScoreResult> flowable = netReadService.submitScore(teacherId, Integer.parseInt(squareId), requestBody);
                HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<NetReadScoreResult>() {
                    @Override
                    public void onPrevious() {
                        LogUtils.d("submitPaperScore onPrevious = ");
                    }

                    @Override
                    public void doOnNext(NetReadScoreResult result) {
                        LogUtils.d("submitPaperScore doOnNext result = " + new Gson().toJson(result));
                        if (result != null) {
                            try {
                                if (result.getStatus().getSuccess()) {
                                    LogUtils.d("submitPaperScore 给分成功,显示下一学生题目 ");
                                    getPaperInfo();
                                }
                            } catch (Exception e) {
                                LogUtils.d("submitPaperScore Exception = " + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        LogUtils.d(" submitPaperScore  onError " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });

            } catch (Exception e) {
                LogUtils.d(" submitPaperScore Exception = " + e.toString());
            }
        }
    }


    /**
     * Builds the same body as submitPaperScore but posts it to the remark endpoint. On success it
     * moves to the next paper in remarkDtoList and updates the counter. Past the end it shows a
     * toast and closes the screen: with three papers, a success at index 2 moves to 3, which is
     * not below 3, so finish() runs.
     */
    private void submitRemarkPaper() {
        hideHistory();

        if (dto != null && pointAdapter != null) {
            try {
                SubmitScoreJsonEntity submitScoreJsonEntity = new SubmitScoreJsonEntity();
                submitScoreJsonEntity.setEmptyScore((pointAdapter.getTotalScore() == 0));
                submitScoreJsonEntity.setExcellent(dto.getExcellent());
                submitScoreJsonEntity.setSample(dto.getSample());
                submitScoreJsonEntity.setRepeating(false);
                submitScoreJsonEntity.setScore(pointAdapter.getTotalScore());
                submitScoreJsonEntity.setPointsScore(pointAdapter.getPointScoreList());
                submitScoreJsonEntity.setHash(dto.getHash());
                submitScoreJsonEntity.setInsId(dto.getInsId());
                submitScoreJsonEntity.setStuKey(dto.getStuKey());


                String json = new Gson().toJson(submitScoreJsonEntity);
                LogUtils.d(String.format("submitRemarkPaper SubmitScoreJsonEntity json : %s", json));
                LogUtils.d(String.format("submitRemarkPaper dto json : %s", new Gson().toJson(dto)));
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                NetReadService netReadService = HttpApi.Instanse().getNetReadService();
                Flowable<NetReadScoreResult> flowable = netReadService.submitRemarkPaper(teacherId, Integer.parseInt(squareId), requestBody);
                HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<NetReadScoreResult>() {
                    @Override
                    public void onPrevious() {
                        LogUtils.d("submitRemarkPaper onPrevious = ");
                    }

                    @Override
                    public void doOnNext(NetReadScoreResult result) {
                        LogUtils.d("submitRemarkPaper doOnNext result = " + new Gson().toJson(result));
                        if (result != null) {
                            try {
                                if (result.getStatus().getSuccess()) {
                                    // The index moves first, so the counter shows the next paper's
                                    // 1-based position: going from index 0 to 1 shows 2.
                                    selectHitoryIndex++;
                                    tvProgress.setText(String.format("回改(%s)", "" + (selectHitoryIndex + 1)));
                                    if (CollectionUtils.isNotEmpty(remarkDtoList) && remarkDtoList.size() > selectHitoryIndex) {
                                        dto = remarkDtoList.get(selectHitoryIndex);
                                        pointAdapter.setSelectIndex(selectHitoryIndex);
                                        showPaperInfo();
                                    } else {
                                        ToastUtils.showShort("本题已经回评完");
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.d("submitRemarkPaper Exception = " + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        LogUtils.d(" submitRemarkPaper  onError " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });

            } catch (Exception e) {
                LogUtils.d(" submitRemarkPaper Exception = " + e.toString());
            }
        }
    }


    /**
     * Shows the excellent and sample badges for the current paper; it needs dto to be non-null.
     */
    private void updatePaperUiInfo() {
        LogUtils.d("updatePaperUiInfo");
        LogUtils.d("dto:" + dto);
        ivExcellent.setVisibility(dto.getExcellent() ? View.VISIBLE : View.GONE);
        ivSample.setVisibility(dto.getSample() ? View.VISIBLE : View.GONE);

    }

    /**
     * Reports the current paper as a problem paper, identified only by its hash and insId. On
     * success the next paper is fetched as after a score submit; on failure only a log line is
     * written and the paper stays.
     */
    private void submitProblemPaper() {
        hideHistory();
        if (dto != null) {
            try {
                SubmitProblemPaperJsonEntity submitProblemPaperJsonEntity = new SubmitProblemPaperJsonEntity();
                submitProblemPaperJsonEntity.setHash(dto.getHash());
                submitProblemPaperJsonEntity.setInsId(dto.getInsId());
                String json = new Gson().toJson(submitProblemPaperJsonEntity);
                LogUtils.d("submitProblemPaper json : %s", json);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                NetReadService netReadService = HttpApi.Instanse().getNetReadService();
                Flowable<SubmitProblmePaperResult> flowable = netReadService.submitProblemPaper(teacherId, Integer.parseInt(squareId), requestBody);
                HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<SubmitProblmePaperResult>() {
                    @Override
                    public void onPrevious() {
                        LogUtils.d("submitProblemPaper onPrevious = ");
                    }

                    @Override
                    public void doOnNext(SubmitProblmePaperResult result) {
                        LogUtils.d("submitProblemPaper doOnNext result = " + new Gson().toJson(result));
                        if (result != null) {
                            try {
                                if (result.getStatus().getSuccess()) {
                                    getPaperInfo();
                                }
                            } catch (Exception e) {
                                LogUtils.d("submitProblemPaper Exception = " + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        LogUtils.d(" submitProblemPaper  onError " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });

            } catch (Exception e) {
                LogUtils.d(" submitProblemPaper Exception = " + e.toString());
            }
        }
    }

    /**
     * Fetches the teacher's marking progress for this question and shows its total in the counter.
     * It runs at start in normal mode and after each successful paper fetch. Failures are only
     * logged, so the counter keeps its last text.
     */
    private void getMarkSpeed() {
        try {
            NetReadService netReadService = HttpApi.Instanse().getNetReadService();
            Flowable<MarkSpeedResult> flowable = netReadService.getMarkSpeed(teacherId, Integer.parseInt(squareId));
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<MarkSpeedResult>() {
                @Override
                public void onPrevious() {
                    LogUtils.d("getMarkSpeed onPrevious");
                }

                @Override
                public void doOnNext(MarkSpeedResult result) {
                    LogUtils.d("getMarkSpeed doOnNext result = " + new Gson().toJson(result));
                    if (result != null) {
                        try {
                            if (result.getStatus().getSuccess()) {
                                updateMarkSpeed(result);
                            }
                        } catch (Exception e) {
                            LogUtils.e("getMarkSpeed exception = " + e.toString());
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("getMarkSpeed onError" + t.getMessage());

                }

                @Override
                public void onComplete() {
                    super.onComplete();

                }
            });
        } catch (Exception e) {
            LogUtils.d(" getMarkSpeed exception =  " + e.toString());
        }
    }


    /**
     * Fetches the questions this teacher can switch to and caches them. The flag decides both
     * whether the picker opens on success and whether failures show a toast. The call made at
     * start passes false, so it only fills the cache and fails silently.
     */
    private void getSquareList(boolean bShwoSquareFragment) {
        try {
            NetReadService netReadService = HttpApi.Instanse().getNetReadService();
            Flowable<AllSquareResult> flowable = netReadService.getSquaretList(sujectId, teacherId, Integer.parseInt(squareId));
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<AllSquareResult>() {
                @Override
                public void onPrevious() {
                    LogUtils.d("getSquareList onPrevious = ");
                }

                @Override
                public void doOnNext(AllSquareResult result) {
                    LogUtils.d("getSquareList doOnNext result = " + new Gson().toJson(result));
                    try {
                        if (result != null && result.getStatus().getSuccess()) {
                            squareInfoList = result.getSquareIds();
                            if (bShwoSquareFragment) {
                                showSquareFragment();
                            }
                        } else {
                            LogUtils.d("getSquareList 获取评题列表失败 ");
                            if (bShwoSquareFragment) {
                                ToastUtils.showShort("获取评题列表失败");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("getSquareList exception = " + e.toString());
                        if (bShwoSquareFragment) {
                            ToastUtils.showShort("获取评题列表失败");
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("getSquareList onError = " + t.getMessage());
                    if (bShwoSquareFragment) {
                        ToastUtils.showShort("获取评题列表失败");
                    }

                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } catch (Exception e) {
            LogUtils.d("getSquareList exception = " + e.toString());
        }
    }

    private void getHistoryList() {
        try {
            NetReadService netReadService = HttpApi.Instanse().getNetReadService();
            // Requests from 0 with Integer.MAX_VALUE as the second argument, so the client puts no
            // limit on how many marked papers come back.
            Flowable<HistoryListResult> flowable = netReadService.getHistoryList(0, Integer.MAX_VALUE, Integer.parseInt(squareId), teacherId);
            HttpApi.bindLifeCycle(this, flowable).subscribe(new BaseSubscriber<HistoryListResult>() {
                @Override
                public void onPrevious() {
                    LogUtils.d("getHistoryList onPrevious");
                }

                @Override
                public void doOnNext(HistoryListResult result) {
                    LogUtils.d("getHistoryList doOnNext result = " + new Gson().toJson(result));
                    try {
                        if (result != null && result.getStatus().getSuccess()) {
                            // A successful but empty history gives a toast instead of opening an
                            // empty strip.
                            if (CollectionUtils.isNotEmpty(result.getHistories())) {
                                showHistory(result.getHistories());
                            } else {
                                ToastUtils.showShort("本题没有暂无回评列表");
                            }
                        } else {
                            ToastUtils.showShort("获取回评列表失败");
                        }
                    } catch (Exception e) {
                        LogUtils.e("getHistoryList e = " + e.toString());
                        ToastUtils.showShort("获取回评列表失败");
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LogUtils.d("getHistoryList onError = " + t.getMessage());
                    ToastUtils.showShort("获取回评列表失败");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } catch (Exception e) {
            LogUtils.d("getHistoryList  exception = " + e.toString());
            ToastUtils.showShort("获取回评列表失败");
        }
    }

    private void hideHistory() {
        llRemark.setVisibility(View.GONE);
    }

    /**
     * Fills the history strip and shows it only for a non-empty list. A pick hides the strip and
     * stores the index. In remark mode the picked paper replaces dto and is redrawn in place. In
     * normal mode a new screen opens in remark mode over this one, starting at the picked paper
     * and carrying the whole list.
     */
    private void showHistory(List<Dto> dtoList) {
        if (CollectionUtils.isNotEmpty(dtoList)) {
            llRemark.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHistoryPaper.setLayoutManager(linearLayoutManager);
        NetReadHistoryAdapter historyAdapter = new NetReadHistoryAdapter(this, dtoList);
        historyAdapter.setOnItemListener(new NetReadHistoryAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, Dto dto, List<Dto> dtoList) {
                llRemark.setVisibility(View.GONE);
                selectHitoryIndex = position;
                historyAdapter.setSelectItem(position);
                if (bRemarkMode) {
                    NetReadDetailActivity.this.dto = dto;
                    // showPublicUiInfo updates the counter to the picked position before
                    // showPaperInfo redraws the paper, badges and point strip.
                    showPublicUiInfo();
                    showPaperInfo();
                } else {
                    NetReadDetailActivity.launch(NetReadDetailActivity.this, examId, true, selectHitoryIndex, dtoList, paperType, teacherId, sujectId, squareId);
                }
            }
        });
        rvHistoryPaper.setAdapter(historyAdapter);
    }

    private RecyclerView rvPoint;
    private PointAdapter pointAdapter;
    /**
     * Index of the point being scored in the strip; each rebuild of the strip resets it to 0, and
     * taps on the strip update it.
     */
    private int selectPointIndex = 0;

    private RelativeLayout rlSelectScoring;
    private TextView tvSelectScoringScore;
    private ImageView ivSelectScoringCleanScore;
    private TextView tvSelectScoringSubmit;
    private RecyclerView rvSelectScoring;
    private NetReadSelectScoreAdapter netReadSelectScoreAdapter;

    private DragViewLayout panelDragView;


    private TextView tvPanleScore;
    private ImageView ivPanelCleanScore;
    private TextView tvPanleFullScore;
    private TextView tvPanleZeroScore;
    private TextView tvPanle1;
    private TextView tvPanle2;
    private TextView tvPanle3;
    private TextView tvPanle4;
    private TextView tvPanle5;
    private TextView tvPanle6;
    private TextView tvPanle7;
    private TextView tvPanle8;
    private TextView tvPanle9;
    private TextView tvPanle0;
    private TextView tvPanleHalfOne;
    private TextView tvPanleSubmit;
    /**
     * Index of the next page to load in imagePathList; showPaper advances it before each load.
     */
    private int imagePathIndex = 0;
    /**
     * Full URLs of the current paper's pages. loadPaper replaces the list object for each paper
     * rather than clearing it, and that object's identity tells old image loads to stop.
     */
    private List<String> imagePathList = new ArrayList<>();
    private CheckBox cbScoreCollapse;

    /**
     * Opens the question picker with the current id marked. A pick switches squareId and reruns
     * getPublicInfo, which in normal mode then fetches a paper of the new question. The listener
     * here does not dismiss the picker.
     */
    private void showSquareFragment() {
        NetReadSquareListFragment netReadSquareListFragment = NetReadSquareListFragment.newInstance(squareId, squareInfoList, new NetReadSquareListFragment.OnQuestionSelectedListener() {
            @Override
            public void selected(DialogFragment dialogFragment, int questionIndex, SquareInfo squareInfo) {
                squareId = "" + squareInfo.getSquareId();

                getPublicInfo();
            }
        });
        netReadSquareListFragment.show(getSupportFragmentManager(), null);
    }


    /**
     * Ignored in remark mode, where the counter shows the list position instead of progress.
     */
    private void updateMarkSpeed(MarkSpeedResult markSpeedResult) {
        if (markSpeedResult != null && !bRemarkMode) {
            tvProgress.setText(String.format("已阅(%d)", markSpeedResult.getTotal()));
            tvProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Before the question info has built pointAdapter, only the clear key does anything.
        if (pointAdapter == null && v.getId() != R.id.iv_panel_clear_score) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_panel_clear_score: {
                totalScore = 0;
                tvPanleScore.setText("");
                tvSelectScoringScore.setText("");
                if (pointAdapter != null) {
                    pointAdapter.clearItemScore(pointAdapter.getSelectedIndex());
                }
                break;
            }
            // The full and zero keys pass modes 1 and 0. Digit keys and the half key pass mode 2
            // with their text, such as "5" or ".5", to the pointAdapter that updateScorePoints
            // built.
            case R.id.tv_full_score: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_FULL_SCORE, "0");
                break;
            }
            case R.id.tv_zero_score: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_ZERO_SCORE, "0");
                break;
            }
            case R.id.tv_one: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "1");
                break;
            }
            case R.id.tv_two: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "2");
                break;
            }
            case R.id.tv_three: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "3");
                break;
            }
            case R.id.tv_four: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "4");
                break;
            }
            case R.id.tv_five: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "5");
                break;
            }
            case R.id.tv_six: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "6");
                break;
            }
            case R.id.tv_seven: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "7");
                break;
            }
            case R.id.tv_eight: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "8");
                break;
            }
            case R.id.tv_nine: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "9");
                break;
            }
            case R.id.tv_zero: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, "0");
                break;
            }
            case R.id.tv_half_one: {
                pointAdapter.addItemInputScore(InternalConfig.KEY_NUM_SCORE, ".5");
                break;
            }
            case R.id.tv_submit:
            case R.id.tv_select_scoring_submit: {
                // A submit needs every point scored, and the same check guards the keypad and
                // option submit buttons. Remark mode posts to the remark endpoint and moves
                // through the list; normal mode fetches a fresh paper from the server.
                if (pointAdapter.isEveryPointFinish()) {
                    if (bRemarkMode) {
                        submitRemarkPaper();
                    } else {
                        submitPaperScore();
                    }
                } else {
                    ToastUtils.showShort("还有给分点没给分！");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private float totalScore = 0;

    private void displayQualityChange(int displayQuality) {

    }


    /**
     * Removes the previous paper's pages. When both the server path and the paper's image paths
     * are present, it builds full URLs by plain concatenation: server path S and image path p give
     * S followed by p, with no separator added. It then starts loading the pages one by one.
     * Without either part, the container is left empty.
     */
    private void loadPaper() {
        llContainer.removeAllViews();
        if (netReadUiResult != null && !StringUtils.isEmpty(netReadUiResult.getImageServerPath())) {
            if (dto == null || CollectionUtils.isEmpty(dto.getImgsPath())) {
                LogUtils.d("loadPaper ImgsPath is empty ");
                return;
            }
            String imageServerPath = netReadUiResult.getImageServerPath();
            imagePathIndex = 0;
            // A new list for each paper, so that a page of the last paper that is still loading
            // knows it is left.
            imagePathList = new ArrayList<>();
            for (int i = 0; i < dto.getImgsPath().size(); i++) {
                imagePathList.add(imageServerPath + dto.getImgsPath().get(i));
            }
            LogUtils.d("loadPaper paper imagePathList size = " + imagePathList.size());
            if (CollectionUtils.isNotEmpty(imagePathList)) {
                showPaper();
            }
        } else {
            LogUtils.d("loadPaper imageServerPath is empty ");
        }
    }

    // Loads the paper images one after another; each finished image triggers the next one.
    private void showPaper() {
        // The index moves before loading, so the callbacks compare it with the list size to see
        // whether more pages remain. With two pages, the first call loads index 0 and leaves the
        // index at 1.
        String imageUrl = imagePathList.get(imagePathIndex++);
        // An empty URL ends the chain here, and pages after it are not loaded.
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        final List<String> paperPaths = imagePathList;
        // The bitmap is fetched on an io thread and delivered on the main thread, where the page
        // view is added.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                // This call blocks the io thread. Anything it throws reaches onError, and a null
                // bitmap also ends in onError, since RxJava 2 rejects null values passed to
                // onNext.
                Bitmap backBitmap = ImageLoadUtils.getBitmap(NetReadDetailActivity.this, imageUrl);
                e.onNext(backBitmap);
                String tuya_url = null;
                if (!TextUtils.isEmpty(tuya_url)) {
                    Bitmap frontBitmap = ImageLoadUtils.getBitmap(NetReadDetailActivity.this, imageUrl);
                    e.onNext(frontBitmap);

                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    // The first bitmap received becomes the page background and a second one, if
                    // any, the drawing layer.
                    Bitmap backBitmap;
                    Bitmap frontBitmap;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Bitmap bitmap) {
                        if (backBitmap == null) {
                            backBitmap = bitmap;
                        } else {
                            frontBitmap = bitmap;
                        }
                    }

                    // On error no view is added for this image. The teacher is told, and the images
                    // after it still load, unless the paper or the screen has been left.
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

                    @Override
                    public void onComplete() {
                        // Nothing is added once another paper is loading or the screen is closing.
                        if (backBitmap == null && frontBitmap == null || paperPaths != imagePathList || isFinishing()) {
                            return;
                        }
                        // Each page gets its own GraffitiView, and graffitiView is left pointing
                        // at the newest one. The draw toggle, delete and modified check therefore
                        // act on that view only.
                        graffitiView = new GraffitiView(NetReadDetailActivity.this,
                                backBitmap, frontBitmap, new GraffitiListener() {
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
                            public void onEditText(boolean showDialog, String text) {

                            }

                        });
                        // Follows the current draw box state, so a page loaded while drawing is on
                        // can be drawn on at once.
                        graffitiView.setCanPaint(cbDraw.isChecked());
                        // Each page is made as tall as the visible scroll area, giving one screen
                        // per page. If the scroll view has not been laid out yet, its height reads
                        // 0.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                svPaperContainer.getHeight(), 1);
                        graffitiView.setLayoutParams(layoutParams);
                        llContainer.addView(graffitiView);
                        LogUtils.d("paper llContainer child graffitiView view size = " + llContainer.getChildCount());
                        LogUtils.d("llContainer "
                                + " getWidth=" + llContainer.getWidth()
                                + " getHeight()=" + llContainer.getHeight()
                                + " getMeasuredWidth()=" + llContainer.getMeasuredWidth()
                                + " getMeasuredHeight()=" + llContainer.getMeasuredHeight()
                        );
                        for (int i = 0; i < llContainer.getChildCount(); i++) {
                            LogUtils.d("llContainer "
                                    + " childview index= " + i
                                    + " getWidth=" + llContainer.getChildAt(i).getWidth()
                                    + " getHeight()=" + llContainer.getChildAt(i).getHeight()
                                    + " getMeasuredWidth()=" + llContainer.getChildAt(i).getMeasuredWidth()
                                    + " getMeasuredHeight()=" + llContainer.getChildAt(i).getMeasuredHeight()
                            );
                        }

                        // Goes on to the next page, or resets the list and index once the last
                        // page is added.
                        if (CollectionUtils.isNotEmpty(imagePathList) && imagePathIndex < imagePathList.size()) {
                            showPaper();
                        } else {
                            imagePathList.clear();
                            imagePathIndex = 0;
                        }
                    }
                });
    }

    /**
     * True only when the newest page's view reports that it has been drawn on.
     */
    public boolean isPictureGraffitied() {
        return (null != graffitiView) ? graffitiView.isModified() : false;
    }

    /**
     * Removes drawing from the newest page and does nothing when that page is unmodified or no
     * page has loaded.
     */
    public void deleteTuYa() {
        if ((!isPictureGraffitied() || null == graffitiView)) {
            return;
        }
        graffitiView.deletePaint();
    }

    /**
     * Saves the newest page's drawing through GraffitiView.save, only when that page has been
     * modified.
     */
    public void savaTuya() {
        if ((!isPictureGraffitied() || null == graffitiView)) {
            return;
        }
        graffitiView.save();
    }

    /**
     * Undoes the last stroke on the newest page, only when that page has been modified.
     */
    public void undoTuYa() {
        if ((!isPictureGraffitied() || null == graffitiView)) {
            return;
        }
        graffitiView.undo();
    }

    /**
     * Only logs. Whether Android calls this instead of recreating the activity depends on the
     * configChanges declared for it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("NetReadDetailActivity", "onConfigurationChanged");
    }

    /**
     * The activity's own GraffitiListener callbacks do nothing; the views built in showPaper get
     * separate listeners, whose callbacks are empty as well.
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
    public void onEditText(boolean showDialog, String text) {

    }
}
