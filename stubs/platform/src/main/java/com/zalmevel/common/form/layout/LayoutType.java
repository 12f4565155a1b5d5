// Stands in for the host platform.
package com.zalmevel.common.form.layout;

/**
 * Stand-in for the host platform: the device that a layout is made for.
 */
public enum LayoutType {
    pc, mobile
}
