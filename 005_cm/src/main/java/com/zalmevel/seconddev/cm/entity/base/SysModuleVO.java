package com.zalmevel.seconddev.cm.entity.base;

/**
 * 系统模块数据
 */
public class SysModuleVO extends CEBaseVO {
}
