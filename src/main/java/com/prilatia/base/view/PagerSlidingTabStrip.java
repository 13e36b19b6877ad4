package com.prilatia.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of the ViewPager given to setViewPager, titled with the
 * adapter's getPageTitle. A bar under the tabs follows the pager as it scrolls, the selected tab
 * takes the chosen text colour, and tapping a tab turns the pager to that page. The strip takes the
 * pager's OnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private android.support.v4.view.ViewPager pager;
	private Paint paint = new Paint();

	/** Page at the left of the visible area and how far (0..1) the next one has moved in. */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private int indicatorColor = Color.DKGRAY;
	/**
	 * Black at alpha 0x1A (26 of 255), about 10 % opacity.
	 */
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerWidth;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private boolean centerSelectedTab = false;
	private boolean shouldExpand = false;
	private float textSize = 14;
	private int textColor = Color.DKGRAY;
	private int choosedTextColor = Color.BLACK;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the strip's width when the tabs are narrower, which
		// shouldExpand needs.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// A ViewGroup skips onDraw unless this is cleared; without it no underline, bar or divider
		// is drawn.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The only child, as a HorizontalScrollView holds one.
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerWidth = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(12);
		// Distance kept between the left edge and the current tab while scrolling, unless tabs are
		// centred.
		scrollOffset = dp(52);
		paint.setAntiAlias(true);
	}

	private int dp(float value) {
		// dp to pixels, truncated: 3 dp at density 2.0 gives 6 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(android.support.v4.view.ViewPager pager) {
		this.pager = pager;
		// Replaces any listener set on the pager before; that one stops hearing page changes.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * Builds one tab per page from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// The pager's adapter must be set before setViewPager, as it is read here.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy for the click listener, as the loop variable changes.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// Selected and current tab restart at the pager's item, with no scroll offset.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand the tabs share out the width the fill-viewport container is given
			// when their titles are narrower than the strip.
			tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, shouldExpand ? 1f : 0f));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tab.setTextColor(i == selectedPosition ? choosedTextColor : textColor);
		}
		// Redraws the bars, whose positions follow the tabs' new widths.
		invalidate();
	}

	private void scrollToTab(int position, int offset) {
		// With no tabs there is nothing to scroll to.
		if (tabsContainer.getChildCount() == 0)
			return;
		View tab = tabsContainer.getChildAt(position);
		int x = tab.getLeft() + offset;
		// The first tab at offset 0 keeps the strip at its start; any other place is pulled back
		// so the tab is not at the very edge.
		if (position > 0 || offset > 0) {
			// Example: tab left 300, scrollOffset 104 px gives x 196; centred, a 720 px strip and
			// 120 px tab subtract 300.
			x -= centerSelectedTab ? (getWidth() - tab.getWidth()) / 2 : scrollOffset;
		}
		// HorizontalScrollView keeps x within the scrollable range.
		scrollTo(x, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Tabs have their places only now, so the pager's current page can be brought into view.
		if (tabsContainer.getChildCount() > 0) {
			View tab = tabsContainer.getChildAt(currentPosition);
			scrollToTab(currentPosition, (int) (currentPositionOffset * tab.getWidth()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0)
			return;
		int height = getHeight();

		paint.setColor(underlineColor);
		// The underline spans the whole container, not only the visible part.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		// The bar slides from the current tab toward the next one as the page scrolls.
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// On the last tab there is no next one, so the bar stays on it.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Example: current 0..100, next 100..250, offset 0.5 gives a bar from 50 to 175.
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);

		paint.setColor(dividerColor);
		// A divider after every tab but the last, inset dividerPadding from top and bottom.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth,
					height - dividerPadding, paint);
		}
	}

	private class PageListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Only scrolls when a tab exists for the position; the bar is redrawn either way.
			if (position < tabsContainer.getChildCount()) {
				View tab = tabsContainer.getChildAt(position);
				scrollToTab(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager rests, snaps to the exact tab, dropping the rounding of the
				// offset.
				scrollToTab(pager.getCurrentItem(), 0);
			}
		}
	}

	/** In sp, as TextView.setTextSize. */
	public void setTextSize(int size) {
		// Stored as a float, read in sp by updateTabStyles.
		textSize = size;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		// A colour resource id, not a colour value.
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/** Text colour of the selected tab (a colour value). */
	public void setChoosedTextColor(int color) {
		choosedTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	/** In pixels. */
	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	/** In pixels: the thin line along the whole bottom of the strip. */
	public void setUnderlineHeight(int height) {
		underlineHeight = height;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	/**
	 * Keeps the selected tab in the middle of the strip while the pager moves, instead of a fixed
	 * distance from the left edge.
	 */
	public void setScrollOffset() {
		// Only sets a flag; scrollOffset is no longer used and the change shows on the next
		// scroll.
		centerSelectedTab = true;
	}
}
