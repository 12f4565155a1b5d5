/*
 * Empty CEBaseVO subtype; only its TableRef e9 and e10 names set it apart.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "CE_OSVersion",e10 = "uf_CE_OSVersion")
public class CEOSVersionVO extends CEBaseVO {
}
