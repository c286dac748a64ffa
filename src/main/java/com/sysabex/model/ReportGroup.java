/*
 * Groups reports under an id and a translated name; the name getter returns empty text when
 * Config.isNotNull rejects the stored name.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class ReportGroup {
	private float rgId = 0;
	private String rg_name_translated = "";
	List<Report> report = new ArrayList<Report>();

	/**
	 * Returns the held list itself, so changes made by the caller affect this group; it is null
	 * only after setReport(null).
	 */
	public List<Report> getReport() {
		return report;
	}

	public float getRgId() {
		return rgId;
	}

	public String getRg_name_translated() {
		String s;
		if (Config.isNotNull(rg_name_translated))
			s = rg_name_translated;
		else
			s = "";

		return s;
	}

	public void setReport(List<Report> report) {
		this.report = report;
	}

	public void setRgId(float rgId) {
		this.rgId = rgId;
	}

	public void setRg_name_translated(String rg_name_translated) {
		this.rg_name_translated = rg_name_translated;
	}
}
