package com.zalmevel.ebuilder.datasource.api.conn;

/**
 * Stand-in for the host platform: a record set on the data source that the id names. Every data
 * source is the one DataSource here.
 */
public class RecordSetDataSource {

    private final String dataSourceId;

    public RecordSetDataSource(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}
