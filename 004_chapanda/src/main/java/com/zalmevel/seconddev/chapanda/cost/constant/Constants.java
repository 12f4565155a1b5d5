package com.zalmevel.seconddev.chapanda.cost.constant;

public class Constants {
    public static String TENANT_KEY = "YOUR_TENANT_KEY";
    public static String HrmHost = "https://hrtest.example";
}
