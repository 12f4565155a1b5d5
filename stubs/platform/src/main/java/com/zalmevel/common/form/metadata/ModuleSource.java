// Stands in for the host platform.
package com.zalmevel.common.form.metadata;

/**
 * Stand-in for the host platform: the module that a picked record comes from.
 */
public enum ModuleSource {
    workflow, ebuilder, hrm, document
}
