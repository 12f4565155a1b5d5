// Stands in for the host platform.
package com.zalmevel.host;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * Registers the parts' MyBatis mappers (the interfaces marked {@code @Mapper}), named by their full
 * class name like the other beans; their SQL is read from the setting
 * {@code mybatis.mapper-locations}.
 */
@Configuration
@MapperScan(basePackages = "com.zalmevel.seconddev", annotationClass = Mapper.class,
        nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class MapperConfig {
}
