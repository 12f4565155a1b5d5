/*
 * Exposes a GET endpoint under two base paths. It logs a configured count, runs a fixed query for
 * employee rows whose delete_type is 0 through the injected data set service, and returns the
 * service's map wrapped in a success result.
 */
package com.zalmevel.seconddev.ewn;

import cn.hutool.core.codec.Base64;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/secondev/studydemo","/api/secondev/studydemo1"})
public class Demo {
    private static final Logger log = LoggerFactory.getLogger(Demo.class);

    // Filled from dev.count, or the text 10 when that property is unset; it is only logged.
    @Value("${dev.count:10}")
    private String devCount;

    @Autowired
    private DataSetService dataSetService;

    @GetMapping("/queryBySql")
    public WeaResult<Object> queryBySql(@RequestParam String dbName) {

        log.info("-------info------------>{}",devCount);
        log.error("-------error----------->{}",devCount);
        String sql = "select * from  employee  where  delete_type = 0";
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // The entity carries the query Base64-encoded, alongside a fixed group id and the logical
        // source type.
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setGroupId("weaver-hr-service");
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        Map<String,Object> datas = dataSetService.executeSql(executeSqlEntity);
        // The map is passed on exactly as the service returned it.
        return WeaResult.success(datas);
    }
}
