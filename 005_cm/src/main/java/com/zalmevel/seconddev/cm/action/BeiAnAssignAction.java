/*
 * Assigns a filing request to one of two people stored in uf_Product_BeiAnRen, alternating between
 * them on successive calls. It reads type and the hrm0/hrm1 columns, picks the column named by
 * type, and writes that person id into resource5 of the request's fto_60 row. It then flips type
 * between 0 and 1, so the next call picks the other person. SQL goes Base64-encoded through
 * DataSetService: the setting table uses the zjbgroupId form source, and the request row uses the
 * lcgroupId logic source.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_BeiAnAssignAction")
public class BeiAnAssignAction implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    private static final Logger log = LoggerFactory.getLogger(BeiAnAssignAction.class);

    public BeiAnAssignAction() {
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));
        HashMap<String, Object> res = new HashMap<>();
        String requestid = (String)params.get("requestId");
        String lcgroupId = (String)params.get("lcgroupId");
        String zjbgroupId = (String)params.get("zjbgroupId");

        //1-从uf_Product_BeiAnRen表的type字段判断  hrm0;  hrm1
        int beiAnRen=0;
        String sql = "select type,hrm0,hrm1 from uf_Product_BeiAnRen";
        Map<String, Object> rs = dataSetService.executeSql(SourceType.FORM, zjbgroupId, Base64.encode(sql));
        String type="";
        List records=ReturnUtil.getRecords(rs);
        if(records.size()>0) {
            Map rowMap = (Map) records.get(0);
            type = (String) rowMap.get("type");
            // type "0" selects the hrm0 column and type "1" selects hrm1; only the first row is
            // used.
            String hrminfo = "hrm" + type;
            beiAnRen = Util.getIntValue(Util.null2String(rowMap.get(hrminfo)));
        }

        //2-备案流程中增加字段增加字段存储人员
        String sql1 = "UPDATE fto_60 SET resource5="+beiAnRen+" WHERE requestid="+Util.getLongValue(requestid);
        dataSetService.executeSql(SourceType.LOGIC, lcgroupId, Base64.encode(sql1));

        //3-改变分配人状态  0,1交替
        type=(type.equals("0"))?"1":"0";
        String sql2="UPDATE uf_Product_BeiAnRen SET type='"+type+"'";
        dataSetService.executeSql(SourceType.FORM, zjbgroupId, Base64.encode(sql2));

        res.put("message", "SUCCESS");
        return res;
    }

}
