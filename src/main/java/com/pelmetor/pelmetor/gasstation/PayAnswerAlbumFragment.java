/*
 * Groups every picture in the device's media store by folder name, newest first, and lists each
 * folder with its cover, name and count. A tapped folder's pictures go to the image grid, along
 * with the caller's tag, userid and username extras. Folders are read once in onCreate, before
 * onCreateView builds the list and adapter, so the adapter only reads mFolders and mNames once
 * they are filled. Back goes to the screen that the tag names.
 */
package com.pelmetor.pelmetor.gasstation;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ImageItem;
import com.pelmetor.pelmetor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's picture folders (cover, name, count); a folder opens its pictures. The "tag" extra
 * says what the picture is for: 0 question, 1 answer, 2 chat, 3 profile photo.
 */
public class PayAnswerAlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private int mTag;
    /**
     * Maps each folder name to its pictures. LinkedHashMap keeps insertion order, and it also
     * accepts a null name as a key, so pictures without a bucket name gather in one folder.
     */
    private final Map<String, ArrayList<ImageItem>> mFolders = new LinkedHashMap<String, ArrayList<ImageItem>>();
    /**
     * Folder names in the order first met, which is the order of each folder's most recently
     * modified picture. Adapter positions and click positions both index into this list.
     */
    private final List<String> mNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.pay_answer_album_title));
        mTag = mActivity.getIntent().getIntExtra("tag", 0);
        loadFolders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_answer_album, container, false);
        ListView list = (ListView) view.findViewById(R.id.album_list);
        list.setEmptyView(view.findViewById(R.id.album_empty));
        list.setAdapter(new FolderAdapter());
        list.setOnItemClickListener(this);
        return view;
    }

    private void loadFolders() {
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // When the query gives no cursor, both collections stay empty and the list shows its empty
        // view.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            // Rows without a file path are skipped, so a folder is only created together with its
            // first picture; this keeps images.get(0) in the adapter valid.
            if (path == null) {
                continue;
            }
            // Equal names merge into one folder, whichever order their rows arrive in.
            ArrayList<ImageItem> images = mFolders.get(name);
            if (images == null) {
                images = new ArrayList<ImageItem>();
                mFolders.put(name, images);
                mNames.add(name);
            }
            images.add(new ImageItem(path));
        }
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position matches the adapter's order because both read mNames; the folder's
        // ArrayList is sent as a Serializable.
        bundle.putSerializable("image_list", mFolders.get(mNames.get(position)));
        bundle.putInt("tag", mTag);
        // userid and username are passed through from this screen's own intent, with userid 0 when
        // that extra is missing.
        bundle.putInt("userid", mActivity.getIntent().getIntExtra("userid", 0));
        bundle.putString("username", mActivity.getIntent().getStringExtra("username"));
        IntentManager.goToImageGridView(mActivity, bundle);
    }

    @Override
    protected void goBack() {
        goPrevious();
    }

    /** Back to the screen the picture was for. */
    public void goPrevious() {
        // Tag 3 and any other unlisted value just finish this activity.
        switch (mTag) {
            case 0:
                IntentManager.goToPayAnswerAskView(mActivity, true);
                break;
            case 1:
                IntentManager.goToGrabItemView(mActivity, new Bundle(), true);
                break;
            case 2:
                IntentManager.goBackToChat(mActivity, null);
                break;
            default:
                mActivity.finish();
                break;
        }
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public String getItem(int position) {
            return mNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, otherwise inflates a new one.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(mActivity).inflate(R.layout.item_album_folder, parent, false);
            List<ImageItem> images = mFolders.get(getItem(position));
            ((TextView) row.findViewById(R.id.album_folder_name)).setText(getItem(position));
            ((TextView) row.findViewById(R.id.album_folder_count)).setText(getString(R.string.album_folder_count,
                    images.size()));
            // The first picture is the cover; because the query sorts by DATE_MODIFIED descending,
            // it is the folder's newest picture.
            ImageLoader.loadImage("file://" + images.get(0).getImagePath(),
                    (ImageView) row.findViewById(R.id.album_folder_cover));
            return row;
        }
    }
}
