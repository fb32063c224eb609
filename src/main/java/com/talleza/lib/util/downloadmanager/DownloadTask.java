package com.talleza.lib.util.downloadmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talleza.lib.util.R;
import com.talleza.lib.util.Utilities;
import com.talleza.lib.videoproviders.MovieLink;
import com.talleza.lib.videoproviders.VideoProvider;
import com.talleza.lib.videoproviders.model.Movie;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class for downloading a movie file from the network or url.
 */
public class DownloadTask extends Thread{
	
	// Interface for changing download progress to who wants to know the real time progress
	public interface onDownloadProgressListener {
		/**
		 * linkId is also the notification id. Called when the whole elapsed second changes during
		 * a download.
		 */
		public void onProgressChange(int linkId, int downloadProgress, double downloadSpeedInKBPs);
		public void update();
	}
	
	// Local declaration of interface
	private onDownloadProgressListener mOnDownloadProgressListener;
	
	public Movie movie = new Movie();
	public MovieLink link = new MovieLink();
	public int downloadProgress = 0;
	public int downloadStatus = 0;
	public String fileName = "";
	public String filePath = "";
	
	public volatile Boolean stopped = false;
	public Boolean deleted = false;
	String STORAGE_PATH = "";
	
	String title = "";
	String extension = "";
	String mime = "";
	/**
	 * Read chunk size in bytes.
	 */
	final int BUFFER_SIZE = 1024;
	
	// Notification things
    private Context mContext;
	File downloadFile;
	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
	
	/**
	 * Before the thread runs, this stores the file path and status 6 in the database and posts the
	 * notification. activityClass is the activity opened when the notification is tapped.
	 */
	public DownloadTask(Context context, Movie mMovie, MovieLink mLink, Class<?> activityClass, String storagePath){
		STORAGE_PATH = storagePath;
		movie = mMovie;
		link = mLink;
		mContext = context;
		
		// For example, movie "My Film", link "HD", id 7 gives "My Film_HD__7". Spaces and slashes
		// become underscores, so the name is a single path segment.
		title = movie.name + "_" + link.title + "__" + link.id;
		extension = VideoProvider.getPlatformVideoData(link, false);
		mime = VideoProvider.getPlatformVideoData(link, true);
		fileName = title.replace(" ", "_").replace("/", "_") + extension;
		
		mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
		
		File cnxDir = new File(STORAGE_PATH);
		downloadFile = new File(cnxDir, fileName);
		filePath = downloadFile.getAbsolutePath();
		
		// Store the file path of this link in the database
		MovieLink.changeLinkPath(mContext, link.id, filePath);
		
		mBuilder.setContentTitle(movie.name + " " + link.title)
	    	.setContentText(STORAGE_PATH + fileName)
	    	.setOngoing(true)
	    	.setSmallIcon(R.drawable.downloading_icon);
		
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(mContext, activityClass);
		// link.id as request code keeps one PendingIntent per link. FLAG_UPDATE_CURRENT refreshes
		// an existing one.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addNextIntent(resultIntent);
		
		// Opens the app when the notification is clicked
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            link.id,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		
		mBuilder.setContentText(mContext.getString(R.string.get_link));
		mBuilder.setSmallIcon(R.drawable.get_link);
		
		// Every later notify for this download uses link.id, so it replaces this same
		// notification.
		mNotifyManager.notify(link.id, mBuilder.build());
		
		
		// 6: getting link
		changeDownloadStatus(6);
		if (mOnDownloadProgressListener != null){
			mOnDownloadProgressListener.update();
		}
	}
	/**
	 * Set the interface to communicate download service with download tasks
	 * 
	 * @param mDownloadProgressListener Interface handler
	 */
	public void setOnProgressDownloadListener(onDownloadProgressListener mDownloadProgressListener){
		this.mOnDownloadProgressListener = mDownloadProgressListener;
	}
	
