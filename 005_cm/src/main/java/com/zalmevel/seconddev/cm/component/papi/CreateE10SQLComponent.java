/*
 * Returns a success result carrying an empty string, whatever parameters are passed in.
 */
package com.zalmevel.seconddev.cm.component.papi;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class CreateE10SQLComponent {


    public WeaResult execute(@RequestParam Map<String, Object> params) {
        return WeaResult.success("");
    }


}
