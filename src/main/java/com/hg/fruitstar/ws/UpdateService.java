/*
 * Downloads an APK over HTTPS on a worker thread, shows its progress in a single notification,
 * then moves the finished file to its final path and opens the system installer. The worker
 * reports to mHandler with three message codes. Code 1 carries a percentage in arg1, code 0 marks
 * end of stream, and code 2 marks failure. Both the temporary and the final file name come from
 * the MD5 of the URL. The service calls stopSelf after completion or failure.
 */
package com.hg.fruitstar.ws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.fruit1956.core.service.BaseService;
import com.fruit1956.core.util.FileUtil;
import com.fruit1956.core.util.PermissionUtil;
import com.fruit1956.core.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UpdateService extends BaseService {
	private NotificationManager notificationManager;
	private Notification notification;
    private NotificationCompat.Builder builder;

	private String apkUrl;
	private String saveFileName;

    /**
     * One ID is shared by the progress, completion and failure notifications, so each post
     * replaces the one before it, and handleComplete's cancel removes whichever is showing.
     */
    private static final int NOTIFY_MSG_ID = 0;

	/* 已知apk文件大小 */
	private int fileLength;

	/* 下载线程 */
	private Thread downLoadThread;

	/* 停止下载标志 */
	private boolean canceled;

	private Context context;


	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		canceled = true;

		context = this;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		apkUrl = intent.getStringExtra("apkUrl");
		// Expected size in bytes, 0 when the extra is absent; the worker compares the server's
		// Content-Length against it before writing anything.
		fileLength = intent.getIntExtra("fileLength", 0);

		// handleComplete later renames this file to a path built from the same hash.
		saveFileName = FileUtil.getApkFileTempPath(StringUtil.md5(apkUrl));

		startDownload();

		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload() {
		canceled = false;

		// The thread is started first; setUpNotification then creates the builder that the
		// progress branch of mHandler updates.
		downloadApk();

		setUpNotification();
	}


	/**
	 * A Handler built without a Looper binds to the constructing thread, here the service's main
	 * thread, so every notification change runs there and not on the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:

					handleComplete();

					break;
				case 1:

					int rate = msg.arg1;
					// A value above 100 is treated as completion; for example, 1100 bytes counted
					// against a length of 1000 gives 110.
					if (rate <= 100) {

				        builder.setProgress( 100, rate, false);
				        builder.setContentText("下载进度："
								+ rate + "%");

						notification = builder.build();

						notifyShow();
					} else {
						handleComplete();
					}

					break;

				case 2:

		            // Failure path: the old notification is marked auto-cancel, then replaced by a
		            // new one whose content intent is a blank Intent, so tapping it only dismisses
		            // it.
		            notification.flags = Notification.FLAG_AUTO_CANCEL;
		            
		            notification.contentView = null;

					Intent intent = new Intent();

		            PendingIntent contentIntent = PendingIntent.getActivity(
		            		context, 0,  intent, PendingIntent.FLAG_UPDATE_CURRENT);

					builder = new NotificationCompat.Builder(context, "CHANNEL_ID_ORDER")
			                .setContentTitle("下载失败")
			                .setContentText("apk下载失败，请检查网络连接")
			                .setPriority(NotificationCompat.PRIORITY_DEFAULT) 
			                .setDefaults(Notification.DEFAULT_VIBRATE)
			                .setContentIntent(contentIntent)
			                .setAutoCancel(true)
			                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo))
			                .setSmallIcon(R.drawable.alicloud_notification_smallicon);
			        
			        notification = builder.build();
					notifyShow();


					stopSelf();
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Installation runs only if the rename succeeds, but the service stops in either case.
	 */
	private void handleComplete() {
		notificationManager.cancel(NOTIFY_MSG_ID);

		String newFileName = FileUtil.getApkFilePath(StringUtil.md5(apkUrl));

		if (FileUtil.renameTo(saveFileName, newFileName)) {
			saveFileName = newFileName;

			installApk();
		}

		stopSelf();
	}


	// 设置通知
	private void setUpNotification() {

        builder = new NotificationCompat.Builder(context, "CHANNEL_ID_ORDER")
                .setTicker("开始下载")
                .setContentTitle("正在下载...")
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_DEFAULT) 
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_logo))
                .setSmallIcon(R.drawable.alicloud_notification_smallicon);
        
        notification = builder.build();
		notifyShow();
	}

	private void notifyShow() {
		notificationManager.notify(NOTIFY_MSG_ID, notification);
	}



	private void installApk() {
		if (!PermissionUtil.hasTakePhotoPermission(context)) {
			PermissionUtil.applyPhotoPermission(context);
		}

		File apkfile = new File(saveFileName);
		// A missing file ends the install silently; stopSelf still runs in the caller.
		if (!apkfile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT>23) {
			Uri contentUri = FileProvider.getUriForFile(context, getFileProviderAuthority(), apkfile);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		}

		// Starting an activity from the application context needs the NEW_TASK flag set above.
		getApplicationContext().startActivity(i);
	}


	/**
	 * Returns the authority of the first FileProvider declared by this package whose authority
	 * ends in ".provider". It returns null when none matches or the package lookup fails. It
	 * relies on YApplication.app having been set.
	 */
	private static String getFileProviderAuthority() {
		try {
			ProviderInfo[] providerInfos = YApplication.app.getPackageManager().getPackageInfo(YApplication.app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
			for (ProviderInfo providerInfo : providerInfos) {
				if (FileProvider.class.getName().equals(providerInfo.name)  && providerInfo.authority.endsWith(".provider")) {
					return providerInfo.authority;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
	
		}

		return null;
	}


	private void downloadApk() {
		downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}


	private Runnable downApkRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);

				HttpsURLConnection conn = (HttpsURLConnection) url
						.openConnection();

				conn.connect();

				int length = conn.getContentLength();

				int tryCount = 0;
				// Reconnects up to three times while the size does not match. With fileLength 0
				// and a server reporting 5000, four connections are made in total, and then code 2
				// is sent.
				while (length != fileLength) {
					if (tryCount < 3) {
						tryCount++;

						conn.disconnect();
						conn = (HttpsURLConnection) url
								.openConnection();

						conn.connect();

						length = conn.getContentLength();
					} else {
						mHandler.sendEmptyMessage(2);

						return;
					}
				}

				InputStream is = conn.getInputStream();

				File file = new File(saveFileName);
				if (file.exists()) {
					file.deleteOnExit();
				}

				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);

				byte buf[] = new byte[1024];

				int result = 0;

				int downTotal = 0;

				int lastRate = 0;
				do {

					result = is.read(buf);

					downTotal += result;

					/* 计算已知文件百分比 */
					int rate = (int) (((float) downTotal / length) * 100);

					// A message is posted only when the whole percentage rises, which keeps the
					// handler queue to about one message per percent.
					if (rate > lastRate) {

						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = rate;
						mHandler.sendMessage(msg);
						lastRate = rate;
					}

					// read returns -1 at end of stream; completion is posted and canceled is set
					// so the loop ends.
					if (result <= 0) {
						mHandler.sendEmptyMessage(0);

						canceled = true;

						break;
					}

					fos.write(buf, 0, result);
					
				} while (!canceled);

				fos.close();
				is.close();

			} catch (Exception e) {
			    // Any error during connect, read or write sets canceled and posts the failure
			    // message.
			    canceled = true;

			    mHandler.sendEmptyMessage(2);

				e.printStackTrace();
			} 
		}
	};
}
