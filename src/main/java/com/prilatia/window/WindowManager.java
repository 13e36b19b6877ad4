/*
 * Manages a stack of full-screen pages inside one root FrameLayout, which is set as the main
 * activity's content. createWindow pushes a page and slides it in from the right, then hides the
 * page below once the slide ends. handleBack and bringWindowToFrontByTag slide the top page out:
 * the page below is re-shown when the slide starts and the top page is popped when it ends. The
 * other removal methods drop pages at once and make the new top visible. A shared flag is set
 * during every slide so that the root view swallows touches, and init must be called before any
 * method that hides the keyboard or touches the root view.
 */
package com.prilatia.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.prilatia.activity.MainActivity;
import com.prilatia.framework.PageFrame;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Stack;

public class WindowManager {
    private MainActivity mMainActivity;
    /**
     * Page stack: index 0 is the bottom page and the last element is the one on screen. Entries
     * are added to and removed from this stack and the root view together.
     */
    Stack<PageFrame> windows = new Stack<PageFrame>();

    /**
     * True from a slide's start until its end; RootView reads it to drop touches.
     */
    private boolean misAnimationRunning = false;

    public class RootView extends FrameLayout {

        public RootView(Context context) {
            super(context);
        }

        public RootView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public RootView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // Block touches while a page transition is running
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false without dispatching means no child sees the event, so a page cannot
            // be tapped mid-slide.
            if (misAnimationRunning) {
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    public boolean isPageAnimationShowing() {
        return misAnimationRunning;
    }

    private void setPageAnimationState(boolean run) {
        misAnimationRunning = run;
    }

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    RootView mRootView;

    public void removeCurrentView() {
        hideInput();
        // Pops the top page; on an empty stack, Vector.remove(-1) throws
        // ArrayIndexOutOfBoundsException.
        PageFrame pageFrame = windows.remove(windows.size() - 1);
        mRootView.removeView(pageFrame);
        showTopWindow();
    }

    public int getWindowSize() {
        return windows.size();
    }

    public void clearAllwindows() {
        hideInput();
        // Clears without animation and re-shows nothing, leaving an empty root view.
        windows.clear();
        mRootView.removeAllViews();
    }


    /**
     * Screen width in pixels, or 0 before init has set the activity.
     */
    public int getWidth() {
        if (mMainActivity != null) {
            DisplayMetrics metrics = mMainActivity.getResources().getDisplayMetrics();
            return metrics.widthPixels;
        }
        return 0;

    }

    public int getHeight() {
        if (mMainActivity != null) {
            return mMainActivity.getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }

    /**
     * Must run before any other call here, because hideInput reads mMainActivity and every add or
     * remove goes through mRootView.
     */
    public void init(MainActivity activity) {
        mMainActivity = activity;
        mRootView = new RootView(activity);
        activity.setContentView(mRootView);
    }


    /**
     * Removes the pages between the page with the given tag and the top page,
     * then slides the top page out, unless the top page is the target itself.
     */
    public void bringWindowToFrontByTag(String pageTag) {
        hideInput();
        PageFrame desPage = getWindowByTag(pageTag);
        if (desPage != null) {
            if (windows.size() >= 1) {
                PageFrame nowPage = windows.get(windows.size() - 1);
                // Example: stack A,B,C,D with target B at index 1. nowPage is D, the loop removes
                // only C (i = 2), then D slides out, leaving A,B. indexOf is re-evaluated on each
                // pass but stays 1, because only pages above B are removed.
                for (int i = windows.size() - 2; i > windows.indexOf(desPage); i--) {
                    mRootView.removeView(windows.remove(i));
                }
                // When the target is already on top, the loop start (size-2) is below its index,
                // so nothing is removed and no slide runs.
                if (nowPage != desPage) {
                    DoOutAnimatin(nowPage);
                }
            }
        }

    }

    public RootView getRootView() {
        return mRootView;
    }

    static WindowManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WindowManager();
        }
        return INSTANCE;
    }

