/*
 * Runs the launch screen: it sizes and wires three main buttons that, once external-storage
 * permission is granted, leave for a random drawing, the MainActivity screen or the GridActivity
 * grid, plus link and about buttons. Each resume clears the shared paths in Constants and calls
 * loadAdView. That method reads two flag and timestamp pairs from the preferences opened in
 * onCreate to decide whether to load an interstitial and make the blinking notification button
 * available. Permission requests carry a per-button code so that onRequestPermissionsResult can
 * resume the same action. A Back press opens a quit dialog unless the launching intent set the
 * response flag.
 */
package com.miritor.howtodrawprincessqueens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miritor.howtodrawprincessqueens.dialog.AboutusDlg;
import com.miritor.howtodrawprincessqueens.utility.Constants;

import java.util.Random;

@SuppressLint("SetJavaScriptEnabled")
public class WelcomeActivity extends Activity implements AdView.NotificationListener {
	/**
	 * Request codes passed to Mpermission and matched in onRequestPermissionsResult; each must
	 * stay distinct so that a grant resumes the button that asked for it.
	 */
	public final int START_BUTTON_PERMISSION_CODE = 0;
	public final int BROWSE_BUTTON_PERMISSION_CODE = 1;
	public final int GALLERY_BUTTON_PERMISSION_CODE = 2;
	private static final String TAG = "WelcomeActivity";
	RelativeLayout welcomeLayout;
	static final String URL_HELP = "market://details?id=com.miritor.howtodrawprincessqueens";
	private static final String URL_PARADISE = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
	private static final String URL_PARADISE_WEB = "https://www.publisher.example/?com.miritor.howtodrawprincessqueens";
	static final int DIALOG_IMAGE_MENU = 2;
	/**
	 * Taken from the launching intent's DrawPictureAct.KEY_RESPONCE_FLAG extra; while true, the
	 * next key press skips the quit dialog and the flag is cleared.
	 */
	private boolean mResponce = false;
	private Button mBtnLink1, mBtnLink2, mBtnLink3;
	private Button mBtnAbout;
	private Button mBtnNotification;
	private AdView adView;
	int width;
	int height;
	Mpermission mpermission;
	/**
	 * 12 hour ad show code start
	 */
	// For 12 Hour
	public static final String PREF_NAME_12_HOUR = "12HourSharePref";
	private boolean mFlag12Hour = false;
	public static final String FLAG_12_HOUR = "Flag12Hour";
	public static final String DATE_12HOUR = "Date12Hour";
	public static final String PREF_NAME = "12HourSharePref";
	public static int PRIVATE_MODE_12_HOUR = MODE_PRIVATE;
	/**
	 * Static, and both this and editor are assigned in onCreate, so loadAdView depends on onCreate
	 * having run first.
	 */
	static SharedPreferences sharePre;
	private SharedPreferences.Editor editor;
	// for 30 Min
	private boolean mFlag30Min = false;
	public static final String FLAG_30MIN = "Flag30Min";
	public static final String DATE_30MIN = "Date30Min";
	/**
	 * 12 hour ad show code end
	 */

	private boolean mShowNotificationButton;
	private InterestitialAd ad;
	public static final String PICTURE_INDEX = "PictureIndex";

	@Override
	protected void onResume() {
		// Clears the shared paths before the ad check; adView is then hidden so that an ad view
		// shown during loading only appears again once the notification button is tapped.
		Constants.current_path = "";
		Constants.current_path_template = "";
		super.onResume();
		loadAdView();
		adView.setVisibility(View.GONE);

	}

