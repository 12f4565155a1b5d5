/*
 * Empty CEBaseVO subtype whose TableRef gives the same table name for e9 and e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "uf_wfwlb_dt1",e10 = "uf_wfwlb_dt1")
public class E10dependencyVO extends CEBaseVO {
}
