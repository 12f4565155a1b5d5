/*
 * Shared status codes: "1" for success, "0" for failure where processing continues.
 */
package com.zalmevel.seconddev.cm.action;

public interface Action {

	   String SUCCESS = "1";
	   String FAILURE_AND_CONTINUE = "0";

}
