/*
 * Empty CEBaseVO subtype; its TableRef supplies one table name for e9 and one for e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "CE_SysVersion",e10 = "uf_CE_SysVersion")
public class CESysVersionVO extends CEBaseVO{
}
