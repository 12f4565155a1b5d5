/*
 * Empty CEBaseVO subtype; TableRef names one table, identical for e9 and e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "uf_mkfzr",e10 = "uf_mkfzr")
public class E10xgmkVO extends CEBaseVO {
}
