/*
 * Refreshes Config.mobileList with the status-40 mobiles of all groups. When the active filter is
 * status 40 with no group, it also copies a non-empty result into Config.mobileAllList.
 */
package com.sysabex.db;

import android.content.Context;

import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class FetchMobiles {
	
	private Context context;

	public FetchMobiles(Context context){
		this.context = context;
		call();
	}
	
	private void call() {

		/**
		 * Current Group Filter
		 */
		String group = Config.getFilterGroup() == null ? null : Config.getFilterGroup().getGroup_Name();
		
		Config.mobileList = new FetchGroupMobilesAccordingToStatus(context, null, 40).getMobileList();
		// An empty result leaves Config.mobileAllList as it was; otherwise its contents are
		// replaced, not appended to.
		if(Config.filter_status_code == 40 && !Config.isNotNull(group)){
			List<Mobile> mobileList = Config.mobileList;
			if(mobileList != null && mobileList.size() > 0){
				if(Config.mobileAllList == null){
					Config.mobileAllList = new ArrayList<Mobile>();
				}
				Config.mobileAllList.clear();
				Config.mobileAllList.addAll(Config.mobileList);
			}
		}
	}
}
