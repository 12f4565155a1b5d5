// Stands in for the host platform.
package com.zalmevel.mc.api.entity;

/**
 * Stand-in for the host platform: the event that a system message tells of.
 */
public enum MessageEvent {
    CREATE, NOTIFY
}