	/**
	 * Static method to get external storage path
	 * 
	 * @return Path to save downloaded videos
	 */
	public static String getExternalDefaultDir(){
		// mkdir creates only the last directory. The path is returned whether or not creation
		// succeeded.
		File cnxDir = new File(Environment.getExternalStorageDirectory(), "movies_download/");
		if (cnxDir.exists() == false){
			cnxDir.mkdir();
		}
		
		return cnxDir.getAbsolutePath();
	}
	
	/**
	 * Static method to get the download thread status for a MovieLink
	 * 
	 * @return DownloadStatus object
	 */
	public static DownloadStatus getDownloadStatus(Context mContext, int linkId){
		// Status codes: 1 downloading, 2 downloaded, 3 unavailable, 4 paused, 5 network error, 6
		// getting link.
		MovieLink mMovieLink = MovieLink.getLink(mContext, linkId);
		
		DownloadStatus mDownloadStatus = new DownloadStatus();

		// The running check matches a thread named movie_download_<linkId>. Whoever starts the
		// task must use that name.
		String threadName = "movie_download_" + linkId;
		mDownloadStatus.isThreadRunning = DownloadTask.isThreadRunning(threadName);
		// A link stored as downloading with no matching thread is rewritten as paused (4), so a
		// status left over from a dead thread is corrected.
		if (mDownloadStatus.isThreadRunning == false && mMovieLink.download_status == 1){
			// The download service has been stopped and the thread is not running, it was not paused or cancelled explicitely
			mMovieLink.download_status = 4;
			MovieLink.changeDownloadStatus(mContext, linkId, 4, -1);
		}
		
		mDownloadStatus.statusName = "";
		mDownloadStatus.statusCode = mMovieLink.download_status;
		
		// Unknown codes, including 0, leave statusName empty.
		switch (mMovieLink.download_status){
			case 2: // downloaded
				mDownloadStatus.statusName = mContext.getString(R.string.download_ok);
				// Rounded down to whole MB. For example, 5,500,000 bytes gives 5, and under 1 MB
				// gives 0.
				if (mMovieLink.file_path.length() > 0){
					File destinationFile = new File(mMovieLink.file_path);
					mDownloadStatus.fileSizeInMB = (int) (destinationFile.length() / 1024 / 1024);
				}
				break;
			case 4: // paused
				mDownloadStatus.statusName = mContext.getString(R.string.download_paused);
				break;
			case 1: // downloading
				mDownloadStatus.statusName = mContext.getString(R.string.downloading_text);
				break;
			case 5: // network error
				mDownloadStatus.statusName = mContext.getString(R.string.network_error);
				break;
			case 6: // getting link
				mDownloadStatus.statusName = mContext.getString(R.string.get_link);
				break;
			case 3: // unavailable
				mDownloadStatus.statusName = mContext.getString(R.string.link_unavailable);
				break;
		}
		
		mDownloadStatus.downloadProgress = mMovieLink.download_progress;
		return mDownloadStatus;
	}
	
	public static Boolean isThreadRunning(String name){
		Boolean result = false;

	    // Only the caller's thread group is searched.
	    ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
	    int numThreads = currentGroup.activeCount();
	    Thread[] listOfThreads = new Thread[numThreads];
	    numThreads = currentGroup.enumerate(listOfThreads);
	    for (int i = 0; i < numThreads; i++) {
	        if(listOfThreads[i].getName().equals(name)){
	            result = true;
	            break;
	        }
	    }
	    return result;
	}
	
	public void changeDownloadStatus(int newStatus){
		// Change movie download status
		Movie.changeDownloadStatus(mContext, movie.id, newStatus);
		MovieLink.changeDownloadStatus(mContext, link.id, newStatus, -1);
	}
	
