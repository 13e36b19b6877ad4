/*
 * Holds one app-wide engine that stores the context given to init and sets up resources, the cloud
 * backend and crash reporting. It also hands out the shared page stack manager. init must run
 * before anything reads getApplicationContext, since the context is only set there. exitApp
 * performs a double-press exit on the last page. It reads the window manager field directly, so
 * getWindowManager must have been called before it.
 */
package com.prilatia.window;

import android.app.Activity;
import android.content.Context;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVOSCloud;
import com.prilatia.db.DBHelper;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.WeToast;
import com.prilatia.score.MainView;

public class AppEngine {
    Context mContext;
    WindowManager mWindowManager;
    Activity activity;

    /**
     * Stores the context first, because every setup call that follows reads it back through
     * getApplicationContext.
     */
    public void init(Context context) {
        mContext = context;
        MResource.init(getApplicationContext());
        AVOSCloud.initialize(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");
        AVCloud.setProductionMode(true);
        AVAnalytics.enableCrashReport(getApplicationContext(), true);


    }

    public Context getApplicationContext() {
        return mContext;
    }

    private static AppEngine INSTANCE;

    /**
     * Creates the one shared instance lazily on the first call; later calls return the same
     * object.
     */
    public static AppEngine getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppEngine();
        }
        return INSTANCE;
    }

    /**
     * Time of the last back press in milliseconds. Starting at zero makes the first press always
     * fall into the toast branch.
     */
    long mpresstime = 0;

    /**
     * Exits the app when back is pressed twice within one second on the last page.
     */
    public void exitApp() {
        // Uses the field rather than getWindowManager, so getWindowManager must already have run,
        // since that is the only place the field is set.
        if (mWindowManager.getWindowSize() == 1) {
            // Example: presses at 5000 and 5600 ms differ by 600, so the second one exits; presses
            // 1500 ms apart show the toast again.
            if (System.currentTimeMillis() - mpresstime < 1000) {
                Activity activity = getWindowManager().getMainActivity();
                if (activity != null) {
                    activity.finish();
                }
                // Looks up the page tagged with MainView's class string and clears course status
                // on its proxy before the process ends.
                PageFrame pageFrame=mWindowManager.getWindowByTag(MainView.class.toString());
                if(pageFrame!=null){
                    MainView mainView=(MainView)pageFrame.getmWindowProxy();
                    mainView.clearCourseStatus();
                }
                // The database is closed before the process is killed, since nothing runs after
                // killProcess.
                DBHelper.getInstance().close();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                WeToast.show("\u8bf7\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u9000\u51fa\u5e94\u7528");
            }
            // Recorded after either branch, so each press opens a new one-second window.
            mpresstime = System.currentTimeMillis();
        }

    }


    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = WindowManager.getInstance();
        }
        return mWindowManager;
    }


}
