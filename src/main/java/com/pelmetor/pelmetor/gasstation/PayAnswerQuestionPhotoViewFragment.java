/*
 * Lets the user rotate the photo named by the "image_path" extra and drag a rectangle over it,
 * then writes the cropped region back to the same file and returns to the ask screen with that
 * path. CropView reports the finished rectangle through DemoCallback into the left, top, width and
 * height fields, which the submit branch of onClick reads. Each rotation overwrites the file at
 * once, while backing out deletes it. onCreateView must bind the views, run showPhoto and enable
 * the drawing cache before submit can capture the shown pixels.
 */
package com.pelmetor.pelmetor.gasstation;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.CropView;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.FitBitmap;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorImageUtil;
import com.pelmetor.pelmetor.R;

/**
 * 
 * 功能描述: 问答页查看照片Fragment
 */
public class PayAnswerQuestionPhotoViewFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = PayAnswerQuestionPhotoViewFragment.class.getSimpleName();
	/**
	 * Bundle key for the path sent back to the ask screen; the incoming path uses a different key,
	 * "image_path".
	 */
	public static final String QUESTION_IMG_PATH = "quesiton_img_path";
	private TextView mBackBtn;
	private TextView mSubmitBtn;
	private Button mLeftBtn;
	private Button mRightBtn;
	private CropView mPhotoImage;
	private FitBitmap mPhoto;
	/**
	 * Set to 90 or -90 on each rotate call rather than accumulated, because every turn is applied
	 * to the already rotated bitmap.
	 */
	private int degree = 0;
	/**
	 * Path of the file being edited; rotate and submit overwrite it and goPrevious deletes it.
	 */
	private String path;
	/**
	 * Crop rectangle in view pixels, written by DemoCallback when the finger lifts; all start at
	 * 0.
	 */
	int left, top, height, width;

	/**
	 * Requires the view to hold a BitmapDrawable; any other drawable type fails the cast.
	 */
	private Bitmap getBitMapFromView(ImageView view) {
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		Bitmap bitmap = drawable.getBitmap();// 获取位图
		return bitmap;
	}

	private void rotate(int id) {
		if (id == R.id.bt_cap_edit_turn_right) {
			this.degree = 90;
		} else {
			this.degree = -90;
		}
		Bitmap mBitmap = getBitMapFromView(mPhotoImage);
		if (mBitmap != null) {
			Matrix mMatrix = new Matrix();
			// A quarter turn swaps the sides, so a 600x400 bitmap becomes 400x600.
			mMatrix.postRotate(degree);
			Bitmap newBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
			// The source is recycled only after the rotated copy has been built from it.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			mPhotoImage.setImageBitmap(newBitmap);

			PelmeTorImageUtil.saveFile(path, newBitmap);
		}
	}

	private void showPhoto() {
		path = getActivity().getIntent().getStringExtra("image_path");
		if (!StringUtils.isEmpty(path)) {
			// Loads a reduced copy through PelmeTorImageUtil, then hands it with the path to
			// autoFixOrientation, which puts it into mPhotoImage.
			mPhoto = PelmeTorImageUtil.getResizedImage(path, null, null,
					600, false, 0);
			// 旋转
			PelmeTorImageUtil.autoFixOrientation(mPhoto.getmBitmap(),
					mPhotoImage, null, path, true);
		}
	}

	@Override
	protected void goBack() {
		goPrevious();
	}
	/**
	 * 删除图片，返回提问界面
	 */
	public void goPrevious() {
		PelmeTorFileUtil.deleteFile(path);
		ImageLoader.recycleBitmap(mPhotoImage);
		IntentManager
				.goToPayAnswerAskView(mActivity, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cap_edit_back:
			goPrevious();
			break;
		case R.id.tv_cap_edit_submit:
			// The fields start at 0, so this passes even with no rectangle drawn; a zero width or
			// height then makes createBitmap throw, the catch yields null and the file is left as
			// it was.
			if(left < 0 || top < 0 || height < 0 || width < 0) {
				ToastUtils.show(mActivity, "请滑动手指选定问题区域");
				return;
			}
			// The outline is turned off and the view invalidated so that the captured drawing does
			// not include it.
			mPhotoImage.setmDrawRect(false);
			mPhotoImage.invalidate();
			Bitmap mClipBitmap = mPhotoImage.getDrawingCache();
			// Scaling to the view's own size puts the bitmap in the same coordinates as the
			// CropView rectangle.
			Bitmap mScaleBitmap = Bitmap.createScaledBitmap(mClipBitmap, mPhotoImage.getWidth(), mPhotoImage.getHeight(), false);
			// Example: in a 720x960 view, left 100, top 200, width 300, height 400 fits (400 ≤
			// 720, 600 ≤ 960) and is cropped; left 500 with width 300 reaches 800 > 720, so no
			// crop is made.
			if(height > mScaleBitmap.getHeight() || height + top > mScaleBitmap.getHeight() || 
					width > mScaleBitmap.getWidth() || width + left > mScaleBitmap.getWidth()) {
				mClipBitmap = null;
			} else {
				try {
					mClipBitmap = Bitmap.createBitmap(mScaleBitmap, left, top, width, height);
				} catch (Exception e) {
					mClipBitmap = null;
				}
			}
			// When no crop was made the file keeps its last saved content, yet its path is still
			// sent back below.
			if(mClipBitmap != null) {
				PelmeTorImageUtil.saveFile(path, mClipBitmap);
			}
			Bundle mBundle = new Bundle();
			mBundle.putString(QUESTION_IMG_PATH, path);
			IntentManager.goToPayAnswerAskView(mActivity, mBundle, true);
			break;
		case R.id.bt_cap_edit_turn_left:
		case R.id.bt_cap_edit_turn_right:
			rotate(v.getId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo_edit_layout,
				container, false);
		mBackBtn = (TextView) v.findViewById(R.id.tv_cap_edit_back);
		mSubmitBtn = (TextView) v.findViewById(R.id.tv_cap_edit_submit);
		mLeftBtn = (Button) v.findViewById(R.id.bt_cap_edit_turn_left);
		mRightBtn = (Button) v.findViewById(R.id.bt_cap_edit_turn_right);
		mPhotoImage = (CropView) v.findViewById(R.id.iv_cap_edit_img);
		
		mBackBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// Runs after the views are bound because showPhoto draws into mPhotoImage.
		showPhoto();
		// Needed for getDrawingCache in the submit branch of onClick.
		mPhotoImage.setDrawingCacheEnabled(true);
		mPhotoImage.setOnUpCallback(new DemoCallback());
		return v;
	}
	
	class DemoCallback implements CropView.OnUpCallBack {

		@Override
		public void onRectFinished(Rect rect) {
			left = rect.left;
			top = rect.top;
			height = rect.height();
			width = rect.width();
		}
		
	}
}
