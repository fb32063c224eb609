/*
 * Receives a video page URL as intent data, resolves it off the main thread to a playable URL and
 * hands that to PlayerActivity. Video.getVideoClass picks a resolver from the URL, kept in
 * videoClass and shared by onCreate and the task. An optional "referal" extra switches to the
 * referer-aware lookup. A progress dialog covers the lookup, and the activity finishes after every
 * outcome, with an error toast when no URL came back.
 */
package com.tv.free.canales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.tv.free.canales.model.Video;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

public class VideoHandler extends Activity {

	private Video videoClass;
	/**
	 * Defaults to "" so doInBackground uses the plain lookup when the extra is missing.
	 */
	private String referal = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();		
		if(b != null) {
			referal = Util.getBundleString(b, "referal", "");
		}
		if (getIntent().getDataString() != null) {
			String PATH_VIDEO = getIntent().getDataString();
			Utilities.log("PATH_VIDEO " + PATH_VIDEO);

			// Set before the task starts because doInBackground and onPostExecute both read it.
			videoClass = Video.getVideoClass(PATH_VIDEO);
			new ProgressTask(this).execute(PATH_VIDEO);

			Tracking.trackView(this, "Handler " + PATH_VIDEO + " VideoUrl (" + videoClass.getServerName() + "/"
					+ videoClass.playerNeeded() + ") ");

		} else {
			// Without a data URI there is nothing to resolve, so the activity closes at once.
			finish();
		}
	}
	

	public class ProgressTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		public ProgressTask(Activity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(VideoHandler.this.getString(R.string.waiting_text));
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(final String videoUrl) {			
			Utilities.log("VideoUrl (" + videoClass.getServerName() + "/" + videoClass.playerNeeded() + ") " + videoUrl);

			// The dialog is closed and dropped only while it is still showing.
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
				this.dialog.cancel();
				this.dialog = null;
			}
			// An empty string is the failure signal, coming from the resolver or from the catch in
			// doInBackground; an exception there yields "" and this error toast.
			if (videoUrl.length() > 0) {
				Intent i = new Intent(VideoHandler.this, PlayerActivity.class);
				i.putExtra("video_url", videoUrl);
				startActivity(i);
			} else {
				Tracking.trackEvent(VideoHandler.this, "error", "handler", videoUrl + "", 0L);
				Toast.makeText(VideoHandler.this, "Error", Toast.LENGTH_LONG).show();
			}
			// Reached in both branches, so this activity never stays on screen.
			VideoHandler.this.finish();

		}

		@Override
		protected String doInBackground(String... params) {
			String retPath = "";
			try {
				// A non-empty referal picks getVideoUrlWithReferer; null or "" uses getVideoUrl.
				if(referal != null && referal.length() > 0)
					retPath = videoClass.getVideoUrlWithReferer(VideoHandler.this, params[0], referal);
				else 
					retPath = videoClass.getVideoUrl(VideoHandler.this, params[0]);
			
				
				Utilities.log("VideoUrl return " + retPath);
				return retPath;
			} catch (Exception e) {
				Utilities.log(videoClass.getServerName() + " exception " + e.getMessage());
				// Any exception becomes "", which onPostExecute treats as an error.
				return "";
			}
		}
	}
}
