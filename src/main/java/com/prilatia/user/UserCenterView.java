/*
 * Builds the user-center page by inflating the personal_main layout and filling it in. When an
 * AVUser is logged in, the name and avatar come from the local user database. The jwc row shows
 * either a bind prompt or the bound account from the JwcInfo passed in. setItemClickListenner then
 * points the avatar, the name and every list row at one listener, which tells them apart by their
 * layout ids.
 */
package com.prilatia.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.prilatia.base.view.CircleImageView;
import com.prilatia.bean.JwcInfo;
import com.prilatia.db.UserDbManager;
import com.prilatia.db.UserInfo;
import com.prilatia.imageloader.ImageLoader;
import com.telverex.wecheckscore.R;

public class UserCenterView extends LinearLayout implements View.OnClickListener{

    private ImageLoader imageLoader;
    private CircleImageView userHeadImage;
    private TextView userNameText;
    private Context context;
    private JwcInfo jwcInfo;
    private LinearLayout layout;
    private RelativeLayout  jwcItem,feedBackItem,questionItem,shareItem,updateItem,aboutItem;
    private View.OnClickListener listenner;

    public UserCenterView(Context context,JwcInfo jwcInfo) {
        super(context);
        this.context = context;
        this.jwcInfo = jwcInfo;
        initUI();
    }

    private void initUI()
    {
        layout =(LinearLayout)inflate(context, R.layout.personal_main,null);
        userHeadImage = (CircleImageView) layout.findViewById(R.id.userHead);
        userNameText = (TextView) layout.findViewById(R.id.userName);
        UserManager userManager = new UserManager();
        AVUser avUser = AVUser.getCurrentUser();
        UserDbManager databaseManager = UserDbManager.getInstance();
        // With nobody logged in there is no row to read.
        UserInfo dbUser = avUser == null ? null : databaseManager.getUser(userManager.getCurentUser().getObjectId());
        // When logged in, the text is the stored nickname; when logged out, it reads 未登录 (not
        // logged in).
        if(avUser!=null){
            userNameText.setText(dbUser.getNikename());
        }
        else {
            userNameText.setText("未登录");
        }
        imageLoader = ImageLoader.getInstance();
        // The avatar keeps the layout's default unless a stored row exists and its head value is
        // non-empty; an empty string is treated the same as null here.
        if(dbUser!=null&&!TextUtils.isEmpty(dbUser.getHead()))
        {
            imageLoader.DisplayImage(dbUser.getHead(),userHeadImage);
        }

        jwcItem = (RelativeLayout) layout.findViewById(R.id.user_center_jwcitem);
        TextView jwcStatus = (TextView) jwcItem.findViewById(R.id.jwc_detial);
        // A null JwcInfo means no account is bound, so the row shows 点击绑定 (tap to bind) instead of
        // an account.
        if(jwcInfo==null){
            jwcStatus.setText("点击绑定");
        }
        else
        {
            jwcStatus.setText(jwcInfo.getAccount());
        }
        feedBackItem = (RelativeLayout) layout.findViewById(R.id.feedBackItem);
        questionItem = (RelativeLayout) layout.findViewById(R.id.questionItem);
        shareItem = (RelativeLayout) layout.findViewById(R.id.shareItem);
        updateItem = (RelativeLayout) layout.findViewById(R.id.updateItem);
        aboutItem = (RelativeLayout) layout.findViewById(R.id.aboutItem);
        // The inflated tree was created without a parent, so it is added to this LinearLayout here
        // in order to be shown.
        this.addView(layout);
    }
    /**
     * Each view wired here needs a distinct id in personal_main, because the listener branches on
     * the view id alone.
     */
    public void setItemClickListenner(View.OnClickListener listenner){
        this.listenner = listenner;
        userHeadImage.setOnClickListener(listenner);
        jwcItem.setOnClickListener(listenner);
        userNameText.setOnClickListener(listenner);
        feedBackItem.setOnClickListener(listenner);
        questionItem.setOnClickListener(listenner);
        shareItem.setOnClickListener(listenner);
        updateItem.setOnClickListener(listenner);
        aboutItem.setOnClickListener(listenner);

    }

    @Override
    public void onClick(View v) {

    }
}
