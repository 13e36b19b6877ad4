/*
 * Shows and dismisses one shared progress dialog on the main thread, with a network timeout, and
 * builds confirm dialogs. The static methods post messages to a Handler on the main looper, which
 * is created on first use. dispatchMessage either dismisses the dialog or creates and updates it,
 * then arms a 10-second NetDetector timer. When that timer fires, it marks a timeout, shows a
 * toast and dismisses the dialog. waitDialog, confirmDialog and the cancelLastTimer flag are
 * static state shared by all callers.
 */
package com.prilatia.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilatia.base.network.NetDetector;
import com.prilatia.framework.WeToast;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.util.TimerTask;

public class DialogUtile extends Handler {

	/**
	 * DISMISS is negative and showWaitDialog sends what 0, so any what other than DISMISS is
	 * handled as a show request.
	 */
	private static final int DISMISS = -111;
	private static ProgressDialog waitDialog;
	private static Dialog confirmDialog;

	private static DialogUtile dialogUtile = null;
	/**
	 * This value is passed to NetDetector.setTimerOut on the next show only, then reset to true.
	 */
	private static boolean cancelLastTimer = true;

	public DialogUtile(Looper looper) {
		super(looper);
	}

	public static void setCancelLastTimer(boolean cancel){
		cancelLastTimer = cancel;
	}
	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if (msg.what == DISMISS) {
			if (waitDialog != null) {
				NetDetector.cancelTimer();
				waitDialog.dismiss();
			}
			return;
		}

		// The dialog is created once, on the main activity, at the first show; later shows reuse
		// it.
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(AppEngine.getInstance()
					.getWindowManager().getMainActivity());
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consuming Search and Back, together with setCanceledOnTouchOutside(false),
					// means only dismissWaitDialog or the timeout closes the dialog.
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		// obj is the array {title, message, timeOutToShow}; only the message and the timeout text
		// are read here.
		final String[] strings = (String[]) msg.obj;
		waitDialog.setMessage(strings[1]);
		waitDialog.show();
		// The timer task runs off the UI thread, so it switches to the main activity's UI thread
		// before it touches the dialog; the delay is 10 * 1000 ms, which is 10 seconds.
		NetDetector.setTimerOut(new TimerTask() {
			@Override
			public void run() {
				AppEngine
						.getInstance()
						.getWindowManager()
						.getMainActivity()
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NetDetector.setIsTimeOut(true);
								// A null or empty timeout text skips the toast, but the dialog is
								// still dismissed.
								if (!TextUtils.isEmpty(strings[2]))
									WeToast.show(strings[2]);
								dismissWaitDialog();
							}
						});
			}
		},10 * 1000, cancelLastTimer);
		cancelLastTimer = true;
	}

	public static void showWaitDialog(String title, String message) {
		showWaitDialog(title, message, "网络异常，正在与世界失去连接");
	}

	public static void showWaitDialog(String title, String message,
			String timeOutToShow) {

		if (dialogUtile == null) {
			dialogUtile = new DialogUtile(Looper.getMainLooper());
		}
		dialogUtile.sendMessage(dialogUtile.obtainMessage(0, new String[] {
				title, message, timeOutToShow }));
	}

	public static void dismissWaitDialog() {
		if (dialogUtile == null) {
			dialogUtile = new DialogUtile(Looper.getMainLooper());
		}
		// DISMISS is queued on the main looper, but cancelTimer here runs at once on the calling
		// thread.
		dialogUtile.sendEmptyMessage(DISMISS);
		NetDetector.cancelTimer();
	}

	public static boolean isWaitDialogShowing() {
		// Returns false before the first show has created the dialog.
		return waitDialog == null ? false : waitDialog.isShowing();
	}

	public static Dialog getConfirmDialog(String text, String btnYes,
			String btnNo) {
		// Each call builds a new dialog and overwrites the shared confirmDialog field.
		confirmDialog = new Dialog(AppEngine.getInstance().getWindowManager()
				.getMainActivity(), R.style.mydialog);
		confirmDialog.setContentView(R.layout.confirm_dailog_layout);
		// Each dialog's buttons close that dialog, even after a newer one took the shared field.
		final Dialog dialog = confirmDialog;

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		TextView title = (TextView) confirmDialog
				.findViewById(R.id.confirm_text);
		Button agree = (Button) confirmDialog.findViewById(R.id.confirm_agree);
		Button disagree = (Button) confirmDialog
				.findViewById(R.id.confirm_disagree);

		// Empty arguments keep the default texts from the layout.
		if (!TextUtils.isEmpty(text)) {
			title.setText(text);
		}
		if (!TextUtils.isEmpty(btnYes)) {
			agree.setText(btnYes);
		}
		if (!TextUtils.isEmpty(btnNo)) {
			disagree.setText(btnNo);
		}

		agree.setOnClickListener(listener);
		disagree.setOnClickListener(listener);

		int witdh = AppEngine.getInstance().getApplicationContext()
				.getResources().getDisplayMetrics().widthPixels;
		Window dialogWindow = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is the screen width divided by 1.2; for example, 1080 px gives 900 px.
		lp.width = (int) (witdh / 1.2);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setAttributes(lp);
		return confirmDialog;
	}

}
