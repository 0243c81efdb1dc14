/*
 * Pairs a list of classes with a separate flat list of sessions in one serializable holder. Both
 * getters return the immutable empty list instead of null.
 */
package com.welriza.app.bean.live.new_api;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class UserLiveInfo implements Serializable {

	/**
	 * 大课列表和小课列表
	 */
	private List<UserLiveClass> userLiveClassList;
	private List<LiveSubClassLight> userLiveSubClassList;

	public List<UserLiveClass> getUserLiveClassList() {
		// The empty list returned here rejects add with UnsupportedOperationException, so code
		// that wants to fill it must pass its own list to the setter.
		return null != userLiveClassList ? userLiveClassList : Collections.EMPTY_LIST;
	}

	public List<LiveSubClassLight> getUserLiveSubClassList() {
		return null != userLiveSubClassList ? userLiveSubClassList : Collections.EMPTY_LIST;
	}

	public void setUserLiveClassList(List<UserLiveClass> userLiveClassList) {
		this.userLiveClassList = userLiveClassList;
	}

	public void setUserLiveSubClassList(List<LiveSubClassLight> userLiveSubClassList) {
		this.userLiveSubClassList = userLiveSubClassList;
	}

}
