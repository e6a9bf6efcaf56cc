/*
 * Serializable request body that pairs an epg_id with a list of EpgQuery entries;
 * EpgRequestManager sends each instance to the server as JSON through Gson.
 */
package com.dorravik.cherry.task;

import java.io.Serializable;
import java.util.List;

public class EpgRequest implements Serializable{
	private String epg_id;
	private List<EpgQuery> infos;
	public String getEpg_id() {
		return epg_id;
	}
	public List<EpgQuery> getInfos() {
		return infos;
	}
	public void setEpg_id(String epg_id) {
		this.epg_id = epg_id;
	}
	public void setInfos(List<EpgQuery> infos) {
		this.infos = infos;
	}
	
	
}
