/*
 * Builds a vertical input form for an exam query and reads the entered values back out of it. The
 * constructor creates or resets one static root layout and two static lists, one for types and one
 * for hints. The add methods append widgets in call order and return this, so calls can be
 * chained. create hands the layout to the caller. The static getResult, addPreStoreListener and
 * AutoFill methods then walk the layout's children by index. Because all of this state is static,
 * building a new form wipes the previous one, and the static methods act on whichever form was
 * built last.
 */
package com.prilatia.score;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.base.view.StyleRadioGroup;
import com.prilatia.base.view.StyleSpinner;
import com.prilatia.framework.MResource;
import com.prilatia.utils.DisplayUtile;
import com.telverex.wecheckscore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddExam {
	// 根布局
	private static LinearLayout rootView = null;
	// 上下文信息
	private Context context = null;
	// 输进去的每个参数的类型
	private static List<String> typeList;
	// 存放控件的hint
	private static List<String> placeholder;

	/**
	 * On the first call, the shared layout and lists are created. On later calls the existing
	 * layout is detached from its parent and emptied, and both lists are cleared, so every build
	 * starts from an empty form.
	 */
	public AddExam(Context context) {
		this.context = context;

		// 设置view的样式
		if (rootView == null) {
			rootView = new LinearLayout(context);
			rootView.setOrientation(LinearLayout.VERTICAL);
			// Resolves the background colour through this constructor's context; later builds
			// reuse the layout and keep that colour.
			rootView.setBackgroundColor(context.getResources().getColor(R.color.bg));

			// 初始化类型集合
			typeList = new ArrayList<String>();
			placeholder = new ArrayList<String>();
		} else {
			// 此处解决页面的快速刷新
			((ViewGroup) rootView.getParent()).removeView(rootView);
			rootView.removeAllViews();
			typeList.clear();
			placeholder.clear();
		}
	}

	public AddExam addEditText(String hint, String type) {
		return addEditText(hint, false, type);
	}

	public AddExam addEditText(String hint, boolean isPassword, String type) {
		StyleEditText editText = new StyleEditText(context, isPassword);
		editText.setTopBorderVisible(false);
		editText.setBottomBorderVisible(false);

		// Every edit text gets the bordered item background except the two types
		// "exam_place_number" and "user_num".
		if(!type.equals("exam_place_number") && !type.equals("user_num"))editText.setEditBackground(R.drawable.list_item_border);
		editText.setHint(hint);
		// Each add method puts exactly one entry into placeholder, using "" for the radio group
		// and the button. This keeps placeholder indexes in step with child indexes.
		placeholder.add(hint);

		// 将控件添加进父容器
		return addView(editText, type);
	}

	public AddExam addSpinner(String hint, List<String> displayList,
			List<String> valueList, String type) {
		StyleSpinner spinner = new StyleSpinner(context, displayList, valueList);
		spinner.setLayoutBackground(R.drawable.list_item_border);
		spinner.setSpinnerTitle(hint);
		placeholder.add(hint);
		return addView(spinner, type);
	}

	public AddExam addRadioButton(String type) {
		StyleRadioGroup radioGroup = new StyleRadioGroup(context);
		radioGroup.setBackgroundResource(R.drawable.list_item_border);
		placeholder.add("");
		return addView(radioGroup, type);
	}

	public AddExam addButton(String text, View.OnClickListener listener) {
		StyleButton button = new StyleButton(context);
		button.setText(text);
		if (listener != null)
			button.setOnClickListener(listener);
		// The button is given a fixed size from dimension resources, a 45dp top margin and centred
		// gravity. addView only overrides layout params for the first child, so these settings
		// survive when the button is not first.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.ui_button_default_width),
				MResource.getDimensionPixelSize(R.dimen.ui_button_default_height));
		layoutParams.setMargins(0, DisplayUtile.dip2px(context, 45), 0, 0);
		layoutParams.gravity = Gravity.CENTER;
		button.setLayoutParams(layoutParams);
		placeholder.add("");
		return addView(button, null);
	}

	private AddExam addView(View view, String type) {
		// Only the first child gets full-width params with a 45dp top margin, which pushes the
		// whole form down. Every later child keeps the layout params it already had.
		if (rootView.getChildCount() == 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, DisplayUtile.dip2px(context, 45), 0, 0);
			view.setLayoutParams(layoutParams);
		}
		rootView.addView(view);
		// A type is recorded only when it is non-empty, so addButton's null type adds no entry to
		// typeList.
		if (!TextUtils.isEmpty(type))
			typeList.add(type);
		return this;
	}

	// 返回完成的布局
	public View create() {
		return rootView;
	}

	// 获得返回参数
	public static List<String> getResult() {
		List<String> result = new ArrayList<String>();
		// Produces one string per spinner, radio group and edit text, in layout order. Spinner and
		// radio results go through String.valueOf. Buttons add nothing.
		for (int i = 0; i < rootView.getChildCount(); i++) {
			View view = rootView.getChildAt(i);
			if (view instanceof StyleSpinner) {
				// 返回spinner中保存的值
				result.add(String.valueOf(((StyleSpinner) view).getResult()));
			} else if (view instanceof StyleRadioGroup) {
				result.add(String.valueOf(((StyleRadioGroup) view).getResult()));
			} else if (view instanceof StyleEditText) {
				result.add(((StyleEditText) view).getResult());
			}
		}
		return result;
	}

	// 获得类型列表
	public static List<String> getTypeList() {
		return typeList;
	}

	// 获得placeholder列表
	public static List<String> getPlaceholder() {
		return placeholder;
	}

	// 给时间选择的Spinner添加一个提前存储的监听器
	public static void addPreStoreListener(String exam_time) {
		StyleSpinner spinner = null;
		StyleButton button = null;
		// Takes the spinner whose typeList entry at the same index is "exam_time", and the last
		// button found. The listener is attached only when both exist.
		for (int i = 0; i < rootView.getChildCount(); i++) {
			View view = rootView.getChildAt(i);
			if (view instanceof StyleSpinner) {
				if (typeList.get(i).equals("exam_time"))
					spinner = (StyleSpinner) view;
			} else if (view instanceof StyleButton)
				button = (StyleButton) view;
		}
		if (spinner != null && button != null)
			spinner.addPreStoreListener(button, exam_time);
	}

	// 自动填写部分参数
	public static void AutoFill(Map<String, Object> prestore_info) {
		boolean isTicketNumber = false;
		boolean isFind = false;
		StyleRadioGroup radioGroup = null;
		for (int i = 0; i < rootView.getChildCount(); i++) {
			View view = rootView.getChildAt(i);
			String type = typeList.get(i);

			// The child typed "Info" is taken to be the radio group. It is not filled; it is only
			// kept for the final selection.
			if (type.equals("Info")) {
				radioGroup = (StyleRadioGroup) view;
				isFind = true;
				continue;
			}

			// For "user_num", the stored id_card_number is used when present. Otherwise
			// ticket_number is used and isTicketNumber is set.
			if (type.equals("user_num")) {
				// 判断用户所填的准考证类别，以便后面为图标选中图标项
				String id_card_num = (String) prestore_info.get("id_card_number");

				if (id_card_num != null) {
					((StyleEditText) view).setText(id_card_num);
				} else {
					String user_num = (String) prestore_info.get("ticket_number");
					((StyleEditText) view).setText(user_num);
					isTicketNumber = true;
				}
			} else {
				String prestore_value = (String) prestore_info.get(type);
				if (view instanceof StyleSpinner) {
					StyleSpinner spinner = (StyleSpinner) view;
					List<String> valueList = spinner.getValueList();
					// Selects the first option whose value equals the stored value. If nothing
					// matches, including when the stored value is null, the spinner's selection is
					// left as it was.
					for (int j = 0; j < valueList.size(); j++) {
						String valuelistvalue = valueList.get(j);
						if (valuelistvalue.equals(prestore_value)) {
							spinner.selectItem(j);
							break;
						}
					}
				} else if (view instanceof StyleEditText) {
					((StyleEditText) view).setText(prestore_value);
				}
			}
		}

		// The radio group is switched to the user-number option only when a ticket number was
		// filled and an "Info" group was found.
		if (isTicketNumber && isFind)
			radioGroup.setSelected(R.id.user_number);
	}
}
