/*
 * Pulls a list from SAP through the injected utility and feeds it into three database update
 * steps, exposed as an ESB serverless RPC entry point. execute calls queryIF311List, accepts only
 * response code 200, reads the "data" array, and if it has elements runs the three updates in a
 * fixed order before returning a success map; every other outcome becomes a 500 failure result.
 * convertData separately builds an object with a "data" array, the key execute reads, from an
 * embedded RETURN payload, copying six keys from each element. The two methods share no state
 * beyond the logger.
 */
package com.zalmevel.seconddev.chapanda.sap.esb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.sap.util.Esb2SapIncorporatedCompanyUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2SapIncorporatedCompanyCron")
public class Esb2SapIncorporatedCompanyCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2SapIncorporatedCompanyCron.class);

    /**
     * Serves as both the fetcher of the remote list and the executor of every update, so execute's
     * whole behaviour depends on this bean.
     */
    @Autowired
    Esb2SapIncorporatedCompanyUtil esb2SapIncorporatedCompanyUtil;


    /**
     * esb接口
     * @param map
     * @return
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> map) {
        log.error("Esb2QunjieTestAttachmentCron");
        OkHttpDto okHttpDto = esb2SapIncorporatedCompanyUtil.queryIF311List();
        log.error("getResponseCode:{}",okHttpDto.getResponseCode());
        // Only exactly 200 counts as success; a 201 or 204, for example, falls through to the
        // failure on the last line with getDataMsg().
        if(okHttpDto.getResponseCode() == 200){
            JSONObject dataJson = okHttpDto.getDataJson();
            // Starting from an empty array means a body without a "data" key ends at size 0 and
            // takes the empty-result branch.
            JSONArray dataList = new JSONArray();
            if(dataJson.containsKey("data")){
                 dataList = dataJson.getJSONArray("data");
            }
            log.error("dataList:{}",dataList.size());
            if(dataList.size()>0){
                // The three updates receive the same array in this order; if one throws, the
                // exception propagates, the later ones never run and no WeaResult is built.
                esb2SapIncorporatedCompanyUtil.updateIncorporatedCompany(dataList);
                esb2SapIncorporatedCompanyUtil.updateCostCenter(dataList);
                esb2SapIncorporatedCompanyUtil.updateDeptEmployeeCostCenter(dataList);
                Map<String,Object> actionMap = new HashMap<String,Object>();
                actionMap.put("code",200);
                actionMap.put("msg","同步成功");
                return WeaResult.success(actionMap);
            }else{
                return WeaResult.fail(500,"SAP接口获取为空");
            }
        }

        return WeaResult.fail(500,okHttpDto.getDataMsg());
    }




    /**
     * Independent of execute and of the remote call: it parses the embedded literal and returns
     * {"data": [...]}, or {"data": []} when any guard below fails.
     */
    public JSONObject convertData(){
        log.error("convertData");
        JSONArray bodyArray = new JSONArray();
        String reposponseBody="{\"RETURN\":[{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":836567,\"KOSTL\":\"10EAE15030\",\"KOSTL_T\":\"部门测试1\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":2025659,\"KOSTL\":\"10EAE15041\",\"KOSTL_T\":\"部门测试2\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":2335391,\"KOSTL\":\"10EAE15031\",\"KOSTL_T\":\"部门测试2\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":2025659,\"KOSTL\":\"10EAE15032\",\"KOSTL_T\":\"部门测试3\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":2335391,\"KOSTL\":\"10EAE15033\",\"KOSTL_T\":\"部门测试4\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":836567,\"KOSTL\":\"10EAE15033\",\"KOSTL_T\":\"部门测试4\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":836567,\"KOSTL\":\"10EAE15040\",\"KOSTL_T\":\"部门测试1\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":836567,\"KOSTL\":\"10EAE15041\",\"KOSTL_T\":\"部门测试2\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"},{\"P_ID\":\"28C626567F2311F09C870000005DF48A\",\"BUMEN\":2025659,\"KOSTL\":\"10EAE15033\",\"KOSTL_T\":\"部门测试4\",\"BUKRS\":1000,\"BUKRS_T\":\"示例集团\"}]}";

        if (StringUtils.isNotBlank(reposponseBody)) {

            JSONObject msgJson = JSONObject.parseObject(reposponseBody);
            log.error("msgJson:{}",msgJson.toJSONString());
            if (msgJson.containsKey("RETURN")) {
                String returnStr = msgJson.getString("RETURN");
                log.error("returnStr:{}",returnStr);
                // The raw text of RETURN is compared with "[]" so that an empty array skips the
                // loop; a non-empty one is then re-read as a JSONArray.
                if(!"[]".equals(returnStr)){
                    JSONArray returnArray = msgJson.getJSONArray("RETURN");
                    log.error("returnArray:{}",returnArray.size());
                    for (int i = 0; i < returnArray.size(); i++) {
                        // Each element is rebuilt with only these six keys, read through
                        // getString, so numeric values arrive as strings; for example, BUKRS 1000
                        // is stored as "1000". Any other keys in the element are dropped.
                        JSONObject dataJson = returnArray.getJSONObject(i);
                        String P_ID = dataJson.getString("P_ID");
                        String BUMEN = dataJson.getString("BUMEN");
                        String KOSTL = dataJson.getString("KOSTL");
                        String BUKRS = dataJson.getString("BUKRS");
                        String KOSTL_T = dataJson.getString("KOSTL_T");
                        String BUKRS_T = dataJson.getString("BUKRS_T");
                        log.error("KOSTL:{}",KOSTL);
                        log.error("BUKRS:{}",BUKRS);
                        log.error("BUMEN:{}",BUMEN);
                        log.error("BUKRS_T:{}",BUKRS_T);
                        JSONObject dataMap = new JSONObject();
                        dataMap.put("P_ID",P_ID);
                        dataMap.put("BUMEN",BUMEN);
                        dataMap.put("KOSTL",KOSTL);
                        dataMap.put("BUKRS",BUKRS);
                        dataMap.put("KOSTL_T",KOSTL_T);
                        dataMap.put("BUKRS_T",BUKRS_T);
                        bodyArray.add(dataMap);
                    }
                }
            }
        }
        log.error("bodyArray:{}",bodyArray.size());
        JSONObject responseDataJson = new JSONObject();
        // Wraps the list under "data", the same key execute checks with containsKey.
        responseDataJson.put("data", bodyArray);
        return responseDataJson;
    }

}
