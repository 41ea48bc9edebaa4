/*
 * Shows the list of SMS dialogs and opens SmsMessagesActivity either for a tapped dialog or to
 * compose a new message. onCreate builds the screen once from the sms_dialogs layout through
 * AbstractView and sets up the action bar. onResume then queries SmsProvider.CONTENT_URI_DIALOGS
 * each time the screen returns and swaps in a fresh SmsAdaptor, so it relies on listView from
 * onCreate. The menu action and list taps both go through newMsgIntent, which passes a mode and a
 * row id as extras.
 */
package com.sytenia.sms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class SmsDialogsListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	AbstractView aview;
	Button btnSend;
	Button btnContacs;
	EditText etSms;
	EditText etPhone;
	SmsAdaptor adapter;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aview = new AbstractView(this, R.layout.sms_dialogs);
		// The layout also holds phone and type areas; this screen only lists dialogs, so both are
		// hidden.
		aview.getView(R.id.sms_ll_phone_area, View.class).setVisibility(View.GONE);
		aview.getView(R.id.sms_ll_type_area, View.class).setVisibility(View.GONE);
		listView = aview.getView(R.id.list, ListView.class);
		listView.setOnItemClickListener(this);
		ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.sms);
		ab.setIcon(new ColorDrawable(Color.TRANSPARENT)); //hide icon
		ab.show();

		this.setContentView(aview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) adapter.changeCursor(null); // closes the cursor of the last resume
		// Querying again on every resume makes the list show messages added while
		// SmsMessagesActivity was in front; this cursor stays open until the next resume replaces
		// it.
		final Cursor mCursor = getContentResolver().query(SmsProvider.CONTENT_URI_DIALOGS, null, null, null, null);
		adapter = new SmsAdaptor(this, mCursor, SmsAdaptor.TYPE_DIALOGS);
		listView.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// The item is added without an id, so onOptionsItemSelected recognizes it by comparing its
		// title with the same string resource.
		final MenuItem addService = menu.add(R.string.create_sms);
		addService.setIcon(R.drawable.stat_notify_email_generic);
		addService.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
	        finish();
	        return true;
	    }
		if(getString(R.string.create_sms).equals(item.getTitle())){
			this.onClickNewSms();
			return true;
		}
		return false;
	}

	private void onClickNewSms(){
		// A new message has no dialog row yet, so 0 is sent as the id.
		SmsDialogsListActivity.newMsgIntent(this, SmsMessagesActivity.AS_NEW_MSG, 0);
	}
	
	public static void newMsgIntent(Context context, int mode, long id){
		final Intent intent = new Intent(context, SmsMessagesActivity.class);
		// The mode goes under "as" and the row id under "id"; the id is put as a long, so it has
		// to be read back as a long.
		intent.putExtra("as", mode);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a CursorAdapter this id is the _id of the clicked row from the dialogs query.
		newMsgIntent(this, SmsMessagesActivity.AS_EXISTS_MSG, id);
	}
}
