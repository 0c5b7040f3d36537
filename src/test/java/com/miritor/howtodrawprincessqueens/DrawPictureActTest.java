/*
 * Drives the lesson screen through its buttons, menus, dialogs and touch input, then checks what a
 * user would see: the step counter text, overlay bitmaps, canvas pixels, saved files and the next
 * activity started. The lesson, its canvas and the strokes come from the Screens helpers. The
 * local helpers read the counter, an ImageView's bitmap and a storage folder.
 */
package com.miritor.howtodrawprincessqueens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritor.howtodrawprincessqueens.DrawPathZoom.ControlType;
import com.miritor.howtodrawprincessqueens.dialog.OverlayMenuDialog;
import com.miritor.howtodrawprincessqueens.dialog.PenEditorDialog;
import com.miritor.howtodrawprincessqueens.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import static com.miritor.howtodrawprincessqueens.Screens.canvas;
import static com.miritor.howtodrawprincessqueens.Screens.click;
import static com.miritor.howtodrawprincessqueens.Screens.idle;
import static com.miritor.howtodrawprincessqueens.Screens.lesson;
import static com.miritor.howtodrawprincessqueens.Screens.menu;
import static com.miritor.howtodrawprincessqueens.Screens.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives Bitmap and Canvas real pixel storage, which getPixel, sameAs and the
 * blank checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPictureActTest {

	/**
	 * Several tests assign static Constants fields, so every test starts from Screens.reset.
	 */
	@Before
	public void setUp() {
		Screens.reset();
	}

	private static String counter(DrawPictureAct lesson) {
		return ((TextView) lesson.findViewById(R.id.textView_stepsize)).getText().toString();
	}

	private static Bitmap shown(DrawPictureAct lesson, int id) {
		return ((BitmapDrawable) ((ImageView) lesson.findViewById(id)).getDrawable()).getBitmap();
	}

	private static File[] saved(String folder) {
		// listFiles gives null for a folder that does not exist yet. That null becomes an empty
		// array, so a count taken before any save reads 0.
		File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void opensOnTheGivenDrawing() {
		DrawPictureAct lesson = lesson("image_image01");
		// A fresh lesson opens at step 0 of 23, with the first step image in the overlay, the
		// drawing's info text and a visible sound button.
		assertEquals("0/23", counter(lesson));
		assertTrue(shown(lesson, R.id.img).sameAs(lesson.getBitmap(Image_Arrays.image_image01[0])));
		assertEquals(lesson.getString(R.string.image_image01_info),
				((TextView) lesson.findViewById(R.id.act_dp_infoText)).getText().toString());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.act_dp_sound).getVisibility());
	}

	@Test
	public void stepsMoveAndWrapAtBothEnds() {
		DrawPictureAct lesson = lesson("image_image00");
		// From step 0, Previous wraps to the last step, 9/9, and Next from there wraps back to 0.
		lesson.findViewById(R.id.act_dp_BtnPrevious).performClick();
		assertEquals("9/9", counter(lesson));
		lesson.findViewById(R.id.act_dp_BtnNext).performClick();
		assertEquals("0/9", counter(lesson));
		lesson.findViewById(R.id.act_dp_BtnNext).performClick();
		assertEquals("1/9", counter(lesson));
		// Step 1 shows a non-blank step image, and this drawing's lesson hides the next-drawing
		// button.
		assertFalse(Screens.blank(shown(lesson, R.id.img)));
		assertEquals(View.GONE, lesson.findViewById(R.id.act_dp_BtnNextImage).getVisibility());
	}

	@Test
	public void strokeDrawsInThePenColourAndUndoTakesItBack() {
		DrawPictureAct lesson = lesson("image_image02");
		// A horizontal stroke from x 20 to 200 at y 100 crosses the checked pixel (100, 100).
		// Black is the pen colour a new lesson draws with.
		stroke(canvas(lesson), 20, 100, 200, 100);
		assertEquals(Color.BLACK, canvas(lesson).getBitmap().getPixel(100, 100));
		lesson.findViewById(R.id.act_dp_BtnUndo).performClick();
		assertNotEquals(Color.BLACK, canvas(lesson).getBitmap().getPixel(100, 100));

		// laid out again, the canvas still draws into its bitmap
		canvas(lesson).layout(0, 0, canvas(lesson).getWidth(), canvas(lesson).getHeight() - 1);
		// The second stroke runs at y 140, clear of the first, so a black pixel there can only
		// come from drawing done after the relayout.
		stroke(canvas(lesson), 20, 140, 200, 140);
		assertEquals(Color.BLACK, canvas(lesson).getBitmap().getPixel(100, 140));
	}

	@Test
	public void everyToolDraws() {
		DrawPictureAct lesson = lesson("image_image02");
		float y = 10;
		// Each tool except ZOOM1X gets size 10 and its own row. The rows sit 15 pixels apart so
		// each check sees only its own tool's change.
		for (ControlType tool : ControlType.values()) {
			if (tool == ControlType.ZOOM1X) {
				continue;
			}
			lesson.setPenSize(10, tool);
			// A copy is taken because the canvas bitmap itself changes under the stroke, and
			// comparing with the live bitmap would always match.
			Bitmap before = canvas(lesson).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			stroke(canvas(lesson), 20, y, 200, y);
			assertFalse(tool.toString(), before.sameAs(canvas(lesson).getBitmap()));
			y += 15;
		}
	}

	/**
	 * Builds a two-pointer event with both fingers on y 150, mirrored about x 150, so the fingers
	 * are 2 × spread apart.
	 */
	private static MotionEvent pinch(int action, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 150 + (i == 0 ? -spread : spread);
			coords[i].y = 150;
		}
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void pinch(DrawPathZoom canvas, float spread) {
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 130, 150, 0));
		// Pointer index 1 is packed into the action, so the second finger is the one going down,
		// 40 pixels from the first at (130, 150).
		canvas.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
		// The spread sets the new distance. With spread 40 the fingers move from 40 to 80 apart, a
		// factor of 2.
		canvas.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
		canvas.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spread));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 150, 0));
	}

	@Test
	public void pinchZoomsAndTheOverlaysFollow() {
		DrawPictureAct lesson = lesson("image_image03");
		DrawPathZoom canvas = canvas(lesson);
		pinch(canvas, 40);
		// At zoom 2, the step image and the grid overlay are both cropped to the zoomed area's
		// width, which is narrower than the canvas.
		assertEquals(2.0, canvas.mZoomState.getZoomScale(), 0.01);
		assertEquals(canvas.mZoomState.getZoomedArea().width(), shown(lesson, R.id.img).getWidth());
		assertEquals(canvas.mZoomState.getZoomedArea().width(), shown(lesson, R.id.guide_9box).getWidth());
		assertTrue(shown(lesson, R.id.img).getWidth() < canvas.getWidth());
	}

	@Test
	public void zoomStaysBetweenOneAndFive() {
		DrawPathZoom canvas = canvas(lesson("image_image03"));
		// Spread 400 puts the fingers 800 apart, twenty times the starting 40, yet zoom stops at
		// 5. Spread 1 then brings them 2 apart, and zoom stops at 1.
		pinch(canvas, 400);
		assertEquals(5.0, canvas.mZoomState.getZoomScale(), 0);
		pinch(canvas, 1);
		assertEquals(1.0, canvas.mZoomState.getZoomScale(), 0);
	}

	@Test
	public void colourDialogSetsThePenColour() {
		DrawPictureAct lesson = lesson("image_image04");
		// Expected colours are read from the colors resource array by index.
		int[] palette = lesson.getResources().getIntArray(R.array.colors);
		Dialog dialog = click(lesson, R.id.act_dp_BtnColor);
		((GridView) dialog.findViewById(R.id.dlg_cp_GridColor)).performItemClick(null, 3, 3);
		// Grid item 3 followed by OK sets the pen colour. The two strokes check that the colour
		// also holds for the stroke after the first.
		dialog.findViewById(R.id.dlg_cp_BtnOk).performClick();
		assertEquals(palette[3], lesson.mColor);
		stroke(canvas(lesson), 20, 100, 200, 100);
		stroke(canvas(lesson), 20, 140, 200, 140);
		assertEquals(palette[3], canvas(lesson).getBitmap().getPixel(100, 100));
		assertEquals(palette[3], canvas(lesson).getBitmap().getPixel(100, 140));

		dialog = click(lesson, R.id.act_dp_BtnColor);
		ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.dlg_cp_ColorPicker);
		// A touch at mid-width, 10 pixels from the top, picks hue 180 near full brightness. This
		// custom colour leaves no palette cell chosen, hence the -1.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 10, 0));
		dialog.findViewById(R.id.dlg_cp_BtnOk).performClick();
		assertEquals(picker.getColor(), lesson.mColor);
		assertNotEquals(palette[3], lesson.mColor);
		assertEquals(-1, lesson.mColorCodePosition);

		// Cancel must discard the grid choice, so the colour read before the dialog must survive.
		int before = lesson.mColor;
		dialog = click(lesson, R.id.act_dp_BtnColor);
		((GridView) dialog.findViewById(R.id.dlg_cp_GridColor)).performItemClick(null, 5, 5);
		dialog.findViewById(R.id.dlg_cp_BtnCancel).performClick();
		assertEquals(before, lesson.mColor);
	}

	@Test
	public void strokeDialogSetsThePenWidth() {
		DrawPictureAct lesson = lesson("image_image04");
		Dialog dialog = click(lesson, R.id.act_dp_BtnStroke);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.dialog_seekbar);
		// The seek bar is checked at 240 dp converted to pixels with the screen density, allowing
		// one pixel for rounding.
		assertEquals(240 * lesson.getResources().getDisplayMetrics().density, bar.getWidth(), 1);
		// Progress 30 gives a stroke of 15, half the progress.
		bar.setProgress(30);
		dialog.findViewById(R.id.dialog_button).performClick();
		assertEquals(15, lesson.stroke, 0);
		stroke(canvas(lesson), 20, 100, 200, 100);
		// The pixel 12 below the line centre is black, so the drawn line is at least about 24
		// pixels wide.
		assertEquals(Color.BLACK, canvas(lesson).getBitmap().getPixel(100, 112));
	}

	@Test
	public void penEditorStoresTheToolForThisAndTheNextLesson() {
		DrawPictureAct lesson = lesson("image_image05");
		Dialog dialog = click(lesson, R.id.act_dp_BtnPencil);
		// The am icon chooses the airbrush marker, and OK stores its enum name in the
		// PenEditorDialog preferences.
		dialog.findViewById(R.id.pe_IvAm).performClick();
		dialog.findViewById(R.id.pe_btn_ok).performClick();
		assertEquals("AIRBRUSH_MARKER", lesson.getSharedPreferences(PenEditorDialog.PREF_NAME, 0)
				.getString(PenEditorDialog.CONTROL_TYPE, ""));
		assertEquals(ControlType.AIRBRUSH_MARKER, canvas(lesson).getControlType());
		assertEquals(R.drawable.am, shadowOf(lesson.findViewById(R.id.act_dp_BtnPencil).getBackground()).getCreatedFromResId());
		// A second lesson also starts with the stored tool, so the choice outlives the lesson
		// where it was made.
		assertEquals(ControlType.AIRBRUSH_MARKER, canvas(lesson("image_image06")).getControlType());
	}

	@Test
	public void eyeHidesAndShowsTheStepImage() {
		DrawPictureAct lesson = lesson("image_image05");
		lesson.findViewById(R.id.act_dp_ChkEye).performClick();
		assertTrue(Screens.blank(shown(lesson, R.id.img)));
		lesson.findViewById(R.id.act_dp_ChkEye).performClick();
		assertFalse(Screens.blank(shown(lesson, R.id.img)));
	}

	@Test
	public void gridButtonCyclesTheGuide() {
		DrawPictureAct lesson = lesson("image_image06");
		View grid = lesson.findViewById(R.id.act_dp_show_backGrid);
		View button = lesson.findViewById(R.id.btnGrid);
		// The first click from launch hides the guide. The three clicks after it cycle through the
		// box, nine-box and cross styles, and each must be visible, not blank and different from
		// the one before.
		grid.performClick();
		assertEquals(View.GONE, lesson.findViewById(R.id.guide_9box).getVisibility());
		// This bitmap is taken while the guide is hidden, so the first style is compared with the
		// hidden guide's bitmap.
		Bitmap previous = shown(lesson, R.id.guide_9box);
		for (int drawable : new int[] { R.drawable.bg_top_gridbox, R.drawable.bg_top_grid9box, R.drawable.bg_top_gridxstyle }) {
			grid.performClick();
			assertEquals(drawable, shadowOf(button.getBackground()).getCreatedFromResId());
			assertEquals(View.VISIBLE, lesson.findViewById(R.id.guide_9box).getVisibility());
			assertFalse(Screens.blank(shown(lesson, R.id.guide_9box)));
			assertFalse(previous.sameAs(shown(lesson, R.id.guide_9box)));
			previous = shown(lesson, R.id.guide_9box);
		}
		// A fourth click returns to the hidden state with the no-grid button image, closing the
		// cycle.
		grid.performClick();
		assertEquals(View.GONE, lesson.findViewById(R.id.guide_9box).getVisibility());
		assertEquals(R.drawable.bg_top_gridno, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void infoButtonShowsAndHidesTheInfoText() {
		DrawPictureAct lesson = lesson("image_image07");
		View info = lesson.findViewById(R.id.act_dp_infoText);
		lesson.findViewById(R.id.act_dp_info).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(lesson.getString(R.string.image_image07_info), ((TextView) info).getText().toString());
		lesson.findViewById(R.id.act_dp_info).performClick();
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void soundButtonPlaysAndStops() throws Exception {
		DrawPictureAct lesson = lesson("image_image08");
		// Robolectric's media player needs media info registered for the exact resource URI before
		// it can play. This entry gives 5000 ms of length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + lesson.getPackageName() + "/"
				+ R.raw.image_image08), new ShadowMediaPlayer.MediaInfo(5000, 0));
		lesson.findViewById(R.id.act_dp_sound).performClick();
		// mediaPlayer is private, so reflection reads it to check the shadow player's state.
		Field field = DrawPictureAct.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) field.get(lesson));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		lesson.findViewById(R.id.act_dp_sound).performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
	}

	@Test
	public void nextAndPreviousDrawingWrapAround() {
		DrawPictureAct lesson = lesson("image_image23");
		// Next from image23 lands on a drawing counted 0/9, the same count image00 shows above, so
		// the last drawing wraps to the first. Previous then returns to a 38-step drawing.
		lesson.findViewById(R.id.act_dp_BtnNextImage).performClick();
		assertEquals("0/9", counter(lesson));
		assertTrue(shown(lesson, R.id.img).getWidth() > 0);
		lesson.findViewById(R.id.act_dp_BtnPreviousImge).performClick();
		assertEquals("0/38", counter(lesson));
	}

	@Test
	public void saveWritesPictureAndDrawingLayerThenReturnsToWelcome() {
		// Exactly one picture must exist, named ARTCOLORING, then digits, then the drawing name
		// between underscores.
		DrawPictureAct lesson = Screens.save("image_image09");
		File[] pictures = saved(Constants.app_folder_name);
		File[] layers = saved(Constants.app_folder_name_template);
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().matches("ARTCOLORING\\d+_image_image09_\\.png"));
		// The drawing layer carries the picture's file name in the template folder, and that
		// shared name is what pairs the two files.
		assertEquals(pictures[0].getName(), layers[0].getName());
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());

		// an in-lesson ad closed later keeps the next lesson open
		DrawPictureAct next = lesson("image_image10");
		next.closeActivityOnAddClosed();
		assertFalse(next.isFinishing());
	}

	@Test
	public void saveReplacesTheFilesOfADrawingOpenedFromTheGallery() {
		Screens.save("image_image09");
		File picture = saved(Constants.app_folder_name)[0];
		// Seeding current_path and current_path_template with the saved files makes the next
		// lesson on image09 load that layer, as the black pixel at (100, 100) shows.
		Constants.current_path = picture.getPath();
		Constants.current_path_template = saved(Constants.app_folder_name_template)[0].getPath();
		DrawPictureAct lesson = lesson("image_image09");
		assertEquals(Color.BLACK, canvas(lesson).getBitmap().getPixel(100, 100));
		// Saving keeps one file in each folder and deletes the old picture, so the save replaced
		// the files rather than adding new ones.
		menu(lesson, OverlayMenuDialog.SAVE);
		assertEquals(1, saved(Constants.app_folder_name).length);
		assertEquals(1, saved(Constants.app_folder_name_template).length);
		assertFalse(picture.exists());

		// saved again, the stored paths name the new files
		Constants.current_path = saved(Constants.app_folder_name)[0].getPath();
		Constants.current_path_template = saved(Constants.app_folder_name_template)[0].getPath();
		// A save made through the gallery prompt must leave both stored paths naming files that
		// exist.
		menu(lesson("image_image09"), "Show Gallery");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(Constants.current_path).exists());
		assertTrue(new File(Constants.current_path_template).exists());
	}

	@Test
	public void restartClearsTheDrawingAndGoesToStepZero() {
		DrawPictureAct lesson = lesson("image_image10");
		stroke(canvas(lesson), 20, 100, 200, 100);
		lesson.findViewById(R.id.act_dp_BtnNext).performClick();
		menu(lesson, OverlayMenuDialog.RESTART_CURRENT_IMAGE);
		assertEquals("0/23", counter(lesson));
		assertTrue(Screens.blank(canvas(lesson).getBitmap()));
	}

	@Test
	public void showGalleryAsksToSave() {
		DrawPictureAct lesson = lesson("image_image11");
		menu(lesson, "Show Gallery");
		// Yes on the save prompt writes one picture and opens GridActivity in the
		// ColoringBookGallery mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, saved(Constants.app_folder_name).length);
		assertEquals("ColoringBookGallery", Constants.GridIntentType);
		assertEquals(GridActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());

		lesson = lesson("image_image11");
		menu(lesson, "Show Gallery");
		// No writes nothing, so the count stays at 1, and it opens GridActivity in Welcome mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, saved(Constants.app_folder_name).length);
		assertEquals("Welcome", Constants.GridIntentType);
		assertEquals(GridActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSendsAChooserWithThePicture() throws Exception {
		DrawPictureAct lesson = lesson("image_image12");
		// A plain file named Android at the storage root must drive share into its failure branch,
		// which shows an error toast and starts no activity.
		File blocker = new File(Environment.getExternalStorageDirectory(), "Android");
		blocker.getParentFile().mkdirs();
		assertTrue(blocker.createNewFile());
		menu(lesson, OverlayMenuDialog.SHARE);
		assertEquals("Error found try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lesson).getNextStartedActivity());
		assertTrue(blocker.delete());

		// With that file removed, share sends a chooser wrapping ACTION_SEND, whose stream points
		// at a non-empty file.
		menu(lesson, OverlayMenuDialog.SHARE);
		Intent chooser = shadowOf(lesson).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File file = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.length() > 0);
	}

	@Test
	public void rateAboutAndNewImageOpenTheirScreens() {
		DrawPictureAct lesson = lesson("image_image13");
		menu(lesson, OverlayMenuDialog.RATE_APP);
		assertEquals("market://details?id=" + lesson.getPackageName(),
				shadowOf(lesson).getNextStartedActivity().getDataString());
		menu(lesson, OverlayMenuDialog.ABOUT);
		Intent about = shadowOf(lesson).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// AboutActivity is built from the started intent, and the second child of its root must
		// show the about text.
		ViewGroup page = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(AboutActivity.class, about).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(lesson.getString(R.string.about_text), ((TextView) page.getChildAt(1)).getText().toString());
		menu(lesson, OverlayMenuDialog.NEW_IMAGE);
		Intent pick = shadowOf(lesson).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
		// New image starts the browse grid for a result with the picker flag set, which makes
		// MainActivity return a name instead of opening a lesson.
		assertTrue(pick.getBooleanExtra(DrawPictureAct.KEY_RESPONCE_FLAG, false));
	}

	@Test
	public void newImageLoadsThePickedDrawing() {
		DrawPictureAct lesson = lesson("image_image14");
		stroke(canvas(lesson), 20, 100, 200, 100);
		lesson.findViewById(R.id.act_dp_BtnNext).performClick();
		menu(lesson, OverlayMenuDialog.NEW_IMAGE);
		Intent pick = shadowOf(lesson).getNextStartedActivityForResult().intent;
		// The pick intent starts MainActivity in picker mode. Tapping icon 2 finishes it, and its
		// result code and intent are fed back to the lesson by hand.
		MainActivity browse = Robolectric.buildActivity(MainActivity.class, pick).setup().get();
		GridView icons = (GridView) browse.findViewById(R.id.act_main_GridImages);
		icons.performItemClick(null, 2, 2);
		assertTrue(browse.isFinishing());
		shadowOf(lesson).receiveResult(pick, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
		// The picked drawing opens at 0/18 on a blank canvas, dropping the earlier stroke and
		// step. Previous then wraps to 18/18.
		assertEquals("0/18", counter(lesson));
		assertTrue(Screens.blank(canvas(lesson).getBitmap()));
		lesson.findViewById(R.id.act_dp_BtnPrevious).performClick();
		assertEquals("18/18", counter(lesson));
	}

	@Test
	public void backAsksBeforeLeavingTheLesson() {
		DrawPictureAct lesson = lesson("image_image15");
		lesson.onBackPressed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Back asks first: No keeps the lesson running, while Yes finishes it and opens the
		// welcome screen.
		assertEquals("Quit lesson?", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(lesson.isFinishing());
		lesson.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lesson.isFinishing());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
	}
}
