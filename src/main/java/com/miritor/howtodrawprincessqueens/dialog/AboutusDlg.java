/*
 * A dialog whose link button opens the stored address with an ACTION_VIEW intent through the
 * context it was built with. setUrl must run before the button is pressed.
 */
package com.miritor.howtodrawprincessqueens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.miritor.howtodrawprincessqueens.R;

/**
 * About dialog of the welcome screen. Its link button opens the address given to setUrl.
 */
public class AboutusDlg extends Dialog {

	private Context mContext;
	private String mUrl;

	public AboutusDlg(Context context) {
		super(context);
		mContext = context;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_aboutus);

		findViewById(R.id.dlg_about_BtnLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
			}
		});
	}
}
