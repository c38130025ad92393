/*
 * Adapter for the question bank list. Each row shows the question's photo, its subject and grade
 * names taken from string arrays, its text, the number of answers, its state and when it was
 * created. A tap on a row opens the answer detail at page 0, passing isQpad(), which a subclass
 * overrides.
 */
package com.pelmetor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.AnswerListItemGson;
import com.pelmetor.pelmetor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the question bank: photo, subject and grade, text, answer count, state and time. A row
 * opens the question's detail at its first page.
 */
public class AnswerListAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * One formatter per adapter, shared by all rows on the UI thread.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private List<AnswerListItemGson> mItems = new ArrayList<AnswerListItemGson>();

    public AnswerListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<AnswerListItemGson> items) {
        // The list is stored as given, not copied, so later changes to it show on the next redraw.
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * The list reports scrolling on every layout as well, so photos cannot wait for it to stop;
     * they load in the background, and a recycled row drops its old load.
     */
    public void setScrolling(boolean scrolling) {
    }

    /** Whether the detail opens as the asker's own question (from the Q-pad). */
    protected boolean isQpad() {
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AnswerListItemGson getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getQuestion_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, so every view is looked up and every field is set
        // again on each bind.
        View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_answer_list, parent, false);
        final AnswerListItemGson item = mItems.get(position);
        Resources res = mContext.getResources();
        ImageView img = (ImageView) v.findViewById(R.id.answer_item_img);
        // The old photo is cleared first so a reused row does not show the previous question's
        // picture while the new one loads.
        img.setImageBitmap(null);
        ImageLoader.loadImage(item.getImg(), img);
        ((TextView) v.findViewById(R.id.answer_item_title)).setText(res.getString(R.string.answer_item_title,
                name(res, R.array.pay_subject_names, item.getSubject()),
                name(res, R.array.pay_grade_names, item.getGradeid())));
        ((TextView) v.findViewById(R.id.answer_item_text)).setText(item.getText());
        ((TextView) v.findViewById(R.id.answer_item_info)).setText(res.getString(R.string.answer_item_info,
                item.getAnswer_count(), name(res, R.array.question_state_names, item.getState()),
                mTimeFormat.format(new Date(item.getCreated() * 1000))));
        // The listener is set again on every bind so a reused row opens its current question, not
        // the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.goToAnswerDetailActivity(mContext, item.getQuestion_id(), 0, isQpad());
            }
        });
        return v;
    }

    private static String name(Resources res, int arrayId, int index) {
        String[] names = res.getStringArray(arrayId);
        // An index outside the array, such as -1 or the array's length, gives "" instead of
        // throwing.
        return index >= 0 && index < names.length ? names[index] : "";
    }
}
