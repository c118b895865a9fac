/*
 * Plain holder for one rating value tied to an order line and a rating criterion by their text
 * ids; OrderItemRatingDao builds it through the three-argument constructor and through the
 * setters.
 */
package com.belvira.dao;

/**
 * An order line's value for one rating criterion.
 */
public class OrderItemRating {

	/**
	 * Boxed so that an unset value stays null and is stored as SQL NULL.
	 */
	private Double ratingValue;
	private String OrderItem_fID;
	private String Rating_fID;

	public OrderItemRating() {
	}

	public OrderItemRating(Double ratingValue, String OrderItem_fID, String Rating_fID) {
		this.ratingValue = ratingValue;
		this.OrderItem_fID = OrderItem_fID;
		this.Rating_fID = Rating_fID;
	}

	public Double getRatingValue() {
		return ratingValue;
	}

	public void setRatingValue(Double ratingValue) {
		this.ratingValue = ratingValue;
	}

	public String getOrderItem_fID() {
		return OrderItem_fID;
	}

	public void setOrderItem_fID(String OrderItem_fID) {
		this.OrderItem_fID = OrderItem_fID;
	}

	public String getRating_fID() {
		return Rating_fID;
	}

	public void setRating_fID(String Rating_fID) {
		this.Rating_fID = Rating_fID;
	}

}
