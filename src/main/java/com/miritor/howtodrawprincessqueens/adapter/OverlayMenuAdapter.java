/*
 * Renders each string of the menu array as a row holding its text and a divider bar, and hides the
 * bar on the last row so no line trails the final item. Rows are inflated from the layout id
 * passed in, and their views are cached in a ViewHolder tag.
 */
package com.miritor.howtodrawprincessqueens.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miritor.howtodrawprincessqueens.R;

public class OverlayMenuAdapter extends ArrayAdapter<String> {

	private final static String TAG = OverlayMenuAdapter.class.getSimpleName();

	private Context mContext;

	private int mAdpOverlayMenuList;
	private String[] mList;

	public OverlayMenuAdapter(Context context, int adpOverlayMenuList, String[] list) {
		super(context, adpOverlayMenuList, list);
		mContext = context;
		mAdpOverlayMenuList = adpOverlayMenuList;
		mList = list;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		View rowView = convertView;

		if (rowView == null) {
			// Passing the parent with attachToRoot false applies the row layout's own size params
			// without adding the row to the list here.
			rowView = LayoutInflater.from(mContext).inflate(mAdpOverlayMenuList, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvItem = (TextView) rowView.findViewById(R.id.adp_oml_tv_item);
			viewHolder.bar = rowView.findViewById(R.id.adp_oml_bar);
			rowView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder = (ViewHolder) rowView.getTag();

		viewHolder.tvItem.setText(mList[pos]);

		// For a seven-item array only position 6 hides its bar; INVISIBLE keeps the bar's space,
		// so that row is laid out like the others.
		if (mList.length - 1 == pos) {
			viewHolder.bar.setVisibility(View.INVISIBLE);
		} else if (mList.length - 1 != pos) {
			viewHolder.bar.setVisibility(View.VISIBLE);
		}

		return rowView;
	}

	static class ViewHolder {
		TextView tvItem;
		View bar;
	}

}
