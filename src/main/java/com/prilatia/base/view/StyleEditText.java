package com.prilatia.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilatia.utils.DisplayUtile;
import com.telverex.wecheckscore.R;

/**
 * One-line input between a top and a bottom border line. Neighbouring fields hide a border each so
 * a stack of them reads as one bordered block. getResult gives the text as typed.
 */
public class StyleEditText extends LinearLayout {
	private View topBorder;
	private EditText editText;
	private View bottomBorder;
	private boolean isPassword;

	public StyleEditText(Context context, boolean isPassword) {
		super(context);
		this.isPassword = isPassword;
		setOrientation(VERTICAL);
		// Border thickness in pixels from R.dimen.line.
		int line = getResources().getDimensionPixelSize(R.dimen.line);
		int lineColor = getResources().getColor(R.color.line_color);

		topBorder = new View(context);
		topBorder.setBackgroundColor(lineColor);
		addView(topBorder, new LayoutParams(LayoutParams.MATCH_PARENT, line));

		editText = new EditText(context);
		// In sp, as EditText.setTextSize(float) uses.
		editText.setTextSize(16);
		editText.setTextColor(getResources().getColor(R.color.textColor_bgWhite));
		editText.setHintTextColor(getResources().getColor(R.color.textColorGray));
		// Also sets the 10 dp text padding.
		setEditBackground(R.color.white);
		// Must come after isPassword is set, as setNumeric reads it to pick the password
		// variation.
		setNumeric(false);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		bottomBorder = new View(context);
		bottomBorder.setBackgroundColor(lineColor);
		addView(bottomBorder, new LayoutParams(LayoutParams.MATCH_PARENT, line));
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public String getResult() {
		// The text as typed, not trimmed; empty when nothing was entered.
		return editText.getText().toString();
	}

	public void setTopBorderVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden border takes no height and neighbours share one
		// line.
		topBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBottomBorderVisible(boolean visible) {
		bottomBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes a drawable or colour resource id. The text padding is set again afterwards, because a
	 * background may bring its own.
	 */
	public void setEditBackground(int resId) {
		editText.setBackgroundResource(resId);
		int padding = DisplayUtile.dip2px(getContext(), 10);
		editText.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Drops Chinese characters as they are typed or pasted.
	 */
	public void disableChinese() {
		// No watcher to pass on to; each call adds one more filter.
		editText.addTextChangedListener(new DisableChineseWatcher(editText, null));
	}

	/**
	 * true: digits only (hidden when the field is a password); false: one line of text.
	 */
	public void setNumeric(boolean numeric) {
		if (numeric) {
			// The whole input type is replaced, so switching back and forth keeps the password
			// variation.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| (isPassword ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| (isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
		}
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	/**
	 * Removes every Chinese (Han) character from the EditText after each change, then passes the
	 * calls on to the given watcher when there is one.
	 */
	public static class DisableChineseWatcher implements TextWatcher {
		private EditText editText;
		private TextWatcher watcher;

		public DisableChineseWatcher(EditText editText, TextWatcher watcher) {
			this.editText = editText;
			this.watcher = watcher;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (watcher != null)
				watcher.beforeTextChanged(s, start, count, after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (watcher != null)
				watcher.onTextChanged(s, start, before, count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Editable text = editText.getText();
			// The first Han character found is removed and the pass ends; the nested call
			// continues the scan.
			for (int i = 0; i < text.length(); i++) {
				if (isChinese(text.charAt(i))) {
					// Deleting calls this watcher again, which removes the next one and passes the
					// change on once none is left.
					text.delete(i, i + 1);
					return;
				}
			}
			// Reached only in the call that finds none, so the wrapped watcher's afterTextChanged
			// runs once per edit: pasting "a中文b" deletes twice, leaves "ab" and calls it once.
			if (watcher != null)
				watcher.afterTextChanged(s);
		}

		private static boolean isChinese(char c) {
			// CJK Unified Ideographs U+4E00–U+9FFF and Extension A U+3400–U+4DBF; Han characters
			// outside these two blocks, such as surrogate pairs, are kept.
			return (c >= '\u4e00' && c <= '\u9fff') || (c >= '\u3400' && c <= '\u4dbf');
		}
	}
}
