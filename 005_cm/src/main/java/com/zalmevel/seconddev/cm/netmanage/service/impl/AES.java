package com.zalmevel.seconddev.cm.netmanage.service.impl;

/**
 * SKELETON
 */
public class AES {
}
