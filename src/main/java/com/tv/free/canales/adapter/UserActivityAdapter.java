/*
 * Binds user activity entries to rows that show HTML-formatted text and a thumbnail loaded with
 * Picasso. Row views are reused through a holder stored in each view's tag.
 */
package com.tv.free.canales.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.model.GetActivity.UserActivity;
import com.tv.free.canales.profile.ProfileFragment;

import java.util.ArrayList;

public class UserActivityAdapter extends BaseAdapter {

	private ArrayList<UserActivity> activities;
	private Context mContext;
	
	public UserActivityAdapter(Context context,ArrayList<UserActivity> data  ){
		this.activities = data;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (activities == null) ? 0 : activities.size();
	}
	
	@Override
	public UserActivity getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ActivityViewHolder holder;
		// Create the view 
		if(view == null) {
				
			holder = new ActivityViewHolder();
			
			// Inflated without a parent, so the layout's root parameters are replaced by the
			// list's defaults.
			view = View.inflate(mContext, R.layout.adapter_item_profile_activity, null);

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.image = (ImageView) view.findViewById(R.id.image);

            //Store information into view
            view.setTag(holder);
		}else{
			 holder = (ActivityViewHolder)view.getTag();
		}
		
		UserActivity activity = getItem(position);
		
		// The parsed field is read as HTML, so its tags render as styled text.
		holder.title.setText( Html.fromHtml(activity.parsed) );
		
		// An avatar containing "://" is used as a full URL; any other value goes through
		// ProfileFragment.getAvatarUrl.
		String activityThumb = (activity.avatar.contains("://")) ? activity.avatar : ProfileFragment.getAvatarUrl(activity.avatar);
		
        Picasso.with(mContext)
					.load( activityThumb )
					   .into(holder.image);

		return view;
	}
	
	private class ActivityViewHolder{

		public TextView title;
        public ImageView image;
	}
}
