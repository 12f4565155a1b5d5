/*
 * Spring bean named demoService whose demo method ignores its argument and returns a fixed string.
 */
package com.zalmevel.seconddev.njwebservice;

import org.springframework.stereotype.Service;

@Service(value = "demoService")
public class DemoService {
    public String demo(String param) {
        return "request success";
    }
}
