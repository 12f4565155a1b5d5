/*
 * Maps each personnel status code string to a display label, and finds a label by scanning the
 * constants in declaration order.
 */
package com.zalmevel.seconddev.portal.enums;

/**
 * 员工状态
 */
public enum PersonnelStatusEnum {

    TRY_OUT("1", "试用"),
    TRY_OUT_DELAY("2", "试用延期"),
    FORMAL("3", "正式"),
    TEMPORARY("4", "临时"),
    INTERNSHIP("5", "实习"),
    LEAVE("6", "离职"),
    RETIRED("7", "退休"),
    INVALID("9", "解聘"),
    QUIT("10", "无效");


    private String value;
    private String showName;

    PersonnelStatusEnum(String value, String showName) {
        this.value = value;
        this.showName = showName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changes the one shared enum constant, so every later lookup anywhere in the program sees the
     * new code.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * 根据枚举值获取名称，未匹配时返回空串
     *
     * @param value
     * @return
     */
    public static String getShowNameByValue(String value) {
        // Returns the first match's label, so "8" gives "" because no constant has that code; a
        // null value never matches, since equalsIgnoreCase(null) is false.
        for (PersonnelStatusEnum personnelStatusEnum : values()) {
            if (personnelStatusEnum.getValue().equalsIgnoreCase(value)) {
                return personnelStatusEnum.getShowName();
            }
        }

        return "";
    }
}
