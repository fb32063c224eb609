/*
 * Builds the app's user-facing messages: centered custom toasts from a layout resource, a rate
 * prompt driven by a launch counter, a prompt to buy the pro version, and generic OK or OK/Cancel
 * alerts. app_launched counts launches in the "apprater" preferences and, once the count reaches
 * LAUNCHES_UNTIL_PROMPT, passes its own editor to showRateDialog. The dialog's buttons later write
 * "dontshowagain" or reset the count through that same editor and commit it. showDonateDialog
 * follows the same pattern with "buy_" keys on whatever editor the caller supplies.
 */
package com.talleza.lib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Dialogs {
	
	/**
	 * Number of app_launched calls before the rate dialog first appears: the third launch raises
	 * the count to 3 and prompts, and after a "later" reset it takes three more launches.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 3;
	
	/**
	 * Get toast object to show custom toasts
	 * 
	 * @param mContext
	 * @param iconId
	 * @param messageText
	 * @param duration
	 * @return Toast newly created
	 */
	public static Toast getCustomToast(int layoutRes, Context mContext, int iconId, String messageText, int duration)
	{
	    // Inflated without a parent, so the root layout's own size attributes get no parent to
	    // apply them.
	    View layout = View.inflate(mContext, layoutRes, null);
	    // View ids are resolved by name at runtime, so the given layout must define
	    // custom_toast_icon and custom_toast_text in the app's package.
	    ImageView icon = (ImageView) layout.findViewById(mContext.getResources().getIdentifier("custom_toast_icon", "id", mContext.getPackageName()));
	    if (icon != null){
	    	// An iconId of 0 means no icon, and the image view is removed from the layout rather
	    	// than left empty.
	    	if (iconId != 0){
	    		icon.setImageDrawable(mContext.getResources().getDrawable(iconId));
	    	}else{
	    		icon.setVisibility(View.GONE);
	    	}
	    	
	    	TextView message = (TextView) layout.findViewById(mContext.getResources().getIdentifier("custom_toast_text", "id", mContext.getPackageName()));
		    message.setText(messageText);
	    }
	    
	    Toast toast = new Toast(mContext);
	    // Forces the toast to the screen center instead of the platform's default position.
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setView(layout);
	    toast.setDuration(duration);
	    return toast;
	}
	
	public static Toast getCustomToast(int layoutRes, Context mContext, Bitmap iconBitmap, String messageText, int duration)
	{
	    // Bitmap overload: it uses the system inflater service instead of View.inflate, again with
	    // no parent.
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(layoutRes, null);
	   
	   
	    ImageView icon  = (ImageView) layout.findViewById(mContext.getResources().getIdentifier("custom_toast_icon", "id", mContext.getPackageName()));
	    // A null bitmap hides the icon; otherwise the icon is sized below to 80 by 80 raw pixels,
	    // not density-independent units.
	    if (iconBitmap != null){
	    	icon.setImageBitmap(iconBitmap);
	    	icon.getLayoutParams().width = 80;
	    	icon.getLayoutParams().height = 80;
	    }else{
	    	icon.setVisibility(View.GONE);
	    }

	    TextView message = (TextView) layout.findViewById(mContext.getResources().getIdentifier("custom_toast_text", "id", mContext.getPackageName()));
	    message.setText(messageText);
	    
	    
	    Toast toast = new Toast(mContext);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setView(layout);
	    toast.setDuration(duration);
	    
	    return toast;
	}
	
	public static void app_launched(Context mContext) {
	    // Mode 0 is MODE_PRIVATE; all rating state lives in this one preferences file.
	    SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
	    // Once the user has accepted or declined rating, launches stop being counted and the
	    // prompt never returns.
	    if (prefs.getBoolean("dontshowagain", false)) { return ; }
	        
	    SharedPreferences.Editor editor = prefs.edit();
	        
	    // Increment launch counter
	    long launch_count = prefs.getLong("launch_count", 0) + 1;
	    // The count rises on every launch, so after the threshold the dialog shows on each launch
	    // until a button changes the state.
	    editor.putLong("launch_count", launch_count);

	    // Get date of first launch
	    Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	    // A stored 0 means the first launch was never recorded, so the time is written only once.
	    if (date_firstLaunch == 0) {
	        date_firstLaunch = System.currentTimeMillis();
	        editor.putLong("date_firstlaunch", date_firstLaunch);
	    }

	    // Prompt once the app has been launched often enough
	    if (launch_count >= LAUNCHES_UNTIL_PROMPT){
	        	// The dialog is not modal to this method, so the commit below runs before any
	        	// button is pressed, and each button commits the same editor again later.
	        	showRateDialog(mContext, editor);
	    }
	        
	    // Persists the new count and first-launch time even when no dialog was shown.
	    editor.commit();
	}
	
	/**
	 * editor may be null; the dialog still works, but no button choice is then saved.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
	    // A plain Dialog whose content is built in code, so no layout resource is needed.
	    final Dialog dialog = new Dialog(mContext);
	    dialog.setTitle("Danos tu opini\u00c3\u00b3n");

	    LinearLayout ll = new LinearLayout(mContext);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setPadding(20, 20, 20, 20);

	    TextView tv = new TextView(mContext);
	    tv.setText("Por favor ay\u00c3\u00badanos a mejorar con tus comentarios. \u00c2\u00bfQuieres dar tu opini\u00c3\u00b3n sobre la aplicaci\u00c3\u00b3n?");
	    // Width is set in raw pixels to keep the message from stretching the dialog.
	    tv.setWidth(240);
	    tv.setPadding(0, 0, 0, 20);
	    ll.addView(tv);

	    Button b1 = new Button(mContext);
	    b1.setText("\u00c2\u00a1Si, quiero ayudar!");
	    b1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            // Accepting also sets dontshowagain, so app_launched stops prompting after the
	            // user goes to the store.
	            if (editor != null) {
	                editor.putBoolean("dontshowagain", true);
	                editor.commit();
	            }
	            
	            // The store URI is built from the package_name string resource, not from the
	            // running package.
	            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getString(R.string.package_name))));
	            dialog.dismiss();
	        }
	    });        
	    ll.addView(b1);

	    Button b2 = new Button(mContext);
	    b2.setText("En otro momento");
	    b2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (editor != null) {
	                // Resets only the counter, so the prompt comes back after
	                // LAUNCHES_UNTIL_PROMPT more launches.
	                editor.putLong("launch_count", 0);
	                editor.commit();
	            }
	            dialog.dismiss();
	        }
	    });
	    ll.addView(b2);

	    Button b3 = new Button(mContext);
	    b3.setText("No, gracias");
	    b3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (editor != null) {
	                // Declining sets the same flag as accepting, so both end the prompting for
	                // good.
	                editor.putBoolean("dontshowagain", true);
	                editor.commit();
	            }
	            dialog.dismiss();
	        }
	    });
	    ll.addView(b3);

	    dialog.setContentView(ll);        
	    dialog.show();        
	}
	
	/**
	 * Show donate dialog to a user
	 * 
	 * @param mContext Context received from Activity
	 * @param editor SharedPreferences editor to modify when closing normally
	 * @param force If true, the "later" button is not shown
	 */
	public static void showDonateDialog(final Context mContext, final SharedPreferences.Editor editor, Boolean force) {
	    // Same layout as the rate dialog, but app_launched never reads the buy_ keys written here;
	    // counting them is left to whoever calls this.
	    final Dialog dialog = new Dialog(mContext);
	    dialog.setTitle("Quitar publicidad");

	    LinearLayout ll = new LinearLayout(mContext);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setPadding(20, 20, 20, 20);

	    TextView tv = new TextView(mContext);
	    tv.setText("Comprando la versi\u00c3\u00b3n pro quitar\u00c3\u00a1s la publicidad. \u00c2\u00bfDeseas ayudarnos?");
	    tv.setWidth(240);
	    tv.setPadding(0, 0, 0, 20);
	    ll.addView(tv);

	    Button b1 = new Button(mContext);
	    b1.setText("Si, quiero ayudar!");
	    b1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (editor != null) {
	                // Marks the buy prompt as finished before opening the store page for the pro
	                // package named in R.string.pro.
	                editor.putBoolean("buy_dontshowagain", true);
	                editor.commit();
	            }
	            
	            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getString(R.string.pro))));
	            dialog.dismiss();
	        }
	    });        
	    ll.addView(b1);

	    // With force true the "later" choice is left out, so the user can only buy or decline.
	    if (!force){
	    	Button b2 = new Button(mContext);
		    b2.setText("En otro momento");
		    b2.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            if (editor != null) {
		                // Resets the buy counter so the prompt can return later, unlike the two
		                // other buttons, which stop it.
		                editor.putLong("buy_launch_count", 0);
		                editor.commit();
		            }
		            dialog.dismiss();
		        }
		    });
		    ll.addView(b2);
	    }
	    
	    Button b3 = new Button(mContext);
	    b3.setText("No, gracias");
	    b3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (editor != null) {
	                editor.putBoolean("buy_dontshowagain", true);
	                editor.commit();
	            }
	            dialog.dismiss();
	        }
	    });
	    ll.addView(b3);

	    dialog.setContentView(ll);        
	    dialog.show(); 
	}
	
	/**
	 * Create a generic alert with OK button
	 * 
	 * @param mContext Context from call source
	 * @param titleToShow Title to show
	 * @param textToShow Info message to show
	 * @param clickListener On click button action
	 */
	public static void genericOkAlert(Context mContext, String titleToShow, String textToShow, DialogInterface.OnClickListener clickListener, String okMsg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);		
		alert.setTitle(titleToShow);
		alert.setMessage(textToShow);
		// With no listener given, OK just cancels the dialog.
		if (clickListener == null){
			clickListener = new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int whichButton) {
							    dialog.cancel();
							  }
							};
		}
		alert.setPositiveButton(okMsg, clickListener);
		alert.show();
	}
	
	/**
	 * Create a generic alert with OK and Cancel button
	 * 
	 * @param mContext Context from call source
	 * @param titleToShow Title to show
	 * @param textToShow Info message to show
	 * @param clickListener On click OK-button action
	 * @param cancelClickListener On click Cancel-button action
	 */
	public static void genericOkCancelAlert(Context mContext, String titleToShow, String textToShow, 
			DialogInterface.OnClickListener clickListener, String okMsg,DialogInterface.OnClickListener cancelClickListener, String cancelMsg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);		
		alert.setTitle(titleToShow);
		alert.setMessage(textToShow);
		if (clickListener == null){
			clickListener = new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int whichButton) {
							    dialog.cancel();
							  }
							};
		}
		alert.setPositiveButton(okMsg, clickListener);
		
		// Without a cancel listener no negative button is added, and cancelMsg is then unused.
		if (cancelClickListener != null){
			alert.setNegativeButton(cancelMsg, cancelClickListener);
		}
		
		alert.show();
	}
}
