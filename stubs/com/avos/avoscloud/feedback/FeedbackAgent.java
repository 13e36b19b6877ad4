// Stand-in for the LeanCloud Android client's feedback module. Its screen is a plain dialog: a
// text field and a 发送 button. Sending hands the text to the in-process service, which keeps it
// and writes it to the log under tag "Feedback", as SMS codes go under "SMS".
package com.avos.avoscloud.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
    /** What the service has received, in order. */
    private static final List<String> received = new ArrayList<String>();

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startDefaultThreadActivity() {
        final EditText text = new EditText(mContext);
        text.setHint("请输入你的意见或建议");
        new AlertDialog.Builder(mContext).setTitle("意见反馈").setView(text)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(text.getText().toString());
                    }
                }).show();
    }

    private static synchronized void send(String content) {
        received.add(content);
        Log.i("Feedback", content);
    }
}
