package com.zalmevel.seconddev.cm.entity.cus;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class CusOperateRecLogEntity {
}
