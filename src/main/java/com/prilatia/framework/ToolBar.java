/*
 * Bottom bar that reuses TitleBar's three slots, styling and layout but fills them from the
 * toolbar* fields of PageFrame.WindowParms. It runs only when the tool bar is enabled and no
 * custom ToolBarView is given. The TitleBar.update rules hold here too: visibility comes from text
 * or an image ID other than -1, and values that are not supplied are kept.
 */
package com.prilatia.framework;

import android.content.Context;
import android.view.View;

public class ToolBar extends TitleBar{

	public ToolBar(Context context) {
		super(context);
	}

	@Override
	public void update(PageFrame.WindowParms windowParms) {
		if (windowParms.isToolBarEnable&& windowParms.ToolBarView == null) {

			if (windowParms.toolbarleftText != null
					|| windowParms.toolbarleftImageID != -1) {
				titileBarLeft.setVisibility(View.VISIBLE);
			} else {
				titileBarLeft.setVisibility(View.INVISIBLE);
			}
			if (windowParms.toolbarleftText != null) {
				titileBarLeft.setText(windowParms.toolbarleftText);
			}
			if (windowParms.toolbarleftImageID != -1) {
				titileBarLeft.setImageResource(windowParms.toolbarleftImageID);
			}
			if(null !=windowParms.toolbarleftclick )
			{
				titileBarLeft.setOnClickListener(windowParms.toolbarleftclick);
			}

			if (windowParms.toolbarcneterText != null) {
				titileBarCenter.setVisibility(View.VISIBLE);
			} else {
				titileBarCenter.setVisibility(View.INVISIBLE);
			}
			if (windowParms.toolbarcneterText != null) {
				titileBarCenter.setText(windowParms.toolbarcneterText);
			}
			
			// Unlike the title bar, the center text here can take a click listener.
			if(null != windowParms.toolbarcneterclick)
			{
				titileBarCenter.setOnClickListener(windowParms.toolbarcneterclick);
			}
			
			if (windowParms.toolbarrightText != null
					|| windowParms.toolbarrightImageID != -1) {
				titileBarRight.setVisibility(View.VISIBLE);
			} else {
				titileBarRight.setVisibility(View.INVISIBLE);
			}
			if (windowParms.toolbarrightText != null) {
				titileBarRight.setText(windowParms.toolbarrightText);
			}
			if(null !=windowParms.toolbarrightclick )
			{
				titileBarRight.setOnClickListener(windowParms.toolbarrightclick);
			}
		}
	}
}
