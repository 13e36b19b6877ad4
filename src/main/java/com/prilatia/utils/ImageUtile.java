/*
 * Loads captcha images from LeanCloud cloud functions into an ImageView, and decodes bitmaps from
 * assets. Both captcha methods follow the same path. They show a rotating placeholder and call a
 * LeanCloudManager function. In the callback they stop the spinner and return early if NetDetector
 * reports a timeout. Otherwise they take base64 from the JSON result through JsonUtile, decode it,
 * and show it stretched. Asset images are decoded as RGB_565, which uses 16 bits per pixel.
 */
package com.prilatia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.framework.WeToast;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageUtile {
	

	/**
	 * BitmapFactory.decodeByteArray returns null when the decoded bytes are not an image it can
	 * read.
	 */
	private static Bitmap base642Bitmap(byte[] base64Bytes) {
		byte[] bitmapArray;
		bitmapArray = Base64.decode(base64Bytes, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);
	}

	public static void setVCodeImg(final ImageView vCodeImg, final int ID) {
		// CENTER keeps the spinner drawable at its own size; the scale type switches to FIT_XY
		// once the real captcha arrives.
		vCodeImg.setImageResource(R.drawable.vcode_rotate);
		vCodeImg.setScaleType(ImageView.ScaleType.CENTER);
		// The image turns around its own centre (0.5 of its width and height), one full turn per
		// second, repeating until cancelled.
		final RotateAnimation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		vCodeImg.setAnimation(animation);
		animation.startNow();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", ID);
		// The current AVUser's object id is read directly, so a user must be logged in.
		params.put("user_id", AVUser.getCurrentUser().getObjectId());
		LeanCloudManager.getInstance().getVerifyCode(params,
				new FunctionCallback() {
					@Override
					public void done(Object object, AVException e) {
						// The spinner is cancelled before any outcome check, so it stops on
						// timeout, on error and on success.
						animation.cancel();
						// Once the timeout has fired, a late result is dropped.
						if(NetDetector.isTimeOut()){
							return;
						}
						byte[] result;
						if (e == null) {
							result = JsonUtile.getVCodeBase64(object.toString());
							// A null result from JsonUtile leaves the placeholder in place and
							// shows no toast.
							if (result != null) {
								// The network timer is cancelled only when an image is actually
								// decoded and shown.
								NetDetector.cancelTimer();
								vCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
								final Bitmap vcode = base642Bitmap(result);
								vCodeImg.setImageBitmap(vcode);
							}
						} else {
							WeToast.show("获取验证码失败");
							e.printStackTrace();

						}
					}
				});
	}

	/**
	 * Same flow as setVCodeImg, but it sends only the "abbreviation" parameter and no user id.
	 */
	public static void setExamVCodeImg(final ImageView vCodeImg, final String ID) {
		vCodeImg.setImageResource(R.drawable.vcode_rotate);
		vCodeImg.setScaleType(ImageView.ScaleType.CENTER);
		final RotateAnimation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		vCodeImg.setAnimation(animation);
		animation.startNow();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("abbreviation", ID);
		LeanCloudManager.getInstance().getExamVerifyCode(params,
				new FunctionCallback() {
					@Override
					public void done(Object object, AVException e) {
						animation.cancel();
						if(NetDetector.isTimeOut()){
							return;
						}
						byte[] result;
						if (e == null) {
							result = JsonUtile.getVCodeBase64(object.toString());
							if (result != null) {
								NetDetector.cancelTimer();
								vCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
								final Bitmap vcode = base642Bitmap(result);
								vCodeImg.setImageBitmap(vcode);
							}
						} else {
							WeToast.show("获取验证码失败");
							e.printStackTrace();

						}
					}
				});
	}
	/**
	 * 以RGB_565格式加载图片
	 * 
	 * @param is
	 *            输入流
	 */
	private static Bitmap decodeStream(InputStream is) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 默认是Bitmap.CONFIG_ARGB_8888；565就是16位
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return BitmapFactory.decodeStream(is, null, opts);
	}

	/**
	 * Returns null when the asset cannot be opened; the stream is closed once read.
	 */
	public static Drawable getDrawableFromAssets(String path){
		InputStream inputStream;
		Bitmap bitmap;
		BitmapDrawable bd = null;
		try {
			inputStream = AppEngine.getInstance()
					.getApplicationContext().getAssets().open(path);
			bitmap = ImageUtile.decodeStream(inputStream);
			// The stream is closed only after decoding has finished; if open() throws, there is no
			// stream to close.
			inputStream.close();
			bd = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// bd stays null when opening or closing the asset throws an IOException.
		return bd;
	}
}
