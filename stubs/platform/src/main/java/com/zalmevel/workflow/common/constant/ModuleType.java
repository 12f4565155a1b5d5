// Stands in for the host platform: the modules that workflow requests belong to.
package com.zalmevel.workflow.common.constant;

public enum ModuleType {
    WORKFLOW,
    FNA
}
