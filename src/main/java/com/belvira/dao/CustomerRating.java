/*
 * Plain holder of one rating value linking a customer to a rating criterion by their id strings;
 * CustomerRatingDao builds it through the three-argument constructor, and any field may be null.
 */
package com.belvira.dao;

/**
 * A customer's value for one rating criterion.
 */
public class CustomerRating {

	private Double ratingValue;
	private String Customer_fID;
	private String Rating_fID;

	public CustomerRating() {
	}

	/**
	 * Argument order matches columns 0 to 2 read by CustomerRatingDao.readEntity.
	 */
	public CustomerRating(Double ratingValue, String Customer_fID, String Rating_fID) {
		this.ratingValue = ratingValue;
		this.Customer_fID = Customer_fID;
		this.Rating_fID = Rating_fID;
	}

	public Double getRatingValue() {
		return ratingValue;
	}

	public void setRatingValue(Double ratingValue) {
		this.ratingValue = ratingValue;
	}

	public String getCustomer_fID() {
		return Customer_fID;
	}

	public void setCustomer_fID(String Customer_fID) {
		this.Customer_fID = Customer_fID;
	}

	public String getRating_fID() {
		return Rating_fID;
	}

	public void setRating_fID(String Rating_fID) {
		this.Rating_fID = Rating_fID;
	}

}
