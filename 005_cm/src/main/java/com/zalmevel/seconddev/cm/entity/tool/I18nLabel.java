/*
 * Mutable holder for one internationalized label row with its index id, module, submodule,
 * front-end flag, text, language, timestamps, delete type and two environment flags. It can be
 * built empty and filled through setters, or filled in one step by the twelve-argument
 * constructor. The int fields default to 0 when never assigned, and the timestamps are plain
 * Strings.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "todo_res_i18n_label",e10 = "uf_todo_res_i18n_label")
public class I18nLabel {
    private String id;
    /**
     * An int here, so a missing index reads 0, unlike the String index ids in HtmlLabelIndex and
     * I18nLabelIndex.
     */
    private int indexid;
    private String module;
    private String secmodule;
    private int isfront;
    private String labelname;
    private String languageid;
    /**
     * Both timestamps are Strings with no parsing, so ordering them compares text.
     */
    private String create_time;
    private String update_time;
    private String deletetype;
    /**
     * With the no-argument constructor this stays 0, which by the comment above means the label
     * reads as absent from production until set.
     */
    private int isexisted_env;//生产环境是否存在：0：不存在, 1：存在
    private int isfront_env;//生产环境是否是前端：0：非，1：是

    /**
     * Leaves every String null and every int 0, so callers fill fields through setters.
     */
    public I18nLabel() {

    }
    /**
     * Arguments are assigned strictly by position; since create_time, update_time and deleteType
     * are adjacent Strings, passing them in the wrong order still compiles and stores swapped
     * values.
     */
    public I18nLabel(String id, int indexid, String module, String secmodule, int isfront, String labelname,
            String languageid, String create_time, String update_time, String deleteType, int isexisted_env,
            int isfront_env) {
        super();
        this.id = id;
        this.indexid = indexid;
        this.module = module;
        this.secmodule = secmodule;
        this.isfront = isfront;
        this.labelname = labelname;
        this.languageid = languageid;
        this.create_time = create_time;
        this.update_time = update_time;
        // The constructor parameter is deleteType, but it fills the field deletetype read by
        // getDeletetype.
        this.deletetype = deleteType;
        this.isexisted_env = isexisted_env;
        this.isfront_env = isfront_env;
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

    public String getSecmodule() {
        return secmodule;
    }

    public void setSecmodule(String secmodule) {
        this.secmodule = secmodule;
    }

    public int getIsfront() {
        return isfront;
    }

    public void setIsfront(int isfront) {
        this.isfront = isfront;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public String getLanguageid() {
        return languageid;
    }

    public void setLanguageid(String languageid) {
        this.languageid = languageid;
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

    public String getDeletetype() {
        return deletetype;
    }

    public void setDeletetype(String deletetype) {
        this.deletetype = deletetype;
    }
    public int getIsexisted_env() {
        return isexisted_env;
    }

    public void setIsexisted_env(int isexisted_env) {
        this.isexisted_env = isexisted_env;
    }

    public int getIsfront_env() {
        return isfront_env;
    }
    public void setIsfront_env(int isfront_env) {
        this.isfront_env = isfront_env;
    }
}
