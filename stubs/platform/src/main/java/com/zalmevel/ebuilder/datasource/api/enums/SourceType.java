package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Stand-in for the host platform: the kind of data source that SQL runs on. Here every kind runs
 * on the one DataSource.
 */
public enum SourceType {
    LOGIC, FORM, EXTERNAL
}
