/*
 * Plain holder for a link's download state, filled by DownloadTask.getDownloadStatus.
 */
package com.talleza.lib.util.downloadmanager;

public class DownloadStatus{
	public String statusName = "";
	public int statusCode = 0;
	public int downloadProgress = 0;
	public int fileSizeInMB = 0;
	public Boolean isThreadRunning = false;
}
