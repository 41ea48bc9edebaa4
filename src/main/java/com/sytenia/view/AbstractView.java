/*
 * A FrameLayout base that inflates a layout into itself when constructed and offers helpers that
 * find a child by id to set its background, image, text, size or colour. When the child is
 * missing, these helpers log through mDebug instead of throwing. Subclasses override layout() to
 * supply the resource used by the one-argument and attribute constructors. The (Context, int)
 * constructor takes the resource directly. getView, getListView and getController return unchecked
 * casts to the caller's type.
 */
package com.sytenia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.debug.Debug;
import com.sytenia.utils.Utils;

public class AbstractView extends FrameLayout {

	Debug mDebug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};
	
	public AbstractView(Context context) {
		super(context);
		// layout() is called from the constructor before a subclass's own fields are initialised,
		// so an override must return a constant rather than read instance fields.
		LayoutInflater.from(context).inflate(layout(), this);
	}
	
	protected int layout() {
		// The base version always throws, so a subclass built through a constructor that calls
		// layout() must override it.
		Utils.asssert(false);
		return -1;
	}

	/**
	 * Inflates the given layout instead of layout().
	 * @param context Context
	 * @param layout Layout resource
	 */
	public AbstractView(Context context, int layout) {
		super(context);
		LayoutInflater.from(context).inflate(layout, this);
	}

	public AbstractView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layout(), this);
	}

	public AbstractView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(layout(), this);
	}
	
	public void setViewBackground(final int id, final int res_id) {
		final View v = findViewById(id);
		if (v != null) {
			v.setBackgroundResource(res_id);
		} else {
			mDebug.log("setViewBackground(int id, int res), v==null, res_id: " + res_id);
		}
	}
	
	public void setViewBackground(final int id, final Drawable d) {
		final View v = findViewById(id);
		if (v != null) {
			v.setBackgroundDrawable(d);
		} else {
			mDebug.log("setViewBackground(int id, Drawable d), v==null");
		}
	}
	
	public void setImageResource(final int id, final int res_id) {
		final ImageView v = (ImageView) findViewById(id);
		if (v != null) {
			v.setImageResource(res_id);
		} else {
			mDebug.log("setImageResource(int id, int res), v==null, res_id: " + res_id);
		}
	}
	
	public void setImageDrawable(final int id, final Drawable d) {
		final ImageView v = (ImageView) findViewById(id);
		if (v != null) {
			v.setImageDrawable(d);
		} else {
			mDebug.log("setImageResource(int id, Drawable d), v==null");
		}
	}	
	
	public CharSequence getText(final int id) {
		// Starts as "" so a missing view yields an empty string instead of null.
		CharSequence result = "";
		final TextView v = (TextView) findViewById(id);
		if (v != null) {
			result = v.getText();
		} else {
			mDebug.log("setText(), v==null, res_id: " + id);
		}
		return result;
	}

	public void setText(final int id, final int res_id) {
		final TextView v = (TextView) findViewById(id);
		if (v != null) {
			v.setText(res_id);
		} else {
			mDebug.log("setText(), v==null, res_id: " + res_id);
		}

	}

	public void setText(final int id, final String string) {

		final TextView v = (TextView) findViewById(id);
		// A null string is logged and skipped, so the view keeps its previous text.
		if (v != null && string != null) {
			v.setText(string);
		} else {
			mDebug.log("setText(), v==null || string==null, string: " + string);
		}
	}
	
	public void setTextSize(final int id, final int size) {
		final TextView v = (TextView) findViewById(id);
		// The size is applied in dip. Zero or negative sizes are skipped and only logged.
		if (v != null && size > 0) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		} else {
			mDebug.log("setTextSize(), v==null || size<0, size: " + size);
		}

	}
	
	public void setTextColor(final int id, final int color) {
		final TextView v = (TextView) findViewById(id);
		if (v != null) {
			v.setTextColor(color);
		} else {
			mDebug.log("setTextColor(), v==null, size: " + color);
		}
	}
	
	public <T> T getView(int id, Class<T> clazz) {
		// The cast is unchecked, so a wrong class fails with ClassCastException at the caller's
		// assignment. A missing id returns null.
		if (clazz == null || id < 0) {
			throw new IllegalArgumentException();
		}
		return (T) findViewById(id);
	}

	/**
	 * Returns current list. 
	 * @return The view with id android.R.id.list
	 */
	public ListView getListView() {
		// Unlike the setters, a missing list is an error and throws IllegalStateException.
		final ListView list = (ListView) findViewById(android.R.id.list);
		if (list == null) {
			throw new IllegalStateException("There is no view with id android.R.id.list");
		}
		return list;
	}
	
	public ListView getListView(final int res) {
		final ListView list = (ListView) findViewById(res);
		if (list == null) {
			throw new IllegalStateException("There is no view with id: " + res);
		}
		return list;
	}
	
	public <T> T getController(Class<T> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException();
		}
		// Returns the view's Context cast to T. This works only when the view was created with a
		// Context, such as an Activity, that implements the requested type.
		return (T) getContext();
	}
}
