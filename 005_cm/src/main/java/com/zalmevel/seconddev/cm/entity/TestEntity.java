package com.zalmevel.seconddev.cm.entity;

/**
 * 测试类
 *
 */
public class TestEntity {
}
