package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: a query for the rows of a form, handed over as Base64 JSON: the
 * conditions that all hold, or a tree of them, and the page (pages count from 1; 0 is the first).
 */
@Data
public class Query {

    private List<Condition> conditions;

    private ConditionTreeDto conditionTrees;

    private int pageNo;

    private int pageSize;

    private boolean returnSql;

    private Map<String, Object> ebuilderDataConfig;
}
