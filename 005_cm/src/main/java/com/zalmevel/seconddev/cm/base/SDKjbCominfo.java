/*
 * Spring component that gives BaseAbstract the select over uf_SDKjb from getQuerySql, and a
 * createVO hook that is handed a row map and returns a new SDKjbVO.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.SDKjbVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SDKjbCominfo extends BaseAbstract<SDKjbVO> {

    String querySql = "select name,sdKjbVO,GITURL,SDK_SQL_PATH,PROJECTID,SDKJARBM from uf_SDKjb";


    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected SDKjbVO createVO(Map<String, Object> item) {
        return new SDKjbVO();
    }
}
