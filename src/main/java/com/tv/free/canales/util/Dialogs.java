/*
 * Builds Toasts from a custom inflated layout and shows simple alert dialogs. Both toast builders
 * find the icon and text views by the resource names custom_toast_icon and custom_toast_text at
 * runtime, so any layout passed in must define those ids. The returned Toast is centred but not
 * shown, leaving show() to the caller. The alert helpers show at once and, when no listener is
 * given, use a positive button that just cancels the dialog.
 */
package com.tv.free.canales.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Dialogs {

	/**
	 * Returns a Custom Toast.
	 * 
	 * @param res_layout Layout to use (remember import R.layout.anylayouttoast).
	 * @param context Context of the application.
	 * @param iconId Resource Id of the Icon to show
	 * @param messageText Text/Message to dispay
	 * @param duration Duration of the toast (Toast.LENGTH_LONG)
	 */

	public static Toast getCustomToast(int res_layout, Context context, int iconId, String messageText, int duration){
		View layout = View.inflate(context, res_layout, null);

		ImageView icon = (ImageView) layout.findViewById(context.getResources().getIdentifier("custom_toast_icon", "id", context.getPackageName()));
		if (icon != null){
			// An iconId of 0 means no icon: the view is hidden with GONE so it takes no space in
			// the layout.
			if(iconId != 0){
				Drawable drawable = context.getResources().getDrawable(iconId);
				icon.setImageDrawable(drawable);
			}else{
				icon.setVisibility(View.GONE);
			}
			TextView message = (TextView) layout.findViewById(context.getResources().getIdentifier("custom_toast_text", "id", context.getPackageName()));
			message.setText(messageText);
		}
		
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);

		return toast;
	}

	/**
	 * Bitmap variant: a null bitmap hides the icon view, otherwise the bitmap is set and the view
	 * is resized.
	 */
	public static Toast getCustomToast(int res_layout, Context context, Bitmap iconBitmap, String messageText, int duration){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(res_layout, null);

		ImageView icon = (ImageView) layout.findViewById(context.getResources().getIdentifier("custom_toast_icon", "id", context.getPackageName()));
		if(iconBitmap != null){
			
			icon.setImageBitmap(iconBitmap);
			
			// Layout params are in pixels, so the 80 by 80 icon does not scale with screen
			// density.
			icon.getLayoutParams().width = 80;
			icon.getLayoutParams().height = 80;
		}else{
			icon.setVisibility(View.GONE);
		}
		TextView message = (TextView) layout.findViewById(context.getResources().getIdentifier("custom_toast_text", "id", context.getPackageName()));
		message.setText(messageText);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);

		return toast;
	}
	
	/**
	 * Shows a one-button dialog at once; a null listenerOK is replaced by a listener that cancels
	 * the dialog.
	 */
	public static void genericOkAlert(Context ctx, String title, String text, DialogInterface.OnClickListener listenerOK, String buttonText){
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		alert.setMessage(text);
		alert.setPositiveButton(buttonText, listenerOK != null ? listenerOK : new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}
	
	/**
	 * Same as genericOkAlert, plus a negative button that is added only when listenerCancel is
	 * non-null; buttonCancelText is ignored otherwise.
	 */
	public static void genericOkCancelAlert(Context ctx, String title, String text, DialogInterface.OnClickListener listenerOk, String buttonOKText, DialogInterface.OnClickListener listenerCancel, String buttonCancelText){
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		alert.setMessage(text);
		alert.setPositiveButton(buttonOKText, listenerOk != null ? listenerOk : new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		if(listenerCancel != null) alert.setNegativeButton(buttonCancelText, listenerCancel);
		alert.show();
	}
}
