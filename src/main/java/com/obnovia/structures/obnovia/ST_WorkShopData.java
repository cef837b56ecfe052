/*
 * Holds six String values (email, user name, order id, cause, cause detail and name) and declares
 * no constructor, so the implicit one leaves all of them null.
 */
package com.obnovia.structures.obnovia;

public class ST_WorkShopData {

	public String email;
	public String user_name;
	public String order_id;
	public String cause;
	public String detail_cause;
	public String name;

	/**
	 * Accessors are prefixed with get_ or set_ while the fields are not, so get_Email reads email
	 * and set_user_name writes user_name.
	 */
	public String get_Email() {
		return email;
	}

	public String get_cause() {
		return cause;
	}

	public String get_detail_cause() {
		return detail_cause;
	}

	public String get_name() {
		return name;
	}

	public String get_order_id() {
		return order_id;
	}

	public String get_user_name() {
		return user_name;
	}

	public void set_Email(String _email) {
		this.email = _email;
	}

	public void set_cause(String _cause) {
		this.cause = _cause;
	}

	public void set_detail_cause(String _detail_cause) {
		this.detail_cause = _detail_cause;
	}

	public void set_name(String _name) {
		this.name = _name;
	}

	public void set_order_id(String _order_id) {
		this.order_id = _order_id;
	}

	public void set_user_name(String _user_name) {
		this.user_name = _user_name;
	}

}
