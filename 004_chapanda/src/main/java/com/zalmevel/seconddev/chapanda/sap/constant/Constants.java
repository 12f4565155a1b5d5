package com.zalmevel.seconddev.chapanda.sap.constant;

public class Constants {
    public static String TENANT_KEY = "t024j0gfn0";
    public static String SysUserId = "1167276462243069953";

    public static String cosCenterTable = "uf_cos_center";

    public static String sapHost = "http://10.10.7.237:50000";
    public static String queryIF311 = "/RESTAdapter/OA/IF311";

    public static String hrmDepartmentCustomTable = "ft_1154218872715993098";

    public static String hrmLegalEntity = "uf_legal_entity";

    public static String Username = "<SAP_USERNAME>";
    public static String Password = "<SAP_PASSWORD>";


}
