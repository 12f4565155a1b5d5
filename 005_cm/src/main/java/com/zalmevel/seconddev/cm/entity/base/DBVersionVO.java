/*
 * Adds nothing to CEBaseVO beyond the TableRef names for e9 and e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "CE_DBVersion",e10 = "uf_CE_DBVersion")
public class DBVersionVO extends CEBaseVO {
}
