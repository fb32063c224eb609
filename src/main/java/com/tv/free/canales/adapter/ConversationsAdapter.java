/*
 * Binds Conversation objects to list rows. Each row is inflated once and its views are kept in a
 * holder stored as the view's tag for reuse. The avatar is loaded asynchronously by Picasso from
 * the URL that ProfileFragment.getAvatarUrl builds.
 */
package com.tv.free.canales.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.model.Conversation;
import com.tv.free.canales.profile.ProfileFragment;

import java.util.ArrayList;

/**
 * Conversations with the other user's avatar and name and the last message. The conversation with
 * the user whose id is userIdToBold ("" for none) is shown in bold.
 */
public class ConversationsAdapter extends BaseAdapter {

    private ArrayList<Conversation> conversations;
    private Context mContext;
    /**
     * Compared with equals against each row's profile id, so a null value never makes a row bold.
     */
    private String userIdToBold;

    public ConversationsAdapter(Context context, ArrayList<Conversation> data, String userIdToBold) {
        this.conversations = data;
        this.mContext = context;
        this.userIdToBold = userIdToBold;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return (conversations == null) ? 0 : conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ConversationViewHolder holder;
        if (view == null) {
            holder = new ConversationViewHolder();
            // Inflated without a parent, so the layout params of the row's root element are not
            // applied.
            view = View.inflate(mContext, R.layout.adapter_item_conversation, null);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.message = (TextView) view.findViewById(R.id.message);
            view.setTag(holder);
        } else {
            holder = (ConversationViewHolder) view.getTag();
        }

        Conversation conversation = getItem(position);
        holder.username.setText(conversation.profile.name);
        holder.message.setText(conversation.message);
        // A recycled row keeps its old style, so both styles are set explicitly
        int style = conversation.profile.id.equals(userIdToBold) ? Typeface.BOLD : Typeface.NORMAL;
        holder.username.setTypeface(null, style);
        holder.message.setTypeface(null, style);

        // Picasso's into() cancels any earlier request still aimed at this ImageView. A recycled
        // row therefore does not end up showing the previous conversation's avatar.
        Picasso.with(mContext).load(ProfileFragment.getAvatarUrl(conversation.profile.avatar)).into(holder.avatar);

        return view;
    }

    private class ConversationViewHolder {
        public ImageView avatar;
        public TextView username;
        public TextView message;
    }
}
