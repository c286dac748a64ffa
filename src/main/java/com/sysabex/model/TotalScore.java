/*
 * Holds a total score, an error count and a list of MobileScore entries.
 */
package com.sysabex.model;

import java.util.ArrayList;
import java.util.List;

public class TotalScore {

	private int score = 0;
	private int errorCount = 0;
	/**
	 * Starts as an empty list that getLg returns directly, so callers can add to it; setLg can
	 * replace it, even with null.
	 */
	private List<MobileScore> lg = new ArrayList<MobileScore>();

	public int getErrorCount() {
		return errorCount;
	}

	public List<MobileScore> getLg() {
		return lg;
	}

	public int getScore() {
		return score;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setLg(List<MobileScore> lg) {
		this.lg = lg;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
