/*
 * Drives WelcomeActivity under Robolectric. Each test starts from Screens.reset and a freshly
 * set-up screen, presses buttons, answers permission requests and back presses, then reads the
 * next started intent, the latest toast or the latest dialog. The ad-layer tests move stored times
 * in the screen's preferences backwards to cross its waits. They also route https through AdServer
 * so one host returns a scripted body. tearDown clears that script, so later tests reach the
 * normal handler.
 */
package com.miritor.howtodrawprincessqueens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.miritor.howtodrawprincessqueens.dialog.AboutusDlg;
import com.miritor.howtodrawprincessqueens.utility.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;

import static com.miritor.howtodrawprincessqueens.Screens.click;
import static com.miritor.howtodrawprincessqueens.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Kept so tests can pause and resume the same activity instance.
	 */
	private ActivityController<WelcomeActivity> controller;
	private WelcomeActivity welcome;

	@Before
	public void setUp() {
		// Reset runs before the activity is built, so it is created from cleared statics and the
		// inline executor.
		Screens.reset();
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome = controller.get();
		idle();
	}

	@After
	public void tearDown() {
		// script is static and outlives the test, so it is cleared here.
		AdServer.script = null;
	}

	/**
	 * Answers for the ad server's host while a test gives it a script; every other address, and
	 * that host while no script is set, goes to the JVM's own handler. Installed once per JVM.
	 */
	private static final class AdServer extends URLStreamHandler {
		/**
		 * The body the scripted host returns, read when the stream is opened; null sends that host
		 * to the normal handler too.
		 */
		static volatile String script;
		/**
		 * Counts scripted connections only and is never reset, so tests compare against a value
		 * taken just before.
		 */
		static int requests;
		/**
		 * Built before the factory is set, so it carries the JVM's default https handler. Non-null
		 * also marks the factory as installed, since URL.setURLStreamHandlerFactory throws an
		 * Error on a second call in one JVM.
		 */
		private static URL network;

		static void install() throws IOException {
			if (network == null) {
				network = new URL("https://adserver.example/");
				// Only https goes to AdServer; null lets the JVM pick its default handler for
				// other protocols.
				URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new AdServer() : null);
			}
		}

		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			if (script == null || !"adserver.example".equals(url.getHost())) {
				// Resolving the spec against network, which has the same protocol, reuses
				// network's default handler, so the call does not loop back into AdServer.
				return new URL(network, url.toExternalForm()).openConnection();
			}
			requests++;
			// connect does nothing; each getInputStream call returns a fresh stream over the
			// script's bytes in the platform charset.
			return new URLConnection(url) {
				@Override
				public void connect() {
				}

				@Override
				public InputStream getInputStream() {
					return new ByteArrayInputStream(script.getBytes());
				}
			};
		}
	}

	/**
	 * Marks storage writing as granted, so a button goes straight on without a request.
	 */
	private void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Removes and returns the oldest queued started intent, or null if none is queued.
	 */
	private Intent next() {
		return shadowOf(welcome).getNextStartedActivity();
	}

	/**
	 * Throws NullPointerException for an intent with no component.
	 */
	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void opensWithItsButtons() {
		for (int id : new int[] { R.id.startBtn, R.id.browseBtn, R.id.galleryBtn, R.id.act_main_BtnLink1,
				R.id.act_main_BtnLink2, R.id.act_main_BtnLink3, R.id.act_main_BtnAbout }) {
			assertEquals(View.VISIBLE, welcome.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, welcome.findViewById(R.id.btn_notification).getVisibility());
	}

	@Test
	public void startOpensALessonWhenStorageIsGranted() {
		grant();
		welcome.findViewById(R.id.startBtn).performClick();
		Intent lesson = next();
		assertEquals(DrawPictureAct.class.getName(), screen(lesson));
		assertTrue(Arrays.asList(Constants.Imagetype).contains(lesson.getStringExtra(Constants.BUNDLE_KEY_LOAD_IMAGE)));
	}

	@Test
	public void eachButtonAsksForStorageAndGoesOnOnlyWhenGranted() {
		// Each row holds a button id, the request code it must use, and the screen it must open
		// once allowed.
		Object[][] buttons = { { R.id.startBtn, welcome.START_BUTTON_PERMISSION_CODE, DrawPictureAct.class },
				{ R.id.browseBtn, welcome.BROWSE_BUTTON_PERMISSION_CODE, MainActivity.class },
				{ R.id.galleryBtn, welcome.GALLERY_BUTTON_PERMISSION_CODE, GridActivity.class } };
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		for (Object[] button : buttons) {
			welcome.findViewById((Integer) button[0]).performClick();
			int code = shadowOf(welcome).getLastRequestedPermission().requestCode;
			assertEquals(button[1], code);
			// Drops any intent the click queued, so the null check below sees only what the denial
			// did.
			next();
			welcome.onRequestPermissionsResult(code, storage, new int[] { PackageManager.PERMISSION_DENIED });
			assertEquals("Please Allow permission to save work", ShadowToast.getTextOfLatestToast());
			assertNull(next());
			welcome.onRequestPermissionsResult(code, storage, new int[] { PackageManager.PERMISSION_GRANTED });
			assertEquals(((Class<?>) button[2]).getName(), screen(next()));
		}
	}

	@Test
	public void browseShowsTheDrawingsAndAPickOpensThatLesson() {
		grant();
		welcome.findViewById(R.id.browseBtn).performClick();
		Intent browseIntent = next();
		// Built from the intent welcome sent, so browse gets the same extras.
		MainActivity browse = Robolectric.buildActivity(MainActivity.class, browseIntent).setup().get();
		GridView icons = (GridView) browse.findViewById(R.id.act_main_GridImages);
		assertEquals(24, icons.getAdapter().getCount());
		// Position 7 is checked in both directions: the view shows icons[7], and a pick sends
		// Imagetype[7].
		ImageView icon = (ImageView) icons.getAdapter().getView(7, null, icons);
		assertEquals(Image_Arrays.icons[7], shadowOf(icon.getDrawable()).getCreatedFromResId());
		icons.performItemClick(null, 7, 7);
		Intent lesson = shadowOf(browse).getNextStartedActivity();
		assertEquals(DrawPictureAct.class.getName(), screen(lesson));
		assertEquals(Constants.Imagetype[7], lesson.getStringExtra(Constants.BUNDLE_KEY_LOAD_IMAGE));

		// A fresh browse screen, because the first one has already started a lesson.
		browse = Robolectric.buildActivity(MainActivity.class, browseIntent).setup().get();
		browse.onBackPressed();
		assertEquals(WelcomeActivity.class.getName(), screen(shadowOf(browse).getNextStartedActivity()));
	}

	@Test
	public void galleryOpensTheGridFromWelcome() {
		grant();
		welcome.findViewById(R.id.galleryBtn).performClick();
		assertEquals(GridActivity.class.getName(), screen(next()));
		assertEquals("Welcome", Constants.GridIntentType);
	}

	@Test
	public void linksAndAboutSendTheirAddresses() {
		// Ids are stored as strings so one String[][] holds each id with its expected address;
		// they are parsed back below.
		String[][] links = { { "" + R.id.act_main_BtnLink1, WelcomeActivity.URL_HELP },
				{ "" + R.id.act_main_BtnLink2, "https://play.google.com/store/apps/dev?id=DEVELOPER_ID" },
				{ "" + R.id.act_main_BtnLink3, "https://www.publisher.example/?com.miritor.howtodrawprincessqueens" } };
		for (String[] link : links) {
			welcome.findViewById(Integer.parseInt(link[0])).performClick();
			Intent view = next();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
		Dialog about = click(welcome, R.id.act_main_BtnAbout);
		assertTrue(about instanceof AboutusDlg);
		about.findViewById(R.id.dlg_about_BtnLink).performClick();
		// The about dialog's link sends the same address as the second link button.
		assertEquals(links[1][1], next().getDataString());

		// with no app for the link the screen stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		welcome.findViewById(R.id.act_main_BtnLink1).performClick();
		assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksToQuitOrRate() {
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button opens the store page and leaves the screen running; the positive one
		// finishes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("market://details?id=" + welcome.getPackageName(), next().getDataString());
		assertFalse(welcome.isFinishing());
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void adLayerWithoutAServerShowsNoAdUntilTheNotificationIsClicked() {
		View adView = welcome.findViewById(R.id.myAdView);
		assertEquals(View.INVISIBLE, adView.findViewById(R.id.baclose).getVisibility());
		assertEquals(View.INVISIBLE, adView.findViewById(R.id.button_later).getVisibility());
		assertEquals(View.GONE, adView.findViewById(R.id.adWebView).getVisibility());
		assertEquals(View.GONE, adView.getVisibility());
		welcome.findViewById(R.id.btn_notification).performClick();
		assertEquals(View.VISIBLE, adView.getVisibility());

		// the three-argument view asks for the ad of its zone
		WebView zone = (WebView) new AdView(welcome, null, 7).findViewById(R.id.adWebView);
		assertTrue(shadowOf(zone).getLastLoadedUrl().contains("zoneid=7&"));
	}

	private SharedPreferences timers() {
		// Mode 0 is a private preferences file.
		return welcome.getSharedPreferences(WelcomeActivity.PREF_NAME_12_HOUR, 0);
	}

	/** After a load both flags are cleared again. */
	private boolean loadsOnResume() {
		// Pausing then resuming triggers the screen's resume check; the method reports a load when
		// both flags are false afterwards.
		controller.pause().resume();
		idle();
		return !timers().getBoolean(WelcomeActivity.FLAG_30MIN, false) && !timers().getBoolean(WelcomeActivity.FLAG_12_HOUR, false);
	}

	/** Moves a stored timer back, as if its button had been pressed that long ago. */
	private void backdate(String key, long seconds) {
		// Subtracts seconds times 1000 from the stored millisecond time; a missing key counts as
		// 0. For example, 600 gives 600000 ms earlier.
		timers().edit().putLong(key, timers().getLong(key, 0) - seconds * 1000).commit();
	}

	@Test
	public void closeAndLaterHoldTheAdBackUntilTheirTimePasses() throws IOException {
		View adView = welcome.findViewById(R.id.myAdView);
		assertTrue(loadsOnResume());
		adView.findViewById(R.id.baclose).performClick();
		assertTrue(timers().getBoolean(WelcomeActivity.FLAG_30MIN, false));
		assertFalse(loadsOnResume());
		// 600 seconds back is enough to load again, and that load resets DATE_30MIN to 0.
		backdate(WelcomeActivity.DATE_30MIN, 600);
		assertTrue(loadsOnResume());
		assertEquals(0, timers().getLong(WelcomeActivity.DATE_30MIN, -1));

		// once the wait has passed, a return asks the ad server again and shows 'New' when it answers
		AdServer.install();
		adView.findViewById(R.id.baclose).performClick();
		backdate(WelcomeActivity.DATE_30MIN, 601);
		// A 501-character body of semicolons.
		AdServer.script = new String(new char[501]).replace('\0', ';');
		int asked = AdServer.requests;
		assertTrue(loadsOnResume());
		// Exactly one request is made on this resume.
		assertEquals(asked + 1, AdServer.requests);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_notification).getVisibility());

		adView.findViewById(R.id.button_later).performClick();
		assertTrue(timers().getBoolean(WelcomeActivity.FLAG_12_HOUR, false));
		// After 7190 seconds the later wait still blocks, and after 10 more, 7200 in all, the
		// screen loads.
		backdate(WelcomeActivity.DATE_12HOUR, 7190);
		assertFalse(loadsOnResume());
		backdate(WelcomeActivity.DATE_12HOUR, 10);
		assertTrue(loadsOnResume());
	}

	@Test
	public void thirtyMinuteFlagIsCheckedBeforeTheTwoHourFlag() {
		long now = System.currentTimeMillis();
		// The close time is now, and the later time is 8,000,000 ms earlier, past its 7200-second
		// wait; the load is still blocked, so the close flag decides first.
		timers().edit().putBoolean(WelcomeActivity.FLAG_30MIN, true).putLong(WelcomeActivity.DATE_30MIN, now)
				.putBoolean(WelcomeActivity.FLAG_12_HOUR, true).putLong(WelcomeActivity.DATE_12HOUR, now - 8_000_000L).commit();
		assertFalse(loadsOnResume());
	}
}
