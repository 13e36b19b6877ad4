/*
 * Base activity that removes the window title bar; subclasses must set content only after this
 * onCreate, since window features must precede setContentView.
 */
package com.prilatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
