/*
 * Adds nothing to CEBaseVO; TableRef uses one shared table name for e9 and e10.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "uf_yysjkmc",e10 = "uf_yysjkmc")
public class E10yysjkmcVO extends CEBaseVO {
}
