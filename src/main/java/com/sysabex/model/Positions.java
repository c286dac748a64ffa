package com.sysabex.model;

import java.util.List;

/**
 * The positions of one trip, kept together for the all-trips map.
 */
public class Positions {

private final List<Position> positionList;

public Positions(List<Position> positionList) {
		this.positionList = positionList;
}

public List<Position> getPositionList() {
		return positionList;
}
}
