/*
 * Loads the host application and fetches demoService by bean name, checking that its demo call
 * answers "request success".
 */
package com.zalmevel.seconddev.njwebservice;

import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(classes = HostApplication.class)
class DemoServiceTest {

    @Autowired
    private ApplicationContext context;

    @Test
    void demoServiceAnswersByItsBeanName() {
        // The lookup is by name with a cast, so the test fails if the bean is renamed or is of
        // another type.
        DemoService service = (DemoService) context.getBean("demoService");
        assertEquals("request success", service.demo("anything"));
    }
}
