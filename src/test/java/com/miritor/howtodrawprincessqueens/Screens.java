/*
 * Helpers the screen tests share. reset clears the app's static fields and runs AsyncTask work
 * inline. lesson opens DrawPictureAct with an image extra, canvas finds its drawing view, stroke
 * drags a finger across it, and menu picks a settings item. click and menu drain the main looper
 * after acting, so dialogs and posted work exist before the next step reads them. save chains
 * lesson, canvas, stroke and menu in that order.
 */
package com.miritor.howtodrawprincessqueens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.miritor.howtodrawprincessqueens.dialog.OverlayMenuDialog;
import com.miritor.howtodrawprincessqueens.utility.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the screen tests share: a fresh start, a lesson opened as the other screens open it, a
 * finger stroke, a menu pick, and a lesson saved through its own menu.
 */
final class Screens {

	/**
	 * Only static helpers; never instantiated.
	 */
	private Screens() {
	}

	/** The app keeps its state in statics, which outlive one test. */
	static void reset() {
		Constants.current_path = "";
		Constants.current_path_template = "";
		Constants.GridIntentType = "";
		Constants.AddClosedType = "";
		// Tests expect the grid position to start at 1.
		DrawPictureAct.gridClickPos = 1;
		// With an inline executor, AsyncTask work runs on the calling thread, so its results are
		// in place when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	static DrawPictureAct lesson(String image) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawPictureAct.class);
		intent.putExtra(Constants.BUNDLE_KEY_LOAD_IMAGE, image);
		// visible() attaches the window, so views are laid out and can receive touches and clicks.
		return Robolectric.buildActivity(DrawPictureAct.class, intent).setup().visible().get();
	}

	static DrawPathZoom canvas(Activity lesson) {
		// The cast throws ClassCastException if the layout puts another view type under this id.
		return (DrawPathZoom) lesson.findViewById(R.id.rell);
	}

	/**
	 * Sends one down event at the start point, ten moves at equal tenths of the way, and an up at
	 * the end, one millisecond apart. For 20,100 to 200,100 the moves step x by 18: 38, 56, and so
	 * on up to 200.
	 */
	static void stroke(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Returns the latest dialog shown so far, which is an older one if this click opened none.
	 */
	static Dialog click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static void menu(Activity lesson, String item) {
		Dialog menu = click(lesson, R.id.act_dp_BtnSetting);
		// The row position is the item's index in the menu's own options array.
		int position = Arrays.asList(OverlayMenuDialog.options).indexOf(item);
		((ListView) menu.findViewById(R.id.dlg_om_lv_list)).performItemClick(null, position, position);
		idle();
	}

	/** Draws a stroke in a new lesson and saves it through the menu. */
	static DrawPictureAct save(String image) {
		DrawPictureAct lesson = lesson(image);
		stroke(canvas(lesson), 20, 100, 200, 100);
		menu(lesson, OverlayMenuDialog.SAVE);
		return lesson;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns true only if every pixel has an alpha of zero. The unsigned shift keeps the alpha in
	 * 0..255, so an opaque 0xFF000000 gives 255 rather than -1.
	 */
	static boolean blank(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels) {
			if (pixel >>> 24 != 0) {
				return false;
			}
		}
		return true;
	}
}
