/*
 * Simple holder for a rating criterion's text id and name, filled by RatingDao through the
 * two-argument constructor and the setters.
 */
package com.belvira.dao;

/**
 * A rating criterion.
 */
public class Rating {

	private String systemID;
	private String name;

	public Rating() {
	}

	public Rating(String systemID, String name) {
		this.systemID = systemID;
		this.name = name;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
