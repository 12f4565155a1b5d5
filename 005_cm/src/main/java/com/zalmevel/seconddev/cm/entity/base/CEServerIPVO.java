package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

/**
 * 服务端
 */
@TableRef(e9 = "CE_ServerIP",e10 = "uf_CE_ServerIP")
public class CEServerIPVO extends CEBaseVO{
}
