/*
 * Feeds a list view with avatar images. Each position holds an avatar string, which getView turns
 * into a URL through ProfileFragment.getAvatarUrl and loads with Picasso into a recycled image
 * row.
 */
package com.tv.free.canales.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.profile.ProfileFragment;

import java.util.ArrayList;

public class AvatarsAdapter extends BaseAdapter{

	private ArrayList<String> avatars;
	private Context mContext;
	
	public AvatarsAdapter(Context context,ArrayList<String> data  ){
		this.avatars = data;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return (avatars == null) ? 0 : avatars.size();
	}
	
	@Override
	public String getItem(int position) {
		return avatars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		AvatarsViewHolder holder;
		// Create the view 
		if(view == null) {
			LayoutInflater inflater =  LayoutInflater.from(parent.getContext());
			
				// Passing the parent with attachToRoot false applies the item's layout parameters
				// without adding the view to the parent.
				view = inflater.inflate(R.layout.image_item, parent, false);
				holder = new AvatarsViewHolder();

	            holder.image = (ImageView) view.findViewById(R.id.image);

	            //Store information into view
	            view.setTag(holder);
		}else{
			 holder = (AvatarsViewHolder)view.getTag();
		}

		String avatar = getItem(position);
		
        // Picasso drops an earlier pending load on the same recycled ImageView, so a scrolled row
        // ends up showing this position's avatar.
        Picasso.with(mContext)
					.load( ProfileFragment.getAvatarUrl(avatar) )
					   .into(holder.image);

		return view;
	}
	
	public class AvatarsViewHolder{

        public ImageView image;
        
	}
}
