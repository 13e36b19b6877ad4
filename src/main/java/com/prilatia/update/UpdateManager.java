/*
 * Fetches a remote XML description of the latest release and compares its codeversion with the
 * installed versionCode. When the release is newer, it shows UpdateDailog. On confirmation it
 * downloads the APK with DownloadManager and opens the installer only for an archive with this
 * app's package name and signatures. checkUpdate is the manual path, with a wait dialog, toasts
 * and listener callbacks. autoCheckUpdate is silent and runs at most once per DAY. Both fetch on a
 * new thread and post results to the handler. mContext and mUpdatePacket from the latest check are
 * shared with the handler, startDownload and the receiver, so a check must finish before a
 * download starts.
 */
package com.prilatia.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.prilatia.base.network.NetDetector;
import com.prilatia.framework.WeToast;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.utils.DevicesUtile;
import com.prilatia.utils.DialogUtile;
import com.prilatia.window.AppEngine;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class UpdateManager {
	private String UPDATE_SERVER_FILE = "http://app-updates.example/update.xml";
	private Context mContext;
	private final int NEEDUPDATE=1;
	private final int No_NEED_UPDATE=2;
	private UpdateLisenler mUpdateLisenler;
	
	public static UpdateManager INSTANCE;
	
	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000.
	 */
	public static long DAY=86400000;
	private UpdatePacket mUpdatePacket;
	
	public static UpdateManager getInstance(){
		if (INSTANCE==null) {
			INSTANCE=new UpdateManager();
		}
		return INSTANCE;
	}
	
	
	public UpdateManager(){
	}

	/**
	 * Returns true once at least DAY has passed since the stored time, and records now at once, so
	 * the next automatic check waits another day even if this fetch fails. For example, if the
	 * last check was yesterday at 10:00, 11:00 today returns true and 09:00 returns false.
	 */
	private boolean checkIfNeedUpdate(Context context) {
        boolean needUpdate = false;
		long time = PublicSettingManager.getInstance().getLastUpdateTime();
		if (System.currentTimeMillis() < time + DAY) {
			needUpdate = false;
		} else {
			needUpdate = true;
			PublicSettingManager.getInstance().setLastUpdateTime(System.currentTimeMillis());
		}
		return needUpdate;
	}
	
	public void checkUpdate(Context context,final UpdateLisenler lisenler){
		mContext=context;
		new Thread(new Runnable() {

            @Override
			public void run() {
				try {
					DialogUtile.showWaitDialog("", "正在检查更新");
					// The installed version code, compared against the server's codeversion below.
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					mUpdatePacket = doUpdateTask();
					// A null packet covers any fetch or parse failure. Both a null packet and no
					// network give the same toast and end the check.
					if (!NetDetector.isNetworkAvailable(mContext) || mUpdatePacket == null) {
						DialogUtile.dismissWaitDialog();
						WeToast.show("网络异常，正在与世界失去连接");
						return;
					}
					if (mUpdatePacket != null
							&& versionCode < mUpdatePacket.getCodeVersion()) {
						// The message makes the handler show the update dialog. The listener, in
						// contrast, runs here on the worker thread.
						handler.sendEmptyMessage(NEEDUPDATE);
						if (lisenler != null)
							lisenler.onNeedUpdate(mUpdatePacket);
					} else {
						handler.sendEmptyMessage(No_NEED_UPDATE);
						if (lisenler != null)
							lisenler.onNoNeedUpdate();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * @param context
	 * 自动检查更新
	 */
	public void autoCheckUpdate(Context context){
        // Nothing happens unless a day has passed. After that only a newer version produces
        // visible output; failures and an up-to-date app stay silent.
        if (checkIfNeedUpdate(context)) {
            mContext=context;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                        mUpdatePacket = doUpdateTask();
                        if (mUpdatePacket != null
                                && versionCode < mUpdatePacket.getCodeVersion()) {
                            handler.sendEmptyMessage(NEEDUPDATE);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
	}
	
	/**
	 * Created without an explicit Looper, so it posts to the thread that constructs UpdateManager.
	 * getInstance must first run on a thread with a looper, normally the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Every message closes the wait dialog first, before its own action.
			DialogUtile.dismissWaitDialog();
			switch (msg.what) {
			case NEEDUPDATE:
				// Shows the packet kept from the most recent check.
				new UpdateDailog(mContext, mUpdatePacket).show();
				break;
			case No_NEED_UPDATE:
				WeToast.show("已经是最新版本!");
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * 开始下载版本
	 */
	public void startDownload(){
		// The receiver is registered before the download is enqueued, so the completion broadcast
		// cannot arrive before anyone listens.
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		AppEngine.getInstance().getWindowManager().getMainActivity().registerReceiver(receiver, filter);
		DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUpdatePacket.url));
		if (DevicesUtile.getSDKVersion()>=Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, the system notification stays visible during the download
			// and after it completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); 
		}
		// The file is named after the last path segment of the URL, so ".../app-2.apk" is saved as
		// app-2.apk in the public Downloads folder.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mUpdatePacket.url.substring(mUpdatePacket.url.lastIndexOf("/")+1)); 
		downloadManager.enqueue(request);
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager dm = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// Queries the download whose id the broadcast carries.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downId);
				Cursor c = dm.query(query);
				if(c.moveToFirst()){
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){
						String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent();
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setAction(Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
						// The installer opens only when the downloaded archive passes the package
						// and signature check; otherwise nothing happens.
						if (isSignedLikeThisApp(Uri.parse(uriString).getPath()))
							AppEngine.getInstance().getWindowManager().getMainActivity().startActivity(installIntent);
					}
				}
				c.close();
			}
			// Runs after any broadcast this receiver gets, whatever the outcome, so each
			// startDownload registration is used for one broadcast.
			AppEngine.getInstance().getWindowManager().getMainActivity().unregisterReceiver(receiver);
		}
	};
	
	/**
	 * Only an archive of this same package, signed with this app's own signatures, may be installed.
	 */
	private boolean isSignedLikeThisApp(String archivePath) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// The archive must parse, must have the same package name, and must carry the same
			// signatures in the same order. An unreadable file gives a null archive and returns
			// false.
			return archive != null && self.packageName.equals(archive.packageName)
					&& Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setUpdateLisenler(UpdateLisenler lisenler){
		mUpdateLisenler = lisenler;
	}
	
	/**
	 * Callbacks used by checkUpdate, which invokes them on its worker thread.
	 */
	public interface UpdateLisenler{
		public void onNeedUpdate(UpdatePacket update);
		public void onNoNeedUpdate();
	}
	
	/**
	 * Opens UPDATE_SERVER_FILE and parses the response. Any exception is printed and yields null.
	 */
	private UpdatePacket doUpdateTask(){
		UpdatePacket update = null;
		try{
			URL url = new URL(UPDATE_SERVER_FILE);
			URLConnection connection = url.openConnection();
			InputStream inputStream = connection.getInputStream();
			update = parseUpdateInfo(inputStream);
			inputStream.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return update;
	}
	
	/**
	 * Builds the packet from the version, tips, url and codeversion tags wherever they appear and
	 * ignores other tags. For example, <codeversion>12</codeversion> gives a code version of 12.
	 */
	private UpdatePacket parseUpdateInfo(InputStream inputSource) {
		UpdatePacket updateInfo = null;
		try{
			XmlPullParser pullPaser = Xml.newPullParser();
			pullPaser.setInput(inputSource, "utf-8");
			// 如果不是文件末尾
			int eventCode = pullPaser.getEventType();
			String pullNodeName=null;
			while(eventCode != XmlPullParser.END_DOCUMENT){
				// getName is null for events that are not tags, but it is only used under
				// START_TAG.
				pullNodeName = pullPaser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if(pullNodeName.equals("version")){
						// nextText leaves the parser on the matching END_TAG, and next() then
						// moves on past it.
						updateInfo.setVersion(pullPaser.nextText());
					}else if (pullNodeName.equals("tips")) {
						updateInfo.setTips(pullPaser.nextText());
					}else if (pullNodeName.equals("url")) {
						updateInfo.setUrl(pullPaser.nextText());
					}else if (pullNodeName.equals("codeversion")) {
						updateInfo.setCodeVersion(Integer.parseInt(pullPaser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event getEventType reports, so the packet exists
					// before any tag is handled.
					updateInfo = new UpdatePacket();
					break;
				default:
					break;
				}
				eventCode = pullPaser.next();
			}

		}catch (Exception e) {
			e.printStackTrace();
			// Any parse error, such as a non-numeric codeversion, discards the partial packet, so
			// callers see null.
			updateInfo = null;
		}
		return updateInfo;
	}
}
