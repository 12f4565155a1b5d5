/*
 * Exposes a GET endpoint under two /papi base paths that logs the configured dev.count value at
 * info and error level. It returns a fixed one-entry map in a success result, without any data
 * access.
 */
package com.zalmevel.seconddev.ewn;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/papi/secondev/demo","/papi/secondev/demo1"})
public class PapiDemo {
    private static final Logger log = LoggerFactory.getLogger(PapiDemo.class);

    @Value("${dev.count:10}")
    private String devCount;


    @GetMapping("/queryBySql")
    public WeaResult<Object> queryBySql(@RequestParam String dbName) {

        log.info("-------info------------>{}",devCount);
        log.error("-------error----------->{}",devCount);

        // A raw map holding the single key "1" with value "hello", which makes up the whole
        // response data.
        Map map = new HashMap();
        map.put("1","hello");
        return WeaResult.success(map);
    }
}
