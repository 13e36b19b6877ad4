/*
 * Builds and rebuilds the three panels of a MainView: the grades pager, the list of saved other
 * exam records, and the user panel. initJwcView loads the current user's JwcInfo from the local
 * database and then shows either a binding prompt or a pager. Page 0 of the pager holds total
 * figures and the GPA method picker, and each later page lists one term's grades. initOtherView
 * does the same for other exam records, with tap handling and a context-menu delete that first
 * calls the server and then updates memory and the local database. The shared mainView must be set
 * through setMainView before any init method runs, because every one of them dereferences it.
 */
package com.prilatia.score;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.view.AllbaseAdapter;
import com.prilatia.base.view.PagerSlidingTabStrip;
import com.prilatia.base.view.ViewPager;
import com.prilatia.bean.ExamListInfo;
import com.prilatia.bean.JwcGrade;
import com.prilatia.bean.JwcInfo;
import com.prilatia.bean.OtherExamInfo;
import com.prilatia.bean.TermGrade;
import com.prilatia.db.ExamListDbManager;
import com.prilatia.db.JwcDbManager;
import com.prilatia.db.OtherExamDbManager;
import com.prilatia.framework.MResource;
import com.prilatia.framework.WeToast;
import com.prilatia.imageloader.ImageLoader;
import com.prilatia.score.jwc.JwcSearchView;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.user.UserCenterViewProxy;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.GpaUtile;
import com.prilatia.utils.ImageUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.utils.StringUtil;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainViewManager {
	private MainView mainView;
	/**
	 * Created lazily on the first getInstance call, so every caller shares this one manager and
	 * the view fields below.
	 */
	private static MainViewManager INSTANCE;
	/**
	 * The application context taken from AppEngine, used for inflating views and reading
	 * resources.
	 */
	private Context context;

	/**
	 * The title text on page 0 that shows the chosen GPA method; it is reassigned each time
	 * initGpaTitle runs.
	 */
	TextView gpaTitle;
	/**
	 * The GPA figure of each pager page, in page order: index 0 is the total GPA and index i is
	 * term i-1. The popup relies on this order when it rewrites the figures.
	 */
	private ArrayList<TextView> gpaTextList = new ArrayList<TextView>();
	/**
	 * The radio group inside the GPA popup; MyPopupWindow's constructor assigns it, and
	 * initPageItem reads it afterwards.
	 */
	RadioGroup gpaChose;

	private MainViewManager() {
		context = AppEngine.getInstance().getApplicationContext();
	}

	/**
	 * Returns the shared manager, creating it the first time it is asked for.
	 */
	public static MainViewManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MainViewManager();
		}
		return INSTANCE;
	}

	/**
	 * Builds the header shown at the top of page 0, with its text read from the stored GPA method
	 * setting. Tapping the text or the arrow drops the method popup under the arrow, and the help
	 * icon opens GpaHelpView. Each call makes a new popup, which also replaces gpaChose.
	 */
	public RelativeLayout initGpaTitle() {
		RelativeLayout gpaTitleLayout = (RelativeLayout) View.inflate(context, R.layout.gpa_title_layout, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int p = DisplayUtile.dip2px(context, 5);
		lp.setMargins(p, p, p, p);
		gpaTitleLayout.setLayoutParams(lp);
		final ImageView gpaToShow = (ImageView) gpaTitleLayout.findViewById(R.id.gpa_toShow);
		gpaTitle = (TextView) gpaTitleLayout.findViewById(R.id.gpa_text);
		gpaTitle.setText(PublicSettingManager.getInstance().getCurrentGpaArithmetic());
		ImageView gpaHelp = (ImageView) gpaTitleLayout.findViewById(R.id.gpa_help);

		// Creating the popup here also inflates and assigns gpaChose. That is why initPageItem can
		// use gpaChose once page 0 has been built.
		final MyPopupWindow popupWindow = new MyPopupWindow();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.gpa_text:
				case R.id.gpa_toShow:
					popupWindow.showAsDropDown(gpaToShow);
					break;
				case R.id.gpa_help:
					AppEngine.getInstance().getWindowManager().createWindow(new GpaHelpView());
					break;
				default:
					break;
				}
			}
		};

		gpaToShow.setOnClickListener(listener);
		gpaTitle.setOnClickListener(listener);
		gpaHelp.setOnClickListener(listener);
		return gpaTitleLayout;
	}

	/**
	 * Builds one three-column figure block (GPA, credits, courses). Position 0 takes totals from
	 * mainView.jwcInfo and ignores termGrade, which is null there; other positions take that
	 * term's figures.
	 */
	public LinearLayout initGpaLayout(int position, TermGrade termGrade) {
		LinearLayout gpaLayout = (LinearLayout) View.inflate(context, R.layout.gpa_item, null);
		TextView left_top_text = (TextView) gpaLayout.findViewById(R.id.left_top_text);
		TextView left_bottom_text = (TextView) gpaLayout.findViewById(R.id.left_bottom_text);
		TextView center_top_text = (TextView) gpaLayout.findViewById(R.id.center_top_text);
		TextView center_bottom_text = (TextView) gpaLayout.findViewById(R.id.center_bottom_text);
		TextView right_top_text = (TextView) gpaLayout.findViewById(R.id.right_top_text);
		TextView right_bottom_text = (TextView) gpaLayout.findViewById(R.id.right_bottom_text);

		// Appending here ties each block's GPA view to its index in gpaTextList. initPageItem's
		// call order therefore sets which figure each index holds.
		gpaTextList.add(left_bottom_text);

		if (position == 0) {// 第一页的item
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int p = DisplayUtile.dip2px(context, 8);
			layoutParams.setMargins(p, p, p, 0);
			gpaLayout.setLayoutParams(layoutParams);
			left_top_text.setText("总GPA");
			center_top_text.setText("总学分");
			right_top_text.setText("总课程");
			left_bottom_text.setText(mainView.jwcInfo.getGpa() + "");
			center_bottom_text.setText(mainView.jwcInfo.getTotalCredit() + "");
			right_bottom_text.setText(mainView.jwcInfo.getCourseCount() + "");
			// The method header goes in at index 0 so that it sits above the total figures.
			gpaLayout.addView(initGpaTitle(), 0);
		} else {
			left_top_text.setText("GPA");
			center_top_text.setText("学分");
			right_top_text.setText("课程");
			left_bottom_text.setText(termGrade.getGpa() + "");
			center_bottom_text.setText(termGrade.getTermCredit() + "");
			right_bottom_text.setText(termGrade.getTermCourseCount() + "");
		}
		return gpaLayout;
	}

	/**
	 * Builds every pager page and then syncs the popup's radio buttons with the stored method.
	 * With getTermCount() = 3 there are 4 pages: totals, then terms 0, 1 and 2.
	 */
	public List<View> initPageItem() {
		// Cleared first so that a rebuild does not leave views from earlier pages in the list and
		// shift the indexes.
		gpaTextList.clear();
		List<View> pagerViews = new ArrayList<View>();
		// The loop always runs at least once for a count of zero or more. Page 0 is therefore
		// built first, which assigns gpaTitle and gpaChose before they are used below.
		for (int i = 0; i < mainView.jwcInfo.getTermCount() + 1; i++) {
			final int position = i;
			TermGrade termGrade = null;
			LinearLayout pageLayout = new LinearLayout(context);
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			pageLayout.setBackgroundColor(context.getResources().getColor(R.color.bg));

			if (position == 0) {
				pageLayout.addView(initGpaLayout(position, termGrade));
			} else {
				// Page i shows getTermGrades().get(i - 1), so the term list must hold at least
				// getTermCount() entries.
				termGrade = mainView.jwcInfo.getTermGrades().get(position - 1);
				ListView listView = new ListView(context);
				LinearLayout.LayoutParams headerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				headerLP.setMargins(0, DisplayUtile.dip2px(context, 8), 0, DisplayUtile.dip2px(context, 10));
				LinearLayout linearLayout = initGpaLayout(position, termGrade);
				LinearLayout gpaHeader = new LinearLayout(context);
				gpaHeader.addView(linearLayout,headerLP);
				// The figure block is added as a header that cannot be selected, so grade rows
				// start at list position 1.
				listView.addHeaderView(gpaHeader, null, false);
				listView.setDividerHeight(0);
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setSelector(R.drawable.selector_none);
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

				final MyGradeAdapter myGradeAdapter = new MyGradeAdapter(termGrade.getJwcGrades());
				listView.setAdapter(myGradeAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Uses parent's adapter instead of myGradeAdapter because the position
						// counts the header. The wrapping adapter maps it to the right grade:
						// position 1 is grade 0.
						JwcGrade grade = (JwcGrade) parent.getAdapter().getItem(position);
						AppEngine.getInstance().getWindowManager().createWindow(new ScoreDetialViewProxy(grade));
					}
				});

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				int p = DisplayUtile.dip2px(context, 8);
				layoutParams.setMargins(p, 0, p, 0);
				listView.setLayoutParams(layoutParams);
				pageLayout.addView(listView);
			}
			pagerViews.add(pageLayout);
		}
		// When the local GPA is zero, the first method option is hidden and the second is checked.
		// Otherwise the button whose text matches the title is checked. Checking a button that was
		// not already checked fires the group listener in MyPopupWindow, which recomputes and
		// rewrites the GPA figures and stores the method.
		if (GpaUtile.equalsZero(mainView.jwcInfo.getLocal_gpa())) {
			gpaChose.getChildAt(0).setVisibility(View.GONE);
			((RadioButton) gpaChose.getChildAt(1)).setChecked(true);
		} else {
			for (int i = 0; i < gpaChose.getChildCount(); i++) {
				RadioButton button = (RadioButton) gpaChose.getChildAt(i);
				if (gpaTitle.getText().equals(button.getText())) {
					button.setChecked(true);
				}
			}
		}
		return pagerViews;
	}

	/**
	 * Rebuilds the grades panel from the local database. The old pager reference and child views
	 * are dropped first so that nothing stale stays in mainView.
	 */
	public void initJwcView() {
		mainView.jwc_viewPager = null;

		if (mainView.jwcView.getChildCount() > 0) {
			mainView.jwcView.removeAllViews();
		}

		// Calls getObjectId on the current AVUser, so a user must be logged in. A null result
		// means no binding, and the prompt is shown.
		mainView.jwcInfo = JwcDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId());
		if (mainView.jwcInfo == null) {
			initUnBindingView();
		} else {
			LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.jwcview_layout, null);
			mainView.jwc_viewPager = (ViewPager) linearLayout.findViewById(R.id.viewpager);
			PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) linearLayout.findViewById(R.id.pagerSlidingTabStrip);
			tabStrip.setTextSize(14);
			tabStrip.setIndicatorColorResource(R.color.textColor_blue);
			tabStrip.setTextColorResource(R.color.tabStrip);
			tabStrip.setChoosedTextColor(MResource.getColor(R.color.textColor_blue));
			tabStrip.setBackgroundResource(R.color.white);
			tabStrip.setDividerColorResource(R.color.white);
			tabStrip.setIndicatorHeight(DisplayUtile.dip2px(context, 3));
			tabStrip.setUnderlineHeight(DisplayUtile.dip2px(context, 1));
			tabStrip.setShouldExpand(true);
			tabStrip.setScrollOffset();

			// Building the pages here also creates the popup and fills gpaTextList. The tab strip
			// is attached afterwards so that it reads titles from an adapter that is already set.
			mainView.jwc_viewPager.setAdapter(new MyPagerAdapter(initPageItem()));
			tabStrip.setViewPager(mainView.jwc_viewPager);
			// Opens on the first term page instead of the totals page at index 0.
			mainView.jwc_viewPager.setCurrentItem(1);
			mainView.jwcView.addView(linearLayout);
		}
	}

	/**
	 * Replaces the grades panel with a text and a button that opens JwcSearchView for binding.
	 */
	public void initUnBindingView() {
		if (mainView.jwcView.getChildCount() > 0) {
			mainView.jwcView.removeAllViews();
		}
		ViewBuilder builder = new ViewBuilder(context);
		builder.buildText("这儿什么都没有，你一定还没有绑定教务处吧");
		builder.buildButton("绑定教务处", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppEngine.getInstance().getWindowManager().createWindow(new JwcSearchView());
			}
		});
		mainView.jwcView.addView(builder.creat());
	}

	/**
	 * Returns true and shows the add-record prompt when otherExamList is null or empty. Returns
	 * false and leaves otherView alone otherwise, so callers build or refresh the list only on
	 * false.
	 */
	public boolean initNoneOtherView() {
		boolean item;
		if (mainView.otherExamList == null || mainView.otherExamList.size() == 0) {
			item = true;
		} else {
			item = false;
		}

		if (item) {
			if (mainView.otherView.getChildCount() > 0) {
				mainView.otherView.removeAllViews();
			}
			ViewBuilder builder = new ViewBuilder(context);
			builder.buildText("你知道吗，小微不仅能帮你查成绩，还能把你的准考证存起来，火速告诉你成绩出来了");
			builder.buildButton("添加考证", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppEngine.getInstance().getWindowManager().createWindow(new ExamListViewProxy());
				}
			});
			mainView.otherView.addView(builder.creat());
		}
		return item;
	}

	/**
	 * Reloads the current user's other exam records and shows either the prompt or a list. The
	 * list has no header, so adapter positions and otherExamList indexes are the same.
	 */
	public void initOtherView() {
		if (mainView.otherView.getChildCount() > 0) {
			mainView.otherView.removeAllViews();
		}

		// Assigned before initNoneOtherView because that method reads mainView.otherExamList.
		mainView.otherExamList = OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId());
		// 当前是否没有其他考证
		if (!initNoneOtherView()) {
			// 添加listView到otherView中
			mainView.other_listView = new ListView(context);
			mainView.other_listView.setDividerHeight(0);
			mainView.other_listView.setCacheColorHint(Color.TRANSPARENT);
			mainView.other_listView.setSelector(R.drawable.selector_none);
			mainView.other_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			LinearLayout.LayoutParams layoutParams_ListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mainView.other_listView.setLayoutParams(layoutParams_ListView);

			final MyOtherAdapter myOtherAdapter = new MyOtherAdapter(mainView.otherExamList);
			mainView.other_listView.setAdapter(myOtherAdapter);// 设置适配器
			mainView.other_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					OtherExamInfo info = (OtherExamInfo) myOtherAdapter.getItem(position);
					// Status 0 opens the record's detail window; any other status works from the
					// stored prefill map.
					if (info.getStatus() == 0) {
						AppEngine.getInstance().getWindowManager().createWindow(new OtherExamDetialViewProxy(info));
					} else {
						Map<String, Object> prestore_info = info.getPrestore_info();

						// For 已出分, the exam id, abbreviation and user id are put into the prefill
						// map before it is used for the query. For 待出分 only a toast is shown; any
						// other grade text does nothing.
						if (info.getGrade().equals("已出分")) {
							prestore_info.put("exam_id", info.getExam_id());
							prestore_info.put("abbreviation",info.getAbbreviation());
							prestore_info.put("user_id", AVUser.getCurrentUser().getObjectId());
							ExamListInfo examListInfo = ExamListDbManager.getInstance().getInfoByExamId(info.getExam_id());
							Log.e("123", (examListInfo != null ? examListInfo.getIs_verifycode() : "null") + "");
							// When the exam list entry has is_verifycode equal to 1, a form is
							// built from its config and auto-filled so the user can complete it.
							// Otherwise the query runs at once behind a wait dialog.
							if (examListInfo != null && examListInfo.getIs_verifycode() == 1) {// 需要验证码
								AddExam examBuilder = JsonUtile.getOtherExamView(examListInfo.getConfig());
								AddExam.AutoFill(prestore_info);
								AppEngine.getInstance().getWindowManager().createWindow(new ToAddOtherExamView(examListInfo,examBuilder));
							} else {
								DialogUtile.showWaitDialog("请稍等","查分进行时");
								OtherExamManager.getInstance().doQuery(prestore_info, examListInfo, true);
							}
						} else if (info.getGrade().equals("待出分")) {
							WeToast.show("再等等，老师还在改卷子呢");
						}
					}
				}
			});

			// Adds a single delete entry to each row's context menu. The row comes from the menu
			// info position, which works because this list has no header.
			mainView.other_listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
					MenuItem delete = menu.add("删除");
					delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							DialogUtile.showWaitDialog("请稍等", "正在删除");
							// The wait dialog is shown before the server call. It is dismissed in
							// the callback on both success and failure, but only when there was no
							// timeout.
							final OtherExamInfo info = mainView.otherExamList.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("user_id", AVUser.getCurrentUser().getObjectId());
							params.put("objectId", info.getObjectId());
							LeanCloudManager.getInstance().deleteExamGrade(params, new FunctionCallback() {
								@Override
								public void done(Object object, AVException e) {
									// When NetDetector reports a timeout the callback does
									// nothing, so neither the list nor the local database changes.
									if (!NetDetector.isTimeOut()) {// 没有超时
										if (e == null) {
											// The record is removed from memory and the local
											// database only after the server confirms the delete.
											mainView.otherExamList.remove(info);
											OtherExamDbManager.getInstance().delete(info);
											// If that was the last record, initNoneOtherView swaps
											// the prompt in for the list, and the adapter is not
											// notified.
											if (!initNoneOtherView()) {
												myOtherAdapter.notifyDataSetChanged();
											}
										} else {
											e.printStackTrace();
											WeToast.show("删除失败");
										}
										DialogUtile.dismissWaitDialog();
									}
								}
							});
							return true;
						}
					});
				}
			});
			mainView.otherView.addView(mainView.other_listView);
		}
	}

	/**
	 * Replaces the user panel with a fresh user center built from the current jwcInfo, which is
	 * null when no account is bound.
	 */
	public void initUserView() {
		if (mainView.userView.getChildCount() > 0) {
			mainView.userView.removeAllViews();
		}
		mainView.userView.addView(new UserCenterViewProxy(mainView.jwcInfo).getContent());
	}

	// *************内部类*********************

	public class RefreshCallBack extends FunctionCallback {
		/**
		 * The refresh dialog is closed only when updateJwcView returns true, and it is always
		 * closed on an error. The wait dialog is closed on every path that passes the timeout
		 * check.
		 */
		@Override
		public void done(Object object, AVException e) {
			// The result is dropped after a timeout, as in the delete callback. A null object
			// leaves the refresh dialog open for another try.
			if (!NetDetector.isTimeOut()) {// 没有超时
				AlertDialog dialog = mainView.refreshDialog;
				if (e == null) {
					if (object == null) {
						WeToast.show("刷新失败");
						DialogUtile.dismissWaitDialog();
						return;
					}
					Log.v("123", object.toString());
					// A blank JwcInfo with an empty account is created when none is loaded yet, so
					// that getAccount can be passed to updateJwcView.
					if (mainView.jwcInfo == null) {
						mainView.jwcInfo = new JwcInfo();
						mainView.jwcInfo.setAccount("");
					}
					if (mainView.updateJwcView(object.toString(), mainView.getCurrentSchoolItem(), mainView.jwcInfo.getAccount(), MainView.REFRESH)) {
						if (dialog != null) {
							dialog.dismiss();
							mainView.refreshDialog = null;
						}
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
						mainView.refreshDialog = null;
					}
					WeToast.show("刷新失败");
					e.printStackTrace();
				}
				DialogUtile.dismissWaitDialog();
			}
		}
	}

	// *********适配器**************

	public class MyGradeAdapter extends AllbaseAdapter<JwcGrade> {
		int orange = context.getResources().getColor(R.color.orange);
		int blue = context.getResources().getColor(R.color.textColor_blue);
		int normal = context.getResources().getColor(R.color.textColor_normal);
		public MyGradeAdapter(List<JwcGrade> list) {
			super(list);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		/**
		 * Fills a grade row and resets every property on both branches, because a recycled
		 * convertView keeps the state of its earlier row.
		 */
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			JwcGrade info = (JwcGrade) getItem(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LinearLayout.inflate(context, R.layout.score_item, null);

				holder.scoreName = (TextView) convertView.findViewById(R.id.scoreName);
				holder.scoreValue = (TextView) convertView.findViewById(R.id.scoreValue);
				holder.scoreFen = (TextView) convertView.findViewById(R.id.score_fen);
				holder.scoreStatus = (TextView) convertView.findViewById(R.id.grade_status_text);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The status label is hidden only when both the makeup and the rebuild grade are
			// empty. When both are set, the makeup grade is shown.
			if (TextUtils.isEmpty(info.getMakeup_grade()) && TextUtils.isEmpty(info.getRebuild_grade())) {
				holder.scoreStatus.setVisibility(View.GONE);
			} else {
				holder.scoreStatus.setVisibility(View.VISIBLE);
				String makeUpScore = info.getMakeup_grade();
				String rebuildScore = info.getRebuild_grade();
				holder.scoreStatus.setText(!TextUtils.isEmpty(makeUpScore) ? makeUpScore : rebuildScore);
			}

			holder.scoreName.setText(info.getName());

			String scoreInfo = info.getGrade();
			holder.scoreValue.setText(scoreInfo);

			if (StringUtil.isNumeric(scoreInfo)) {// 代表是数字
				holder.scoreValue.setTextSize(24);
				// The score is truncated before the pass check, so "59.5" becomes 59 and is drawn
				// orange, while "60" is drawn blue.
				int value = (int) Float.parseFloat(scoreInfo);
				if (value < 60) {
					holder.scoreValue.setTextColor(orange);
				} else {
					holder.scoreValue.setTextColor(blue);
				}
				holder.scoreFen.setVisibility(View.VISIBLE);
			} else {
				holder.scoreValue.setTextColor(normal);
				holder.scoreValue.setTextSize(18);
				holder.scoreFen.setVisibility(View.GONE);
			}

			// Picks the border for first, last or middle rows. A single row counts as the first
			// because position 0 is checked first.
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.select_border_start);
			}else if(position == getCount()-1){
				convertView.setBackgroundResource(R.drawable.select_border_end);
			}else{
				convertView.setBackgroundResource(R.drawable.select_border_center);
			}

			return convertView;
		}

		class Holder {
			TextView scoreName;
			TextView scoreValue;
			TextView scoreFen;
			TextView scoreStatus;
		}
	}

	/**
	 * Adapter for the other exam list. Each row shows the exam, the holder's name, the card number
	 * and a colored score or status.
	 */
	public class MyOtherAdapter extends AllbaseAdapter<OtherExamInfo> {
		ImageLoader imageLoader = ImageLoader.getInstance();
		int blue = context.getResources().getColor(R.color.textColor_blue);
		int normal = context.getResources().getColor(R.color.textColor_bgGray);
		public MyOtherAdapter(List<OtherExamInfo> list) {
			super(list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			OtherExamInfo info = (OtherExamInfo) getItem(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.main_other, null);
				holder.other_image = (ImageView) convertView.findViewById(R.id.other_examImage);
				holder.other_scoreValue = (TextView) convertView.findViewById(R.id.other_scoreValue);
				holder.other_scoreName = (TextView) convertView.findViewById(R.id.other_scoreName);
				holder.other_userName = (TextView) convertView.findViewById(R.id.other_userName);
				holder.other_userCardNum = (TextView) convertView.findViewById(R.id.other_userCardNum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			setScore(info, holder);
			// An icon bundled in assets, named by abbreviation plus ".png", is preferred;
			// otherwise the logo is loaded from logo_url.
			Drawable drawable = ImageUtile.getDrawableFromAssets(info.getAbbreviation() + ".png");
			if (drawable != null) {
				holder.other_image.setImageDrawable(drawable);
			} else {
				imageLoader.DisplayImage(info.getLogo_url(), holder.other_image);
			}
			holder.other_scoreName.setText(info.getExam_name());
			holder.other_userName.setText(info.getName());
			holder.other_userCardNum.setText(info.getId_number());

			return convertView;
		}

		/**
		 * An empty grade shows blank text. A numeric grade is blue, 已出分 is red, and any other text
		 * is gray.
		 */
		private void setScore(OtherExamInfo info, Holder holder) {
			if (TextUtils.isEmpty(info.getGrade())) {
				holder.other_scoreValue.setText("");
			} else if (StringUtil.isNumeric(info.getGrade())) {
				holder.other_scoreValue.setText(info.getGrade());
				holder.other_scoreValue.setTextColor(blue);
			} else {
				holder.other_scoreValue.setText(info.getGrade());
				if (info.getGrade().equals("已出分")) {
					holder.other_scoreValue.setTextColor(Color.parseColor("#ff0000"));
				} else {
					holder.other_scoreValue.setTextColor(normal);
				}
			}
		}

		class Holder {
			TextView other_scoreValue;
			TextView other_scoreName;
			TextView other_userName;
			TextView other_userCardNum;
			ImageView other_image;
		}

		@SuppressWarnings("unused")
		private String getUserName(OtherExamInfo info) {
			Map<String, Object> info_map;
			int[] resId, resId_pre;
			if (info.getStatus() == 0) {
				info_map = info.getGrade_detail();
				int[] data1 = { R.string.other_userName };
				resId = data1;
				resId_pre = data1;
			} else {
				info_map = info.getPrestore_info();
				int[] data1 = { R.string.other_userName };
				resId = data1;
				int[] data2 = { R.string.other_pre_userName };
				resId_pre = data2;
			}
			if (info_map == null) {
				return "";
			}
			String name = MResource.getString(resId[0]);// 姓名
			String userName = (String) info_map.get(MResource.getString(resId_pre[0]));
			if (TextUtils.isEmpty(userName)) {
				return "";
			} else {
				return name + ":" + userName;
			}
		}

		private String getUserNum(OtherExamInfo info) {
			Map<String, Object> info_map;
			int[] resId, resId_pre;
			if (info.getStatus() == 0) {
				info_map = info.getGrade_detail();
				int[] data1 = { R.string.other_user_number, R.string.other_user_id_number, R.string.other_exam_number };
				resId = data1;
				resId_pre = data1;
			} else {
				info_map = info.getPrestore_info();
				int[] data1 = { R.string.other_user_number, R.string.other_user_id_number, R.string.other_exam_number };
				resId = data1;
				int[] data2 = { R.string.other_pre_user_number, R.string.other_pre_user_id_number, R.string.other_pre_exam_number };
				resId_pre = data2;
			}
			if (info_map == null) {
				return "";
			}
			String name = MResource.getString(resId[0]);// 考号
			String userNum = (String) info_map.get(MResource.getString(resId_pre[0]));
			if (!TextUtils.isEmpty(userNum)) {
				return name + ":" + userNum;
			} else {
				name = MResource.getString(resId[1]);// 身份证
				userNum = (String) info_map.get(MResource.getString(resId_pre[1]));
				if (!TextUtils.isEmpty(userNum)) {
					return name + ":" + userNum;
				} else {
					name = MResource.getString(resId[2]);// 准考证
					userNum = (String) info_map.get(MResource.getString(resId_pre[2]));
					if (!TextUtils.isEmpty(userNum)) {
						return name + ":" + userNum;
					}
					return "";
				}
			}
		}
	}

	/**
	 * The GPA method popup. It dims the main activity window while open and restores the window on
	 * close.
	 */
	class MyPopupWindow extends PopupWindow {

		public MyPopupWindow() {
			super(context);
			setWidth(DisplayUtile.dip2px(context, 210));
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Replaces the outer gpaChose, so initPageItem works on the group of the popup created
			// most recently.
			gpaChose = (RadioGroup) View.inflate(context, R.layout.gpa_chose_layout, null);
			setContentView(gpaChose);
			// Focusable, with a transparent background and outside touch enabled, so a tap outside
			// the popup closes it.
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setOutsideTouchable(true);
			setTouchable(true);
			gpaChose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The chosen method recomputes the GPAs inside mainView.jwcInfo, then each
					// entry of gpaTextList is rewritten by its index.
					gpaTitle.setText(((RadioButton) gpaChose.findViewById(checkedId)).getText());
					switch (checkedId) {
					case R.id.gpa_button1:
						GpaUtile.computeGpa1(mainView.jwcInfo);
						break;
					case R.id.gpa_button2:
						GpaUtile.computeGpa2(mainView.jwcInfo);
						break;
					case R.id.gpa_button3:
						GpaUtile.computeGpa3(mainView.jwcInfo);
						break;
					default:
						break;
					}

					// Index 0 gets the total GPA and index i gets term i-1's GPA. A term GPA of
					// zero is drawn in light gray.
					for (int i = 0; i < gpaTextList.size(); i++) {
						if (i == 0) {
							gpaTextList.get(i).setText(mainView.jwcInfo.getGpa() + "");
						} else {
							String text = mainView.jwcInfo.getTermGrades().get(i - 1).getGpa() + "";
							if (GpaUtile.equalsZero(mainView.jwcInfo.getTermGrades().get(i - 1).getGpa())) {
								gpaTextList.get(i).setTextColor(Color.parseColor("#e6e6e6"));
							} else {
								gpaTextList.get(i).setTextColor(MResource.getColor(R.color.textColor));
							}
							gpaTextList.get(i).setText(text);
						}
					}
					dismiss();
					// Stores the button text as the method. initGpaTitle later shows this text,
					// and initPageItem matches it against the buttons.
					PublicSettingManager.getInstance().setCurrentGpaArithmetic(((RadioButton) group.findViewById(checkedId)).getText().toString());
				}
			});
		}

		/**
		 * Drops the popup below the anchor and lowers the main activity window's alpha to 0.4.
		 */
		public void showAsDropDown(View anchor) {
			super.showAsDropDown(anchor);
			WindowManager.LayoutParams lp = AppEngine.getInstance().getWindowManager().getMainActivity().getWindow().getAttributes();
			lp.alpha = 0.4f;
			AppEngine.getInstance().getWindowManager().getMainActivity().getWindow().setAttributes(lp);
		}

		/**
		 * Overridden so that every close, including a tap outside, sets the main window's alpha
		 * back to 1.
		 */
		public void dismiss() {
			super.dismiss();
			WindowManager.LayoutParams lp = AppEngine.getInstance().getWindowManager().getMainActivity().getWindow().getAttributes();
			lp.alpha = 1f;
			AppEngine.getInstance().getWindowManager().getMainActivity().getWindow().setAttributes(lp);
		}
	}

	/**
	 * Serves the prebuilt pages from initPageItem, adding each one to the container when it is
	 * shown and removing it when it is destroyed.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> pagerViews;

		public MyPagerAdapter(List<View> pagerViews) {
			this.pagerViews = pagerViews;
		}

		@Override
		public int getCount() {
			// Counted from jwcInfo in the same way as initPageItem, so it matches the size of
			// pagerViews.
			return mainView.jwcInfo.getTermCount() + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageItem = pagerViews.get(position);
			container.addView(pageItem);
			return pageItem;
		}

		/**
		 * POSITION_NONE makes the pager drop and re-add every page whenever the data set changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Page 0 is titled GPA统计, and page i takes the name of term i-1.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			JwcInfo jwcInfo = mainView.jwcInfo;
			if (position == 0) {
				return "GPA统计";
			} else {
				return jwcInfo.getTermGrades().get(position - 1).getTermName();
			}
		}

	}

	public MainView getMainView() {
		return mainView;
	}

	/**
	 * Must be called before any init method, since all of them read and write this MainView's
	 * fields.
	 */
	public void setMainView(MainView mainView) {
		this.mainView = mainView;
	}

}