	/**
	 * A set 30-minute flag wins over the 12-hour flag, and each is gated by its own
	 * elapsed-seconds limit; with neither flag set the ad loads on every call. Whenever it loads,
	 * both flags and both timestamps are reset and committed, so the next resume loads again
	 * unless a flag is set anew.
	 */
	private void loadAdView() {
		mFlag12Hour = sharePre.getBoolean(FLAG_12_HOUR, false);
		long time = sharePre.getLong(DATE_12HOUR, 0);
		// A stored time of 0 makes the difference the whole epoch time in seconds, which passes
		// either limit.
		long diff_seconds = (System.currentTimeMillis() - time) / 1000;
		long checkLimit = 7200;
		// For 30 min
		mFlag30Min = sharePre.getBoolean(FLAG_30MIN, false);
		long time30Min = sharePre.getLong(DATE_30MIN, 0);
		long diff_seconds_30Min = (System.currentTimeMillis() - time30Min) / 1000;
		long checkLimit_30Min = 600;
		if (mFlag30Min) {
			// Example: a timestamp saved 300 seconds ago gives diff_seconds_30Min 300, below the
			// 600-second limit, so nothing loads and the stored flags stay as they were.
			if (checkLimit_30Min <= diff_seconds_30Min) {
				ad = new InterestitialAd(this);
				ad.loadAd();
				adView.setVisibility(View.VISIBLE);
				editor.putBoolean(FLAG_30MIN, false);
				editor.putLong(DATE_30MIN, 0);
				editor.putBoolean(FLAG_12_HOUR, false);
				editor.putLong(DATE_12HOUR, 0);
				editor.commit();
				mShowNotificationButton = true;
			}
		} else if (mFlag12Hour) {
			if (checkLimit <= diff_seconds) {
				ad = new InterestitialAd(this);
				ad.loadAd();
				adView.setVisibility(View.VISIBLE);
				editor.putBoolean(FLAG_30MIN, false);
				editor.putLong(DATE_30MIN, 0);
				editor.putBoolean(FLAG_12_HOUR, false);
				editor.putLong(DATE_12HOUR, 0);
				editor.commit();
				mShowNotificationButton = true;
			}
		} else {
			ad = new InterestitialAd(this);
			ad.loadAd();
			adView.setVisibility(View.VISIBLE);
			editor.putBoolean(FLAG_30MIN, false);
			editor.putLong(DATE_30MIN, 0);
			editor.putBoolean(FLAG_12_HOUR, false);
			editor.putLong(DATE_12HOUR, 0);
			editor.commit();
			mShowNotificationButton = true;
		}
	}

