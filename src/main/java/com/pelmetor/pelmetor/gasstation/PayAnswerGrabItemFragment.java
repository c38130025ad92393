/*
 * Shows a grabbed question and, once an answer has been photographed, that photo with numbered
 * answer icons, then submits it. Each onResume reads the activity intent: without SHOW_ANSWER it
 * shows the add-photo area. With it, the photo from IMAGE_PATH is loaded and, after layout, scaled
 * to the container width and covered with one icon per point in
 * WApplication.coordinateAnswerIconSet. The question comes from the GRAB_ITEM_DATA response text,
 * cached in WApplication.jsonDataMap so later intents without it still show it. Submitting builds
 * a PayAnswerGrabItemController that reports back through onAfter; onPre arms a 15 second timeout
 * on mHandler that replies, errors and disconnects cancel.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.R;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.view.CameraPopupWindow;
import com.pelmetor.base.view.CustomFragment;
import com.pelmetor.base.view.PayAnswerCommonView;
import com.pelmetor.controller.PayAnswerGrabItemController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.FitBitmap;
import com.pelmetor.model.Point;
import com.pelmetor.model.QuestionModelGson;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmeTorImageUtil;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.AbourDialog;
import com.pelmetor.pelmetor.AnswerSubmitDialog;
import com.pelmetor.pelmetor.CameraChoiceIconWithSer;

import org.json.JSONObject;

import java.util.Map;

/**
 * 付费抢答中展示Item的Fragment
 * 
 */
public class PayAnswerGrabItemFragment extends CustomFragment implements View.OnClickListener, INetWorkListener {

