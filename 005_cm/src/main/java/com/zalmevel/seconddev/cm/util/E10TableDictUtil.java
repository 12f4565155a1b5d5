/*
 * Pushes an E10 table definition record to a remote label-operation page. A record is loaded by
 * numeric id from uf_todo_tool_e10_table into a DbTable. The config switch isSynchE10Table decides
 * whether syncing happens at all. The record is then sent as JSON with the acting user through
 * CommonTransUtil.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.entity.tool.DbTable;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E10TableDictUtil {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private TodoOrmService todoOrmService;

    @Autowired
    private CMConfigComponent cmConfigUtil;

    @Autowired
    private CommonTransUtil commonTransUtil;

    private static final Logger log = LoggerFactory.getLogger(E10TableDictUtil.class);


    public void synchE10TableAll(){
        String querySql = "select id,name from uf_todo_tool_e10_table order by id desc";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
        if (CollectionUtils.isNotEmpty(mapList)){
            for (Map<String, Object> map : mapList) {
                String s = map.get("id") + "";
            }
        }
    }




    public void synchE10Table(String id,SimpleEmployee user){
        try {
            //id直接拼入SQL，只接受数字
            if (id == null || !id.matches("\\d+")){
                // A null or non-numeric id returns silently, so nothing is queried or sent and the
                // caller gets no signal.
                return;
            }
            // The alias gives the column release_versi the name release_version in the result row
            // that the ORM maps onto DbTable.
            String sql =" select" +
                    "    id," +
                    "    uuid," +
                    "    name," +
                    "    cname," +
                    "    version," +
                    "    primary_key," +
                    "    db_name," +
                    "    description," +
                    "    sys_module," +
                    "    status," +
                    "    micro_server," +
                    "    release_versi as release_version," +
                    "    operator," +
                    "    operate_date," +
                    "    creator," +
                    "    fieldinfo," +
                    "    charger," +
                    "    tabletype," +
                    "    dbindexinfo," +
                    "    iscommonconfig  from" +
                    "    uf_todo_tool_e10_table where id = "+id;
            // If the query or the sync throws, the exception is printed and the method returns
            // normally without syncing.
            DbTable dbTable = (DbTable) todoOrmService.selectOne(sql,DbTable.class);
            synchE10Table(dbTable,user);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void synchE10Table(DbTable dbTable,SimpleEmployee user){
        boolean isTest = false;
        String isSynchE10Table = cmConfigUtil.getString("isSynchE10Table");
        // While the local isTest stays false, only a config value of exactly "1" lets the sync go
        // ahead. A missing value or any other value returns without sending.
        if (!isTest&&!org.apache.commons.lang3.StringUtils.equals(isSynchE10Table,"1")){
            return;
        }
        // The whole DbTable is serialized with fastjson into one JSON string, which becomes the
        // "data" parameter.
        synchE10Tables(JSON.toJSONString(dbTable),user);
    }



    private String synchE10Tables(String data,SimpleEmployee user){
        String localurl = CmConstants.localpublicurl;
        String url =localurl+"/apply/cs/E10LabelOperation.jsp";
        Map<String,Object> map = new HashMap<>();
        // The target URL is passed inside the parameter map, together with the operation and data,
        // and doHttp also receives the acting user.
        map.put("url",url);
        map.put("operation","synchE10Table");
        map.put("data",data);
        log.info("map:{}", JSON.toJSONString(map));
        // The reply goes through Util.null2String before it is returned, though the public
        // synchE10Table callers ignore it.
        return Util.null2String(commonTransUtil.doHttp(map,user));
    }




}
