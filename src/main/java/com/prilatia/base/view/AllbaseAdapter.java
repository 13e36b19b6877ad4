package com.prilatia.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over the list it is given. The list is kept, not copied, so a caller that changes it
 * and calls notifyDataSetChanged sees the change; subclasses read it as lists and build each row
 * in getItemView.
 */
public abstract class AllbaseAdapter<T> extends BaseAdapter {
	protected List<T> lists;

	public AllbaseAdapter(List<T> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// lists must not be null; its size is read on every call, so changes show after
		// notifyDataSetChanged.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	/**
	 * convertView is a recycled row to reuse, or null when a new one must be built.
	 */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
