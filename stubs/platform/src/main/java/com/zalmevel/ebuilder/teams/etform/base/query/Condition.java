package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

/**
 * Stand-in for the host platform: one condition of a form query: the field (field id or column),
 * the comparison ({@code eq}, {@code neq}, {@code like}, {@code gt}, {@code ge}, {@code lt},
 * {@code le}, {@code in}) and the value.
 */
@Data
public class Condition {

    private String conditionId;

    private String compareType;

    private String conditionValue;
}
