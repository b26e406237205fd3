/*
 * Renders a mixed list of content rows as section headers, "see all" footers, or content cells
 * with a thumbnail, title, subtitle, status text and progress bar. getView picks the cell kind
 * from the row's class, then styles content cells by the row's type and by the last played
 * position held in the preferences model. Taps on thumbnails and cells come back to the adapter's
 * own onClick, which uses the ViewHolder tag to find the row and either opens its details or
 * starts playback. setOnClickListeners only affects rows bound after it is called.
 */
package com.symerex.client.connect.mobile.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.FooterContentData;
import com.symerex.client.connect.core.datasources.HeaderContentData;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.ui.PaginationAdapter;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnClickListener so one adapter instance can serve as the shared listener for every
 * thumbnail and cell, dispatching in onClick by view id.
 */
public class DetailsListAdapter extends PaginationAdapter<ContentData> implements View.OnClickListener {
	public static final String TAG = DetailsListAdapter.class.getSimpleName();
	
	/**
	 * When false, all three listener getters return null, so bound views get no click handling at
	 * all.
	 */
	protected boolean mUseOnClickListener = true;
	
	private LayoutInflater mInflater;
	private PrefsDataModel mPrefsModel;

	/**
	 * Constructor.
	 * 
	 * 
	 * @param context Context
	 * @param data list
	 */
	public DetailsListAdapter(Context context, List<ContentData> data, boolean enablePaging) {
		super(context, -1, data, enablePaging);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Used in getView to look up each playable row's last played position by row id.
		mPrefsModel = AppManager.getModels().getPrefDataModel();
	}
	
