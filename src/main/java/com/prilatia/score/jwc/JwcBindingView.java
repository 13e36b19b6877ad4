/*
 * Shows the binding state of one school item as a centered message over one button, and routes
 * that button to feedback or to the school search. Both texts and the click target come from the
 * same branch on info: null, status 0, status -1, or any other status. Changing what a status
 * means therefore requires editing the matching branches in getContent and onClick together. The
 * title-bar back image shares this click listener and closes the window.
 */
package com.prilatia.score.jwc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.base.view.StyleButton;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.score.FeedBackView;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class JwcBindingView extends WindowProxy implements View.OnClickListener {
	/**
	 * Null means nothing is bound; every read of its status is guarded by a null check.
	 */
	private SearchDbManager.SchoolItem info;
	private TextView schoolName;
	private Context context;
	public JwcBindingView(SearchDbManager.SchoolItem info) {
		super();
		this.info = info;
		this.setTag(getClass().toString());
	}

	@Override
	public View getContent() {
		// context is only set once getContent runs, so nothing before that may use it.
		context = AppEngine.getInstance().getApplicationContext();
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		rootLayout.setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		// Any status other than 0 or -1, including other negatives, is treated as already bound.
		if (info!= null){
			if (info.getStatus() == 0) {
				textView.setText("暂时没有开通你的学校，工程狮正在连夜搬砖..");
			}else if(info.getStatus() == -1){
				textView.setText("没有搜索到你的学校哦，快快反馈给我们，让程序猿们暴走起来！");
			}else {
				textView.setText("你已经绑定过了");
			}
		}else {
			textView.setText("这儿什么都没有，你一定还没有绑定教务处吧");
		}
		textView.setTextColor(context.getResources().getColor(
				R.color.textColor_bgGray));
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		rootLayout.addView(textView);

		Button button = new StyleButton(context);
		// The id separates this button from the title-bar image in onClick, since both use this
		// listener.
		button.setId(R.id.jwcchange);
		button.setTextSize(16);
		button.setOnClickListener(this);
		if (info!= null){
			if (info.getStatus() == 0) {
				button.setText("点我优先开通");
			}else if(info.getStatus() == -1){
				button.setText("点击反馈");
			}else {
				button.setText("更改绑定");
			}
		}else {
			button.setText("绑定教务处");
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.login_button_width),
				MResource.getDimensionPixelSize(R.dimen.login_button_height));

		// The margin applies left, top and right only, 30dp converted to pixels.
		int margin = DisplayUtile.dip2px(context, 30);
		layoutParams.setMargins(margin, margin, margin, 0);
		layoutParams.gravity = Gravity.CENTER;

		button.setLayoutParams(layoutParams);
		rootLayout.addView(button);

		return rootLayout;
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.jwcchange:   
        	if (info!= null){
    			// Statuses 0 and -1 open feedback; any other status is a binding, changed through the
    			// school search.
    			if (info.getStatus() == 0 || info.getStatus() == -1) {
    				AppEngine.getInstance().getWindowManager().createWindow(new FeedBackView());
    			} else {
    				AppEngine.getInstance().getWindowManager().createWindow(new JwcSearchView());
    			}
    		}else {
    			AppEngine.getInstance().getWindowManager().createWindow(new JwcSearchView());
    		}
		    break;
         // Any id other than jwcchange, such as the title-bar left image set in getWindowParms,
         // goes back.
         default:
        	 AppEngine.getInstance().getWindowManager().handleBack();
			break;
		}

	}
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titleleftclick = this;
		// Without a binding the title text is null.
		windowParms.titlecneterText = info != null ? info.getSchoolname() : null;
		return super.getWindowParms();
	}

}
