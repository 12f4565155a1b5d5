/*
 * Mutable holder for one label index row. It combines the index's own data (indexid, module,
 * indexdesc, creator, timestamps, delete_type) with many record-state columns such as form, data,
 * flow, status, classification and tenant fields. Almost every field is a String stored and
 * returned as given; delete_type is a boolean and creator a Long. @TableRef pairs the class with
 * two table names, and the accessors add no checks, so unset Strings and creator read null while
 * delete_type reads false.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "todo_res_i18n_labelindex",e10 = "uf_todo_res_i18n_labelindex")
public class I18nLabelIndex{

    private String id;
    private String form_data_id;
    private String data_index;
    /**
     * is_delete is a String and separate from the boolean delete_type below, so setting one leaves
     * the other unchanged.
     */
    private String is_delete;
    private String name;
    private String updater;
    private String is_flow;
    private String flow_id;
    /**
     * This and the other status and flow fields hold free text, and nothing here limits them to
     * known values.
     */
    private String data_status;
    private String current_step;
    private String flow_status;
    private String ft_status;
    private String is_top;
    private String classification;
    private String classification_expire;
    private String dn_first;
    private String multi_path_id;
    private String multi_task_id;
    private String flow_system_number;
    /**
     * The tenant key is stored as plain text and is not checked or used by anything in this class.
     */
    private String tenant_key;
    /**
     * A String here, while I18nLabel and I18nModuleLabel hold indexid as an int, so copying
     * between them needs conversion.
     */
    private String indexid;
    private String module;
    private String indexdesc;
    /**
     * Timestamps are Strings, so no date parsing or validation occurs.
     */
    private String create_time;
    private String update_time;
    /**
     * A primitive boolean, so a record that was never set reads false.
     */
    private boolean delete_type;
    /**
     * A boxed Long, so unlike delete_type it can be null when no creator was set.
     */
    private Long creator;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexid() {
        return indexid;
    }

    public void setIndexid(String indexid) {
        this.indexid = indexid;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getIndexdesc() {
        return indexdesc;
    }

    public void setIndexdesc(String indexdesc) {
        this.indexdesc = indexdesc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * The getter uses the get prefix even though the field is a boolean.
     */
    public boolean getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(boolean delete_type) {
        this.delete_type = delete_type;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getTenant_key() {
        return tenant_key;
    }

    public void setTenant_key(String tenant_key) {
        this.tenant_key = tenant_key;
    }

    public String getForm_data_id() {
        return form_data_id;
    }

    public void setForm_data_id(String form_data_id) {
        this.form_data_id = form_data_id;
    }

    public String getData_index() {
        return data_index;
    }

    public void setData_index(String data_index) {
        this.data_index = data_index;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdater() {
        return updater;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    public String getIs_flow() {
        return is_flow;
    }

    public void setIs_flow(String is_flow) {
        this.is_flow = is_flow;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public String getData_status() {
        return data_status;
    }

    public void setData_status(String data_status) {
        this.data_status = data_status;
    }

    public String getCurrent_step() {
        return current_step;
    }

    public void setCurrent_step(String current_step) {
        this.current_step = current_step;
    }

    public String getFlow_status() {
        return flow_status;
    }

    public void setFlow_status(String flow_status) {
        this.flow_status = flow_status;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getClassification_expire() {
        return classification_expire;
    }

    public void setClassification_expire(String classification_expire) {
        this.classification_expire = classification_expire;
    }

    public String getDn_first() {
        return dn_first;
    }

    public void setDn_first(String dn_first) {
        this.dn_first = dn_first;
    }

    public String getMulti_path_id() {
        return multi_path_id;
    }

    public void setMulti_path_id(String multi_path_id) {
        this.multi_path_id = multi_path_id;
    }

    public String getMulti_task_id() {
        return multi_task_id;
    }

    public void setMulti_task_id(String multi_task_id) {
        this.multi_task_id = multi_task_id;
    }

    public String getFlow_system_number() {
        return flow_system_number;
    }

    public void setFlow_system_number(String flow_system_number) {
        this.flow_system_number = flow_system_number;
    }

    public String getFt_status() {
        return ft_status;
    }

    public void setFt_status(String ft_status) {
        this.ft_status = ft_status;
    }
}
