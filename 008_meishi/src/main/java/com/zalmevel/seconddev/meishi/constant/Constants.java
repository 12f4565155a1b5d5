/*
 * Holds the tenant key that the controllers and the workflow action pass on to their services and
 * DAO queries.
 */
package com.zalmevel.seconddev.meishi.constant;

public class Constants {

    public static String TENANT_KEY ="tt4ysjaz41";

}
