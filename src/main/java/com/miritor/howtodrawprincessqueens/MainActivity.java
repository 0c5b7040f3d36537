/*
 * Shows drawing icons in a grid and acts on a tap either as a launcher or as a picker. The mode
 * comes from the KEY_RESPONCE_FLAG extra read in onCreate. openImage and onBackPressed both branch
 * on it: in picker mode they hand the chosen name back as a result, and otherwise they open the
 * lesson screen or the welcome screen.
 */
package com.miritor.howtodrawprincessqueens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.miritor.howtodrawprincessqueens.utility.Constants;

/**
 * Browse screen: one icon per drawing. Icon i opens drawing Constants.Imagetype[i], or, when the
 * lesson screen asked for a pick with KEY_RESPONCE_FLAG, hands that name back as the result.
 */
public class MainActivity extends Activity {

	/**
	 * Stays false unless the starting intent carries the flag, so a plain launch opens lessons.
	 */
	private boolean mResponce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(DrawPictureAct.KEY_RESPONCE_FLAG)) {
			mResponce = bundle.getBoolean(DrawPictureAct.KEY_RESPONCE_FLAG);
		}

		GridView gridView = (GridView) findViewById(R.id.act_main_GridImages);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The count comes from the icon array, while items and clicks index
				// Constants.Imagetype. Position i must therefore name the drawing of icon i in
				// both arrays.
				return Image_Arrays.icons.length;
			}

			@Override
			public Object getItem(int position) {
				return Constants.Imagetype[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled view when the grid offers one. Padding and image are set every
				// time, because a recycled view still shows its old icon.
				ImageView imageView = convertView == null ? new ImageView(MainActivity.this) : (ImageView) convertView;
				imageView.setPadding(8, 8, 8, 8);
				imageView.setImageResource(Image_Arrays.icons[position]);
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openImage(Constants.Imagetype[position]);
			}
		});
	}

	private void openImage(String image) {
		if (mResponce) {
			Intent data = new Intent();
			data.putExtra(Constants.BUNDLE_KEY_LOAD_IMAGE, image);
			// The name travels under the same key the launch intent below uses.
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, DrawPictureAct.class);
			intent.putExtra(Constants.BUNDLE_KEY_LOAD_IMAGE, image);
			startActivity(intent);
			// The grid finishes once the lesson starts, so it is not kept behind it. The zero
			// animation ids turn off the transition.
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// In picker mode back only finishes, so the caller gets no RESULT_OK. Otherwise the
		// welcome screen is opened first.
		if (!mResponce) {
			startActivity(new Intent(this, WelcomeActivity.class));
		}
		finish();
		overridePendingTransition(0, 0);
	}
}
