package com.zalmevel.seconddev.cm.constants;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class CusEnvConstants {
}
