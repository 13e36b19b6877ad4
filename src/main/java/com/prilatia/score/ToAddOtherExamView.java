/*
 * Shows a form for querying or pre-storing results of the exam described by ExamListInfo.
 * getContent takes the form built by AddExam, appends a captcha row when the exam needs one, and
 * adds one button whose label follows the prestore flag. On a tap, getParams reads AddExam's
 * parallel type, result and placeholder lists into a request map. The button text then decides
 * whether OtherExamManager pre-stores or queries with that map. getContent must run before
 * getParams, because it creates rootLayout and vCodeEdit.
 */
package com.prilatia.score;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVUser;
import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.bean.ExamListInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.ImageUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToAddOtherExamView extends WindowProxy implements View.OnClickListener {

	private LinearLayout rootLayout;
	private AddExam examBuilder;
	private ExamListInfo info;
	private StyleEditText vCodeEdit; // 验证码

	public ToAddOtherExamView(ExamListInfo info, AddExam examBuilder) {
		this.info = info;
		this.examBuilder = examBuilder;

	}

	@Override
	public View getContent() {

		// create() must run first, because initVCode appends the captcha row to rootLayout after
		// the form fields.
		rootLayout = (LinearLayout) examBuilder.create();
		
		initVCode();

		// Flag 1 gives a pre-store button and registers the exam time with AddExam; any other
		// value gives a query button. MyClickListener tells the two apart by this exact text.
		if (info.getPrestore_flag() == 1) {
			examBuilder.addButton("预存", new MyClickListener());
			AddExam.addPreStoreListener(info.getExam_time());
		} else {
			examBuilder.addButton("查询", new MyClickListener());
		}
		return rootLayout;
	}

	@Override
	public void onClick(View v) {

		AppEngine.getInstance().getWindowManager().handleBack();
	}

	@Override
	public PageFrame.WindowParms getWindowParms() {

		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titleleftclick = this;
		windowParms.titlecneterText = info.getName();
		return super.getWindowParms();
	}

	/**
	 * Returns null after a toast when a required field or the captcha is empty, so callers must
	 * check for null. Types, results and placeholders are read by the same index, so their lists
	 * must line up.
	 */
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();

		List<String> typeList = AddExam.getTypeList();
		List<String> resultList = AddExam.getResult();

		Log.v("typeList", typeList.toString());

		// 根据Info项的结果判断user_num是否按身份证号提交
		boolean isCetExam = false;

		for (int i = 0; i < typeList.size(); i++) {
			String type = typeList.get(i);
			String result = resultList.get(i);

			// The flag is set during the loop, so only user_num entries that come after this Info
			// entry are sent as id_card_number; earlier ones stay ticket_number.
			if (type.equals("Info") && result.equals(String.valueOf(R.id.user_id_number))) {

				isCetExam = true;
			}

			// Info项不添加参数
			if (type.equals("Info")) {

			} else {

				// The first empty non-Info field stops everything: its placeholder, if not empty,
				// is toasted as the prompt, and no map is returned.
				if (TextUtils.isEmpty(result)) {
					String holder = AddExam.getPlaceholder().get(i);
					if (!TextUtils.isEmpty(holder))
						WeToast.show(holder);
					return null;
				}

				// user_num的key需要转换
				if (type.equals("user_num")) {

					// 身份证信息
					if (isCetExam) {

						params.put("id_card_number", result);
					} else {
						params.put("ticket_number", result);
					}

				} else {
					params.put(type, result);
				}
			}
		}
		
		// When a captcha is required, its text is sent as exam_code together with the session id
		// from Session.
		if(info.getIs_verifycode() == 1){
			String vCode = vCodeEdit.getResult();
			if (TextUtils.isEmpty(vCode)){
				WeToast.show(MResource.getString(R.string.none_ensure_code));
				return null;
			}else{
				params.put("exam_code", vCode);
				params.put("session_id", Session.getSession_id());
			}
		}

		// These keys are written last, so they replace any same-named key taken from the form
		// fields.
		params.put("exam_id", info.getObjectId());
		params.put("abbreviation", info.getAbbreviation());
		// A current user must be logged in at this point.
		params.put("user_id", AVUser.getCurrentUser().getObjectId());

		return params;
	}
	
	private ImageView vCodeimage;
	/**
	 * 获取验证码
	 */
	private void initVCode(){
		
		Context context = AppEngine.getInstance().getApplicationContext();
		
		if(info.getIs_verifycode() == 1){
			
			vCodeEdit = new StyleEditText(context,false);
			vCodeEdit.disableChinese();
			vCodeEdit.setTopBorderVisible(false);
			vCodeEdit.setBottomBorderVisible(false);
			vCodeEdit.setHint("请输入验证码");
			
			vCodeimage = new ImageView(context);
			// The id is what lp1's LEFT_OF rule refers to when placing the input beside the image.
			vCodeimage.setId(R.id.vcodeimage);
			vCodeimage.setScaleType(ImageView.ScaleType.FIT_XY);
			vCodeimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//图片验证码
					ImageUtile.setExamVCodeImg(vCodeimage,info.getAbbreviation());
				}
			});
			
			ImageUtile.setExamVCodeImg(vCodeimage, info.getAbbreviation());
			
			RelativeLayout vCodeLayout = new RelativeLayout(context);
			vCodeLayout.setBackgroundResource(R.color.white);
			vCodeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtile.dip2px(context, 43)));
			
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.LEFT_OF,R.id.vcodeimage);
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DisplayUtile.dip2px(context, 100),RelativeLayout.LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			vCodeLayout.addView(vCodeEdit,lp1);
			vCodeLayout.addView(vCodeimage,lp2);
			
			rootLayout.addView(vCodeLayout);
			
			
		}
	}

	/**
	 * Params are rebuilt on each tap; a null result means a toast was already shown, so no request
	 * is made.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Map<String, Object> params = getParams();
			if (params != null)

				if (((StyleButton) v).getText().equals("预存")) {

					OtherExamManager.getInstance().doPreStore(params, info);
				} else {

					OtherExamManager.getInstance().doQuery(params, info);
				}

		}

	}
}
