/*
 * Holder for one module-to-label row linking an int index id to a module and front-end submodule,
 * with timestamps and a delete type. It can be built empty or in one step by the seven-argument
 * constructor, and plain getters and setters store values unchanged.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "todo_res_i18n_modulelabel",e10 = "uf_todo_res_i18n_modulelabel")
public class I18nModuleLabel{
    private String id;
    /**
     * An int, so an empty object reads 0 here.
     */
    private int indexid;
    private String module;
    private String frontsecmodule;
    private String create_time;
    private String update_time;
    /**
     * Kept as a String here, whereas I18nLabelIndex uses a boolean delete_type, so values copied
     * between the two need conversion.
     */
    private String delete_type;
    public I18nModuleLabel() {
    }
    /**
     * Arguments are taken by position; create_time, update_time and delete_type are adjacent
     * Strings, so a swapped order compiles and stores the wrong values.
     */
    public I18nModuleLabel(String id, int indexid, String module, String frontsecmodule, String create_time,
            String update_time, String delete_type) {
        super();
        this.id = id;
        this.indexid = indexid;
        this.module = module;
        this.frontsecmodule = frontsecmodule;
        this.create_time = create_time;
        this.update_time = update_time;
        this.delete_type = delete_type;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getIndexid() {
        return indexid;
    }
    public void setIndexid(int indexid) {
        this.indexid = indexid;
    }
    public String getModule() {
        return module;
    }
    public void setModule(String module) {
        this.module = module;
    }
    public String getFrontsecmodule() {
        return frontsecmodule;
    }
    public void setFrontsecmodule(String frontsecmodule) {
        this.frontsecmodule = frontsecmodule;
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
    public String getDelete_type() {
        return delete_type;
    }
    public void setDelete_type(String delete_type) {
        this.delete_type = delete_type;
    }


}
