/*
 * Abstract base for a page's content: subclasses supply the view through getContent, and each
 * instance carries its own window parameters and a string tag.
 */
package com.prilatia.window;

import android.view.View;

import com.prilatia.framework.PageFrame;

public abstract class WindowProxy {
    public PageFrame.WindowParms windowParms;
    private String tag;


    public WindowProxy(){
        windowParms=new PageFrame.WindowParms();
        // The tag defaults to toString(), which for Object's implementation joins the class name
        // and hash code; setTag replaces it.
        tag=toString();
    }

    public PageFrame.WindowParms getWindowParms() {
        return windowParms;
    }

    protected void setTag(String string){
        tag=string;
    }

    public String getTag(){
        return tag;
    }

    public abstract View getContent();
}
