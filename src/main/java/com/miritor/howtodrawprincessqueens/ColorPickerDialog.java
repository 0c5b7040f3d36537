/*
 * Lets the user choose a color either from a ColorPicker view or from a grid of preset colors
 * taken from the colors array resource, and reports the choice through OnColorSelectedListener.
 * The constructor only stores the starting state; onCreate builds the views and marks the preset
 * at mColorCodePosition. A grid click moves the single mark, pushes that preset's color into the
 * picker and switches the picker into preset mode. On OK, the picker's mode decides whether the
 * preset or the picker's own color is reported.
 */
package com.miritor.howtodrawprincessqueens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.miritor.howtodrawprincessqueens.adapter.ColorPickerAdp;
import com.miritor.howtodrawprincessqueens.entity.ColorCode;

import java.util.ArrayList;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "ColorPickerDialog";
	private ColorPicker mColorPicker;
	private GridView mGridColor;
	private Button mBtnOk, mBtnCancel;
	private Context mContext;
	private final OnColorSelectedListener onColorSelectedListener;
	/**
	 * mInitialColor starts as the caller's color and is then replaced by each preset the user
	 * clicks; mColorCodePosition follows the index of the clicked preset.
	 */
	private int mInitialColor, mColorCodePosition;
	private boolean mFlagColorCode;

	public interface OnColorSelectedListener {
		void onColorSelected(int color, boolean isColorSelected, int position);
	}

	/**
	 * Views do not exist yet at this point; they are looked up and filled in onCreate.
	 */
	public ColorPickerDialog(Context context, int initialColor, boolean flagColorCode, int colorCodePosition,
			OnColorSelectedListener onColorSelectedListener) {
		super(context);
		Log.d(TAG, "ColorPickerDialog : " + initialColor);
		this.mContext = context;
		this.onColorSelectedListener = onColorSelectedListener;
		this.mInitialColor = initialColor;
		this.mFlagColorCode = flagColorCode;
		this.mColorCodePosition = colorCodePosition;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		setContentView(R.layout.dlg_color_picker);

		/** Setting the width and height of dialog box */
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current attributes so that only width and height change.
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		/** Registration events to component declare in layout dialog color pick */
		mBtnOk = (Button) findViewById(R.id.dlg_cp_BtnOk);
		mBtnCancel = (Button) findViewById(R.id.dlg_cp_BtnCancel);
		mColorPicker = (ColorPicker) findViewById(R.id.dlg_cp_ColorPicker);
		mGridColor = (GridView) findViewById(R.id.dlg_cp_GridColor);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		/** Initial time color select same as pre-select color */
		Log.d(TAG, "onCreate : " + mInitialColor);
		mColorPicker.setColor(mInitialColor);

		/** Check pre select color pick with color code or select by color palette */
		mColorPicker.setColorSelectorOption(mFlagColorCode);
		// Only the index equal to mColorCodePosition is flagged, so a position of -1, or any value
		// outside the array, leaves no preset marked.
		int[] arrColor = mContext.getResources().getIntArray(R.array.colors);
		final ArrayList<ColorCode> alstColorCode = new ArrayList<ColorCode>();
		for (int intColorCode = 0; intColorCode < arrColor.length; intColorCode++) {
			ColorCode colorCode = new ColorCode();
			if (mColorCodePosition == intColorCode)
				colorCode.setFlag(true);
			else
				colorCode.setFlag(false);
			colorCode.setColorCode(arrColor[intColorCode]);
			alstColorCode.add(colorCode);
		}
		// The adapter holds this same list, so flag changes appear after notifyDataSetChanged.
		final ColorPickerAdp mAdapter = new ColorPickerAdp(mContext, alstColorCode);

		/** Linked ColorCode Adapter with GridView */
		mGridColor.setAdapter(mAdapter);

		/**
		 * Registration event click on grid color code
		 * */
		mGridColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				/** Remove color code select */
				for (int i = 0; i < alstColorCode.size(); i++) {
					if (alstColorCode.get(i).isFlag())
						alstColorCode.get(i).setFlag(false);
				}

				/** Highlight color code click by user */
				alstColorCode.get(position).setFlag(true);
				mAdapter.notifyDataSetChanged();
				// Storing the preset color here is what OK later reports while the picker is in
				// preset mode.
				mInitialColor = alstColorCode.get(position).getColorCode();
				mColorPicker.setColor(mInitialColor);
				mColorPicker.invalidate();
				mColorPicker.setColorSelectorOption(true);
				mColorCodePosition = position;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_cp_BtnCancel:
			dismiss();
			break;
		case R.id.dlg_cp_BtnOk:
			// With preset mode on, clicking the preset at index 3 and then OK reports (that
			// preset's color, true, 3). Otherwise the picker's current color is reported with
			// position -1.
			if (mColorPicker.isColorSelectorOption()) {
				Log.d(TAG, "Color mInitialColor : " + mInitialColor);
				onColorSelectedListener.onColorSelected(mInitialColor, mColorPicker.isColorSelectorOption(),
						mColorCodePosition);
			} else {
				int selectedColor = mColorPicker.getColor();
				Log.d(TAG, "Color selectedColor : " + selectedColor);
				onColorSelectedListener.onColorSelected(selectedColor, mColorPicker.isColorSelectorOption(), -1);
			}
			dismiss();
			break;
		}
	}

}
