/*
 * Lets the user pick one of twelve drawing tools, highlights the chosen tile and reports the
 * choice together with a pen size to the hosting context, which must implement
 * OnPenEditorListener. The constructor casts the context, and onCreate opens the preference file,
 * inflates the layout and restores the last confirmed tool through setToolSelect. Each tool tap
 * changes only the highlight and mControlType in memory. On OK, setDialogValue saves the tool name
 * under CONTROL_TYPE, calls the listener with penSize and the tool, and the dialog closes.
 */
package com.miritor.howtodrawprincessqueens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritor.howtodrawprincessqueens.DrawPathZoom;
import com.miritor.howtodrawprincessqueens.DrawPathZoom.ControlType;
import com.miritor.howtodrawprincessqueens.R;

public class PenEditorDialog extends Dialog implements View.OnClickListener {

	/**
	 * Implemented by the hosting context; setPenSize receives the pen size and the chosen tool
	 * when OK is pressed.
	 */
	public interface OnPenEditorListener {
		public void setPenSize(float penSize, ControlType controlType);

		public void setPenPointSize(int size, int type);
	}

	private static final String TAG = PenEditorDialog.class.getSimpleName();

	public static final String PREF_NAME = "PenEditorDialogSharePref";
	/**
	 * Public and non-final, so other code can change the mode used to open the preference file in
	 * onCreate.
	 */
	public static int PRIVATE_MODE = Context.MODE_PRIVATE;
	/**
	 * Static, so every instance shares the preferences and editor opened by the most recent
	 * onCreate; both are null until a dialog has been created.
	 */
	static SharedPreferences.Editor editor;
	static SharedPreferences sharePre;

	public static final String PEN_SIZE = "PenSize";
	public static final String RADIO_POSITION = "RadioPosition";
	public static final String CONTROL_TYPE = "ControlType";
	public static final String RADIO_FLAG = "RadioFlag";

	public static final int PEN_SIZE_2 = 2;
	public static final int PEN_SIZE_5 = 5;
	public static final int PEN_SIZE_10 = 10;
	public static final int PEN_SIZE_20 = 20;
	public static final int PEN_SIZE_30 = 30;

	/**
	 * The value handed to the listener on OK; it starts at 10, and no control in this dialog
	 * changes it, only setPenSize or direct assignment.
	 */
	public float penSize = 10;

	private OnPenEditorListener mOnPenEditorListener;
	private Context mContext;
	private Button mBtnCancel;
	private Button mBtnOk;

	private int mRadioPosition;
	private boolean mRadioFlag;

	/**
	 * Name of the selected ControlType constant. setToolSelect sets it during onCreate, each tool
	 * tap replaces it, and on OK it is saved and turned back into the enum with valueOf.
	 */
	private String mControlType;

	private LinearLayout mLlEraser;
	private LinearLayout mLlPencil;
	private LinearLayout mLlDotBrush;
	private LinearLayout mLlAm;
	private LinearLayout mLlAm2;
	private LinearLayout mLlAm3;
	private LinearLayout mLlAm4;
	private LinearLayout mLlWm;
	private LinearLayout mLlPm;
	private LinearLayout mLlPm2;
	private LinearLayout mLlFm;
	private LinearLayout mLlFm1;

	private ImageView mIvEraser;
	private ImageView mIvPencil;
	private ImageView mIvDotBrush;
	private ImageView mIvAm3;
	private ImageView mIvAm4;
	private ImageView mIvAm;
	private ImageView mIvAm2;

	private ImageView mIvWm;
	private ImageView mIvPm;
	private ImageView mIvPm2;
	private ImageView mIvFm;
	private ImageView mIvFm1;

	public PenEditorDialog(Context context) {
		super(context);
		mContext = context;
		// The context must implement OnPenEditorListener, or construction fails with
		// ClassCastException.
		mOnPenEditorListener = (OnPenEditorListener) mContext;
	}

	private boolean mCloseFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Context has been changed
		mContext = this.getContext();

