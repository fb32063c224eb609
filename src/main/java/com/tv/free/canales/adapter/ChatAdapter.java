/*
 * Shows a chat as a list of Conversation messages. A message goes on the right with one background
 * when its from_user equals the current user's id, and on the left with another background
 * otherwise. addMessage appends to the list and refreshes the view, creating the list if none was
 * given.
 */
package com.tv.free.canales.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridador.free.R;
import com.tv.free.canales.model.Conversation;
import com.tv.free.canales.model.User;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

	private ArrayList<Conversation> conversations;
	private User myUser;
	private User otherUser;
	private Context mContext;

	public ChatAdapter(Context context, ArrayList<Conversation> data, User mMyUser, User mOtherUser) {
		this.conversations = data;
		this.mContext = context;
		this.myUser = mMyUser;
		this.otherUser = mOtherUser;
	}

	@Override
	public int getCount() {
		return (conversations == null) ? 0 : conversations.size();
	}
	
	public void addMessage(Conversation message){
		
		if(conversations == null)
			conversations = new ArrayList<Conversation>();
		
		conversations.add(message);
		
		notifyDataSetChanged();
	}

	@Override
	public Conversation getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so messages can't be selected or clicked.
		return false;
	}

	private Boolean isMine(Conversation conversation) {
		// from_user must be non-null, since equals is called on it.
		return conversation.from_user.equals(myUser.id);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		MessageViewHolder holder;
		// Create the view
		if (view == null) {

			holder = new MessageViewHolder();

			// Inflated with no parent, so the root's layout attributes from the XML are not
			// applied.
			view = View.inflate(mContext, R.layout.adapter_item_chat, null);

			holder.message = (TextView) view.findViewById(R.id.message_text);

			view.setTag(holder);
		} else {
			holder = (MessageViewHolder) view.getTag();
		}

		Conversation conversation = getItem(position);

		// Display activity message
		holder.message.setText(conversation.message);

		// Align chat message to right if mine
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.message.getLayoutParams();

		// Both margins are set on each bind because a recycled row keeps the parameters of its
		// previous message. The 200 pixel margin on the far side keeps a bubble away from the
		// other edge.
		if (isMine(conversation)) {
			holder.message.setBackgroundResource(R.drawable.button_email_bg);
			lp.gravity = Gravity.RIGHT;
			lp.leftMargin = 200;
			lp.rightMargin = 0;
		} else {
			holder.message.setBackgroundResource(R.drawable.button_twitter_bg);
			lp.gravity = Gravity.LEFT;
			lp.rightMargin = 200;
			lp.leftMargin = 0;
		}

		holder.message.setLayoutParams(lp);

		return view;
	}

	private class MessageViewHolder {

		public TextView message;
	}
}
