// Stands in for the host platform.
package com.zalmevel.teams.client;

/** The kind of client that a request came from, as the comment table's client column holds it. */
public enum Client {
    pc, mobile
}
