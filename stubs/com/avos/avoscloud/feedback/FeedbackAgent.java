// Stand-in for the LeanCloud Android client's feedback module (the service is in-process and
// has no feedback screen): opening the feedback thread only writes to the log that it would open.
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void startDefaultThreadActivity() {
        Log.i("FeedbackAgent", "the feedback screen would open here");
    }
}
