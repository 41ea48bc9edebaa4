/*
 * A title bar view with a back control, a title text and an action button. Each constructor calls
 * init, which replaces the no-op controller with the one from getController and listens for clicks
 * on back and button. onClick then forwards those clicks to onTitleBack or onTitleButton. set
 * fills the three views from strings in that order, hiding any view whose string is null or empty.
 */
package com.sytenia.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class Title extends AbstractView implements View.OnClickListener {
	public void set(String back, String title, String button) {
		int[] res = new int[] {R.id.title_back, R.id.title_text, R.id.title_button};	
		String[] strings = new String[] {back, title, button};
		
		for (int i = 0; i < res.length; i ++) {
			// A null or empty string hides the matching view; for example, set(null, "Inbox", "")
			// shows only the title text.
			if (!TextUtils.isEmpty(strings[i])) {
				

				// Only back and button take clicks; init has already attached these listeners.
				if (res[i] != R.id.title_text)
					findViewById(res[i]).setOnClickListener(this);
				setText(res[i], strings[i]);
			} else {
				findViewById(res[i]).setVisibility(View.GONE);
			}
		}
	}

	public Title(Context context) {
		super(context);
		init();
	}

	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Title(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected int layout() {
		return R.layout.title;
	}
	
	/**
	 * This is a fallback with empty handlers, so clicks never hit null before init runs. Field
	 * initializers run before each constructor body, so init's assignment replaces it.
	 */
	private TitleController mController = new TitleController() {
		@Override
		public void onTitleButton() {
		}
		
		@Override
		public void onTitleBack() {
		}
	};

	public void init() {
		mController = getController(TitleController.class);
		final int[] res = new int[] {R.id.title_back, R.id.title_button};									
		for (final int i : res)	{														
			findViewById(i).setOnClickListener(this);											
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other id fall through and are ignored.
		switch(v.getId()) {
		case R.id.title_back:
			mController.onTitleBack();
			break;
		case R.id.title_button:
			mController.onTitleButton();
			break;
		}
	}
}
