/*
 * A popup window, full width by wrap content until shown, that displays a spinner layout with a
 * title and an optional subtitle. Showing and hiding are posted to the decor view's message queue
 * rather than done inline. The public isVisible flag tracks the requested state, so repeated
 * makeVisible or showAtLocation calls post only once until a hide or destroy resets it. destroy
 * dismisses at once and drops the activity reference; after it, hide does nothing and any pending
 * show runnable returns early.
 */
package com.tv.free.canales.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridador.free.R;

public class Loader extends PopupWindow{

	/**
	 * Cleared by destroy; every posting path checks it first so nothing is posted for a dropped
	 * activity.
	 */
	private Activity mContext = null;
	/**
	 * Requested visibility: set true before the show is posted and false only after a posted
	 * dismiss or destroy, so it can read true while the popup is not yet showing.
	 */
	public Boolean isVisible = false;

	private TextView message_subtitle_txt;
	private TextView txt;

	public Loader(Activity context, String message, String message_subtitle){
		super(context.getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		setAnimationStyle(R.style.HudAnimation);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_minube_spinner, null);
		
		message_subtitle_txt = (TextView) v.findViewById(R.id.message_subtitle);
		// A null or empty subtitle hides its view with GONE so it takes no space.
		if(message_subtitle != null && message_subtitle.length() != 0){
			message_subtitle_txt.setText(message_subtitle);
		}else{
			message_subtitle_txt.setVisibility(View.GONE);
		}
		
		txt = (TextView) v.findViewById(R.id.message);
		txt.setText(message);
		txt.setVisibility(View.VISIBLE);
		
		setContentView(v);

	}
	
	public Loader(Activity context, String message, String message_subtitle, boolean cancelable){
		// Focusable is the inverse of cancelable; unlike the other constructor, the title's
		// visibility is left as the layout defines it.
		super(context.getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, !cancelable);
		setAnimationStyle(R.style.HudAnimation);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_minube_spinner, null);
		
		message_subtitle_txt = (TextView) v.findViewById(R.id.message_subtitle);
		if(message_subtitle != null && message_subtitle.length() != 0){
			message_subtitle_txt.setText(message_subtitle);
		}else{
			message_subtitle_txt.setVisibility(View.GONE);
		}
		
		txt = (TextView) v.findViewById(R.id.message);
		txt.setText(message);
		
		setContentView(v);

	}
	
	public void changeTitle(String title){
		txt.setText(title);
	}
	
	public void changeSubtitle(String subtitle){
		message_subtitle_txt.setText(subtitle);
	}
	

	public void destroy(){
		try {
			dismiss();
		}catch(Exception e){}
		mContext = null;
		isVisible = false;
	}

	public void hide(){
		hideWithoutNotify();
	}
	
	/**
	 * Dismissal is posted through the decor view, so this may be called from any thread; it is
	 * skipped once the activity is finishing or destroy has run.
	 */
	public void hideWithoutNotify(){
		if(mContext != null && !mContext.isFinishing())
			mContext.getWindow().getDecorView().post(new Runnable() {
				public void run() {
					try{
						// isShowing guards against dismissing a popup whose show never ran, e.g.
						// when the window token was missing at show time.
						if(isShowing())dismiss();
						isVisible=false;
					}catch(Exception e){}
				}
			});
	}
	
	
	public void makeVisible(){
		if(!isVisible){
			try{
				isVisible = true;
				if(mContext != null && !mContext.isFinishing())
					mContext.getWindow().getDecorView().post(new Runnable() {
						public void run() {
							// destroy may have run since the post
							if(mContext == null) return;
							// Width is two thirds of the value Util.getWindowWidth returns, e.g.
							// 1080 gives 1080 - 360 = 720.
							int maxWidth = Util.getWindowWidth(mContext);
							int width = maxWidth - (maxWidth/3);
							setWidth(width);
							// Showing needs an attached decor view with a window token; without
							// one this post does nothing.
							if(mContext != null && mContext.getWindow() != null && mContext.getWindow().getDecorView() != null && mContext.getWindow().getDecorView().getWindowToken() != null)
								showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						}
					});
			}catch(Exception e){}
		}
	}


	/**
	 * Same as makeVisible but with caller-chosen gravity and offsets; the inner call resolves to
	 * PopupWindow's four-argument showAtLocation, not to this method.
	 */
	public void showAtLocation(final int gravity, final int posX, final int posY){
		if(!isVisible){
			isVisible = true;
			if(mContext != null && !mContext.isFinishing())
				mContext.getWindow().getDecorView().post(new Runnable() {
					public void run() {
						if(mContext == null) return;
						int maxWidth = Util.getWindowWidth(mContext);
						int width = maxWidth - (maxWidth/3);
						setWidth(width);
						if(mContext.getWindow().getDecorView().getWindowToken() != null)
							showAtLocation(mContext.getWindow().getDecorView(), gravity, posX, posY);
					}
				});
		}
	}
}
