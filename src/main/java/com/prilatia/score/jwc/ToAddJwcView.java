/*
 * Builds the page where the user binds a school account for the chosen school and sends the login
 * to the server for grades. getContent stacks the rows in order: school name, account and
 * password, a verify-code row when the school uses one, then the bind button. The button runs
 * addJwc, which checks the inputs, calls LeanCloudManager.getJwcGrade and hands a non-null result
 * to MainView. Any other click goes back, including the school name row and the title back icon.
 * The verify-code image is reloaded after each failed attempt, so the next try uses a new code.
 */
package com.prilatia.score.jwc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.imageloader.ImageLoader;
import com.prilatia.score.MainView;
import com.prilatia.score.MainViewManager;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.ImageUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个Page为绑定教务处账号的page
 **/
public class ToAddJwcView extends WindowProxy implements OnClickListener {

	/**
	 * Set from the application context in getContent, and every init method reads it, so
	 * getContent must run before them.
	 */
	private Context context;
	private StyleButton button;
	private StyleEditText jwcAcount;
	private StyleEditText jwcPasswd;
	/**
	 * Supplies the school name text, the hasVCode choice and the school_id sent with the request.
	 */
	private SearchDbManager.SchoolItem schoolItem;
	/**
	 * This image and vCodeEdit are created only when the school has a verify code and stay null
	 * otherwise, so every use is guarded by hasVCode().
	 */
	private ImageView vCodeimage;
	private StyleEditText vCodeEdit;
	private ImageView schoolImage;
	private TextView schoolName;

	/**
	 * Clears the stored session id when the page is made; addJwc later sends
	 * Session.getSession_id() together with the verify code.
	 */
	public ToAddJwcView(SearchDbManager.SchoolItem schoolItem) {
		this.schoolItem = schoolItem;
		Session.clearSessionId();
	}

	@Override
	public View getContent() {
		context = AppEngine.getInstance().getApplicationContext();
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(context.getResources().getColor(R.color.bg));
		initSchoolName(rootLayout);
		initAcountPasswd(rootLayout);
		initVCode(rootLayout);
		initButton(rootLayout);

		return rootLayout;
	}

