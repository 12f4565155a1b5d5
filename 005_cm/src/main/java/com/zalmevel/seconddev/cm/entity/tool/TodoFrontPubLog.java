/*
 * Describes one push or build record as a mutable bean. It holds project and branch details,
 * version and hash values, build job details, status and error text, and the users involved.
 * Almost every value is a String, including coded flags, so values such as 0/1 or 1/2/3 are stored
 * as text and never checked. Only id, build_num and create_time have other types, and when Jackson
 * writes this bean to JSON, id becomes a string. Callers fill the bean through setters and read it
 * through getters, and no method depends on another.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.seconddev.cm.annotation.TableRef;

import java.util.Date;

/**
 * As with the other log entity, the e10 table name is the e9 name with a uf_ prefix, so the two
 * must be renamed together.
 */
@TableRef(e9="todo_front_pub_log",e10="uf_todo_front_pub_log")
public class TodoFrontPubLog {
	
	
	/**
     *主键id
     */
	@JsonSerialize(using = ToStringSerializer.class)//序列化为字符串
    private Long id;
    /**
     * 项目id 实际项目id
     */
    private String project_id;
    /**
     * 项目名称
     */
    private String project_name;
    /**
     * 推送分支名  用户自己选择的分支
     */
    private String branch_name;
    /**
     * 推送jar 包对应的 客户
     */
    private String rel_customer;
    /**
     * 知识库版本
     */
    private String kb_version;
    /**
     * @Description:版本提供方,0-手动,1-接口,2-web端
     */
    private String dependency;
    /**
     * @Description:依赖服务名
     */
    private String dependency_name;
    /**
     * 改动jar 包版本
     */
    private String jar_version;
    /**
     * @Description:变更类型 1-提交镜像,2-推送分支,3-直推jar
     */
    private String modify_type;
    /**
     * 破坏性版本 0-否  1-是
     */
    private String destructive_version;
    /**
     * 是否ts  0-否  1-是
     */
    private String need_ts;
    /**
     * 需求版本 OA需求号  多个逗号隔开
     */
    private String demand_version;
    /**
     * 缺陷版本 OA 缺陷号
     */
    private String bug_version;

    /**
     * 操作类型  vss    jenkins 
     */
    
    private String operate_type;
    
    /**
     * 构建日志获取路径
     */
    private String build_log_url;
    
    /**
     * jenkins 任务名称
     */
    private String job_name;
    
    /**
     * @Description:构建编号
     */
    private int build_num;
    
    /**
     * @Description:关联日志id
     */
    private String log_id;
    /**
     * The creator's user id, held apart from userid and confirm_userid below. Nothing here ties
     * the three together or requires any of them to be set.
     */
    private String create_userid;

    /**
     * The only date field. The getter returns the same java.util.Date instance that was set, so
     * changing the returned object changes this record too.
     */
    private Date create_time;

    /**
     * Free text, with no set of allowed status values defined in this class.
     */
    private String status;
    /**
     * 错误描述
     */
    private String msg;
    
    /**
     * Plain text notes with no length limit or format checked here.
     */
    private String modify_note;
    private String effect_note;
    /**
     * One of four hash fields, next to precommit_hash, ori_commit_hash and weaparent_hash. Each is
     * set on its own, so the caller must keep them consistent.
     */
    private String commit_hash;
    /** 
     * @Description:GIT提交前的最后一次hash
     */ 
    private String precommit_hash;
    /**
     * @Description:提交镜像原始commit_hash值(非生成资源服过程中改变的commit_hash )
     */
    private String ori_commit_hash;
    /**
     * @Description:weaparent改动后的commithash值
     */
    private String weaparent_hash;
    
	/**
	 * A second identifier held as text beside the numeric id. Nothing here derives one from the
	 * other.
	 */
	private String uuid;
	
    private String userid;
	/**
	 * The confirming user's id. Its accessors and those of userid come before the id accessors,
	 * which changes nothing about behaviour.
	 */
	private String confirm_userid;
	
	public String getConfirm_userid() {
		return confirm_userid;
	}

