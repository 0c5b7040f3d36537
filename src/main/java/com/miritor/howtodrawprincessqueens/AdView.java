/*
 * Shows an ad inside a WebView, with a close button and a later button, on top of the host screen.
 * The two-argument constructor starts LoadData off the main thread; its doInBackground fetches
 * text with getPageContent, and its onPostExecute either shows that text as a script in the
 * WebView or hides the ad. In both cases it tells the host through NotificationListener. Taps on
 * links inside the ad open through an ACTION_VIEW intent and hide the view. The close and later
 * buttons store flags and a timestamp in private SharedPreferences before hiding the view.
 */
package com.miritor.howtodrawprincessqueens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class AdView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout mAdView;
	private LayoutInflater mInflater;
	private WebView mWebView;
	private Button bClose;
	private Button bLater;
	private String serverURL = "https://adserver.example/am";
	private String adURL;
	/**
	 * Value in milliseconds: 10 * 60 * 1000 = 600000, which is ten minutes.
	 */
	public static final long BUTTON_30_MIN_DELAYED = 10 * 60 * 1000;
	/**
	 * Value in milliseconds: 2 * 60 * 60 * 1000 = 7200000, which is two hours.
	 */
	public static final long BUTTON_12_HOUR_DELAYED = 2 * 60 * 60 * 1000;
	/**
	 * Reassigned on every button click in onClick rather than kept open between clicks.
	 */
	private SharedPreferences sharePre;
	private SharedPreferences.Editor editor;
	/**
	 * Set only by the two-argument constructor, which is also the only place LoadData is started;
	 * onPostExecute calls it on every path.
	 */
	private NotificationListener mNotificationListener;

	public interface NotificationListener {
		void notificationBtnShow(boolean show);
	}

	/**
	 * Hides both buttons until LoadData has decided whether there is an ad to show.
	 */
	public AdView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.adURL = serverURL+"/www/delivery/al.php?zoneid=53&layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0&shiftv=0&closebutton=f&nobg=t&noborder=t";
		// The host context must implement NotificationListener; any other context makes this cast
		// throw ClassCastException.
		mNotificationListener = (NotificationListener) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because this view is passed as the root, inflate attaches the layout to it and returns
		// that root, so mAdView is this AdView itself.
		mAdView = (RelativeLayout) mInflater.inflate(R.layout.interestitial_ad, this);
		mWebView = (WebView) mAdView.findViewById(R.id.adWebView);
		bClose = (Button) mAdView.findViewById(R.id.baclose);
		bClose.setOnClickListener(this);
		bClose.setVisibility(View.INVISIBLE);
		bLater = (Button) mAdView.findViewById(R.id.button_later);
		bLater.setOnClickListener(this);
		bLater.setVisibility(View.INVISIBLE);
		mWebView.setWebViewClient(new MyBrowser());
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Only a failure in execute itself is caught here; errors on the worker thread are handled
		// inside LoadData.
		try {
			new LoadData().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the zone URL straight into the WebView without a background fetch. It leaves the
	 * buttons at their layout visibility and sets neither MyBrowser nor the listener.
	 */
	public AdView(Context context, AttributeSet attrs, int defaultZone) {

		super(context, attrs);
		this.adURL = serverURL+"/www/delivery/al.php?zoneid="+defaultZone+"&layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0&shiftv=0&closebutton=f&nobg=t&noborder=t";

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdView = (RelativeLayout) mInflater.inflate(R.layout.interestitial_ad, this);

		mWebView = (WebView) mAdView.findViewById(R.id.adWebView);
		bClose = (Button) mAdView.findViewById(R.id.baclose);
		bClose.setOnClickListener(this);
		bLater = (Button) mAdView.findViewById(R.id.button_later);
		bLater.setOnClickListener(this);

		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(adURL);
	}
	/**
	 * Sends each link tapped in the ad to an external viewer instead of loading it in the WebView.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Hides the whole ad before the viewer starts.
			mAdView.setVisibility(View.GONE);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view.getContext().startActivity(intent);
			// Returning true stops the WebView from loading the URL itself.
			return true;
		}
	}

	public void setZoneId(int zoneId) {

	}

	/**
	 * INVISIBLE keeps the view's layout space, unlike the GONE that the button handlers use.
	 */
	public void hide() {

		mAdView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the whole body line by line and adds "\n" after each line. On any failure it returns
	 * the exception's text, never null, so callers cannot tell an error from content by a null
	 * check.
	 */
	public String getResponse(String url) {

		String response = "";
		try {
			URL address = new URL(url);
			StringBuilder content = new StringBuilder();
			URLConnection connection = address.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;

			try {
				while ((inputLine = in.readLine()) != null) {
					content.append(inputLine + "\n");
				}
			} finally {
				// The finally block closes the reader even when a read throws partway.
				in.close();
			}
			response = content.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DoInBackground", "" + e);
			response = "" + e;
		}

		return response;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.baclose:
			// Both buttons write the same four keys in the same file. Close sets the 30-minute
			// flag with the current time and clears the 12-hour pair; later does the reverse.
			// commit writes synchronously before the view is hidden.
			sharePre = getContext().getSharedPreferences("12HourSharePref", Context.MODE_PRIVATE);
			editor = sharePre.edit();
			editor.putBoolean("Flag30Min", true);
			editor.putLong("Date30Min", System.currentTimeMillis());
			editor.putBoolean("Flag12Hour", false);
			editor.putLong("Date12Hour", 0);
			editor.commit();
			mAdView.setVisibility(View.GONE);
			break;
		case R.id.button_later:
			sharePre = getContext().getSharedPreferences("12HourSharePref", Context.MODE_PRIVATE);
			editor = sharePre.edit();
			editor.putBoolean("Flag30Min", false);
			editor.putLong("Date30Min", 0);
			editor.putBoolean("Flag12Hour", true);
			editor.putLong("Date12Hour", System.currentTimeMillis());
			editor.commit();
			mAdView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps navigation inside the same WebView by loading each requested URL itself; every other
	 * override only calls the superclass.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private class LoadData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			 String response=null;
			 try {
				  // getPageContent returns null on any failure, which leads onPostExecute into its
				  // hide branch.
				  response = getPageContent(adURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// Only a reply longer than 500 characters counts as an ad; for example, a
					// 300-character reply takes the else branch and hides everything.
					if (result.length() > 500) {

						mWebView.setVisibility(View.VISIBLE);
						// The fetched text goes inside a script element in the head, so it runs as
						// JavaScript. The page is loaded with an empty base URL and an empty
						// history URL.
						String html = "<html><head><script language=\"javascript\">";
						html += result;
						html += "</script></head><body></body></html>";
						mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
						bClose.setVisibility(View.VISIBLE);
						bLater.setVisibility(View.VISIBLE);
						mNotificationListener.notificationBtnShow(true);
					} else {
						bClose.setVisibility(View.INVISIBLE);
						bLater.setVisibility(View.INVISIBLE);
						mWebView.setVisibility(View.GONE);
						mNotificationListener.notificationBtnShow(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					bClose.setVisibility(View.INVISIBLE);
					bLater.setVisibility(View.INVISIBLE);
					mWebView.setVisibility(View.GONE);
					mNotificationListener.notificationBtnShow(false);
				}
			} else {
				bClose.setVisibility(View.INVISIBLE);
				bLater.setVisibility(View.INVISIBLE);
				mWebView.setVisibility(View.GONE);
				mNotificationListener.notificationBtnShow(false);
			}

		}
	}

	/**
	 * Reads the same way as getResponse but returns null on failure. Although it declares throws
	 * Exception, it catches everything itself.
	 */
	public static String getPageContent(String url) throws Exception {
		String response = null;
		try {
			URL address = new URL(url);
			StringBuilder content = new StringBuilder();
			URLConnection connection = address.openConnection();

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;

			try {
				while ((inputLine = in.readLine()) != null) {
					content.append(inputLine + "\n");
				}
			} finally {
				in.close();
			}
			response = content.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DoInBackground", "" + e);
		}

		return response;
	}
}
