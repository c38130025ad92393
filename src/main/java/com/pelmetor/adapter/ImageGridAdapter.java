/*
 * Grid adapter that shows a gallery folder's pictures from their file paths. A tap sends message
 * what 1, with the path as obj, to the given handler.
 */
package com.pelmetor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.model.ImageItem;
import com.pelmetor.pelmetor.R;

import java.util.List;

/**
 * The pictures of one gallery folder; a tap posts what 1 with the picture's path to the handler.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageItem> mList;
    private final Handler mHandler;

    public ImageGridAdapter(Context context, List<ImageItem> list, Handler handler) {
        mContext = context;
        mList = list;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false));
        final String path = getItem(position).getImagePath();
        // The loading picture replaces whatever a reused cell showed until the new image arrives.
        image.setImageResource(R.drawable.pay_question_img_loading);
        ImageLoader.loadImage("file://" + path, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.obtainMessage(1, path).sendToTarget();
            }
        });
        return image;
    }
}