	public void setConfirm_userid(String confirm_userid) {
		this.confirm_userid = confirm_userid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Returns the Long as it was set. Only JSON output goes through ToStringSerializer, which
	 * writes a value such as 123 as "123", so clients that read JSON numbers as doubles keep
	 * values above 2^53 exact.
	 */
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getRel_customer() {
        return rel_customer;
    }

    public void setRel_customer(String rel_customer) {
        this.rel_customer = rel_customer;
    }

    public String getKb_version() {
        return kb_version;
    }

    public void setKb_version(String kb_version) {
        this.kb_version = kb_version;
    }

    /**
     * Returns the 0/1 flag as text, for example "1". A check must therefore compare strings with
     * equals, not numbers.
     */
    public String getNeed_ts() {
        return need_ts;
    }

    public void setNeed_ts(String need_ts) {
        this.need_ts = need_ts;
    }

    public String getCreate_userid() {
        return create_userid;
    }

    public void setCreate_userid(String create_userid) {
        this.create_userid = create_userid;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public String getOperate_type() {
        return operate_type;
    }

    public void setOperate_type(String operate_type) {
        this.operate_type = operate_type;
    }

    public String getBuild_log_url() {
        return build_log_url;
    }

    public void setBuild_log_url(String build_log_url) {
        this.build_log_url = build_log_url;
    }

    /**
     * build_num is a primitive int, so a record whose build number was never set reports 0 rather
     * than null. That 0 cannot be told apart from a real build number of 0.
     */
    public int getBuild_num() {
        return build_num;
    }

    public void setBuild_num(int build_num) {
        this.build_num = build_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
    public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getJar_version() {
        return jar_version;
    }

    public void setJar_version(String jar_version) {
        this.jar_version = jar_version;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModify_note() {
        return modify_note;
    }

    public void setModify_note(String modify_note) {
        this.modify_note = modify_note;
    }

    public String getEffect_note() {
        return effect_note;
    }

    public void setEffect_note(String effect_note) {
        this.effect_note = effect_note;
    }

    public String getCommit_hash() {
        return commit_hash;
    }

    public void setCommit_hash(String commit_hash) {
        this.commit_hash = commit_hash;
    }

    /**
     * Returns the provider code from the field comment as a String. Any other text, including
     * null, is accepted as well.
     */
    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public String getDependency_name() {
        return dependency_name;
    }

    public void setDependency_name(String dependency_name) {
        this.dependency_name = dependency_name;
    }

    /**
     * branch_id is declared further down, after these accessors. Java lets a method use a field
     * declared below it, so the field's position changes nothing.
     */
    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getPrecommit_hash() {
        return precommit_hash;
    }

    public void setPrecommit_hash(String precommit_hash) {
        this.precommit_hash = precommit_hash;
    }

    public String getDestructive_version() {
        return destructive_version;
    }

    public void setDestructive_version(String destructive_version) {
        this.destructive_version = destructive_version;
    }

    /**
     * Returns the change-type code as text, for example "3" for a direct jar push. No enum or
     * check limits it to the listed values.
     */
    public String getModify_type() {
        return modify_type;
    }

    public void setModify_type(String modify_type) {
        this.modify_type = modify_type;
    }

    /**
     * May hold several numbers joined by commas, for example "101,102". Splitting the list is left
     * to the caller.
     */
    public String getDemand_version() {
        return demand_version;
    }

    public void setDemand_version(String demand_version) {
        this.demand_version = demand_version;
    }

    public String getBug_version() {
        return bug_version;
    }

    public void setBug_version(String bug_version) {
        this.bug_version = bug_version;
    }

	/**
	 * 所属关联分支ID
	 */
	private String branch_id;
	public String getOri_commit_hash() {
		return ori_commit_hash;
	}

	public void setOri_commit_hash(String ori_commit_hash) {
		this.ori_commit_hash = ori_commit_hash;
	}

	public String getWeaparent_hash() {
		return weaparent_hash;
	}

	public void setWeaparent_hash(String weaparent_hash) {
		this.weaparent_hash = weaparent_hash;
	}
	
}