	/**
	 * Callback from AdView: the button shows only when the caller passes true and loadAdView has
	 * loaded an ad since this activity was created; otherwise it is hidden.
	 */
	@Override
	public void notificationBtnShow(boolean flag) {

		if (flag) {
			if (mShowNotificationButton) {
				mBtnNotification.setVisibility(View.VISIBLE);
			} else {
				mBtnNotification.setVisibility(View.GONE);
			}
		} else {
			mBtnNotification.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, otherwise
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		freeMemory();
		mpermission=new Mpermission(this);
		// Opens the preference file shared by both ad timers; PREF_NAME and PREF_NAME_12_HOUR hold
		// the same string.
		sharePre = getSharedPreferences(PREF_NAME, PRIVATE_MODE_12_HOUR);
		editor = sharePre.edit();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(DrawPictureAct.KEY_RESPONCE_FLAG)) {
			mResponce = bundle.getBoolean(DrawPictureAct.KEY_RESPONCE_FLAG);
		}
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
		ImageButton start = (ImageButton) findViewById(R.id.startBtn);
		ImageButton browse = (ImageButton) findViewById(R.id.browseBtn);
		ImageButton galleryButton = (ImageButton) findViewById(R.id.galleryBtn);
		mBtnNotification = (Button) findViewById(R.id.btn_notification);
		// Fades the notification button from opaque to transparent over 1000 ms and back, forever,
		// so it blinks on a two-second cycle; it starts hidden until notificationBtnShow reveals
		// it.
		Animation anm = new AlphaAnimation(1.0f, 0.0f);
		anm.setDuration(1000);
		anm.setInterpolator(new LinearInterpolator());
		anm.setRepeatCount(Animation.INFINITE);
		anm.setRepeatMode(Animation.REVERSE);
		mBtnNotification.startAnimation(anm);
		adView = (AdView) findViewById(R.id.myAdView);
		mBtnNotification.setVisibility(View.GONE);
		mBtnNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping stops the blinking, hides the button and shows the ad view that onResume
				// hid.
				mBtnNotification.clearAnimation();
				mBtnNotification.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);

			}
		});
		mBtnLink1 = (Button) findViewById(R.id.act_main_BtnLink1);
		mBtnLink2 = (Button) findViewById(R.id.act_main_BtnLink2);
		mBtnLink3 = (Button) findViewById(R.id.act_main_BtnLink3);
		mBtnAbout = (Button) findViewById(R.id.act_main_BtnAbout);
		mBtnLink1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUrl(URL_HELP);
			}
		});
		mBtnLink2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUrl(URL_PARADISE);
			}
		});
		mBtnLink3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUrl(URL_PARADISE_WEB);
			}
		});
		mBtnAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutusDlg aboutusDlgFrag = new AboutusDlg(WelcomeActivity.this);
				aboutusDlgFrag.setUrl(URL_PARADISE);
				aboutusDlgFrag.show();
			}
		});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// Each main button is two thirds of the screen width and an eighth of its height, centred;
		// for example, 1080x1920 gives 720x240 buttons, with the first one 640 px from the top.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				width - (width / 3), height / 8);
		params1.topMargin = height / 3;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		start.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				width - (width / 3), height / 8);
		// The gap between stacked buttons is a third of the button height, 80 px in the example
		// above; browse and gallery are chained under the start button with BELOW rules.
		params2.topMargin = params1.height / 3;
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.addRule(RelativeLayout.BELOW, start.getId());
		browse.setLayoutParams(params2);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				width - (width / 3), height / 8);
		params3.topMargin = params1.height / 3;
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.BELOW, browse.getId());
		galleryButton.setLayoutParams(params3);
		// All three main buttons follow one pattern: run the action if storage access is already
		// granted, else request it with the button's own code and let onRequestPermissionsResult
		// continue.
		OnClickListener startClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (mpermission.checkPermissionForExternalStorage()) {
					performPlay();
				}else {
					mpermission.requestPermissionForExternalStorage(START_BUTTON_PERMISSION_CODE);
				}

			}
		};
		start.setOnClickListener(startClickListener);
		galleryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mpermission.checkPermissionForExternalStorage()) {
					galleryPerform();
				}else {
					mpermission.requestPermissionForExternalStorage(GALLERY_BUTTON_PERMISSION_CODE);
				}

			}

		});
		browse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mpermission.checkPermissionForExternalStorage()) {
					browsePerform();
				}else {
					mpermission.requestPermissionForExternalStorage(BROWSE_BUTTON_PERMISSION_CODE);
				}

			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown() : mResponce : "+mResponce);
		// While mResponce is false every key event is consumed here and only Back opens the quit
		// dialog; once it is true, the flag is cleared and this one event goes to the default
		// handling.
		if (!mResponce) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.app_name));
				alert.setIcon(R.drawable.app_icon);
				alert.setMessage("Are You Sure You Want To Quit?");
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						});
				alert.setNegativeButton("Rate App",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Tries the Play Store app scheme first and falls back to the web
								// page when no app handles it.
								String appName = getPackageName();
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ appName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ appName)));
								}

							}
						});
				alert.show();
			}

			return true;
		} else {
			mResponce = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Releases the background bitmaps of a view tree and removes its children.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		BitmapDrawable drawable = (BitmapDrawable) view.getBackground();
		if (drawable != null) {
			drawable.getBitmap().recycle();
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
		System.gc();
	}

	/**
	 * Each of the three actions clears the shared paths in Constants, starts its screen and
	 * finishes this one, with transition animations switched off.
	 */
	void galleryPerform() {
		System.gc();
		Constants.current_path="";
		Constants.current_path_template="";
		Constants.GridIntentType="Welcome";
		Intent i = new Intent(this, GridActivity.class);
		startActivity(i);
		finish();

		overridePendingTransition(0, 0);
	}
	void browsePerform() {
		System.gc();
		Constants.current_path="";
		Constants.current_path_template="";
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();

		overridePendingTransition(0, 0);
	}
	void performPlay() {
		System.gc();
		Constants.current_path="";
		Constants.current_path_template="";
		// Picks a uniform index in 0..length-1; for example, 6 entries give nextInt(6), so 0 to 5.
		// An empty Imagetype would make nextInt(0) throw.
		int min=0;
		int max = Constants.Imagetype.length-1;
		Random r = new Random ();
		int  position= r.nextInt(max-min+1) + min;

		Intent intentnew=new Intent(getApplicationContext(),DrawPictureAct.class);
		intentnew.putExtra(Constants.BUNDLE_KEY_LOAD_IMAGE,Constants.Imagetype[position]);
		startActivity(intentnew);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Runs pending finalizers and requests collection; the runtime treats these calls as hints, so
	 * memory is not guaranteed to be freed.
	 */
	public static void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Opens the URL in whatever app handles it, and shows a toast instead of crashing when none
	 * does.
	 */
	private void navigateUrl(String url){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "No app found to open this link", Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is cancelled, takes the toast path just like
		// a denial; codes other than the three are ignored.
		switch (requestCode) {
			case START_BUTTON_PERMISSION_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					performPlay();
				} else {
					Toast.makeText(this, "Please Allow permission to save work", Toast.LENGTH_SHORT).show();
				}
				break;
			case BROWSE_BUTTON_PERMISSION_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					browsePerform();
				} else {
					Toast.makeText(this, "Please Allow permission to save work", Toast.LENGTH_SHORT).show();
				}
				break;
			case GALLERY_BUTTON_PERMISSION_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					galleryPerform();
				} else {
					Toast.makeText(this, "Please Allow permission to save work", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

}
