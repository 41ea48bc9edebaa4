/*
 * Builds StateListDrawables that show the pressed variant while a view is pressed, focused or
 * selected, and the normal variant otherwise. setResource applies the selector as ImageView
 * content, while setBackground and setBackgroundColor apply it as the view background.
 */
package com.sytenia.view;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class Backgroung {
	
	public static void setResource(ImageView view, int resId_normal, int resId_pressed) {
		StateListDrawable newSelector = new StateListDrawable();
		
		Resources resource = view.getResources();

		newSelector.addState(new int[] { android.R.attr.state_pressed },
		resource.getDrawable(resId_pressed));
		newSelector.addState(new int[] { android.R.attr.state_focused },
		resource.getDrawable(resId_pressed));
		newSelector.addState(new int[] { android.R.attr.state_selected },
		resource.getDrawable(resId_pressed));
		// An empty state set matches any state, so it must come last. StateListDrawable uses the
		// first entry that matches, and added first it would hide the pressed variant.
		newSelector.addState(new int[] {},
		resource.getDrawable(resId_normal));
		
		// This sets the image content, so any background the view already has stays as it is.
		view.setImageDrawable(newSelector);
	}
	
	public static void setBackground(View view, int resId_normal, int resId_pressed) {
		StateListDrawable newSelector = new StateListDrawable();
		
		Resources resource = view.getResources();

		newSelector.addState(new int[] { android.R.attr.state_pressed },
		resource.getDrawable(resId_pressed));
		newSelector.addState(new int[] { android.R.attr.state_focused },
		resource.getDrawable(resId_pressed));
		newSelector.addState(new int[] { android.R.attr.state_selected },
		resource.getDrawable(resId_pressed));
		newSelector.addState(new int[] {},
		resource.getDrawable(resId_normal));
		
		view.setBackgroundDrawable(newSelector);
	}
	
	public static void setBackgroundColor(View view, int resId_normal, int resId_pressed) {
		StateListDrawable newSelector = new StateListDrawable();
		
		// These ints are used directly as ARGB color values, not looked up as resources. For
		// example, 0xFFFF0000 draws opaque red, while an R.color id would be read as raw bits.
		ColorDrawable normalDrawable = new ColorDrawable(resId_normal);
		ColorDrawable pressedDrawable = new ColorDrawable(resId_pressed);
		

		newSelector.addState(new int[] { android.R.attr.state_pressed },
		pressedDrawable);
		newSelector.addState(new int[] { android.R.attr.state_focused },
		pressedDrawable);
		newSelector.addState(new int[] { android.R.attr.state_selected },
		pressedDrawable);
		newSelector.addState(new int[] {},
		normalDrawable);
		
		view.setBackgroundDrawable(newSelector);
	}
}
