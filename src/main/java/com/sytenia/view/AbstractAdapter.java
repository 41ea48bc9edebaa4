/*
 * A base list adapter over an internal object list, which subclasses draw through newView and
 * bindView. getView builds a view only when no recycled one is passed, then binds it every time.
 * refresh copies the new elements into the list and notifies observers. The controller is an
 * untyped object that must be set before getController is called.
 */
package com.sytenia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * The list is owned here; refresh copies elements into it instead of keeping the caller's
	 * list.
	 */
	protected List<Object> mList = new ArrayList<Object>();

	protected abstract void bindView(final int position, final View view);
	protected abstract View newView(final int position);

	public AbstractAdapter(final Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so the same item can get a different id after a refresh.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(position);
		}
		// A recycled view still holds the last item's values, so bindView must set every field it
		// shows.
		bindView(position, view);
		return view;
	}

	/**
	 * Replaces old data with new data.
	 * @param elements New data
	 */
	public void refresh(final List<? extends Object> elements) {
		if (elements == null) {
			// Null is rejected before clear, so the old data stays in place when this throws.
			throw new NullPointerException();
		}
		mList.clear();
		mList.addAll(elements);
		notifyDataSetChanged();
	}

	protected Object mController = null;

	public Object getController() {
		if (mController == null) {
			throw new NullPointerException("getController:Set controller first");
		}
		return mController;
	}

	public void setController(final Object object) {
		if (object == null) {
			throw new IllegalArgumentException("setController:object==null");
		}
		mController = object;
	}

	/**
	 * Returns current context.
	 * @return This mContext
	 */
	public Context getContext() {
		return mContext;
	}
}
