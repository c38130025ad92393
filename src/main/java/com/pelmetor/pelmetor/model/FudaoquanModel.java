/*
 * A read-only value holder with only getters and no constructor, so its type, expiry and count are
 * set only when it is deserialized.
 */
package com.pelmetor.pelmetor.model;

import java.io.Serializable;

/**
 * A coupon (辅导券) as the server sends it: type 1 for questions, 2 for homework; expireDate as
 * yyyy-MM-dd; count of coupons of that kind.
 */
public class FudaoquanModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String expireDate;
	private int count;

	public int getType() {
		return type;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public int getCount() {
		return count;
	}
}