    public static final String TAG = "PayAnswerGrabItemFragment";
    private LinearLayout mAddPhotoContainer; // 拍照提交的布局
    RelativeLayout mGrabItemAnswerPicContainer;
    View customView;
    private PayAnswerCommonView mCommonView;
    QuestionModelGson mQuestionModelGson;
    private FitBitmap mPhoto; // 裁剪过的图片
    private ImageView mAnswerPic; // 显示答案的图片
    public static final String SHOW_ANSWER = "show_answer";
    PayAnswerGrabItemController mPayAnswerGrabItemController; // 控制器
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_WIDTH = "image_width";
    public static final String IMAGE_HEIGHT = "image_height";
    public static final String IMAGE_RADIO = "image_radio";
    private boolean haveAnswered; // 是否已回答过
    String mPath; // 拍照返回的图片路径
    /**
     * Read once layout gives the answer container a size; with mHeight it is sent with the
     * submission as the size of the displayed picture.
     */
    int mWidth; // 显示大图的容器宽度
    int mHeight; // 显示大图的容器高度
    /**
     * Handles only what 245, the timeout posted by onPre, and reports it only while the loading
     * dialog is still marked open.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 245:
                    if (isShowDialog) {
                        ToastUtils.show(mActivity, getString(R.string.time_out));
                        closeDialog();
                        isShowDialog = false;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private View view;
    /**
     * True from onPre until a reply, disconnect, error, timeout or destroy clears it.
     */
    boolean isShowDialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wl_pay_answer_grab_item, container, false);
        mGrabItemAnswerPicContainer = (RelativeLayout)view.findViewById(R.id.grab_item_answer_pic_container);
        mAddPhotoContainer = (LinearLayout)view.findViewById(R.id.grab_item_add_photo_container);
        mAnswerPic = (ImageView)view.findViewById(R.id.grab_item_answer_pic);
        ImageView mAddPhoto = (ImageView)view.findViewById(R.id.grab_item_add_photo);
        mCommonView = (PayAnswerCommonView)view.findViewById(R.id.grabItem);
        // Only the add-photo image gets a listener here; the action bar custom view set up in
        // onCreate also reports to onClick.
        mAddPhoto.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCommonView.stopAudio();
        // The controller exists only after a submit, hence the null check.
        if (mPayAnswerGrabItemController != null) {
            mPayAnswerGrabItemController.removeMsgInQueue();
        }
        // clear runs here too, so the shared answer icons do not outlive this view.
        clear();
        PelmetorHandler.getInstance().removeMessage(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layout and question are rebuilt from the current activity intent on every resume.
        showAnswerPicOrNot();
    }

    /**
     * 是否显示答案图片
     */
    private void showAnswerPicOrNot() {
        Intent intent = getActivity().getIntent();
        // A missing extra counts as not answered, which keeps the add-photo view.
        haveAnswered = intent.getBooleanExtra(SHOW_ANSWER, false);
        if (haveAnswered) {
            showAnswerPic(intent);
        } else {
            hideAnswerPic();
        }
        showData(intent);
    }

    private void hideAnswerPic() {
        mAddPhotoContainer.setVisibility(View.VISIBLE); // 展示添加图片的部分
        mGrabItemAnswerPicContainer.setVisibility(View.GONE);
    }

    /**
     * 显示答案图片
     */
    private void showAnswerPic(final Intent intent) {
        mAddPhotoContainer.setVisibility(View.GONE);
        mGrabItemAnswerPicContainer.setVisibility(View.VISIBLE);
        mPath = intent.getStringExtra(IMAGE_PATH);
        mPhoto = PelmeTorImageUtil.getResizedImage(mPath, null, null, 600, false, 0);
        // addAnswerIconInAnswerPic later casts mAnswerPic's drawable to BitmapDrawable, so the
        // picture must be on the view by then.
        PelmeTorImageUtil.autoFixOrientation(mPhoto.getmBitmap(), mAnswerPic, null, mPath, false);

        // Container width is known only after layout, so the icons wait for a layout pass. The
        // listener removes itself and draws only when IMAGE_HEIGHT is non-zero; with a zero or
        // missing height it stays registered and does nothing on each pass.
        mGrabItemAnswerPicContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (intent.getIntExtra(IMAGE_HEIGHT, 0) != 0) {
                    mGrabItemAnswerPicContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mWidth = mGrabItemAnswerPicContainer.getWidth();
                    addAnswerIconInAnswerPic(intent); // 在图片上画上图标
                }
            }
        });

    }

    /**
     * 数据展示
     */
    private void showData(Intent intent) {

        // A non-empty extra replaces the cached text and an empty or missing one falls back to it;
        // with neither, the common view is left unchanged.
        Map<String, String> dataMap = WApplication.jsonDataMap;

        String dataStr = intent.getStringExtra(PayAnswerFragment.GRAB_ITEM_DATA);
        if (StringUtils.isEmpty(dataStr)) {
            dataStr = dataMap.get(PayAnswerFragment.GRAB_ITEM_DATA);
        } else {
            dataMap.put(PayAnswerFragment.GRAB_ITEM_DATA, dataStr);
        }

        if (!StringUtils.isEmpty(dataStr)) {
            // The stored text is the full server reply, so the question is read from its data
            // field.
            JSONObject dataJson = JSONUtils.getJSONObject(dataStr, "data", null);
            mQuestionModelGson = PelmeTorGsonUtil.getModelFromGson(dataJson.toString(), QuestionModelGson.class);
            mCommonView.showData(mQuestionModelGson);
        }

    }

    /**
     * 在答案图片上画上图标
     */
    final void addAnswerIconInAnswerPic(Intent intent) {
        int iconIndex = 1; // 图标的序号
        int imageWidth = intent.getIntExtra(IMAGE_WIDTH, 0);
        int imageHeight = intent.getIntExtra(IMAGE_HEIGHT, 0);
        // Scales to the container width and keeps the aspect ratio. For example, width 720 with a
        // 1080 x 1440 image gives 720 / 1080 x 1440 = 960.
        int curHeight = Math.round((float)mWidth / imageWidth * imageHeight);
        Bitmap bitmap = ((BitmapDrawable)mAnswerPic.getDrawable()).getBitmap();

        // The shown bitmap is replaced by a copy of exactly mWidth x curHeight, and that height is
        // kept in mHeight for submitAnswer.
        bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, curHeight, true);
        mAnswerPic.setImageBitmap(bitmap); // 改变了mHeight后的图
        mHeight = curHeight;
        // One icon per point in WApplication.coordinateAnswerIconSet, numbered from 1 in iteration
        // order; the icons of an earlier resume (every child after the picture) go first.
        mGrabItemAnswerPicContainer.removeViews(1, mGrabItemAnswerPicContainer.getChildCount() - 1);
        for (Point icon : WApplication.coordinateAnswerIconSet) {
            final String audioPath;
            final String text;

            audioPath = icon.getAudioPath();
            text = icon.getText();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float profx = icon.getX();
            float proy = icon.getY();
            float virtureX = (float)mWidth / imageWidth;
            float virtureY = (float)curHeight / imageHeight;
            // Each point's x and y are used directly, rounded, as the icon's left and top margins
            // inside the container.
            layoutParams.leftMargin = Math.round(profx);
            layoutParams.topMargin = Math.round(proy);
            // Each icon view is built with the user's role id from PelmeTorSpUtil.
            final CameraChoiceIconWithSer cameraChoiceIconWithSer = new CameraChoiceIconWithSer(mActivity, PelmeTorSpUtil.getInstance()
                    .getUserRoleId());
            cameraChoiceIconWithSer.setLayoutParams(layoutParams);
            mGrabItemAnswerPicContainer.addView(cameraChoiceIconWithSer);
            // A point without audio is a text note shown as a toast; one with audio gets a new
            // MediaPlayer on each click, released when it has played or cannot be prepared.
            if (StringUtils.isEmpty(audioPath)) {
                cameraChoiceIconWithSer.getIcView().setImageResource(R.drawable.ic_proposzl_txt_nor);
                cameraChoiceIconWithSer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                ImageView iconImageView = cameraChoiceIconWithSer.getIcView();
                iconImageView.setImageResource(R.drawable.ic_proposzl_voice_nor);
                cameraChoiceIconWithSer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(audioPath);
                            mediaPlayer.prepare();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mediaPlayer.release();
                            return;
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();

                    }
                });
            }

            cameraChoiceIconWithSer.getIcSerView().setText(iconIndex++ + "");

        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        Log.i(TAG, "----recycle----");
        // Accepts null and skips a bitmap that is already recycled, so calling it twice does no
        // harm.
        if (bitmap == null) {
            return;
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last shown answer bitmap; the null check covers a view that never got a
        // picture. The pending timeout is dropped below so it cannot fire after destroy.
        BitmapDrawable drawable = (BitmapDrawable)mAnswerPic.getDrawable();
        if (drawable != null) {
            recycleBitmap(drawable.getBitmap());
        }
        System.gc();
        closeDialog();
        isShowDialog = false;
        mHandler.removeMessages(245);

    }

    /**
     * Runs on view destroy, after a successful request 8 or 49, and from the back dialog's reset.
     */
    final void clear() {
        WApplication.coordinateAnswerIconSet.clear();
        WApplication.animationDrawables.clear();
        WApplication.anmimationPlayViews.clear();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.grab_item_add_photo:
                new CameraPopupWindow(mActivity, v, 1);
                break;
            case R.id.grab_item_submit:
                submitQuestion();
                break;
        }

    }

    /**
     * 提交题目
     */
    private void submitQuestion() {
        // Acts only once an answer photo exists and at least one icon was placed; otherwise the
        // click does nothing. The dialog calls reset to submit, building a new controller each
        // time with the question id, photo path, all icon points and the displayed size.
        if (haveAnswered && WApplication.coordinateAnswerIconSet.size() > 0) {
            new AnswerSubmitDialog(mActivity, R.style.DialogTheme, new PayAnswerPhotoViewFragment.ResetView() {

                @Override
                public void reset() {
                    mPayAnswerGrabItemController = new PayAnswerGrabItemController(null, PayAnswerGrabItemFragment.this);
                    mPayAnswerGrabItemController.submitAnswer(mQuestionModelGson.getQuestion_id(), mPath,
                            WApplication.coordinateAnswerIconSet, mWidth, mHeight);
                }
            }).show();
        }
    }

    @Override
    protected void goBack() {
        goPrevious();
    }

    public void goPrevious() {
        // The dialog's reset callback empties the shared collections and reopens the pay answer
        // screen.
        new AbourDialog(mActivity, R.style.DialogTheme, new PayAnswerPhotoViewFragment.ResetView() {

            @Override
            public void reset() {
                clear();
                IntentManager.goToPayAnswerActivity(mActivity, true);
            }

        }).show();
    }

    @Override
    public void onAfter(String response, int requestType) {
        int code = JSONUtils.getInt(response, "code", -1);
        String errMsg = JSONUtils.getString(response, "errmsg", "");
        // Requests 8 and 49 both clear and return to the pay answer screen on code 0. Only 8 also
        // ends the loading dialog and cancels the 245 timeout; on error, 8 shows a fixed failure
        // text and 49 the server's errmsg.
        if (8 == requestType) {
            if (code == 0) {
                clear();
                IntentManager.goToPayAnswerActivity(mActivity, true);
            } else if (isAdded()) {
                ToastUtils.show(mActivity, getString(R.string.submit_failure));
            }
            closeDialog();
            mHandler.removeMessages(245);
            isShowDialog = false;
        } else if (49 == requestType) {
            if (code == 0) {
                clear();
                IntentManager.goToPayAnswerActivity(mActivity, true);
            } else if (isAdded()) {
                ToastUtils.show(mActivity, errMsg);
            }
        }
    }

    @Override
    public void onDisConnect() {
        // The network toast appears only once an answer photo exists; the loading state is reset
        // in every case.
        if (haveAnswered) {
            showNetWorkExceptionToast();
        }
        isShowDialog = false;
        closeDialog();
        mHandler.removeMessages(245);
    }

    @Override
    public void onPre() {
        showDialog(getString(R.string.loading_data));
        isShowDialog = true;
        // 15 000 ms later, message 245 reports a timeout if no callback has cleared isShowDialog
        // by then.
        mHandler.sendEmptyMessageDelayed(245, 15000);
    }

    @Override
    public void onException() {
        // Re-enables the action bar custom view saved in onCreate.
        customView.setEnabled(true);
        closeDialog();
        mHandler.removeMessages(245);
        isShowDialog = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.pay_answer_grab_item_title));
        mActionBar.setCustomView(R.layout.wl_grap_item_custom_action_view);

        // onException uses customView, so it is saved here before any request can start.
        customView = mActionBar.getCustomView();
        customView.setOnClickListener(this);

    }

}
