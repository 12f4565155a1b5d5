package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

/**
 * Adds a pname column to the base fields; TableRef names the E9 table and the E10 table this
 * record maps to.
 */
@TableRef(e9 = "CE_NonstandardFunction", e10 = "uf_CE_NonstandardFunction")
public class NonstandardFunctionVO extends CEBaseVO {

    private String pname;

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }
}
