package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: a tree of form query conditions. A parent joins its children
 * with its relationship ({@code or}, else all must hold); a leaf is one condition like
 * {@link Condition}.
 */
@Data
public class ConditionTreeDto {

    private String relationship;

    private Boolean isParent;

    private List<ConditionTreeDto> conditionList;

    private String objId;

    private String conditionId;

    private String compareType;

    private String conditionValue;
}