    private static WindowManager INSTANCE;

    private void DoOutAnimatin(final View view) {
        // Moves the page right by its own width, from its resting position to just off screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, view.getWidth());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setPageAnimationState(true);
                // The page below was set GONE by doInAnimation, so it is made visible before it is
                // uncovered.
                if (windows.size() > 1) {
                    windows.get(windows.size() - 2).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setPageAnimationState(false);
                // The page is popped only once it is off screen, so during the slide the stack
                // still counts it as the top.
                windows.remove(view);
                mRootView.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    private void doInAnimation(final PageFrame frame) {
        // Starts one screen width to the right and slides to x = 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(frame, "translationX", getWidth(), 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setPageAnimationState(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching the listener means this end handler runs once for this animator.
                animation.removeListener(this);
                setPageAnimationState(false);
                // Once the new page fully covers the one below, that page is set GONE so it is no
                // longer laid out or drawn. DoOutAnimatin and showTopWindow set it back to
                // VISIBLE.
                if (windows.size() > 1) {
                    windows.get(windows.size() - 2).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    public PageFrame createWindow(WindowProxy windowProxy) {

        hideInput();

        // Uses the context stored by AppEngine.init, so that must have run first.
        PageFrame pageFrame = new PageFrame(AppEngine.getInstance().getApplicationContext(), windowProxy);
        windows.add(pageFrame);

        mRootView.addView(pageFrame);

        // The first page appears without a slide, since there is nothing under it to cover.
        if (windows.size() > 1) {
            doInAnimation(pageFrame);
        }

        return pageFrame;
    }

    public PageFrame getWindowByTag(String pageTag) {
        for (PageFrame pageFrame : windows) {
            // Scans from bottom to top and returns the first match, so with duplicate tags the
            // lowest page wins; returns null when none match.
            if (pageFrame.getWindowTag().equals(pageTag)) {
                return pageFrame;
            }
        }
        return null;
    }

    public String getCurrentWindowTag() {
        // Throws on an empty stack, since the index would be -1.
        return windows.get(windows.size() - 1).getWindowTag();
    }

    public PageFrame getCurrentWindow() {
        return windows.get(windows.size() - 1);
    }

    public void removeWindowFromLast(int num) {
        hideInput();
        // Example: with 3 pages, num 2 removes the top two and leaves the bottom one, while num 4
        // throws. Zero or a negative num removes nothing but still re-shows the top.
        if (windows.size() < num) {
            throw new IllegalArgumentException("count bigger than windows size");
        }
        for (int i = 0; i < num; i++) {
            PageFrame pageFrame = windows.get(windows.size() - 1);
            windows.remove(pageFrame);
            mRootView.removeView(pageFrame);
        }
        showTopWindow();
    }

    public void removeWindow(int num) {
        hideInput();
        // num is an index here, so it must lie within the stack.
        if (num < 0 || windows.size() <= num) {
            throw new IllegalArgumentException("count bigger than windows size");
        }
        // Counts from the bottom, so 0 removes the first page that was pushed.
        PageFrame pageFrame = windows.remove(num);
        mRootView.removeView(pageFrame);
        showTopWindow();
    }

    /**
     * The page left on top is shown again, as doInAnimation hid it with GONE when it was covered.
     */
    private void showTopWindow() {
        if (!windows.isEmpty()) {
            windows.get(windows.size() - 1).setVisibility(View.VISIBLE);
        }
    }

    public boolean handleBack() {
        hideInput();
        // Returns false when at most one page remains, leaving the caller to decide what back
        // means on the last page. Returns true once a slide-out has started.
        if (windows.size() > 1) {
            PageFrame pageFrame = windows.get(windows.size() - 1);
            DoOutAnimatin(pageFrame);
            return true;
        } else
            return false;
    }

    private void hideInput() {
        // Acts only when a view holds focus, and uses that view's window token to close the soft
        // keyboard.
        if (mMainActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) AppEngine.getInstance().getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
