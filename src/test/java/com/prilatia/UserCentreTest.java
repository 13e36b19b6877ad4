/*
 * Drives the user-centre screen end to end. Most tests sign up a fresh user, log in, open 我 and
 * follow one row: binding, help, feedback, share, about or the update check. Update checks are
 * answered by a local HttpServer serving update.xml. The download that confirming starts is then
 * completed by hand, through Robolectric's DownloadManager and PackageManager shadows and a
 * completion broadcast. Results are read from the top view, shadow dialogs, toasts, log lines and
 * started activities.
 */
package com.prilatia;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.avos.avoscloud.AVUser;
import com.prilatia.score.MainView;
import com.prilatia.score.UserCenterJWCView;
import com.prilatia.score.jwc.JwcSearchView;
import com.prilatia.update.UpdateDailog;
import com.prilatia.update.UpdateManager;
import com.prilatia.user.AboutViewProxy;
import com.prilatia.user.HelpViewProxy;
import com.prilatia.user.UserCenterViewProxy;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.FileUtile;
import com.prilatia.window.AppEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCentreTest extends AppTestCase {
	/** Signs the user up with the stand-in service (binding 江城大学 if asked), logs in on the login screen, opens 我. */
	private void openUserCentre(String phone, boolean bound) throws Exception {
		AVUser user = signUp(phone);
		if (bound) {
			Map<String, Object> params = new HashMap<String, Object>();
			// The account string bound here is the one the bound-account test later finds and taps
			// in the row.
			params.put("school_id", 1001);
			params.put("account", "2013010101");
			params.put("password", "jc123456");
			elsewhere(user.getObjectId(), "getJwcGrade", params);
		}
		logIn(phone);
		click("我");
	}

	/**
	 * This cast only works while a web-backed view such as help or about is on top.
	 */
	private WebView webView() {
		return (WebView) top().getContent();
	}

	@Test
	public void userCentreShowsTheUserAndAnUnboundRowThatOpensBinding() throws Exception {
		// Each test signs up its own number, because save() in the AVUser stub refuses a username
		// or phone already in its static user table.
		openUserCentre("13840000001", false);
		assertNotNull(find("13840000001"));
		click("点击绑定");
		assertTrue(top() instanceof JwcSearchView);
	}

	@Test
	public void boundAccountShowsInTheRowThatOpensItsDetail() throws Exception {
		openUserCentre("13840000002", true);
		click("2013010101");
		assertTrue(top() instanceof UserCenterJWCView);
	}

	@Test
	public void helpOpensTheHelpArticleAndTitleBackLeaves() throws Exception {
		openUserCentre("13840000003", false);
		click("帮助");
		assertTrue(top() instanceof HelpViewProxy);
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/"));
		tapTitle(0); // back
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void feedbackTypedInItsDialogReachesTheService() throws Exception {
		openUserCentre("13840000004", false);
		click("意见反馈");
		type("请输入你的意见或建议", "希望成绩页能显示学分");
		click("发送");
		assertEquals("希望成绩页能显示学分", lastLog("Feedback"));
	}

	@Test
	public void sharePanelOffersFourPlatformsAndSharesTitleTextLogoAndLinkToTheOneChosen() throws Exception {
		openUserCentre("13840000005", false);
		click("分享给好友");
		for (String platform : new String[] {"微信", "微信朋友圈", "QQ", "QQ空间"}) {
			assertNotNull(row(platform));
		}
		// This is checked before tapping, to show that opening the panel alone shares nothing.
		assertNull(lastLog("Share"));
		tapRow("微信朋友圈");
		// The log line names the chosen platform, then the title, text, logo and link; the logo is
		// matched only by its bitmap size.
		assertEquals("WEIXIN_CIRCLE: title=微查分——最好用的查分工具, text=大学生查询教务处，四六级等成绩的神器,"
				+ " image=bitmap 96x96, url=https://fir.im/cd9o", lastLog("Share"));
	}

	@Test
	public void aboutShowsTheBundledPageWhoseBackLinkLeaves() throws Exception {
		openUserCentre("13840000006", false);
		click("关于微查分");
		assertTrue(top() instanceof AboutViewProxy);
		String url = shadowOf(webView()).getLastLoadedUrl();
		// The loaded URL points into the assets, so dropping the asset prefix gives the path to
		// read the same page and confirm that its back link calls the bridge.
		String page = FileUtile.readAssetsFileString(url.replace("file:///android_asset/", ""));
		assertTrue(page.contains("onclick=\"myinterface.backPressed()\""));
		Object bridge = shadowOf(webView()).getJavascriptInterface("myinterface");
		// The bridge method is invoked directly, as the page's onclick would invoke it;
		// setAccessible lets this work even when the bridge class is not public.
		Method backPressed = bridge.getClass().getMethod("backPressed");
		backPressed.setAccessible(true);
		backPressed.invoke(bridge);
		idle(1000);
		assertTrue(top() instanceof MainView);
	}

	/** Serves update.xml with this code version on port 80 of this machine, where the update URL's host resolves. */
	private HttpServer serveUpdate(int codeVersion) throws IOException {
		// The app compares codeversion against its own version. The newer-version tests serve 2
		// and get the update dialog, while the same-version test serves 1 and gets the
		// latest-version toast. The tilde in tips is expected on screen as a line break.
		final byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>微查分 1.1</version>"
				+ "<tips>修正错误~查询更快</tips><url>http://app-updates.example/wecheckscore-1.1.apk</url>"
				+ "<codeversion>" + codeVersion + "</codeversion></update>").getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/update.xml", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Taps 检查更新 and lets the check, which runs on its own thread, answer. */
	private void checkForUpdate() throws Exception {
		click("检查更新");
		// Polls at most 50 rounds, sleeping 100 ms and idling in each one, and stops early on the
		// update dialog or the latest-version toast; the loop asserts nothing itself.
		for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof UpdateDailog)
				&& !"已经是最新版本!".equals(toast()); i++) {
			Thread.sleep(100);
			idle(100);
		}
	}

	@Test
	public void newerVersionShowsItsNotesAndConfirmDownloadsIt() throws Exception {
		HttpServer server = serveUpdate(2);
		try {
			openUserCentre("13840000007", false);
			checkForUpdate();
		} finally {
			// The server is stopped in finally so that port 80 is freed even when sign-up or the
			// check throws.
			server.stop(0);
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(find("微查分 1.1"));
		assertNotNull(find("修正错误\n查询更快"));
		click("确定");
		assertEquals("下载中", toast());
		// Confirming must queue exactly one download, for the URL taken from update.xml.
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals("http://app-updates.example/wecheckscore-1.1.apk", shadowOf(request).getUri().toString());
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		HttpServer server = serveUpdate(1);
		try {
			openUserCentre("13840000008", false);
			checkForUpdate();
		} finally {
			server.stop(0);
		}
		assertEquals("已经是最新版本!", toast());
		assertFalse(DialogUtile.isWaitDialogShowing());
	}

	@Test
	public void userCentrePageWithNobodyLoggedInSaysSo() throws Exception {
		startApp();
		// No one logs in here: the view is built with a null user and opened directly through the
		// engine's window manager.
		AppEngine.getInstance().getWindowManager().createWindow(new UserCenterViewProxy(null));
		idle(1000);
		assertNotNull(find("未登录"));
	}

	@Test
	public void withoutNetworkTheUpdateCheckEndsItsWaitAndSaysSo() throws Exception {
		openUserCentre("13840000009", false);
		// Clearing the active network makes the device look offline before the check starts.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click("检查更新");
		for (int i = 0; i < 50 && !"网络异常，正在与世界失去连接".equals(toast()); i++) {
			Thread.sleep(100);
			idle(100);
		}
		assertEquals("网络异常，正在与世界失去连接", toast());
		assertFalse(DialogUtile.isWaitDialogShowing());
	}

	@Test
	public void downloadedUpdateGoesToTheInstallerOnlyWhenItIsThisAppSignedLikeIt() throws Exception {
		HttpServer server = serveUpdate(2);
		try {
			openUserCentre("13840000010", false);
			checkForUpdate();
		} finally {
			server.stop(0);
		}
		click("确定");
		PackageInfo self = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
		PackageInfo forged = new PackageInfo();
		forged.packageName = self.packageName;
		// This signature differs from the app's own, on an archive that carries the same package
		// name.
		forged.signatures = new Signature[] { new Signature("0badc0de") };
		// The first request, id 0, comes from the confirm tap; with the forged signature, no
		// activity is started.
		assertNull(downloadAndInstall(0, forged));
		// Starting again queues a second request, id 1, which completes with the app's own package
		// info and so reaches the installer as an APK.
		UpdateManager.getInstance().startDownload();
		Intent install = downloadAndInstall(1, self);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Lets download number id complete as an archive that reads as archiveInfo; returns what is started then. */
	private Intent downloadAndInstall(long id, PackageInfo archiveInfo) {
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The info is registered for the request's destination path, so reading the downloaded
		// file's package info gives archiveInfo.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(shadowOf(request).getDestination().getPath(), archiveInfo);
		// The broadcast carries the id so the receiver can tell which download finished.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle(100);
		return shadowOf(activity).getNextStartedActivity();
	}
}
