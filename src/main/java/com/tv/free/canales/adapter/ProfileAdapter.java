/*
 * Binds the profile drawer's options to rows, using a view holder kept as each row's tag. Whether
 * a row shows the update badge depends on the flag set through setUpdateAvailable and on that
 * row's icon resource.
 */
package com.tv.free.canales.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.free.R;
import com.tv.free.canales.model.ProfileMenuItem;

import java.util.ArrayList;

/**
 * Options of the profile drawer: icon and title, plus an update badge on the app-version row once
 * setUpdateAvailable(true) is called.
 */
public class ProfileAdapter extends BaseAdapter {

    private ArrayList<ProfileMenuItem> items;
    private Context mContext;
    /**
     * Setting this does not notify the list. Rows already on screen change only when they are
     * bound again, so a notifyDataSetChanged call is needed to refresh them.
     */
    private boolean updateAvailable = false;

    public ProfileAdapter(Context context, ArrayList<ProfileMenuItem> data) {
        this.items = data;
        this.mContext = context;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public ProfileMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MenuViewHolder holder;
        if (view == null) {
            holder = new MenuViewHolder();
            view = View.inflate(mContext, R.layout.adapter_item_profile_menu, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.update = view.findViewById(R.id.update);
            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        ProfileMenuItem item = getItem(position);
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        // The version row is recognised by its icon resource, not its position, so reordering the
        // menu keeps the badge on that row.
        boolean badge = updateAvailable && item.icon == R.drawable.ic_action_notification_system_update;
        // Visibility is set in both directions because a recycled row may still show the badge
        // from the item it held before.
        holder.update.setVisibility(badge ? View.VISIBLE : View.GONE);

        return view;
    }

    private class MenuViewHolder {
        public ImageView icon;
        public TextView title;
        public View update;
    }
}