		// Preferences are opened here rather than in the constructor, so setDialogValue depends on
		// onCreate having run first.
		sharePre = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = sharePre.edit();

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pen_editor);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// Wrap content sizes the window to the tool grid instead of the default dialog width.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		mLlEraser = (LinearLayout) findViewById(R.id.pe_LlEraser);
		mLlPencil = (LinearLayout) findViewById(R.id.pe_LlPencil);
		mLlDotBrush = (LinearLayout) findViewById(R.id.pe_LlDotBrush);
		mLlAm = (LinearLayout) findViewById(R.id.pe_LlAm);
		mLlAm2 = (LinearLayout) findViewById(R.id.pe_LlAm2);
		mLlAm3 = (LinearLayout) findViewById(R.id.pe_LlAm3);
		mLlAm4 = (LinearLayout) findViewById(R.id.pe_LlAm4);
		mLlWm = (LinearLayout) findViewById(R.id.pe_LlWm);
		mLlPm = (LinearLayout) findViewById(R.id.pe_LlPm);
		mLlPm2 = (LinearLayout) findViewById(R.id.pe_LlPm2);
		mLlFm = (LinearLayout) findViewById(R.id.pe_LlFm);
		mLlFm1 = (LinearLayout) findViewById(R.id.pe_LlFm1);

		mIvEraser = (ImageView) findViewById(R.id.pe_IvEraser);
		mIvPencil = (ImageView) findViewById(R.id.pe_IvPencil);
		mIvDotBrush = (ImageView) findViewById(R.id.pe_IvDotBrush);
		mIvAm3 = (ImageView) findViewById(R.id.pe_IvAm3);
		mIvAm4 = (ImageView) findViewById(R.id.pe_IvAm4);

		mIvAm = (ImageView) findViewById(R.id.pe_IvAm);
		mIvAm2 = (ImageView) findViewById(R.id.pe_IvAm2);
		mIvWm = (ImageView) findViewById(R.id.pe_IvWm);
		mIvPm = (ImageView) findViewById(R.id.pe_IvPm);
		mIvPm2 = (ImageView) findViewById(R.id.pe_IvPm2);
		mIvFm = (ImageView) findViewById(R.id.pe_IvFm);
		mIvFm1 = (ImageView) findViewById(R.id.pe_IvFm1);

		mBtnCancel = (Button) findViewById(R.id.pe_btn_cancel);
		mBtnOk = (Button) findViewById(R.id.pe_btn_ok);

		Log.d(TAG, "CONTROL_TYPE : " + sharePre.getString(CONTROL_TYPE, ""));

		// With no stored type the pencil (DRAW) is selected. Otherwise the stored name is turned
		// back into the enum, and valueOf throws IllegalArgumentException if it matches no
		// constant.
		if (TextUtils.isEmpty(sharePre.getString(CONTROL_TYPE, ""))) {
			setToolSelect(ControlType.DRAW);
		} else {
			setToolSelect(DrawPathZoom.ControlType.valueOf(sharePre.getString(CONTROL_TYPE, "")));
		}

		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		// All tool taps go to this dialog's onClick, which tells them apart by view id.
		mIvEraser.setOnClickListener(this);
		mIvPencil.setOnClickListener(this);
		mIvDotBrush.setOnClickListener(this);
		mIvAm.setOnClickListener(this);
		mIvAm2.setOnClickListener(this);
		mIvAm3.setOnClickListener(this);
		mIvWm.setOnClickListener(this);
		mIvPm.setOnClickListener(this);
		mIvPm2.setOnClickListener(this);
		mIvFm.setOnClickListener(this);
		mIvFm1.setOnClickListener(this);
		mIvAm4.setOnClickListener(this);

	}

	public void setTool(View view) {

	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		switch (v.getId()) {
		// Cancel closes without writing preferences or calling the listener, so the next opening
		// restores the last confirmed tool, not the one highlighted now.
		case R.id.pe_btn_cancel:
			dismiss();
			break;

		case R.id.pe_btn_ok:

			// The order matters: save and notify first, then close.
			Log.d(TAG, "getPenSize : " + getPenSize());
			setDialogValue();
			dismiss();

			break;

		// Each tool case follows the same pattern. It clears all twelve highlights, marks the
		// LinearLayout around the tapped image and records the tool name; nothing is saved until
		// OK.
		case R.id.pe_IvEraser:
			Log.d(TAG, "onClick pe_IvEraser");
			setLayoutBGWhite();
			mLlEraser.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.ERASE.toString();
			break;

		case R.id.pe_IvDotBrush:
			setLayoutBGWhite();
			mLlDotBrush.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.DOTDRAW.toString();
			break;

		case R.id.pe_IvPencil:
			setLayoutBGWhite();
			mLlPencil.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.DRAW.toString();
			break;

		case R.id.pe_IvAm:
			setLayoutBGWhite();
			mLlAm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER.toString();
			break;
			
		case R.id.pe_IvAm2:
			setLayoutBGWhite();
			mLlAm2.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER_2.toString();
			break;

		case R.id.pe_IvAm3:
			setLayoutBGWhite();
			mLlAm3.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER_3.toString();
			break;

		case R.id.pe_IvWm:
			setLayoutBGWhite();
			mLlWm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.WHITEBOARD_MARKER.toString();
			break;

		case R.id.pe_IvPm:
			setLayoutBGWhite();
			mLlPm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FOUNTAINPEN_MARKER.toString();
			break;

		case R.id.pe_IvPm2:
			setLayoutBGWhite();
			mLlPm2.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FOUNTAINPEN_MARKER_2.toString();
			break;

		case R.id.pe_IvFm:
			setLayoutBGWhite();
			mLlFm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FELTTIP_MARKER.toString();
			break;

		case R.id.pe_IvFm1:
			setLayoutBGWhite();
			mLlFm1.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FELTTIP_MARKER1.toString();
			break;
			
		case R.id.pe_IvAm4:
			setLayoutBGWhite();
			mLlAm4.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER_4.toString();
			break;
			 

		default:
			break;

		}
	}

	/**
	 * Stores the selected control type and passes the pen settings to the listener
	 */

	private void setDialogValue() {
		// commit writes synchronously, so the chosen tool is stored before the listener reacts to
		// it.
		editor.putString(CONTROL_TYPE, mControlType);
		editor.commit();
		// The name came from a ControlType constant's toString, so valueOf maps it back to the
		// same constant for the listener.
		mOnPenEditorListener.setPenSize(getPenSize(), DrawPathZoom.ControlType.valueOf(mControlType));
	}

	/**
	 * penSize getter
	 */

	public float getPenSize() {
		return penSize;
	}

	/**
	 * penSize setter
	 * 
	 * @param penSize
	 */

	public void setPenSize(float penSize) {
		this.penSize = penSize;
	}

	/**
	 * Resets all twelve tool layouts to plain white, so after the caller marks its own tile
	 * exactly one highlight remains.
	 */
	private void setLayoutBGWhite() {
		mLlEraser.setBackgroundColor(Color.WHITE);
		mLlPencil.setBackgroundColor(Color.WHITE);
		mLlDotBrush.setBackgroundColor(Color.WHITE);
		mLlAm.setBackgroundColor(Color.WHITE);
		mLlAm2.setBackgroundColor(Color.WHITE);
		mLlAm3.setBackgroundColor(Color.WHITE);
		mLlWm.setBackgroundColor(Color.WHITE);
		mLlPm.setBackgroundColor(Color.WHITE);
		mLlPm2.setBackgroundColor(Color.WHITE);
		mLlFm.setBackgroundColor(Color.WHITE);
		mLlFm1.setBackgroundColor(Color.WHITE);
		mLlAm4.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Mirrors the tap cases for a ControlType value: it highlights the matching layout and records
	 * its name. A value with no case leaves both the highlights and mControlType as they were.
	 */
	private void setToolSelect(ControlType controlType) {
		switch (controlType) {

		case ERASE:
			setLayoutBGWhite();
			mLlEraser.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.ERASE.toString();
			break;

		case DRAW:
			setLayoutBGWhite();
			mLlPencil.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.DRAW.toString();
			break;

		case DOTDRAW:
			setLayoutBGWhite();
			mLlDotBrush.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.DOTDRAW.toString();
			break;

		case AIRBRUSH_MARKER:
			setLayoutBGWhite();
			mLlAm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER.toString();
			break;
			
		case AIRBRUSH_MARKER_2:
			setLayoutBGWhite();
			mLlAm2.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER_2.toString();
			break;

		case AIRBRUSH_MARKER_3:
			setLayoutBGWhite();
			mLlAm3.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER_3.toString();
			break;

		case WHITEBOARD_MARKER:
			setLayoutBGWhite();
			mLlWm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.WHITEBOARD_MARKER.toString();
			break;

		case FOUNTAINPEN_MARKER:
			setLayoutBGWhite();
			mLlPm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FOUNTAINPEN_MARKER.toString();
			break;

		case FOUNTAINPEN_MARKER_2:
			setLayoutBGWhite();
			mLlPm2.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FOUNTAINPEN_MARKER_2.toString();
			break;

		case FELTTIP_MARKER:
			setLayoutBGWhite();
			mLlFm.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FELTTIP_MARKER.toString();
			break;

		case FELTTIP_MARKER1:
			setLayoutBGWhite();
			mLlFm1.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.FELTTIP_MARKER1.toString();
			break;
			
		case AIRBRUSH_MARKER_4:
			setLayoutBGWhite();
			mLlAm4.setBackgroundResource(R.drawable.selected);
			mControlType = DrawPathZoom.ControlType.AIRBRUSH_MARKER_4.toString();
			break;

		default:
			break;

		}
	}

	/**
	 * Calls setDialogValue() and dismisses the dialog unless mCloseFlag is set
	 */

	private void dismissDlg() {
		if (!mCloseFlag) {
			setDialogValue();
			dismiss();
		}
	}

}
