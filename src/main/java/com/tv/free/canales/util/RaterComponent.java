/*
 * Counts app launches in shared preferences and, on one launch, shows a dialog offering to rate
 * the app in the store or send feedback by email.
 */
package com.tv.free.canales.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talleza.lib.util.Utilities;
import com.bridador.free.R;

public class RaterComponent {
	public static void appOpen(Context context){
		// The count defaults to 1 and is written back plus one after the check, so the dialog
		// appears on the call that reads 5: with no stored value that is the fifth call, and later
		// calls read 6 or more.
		int total_open = (int) Utilities.readSharedPreference(context, "app_opens", 1L);
		if(total_open == 5){
			showRateDialog(context);
		}
		Utilities.writeSharedPreference(context, "app_opens", total_open+1);
	}
	
	public static void showRateDialog(Context mContext){
		
		final Context context=mContext;
		// The two buttons live in the inflated custom view rather than being dialog buttons, so
		// their listeners must cancel the dialog themselves; that is why the dialog is created
		// before they are wired.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		
		View view = View.inflate(context, R.layout.activity_rater, null);
		
		Button bugsButton = (Button) view.findViewById(R.id.bugsButton);
		Button rateButton = (Button) view.findViewById(R.id.rateButton);
		
		alertDialog.setView(view);
		
		alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog mAlertDialog = alertDialog.create();
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// Opens the store page for this package; if no activity can handle the link, a
				// toast is shown instead and the dialog still closes.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
				    context.startActivity(goToMarket);
				}
				catch (ActivityNotFoundException e)
				{
				    Toast.makeText(context, "Could not able to launch the market.", Toast.LENGTH_LONG).show();
				}
				mAlertDialog.cancel();
			}
		});
		
		bugsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prefills only a subject built from two string resources; the chooser lets the
				// user pick the mail app.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@app.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.menu_rate_app) + " " + context.getString(com.talleza.bm.R.string.app_name)); 
				context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.menu_rate_app)));
				mAlertDialog.cancel();
			}
		});
		
		mAlertDialog.show();
	}
}
