/*
 * Runs a named cloud function through AVCloud with the parameters collected by addNameParms, and
 * reports the outcome to a WUPCallBack. Parameters must be added before run, because run sends the
 * map as it stands at that moment. The callback receives the task itself, so a listener can tell
 * tasks apart by the id set with setId.
 */
package com.prilatia.base.network;

import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.task.Task;

import java.util.HashMap;
import java.util.Map;

public class WUPTask extends Task{

    Map<String,Object> parms=new HashMap<String, Object>();
    String methodName;
    private WUPCallBack callBack;
    private int taskID;

    public WUPTask(WUPCallBack callback,String methodName){
         this.callBack=callback;
         this.methodName=methodName;
    }

    public void addNameParms(String name,Object parm){
        parms.put(name, parm);
    }

    public void setId(int id){
        taskID=id;
    }

    public int getId(){
        return taskID;
    }

    @Override
    public void run() {
        AVCloud.callFunctionInBackground(methodName,
                parms,new FunctionCallback(){
					@Override
					public void done(Object object, AVException e) {
						Log.v("123", object==null?"null":object.toString());
						if(e==null){
							if(callBack!=null){
								// A null result reaches onSucced as a null string, not the text
								// "null"; only the log line prints that word.
								callBack.onSucced(object==null?null:object.toString(), WUPTask.this);
							}
						}else{
							if(callBack!=null){
									// Every AVException is reported as ERROR; no timeout is told apart.
									callBack.onFaile(WUPCallBack.ERROR, WUPTask.this);
							}
						}
					}
		  });

    }

}
