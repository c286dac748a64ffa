/*
 * Carries an alias, a user score, an average company score, a user row number, a total row count
 * and a list of PerformanceEvent entries. Only the alias getter replaces a missing value, with "".
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class DrivePerformance {

    private String alias = "";
    private int userScore = 0;
    private int avgCompanyScore = 0;
    private int userRowNumber = 0;
    private int totalRow = 0;
    /**
     * Package-private and starts as an empty list; setEvents stores the given list as is, so
     * getEvents returns null after setEvents(null) and callers share the same list object.
     */
    List<PerformanceEvent> events = new ArrayList<>();

    public String getAlias() {
        return Config.isNotNull(alias) ? alias : "";
    }

    public int getAvgCompanyScore() {
        return avgCompanyScore;
    }

    public List<PerformanceEvent> getEvents() {
        return events;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public int getUserRowNumber() {
        return userRowNumber;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvgCompanyScore(int avgCompanyScore) {
        this.avgCompanyScore = avgCompanyScore;
    }

    public void setEvents(List<PerformanceEvent> events) {
        this.events = events;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public void setUserRowNumber(int userRowNumber) {
        this.userRowNumber = userRowNumber;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }


}
