/*
 * Builds one page of the question detail pager from the detail JSON passed as arguments:
 * onCreateView parses it, picks the question or one answer by page position, and fills the texts,
 * photo, markers and action buttons. Each button opens a confirm dialog whose ensure callback
 * sends a request through an AnswerDetailController, which exists only between onResume and
 * onPause. Replies 18 to 21 arrive in onAfter. showAnswer and hideAnswer let the owner swap the
 * photo for a hidden-answer tip, and follow-ups return through the hosting activity's result.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.AnswerDetailController;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.pelmetor.AdoptAnswerDialog;
import com.pelmetor.pelmetor.ArbitrationAbourDialog;
import com.pelmetor.pelmetor.ArbitrationApplyDialog;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.RefuseAnswerDialog;
import com.pelmetor.util.PelmeTorMediaUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the question detail: page 0 the question, page k its k-th answer (the photo with
 * numbered markers: a text marker opens the text, a voice marker plays). On the asker's own
 * question, opened from the Q-pad, an answer can be adopted, refused, put to arbitration (and
 * withdrawn from it) and followed up; after a change the whole detail is asked for again.
 */
public class OneQuestionMoreAnswersDetailItemFragment extends BaseFragment
        implements View.OnClickListener, INetWorkListener {

    /** Told when the user confirms a dialog. */
    public static interface SureBtnClick {
        /**
         * Each action here implements it to send one controller request for the current question
         * and answer ids.
         */
        void ensure();
    }

    /** The follow-up screen; the detail closes when it returns RESULT_OK. */
    static final int REQUEST_APPEND_ASK = 1003;

    private static final String ARG_DATA = "data";
    private static final String ARG_POSITION = "position";
    private static final String ARG_IS_QPAD = "is_qpad";
    /**
     * The question state that hides adopt and refuse on every answer, whatever the answer's own
     * flags.
     */
    private static final int QUESTION_ADOPTED = 2;

    /**
     * The whole detail object, or an empty object when the argument is not valid JSON.
     */
    private JSONObject mQuestion;
    /**
     * Null on the question page; the answer-only helpers are called only when it is set.
     */
    private JSONObject mAnswer;
    private long mQuestionId;
    private View mPhotoContainer;
    private View mHiddenTip;
    private ImageView mPhoto;
    /**
     * Marker views in the same order as the answer's markers array, so index i of both belongs to
     * one marker.
     */
    private final List<View> mMarkers = new ArrayList<View>();
    /**
     * Set in onResume and replaced on each resume; the dialog callbacks read it when the user
     * confirms.
     */
    private AnswerDetailController mController;

    /** Page position of the detail data (the reply 17 "data"); isQpad: opened from the Q-pad. */
    public static OneQuestionMoreAnswersDetailItemFragment newInstance(String data, int position, boolean isQpad) {
        OneQuestionMoreAnswersDetailItemFragment fragment = new OneQuestionMoreAnswersDetailItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_IS_QPAD, isQpad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_answers_detail_item, container, false);
        Resources res = getResources();
        int position = getArguments().getInt(ARG_POSITION);
        // Bad data leaves an empty object, so the page shows blank question fields and, with no
        // answers, treats every position as the question.
        try {
            mQuestion = new JSONObject(getArguments().getString(ARG_DATA));
        } catch (JSONException e) {
            mQuestion = new JSONObject();
        }
        // optLong gives 0 when question_id is missing, and that 0 is then sent with every action.
        mQuestionId = mQuestion.optLong("question_id");
        JSONArray answers = JSONUtils.getJSONArray(mQuestion, "answer", new JSONArray());
        // Page k shows answers[k-1]: position 2 gives index 1, while position 0, or an index past
        // the end, gives null and the question view.
        mAnswer = position > 0 ? answers.optJSONObject(position - 1) : null;

        TextView info = (TextView) v.findViewById(R.id.detail_item_info);
        TextView state = (TextView) v.findViewById(R.id.detail_item_state);
        mPhotoContainer = v.findViewById(R.id.detail_item_photo_container);
        mHiddenTip = v.findViewById(R.id.detail_item_hidden_tip);
        mPhoto = (ImageView) v.findViewById(R.id.detail_item_photo);
        mPhoto.setOnClickListener(this);
        if (mAnswer == null) {
            // Subject and grade are indexes into name arrays, and the price defaults to 0 when
            // absent.
            info.setText(res.getString(R.string.detail_question_info,
                    name(R.array.pay_subject_names, mQuestion.optInt("subject")),
                    name(R.array.pay_grade_names, mQuestion.optInt("gradeid")),
                    res.getString(R.string.pay_question_price, mQuestion.optDouble("price", 0))));
            ((TextView) v.findViewById(R.id.detail_item_text)).setText(mQuestion.optString("text"));
            state.setText(name(R.array.question_state_names, mQuestion.optInt("state")));
            ImageLoader.loadImage(mQuestion.optString("img"), mPhoto);
            // The question page never shows actions.
            v.findViewById(R.id.detail_item_actions).setVisibility(View.GONE);
        } else {
            // The page position doubles as the answer's number in its heading.
            info.setText(res.getString(R.string.detail_answer_info, position, mAnswer.optString("username")));
            state.setText(answerState());
            ((TextView) v.findViewById(R.id.detail_item_followups)).setText(followUps());
            ImageLoader.loadImage(mAnswer.optString("img"), mPhoto);
            addMarkers(inflater, (RelativeLayout) mPhotoContainer);
            // This runs after the buttons are inflated; it decides each button's visibility and
            // makes this fragment their click listener.
            showActions(v);
        }
        return v;
    }

    private String name(int arrayId, int index) {
        String[] names = getResources().getStringArray(arrayId);
        // An index outside the array, such as subject 7 with five names, gives an empty string
        // rather than an exception.
        return index >= 0 && index < names.length ? names[index] : "";
    }

    private String answerState() {
        // The flags are checked in this order, so an answer flagged both arbitration and refused
        // shows as in arbitration.
        if (mAnswer.optBoolean("adopted")) {
            return getString(R.string.detail_answer_adopted);
        } else if (mAnswer.optBoolean("arbitration")) {
            return getString(R.string.detail_answer_arbitration);
        } else if (mAnswer.optBoolean("refused")) {
            return getString(R.string.detail_answer_refused);
        }
        return getString(R.string.detail_answer_waiting);
    }

    /** The asker's follow-ups to this answer, one a line. */
    private String followUps() {
        StringBuilder text = new StringBuilder();
        JSONArray asks = JSONUtils.getJSONArray(mQuestion, "appendask", new JSONArray());
        for (int i = 0; i < asks.length(); i++) {
            JSONObject ask = asks.optJSONObject(i);
            // A missing answer id reads as 0, so a follow-up without answer_id matches an answer
            // without one; trim drops the final newline.
            if (ask != null && ask.optInt("answer_id") == mAnswer.optInt("answer_id")) {
                text.append(getString(R.string.detail_append_ask_line, ask.optString("text"))).append('\n');
            }
        }
        return text.toString().trim();
    }

    /** Numbered markers over the photo, placed at their fractions of its size once it is laid out. */
    private void addMarkers(LayoutInflater inflater, RelativeLayout container) {
        final JSONArray markers = JSONUtils.getJSONArray(mAnswer, "markers", new JSONArray());
        for (int i = 0; i < markers.length(); i++) {
            final JSONObject marker = markers.optJSONObject(i);
            TextView view = (TextView) inflater.inflate(R.layout.detail_marker, container, false);
            // Markers are numbered from 1 in array order.
            view.setText(String.valueOf(i + 1));
            // A missing, empty or JSON-null audio makes a text marker; isNull covers the null
            // case, which the length test alone does not.
            final boolean voice = marker.optString("audio").length() > 0 && !marker.isNull("audio");
            view.setBackgroundResource(voice ? R.drawable.detail_marker_voice : R.drawable.detail_marker_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Voice markers pass their audio value to the media player, and text markers
                    // open their text in its own screen.
                    if (voice) {
                        PelmeTorMediaUtil.getInstance(false).play(marker.optString("audio"));
                    } else {
                        Intent intent = new Intent(mActivity, PayAnswerTextAnswerActivity.class);
                        intent.putExtra(PayAnswerTextAnswerFragment.ANSWER_TEXT, marker.optString("text"));
                        mActivity.startActivity(intent);
                    }
                }
            });
            container.addView(view);
            mMarkers.add(view);
        }
        // Runs on every layout of the photo, so the markers move when its size changes; before the
        // first layout, their positions are not set.
        mPhoto.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                for (int i = 0; i < mMarkers.size(); i++) {
                    JSONObject marker = markers.optJSONObject(i);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMarkers.get(i).getLayoutParams();
                    // Marker x and y are fractions of the photo size: an x of 0.25 on an
                    // 800-pixel-wide photo gives a left margin of 200.
                    lp.leftMargin = (int) Math.round(marker.optDouble("x", 0) * v.getWidth());
                    lp.topMargin = (int) Math.round(marker.optDouble("y", 0) * v.getHeight());
                    mMarkers.get(i).setLayoutParams(lp);
                }
            }
        });
    }

    /** The asker's actions on this answer, as its state allows. */
    private void showActions(View v) {
        // Own requires the Q-pad flag, a non-zero stored user id and a match with the question's
        // userid, so an id of 0 never counts as the owner.
        boolean own = getArguments().getBoolean(ARG_IS_QPAD) && PelmeTorSpUtil.getInstance().getUserId() != 0
                && mQuestion.optInt("userid") == PelmeTorSpUtil.getInstance().getUserId();
        boolean adopted = mAnswer.optBoolean("adopted");
        boolean arbitration = mAnswer.optBoolean("arbitration");
        // Open means the question is not in state 2 and this answer is neither adopted, in
        // arbitration nor refused.
        boolean open = mQuestion.optInt("state") != QUESTION_ADOPTED && !adopted && !arbitration
                && !mAnswer.optBoolean("refused");
        show(v, R.id.detail_item_adopt, own && open);
        show(v, R.id.detail_item_refuse, own && open);
        // For example, a refused answer hides adopt and refuse but still offers arbitration, while
        // an answer in arbitration shows only withdraw and follow-up.
        show(v, R.id.detail_item_arbitration, own && !adopted && !arbitration);
        show(v, R.id.detail_item_arbitration_abour, own && arbitration);
        show(v, R.id.detail_item_append_ask, own);
    }

    private void show(View root, int id, boolean visible) {
        View button = root.findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is set even on hidden buttons.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This is 0 on the question page, where only the photo has a click listener.
        final int answerId = mAnswer == null ? 0 : mAnswer.optInt("answer_id");
        switch (v.getId()) {
            case R.id.detail_item_photo:
                Bundle bundle = new Bundle();
                // Enlarges the image of whatever this page shows, the question's or the answer's.
                bundle.putString(PayAnswerQustionDetailFragment.IMG_URL,
                        (mAnswer == null ? mQuestion : mAnswer).optString("img"));
                IntentManager.goToQuestionDetailPicView(mActivity, bundle);
                break;
            case R.id.detail_item_adopt:
                // Nothing is sent until the dialog calls ensure; the reply then comes to onAfter.
                new AdoptAnswerDialog(mActivity, R.style.DialogTheme, new SureBtnClick() {
                    @Override
                    public void ensure() {
                        mController.adoptAnswer(mQuestionId, answerId);
                    }
                }).show();
                break;
            case R.id.detail_item_refuse:
                new RefuseAnswerDialog(mActivity, R.style.DialogTheme, new SureBtnClick() {
                    @Override
                    public void ensure() {
                        mController.refuseAnswer(mQuestionId, answerId);
                    }
                }).show();
                break;
            case R.id.detail_item_arbitration:
                new ArbitrationApplyDialog(mActivity, R.style.DialogTheme, new SureBtnClick() {
                    @Override
                    public void ensure() {
                        mController.applyArbitration(mQuestionId, answerId);
                    }
                }).show();
                break;
            case R.id.detail_item_arbitration_abour:
                new ArbitrationAbourDialog(mActivity, R.style.DialogTheme, new SureBtnClick() {
                    @Override
                    public void ensure() {
                        mController.abourArbitration(mQuestionId, answerId);
                    }
                }).show();
                break;
            case R.id.detail_item_append_ask:
                Intent intent = new Intent(mActivity, PayAnswerAppendAskActivity.class);
                intent.putExtra(PayAnswerAppendAskFragment.QUESTION_ID, mQuestionId);
                intent.putExtra(PayAnswerAppendAskFragment.ANSWER_ID, answerId);
                // Because it is started from the activity, the result with REQUEST_APPEND_ASK goes
                // to the activity's onActivityResult, not to this fragment's.
                mActivity.startActivityForResult(intent, REQUEST_APPEND_ASK);
                break;
            default:
                break;
        }
    }

    /**
     * These two methods keep the photo container and the hidden tip mutually exclusive.
     */
    void showAnswer() {
        mPhotoContainer.setVisibility(View.VISIBLE);
        mHiddenTip.setVisibility(View.GONE);
    }

    void hideAnswer() {
        mPhotoContainer.setVisibility(View.GONE);
        mHiddenTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new controller on each resume, with this fragment as listener, so dialogs confirmed
        // while the page shows have one to use.
        mController = new AnswerDetailController(null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.removeMsgInQueue();
    }

    /** Replies 18-21: on success the detail (reply 17) is asked for again for the whole pager. */
    @Override
    public void onAfter(String json, int tag) {
        // Only tags 18 to 21 are handled, and a detached fragment returns early because the toasts
        // need its activity.
        if (tag < 18 || tag > 21 || !isAdded()) {
            return;
        }
        if (JSONUtils.getInt(json, "code", -1) == 0) {
            ToastUtils.show(mActivity, R.string.detail_action_done);
            PelmeTorApi.queryQuestionDetail(mQuestionId, null);
        } else {
            // On failure the server's errmsg is shown, or an empty toast if it is missing.
            ToastUtils.show(mActivity, JSONUtils.getString(json, "errmsg", ""));
        }
    }

    @Override
    public void onPre() {
    }

    @Override
    public void onException() {
    }

    @Override
    public void onDisConnect() {
        // Only a lost connection is reported; onPre and onException do nothing.
        showNetWorkExceptionToast();
    }

    @Override
    protected void goBack() {
        // Back closes the whole detail activity, not just this page.
        mActivity.finish();
    }
}
