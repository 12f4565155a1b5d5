/*
 * Carries connection details for one virtual machine: its address and name plus four
 * username/password pairs, for root, test, database and SMB access. All ten values are Strings
 * with plain getters and setters and no checks. Any pair may therefore be only half filled, for
 * example a username with a null password.
 */
package com.zalmevel.seconddev.cm.entity.tool;

public class VMInfoVO {
	/**
	 * Not parsed or validated. Any text, including a host name or an empty string, is returned
	 * exactly as set.
	 */
	private String ip;
	/**
	 * The name is independent of ip, and nothing here looks one up from the other.
	 */
	private String vmName;
	private String usernameRoot;
	private String passwordRoot;
	private String usernameTest;
	private String passwordTest;
	private String usernameDb;
	private String passwordDb;
	private String usernameSmb;
	private String passwordSmb;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getUsernameRoot() {
		return usernameRoot;
	}

	public void setUsernameRoot(String usernameRoot) {
		this.usernameRoot = usernameRoot;
	}

	public String getPasswordRoot() {
		return passwordRoot;
	}

	public void setPasswordRoot(String passwordRoot) {
		this.passwordRoot = passwordRoot;
	}

	public String getUsernameTest() {
		return usernameTest;
	}

	public void setUsernameTest(String usernameTest) {
		this.usernameTest = usernameTest;
	}

	public String getPasswordTest() {
		return passwordTest;
	}

	public void setPasswordTest(String passwordTest) {
		this.passwordTest = passwordTest;
	}

	public String getUsernameDb() {
		return usernameDb;
	}

	public void setUsernameDb(String usernameDb) {
		this.usernameDb = usernameDb;
	}

	public String getPasswordDb() {
		return passwordDb;
	}

	public void setPasswordDb(String passwordDb) {
		this.passwordDb = passwordDb;
	}

	public String getUsernameSmb() {
		return usernameSmb;
	}

	public void setUsernameSmb(String usernameSmb) {
		this.usernameSmb = usernameSmb;
	}

	public String getPasswordSmb() {
		return passwordSmb;
	}

	public void setPasswordSmb(String passwordSmb) {
		this.passwordSmb = passwordSmb;
	}
}
