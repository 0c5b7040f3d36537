package com.miritor.howtodrawprincessqueens;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void opensWithItsButtons() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int id : new int[] { R.id.startBtn, R.id.browseBtn, R.id.galleryBtn, R.id.act_main_BtnLink1,
				R.id.act_main_BtnLink2, R.id.act_main_BtnLink3, R.id.act_main_BtnAbout }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.btn_notification).getVisibility());
	}
}
