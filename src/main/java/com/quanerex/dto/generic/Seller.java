/*
 * Plain holder for a seller's id, nickname and car-dealer flag, with no checks on any value.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * The seller of an item, as sent inside the item.
 */
public class Seller implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so a missing id stays null; unboxing it without a check throws.
	 */
	private Long id;
	private String nickname;
	/**
	 * Primitive, so it reads false unless set.
	 */
	private boolean carDealer;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isCarDealer() {
		return carDealer;
	}

	public void setCarDealer(boolean carDealer) {
		this.carDealer = carDealer;
	}

}
