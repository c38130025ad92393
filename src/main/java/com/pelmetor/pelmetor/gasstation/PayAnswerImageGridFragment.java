/*
 * Shows the images from the activity's image_list extra in a grid and opens the confirm view for
 * the chosen one. ImageGridAdapter is given mHandler and posts what 1 with the image path, which
 * this fragment forwards under IMAGE_PATH. The tag extra is kept so back navigation can reopen the
 * album with it; tag 2 also reads userid and username.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelmetor.R;
import com.pelmetor.adapter.ImageGridAdapter;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ImageItem;

import java.util.List;

/**
 * 显示本地图库的Fragment
 */
public class PayAnswerImageGridFragment extends BaseFragment {

    public static final String IMAGE_PATH = "image_path"; // 图片路径标志
    private List<ImageItem> mDataList; // 数据

    private ImageGridAdapter mImageGridAdapter; // 适配器
    int userid;
    String username;
    int mTag;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.pay_answer_image_grid_title));

        mDataList = (List<ImageItem>)getActivity().getIntent().getSerializableExtra("image_list");
        // mHandler is a field initialiser, so it already exists when onCreate runs even though it
        // is declared below.
        mImageGridAdapter = new ImageGridAdapter(getActivity(), mDataList, mHandler); // 得到适配器
        // 拿到intent
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            // A missing tag defaults to 0, which reads nothing else but is still passed back by
            // goPrevious.
            mTag = intent.getIntExtra("tag", 0);
            switch (mTag) {
                case 2:
                    userid = intent.getIntExtra("userid", 0);
                    username = intent.getStringExtra("username");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wl_pay_answer_image_grid, container, false);

        GridView gridView = (GridView)view.findViewById(R.id.photo_gridview);

        gridView.setAdapter(mImageGridAdapter);

        return view;
    }

    @Override
    protected void goBack() {
        goPrevious();
    }

    /**
     * Back reopens the album view with the same tag instead of finishing this activity.
     */
    public void goPrevious() {
        Bundle parameters = new Bundle();
        parameters.putInt("tag", mTag);
        IntentManager.goToAlbumView(mActivity, parameters);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The adapter's message 1 carries the chosen image path as a String in obj.
                case 1:

                    Bundle parameters = new Bundle();
                    parameters.putString(IMAGE_PATH, (String)msg.obj);
                    IntentManager.goToPhotoViewConfirm(mActivity, parameters);

                    break;

                default:
                    break;
            }
        }

    };

}
