/*
 * Downloads the package named by the start intent's apponly_link into ApponlyUtil.iconCacheDir as
 * "<apponly_title>.apk" on an AsyncTask, then on the main thread hands the saved file to the
 * package installer. Each start runs its own task and stops with its own start id.
 */
package com.daldavel.game;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.daldavel.game.util.ApponlyUtil;

import java.io.File;
import java.io.IOException;

/**
 * 把新版本（apponly_link）下载到缓存目录，以 apponly_title 命名，下载完成后交给安装程序打开
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String title = intent.getStringExtra("apponly_title");
		final String link = intent.getStringExtra("apponly_link");
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					return ApponlyUtil.download(link, new File(ApponlyUtil.iconCacheDir, title + ".apk"));
				} catch (IOException e) {
					// A failed download gives null, which onPostExecute takes as nothing to
					// install.
					return null;
				}
			}

			@Override
			protected void onPostExecute(File apk) {
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// The activity is started from a Service context rather than an Activity, so
					// it needs a new task.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// stopSelf(startId) stops the service only if no later start has come in, so one
				// task finishing does not end another's pending work.
				stopSelf(startId);
			}
		}.execute();
		// If the process dies mid-download, the intent is not redelivered and the download is not
		// retried.
		return START_NOT_STICKY;
	}
}
