package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Stand-in for the host platform: the type that a statement's parameter is bound as.
 */
public enum SqlParamType {
    VARCHAR
}
