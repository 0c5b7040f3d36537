/*
 * Shows a title-less dialog with a transparent background that lists the menu options and reports
 * the tapped option's text to the hosting context. The constructor casts that context to
 * OverlayMenuListener. onCreate fills the list with OverlayMenuAdapter over the options array, and
 * a tap dismisses the dialog before passing the chosen string on.
 */
package com.miritor.howtodrawprincessqueens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miritor.howtodrawprincessqueens.R;
import com.miritor.howtodrawprincessqueens.adapter.OverlayMenuAdapter;

public class OverlayMenuDialog extends Dialog{
	
	public static final String SAVE = "Save";
	public static final String NEW_IMAGE = "New Image";
	public static final String RESTART_CURRENT_IMAGE = "Restart Current Image";
	public static final String SHARE = "Share";
	public static final String RATE_APP = "Rate App";
	public static final String ABOUT = "About";
	
	/**
	 * This order sets the on-screen order, and taps map position back through this same array, so
	 * inserting or moving an entry changes which string each row reports.
	 */
	public static final String[] options={SAVE, NEW_IMAGE,
		RESTART_CURRENT_IMAGE, "Show Gallery", SHARE, RATE_APP, ABOUT};
	
	public interface OverlayMenuListener {
		public void setOnOverlayItemSelected(String item);
	}
	
	private Context mContext;
	private ListView mListView;
	private OverlayMenuListener mOverlayMenuListener;
	
	public OverlayMenuDialog(Context context) {
		super(context);
		mContext = context;
		// The hosting context must implement OverlayMenuListener, or this cast throws
		// ClassCastException when the dialog is constructed.
		mOverlayMenuListener = (OverlayMenuListener)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dlg_overlay_menu);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// Wrap content sizes the window to the menu list instead of the default dialog width.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		// A transparent window background leaves only the layout's own drawing visible around the
		// list.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ListView listView = (ListView) findViewById(R.id.dlg_om_lv_list);
		OverlayMenuAdapter adapter = new OverlayMenuAdapter(mContext, R.layout.adp_overlay_menu_list, options);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				dismiss();
				mOverlayMenuListener.setOnOverlayItemSelected(options[pos]);
			}
		});
	}
}
