/*
 * Builds the change-password form as a vertical stack: three StyleEditText boxes for the old
 * password, the new password and its confirmation, then a fixed-size submit button. Every widget
 * is created in the constructor, so the public fields and setClickListenner can be used right
 * after construction. The three input fields stay public so the owning proxy can read their text
 * when submit is clicked.
 */
package com.prilatia.user;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.framework.MResource;
import com.telverex.wecheckscore.R;

public class ChangePassWordView extends LinearLayout {

    public StyleEditText oldUserPassWord,newUserPassWord,confirmPassWord;
    private StyleButton submit;
    private Context context;
    /**
     * Fixed id for the submit button, so a shared click listener can tell it apart from other
     * clicked views such as a title-bar button.
     */
    public static final int SUBMIT_ID = 111;
    private View.OnClickListener listenner;

    public ChangePassWordView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    private void initUI()
    {
        this.setOrientation(LinearLayout.VERTICAL);
        oldUserPassWord = new StyleEditText(getContext(),true);
        oldUserPassWord.setHint(MResource.getString(R.string.old_passWord));
        oldUserPassWord.disableChinese();
        // Top and bottom borders are switched off where the boxes meet: the first box loses its
        // bottom border, the middle box loses both, and the last box loses its top.
        oldUserPassWord.setBottomBorderVisible(false);
        oldUserPassWord.setEditBackground(R.drawable.list_item_border);
        LinearLayout.LayoutParams oldUserPassWordParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        oldUserPassWordParam.topMargin = MResource.getDimensionPixelSize(R.dimen.login_button_top_margin);
        addView(oldUserPassWord,oldUserPassWordParam);

        newUserPassWord = new StyleEditText(getContext(),true);
        newUserPassWord.setHint(MResource.getString(R.string.new_passWord));
        newUserPassWord.disableChinese();
        newUserPassWord.setTopBorderVisible(false);
        newUserPassWord.setBottomBorderVisible(false);
        newUserPassWord.setEditBackground(R.drawable.list_item_border);
        LinearLayout.LayoutParams newUserPassWordParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(newUserPassWord,newUserPassWordParam);

        confirmPassWord = new StyleEditText(getContext(),true);
        confirmPassWord.setTopBorderVisible(false);
        confirmPassWord.setHint(MResource.getString(R.string.re_pass_wd));
        confirmPassWord.disableChinese();
        // This box is added without layout params, so the vertical LinearLayout gives it the
        // default of full width and wrapped height. Unlike the other two boxes, it gets no
        // list_item_border background.
        addView(confirmPassWord);

        submit = new StyleButton(getContext());
        // The button's size and margins come from the login_button dimension resources, and its
        // top margin is the same value given to the first input box.
        LayoutParams param = new LayoutParams(MResource.getDimensionPixelSize(R.dimen.login_button_width),MResource.getDimensionPixelSize(R.dimen.login_button_height));
        param.topMargin = MResource.getDimensionPixelSize(R.dimen.login_button_top_margin);
        param.rightMargin = param.leftMargin = MResource.getDimensionPixelSize(R.dimen.login_button_left_margin);
        submit.setText(R.string.submit);
        submit.setTextColor(MResource.getColor(R.color.white));
        submit.setTextSize(16f);
        submit.setId(SUBMIT_ID);
        addView(submit,param);
    }

    public void setClickListenner(View.OnClickListener listenner) {
        // Only the submit button is wired to the listener; the input fields get none.
        this.listenner = listenner;
        submit.setOnClickListener(listenner);
    }
}
