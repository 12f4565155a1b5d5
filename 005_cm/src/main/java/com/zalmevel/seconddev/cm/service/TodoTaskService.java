/*
 * Declares submission of a modify note from a parameter map, with an overload adding a batch flag.
 */
package com.zalmevel.seconddev.cm.service;

import java.util.Map;

public interface TodoTaskService {

    public Map<String, Object> submitModifyNote(Map<String, Object> parmanue);

    public Map<String, Object> submitModifyNote(Map<String, Object> parmanue, boolean isBatch);
}
