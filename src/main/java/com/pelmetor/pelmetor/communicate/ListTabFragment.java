/*
 * onCreateView inflates the given layout and wires the list, its empty view, the adapter and row
 * clicks. onResume builds a fresh ChatMsgController with this fragment as listener and then calls
 * refresh, and onPause clears that controller's queue. Subclasses hand over rows through setRows
 * and fill each recycled row view in bindRow.
 */
package com.pelmetor.pelmetor.communicate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.manager.INetWorkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-screen tab that lists rows (the conversations, the contacts): its list with an empty
 * view, one row layout filled by bindRow, and a ChatMsgController while it shows.
 */
public abstract class ListTabFragment<T> extends BaseFragment implements INetWorkListener {
    private final int mLayout;
    private final int mListId;
    private final int mEmptyId;
    private final int mRowLayout;
    protected ListView mList;
    /**
     * This is null until the first onResume and is replaced on every resume.
     */
    protected ChatMsgController mController;
    private final RowAdapter mAdapter = new RowAdapter();

    protected ListTabFragment(int layout, int listId, int emptyId, int rowLayout) {
        mLayout = layout;
        mListId = listId;
        mEmptyId = emptyId;
        mRowLayout = rowLayout;
    }

    /** Shows the rows kept on the device. */
    protected abstract void refresh();

    protected abstract void bindRow(View row, T item);

    protected abstract void onRowClick(T item);

    /**
     * The adapter keeps this list itself rather than a copy, and rows must not be null because
     * getCount calls size on it.
     */
    protected void setRows(List<T> rows) {
        mAdapter.mData = rows;
        mAdapter.notifyDataSetChanged();
    }

    protected T row(int position) {
        return mAdapter.getItem(position);
    }

    /**
     * Back on a tab closes the whole hosting activity.
     */
    @Override
    protected void goBack() {
        mActivity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayout, container, false);
        mList = (ListView) view.findViewById(mListId);
        mList.setEmptyView(view.findViewById(mEmptyId));
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onRowClick(mAdapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is created before refresh because a subclass's refresh may send requests
        // through it.
        mController = new ChatMsgController(null, this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the controller created in onResume, and the next resume replaces it.
        mController.removeMsgInQueue();
    }

    @Override
    public void onPre() {
    }

    @Override
    public void onException() {
    }

    @Override
    public void onDisConnect() {
    }

    private class RowAdapter extends BaseAdapter {
        private List<T> mData = new ArrayList<T>();

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public T getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever setRows replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still shows its previous item, so bindRow must set every view it
            // uses.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(mRowLayout, parent, false);
            }
            bindRow(convertView, getItem(position));
            return convertView;
        }
    }
}
