/*
 * Binds rows of an SMS cursor into list items for two screens: a dialogs list and a single
 * conversation's messages. newView inflates the sms_item layout and caches its five child views in
 * a ViewHolder stored as the view's tag. bindView is then called for each row shown; it reads that
 * tag and the current cursor row, and fills, shows or hides fields according to the type fixed at
 * construction. The cursor must hold the SmsDbHelper columns read below, plus _id, which
 * CursorAdapter requires.
 */
package com.sytenia.sms;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.debug.Debug;
import com.sytenia.utils.Utils;

public class SmsAdaptor extends CursorAdapter{
	/**
	 * Display modes passed as type; with any other value bindView leaves the item's views exactly
	 * as they were.
	 */
	public static final int TYPE_DIALOGS = 1;
	public static final int TYPE_MESSAGES = 2;
	
	/**
	 * Child views looked up once per inflated item in newView, so binding a row while scrolling
	 * skips findViewById.
	 */
	static class ViewHolder {
		ImageView ava;
		TextView name;
		TextView date;
		TextView text;
		TextView sent;
	}
	
	private final int layout;
	private final int type;

	Debug debug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};
	
	public SmsAdaptor(Context context, Cursor cursor, int type) {
		super(context, cursor);
		layout = R.layout.sms_item;
		this.type = type;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		debug.log("bindView");
		// Always the holder set in newView, since CursorAdapter binds only views it obtained from
		// newView.
		ViewHolder holder = (ViewHolder)view.getTag();
		
		// getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks
		// a column, so every query fed to this adapter must return all five columns.
		String mch_name = cursor.getString(cursor.getColumnIndexOrThrow( SmsDbHelper.C_NAME ));
		String mch_phone = cursor.getString(cursor.getColumnIndexOrThrow( SmsDbHelper.C_PHONE ));
		Long mch_when = cursor.getLong(cursor.getColumnIndexOrThrow( SmsDbHelper.C_WHEN ));
		String mch_text = cursor.getString(cursor.getColumnIndexOrThrow( SmsDbHelper.C_TEXT ));
		int mch_sent = cursor.getInt(cursor.getColumnIndexOrThrow( SmsDbHelper.C_SENT ));
		
		// Only the dialogs branch shows this name; the stored name comes first, then the phone,
		// then an empty string, all passed to Utils.getFirstNotEmpty.
		String name = Utils.getFirstNotEmpty(mch_name, mch_phone, "");
		if(TYPE_DIALOGS == this.type){
			{
				// Visibility and max lines are set in code on every bind, so the one sms_item
				// layout serves both modes.
				holder.ava.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				holder.text.setMaxLines(1);
				holder.name.setText(name);
				holder.date.setText(Utils.tsToString(mch_when));
				holder.text.setText(mch_text);
				holder.sent.setVisibility(View.GONE);
			}
		}
		if(TYPE_MESSAGES == this.type){
			{
				holder.ava.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.text.setMaxLines(99);
				holder.date.setText(Utils.tsToString(mch_when));
				holder.text.setText(mch_text);
				holder.sent.setVisibility(View.VISIBLE);

				// sent state: 1 = dispatched, -1 = error, anything else = sent
				int textId = R.string.sent;
				switch (mch_sent) {
				case 1:
					textId = R.string.dispatched;
					break;
				case -1:
					textId = R.string.error;
					break;
				}
				holder.sent.setText( textId );
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// With a null parent the root's layout parameters from the XML are not applied, and the
		// list gives the item default ones.
		View v = LayoutInflater.from(context).inflate(R.layout.sms_item, null);
		ViewHolder holder = new ViewHolder();
		holder.ava = (ImageView)v.findViewById(R.id.sms_item_id_ava);
		holder.name = (TextView)v.findViewById(R.id.sms_item_id_name);
		holder.date = (TextView)v.findViewById(R.id.sms_item_id_date);
		holder.text = (TextView)v.findViewById(R.id.sms_item_id_text);
		holder.sent = (TextView)v.findViewById(R.id.sms_item_id_sent);
		v.setTag(holder);
		return v;
	}

}
