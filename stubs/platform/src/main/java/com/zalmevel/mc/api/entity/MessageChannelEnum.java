// Stands in for the host platform.
package com.zalmevel.mc.api.entity;

/**
 * Stand-in for the host platform: the channels a system message goes out on.
 */
public enum MessageChannelEnum {
    IM, SMS
}
