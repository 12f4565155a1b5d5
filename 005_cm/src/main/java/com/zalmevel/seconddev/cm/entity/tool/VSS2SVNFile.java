/*
 * Maps one file from a VSS path to an SVN path and records the customer, developer and VSS version
 * with it. Every field is a String with plain accessors.
 */
package com.zalmevel.seconddev.cm.entity.tool;

public class VSS2SVNFile {
	private String id;
	private String VSS_file_fullname;
	private String SVN_file_fullname;
	private String customer;
	private String developer;
	private String vss_version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVSS_file_fullname() {
		return VSS_file_fullname;
	}

	/**
	 * The parameter is spelled vSS_file_fullname, so the assignment needs no this prefix. Because
	 * the getter name starts with two capitals, JavaBeans rules name the property
	 * VSS_file_fullname.
	 */
	public void setVSS_file_fullname(String vSS_file_fullname) {
		VSS_file_fullname = vSS_file_fullname;
	}

	public String getSVN_file_fullname() {
		return SVN_file_fullname;
	}

	public void setSVN_file_fullname(String sVN_file_fullname) {
		SVN_file_fullname = sVN_file_fullname;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getVss_version() {
		return vss_version;
	}

	public void setVss_version(String vss_version) {
		this.vss_version = vss_version;
	}


}
