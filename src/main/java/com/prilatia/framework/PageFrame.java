/*
 * Assembles a page as a RelativeLayout: a title bar pinned to the top, a tool bar pinned to the
 * bottom and the WindowProxy's content stretched between them. The layout is read once, in the
 * constructor, from the proxy's WindowParms. Each bar is either the caller's own view or a
 * built-in TitleBar or ToolBar that starts GONE and is shown and filled only when its flag is set.
 * updateWindow later applies a new WindowParms, but only to built-in bars.
 */
package com.prilatia.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class PageFrame extends RelativeLayout {
	/**
	 * Fixed view ids given to whichever view fills each bar slot, so the content's ABOVE and BELOW
	 * rules find it whether the bar is custom or built-in.
	 */
	public static final int TITLE_BAR_ID=1;
	public static final int TOOL_BAR_ID=2;
	/**
	 * Settings a WindowProxy supplies for the frame; the built-in bars read the title* and
	 * toolbar* fields and treat an image ID of -1 as no image.
	 */
	public static class WindowParms {
		public boolean isTitileBarEnable;
		public boolean isToolBarEnable = false;
		public View TitileView;
		public View ToolBarView;
		public String titleleftText = null;
		public int titleleftImageID;
		public String titlecneterText = null;
		public String titlerightText = null;
		public int titlerightImageID;
		public OnClickListener titleleftclick;
		public OnClickListener titlerightclick;
		public String toolbarleftText = null;
		public int toolbarleftImageID;
		public String toolbarcneterText = null;
		public int toolbarcneterImageID;
		public String toolbarrightText = null;
		public int toolbarrightImageID;
		public OnClickListener toolbarleftclick;
		public OnClickListener toolbarrightclick;
		public OnClickListener toolbarcneterclick;
	}

	WindowProxy mWindowProxy;
	private ToolBar mToolBar;
	/**
	 * Stays null when a custom title view is used; the null checks in initUI and updateWindow rely
	 * on this to leave that view alone.
	 */
	private TitleBar mTitileBar;

	public String getWindowTag()
	{
		return mWindowProxy.getTag();
	}
	
	public PageFrame(Context context,WindowProxy windowProxy) {
		super(context);
		mWindowProxy=windowProxy;
		initUI();
	}

	private void initUI() {

		WindowParms windowParms=mWindowProxy.getWindowParms();
		RelativeLayout.LayoutParams titile_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MResource.getDimensionPixelSize(R.dimen.title_bar_height));
		titile_params.addRule(ALIGN_PARENT_TOP);
		setBackgroundColor(Color.WHITE);
		if (windowParms.isTitileBarEnable && windowParms.TitileView!= null) {
			View view=windowParms.TitileView;
			view.setId(TITLE_BAR_ID);
			// A custom view that already carries layout params keeps them, so it is neither pinned
			// to the top nor given the dimension height.
			if(view.getLayoutParams()!=null)
				addView(view);
			else
				addView(view,titile_params);
		} else{
			// Added even when disabled so that TITLE_BAR_ID always exists for the content's rule;
			// GONE keeps it from taking space.
			mTitileBar = new TitleBar(getContext());
			mTitileBar.setVisibility(GONE);
			mTitileBar.setId(TITLE_BAR_ID);
			addView(mTitileBar,titile_params);
		}
		
		RelativeLayout.LayoutParams tool_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tool_params.addRule(ALIGN_PARENT_BOTTOM);
		if (windowParms.isToolBarEnable&& windowParms.ToolBarView != null) {
			windowParms.ToolBarView.setId(TOOL_BAR_ID);
			addView(windowParms.ToolBarView,tool_params);
		} else {
			mToolBar = new ToolBar(getContext());
			mToolBar.setId(TOOL_BAR_ID);
			mToolBar.setVisibility(GONE);
			addView(mToolBar,tool_params);
		}
		RelativeLayout.LayoutParams content_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		content_params.addRule(ABOVE, TOOL_BAR_ID);
		content_params.addRule(BELOW,TITLE_BAR_ID);
		addView(mWindowProxy.getContent(), content_params);
		// Built-in bars are shown and filled only after the content is added; a custom view's
		// visibility is not changed here.
		if (windowParms.isTitileBarEnable && mTitileBar != null) {
			mTitileBar.setVisibility(VISIBLE);
			mTitileBar.update(windowParms);
		} else if (mTitileBar != null) {
			mTitileBar.setVisibility(GONE);
		}
		if (windowParms.isToolBarEnable && mToolBar != null) {
			mToolBar.setVisibility(VISIBLE);
			mToolBar.update(windowParms);
		} else if (mToolBar != null) {
			mToolBar.setVisibility(GONE);
		}
	}
	
	/**
	 * Only the built-in bars are refreshed; a custom title or tool view is left untouched.
	 * An enabled bar is shown again, even one hidden before.
	 */
	public void updateWindow(WindowParms windowParms) {
		if (windowParms.isTitileBarEnable) {
			if (mTitileBar != null) {
				mTitileBar.setVisibility(View.VISIBLE);
				mTitileBar.update(windowParms);
			}
		} else {
			if (mTitileBar != null) {
				mTitileBar.setVisibility(View.GONE);
			}
		}
		if (windowParms.isToolBarEnable) {
			if (mToolBar != null) {
				mToolBar.setVisibility(View.VISIBLE);
				mToolBar.update(windowParms);
			}
		} else {
			if (mToolBar != null) {
				mToolBar.setVisibility(View.GONE);
			}
		}
	}

	public WindowProxy getmWindowProxy() {
		return mWindowProxy;
	}
	
}
