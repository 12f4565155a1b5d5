package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Stand-in for the host platform: the kind of a form field, matched by its value against the
 * {@code field_type} of the host's {@code form_field} rows.
 */
public enum FieldType {
    TEXT("text"), NUMBER("number"), DATE("date"), SELECT("select"), BROWSER("browser");

    private final String value;

    FieldType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
