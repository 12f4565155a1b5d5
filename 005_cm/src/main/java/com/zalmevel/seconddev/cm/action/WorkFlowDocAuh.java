/*
 * Declares an empty class with no fields or methods.
 */
package com.zalmevel.seconddev.cm.action;

public class WorkFlowDocAuh {
}
