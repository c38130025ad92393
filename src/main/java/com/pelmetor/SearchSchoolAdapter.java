/*
 * Fills a list with university names, one text view per UnivGson, and treats a null list as empty.
 */
package com.pelmetor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetor.model.UnivGson;

import java.util.List;

/**
 * The university names found by SearchSchoolFragment; the list may be null (nothing searched yet).
 */
public class SearchSchoolAdapter extends BaseAdapter {

	private final SearchSchoolFragment fragment;
	private final List<UnivGson> list;

	public SearchSchoolAdapter(SearchSchoolFragment fragment, List<UnivGson> list) {
		this.fragment = fragment;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the list never calls getItem, getItemId or getView,
		// which do not check for null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated once and reused, and its root is cast straight to TextView, so
			// item_search_school must be a single TextView.
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_search_school, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
