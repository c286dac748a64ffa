/*
 * Holds a score type id and its safe-drive score, and can nest further Score objects in scoreList.
 */
package com.sysabex.model;

import java.util.List;

public class Score {
	private float scoreTypeId = 0;
	private float safeDriveScore = 0;
	/**
	 * Has no initial value, so getScoreList returns null until setScoreList is called.
	 */
	private List<Score> scoreList;

	public float getSafeDriveScore() {
		return safeDriveScore;
	}

	public List<Score> getScoreList() {
		return scoreList;
	}

	public float getScoreTypeId() {
		return scoreTypeId;
	}

	public void setSafeDriveScore(float safeDriveScore) {
		this.safeDriveScore = safeDriveScore;
	}

	public void setScoreList(List<Score> scoreList) {
		this.scoreList = scoreList;
	}

	public void setScoreTypeId(float scoreTypeId) {
		this.scoreTypeId = scoreTypeId;
	}
}
