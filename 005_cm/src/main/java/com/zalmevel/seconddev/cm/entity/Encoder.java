package com.zalmevel.seconddev.cm.entity;

/**
 * SKELETON
 */
public class Encoder {
}
