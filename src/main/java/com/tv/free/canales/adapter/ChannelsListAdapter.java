/*
 * Binds a list of Channel objects to rows in either a list or a card layout, chosen from the
 * show_as_grid preference. Callers supply the list through setData and may register an
 * OnAdapterItemClickListener for logo taps. Each bind records the row position in
 * Channel.positionInAdapter. The shared star listener uses that position to flip the favorite flag
 * in the list and store it through Channels.changeFavoriteStatus. For non-stream channels it also
 * sends the flag to Api.favoriteChannel on a background thread.
 */
package com.tv.free.canales.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Util;

import java.util.ArrayList;

public class ChannelsListAdapter extends BaseAdapter {
	
	OnClickListener mOnClickListener;
	OnClickListener starClickListener;
	
	private OnAdapterItemClickListener mOnAdapterItemClickListener;
	
	/**
	 * Read only in the constructor, so a changed preference affects only a new adapter. It picks
	 * the inflated layout and how an empty subtitle is hidden.
	 */
	private Boolean showAsGrid = false;

	public ChannelsListAdapter(Context context) {
		this.mContext = context;
		
		showAsGrid = Util.readSharedPreference(mContext, "show_as_grid", false);
		
		// A single listener is shared by all rows; it finds the channel through the tag that
		// getView sets on the logo image.
		mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnAdapterItemClickListener != null) {
					mOnAdapterItemClickListener.onClickOnLogo((Channel) view.getTag());
				}
			}
		};
		
		starClickListener = new OnClickListener() {
			@Override
			public void onClick(final View star) {
				
				final Channel chan = (Channel)star.getTag();

				// Toggles between 0 and 1. Any nonzero value counts as a favorite and becomes 0.
				if(chan.favorite == 0){
					list.get(chan.positionInAdapter).favorite = 1;
					((ImageView)star).setImageResource(R.drawable.favorite);
					Channels.changeFavoriteStatus(mContext, chan.id, 1);
				}else{
					list.get(chan.positionInAdapter).favorite = 0;
					((ImageView)star).setImageResource(R.drawable.unfavorite);
					Channels.changeFavoriteStatus(mContext, chan.id, 0);
				}
				
				// Agregar a favoritos remotos!
				if(chan.is_stream == 0){
					// The remote call runs off the UI thread and reads the favorite value from the
					// list when it runs. Any exception ends the thread without a report.
					new Thread(){
						public void run(){
							try {
								User myUser = ProfileFragment.getUser(mContext);
								Api.favoriteChannel(mContext, myUser.id, chan.id, String.valueOf(list.get(chan.positionInAdapter).favorite),String.valueOf(chan.xxx));
							} catch (Exception e) {
								return;
							}
						}
					}.start();
				}
			}
		};
		
		this.mContentResolver = this.mContext.getContentResolver();
	}

	public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
		this.mOnAdapterItemClickListener = onAdapterItemClickListener;
	}

	private ArrayList<Channel> list = new ArrayList<Channel>();
	private Context mContext;
	
	ContentResolver mContentResolver;

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	public Channel getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Declare Variables
		ViewHolder holder;
		// Create the view
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if(showAsGrid){
				view = inflater.inflate(R.layout.adapter_item_stations_list_card, parent,
						false);
			}else{
				view = inflater.inflate(R.layout.adapter_item_stations_list, parent,
						false);
			}
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.star = (ImageView) view.findViewById(R.id.star);
			// Store information into view
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Store the position to control favorites
		Channel chan = getItem(position);
		// Recorded on every bind; the star listener indexes list with it.
		chan.positionInAdapter = position;
		
		if(chan.isLocalVideo){
			holder.star.setVisibility(View.GONE);
		} else {
			holder.star.setVisibility(View.VISIBLE);
		}
		
		// A layout may lack a subtitle view. When an empty country hides it, grid mode uses GONE,
		// while list mode uses INVISIBLE so list rows keep their height.
		if (holder.subtitle != null) {
			if (chan.country.length() > 0) {
				holder.subtitle.setText(chan.country);
				holder.subtitle.setVisibility(View.VISIBLE);
				// The country suffix is removed from the stored name itself. For example, name
				// "Canal 5 (Mexico)" with country "Mexico" becomes "Canal 5 ", and a later bind
				// finds nothing left to remove.
				chan.name = chan.name.replace("(" + chan.country + ")", "");
			} else {
				holder.subtitle.setVisibility((showAsGrid) ? View.GONE :View.INVISIBLE );
			}
		}
		holder.title.setText(chan.name);
		// A recycled view may carry the logo listener of an earlier stream row
		holder.image.setOnClickListener(null);
		holder.image.setClickable(false);
		if (chan.icon.length() > 0) {
			Picasso.with(mContext).load(chan.icon).into(holder.image);
		} else {
			if(chan.isLocalVideo){
				// A local video id is the media store id plus "-local", so "42-local" gives
				// thumbnail id 42.
				holder.image.setImageBitmap( getVideoThumb(Integer.parseInt(chan.id.replace("-local", "")) ) );
			}else{
				holder.image.setImageResource(com.talleza.bm.R.drawable.ic_launcher);

				// Only stream channels with no icon get a clickable logo, which reports to
				// mOnAdapterItemClickListener.
				if(chan.is_stream == 1){
                    holder.image.setTag(chan);
                    holder.image.setOnClickListener(mOnClickListener);
                }
			}
		}
		
		holder.star.setTag(chan);
		// The tag and listener are set on every bind because a recycled star view may still hold
		// another channel.
		holder.star.setOnClickListener(starClickListener);
		
		if (chan.favorite == 0) {
			holder.star.setImageResource(R.drawable.unfavorite);
		} else {
			holder.star.setImageResource(R.drawable.favorite);
		}
		return view;
	}
	
	private Bitmap getVideoThumb(long id){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes the micro thumbnail without downscaling.
		options.inSampleSize = 1;
		return MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
	}

	public void setData(ArrayList<Channel> data) {
		// The caller's list is kept by reference, and the star listener writes favorite flags into
		// it. This method does not call notifyDataSetChanged.
		list = data;
	}

	private class ViewHolder {

		public TextView title;
		public TextView subtitle;
		public ImageView image;
		public ImageView star;
	}

	// Create and adapter item click listener
	public interface OnAdapterItemClickListener {
		void onClickOnLogo(Channel item);
	}

}
