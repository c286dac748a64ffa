/*
 * One report entry with a row number and a translated name; the name getter returns empty text
 * when Config.isNotNull rejects the stored name.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class Report {
	private float rowno = 0;
	private String report_name_translated = "";

	public String getReport_name_translated() {
		String s;
		if (Config.isNotNull(report_name_translated))
			s = report_name_translated;
		else
			s = "";

		return s;
	}

	public float getRowno() {
		return rowno;
	}

	public void setReport_name_translated(String report_name_translated) {
		this.report_name_translated = report_name_translated;
	}

	public void setRowno(float rowno) {
		this.rowno = rowno;
	}
}
