/*
 * Dialog offering an update described by an UpdatePacket. The packet's version is shown as a title
 * above the text and buttons of confirm_dailog_layout. Confirming asks UpdateManager to start the
 * download and shows a toast; either button closes the dialog. The window is set to about five
 * sixths of the screen width, with a transparent frame.
 */
package com.prilatia.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.framework.MResource;
import com.prilatia.framework.WeToast;
import com.telverex.wecheckscore.R;

public class UpdateDailog extends Dialog implements View.OnClickListener {
	private UpdatePacket packet;
	private final int BUTTON_OK = 1;
	private final int BUTTON_CANCEL = 2;
	private Context context;
	private int mRadius = 20;

	public UpdateDailog(Context context, UpdatePacket packet) {
		super(context);
		// This has to come before setContentView, which initUI calls, or the window feature can no
		// longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.packet = packet;
		this.context = context;
		initUI();
	}

	private void initUI() {
		LinearLayout linearLayout = (LinearLayout) View.inflate(context,
				R.layout.confirm_dailog_layout, null);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 10, 5, 0);

		TextView title = new TextView(getContext());
		title.setTextColor(Color.parseColor("#4d4b4b"));
		title.setLayoutParams(params);
		title.setTextSize(16f);
		title.setGravity(Gravity.CENTER);
		title.setText(packet.getVersion());
		// Index 0 places the title above the layout's existing children.
		linearLayout.addView(title, 0);

		TextView textView = (TextView) linearLayout.findViewById(R.id.confirm_text);
		Button agree = (Button) linearLayout.findViewById(R.id.confirm_agree);
		Button disagree = (Button) linearLayout.findViewById(R.id.confirm_disagree);
		// Each "~" in the tips becomes a line break, so "Fixes~Faster" shows on two lines.
		textView.setText(packet.getTips().replaceAll("~", "\n"));
		textView.setTextColor(MResource.getColor(R.color.textColor_bgGray));
		
		// The button labels are set here in code, replacing whatever the layout gives them.
		agree.setText("确定");
		agree.setOnClickListener(this);

		disagree.setText("取消");
		disagree.setOnClickListener(this);

		setContentView(linearLayout);

		int witdh = getContext().getResources().getDisplayMetrics().widthPixels;
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// For example, a 1080 px wide screen gives 1080 / 1.2 = 900 px.
		lp.width = (int) (witdh / 1.2);
		// With a transparent window background, only the inflated layout's own background is
		// drawn.
		dialogWindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by their view id.
		switch (v.getId()) {
		case R.id.confirm_agree:
			// The download uses the packet and context stored in UpdateManager by its last check,
			// not this dialog's packet.
			UpdateManager.getInstance().startDownload();
			WeToast.show("下载中");
			dismiss();
			break;
		case R.id.confirm_disagree:
			dismiss();
			break;

		default:
			break;
		}
	}
}