	public void run() {
		try {
			// An empty URL means the link could not be resolved, and it is handled as unavailable
			// (3) below.
			String url = VideoProvider.getMovieUrl(link);
			
			if (url.length() > 0) {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setDoInput(true);
		        
		        // support for pausing download feature: support continue download
				long downloaded = 0;
				
		        // To resume, the partial file's length becomes the Range start. With 1048576 bytes
		        // on disk this sends "bytes=1048576-".
		        if (downloadFile.exists() == true) {
		        	Utilities.log("DownloadMManager download file already exists");
		        	downloaded = (int) downloadFile.length();
		        	Utilities.log("DownloadMManager download file already exists size: " + downloaded);
		            con.setRequestProperty("Range", "bytes=" + downloadFile.length() + "-");
		        }
		        
				con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
		        con.setRequestProperty("Accept", "*/*");
		        con.setInstanceFollowRedirects(false);
		        
		        // Total size includes the bytes already on disk when the server resumes from them
		        int clen = (int) (con.getContentLength() + (con.getHeaderField("content-range") != null ? downloaded : 0));
		        Utilities.log("DownloadMManager remote size: " + clen);
		        
		        con.connect();
		        
		        // Update download status in app (1: downloading)
		        Movie.changeDownloadStatus(mContext, movie.id, 1);
		        MovieLink.changeDownloadStatus(mContext, link.id, 1, clen);
		        
		        // Check if the server accept continue download
		        String contentRange = con.getHeaderField("content-range");
		        if (contentRange != null) {
		            // accept continue download
		        	downloaded = Integer.valueOf(contentRange.substring("bytes=".length()).split("-")[0]);
		        	Utilities.log("DownloadMManager accept range");
		        }
		        
		        // Check if the server not accept continue download and the file exists
		        if (contentRange == null && downloadFile.exists()) {
		        	// download file again
		        	Utilities.log("DownloadMManager not accept range");
		        	downloadFile.delete();
		        	downloaded = 0;
		        }
		        
		        // Init buffer
				BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
				RandomAccessFile output = new RandomAccessFile(downloadFile, "rw");
				// continue writing at the resume offset
				output.seek(downloaded);
				
				// Start downloading file
				byte data[] = new byte[BUFFER_SIZE];
				int count;
				long lastProgress = -1;
				long startTime = System.currentTimeMillis();
				double speedInKBps = 0.0;
				long partialDownload = 0;
				
				// Stops at end of stream, on reaching 100, or when stopped is set from another
				// thread.
				while (((count = bis.read(data, 0, BUFFER_SIZE)) != -1) && downloadProgress != 100 && !stopped) {
					downloaded += count;
					partialDownload += count;
					
					output.write(data, 0, count);
					
					// Download progress / circular progress control
					downloadProgress = (int) ((100L * downloaded) / clen);
					
					Utilities.log("downloaded " + downloaded + " of " + clen + " " + downloadProgress);
					
					// Download speed calculate
					long timeInSecs = 0;
			        try
			        {
			        	// During the first second timeInSecs is 0. The long division then throws
			        	// ArithmeticException, caught below, and the speed keeps its last value
			        	// (0.0 at first).
			        	timeInSecs = (System.currentTimeMillis() - startTime) / 1000;
			        	speedInKBps = ((partialDownload / timeInSecs) / 1024.0);
			        	// Rounds to two decimals, for example 123.456 becomes 123.46.
			        	speedInKBps = Math.round(speedInKBps*100D)/100D;
			        }
			        catch (ArithmeticException e)
			        {
			            e.printStackTrace();
			        }
							        
			        // The listener, database and notification update once per elapsed whole
			        // second, not once per 1 KB chunk.
			        if (lastProgress != timeInSecs){
				        // Real time download events sending to application
				        if (mOnDownloadProgressListener != null){
				        	mOnDownloadProgressListener.onProgressChange(link.id, downloadProgress, speedInKBps);
						}
				        
				        lastProgress = timeInSecs;
				        
				        // Save download progress in database
				        MovieLink.changeDownloadProgress(mContext, link.id, downloadProgress);
				        
				        // Update notification download progress
				        mBuilder.setSmallIcon(R.drawable.downloading_icon);
				        mBuilder.setContentText(downloadProgress + "% (" + speedInKBps + " KB/s) | " + VideoProvider.getPlatformName(link));
				        mNotifyManager.notify(link.id, mBuilder.build());
			        }
				}
				
				// Final progress comes from the real file length, so a stopped download reports
				// what is on disk.
				downloaded = (int) downloadFile.length();
				
				downloadProgress = (int) ((100L * downloaded) / clen);
				Utilities.log("DownloadMManager download file final size: " + downloaded);
		        
		        MovieLink.changeDownloadProgress(mContext, link.id, downloadProgress);
		        
		        // Close file and stream
		        output.close();
				bis.close();
				
				// Only exactly 100 counts as complete. Anything else ends as paused, or removes
				// the notification when deleted is set.
				if (downloadProgress==100){
					// Update movie status on database to DOWNLOAD_OK
					changeDownloadStatus(2);
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file://" + filePath));
					// Replaces the data set on the previous line and adds the link's mime type so
					// a viewer can open the file.
					intent.setDataAndType(Uri.parse("file://" + downloadFile.getAbsolutePath()), mime);
					
					// Creates the PendingIntent
			        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
					
					stackBuilder.addNextIntent(intent);
					 
					// Creates notification to open the file
					PendingIntent resultPendingIntent =
				    stackBuilder.getPendingIntent(
				    link.id,
				    PendingIntent.FLAG_CANCEL_CURRENT
				    );
					mBuilder.setContentIntent(resultPendingIntent);
					mBuilder.setAutoCancel(true);
					
					// When the loop is finished, updates the notification
					mBuilder.setContentText(filePath);
					mBuilder.setSmallIcon(R.drawable.download_ok);
					mBuilder.setContentTitle(mContext.getString(mContext.getResources().getIdentifier("download_ok", "string", mContext.getPackageName())))
					    // Removes the progress bar
					    .setProgress(0,0,false)
					    .setOngoing(false);
					mNotifyManager.notify(link.id, mBuilder.build());
				}else{
					// When deleted is set, no paused status is written and the notification is
					// just removed.
					if (!deleted){
						// Update movie status on database to DOWNLOAD_PAUSED
						changeDownloadStatus(4);
						
						// Update notification to paused
						mBuilder.setContentText(mContext.getString(R.string.download_paused_explained))
					    	.setOngoing(false);
						mBuilder.setSmallIcon(R.drawable.pause_icon);
						mNotifyManager.notify(link.id, mBuilder.build());
					}else{
						// Delete notification
						mNotifyManager.cancel(link.id);
					}
				}
			}else{
				// Update movie status on database to DOWNLOAD_UNAVAILABLE
				changeDownloadStatus(3);
				
				// Show the failure in the notification
				mBuilder.setContentText(mContext.getString(mContext.getResources().getIdentifier("download_ko", "string", mContext.getPackageName())))
					.setOngoing(false);
				mBuilder.setSmallIcon(R.drawable.download_fail);
				mNotifyManager.notify(link.id, mBuilder.build());
			}
		} catch (Exception e) {
			// Any exception, network failures included, is recorded as unavailable (3), not as
			// network error (5).
			e.printStackTrace();
			
			// Update movie status on database to DOWNLOAD_UNAVAILABLE
			changeDownloadStatus(3);
			
			// Show the failure in the notification
			mBuilder.setContentText(mContext.getString(mContext.getResources().getIdentifier("download_ko", "string", mContext.getPackageName())))
				.setOngoing(false);
			
			mBuilder.setSmallIcon(R.drawable.download_fail);
			
			mNotifyManager.notify(link.id, mBuilder.build());
		}
		
		// Runs on every path, so the listener always hears that the task ended.
		if (mOnDownloadProgressListener != null){
        	mOnDownloadProgressListener.update();
		}
	}
}
