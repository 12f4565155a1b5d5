/*
 * Holder for one label text row keyed by index id and language, with plain getters and setters.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "TODO_RES_HtmlLabelInfo", e10 = "uf_TODO_RES_HtmlLabelInfo")
public class HtmlLabelInfo {
    private String indexid;//id

    private String labelname;//标签名称

    /**
     * Stored as a String, so a language such as 7 is matched as the text "7", and nothing here
     * rejects other values.
     */
    private String languageid;//语言 7中文、9英文、12繁体


    public String getIndexid() {
        return indexid;
    }

    public void setIndexid(String indexid) {
        this.indexid = indexid;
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
}
