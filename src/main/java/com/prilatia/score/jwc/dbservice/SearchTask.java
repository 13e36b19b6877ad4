/*
 * Clears the shared result list, refills it from SearchDbManager, then fires COMPLECT to
 * SearchManager.
 */
package com.prilatia.score.jwc.dbservice;

import android.text.TextUtils;

import com.prilatia.task.Task;
import com.prilatia.task.TaskObserver;

import java.util.List;

public class SearchTask extends Task {
    String mkey;
    private List<SearchDbManager.SchoolItem> items;

    public SearchTask(String mkey, List<SearchDbManager.SchoolItem> reitmes) {
        this.mkey = mkey;
        this.items = reitmes;
    }

    @Override
    public void run() {

        items.clear();
        // An empty or null key leaves the list empty but still signals completion.
        if (!TextUtils.isEmpty(mkey)) {
            SearchDbManager.getInstance().doSearch(mkey, items);
        }

        FireEvent(TaskObserver.COMPLECT);
    }

}
