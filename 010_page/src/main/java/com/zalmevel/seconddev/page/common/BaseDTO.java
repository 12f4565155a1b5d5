package com.zalmevel.seconddev.page.common;

/**
 * The value type of a form's browser field.
 */
public class BaseDTO {
}
