/*
 * Builds round color swatches for a list or grid from a list of ColorCode entries. For each
 * position, getView reuses or inflates a row and paints that entry's color as a 50-pixel circle
 * through getRoundedCornerImage. It shows the selector image only on entries whose flag is set.
 * The constructor keeps the caller's list itself, so later changes to that list show up once the
 * host calls notifyDataSetChanged.
 */
package com.miritor.howtodrawprincessqueens.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miritor.howtodrawprincessqueens.R;
import com.miritor.howtodrawprincessqueens.entity.ColorCode;

import java.util.ArrayList;

public class ColorPickerAdp extends BaseAdapter {

	private static final String TAG = "ColorPickerAdp";
	private Context mContext;
	private ArrayList<ColorCode> mArrColor;
	private LayoutInflater mLayoutInflater;

	public ColorPickerAdp(Context context, ArrayList<ColorCode> alstColorCode) {
		mContext = context;
		mArrColor = alstColorCode;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mArrColor.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrColor.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's ARGB int widened to long, so opaque colors give negative ids; for
		// example opaque red 0xFFFF0000 gives -65536.
		return mArrColor.get(position).getColorCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView() : ");

		View rowView = convertView;

		// The holder is built only when a row is inflated; recycled rows keep their tag, so the
		// cast below works on both paths.
		if (rowView == null) {
			rowView = mLayoutInflater.inflate(R.layout.adp_color_picker, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivColor = (ImageView) rowView.findViewById(R.id.adp_cp_IvColor);
			viewHolder.ivColorSelector = (ImageView) rowView.findViewById(R.id.adp_cp_IvColorSelector);
			rowView.setTag(viewHolder);
		}

		// One lookup serves both fresh and recycled rows, so the code below never needs to know
		// which case it is in.
		ViewHolder holder = (ViewHolder) rowView.getTag();

		ColorCode colorCode = mArrColor.get(position);

		holder.ivColor.setImageBitmap(getRoundedCornerImage(colorCode.getColorCode()));

		// A recycled row may carry another entry's selector state, so both branches set visibility
		// explicitly, and GONE removes the selector from layout entirely.
		if (colorCode.isFlag()) {
			holder.ivColorSelector.setVisibility(View.VISIBLE);
		} else {
			holder.ivColorSelector.setVisibility(View.GONE);
		}

		return rowView;
	}

	public class ViewHolder {
		ImageView ivColor;
		ImageView ivColorSelector;
	}

	/**
	 * Creates a new 50 by 50 ARGB bitmap on every call, leaving the area outside the colored
	 * circle transparent.
	 */
	public static Bitmap getRoundedCornerImage(int colorCode) {

		Bitmap output = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, 50, 50);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(colorCode);
		// Corner radii of 100 exceed half of the 50-pixel side, so the rounded rectangle comes out
		// as a full circle.
		canvas.drawRoundRect(rectF, 100, 100, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(output, rect, rect, paint);

		return output;
	}

}
