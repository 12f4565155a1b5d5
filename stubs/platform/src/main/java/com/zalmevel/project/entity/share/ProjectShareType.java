// Stands in for the host platform.
package com.zalmevel.project.entity.share;

/** How a project share entry was given. */
public enum ProjectShareType {
    custom
}
