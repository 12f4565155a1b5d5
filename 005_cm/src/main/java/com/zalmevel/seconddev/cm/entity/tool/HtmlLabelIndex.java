/*
 * Three-field holder for a label index row: an int id, a description and a label id kept as text,
 * each with a plain getter and setter.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "TODO_RES_HtmlLabelIndex",e10 = "uf_TODO_RES_HtmlLabelIndex")
public class HtmlLabelIndex {
    /**
     * A primitive int, so an unsaved object reads 0.
     */
    private int id;//自增ID

    private String indexdesc;//标签索引描述

    /**
     * Held as a String here, while I18nLabel keeps its index id as an int, so moving values
     * between them needs a conversion.
     */
    private String indexId;//标签ID,对应数据库的中英繁标签ID


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndexdesc() {
        return indexdesc;
    }

    public void setIndexdesc(String indexdesc) {
        this.indexdesc = indexdesc;
    }


    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }


}
