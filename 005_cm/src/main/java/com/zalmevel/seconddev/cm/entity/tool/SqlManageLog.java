/*
 * Holds one row of a log of managed SQL files as a plain mutable bean. Every column is a String
 * field with a matching getter and setter, and nothing is validated or converted. A caller fills
 * the object through the setters and reads it back through the getters, and no accessor depends on
 * another. The class annotation links the bean to two table names.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

/**
 * Two table names are given, keyed e9 and e10, and the e10 name is the e9 name with a uf_ prefix.
 * Renaming one without the other lets the pair drift apart for whatever code reads this
 * annotation.
 */
@TableRef(e9="TODO_TOOL_SqlManage_Log",e10="uf_TODO_TOOL_SqlManage_Log")
public class SqlManageLog {
	/**
	 * The key is a String here, not a number, so no ordering or numeric range is implied and any
	 * text, including null, is accepted.
	 */
	private String id;
	private String filename;
	private String filetype;
	private String dbtype;
	private String systemid;
	private String aboutqc;
	private String sqlserver;
	private String oracle;
	private String userid;
	/**
	 * The creation date is kept as text with no format enforced, so a reader must parse it and a
	 * malformed value goes unnoticed until then.
	 */
	private String createdate;
	private String operatetype;
	private String systemname;
	/**
	 * Kept apart from userid. The underscore carries into the accessor names getUserid_bak and
	 * setUserid_bak, which gives a bean property named userid_bak.
	 */
	private String userid_bak;
	private String mysql;
	private String dm;
	private String st;
	private String jc;
	private String gs;
	private String pg;
	/**
	 * Stored beside filename, but no link between the two is kept here, so setting one leaves the
	 * other unchanged.
	 */
	private String rel_filename;
	private String note;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getSystemid() {
		return systemid;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}

	public String getAboutqc() {
		return aboutqc;
	}

	public void setAboutqc(String aboutqc) {
		this.aboutqc = aboutqc;
	}

	public String getSqlserver() {
		return sqlserver;
	}

	public void setSqlserver(String sqlserver) {
		this.sqlserver = sqlserver;
	}

	public String getOracle() {
		return oracle;
	}

	public void setOracle(String oracle) {
		this.oracle = oracle;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getOperatetype() {
		return operatetype;
	}

	public void setOperatetype(String operatetype) {
		this.operatetype = operatetype;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public String getUserid_bak() {
		return userid_bak;
	}

	public void setUserid_bak(String userid_bak) {
		this.userid_bak = userid_bak;
	}

	public String getMysql() {
		return mysql;
	}

	public void setMysql(String mysql) {
		this.mysql = mysql;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getRel_filename() {
		return rel_filename;
	}

	public void setRel_filename(String rel_filename) {
		this.rel_filename = rel_filename;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public String getGs() {
		return gs;
	}

	public void setGs(String gs) {
		this.gs = gs;
	}

	public String getPg() {
		return pg;
	}

	public void setPg(String pg) {
		this.pg = pg;
	}
}
