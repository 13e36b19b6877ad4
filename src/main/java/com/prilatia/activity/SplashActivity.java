/*
 * Splash screen that shows an image from assets while preparing data, then switches to
 * MainActivity after a fixed delay. It compares the stored app version with the installed
 * versionCode to detect a first launch or upgrade, and two background threads seed the local exam
 * list on first boot and open the search database. A guide screen can be built as a pager of pages
 * with dot indicators and a start button that also leads to MainActivity. Both exits finish this
 * activity.
 */
package com.prilatia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.ViewPager;
import com.prilatia.db.ExamListDbManager;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.utils.ImageUtile;
import com.telverex.wecheckscore.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements Runnable, OnClickListener {

	/**
	 * Delay in milliseconds, counted from init(), before run() switches to MainActivity.
	 */
	private final int SPLASH_TIME = 1500;
	private ViewPager mViewPager;
	private FrameLayout mRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		getWindow().setBackgroundDrawable(ImageUtile.getDrawableFromAssets("splash.png"));
		// A stored version below the installed one marks first boot; e.g. stored 3 and installed 4
		// sets the flag and saves 4, so the next launch skips this branch.
		int version = PublicSettingManager.getInstance().getCurrentVersion();
		try {
			int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			if (version < currentVersion) {
				PublicSettingManager.getInstance().setIsFirstBoot(true);
				PublicSettingManager.getInstance().setCurrentVersion(currentVersion);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// On first boot the flag is cleared and the bundled exam list seeded into the local
		// database, off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (PublicSettingManager.getInstance().isFirstBoot()) {
					PublicSettingManager.getInstance().setIsFirstBoot(false);
					ExamListDbManager.getInstance().initLocalExamList();
				}

			}
		}).start();

		// Opens the search database on its own thread so the splash UI is not blocked by it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SearchDbManager.getInstance().getWritableDatabase();
			}
		}).start();

		// The Handler is created on the UI thread, so run() executes on the UI thread once the
		// delay passes.
		new Handler().postDelayed(this, SPLASH_TIME);
	}

	/**
	 * Builds the guide screen: four image pages plus a last page holding a start button, with a
	 * row of dots pinned to the bottom that follows the selected page.
	 */
	private void startGuidView() {
		mRoot = new FrameLayout(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRoot.setLayoutParams(layoutParams);
		setContentView(mRoot);
		mViewPager = new ViewPager(this);

		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setLayoutParams(layoutParams);
		mPagerDatas = new ArrayList<View>();
		mPagerDatas.add(createImageView(R.drawable.logo));
		mPagerDatas.add(createImageView(R.drawable.logo));
		mPagerDatas.add(createImageView(R.drawable.logo));
		mPagerDatas.add(createImageView(R.drawable.logo));

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER);
		StyleButton buton = new StyleButton(this);
		buton.setOnClickListener(this);
		buton.setText(R.string.start_app);
		layout.addView(buton);
		mPagerDatas.add(layout);
		mViewPager.setAdapter(new SplashPagerAdapter(mPagerDatas));

		// One dot per page, so a page position passed to setSelectPage is also a valid dot index.
		final DotViewHelper dotViewHelper = new DotViewHelper(this, mPagerDatas.size());
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				dotViewHelper.setSelectPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int current) {

			}
		});

		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams2.gravity = Gravity.BOTTOM;
		layoutParams2.bottomMargin = 50;
		// Highlights the first dot up front, because the page-change listener fires only when the
		// page changes, not for the initial page.
		dotViewHelper.setSelectPage(0);
		mRoot.addView(mViewPager);
		mRoot.addView(dotViewHelper, layoutParams2);
	}

	private List<View> mPagerDatas;

	/**
	 * Adapter over a fixed list of prebuilt views; each page's key object is the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	class SplashPagerAdapter extends PagerAdapter {
		private List<View> lists;

		public SplashPagerAdapter(List<View> lists) {
			this.lists = lists;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(lists.get(arg1));
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(lists.get(arg1));
			return lists.get(arg1);
		}

		public int getCount() {
			return lists.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void run() {
		// Clears this window's fullscreen flags, then starts MainActivity and finishes so the
		// splash does not stay on the back stack.
		quitFullScreen();
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		finish();
	}

	private ImageView createImageView(int idres) {
		ImageView iv = new ImageView(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(idres);
		return iv;
	}

	public class DepthPageTransformer implements PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		/**
		 * Position is the page's offset from the centre in page widths; e.g. position 0.5 gives
		 * alpha 0.5, translationX of minus half the width, and scale 0.75 + 0.25 * 0.5 = 0.875.
		 */
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				ViewHelper.setAlpha(view, 0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				ViewHelper.setAlpha(view, 1);
				ViewHelper.setTranslationX(view, 0);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				ViewHelper.setAlpha(view, 1 - position);
				// Counteract the default slide transition
				ViewHelper.setTranslationX(view, pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				ViewHelper.setScaleX(view, scaleFactor);
				ViewHelper.setScaleY(view, scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				ViewHelper.setAlpha(view, 0);
			}
		}
	}

	/**
	 * Horizontal row of circular dots in which one dot at a time carries the selected colour.
	 */
	class DotViewHelper extends LinearLayout {

		public DotViewHelper(Context context, int count) {
			super(context);
			mCount = count;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			initUI();
		}

		private ImageView mHoldImageView;

		/**
		 * An ArcShape sweeping 360 degrees draws a full circle at alpha 120 of 255; red marks the
		 * selected dot, blue the rest.
		 */
		private Drawable createDrawble(boolean isshow) {
			ArcShape arcShape = new ArcShape(0, 360);
			ShapeDrawable sd = new ShapeDrawable(arcShape);
			sd.setAlpha(120);
			if (isshow) {
				sd.getPaint().setColor(Color.RED);
			} else {
				sd.getPaint().setColor(Color.BLUE);
			}
			return sd;
		}

		/**
		 * The first call only highlights; later calls first reset the previously held dot to blue.
		 * The page must be between 0 and mCount - 1, because getChildAt gives null outside that
		 * range.
		 */
		private void setSelectPage(int page) {
			if (mHoldImageView == null) {
				mHoldImageView = (ImageView) DotViewHelper.this.getChildAt(page);
				mHoldImageView.setBackgroundDrawable(createDrawble(true));
			} else {
				mHoldImageView.setBackgroundDrawable(createDrawble(false));
				mHoldImageView = (ImageView) DotViewHelper.this.getChildAt(page);
				mHoldImageView.setBackgroundDrawable(createDrawble(true));
			}
		}

		private int mCount;

		private void initUI() {
			for (int i = 0; i < mCount; i++) {
				ImageView view = new ImageView(getContext());
				// Each dot is 100 by 100 pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
				view.setLayoutParams(params);
				view.setBackgroundDrawable(createDrawble(false));
				addView(view);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Start button path: clears the first-boot flag, then goes to MainActivity like the timed
		// path.
		PublicSettingManager.getInstance().setIsFirstBoot(false);
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		finish();
	}

	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Removes only the fullscreen bit and keeps the window's other flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
}