	public void setData(List<ContentData> data) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// up on the next redraw.
		this.mData = data;
		notifyDataSetChanged();
	}
	
	public void setOnClickListeners(boolean useOnClickListener) {
		mUseOnClickListener = useOnClickListener;
	}
	
	@Override
	public ContentData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row id is captured when the listener is built; the other part of the child path comes
	 * from the clicked view's tag, which getView sets to the footer's subtitle.
	 */
	protected View.OnClickListener getSeeAllOnClickListener(ContentData row) {
		if (mUseOnClickListener) {
			final String rowId = row.getId();
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Flow.goTo((Activity) DetailsListAdapter.this.getContext(), PathHelper.getNetworkDetailsChild(v.getTag().toString(), rowId));
				}
			};
		} else {
			return null;
		}
	}

	protected View.OnClickListener getThumbOnClickListener(ContentData row) {
		// Returns the adapter itself, so the tap is routed through onClick, which recognises the
		// thumbnail area by its view id.
		return (mUseOnClickListener) ? this : null;
	}
	
	protected View.OnClickListener getCellOnClickListener(ContentData row) {
		return (mUseOnClickListener) ? this : null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Resources res = getContext().getResources();
		ViewHolder viewHolder;
		ContentData row;
		
		// Header and footer rows return early and skip the ViewHolder path entirely.
		if (MobiUtil.isValid(mData) && mData.size() > position) {
			row = mData.get(position);

			if (row instanceof HeaderContentData) {
				// Inflated fresh on every call with no ViewHolder tag, so these views never pass
				// the reuse check below and are never recycled as content cells.
				convertView = mInflater.inflate(R.layout.activity_details_section_cell, null);
				((TextView)convertView.findViewById(R.id.cell_txt_title)).setText(row.getTitle());
				// The header's padding view stays visible except when the header is the very first
				// row.
				if (position == 0) {
					convertView.findViewById(R.id.cell_padding).setVisibility(View.GONE);
				}
				
				return convertView;
			} else if (row instanceof FooterContentData) {
				convertView = mInflater.inflate(R.layout.activity_details_section_see_all_cell, null);
				((TextView)convertView.findViewById(R.id.cell_txt_title)).setText(row.getTitle());
				convertView.findViewById(R.id.cell_padding).setVisibility(View.GONE);
				// The see-all listener reads this tag back to build its target path, so it must be
				// set before the listener can fire.
				convertView.setTag(row.getSubtitle());
				convertView.setOnClickListener(getSeeAllOnClickListener(row));
				
				return convertView;
			}
		}
		
		// Only views tagged with a ViewHolder are reused; footers carry a String tag and headers
		// none, so both force a new content cell to be inflated.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_details_cell, null);
			viewHolder.cell = (RelativeLayout) convertView.findViewById(R.id.details_cell);
			viewHolder.thumb = (ImageView)convertView.findViewById(R.id.cell_thumb);
			viewHolder.thumb.setDrawingCacheEnabled(false);
			viewHolder.iconPlay = (ImageView)convertView.findViewById(R.id.cell_icon_play);
			viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.cell_progress);
			viewHolder.title = (TextView)convertView.findViewById(R.id.cell_txt_title);
			viewHolder.subtitle = (TextView)convertView.findViewById(R.id.cell_txt_subtitle);
			viewHolder.textStatus = (TextView)convertView.findViewById(R.id.cell_txt_status);
			viewHolder.justAddedTag = (TextView)convertView.findViewById(R.id.just_added_tag);
			
			// Set again below on every bind, because a recycled holder still carries the position
			// of the row it showed before.
			viewHolder.position = position;
			
			convertView.setTag(viewHolder);
		}
		
		// If position is out of range, the view is returned without being bound to any row.
		if (MobiUtil.isValid(mData) && mData.size() > position) {
			row = mData.get(position);

			convertView.findViewById(R.id.cell_area_thumb).setOnClickListener(getThumbOnClickListener(row));
			viewHolder.id = row.getId();
			viewHolder.position = position;

			viewHolder.title.setText(row.getTitle());
			// Colours are reset on every bind because a recycled cell may still carry the watched
			// colours from its previous row.
			viewHolder.title.setTextColor(res.getColor(R.color.details_row_title_norm));
			viewHolder.subtitle.setTextColor(res.getColor(R.color.details_row_subtitle_norm));

			// With no subtitle, the subtitle view is hidden and a non-empty title is vertically
			// centred in the space it leaves.
			if (MobiUtil.isEmpty(row.getSubtitle())) {
				viewHolder.subtitle.setVisibility(View.GONE);
				if (viewHolder.title != null && MobiUtil.isValid(row.getTitle())) {
					viewHolder.title.setGravity(Gravity.CENTER_VERTICAL);
				}
			} else {
				viewHolder.subtitle.setText(row.getSubtitle());
				viewHolder.subtitle.setVisibility(View.VISIBLE);
			}

			viewHolder.dataType = row.getType();
	
			// The cast below requires the layout's thumbnail view to be a SimpleDraweeView, since
			// its hierarchy sets the image scale type per type.
			FrescoHelper.loadTile(row.getThumbnailId(), row.getThumbnailFormat(), viewHolder.thumb);
			GenericDraweeHierarchy viewHierarchy = ((SimpleDraweeView) viewHolder.thumb).getHierarchy();

			// Case-insensitive match of the row's network against the media class name decides
			// whether the logo overlay is shown.
			boolean isVevoContent = MediaConstants.MEDIA_CLASS.VEVO.toString().equalsIgnoreCase(row.getNetwork());
			convertView.findViewById(R.id.vod_vevo_logo).setVisibility(isVevoContent ? View.VISIBLE : View.GONE);

			int defaultPadding;

			switch (row.getType()) {

			case NETWORK:

				defaultPadding = (int) res.getDimension(R.dimen.image_default_padding);

				viewHolder.thumb.setPadding(defaultPadding, defaultPadding,
						defaultPadding, defaultPadding);
				viewHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.textStatus.setVisibility(View.GONE);
				viewHolder.justAddedTag.setVisibility(View.GONE);
				viewHolder.iconPlay.setVisibility(View.GONE);
				break;

			// Live channels get network-specific padding, a live status label, and a play icon
			// updated from the row's SKU ids.
			case CHANNEL:

				viewHolder.thumb.setPadding((int) res
						.getDimension(R.dimen.lists_networks_image_pad_left_right),
						(int) res
								.getDimension(R.dimen.lists_networks_image_pad_top_bottom),
						(int) res
								.getDimension(R.dimen.lists_networks_image_pad_left_right),
						(int) res
								.getDimension(R.dimen.lists_networks_image_pad_top_bottom));

				viewHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.textStatus.setVisibility(View.VISIBLE);
				viewHolder.textStatus.setText(res
						.getString(R.string.details_text_live));
				UIUtils.updateBadgeAndPlayIcon(viewHolder.iconPlay, row.getSkuIds());
				viewHolder.iconPlay.setVisibility(View.VISIBLE);
				viewHolder.justAddedTag.setVisibility(View.GONE);
				break;

			// Series show the new-episode tag only when updateOverlay finds the latest episode
			// recent enough.
			case SERIES:

				defaultPadding = (int) res.getDimension(R.dimen.image_default_padding);

				viewHolder.thumb.setPadding(defaultPadding, defaultPadding,
						defaultPadding, defaultPadding);
				viewHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.textStatus.setVisibility(View.GONE);
				viewHolder.iconPlay.setVisibility(View.GONE);
				viewHolder.justAddedTag.setText(getContext().getString(R.string.shows_new_episode));
				updateOverlay(row.getVodData(), viewHolder.justAddedTag);
				
				break;

			case MUSIC:
			case MOVIE:
			case CLIP:
				defaultPadding = (int) res.getDimension(R.dimen.image_default_padding);
				viewHolder.thumb.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
				viewHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		
				// Row ids key the stored resume positions; a value above zero means the item was
				// partly or fully played.
				final Long pausedAt = mPrefsModel.getLastPlayedPosition(row.getId());
				UIUtils.updateBadgeAndPlayIcon(viewHolder.iconPlay, row.getSkuIds());
				viewHolder.iconPlay.setVisibility(View.VISIBLE);
				// Hidden first so clips, which skip updateOverlay, never show a stale just-added
				// tag from a recycled cell.
				viewHolder.justAddedTag.setVisibility(View.GONE);
				
				if(row.getType() != ContentData.Type.CLIP){
					viewHolder.justAddedTag.setText(getContext().getString(R.string.movie_just_added));
					updateOverlay(row.getVodData(), viewHolder.justAddedTag);
				}
		
				if (pausedAt > 0) {
					// Example: paused at 300 with duration 1200 gives progress 100 * 300 / 1200 =
					// 25; a pause at or beyond the duration marks the item as watched instead.
					if (pausedAt < row.getDuration()) {
						viewHolder.progressBar
								.setProgress((int) (100 * pausedAt
										/ row.getDuration()));
						viewHolder.progressBar.setMax(Constants.MAX_PROGRESS);
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.textStatus.setVisibility(View.GONE);
						viewHolder.title.setTextColor(res
								.getColor(R.color.details_row_title_norm));
						viewHolder.subtitle.setTextColor(res.getColor(R.color.details_row_subtitle_norm));
						// Kept on the holder as the resume point; the other branches reset it to
						// zero so a recycled holder carries no old position.
						viewHolder.seekPosition = pausedAt;

					} else {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.seekPosition = 0L;
						viewHolder.textStatus.setVisibility(View.VISIBLE);
						viewHolder.textStatus.setText(res
								.getString(R.string.watched));
						viewHolder.title.setTextColor(res
								.getColor(R.color.details_row_title_watched));
						viewHolder.subtitle.setTextColor(res.getColor(R.color.details_row_subtitle_watched));
					}
				} else {
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.seekPosition = 0L;
					viewHolder.textStatus.setVisibility(View.GONE);
					viewHolder.title.setTextColor(res
							.getColor(R.color.details_row_title_norm));
					viewHolder.subtitle.setTextColor(res.getColor(R.color.details_row_subtitle_norm));
				}
		
				break;
			}

			// Attaches the tap on the whole cell, which onClick routes to the details screen.
			if (viewHolder.cell != null)
				viewHolder.cell.setOnClickListener(getCellOnClickListener(row));
					
		}
		
		return convertView;
	}

    /**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The ViewHolder is read from the parent's tag, so the thumbnail area must be a direct
		// child of the view tagged in getView.
		if (v.getId() == R.id.cell_area_thumb && v.getParent() != null) {
			ViewHolder viewHolder = (ViewHolder) ((View)v.getParent()).getTag();
			
			// Networks and series open details; channels and every other type start playback, and
			// only the details branches check for an unbound position.
			switch (viewHolder.dataType) {
			case NETWORK:
				if (viewHolder.position != -1)
					UIUtils.goToDetails((Activity) getContext(), mData.get(viewHolder.position));
				break;
			case CHANNEL:
				UIUtils.initiatePlayback((Activity) getContext(), mData.get(viewHolder.position));
				break;
			case SERIES:
				if (viewHolder.position != -1)
					UIUtils.goToDetails((Activity) getContext(), mData.get(viewHolder.position));
				break;
			default:
				UIUtils.initiatePlayback((Activity) getContext(), mData.get(viewHolder.position));
				break;
			}
		} else if (v.getId() == R.id.details_cell) {
			// The holder comes from the clicked view's own tag, so this relies on the details cell
			// being the view that carries the tag set in getView.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder.position != -1)
				UIUtils.goToDetails((Activity) getContext(), mData.get(viewHolder.position));
		}
	}
	
	private static class ViewHolder {
		public RelativeLayout cell;
		public ImageView thumb;
		public ImageView iconPlay;
		public ProgressBar progressBar;
		public TextView justAddedTag;
		public TextView title;
		public TextView subtitle;
		public TextView textStatus;
		public ContentData.Type dataType;
		
		public String id;
		/**
		 * A value of -1 means the holder was never bound to a row; onClick checks for it before
		 * opening details.
		 */
		public int position = -1;
		/**
		 * Resume point in the same units as the stored last played position; zero when there is
		 * nothing to resume.
		 */
		public Long seekPosition = (long) 0;
	}
	
	/**
	 * Shows the overlay only while the item's availability start lies within the configured number
	 * of days before now, both times in seconds.
	 */
	private void updateOverlay(BaseOnDemandItem item, TextView overlay) {
		long currentTime = DateTimeHelper.getCurrentTimeSeconds();		
		// Stays 0 for other item types or a series with no latest availability, so the age is
		// counted from 0 seconds.
		long availabilityTime = 0;
		
		if(item instanceof OnDemandItem) {
			availabilityTime = ((OnDemandItem)item).getData().start_of_availability;		
		}
		else if(item instanceof SeriesItem) {
			if(((SeriesItem) item).getData().latest_start_of_availability != null) {
				availabilityTime = ((SeriesItem) item).getData().latest_start_of_availability;
			}
		}
		
		// not yet available: never tagged as just added
		if(availabilityTime > currentTime) {
			overlay.setVisibility(View.GONE);
			return;
		}
		
		// toDays truncates, so an item available 3.9 days ago counts as 3 days; with an offset of
		// 3 it stays visible, and at 4 whole days it is hidden.
		if (TimeUnit.SECONDS.toDays(currentTime - availabilityTime) > ClientConfigManager.getInstance().getInt("CONFIG_JUST_ADDED_DAYS_OFFSET", Constants.JUST_ADDED_DAYS_OFFSET)) {
			overlay.setVisibility(View.GONE);
		} else {
			overlay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Walks rows until the current id, collecting ids of the given type at index 0, so the result
	 * holds the earlier matches in reverse row order.
	 */
	private List<String> getPlaylist(String currentItemId, ContentData.Type type) {
		// Example: rows A movie, B clip, C movie, then the current row give [C, A] for type movie;
		// if the id is never found, every matching row is included.
		if (currentItemId != null) {
			List<String> playlist = new ArrayList<String>();
			for (ContentData item : mData) {
				if (item.getId() != null && item.getId().equals(currentItemId)) {
					break;
				}
				if (item.getType() == type) {
					playlist.add(0, item.getId());
				}
			}

			return playlist;
		} else {
			return null;
		}
	}
}
