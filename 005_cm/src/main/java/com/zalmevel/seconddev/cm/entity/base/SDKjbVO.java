/*
 * Adds nothing to CEBaseVO; TableRef gives one table name for both e9 and e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "uf_SDKjb",e10 = "uf_SDKjb")
public class SDKjbVO extends CEBaseVO {
}
