/*
 * Empty CEBaseVO subtype set apart only by its TableRef e9 and e10 names.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "CE_JDKVersion",e10 = "uf_CE_JDKVersion")
public class JDKVersionVO extends CEBaseVO {
}
