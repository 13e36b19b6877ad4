/*
 * Wraps a borderless, full-size ListView that shows exam entries. setList attaches an adapter on
 * its first call and refills the same list on later calls. For each entry, the adapter shows the
 * entry's name and state, plus a logo taken from assets or loaded by URL.
 */
package com.prilatia.score;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.base.view.AllbaseAdapter;
import com.prilatia.bean.ExamListInfo;
import com.prilatia.framework.MResource;
import com.prilatia.imageloader.ImageLoader;
import com.prilatia.utils.ImageUtile;
import com.telverex.wecheckscore.R;

import java.util.List;

public class ExamListView {

	private ListView listView;
	private AbsListView.LayoutParams params;
	private Context context;
	// 存放列表项
	private List<ExamListInfo> examList;
	// 列表适配器
	private ExamListAdapter adapter;


	public ExamListView(Context context) {

		this.context = context;
		init();

	}

	// 放置listView主控件
	private void init() {
		listView = new ListView(context);
		// Removes dividers, the selection highlight and over-scroll glow, so rows draw only their
		// own background.
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(R.drawable.selector_none);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);

		listView.setLayoutParams(params);
		listView.setBackgroundColor(MResource.getColor(R.color.bg));

	}

	// 考试列表的适配器
	public class ExamListAdapter extends AllbaseAdapter<ExamListInfo> {
		RelativeLayout relativeLayout = null;
		ImageView logoImageView;
		TextView examNameView;
		TextView examFlagView;
		
		ImageLoader imageLoader=ImageLoader.getInstance();
		public ExamListAdapter(List<ExamListInfo> list) {
			super(list);
		}

		@Override
		public View getItemView(int position, View view, ViewGroup parent) {
			ExamListInfo info = lists.get(position);

			// A new row is inflated on every call and the recycled view argument is ignored. The
			// adapter's view fields always point at the row built most recently.
			relativeLayout = (RelativeLayout) RelativeLayout.inflate(context,
					R.layout.examlist_item, null);

			logoImageView = (ImageView) relativeLayout
					.findViewById(R.id.examImage);
			examNameView = (TextView) relativeLayout
					.findViewById(R.id.examName);

			examFlagView = (TextView) relativeLayout
					.findViewById(R.id.examNotify);

			// The logo is first looked up in assets by abbreviation plus ".png"; for example,
			// "abc" looks for "abc.png". Only when that lookup returns null is the logo fetched
			// from the entry's URL.
			Drawable drawable = ImageUtile.getDrawableFromAssets(info
					.getAbbreviation() + ".png");

			if (drawable != null) {
				logoImageView.setImageDrawable(drawable);
			} else {
				// 向图片服务器获取考试的Logo
				imageLoader.DisplayImage(info.getLogo_url(), logoImageView);
			}
			// 设置显示内容为传入的参数
			examNameView.setText(info.getName());
			examFlagView.setText(info.getState());
			return relativeLayout;
		}

	}

	// 设置listView的list列表的内容
	public void setList(List<ExamListInfo> examList) {

		// The first call keeps a reference to the list passed in and builds the adapter on it.
		// Later calls clear that first list, copy in the new entries, and notify the adapter to
		// redraw.
		if (adapter == null) {
			this.examList = examList;
			adapter = new ExamListAdapter(this.examList);
			listView.setAdapter(adapter);
		} else {
			this.examList.clear();
			this.examList.addAll(examList);
			adapter.notifyDataSetChanged();
		}

	}

	// 获取设置好的listView控件
	public ListView getListView() {
		return listView;
	}
}
