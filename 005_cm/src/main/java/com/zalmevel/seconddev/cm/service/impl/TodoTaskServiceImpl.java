/*
 * Spring service whose one-argument submitModifyNote hands its map to the two-argument form with
 * path decoding set to true. The two-argument form returns null for any input.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.seconddev.cm.service.TodoTaskService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TodoTaskServiceImpl implements TodoTaskService {

    @Override
    public Map<String, Object> submitModifyNote(Map<String, Object> params) {
        return submitModifyNote(params,true);
    }

    @Override
    public Map<String, Object> submitModifyNote(Map<String, Object> params,boolean isNeedPathDecode) {
        return null;
    }

}
