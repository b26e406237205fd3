/*
 * Builds the rows of a subtitle settings list, one per entry in mCaptionTitles, styled by
 * mSubtitleOptions. The opacity options show a white caption on black with alpha taken from the
 * title, and add a percent sign to the title. EDGE_TYPE gives a black caption on gray with a white
 * shadow chosen by position, and every other option uses the mCaptionColors background.
 * CAPTION_STYLE also shows the caption in the colour from mCaptionTextColors.
 */
package com.symerex.client.connect.mobile.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.settings.SubtitlesFragment.SubtitleOptions;

public class SettingSubtitleCaptionAdapter extends BaseAdapter {

	private SubtitleOptions mSubtitleOptions;
	private Context mContext;
	private LayoutInflater mInflater;
	private Integer[] mCaptionColors;
	private Integer[] mCaptionTextColors;
	private String[] mCaptionTitles;

	/**
	 * All arrays are read by list position. mCaptionColors must cover every position for options
	 * other than the opacity options and EDGE_TYPE, and mCaptionTextColors must cover every
	 * position for CAPTION_STYLE.
	 */
	public SettingSubtitleCaptionAdapter(Context c, Integer[] captionColors, Integer[] captionTextColors,
			String[] captionTitle, SubtitleOptions optionType) {
		this.mInflater = LayoutInflater.from(c);
		this.mContext = c;
		this.mCaptionColors = captionColors;
		this.mCaptionTextColors = captionTextColors;
		this.mCaptionTitles = captionTitle;
		this.mSubtitleOptions = optionType;
	}
	public int getCount() {
		// The row count comes from the titles alone, so the colour arrays must be at least this
		// long when they are read.
		return this.mCaptionTitles.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when there is none to reuse, and its child views are kept in
		// a ViewHolder tag so recycled cells skip findViewById.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.fragment_setting_subtitle_caption_cell, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.caption_title);
			holder.icon = convertView
					.findViewById(R.id.caption_image);
			holder.caption = (TextView) convertView
					.findViewById(R.id.caption_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mSubtitleOptions == SubtitleOptions.CAPTION_STYLE){
			holder.caption.setVisibility(View.VISIBLE);
			holder.caption.setTextColor(mCaptionTextColors[position]);
		}
		else{
			holder.caption.setVisibility(View.GONE);
		}
		// Padding is set again on every call, including for recycled cells.
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.setting_subtitle_caption_image_padding);
		holder.icon.setPadding(padding, padding, padding, padding);
		if(mSubtitleOptions == SubtitleOptions.TEXT_OPACITY || mSubtitleOptions == SubtitleOptions.BACKGROUND_OPACITY){
			holder.caption.setVisibility(View.VISIBLE);
			holder.caption.setTextColor(mContext.getResources().getColor(R.color.white));
			// The title is read as a percentage, for example "75" gives alpha 0.75f. A title that
			// is not a number makes Float.valueOf throw NumberFormatException.
			holder.caption.setAlpha(Float.valueOf(mCaptionTitles[position])/100);
			holder.icon.setBackgroundColor(mContext.getResources().getColor(R.color.black));
			holder.title.setText(mCaptionTitles[position]+mContext.getString(R.string.percentage_symbol));
		}
		else if(mSubtitleOptions == SubtitleOptions.EDGE_TYPE){
			holder.caption.setVisibility(View.VISIBLE);
			holder.caption.setTextColor(mContext.getResources().getColor(R.color.black));
			// Position 0 and positions above 4 get no shadow call; positions 1 to 4 each use a
			// different radius and offset for the white shadow.
			switch(position){
			case 0:
				break;
			case 1:
				holder.caption.setShadowLayer(1.5f, 2f, -2f, Color.WHITE);
				break;
			case 2:
				holder.caption.setShadowLayer(2f, 1f, 1f, Color.WHITE);
				break;
			case 3:
				holder.caption.setShadowLayer(1f, -1f, -1f, Color.WHITE);
				break;
			case 4:
				holder.caption.setShadowLayer(1f, 1f, 1f, Color.WHITE);
				break;
			}
			holder.icon.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			holder.title.setText(mCaptionTitles[position]);
		}
		else{
			holder.icon.setBackgroundColor(mCaptionColors[position]);
			holder.title.setText(mCaptionTitles[position]);
		}
		return convertView;
	}

	/**
	 * Holds a cell's child views; stored as the cell's tag in getView.
	 */
	class ViewHolder {
		View icon;
		TextView title;
		TextView caption;
	}
}
