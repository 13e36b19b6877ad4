/*
 * Runs one school search at a time in the background. The list given through setSearchDate is
 * shared with each SearchTask, which fills it on the TaskManager. When the task signals
 * completion, FireEvent clears the busy flag and tells the listener, which can then read
 * getSearchData.
 */
package com.prilatia.score.jwc.dbservice;

import com.prilatia.task.Task;
import com.prilatia.task.TaskManager;
import com.prilatia.task.TaskObserver;

import java.util.List;

public class SearchManager implements TaskObserver {
	private List<SearchDbManager.SchoolItem> mData;
	private OnDataChangeLisenler mDateChageLisenler;

	public static SearchManager INSTACNE;

	private SearchManager() {
		isSearchComplect = false;
	}

	public static SearchManager getInstance() {
		if (INSTACNE == null) {
			INSTACNE = new SearchManager();
		}

		return INSTACNE;
	}

	/**
	 * True while a search is queued or running; doSearch calls made then are dropped, not queued.
	 */
	private boolean isSearchComplect;

	public void doSearch(String key) {
		if (!isSearchComplect) {
			isSearchComplect = true;
			// The task receives this same list reference, so its results show up in getSearchData.
			SearchTask searchTask = new SearchTask(key, mData);
			searchTask.setTaskCallBack(this);
			TaskManager.getInstance().addTask(searchTask);
		}

	}

	public List<SearchDbManager.SchoolItem> getSearchData() {
		return mData;
	}

	public void setSearchDate(List<SearchDbManager.SchoolItem> mDate) {
		this.mData = mDate;
	}

	public void setOndateChangeLisenler(OnDataChangeLisenler in) {
		this.mDateChageLisenler = in;
	}

	public static interface OnDataChangeLisenler {
		public void onComplect();
	}

	@Override
	public void FireEvent(int eventID, Task task) {

		// COMPLECT is the completion signal sent by SearchTask; the flag is reset before the
		// listener runs so it can start a new search.
		if (eventID == COMPLECT && task instanceof SearchTask) {
			isSearchComplect = false;
			if (mDateChageLisenler != null)
				mDateChageLisenler.onComplect();
		}

	}

}
