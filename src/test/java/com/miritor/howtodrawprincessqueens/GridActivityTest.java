/*
 * Covers the gallery of saved drawings: listing and selecting, the empty case, replaying, deleting
 * and sharing a picture, the way back, and the file filter. Pictures come from Screens.save. The
 * gallery helper builds the activity, shows it, then calls idle.
 */
package com.miritor.howtodrawprincessqueens;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritor.howtodrawprincessqueens.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.miritor.howtodrawprincessqueens.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	private static GridActivity gallery() {
		// setup runs create, start and resume, and visible attaches the window so the views get
		// laid out.
		GridActivity gallery = Robolectric.buildActivity(GridActivity.class).setup().visible().get();
		idle();
		return gallery;
	}

	private static ImageView large(GridActivity gallery) {
		ImageView image = (ImageView) gallery.findViewById(R.id.selected_image);
		// The large image may arrive after setup, so this polls up to 100 times, 50 ms apart
		// (about five seconds), idling between tries. It returns the view whether or not it ever
		// filled.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		return image;
	}

	private static int background(View view) {
		// Thumbnails mark selection by background colour, read here from a ColorDrawable. Blue
		// means selected and black means not, as the tests assert.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void listsSavedDrawingsNewestNameFirstAndSelectsOnClick() {
		Screens.save("image_image01");
		Screens.save("image_image02");
		GridActivity gallery = gallery();
		assertEquals(2, gallery.files_new.size());
		// compareTo above zero means the first path sorts after the second, so the list is in
		// descending name order.
		assertTrue(gallery.files_new.get(0).compareTo(gallery.files_new.get(1)) > 0);
		assertNotNull(large(gallery).getDrawable());
		LinearLayout thumbnails = (LinearLayout) gallery.findViewById(R.id.inner_main_linear);
		assertEquals(Color.BLUE, background(thumbnails.getChildAt(0)));
		// Clicking the second thumbnail moves the selection: the index becomes 1, that thumbnail
		// turns blue and the first turns black.
		thumbnails.getChildAt(1).performClick();
		assertEquals(1, gallery.selected_position);
		assertEquals(Color.BLUE, background(thumbnails.getChildAt(1)));
		assertEquals(Color.BLACK, background(thumbnails.getChildAt(0)));
	}

	private static String next(GridActivity gallery) {
		return shadowOf(gallery).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withNothingSavedItSaysSoAndReturnsToWelcome() {
		// In Welcome mode with no saved files, the gallery shows a toast, returns to the welcome
		// screen and finishes.
		Constants.GridIntentType = "Welcome";
		GridActivity gallery = gallery();
		assertEquals("No images saved", ShadowToast.getTextOfLatestToast());
		assertEquals(WelcomeActivity.class.getName(), next(gallery));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void playReopensTheDrawingWithItsSavedLayer() {
		Screens.save("image_image03");
		GridActivity gallery = gallery();
		gallery.findViewById(R.id.play_button).performClick();
		Intent play = shadowOf(gallery).getNextStartedActivity();
		assertEquals("image_image03", play.getStringExtra(Constants.BUNDLE_KEY_LOAD_IMAGE));
		// The lesson launched from the play intent shows the saved layer's black pixel at (100,
		// 100).
		DrawPictureAct lesson = Robolectric.buildActivity(DrawPictureAct.class, play).setup().visible().get();
		assertEquals(Color.BLACK, Screens.canvas(lesson).getBitmap().getPixel(100, 100));
	}

	@Test
	public void deleteAsksFirstAndRemovesPictureAndLayer() {
		Screens.save("image_image04");
		Screens.save("image_image05");
		GridActivity gallery = gallery();
		File picture = new File(gallery.files_new.get(0));
		// The layer path is the picture path with the picture folder swapped for the template
		// folder.
		File layer = new File(picture.getPath().replace(Constants.app_folder_name, Constants.app_folder_name_template));
		gallery.findViewById(R.id.delete_button).performClick();
		// No keeps both files. Yes deletes both and drops the entry from the list and from the
		// thumbnail strip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(picture.exists() && layer.exists());
		gallery.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(picture.exists() || layer.exists());
		assertEquals(1, gallery.files_new.size());
		assertEquals(1, ((LinearLayout) gallery.findViewById(R.id.inner_main_linear)).getChildCount());
	}

	@Test
	public void shareSendsTheSelectedFile() {
		Screens.save("image_image06");
		GridActivity gallery = gallery();
		gallery.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Share sends the selected path, the first one listed, as the stream URI.
		assertEquals(gallery.files_new.get(0), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void backLeadsWhereTheGalleryWasOpenedFrom() {
		Screens.save("image_image07");
		Constants.GridIntentType = "Welcome";
		GridActivity gallery = gallery();
		// In Welcome mode the back button leads to the welcome screen.
		gallery.findViewById(R.id.back_button).performClick();
		assertEquals(WelcomeActivity.class.getName(), next(gallery));

		DrawPictureAct lesson = Screens.lesson("image_image08");
		Screens.menu(lesson, "Show Gallery");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		gallery = gallery();
		// When the gallery was opened from a lesson's save prompt, back returns to DrawPictureAct
		// on the same drawing.
		gallery.onBackPressed();
		Intent back = shadowOf(gallery).getNextStartedActivity();
		assertEquals(DrawPictureAct.class.getName(), back.getComponent().getClassName());
		assertEquals("image_image08", back.getStringExtra(Constants.BUNDLE_KEY_LOAD_IMAGE));
	}

	@Test
	public void onlyArtColoringFilesAreListedInDescendingNameOrderIgnoringCase() throws Exception {
		// The gallery is built before the files exist, so getFilePaths must read the folder on
		// each call.
		GridActivity gallery = gallery();
		File folder = new File(Environment.getExternalStorageDirectory(), Constants.app_folder_name);
		folder.mkdirs();
		for (String name : new String[] { "ARTCOLORING1_b_.png", "ARTCOLORING1_C_.png", "ARTCOLORING0_a_.png",
				"artcoloring9_z_.png", "notes.txt" }) {
			new File(folder, name).createNewFile();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (String path : gallery.getFilePaths()) {
			names.add(new File(path).getName());
		}
		// The expected order rules out a case-sensitive sort, which would put b before C. The
		// lowercase prefix and the text file are left out, so the prefix match is case-sensitive
		// while the ordering is not.
		assertEquals(Arrays.asList("ARTCOLORING1_C_.png", "ARTCOLORING1_b_.png", "ARTCOLORING0_a_.png"), names);
	}
}
