/*
 * Shows the answer photo from the intent's path, scaled to the container's width, and lets the
 * teacher pin notes on it. A tap on the photo moves the pending marker there. The text button, or
 * holding the voice button, then turns that place into a Point in
 * WApplication.coordinateAnswerIconSet and a numbered icon in the container, after which a new
 * place must be tapped. Icons are numbered by their order in mIcons and renumbered after every add
 * and delete. Finish hands the path and the decoded photo's size to the grab screen, while give up
 * or back deletes the photo and clears the shared sets.
 */
package com.pelmetor.pelmetor.gasstation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.WApplication;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.Point;
import com.pelmetor.pelmetor.AnswerAbourDialog;
import com.pelmetor.pelmetor.AnswerSureDialog;
import com.pelmetor.pelmetor.CameraChoiceIconWithSer;
import com.pelmetor.pelmetor.DeleteCameraFrameDialog;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorImageUtil;
import com.pelmetor.util.PelmeTorMediaUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The teacher's answer photo: a tap chooses a place, then a text note or a held-down voice note
 * puts a numbered marker there (WApplication.coordinateAnswerIconSet, in pixels of the photo drawn
 * at the container's width, as the grab screen draws it). A tap on a marker deletes it.
 */
public class PayAnswerPhotoViewFragment extends BaseFragment implements View.OnClickListener,
        PelmeTorMediaUtil.RecordCallback {

    /** What a confirm dialog does on "yes". */
    public interface ResetView {
        void reset();
    }

    private RelativeLayout mContainer;
    private ImageView mImage;
    private ImageView mPending;
    private EditText mTextInput;
    private String mPath;
    /**
     * Size of the decoded bitmap before it is scaled to the container; finish sends this size, and
     * both stay 0 when decoding gives null.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Marker size in pixels, used to keep a whole marker inside the image.
     */
    private int mMarkerSize;
    /**
     * -1 means no place is chosen. placeChosen tests only X, because X and Y are always set and
     * cleared together.
     */
    private float mPendingX = -1;
    private float mPendingY = -1;
    /**
     * Icons in the order they were added; index plus one is the number shown on each.
     */
    private final List<CameraChoiceIconWithSer> mIcons = new ArrayList<CameraChoiceIconWithSer>();

    /** Gives up the answer: the photo and markers are dropped, back to the grabbed question. */
    private final ResetView mGiveUp = new ResetView() {
        @Override
        public void reset() {
            PelmeTorFileUtil.deleteFile(mPath);
            WApplication.coordinateAnswerIconSet.clear();
            WApplication.animationDrawables.clear();
            WApplication.anmimationPlayViews.clear();
            IntentManager.goToGrabItemView(mActivity, new Bundle(), true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.photo_view_title));
        // Each visit starts with no markers, so points left in the shared set are dropped.
        WApplication.coordinateAnswerIconSet.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_answer_photo_view, container, false);
        mContainer = (RelativeLayout) view.findViewById(R.id.photo_view_container);
        mImage = (ImageView) view.findViewById(R.id.photo_view_img);
        mPending = (ImageView) view.findViewById(R.id.photo_view_pending);
        mTextInput = (EditText) view.findViewById(R.id.photo_view_text_input);
        mMarkerSize = getResources().getDimensionPixelSize(R.dimen.answer_marker_size);
        view.findViewById(R.id.photo_view_add_text).setOnClickListener(this);
        view.findViewById(R.id.photo_view_give_up).setOnClickListener(this);
        view.findViewById(R.id.photo_view_finish).setOnClickListener(this);
        view.findViewById(R.id.photo_view_voice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVoiceTouch(event);
            }
        });
        mImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger's release places the marker. Returning true for every event
                // consumes the gesture from ACTION_DOWN on, which is what lets the ACTION_UP
                // arrive here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    choosePlace(event.getX(), event.getY());
                }
                return true;
            }
        });

        mPath = mActivity.getIntent().getStringExtra(PayAnswerGrabItemFragment.IMAGE_PATH);
        // Decodes the photo resized and orientation-fixed; when this gives null, no bitmap is set
        // and the layout listener is never added.
        Bitmap photo = PelmeTorImageUtil.autoFixOrientation(
                PelmeTorImageUtil.getResizedImage(mPath, null, null, 600, false, 0).getmBitmap(), mImage, null, mPath,
                true);
        if (photo != null) {
            mImageWidth = photo.getWidth();
            mImageHeight = photo.getHeight();
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a 600×800 photo in a 1080-wide container is drawn 1080 wide and
                    // round(1080 / 600 × 800) = 1440 high.
                    int width = mContainer.getWidth();
                    // Layout passes before the container is measured report width 0, so the
                    // listener stays until a real width comes, then removes itself and scales only
                    // once.
                    if (width > 0) {
                        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The same size the grab screen gives the photo, so markers land alike.
                        mImage.setImageBitmap(Bitmap.createScaledBitmap(photo, width,
                                Math.round((float) width / mImageWidth * mImageHeight), true));
                    }
                }
            });
        }
        return view;
    }

    /** The next marker goes where the photo was tapped (the marker's centre). */
    final void choosePlace(float x, float y) {
        // Clamps the marker's top-left corner so the whole marker stays on the image. Example:
        // image 1080 wide, marker 60: maxX is 1020; a tap at x 10 gives 10 − 30 = −20, so 0; a tap
        // at 1070 gives 1040, so 1020.
        int maxX = Math.max(0, mImage.getWidth() - mMarkerSize);
        int maxY = Math.max(0, mImage.getHeight() - mMarkerSize);
        mPendingX = Math.max(0, Math.min(maxX, x - mMarkerSize / 2f));
        mPendingY = Math.max(0, Math.min(maxY, y - mMarkerSize / 2f));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPending.getLayoutParams();
        params.leftMargin = Math.round(mPendingX);
        params.topMargin = Math.round(mPendingY);
        mPending.setLayoutParams(params);
        mPending.setVisibility(View.VISIBLE);
    }

    private boolean placeChosen() {
        if (mPendingX < 0) {
            ToastUtils.show(mActivity, getString(R.string.photo_view_choose_place));
            return false;
        }
        return true;
    }

    private boolean onVoiceTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording starts only when a place is already chosen, with a fresh random UUID
                // passed for each recording.
                if (placeChosen()) {
                    PelmeTorMediaUtil.getInstance(true).record(UUID.randomUUID().toString(), this, mActivity);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stop is requested on every release, even when no recording started because no
                // place was chosen.
                PelmeTorMediaUtil.getInstance(true).stopRecord(0f, this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRecordFinished(String path, float seconds) {
        // The voice marker uses empty text and the recording's path, at the pending place.
        addMarker(new Point(mPendingX, mPendingY, "", path));
    }

    final void addMarker(final Point point) {
        // The same Point object is captured below, so the delete dialog removes exactly this entry
        // from the shared set.
        WApplication.coordinateAnswerIconSet.add(point);
        final CameraChoiceIconWithSer icon = new CameraChoiceIconWithSer(mActivity, PelmeTorSpUtil.getInstance()
                .getUserRoleId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.round(point.getX());
        params.topMargin = Math.round(point.getY());
        icon.setLayoutParams(params);
        // A null audio path marks a text note; any other path gets the voice icon.
        icon.getIcView().setImageResource(point.getAudioPath() == null ? R.drawable.ic_proposzl_txt_nor
                : R.drawable.ic_proposzl_voice_nor);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the point leaves the shared set and the icon leaves both the
                // container and mIcons before renumbering, so the numbers stay 1 to n with no
                // gaps.
                new DeleteCameraFrameDialog(mActivity, R.style.DialogTheme, new ResetView() {
                    @Override
                    public void reset() {
                        WApplication.coordinateAnswerIconSet.remove(point);
                        mContainer.removeView(icon);
                        mIcons.remove(icon);
                        numberMarkers();
                    }
                }).show();
            }
        });
        mContainer.addView(icon);
        mIcons.add(icon);
        numberMarkers();
        // Clears the pending place, so each new marker needs a new tap.
        mPending.setVisibility(View.GONE);
        mPendingX = -1;
        mPendingY = -1;
    }

    /**
     * Example: with three markers, deleting the second one makes the third show 2.
     */
    private void numberMarkers() {
        for (int i = 0; i < mIcons.size(); i++) {
            mIcons.get(i).getIcSerView().setText(String.valueOf(i + 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_view_add_text:
                String text = mTextInput.getText().toString().trim();
                // Empty text is checked before the place, so an empty note never uses up the
                // chosen place.
                if (text.length() == 0) {
                    ToastUtils.show(mActivity, getString(R.string.photo_view_text_empty));
                } else if (placeChosen()) {
                    addMarker(new Point(mPendingX, mPendingY, text, null));
                    // The input is cleared only when a marker was actually added.
                    mTextInput.setText("");
                }
                break;
            case R.id.photo_view_give_up:
                new AnswerSureDialog(mActivity, R.style.DialogTheme, mGiveUp).show();
                break;
            case R.id.photo_view_finish:
                // Finish needs at least one marker in the shared set.
                if (WApplication.coordinateAnswerIconSet.isEmpty()) {
                    ToastUtils.show(mActivity, getString(R.string.photo_view_no_marker));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(PayAnswerGrabItemFragment.SHOW_ANSWER, true);
                    bundle.putString(PayAnswerGrabItemFragment.IMAGE_PATH, mPath);
                    // Sends the decoded size, not the size drawn on screen.
                    bundle.putInt(PayAnswerGrabItemFragment.IMAGE_WIDTH, mImageWidth);
                    bundle.putInt(PayAnswerGrabItemFragment.IMAGE_HEIGHT, mImageHeight);
                    IntentManager.goToGrabItemView(mActivity, bundle, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void goBack() {
        goToPrevious();
    }

    /** Back asks whether to give up this answer. */
    public void goToPrevious() {
        // Back only asks; confirming runs mGiveUp, the same action the give-up button uses.
        new AnswerAbourDialog(mActivity, R.style.DialogTheme, mGiveUp).show();
    }
}
