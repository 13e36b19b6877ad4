/*
 * Fetches the schools with the highest bind_num from the cloud "School" class and appends each as
 * a SchoolItem to the list the caller passed in, then fires COMPLECT, or ERROR if the query
 * throws.
 */
package com.prilatia.score.jwc;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.task.Task;
import com.prilatia.task.TaskObserver;

import java.util.List;

public class HostSchoolTask extends Task {
	 List<SearchDbManager.SchoolItem> list;
	public HostSchoolTask(List<SearchDbManager.SchoolItem> list) {
		super();
		this.list = list;
	}
	@Override
	public void run() {
       AVQuery<AVObject> hostSchoolQuery = new AVQuery<>("School");  
       hostSchoolQuery.orderByDescending("bind_num");
       hostSchoolQuery.setLimit(20);
   	try {
   		// The query runs synchronously inside run; on failure nothing is appended.
   		List<AVObject> result = hostSchoolQuery.find();
		for (int i = 0; i < result.size(); i++) {
			String schoolName = result.get(i).getString("school");
			int status = result.get(i).getInt("status");
			int id = result.get(i).getInt("school_id");
			SearchDbManager.SchoolItem item = new SearchDbManager.SchoolItem();
			item.setId(id);
			item.setSchoolname(schoolName);
			item.setStatus(status);
			// The caller's list is not cleared first, so earlier entries stay ahead of these.
			list.add(item);
		}
		FireEvent(TaskObserver.COMPLECT);
	} catch (AVException e) {
		e.printStackTrace();
		FireEvent(TaskObserver.ERROR);
	}
	}

}
