/*
 * Adds nothing to CEBaseVO except its TableRef table names under e9 and e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "CE_ASVersion",e10 = "uf_CE_ASVersion")
public class AsVersionVO extends CEBaseVO {
}
