/*
 * Downloads an APK through the system DownloadManager and opens the package installer when it
 * completes. downloadApplication enqueues the request and registers a completion receiver, which
 * sets isDownloadRunning. The receiver unregisters itself on the first completion broadcast,
 * clearing the flag, then looks up the stored download id and starts an install view intent on
 * success. The shared instance takes its Context from AppManager, and it tracks only one download
 * at a time.
 */
package com.symerex.client.connect.core.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;

import java.io.File;

public class ClientDownloadManager {
	private Context mContext;
	private static ClientDownloadManager mInstance;
	private DownloadManager mApkDownloadManager;
	private long APK_DOWNLOAD_ID;
	private boolean isDownloadRunning = false;
	private final String ANDROID_PACKAGE_TYPE = "application/vnd.android.package-archive";

	public static ClientDownloadManager getInstance() {

		if (mInstance == null)
			mInstance = new ClientDownloadManager();

		return mInstance;
	}

	public ClientDownloadManager() {
		mContext = AppManager.getContext();
	}

	public void downloadApplication(String downloadURL , String packageName) {

		String pkg = packageName;
		
		// While a download is tracked, a second request only shows the same toast and is not
		// enqueued.
		if(!isDownloadRunning){
			Uri uri = Uri.parse(downloadURL);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(pkg);
			// The file goes into the public Downloads directory, using the package name as its
			// file name.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS , File.separator + pkg);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			mApkDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			// The id is kept so the receiver can query this download's status.
			APK_DOWNLOAD_ID = mApkDownloadManager.enqueue(request);
			Toast.makeText(mContext, mContext.getString(R.string.game_apk_download) , Toast.LENGTH_LONG).show();
			
			registerDownloadBroadCastReceiver();
			
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.game_apk_download) , Toast.LENGTH_LONG).show();
		}
	}

	public boolean isGamePackageInstalled(String packageName){
		PackageManager pm = mContext.getPackageManager();
		boolean app_installed = false;
		try {
			// Only NameNotFoundException means not installed; a normal return counts as installed.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed ;
	}

	private void registerDownloadBroadCastReceiver(){
		isDownloadRunning = true;
		mContext.registerReceiver(apkDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));		
	}

	private void unregisterDownloadBroadCastReceiver(){
		isDownloadRunning = false;
		mContext.unregisterReceiver(apkDownloadComplete);
	}

	private BroadcastReceiver apkDownloadComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) 
			{
				// Unregistering before the query clears isDownloadRunning whatever the status
				// turns out to be, so a failed download still allows a new request.
				unregisterDownloadBroadCastReceiver();
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(APK_DOWNLOAD_ID);
				Cursor c = mApkDownloadManager.query(query);
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

						Uri apkPath = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));	
						Intent apkIntent = new Intent(Intent.ACTION_VIEW);
						apkIntent.setDataAndType(apkPath, ANDROID_PACKAGE_TYPE);
						// NEW_TASK lets startActivity work even when mContext is not an Activity.
						apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(apkIntent);

					}
				}
			}
		}
	};
}
