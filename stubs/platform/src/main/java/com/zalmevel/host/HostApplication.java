// Stands in for the host platform.
package com.zalmevel.host;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * Stand-in for the host platform: the start of the whole program. It scans every
 * {@code com.zalmevel} package; a bean without a name in its annotation is named by its full
 * class name, so same-named classes of different parts live side by side.
 */
@SpringBootApplication(scanBasePackages = "com.zalmevel", nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class HostApplication {

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }
}
