/*
 * Shows the user's bound academic-office account, with the school name and account, plus buttons
 * to change or cancel the binding. Both buttons open a confirm dialog; on confirm, the school id
 * is sent through LeanCloudManager.unboundJwc, and UnBindCallBack handles the reply. A successful
 * reply clears local data for the current user and resets the main view to unbound. It then either
 * swaps this page for JwcSearchView or goes back. Any other click, such as the title's back icon,
 * goes back.
 */
package com.prilatia.score;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.bean.JwcInfo;
import com.prilatia.db.JwcDbManager;
import com.prilatia.db.UserDbManager;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.WeToast;
import com.prilatia.score.jwc.JwcSearchView;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowManager;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 教务绑定信息页面
 */
public class UserCenterJWCView extends WindowProxy implements View.OnClickListener{
	Context context = AppEngine.getInstance().getApplicationContext();
	JwcInfo jwcInfo;

	public UserCenterJWCView(JwcInfo jwcInfo) {
		this.jwcInfo = jwcInfo;
	}
	
	@Override
	public View getContent() {
		LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.jwc_info_layout,null);

		TextView schoolName = (TextView) linearLayout.findViewById(R.id.jwc_info_schoolName);
		TextView  jwc_info_account = (TextView) linearLayout.findViewById(R.id.jwc_info_account);
		
		// The school is looked up by its id as a string; when none is found, the name is left
		// blank.
		SearchDbManager.SchoolItem schoolItem = SearchDbManager.getInstance().getSchoolItem(jwcInfo.getSchool_id() + "");
		if (schoolItem != null) {
			schoolName.setText(schoolItem.getSchoolname());
		}else {
			schoolName.setText("");
		}
		
		jwc_info_account.setText(jwcInfo.getAccount());
		
		Button changeButton = (Button) linearLayout.findViewById(R.id.changeBind);
		Button cancelButton = (Button) linearLayout.findViewById(R.id.cancelBind);
		
		changeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		return linearLayout;
	}

	@Override
	public void onClick(View v) {
		
		final int id = v.getId();
		switch (id) {
		// Both buttons share one dialog flow; the captured id picks the prompt and later decides,
		// in the callback, whether to replace or close this window.
		case R.id.changeBind:
		case R.id.cancelBind:
			final boolean flag = id == R.id.cancelBind;
			String text  = "是否要更换教务处账号？";
			if (flag) {
				text = "你要取消绑定了？快点回来哦";
			}
			final Dialog dialog = DialogUtile.getConfirmDialog(text, "确定", "取消");
			dialog.findViewById(R.id.confirm_agree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Map<String, Object> params = new HashMap<String,Object>();
					params.put("school_id", jwcInfo.getSchool_id());
					
					// The dialog closes as soon as the request is sent, and the reply arrives
					// later in UnBindCallBack.
					LeanCloudManager.getInstance().unboundJwc(params, new UnBindCallBack(id));
					
					dialog.dismiss();
				}
			});
			dialog.show();
			
			break;

		default:
			AppEngine.getInstance().getWindowManager().handleBack();
			break;
		}
	}
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titlecneterText = "教务信息";
		windowParms.titleleftclick = this;
		return super.getWindowParms();
	}

	class UnBindCallBack extends FunctionCallback{
		
		int id ;
		
		public UnBindCallBack(int id) {
			this.id = id;
		}
		
		/**
		 * A timeout reported by NetDetector drops the reply with no toast. A null object or a
		 * non-null error shows a failure toast. Local data is cleared only when there is no error
		 * and JsonUtile.changeBinding accepts the reply text. The wait dialog is dismissed
		 * whenever a non-null reply is handled.
		 */
		@Override
		public void done(Object object, AVException e) {
			
			//超时
			if(NetDetector.isTimeOut())
				return;
			
			if (object == null) {
	        	WeToast.show("解绑失败");
			}else{
				Log.v("123",object.toString());
				if (e == null) {
					
		        	if (object != null && JsonUtile.changeBinding(object.toString())) {
		        		// Cached records are deleted and the stored time is set to 0 for the
		        		// current user, so local state shows no binding.
		        		JwcDbManager.getInstance().deleteByUser(AVUser.getCurrentUser().getObjectId());
		        		UserDbManager.getInstance().updateJwcTime(AVUser.getCurrentUser().getObjectId(), 0L);
		        		//修改view
		        		MainViewManager.getInstance().getMainView().updateJwcView(null, null, null, MainView.UNBINDING);
		        		
		        		WindowManager windowManager = AppEngine.getInstance().getWindowManager();
		        		if (id == R.id.changeBind) {
		        	        // After the search window is added, the entry at size minus 2 sits
		        	        // just below it and is removed; with [main, info] the stack becomes
		        	        // [main, info, search] and then [main, search].
		        	        windowManager.createWindow(new JwcSearchView());
		        	        windowManager.removeWindow(windowManager.getWindowSize() - 2);
		        		}else if(id == R.id.cancelBind) {
		        			windowManager.handleBack();
		        		}
		        		WeToast.show("解绑成功");
		        		
					}
				}else{
					e.printStackTrace();
					WeToast.show("解绑失败");
				}
				DialogUtile.dismissWaitDialog();
			}
		}
	}
}
