/*
 * Prints the part of a decimal string before its dot, 217566.
 */
package com.zalmevel.seconddev.cm.biz.tool;

public class test {

    public static void main(String[] args) {
        String value = "217566.0";

        System.out.println(value.split("\\.")[0]) ;

    }
}
