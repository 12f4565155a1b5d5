/*
 * Holds one field definition from the table dictionary; the snake_case names match the JSON keys.
 * The type code arrives as text and must be parsed to an int before DbFieldTypeConstant can use
 * it.
 */
package com.zalmevel.seconddev.cm.entity.tool;

/**
 * 表字典中的字段定义（uf_todo_tool_e10_table.fieldInfo 的 JSON 数组元素）
 */
public class DbField {

    private String column_name;

    private String column_desc;

    /**
     * A numeric code in text form, such as "1" or "13"; pass it through Integer.parseInt before
     * giving it to DbFieldTypeConstant.
     */
    private String data_type;

    private String length;

    private String default_value;

    /**
     * These flags are primitive booleans, so a flag that is never set stays false.
     */
    private boolean is_primary_key;

    private boolean is_foreign_key;

    private boolean is_not_null;

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getColumn_desc() {
        return column_desc;
    }

    public void setColumn_desc(String column_desc) {
        this.column_desc = column_desc;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getDefault_value() {
        return default_value;
    }

    public void setDefault_value(String default_value) {
        this.default_value = default_value;
    }

    public boolean isIs_primary_key() {
        return is_primary_key;
    }

    public void setIs_primary_key(boolean is_primary_key) {
        this.is_primary_key = is_primary_key;
    }

    public boolean is_foreign_key() {
        return is_foreign_key;
    }

    public void setIs_foreign_key(boolean is_foreign_key) {
        this.is_foreign_key = is_foreign_key;
    }

    public boolean is_not_null() {
        return is_not_null;
    }

    public void setIs_not_null(boolean is_not_null) {
        this.is_not_null = is_not_null;
    }
}
