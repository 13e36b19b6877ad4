/*
 * Lets the user choose a school: getContent builds a search box, a label and a list, then fetches
 * hot schools and shows them. Typing replaces the shown rows with database matches from
 * SearchDbManager, and clearing the box restores the hot schools. Tapping a row either opens a
 * feedback dialog or asks the server for that school's status, then opens feedback or
 * ToAddJwcView. searchedList is the one list handed to the adapter, so every update clears and
 * refills it in place and then calls notifyDataSetChanged. getContent must run before any text
 * change or click, since it creates the lists, adapter and label.
 */
package com.prilatia.score.jwc;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.view.AllbaseAdapter;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.WeToast;
import com.prilatia.score.FeedBackView;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.score.jwc.dbservice.SearchManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JwcSearchView extends WindowProxy implements View.OnClickListener,
		SearchManager.OnDataChangeLisenler {
	private StyleEditText searchText;
	private ListView listView;
	private TextView textView;
	private MyAdapter myAdapter;
	/**
	 * Passed to MyAdapter at construction; the code clears and refills it but never reassigns it.
	 */
	private List<SearchDbManager.SchoolItem> searchedList;
	/**
	 * Kept so that emptying the search box can restore the hot schools; the hot-school callback
	 * replaces it with a new list.
	 */
	private List<SearchDbManager.SchoolItem> hotSchoolList;
	private Context context;
	LinearLayout rootLayout;
	@Override
	public View getContent() {
		context = AppEngine.getInstance().getApplicationContext();
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(context.getResources().getColor(
				R.color.bg));
		searchText = new StyleEditText(context, false);
		searchText.setHint("请输入大学名称");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DisplayUtile.dip2px(context, 5);
		layoutParams.setMargins(margin, margin, margin, margin);
		searchText.setLayoutParams(layoutParams);
		searchText.addTextWatcher(new MyWatcher());

		listView = new ListView(context);
		listView.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		searchedList = new ArrayList<>();
		hotSchoolList = new ArrayList<>();
		myAdapter = new MyAdapter(searchedList);
		listView.setAdapter(myAdapter);
		// The callback closes this dialog on error, on a null reply and on success; a timed-out
		// reply returns before reaching any of those.
		DialogUtile.showWaitDialog("获取热门学校", "你的学校也在热门学校里吗？");
		HashMap<String, Object> parms = new HashMap<>();
		// getCurrentUser() is dereferenced at once, so a logged-in user is a precondition of
		// opening this screen.
		parms.put("user_id", AVUser.getCurrentUser().getObjectId());
		LeanCloudManager.getInstance().getHotSchool(parms,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object object, AVException e) {
						if (NetDetector.isTimeOut())
							return;
						if (e != null) {
							e.printStackTrace();
							WeToast.show("获取热门学校失败");
						} else {
							if (object == null) {
								DialogUtile.dismissWaitDialog();
								return;
							}
							// The parsed list is copied into searchedList rather than assigned,
							// keeping the adapter's list object; if the user has already typed,
							// the search rows are replaced by hot schools.
							hotSchoolList = JsonUtile.getHotSchool(object
									.toString());
							searchedList.clear();
							searchedList.addAll(hotSchoolList);
							myAdapter.notifyDataSetChanged();
						}
						DialogUtile.dismissWaitDialog();
					}
				});

		textView = new TextView(context);
		textView.setText("热门学校");
		textView.getPaint().setFakeBoldText(true);
		textView.setTextSize(12);
		textView.setTextColor(context.getResources()
				.getColor(R.color.orange));
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtile.dip2px(context, 23));
		textLayoutParams.setMargins(DisplayUtile.dip2px(context, 16), 0,
				0, DisplayUtile.dip2px(context, 5));
		textView.setLayoutParams(textLayoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Children stack vertically in this order: search box, label, list.
		rootLayout.addView(searchText);
		rootLayout.addView(textView);
		rootLayout.addView(listView);
		return rootLayout;
	}

	@Override
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titleleftclick = this;
		windowParms.titlecneterText = "请选择学校";
		return super.getWindowParms();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schoolname:
			// getPositionForView maps the tapped row's TextView to its adapter position, which
			// indexes searchedList because that list backs the adapter.
			final SearchDbManager.SchoolItem schoolItem = searchedList.get(listView
					.getPositionForView(v));
			// NOT_OPEN_UP marks the placeholder "other school" row added by onComplect, which has
			// no id, so it goes straight to feedback without a server call.
			if (schoolItem.getStatus() == SearchDbManager.SchoolItem.NOT_OPEN_UP) {
				showFeedBackDialog();
			} else {
				DialogUtile.showWaitDialog("获取教务处表单", "等等，这里好像要填点什么");
				HashMap<String, Object> params = new HashMap<>();
				// The server is asked about this school for the current user; the reply is then
				// passed to JsonUtile together with schoolItem.
				params.put("school_id", schoolItem.getId());
				params.put("user_id", AVUser.getCurrentUser().getObjectId());
				LeanCloudManager.getInstance().getSchoolStatus(params,
						new FunctionCallback<Object>() {

							@Override
							public void done(Object object, AVException e) {
								if (NetDetector.isTimeOut())
									return;
								if (e != null) {
									e.printStackTrace();
									WeToast.show("获取教务处表单失败");
								} else {
									if (object == null) {
										WeToast.show("获取教务处表单失败");
										DialogUtile.dismissWaitDialog();
										return;
									}
									JsonUtile.getSchoolStatus(
											object.toString(), schoolItem);
									// As in JwcBindingView, status 0 leads to feedback; any other
									// value opens ToAddJwcView with this item.
									if (schoolItem.getStatus() == 0) {
										showFeedBackDialog();
									} else {
										AppEngine.getInstance()
												.getWindowManager()
												.createWindow(
														new ToAddJwcView(
																schoolItem));
									}
								}
								// Reached after the error toast or after handling a reply; the
								// null-reply path closes the dialog itself and returns early.
								DialogUtile.dismissWaitDialog();
							}
						});
			}
			break;

		// Other ids, such as the title-bar left image registered in getWindowParms, go back.
		default:
			AppEngine.getInstance().getWindowManager().handleBack();
			break;
		}
	}

	/**
	 * 搜索完成
	 */
	@Override
	public void onComplect() {
		// An empty result set gets a single placeholder row with status NOT_OPEN_UP, so the list is
		// never blank and the user can still reach feedback.
		if (searchedList.isEmpty()) {
			SearchDbManager.SchoolItem schoolItem = new SearchDbManager.SchoolItem();
			schoolItem.setStatus(SearchDbManager.SchoolItem.NOT_OPEN_UP);
			schoolItem.setSchoolname("其他学校");
			schoolItem.setHasVCode(false);
			searchedList.add(schoolItem);
		}
		// Called directly by the text watcher after searchedList has been refilled, so the
		// placeholder check sees the fresh results.
		myAdapter.notifyDataSetChanged();
	}

	private void showFeedBackDialog() {
		// Only the agree button gets a listener here; it opens FeedBackView and then closes the
		// dialog.
		final Dialog dialog = DialogUtile.getConfirmDialog(null, null, null);
		dialog.findViewById(R.id.confirm_agree).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppEngine.getInstance().getWindowManager().createWindow(
								new FeedBackView());
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private class MyWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty box shows the hot list again and its label, which is hidden while search
			// results are shown.
			if (TextUtils.isEmpty(s)) {
				searchedList.clear();
				searchedList.addAll(hotSchoolList);
				myAdapter.notifyDataSetChanged();
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
				// Each change clears the rows and runs a fresh search over the full text, so
				// earlier results are never narrowed incrementally.
				final String mkey = s.toString();
				searchedList.clear();
				if (!TextUtils.isEmpty(mkey)) {
					// doSearch is handed searchedList itself to fill with matches.
					SearchDbManager.getInstance().doSearch(mkey, searchedList);
				}
				onComplect();
			}
		}
	}

	private class MyAdapter extends AllbaseAdapter<SearchDbManager.SchoolItem> {

		public MyAdapter(List<SearchDbManager.SchoolItem> list) {
			super(list);
		}

		@Override
		public View getItemView(int position, View view, ViewGroup parent) {
			// Rows are recycled: a layout and TextView are built only when view is null, otherwise
			// the Holder stored in the layout's tag is reused and only the text changes.
			Holder holder = null;
			LinearLayout layout = null;
			if (view == null) {
				holder = new Holder();
				layout = new LinearLayout(context);
				holder.textView = new TextView(context);
				// Every row's TextView carries id schoolname and sends clicks to the outer
				// onClick, which finds the row again through getPositionForView.
				holder.textView.setId(R.id.schoolname);
				holder.textView.setOnClickListener(JwcSearchView.this);
				holder.textView.setTextSize(12);
				holder.textView.setTextColor(context.getResources().getColor(
						R.color.textColor_bgWhite));
				holder.textView.setGravity(Gravity.CENTER_VERTICAL);
				holder.textView.setBackgroundResource(R.drawable.select_grade_list);
				holder.textView.setPadding(DisplayUtile.dip2px(context, 16), 0, DisplayUtile.dip2px(context, 16), 0);
				// Each row spans the width and is 43dp tall.
				holder.textView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtile.dip2px(context,
								43)));
				layout.addView(holder.textView);
				layout.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
				layout = (LinearLayout) view;
			}

			holder.textView.setText(lists.get(position).getSchoolname());
			return layout;
		}
		class Holder {
			TextView textView;
		}
	}



}
