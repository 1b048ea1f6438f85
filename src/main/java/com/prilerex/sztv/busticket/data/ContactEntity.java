/*
 * Plain Serializable holder for one passenger's record id, name, identity number, phone and
 * insurance policy number, with a getter and setter per field.
 */
package com.prilerex.sztv.busticket.data;

import java.io.Serializable;

/**
 * 乘车人（联系人）
 */
public class ContactEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * ContactChoiceFragment calls equals on this value to restore earlier ticks, so it must be
	 * non-null for previously chosen passengers.
	 */
	private String personId;
	private String phoneNubmer;
	private String insurance_policyno;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPhoneNubmer() {
		return phoneNubmer;
	}

	public void setPhoneNubmer(String phoneNubmer) {
		this.phoneNubmer = phoneNubmer;
	}

	public String getInsurance_policyno() {
		return insurance_policyno;
	}

	public void setInsurance_policyno(String insurance_policyno) {
		this.insurance_policyno = insurance_policyno;
	}
}