	/**
	 * The button's id is what onClick checks to tell a bind request from a back action.
	 */
	private void initButton(LinearLayout rootLayout) {
		this.button = new StyleButton(context);
		button.setId(R.id.toaddjwc_button);
		button.setOnClickListener(this);
		button.setText("绑定");
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DisplayUtile.dip2px(context, 30), DisplayUtile.dip2px(context, 45),
				DisplayUtile.dip2px(context, 30), 0);
		layoutParams.gravity = Gravity.CENTER;
		button.setLayoutParams(layoutParams);
		rootLayout.addView(button);
	}

	private void initVCode(LinearLayout rootLayout) {
		if (hasVCode()) {
			vCodeEdit = new StyleEditText(context, false);
			vCodeEdit.disableChinese();
			vCodeEdit.setTopBorderVisible(false);
			vCodeEdit.setBottomBorderVisible(false);
			vCodeEdit.setHint("请输入验证码");
			vCodeimage = new ImageView(context);
			vCodeimage.setId(R.id.vcodeimage);
			vCodeimage.setScaleType(ScaleType.FIT_XY);
			vCodeimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtile.setVCodeImg(vCodeimage, schoolItem.getId());
				}
			});
			ImageUtile.setVCodeImg(vCodeimage, schoolItem.getId());
			RelativeLayout vCodeLayout = new RelativeLayout(context);
			vCodeLayout.setBackgroundResource(R.color.white);
			vCodeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtile.dip2px(
					context, 43)));
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The edit box fills the width left of the 100dp image, which needs the image id set
			// above to resolve.
			lp1.addRule(RelativeLayout.LEFT_OF, R.id.vcodeimage);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DisplayUtile.dip2px(context, 100), LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			vCodeLayout.addView(vCodeEdit, lp1);
			vCodeLayout.addView(vCodeimage, lp2);
			rootLayout.addView(vCodeLayout);
		}
	}

	private void initAcountPasswd(LinearLayout rootLayout) {
		jwcAcount = new StyleEditText(context, false);
		jwcPasswd = new StyleEditText(context, true);
		jwcAcount.setTopBorderVisible(false);
		jwcAcount.setBottomBorderVisible(false);
		jwcPasswd.setTopBorderVisible(false);
		jwcPasswd.setBottomBorderVisible(false);
		jwcAcount.setHint("请输入教务处账号");
		jwcPasswd.setHint("请输入教务处密码");
		jwcAcount.setEditBackground(R.drawable.list_item_border);
		jwcPasswd.setEditBackground(R.drawable.list_item_border);
		rootLayout.addView(jwcAcount);
		rootLayout.addView(jwcPasswd);
	}

	private void initSchoolName(LinearLayout rootLayout) {
		schoolName = new TextView(context);
		// Clicks here reach the default branch of onClick, so tapping the school name goes back
		// instead of binding.
		schoolName.setOnClickListener(this);
		schoolName.setGravity(Gravity.CENTER_VERTICAL);
		schoolName.setBackgroundResource(R.drawable.list_item_border);
		schoolName.setText(schoolItem.getSchoolname());
		schoolName.setPadding(DisplayUtile.dip2px(context, 16), 0, DisplayUtile.dip2px(context, 10), 0);
		schoolName.setTextColor(context.getResources().getColor(R.color.textColor));
		schoolName.setTextSize(14);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtile.dip2px(
				context, 43));
		lp.setMargins(0, DisplayUtile.dip2px(context, 20), 0, 0);
		schoolName.setLayoutParams(lp);
		rootLayout.addView(schoolName);
	}

	/**
	 * Loads the school's image URL into a full-width ImageView with 45dp above and below.
	 */
	private void initSchoolImage(LinearLayout rootLayout) {
		schoolImage = new ImageView(context);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DisplayUtile.dip2px(context, 45), 0, DisplayUtile.dip2px(context, 45));
		schoolImage.setLayoutParams(layoutParams);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.DisplayImage(schoolItem.getSchoolImageUrl(), schoolImage);
		rootLayout.addView(schoolImage);
	}

	@Override
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		// The title's left icon also reports to onClick, and since its id is not the button's, it
		// takes the back branch.
		windowParms.titleleftclick = this;
		windowParms.titlecneterText = "教务处绑定";
		return super.getWindowParms();
	}

	@Override
	public void onClick(View v) {
		// Only the bind button's id runs addJwc; every other view wired to this listener falls to
		// handleBack.
		switch (v.getId()) {
		case R.id.toaddjwc_button:
			addJwc();
			break;

		default:
			AppEngine.getInstance().getWindowManager().handleBack();
			break;
		}
	}

	private boolean hasVCode() {
		return schoolItem.isHasVCode();
	}

	/**
	 * Checks run in order, account, then password, then verify code when needed; the first empty
	 * one shows a toast and returns before any request is made.
	 */
	private void addJwc() {
		Map<String, Object> params = new HashMap<String, Object>();
		String acount = jwcAcount.getResult();
		String passwd = jwcPasswd.getResult();
		if (TextUtils.isEmpty(acount)) {
			WeToast.show("请填写账号");
			return;
		} else if (TextUtils.isEmpty(passwd)) {
			WeToast.show(MResource.getString(R.string.none_password));
			return;
		} else if (hasVCode()) {
			String vCode = vCodeEdit.getResult();
			if (TextUtils.isEmpty(vCode)) {
				WeToast.show("还有验证码没填呢");
				return;
			}
			// verifycode and session_id are sent only for schools with a verify code; other
			// schools send just account, password, school_id and user_id.
			params.put("verifycode", vCode);
			params.put("session_id", Session.getSession_id());

		}
		params.put("account", acount);
		params.put("password", passwd);
		params.put("school_id", schoolItem.getId());
		// Reads the current LeanCloud user's object id directly, so a logged-in user is required
		// here.
		params.put("user_id", AVUser.getCurrentUser().getObjectId());
		// The wait dialog is closed at the end of the callback's non-timeout branch.
		DialogUtile.showWaitDialog("请稍等", "一大波分数正在赶来");
		LeanCloudManager.getInstance().getJwcGrade(params, new FunctionCallback() {
			@Override
			public void done(Object object, AVException e) {
				// On a timeout the callback only reloads the verify code.
				if (NetDetector.isTimeOut()) {
					if (hasVCode()) {
						ImageUtile.setVCodeImg(vCodeimage, schoolItem.getId());
					}
				} else {
					if (object == null) {
						// Logs the raw server result, or "null" when there is none.
						Log.v("123", "null");
					} else {
						Log.v("123", object.toString());
					}
					if (e == null) {
						// No error but no result counts as a failed bind: a toast is shown and a
						// new code is loaded.
						if (object == null) {
							WeToast.show("绑定失败");
							if (hasVCode()) {
								ImageUtile.setVCodeImg(vCodeimage, schoolItem.getId());
							}
						} else {

							MainView mainView = MainViewManager.getInstance().getMainView();
							// updateJwcView gets the result text, the school, the account and the
							// BINDING mode. True brings MainView's window, tagged by its class
							// name, to the front; false leaves this page open with a new code.
							if (mainView.updateJwcView(object.toString(), schoolItem, acount,
									MainView.BINDING)) {
								AppEngine.getInstance().getWindowManager()
										.bringWindowToFrontByTag(MainView.class.toString());
							} else {
								if (hasVCode()) {
									ImageUtile.setVCodeImg(vCodeimage, schoolItem.getId());
								}
							}

						}
					} else {
						// On a server error, a new code is loaded and the stack trace printed,
						// with no toast.
						if (hasVCode()) {
							ImageUtile.setVCodeImg(vCodeimage, schoolItem.getId());
						}
						e.printStackTrace();
					}
					DialogUtile.dismissWaitDialog();
				}

			}
		});

	}
}
