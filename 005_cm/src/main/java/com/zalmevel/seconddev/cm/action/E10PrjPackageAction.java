package com.zalmevel.seconddev.cm.action;

/**
 * Names the log of the E10 project package actions (E10PrjPackageAuthorityAction,
 * E10PrjPackageCheckAction).
 */
public class E10PrjPackageAction {
}
