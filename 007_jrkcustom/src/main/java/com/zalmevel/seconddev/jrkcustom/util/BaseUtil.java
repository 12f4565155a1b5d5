/*
 * Builds form dataset queries and sends them to a remote service over RPC. A caller first makes a
 * root node with getConditionRootDto and leaf nodes with getConditionTreeDto, then attaches the
 * leaves with setConditionList. The root then goes to getDatas, which wraps it in the Query from
 * getQueryParams, turns that into Base64 JSON, sets the target tenant on the RPC context and calls
 * the form dataset service. queryTest runs this whole path once with fixed ids.
 */
package com.zalmevel.seconddev.jrkcustom.util;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.Query;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @desc 基础
 */
@Component
public class BaseUtil {
    private static final Logger log = LoggerFactory.getLogger(BaseUtil.class);

    /**
     * Remote form dataset service, resolved by the RPC framework in group "ebuilderform"; getDatas
     * is its only caller in this class.
     */
    @RpcReference(group = "ebuilderform")
    private IEtFormDatasetService iEtFormDatasetService;

    public void queryTest() {
        Map<String,Object> map = new HashMap<String, Object> ();
        ConditionTreeDto conditionTreeDto=this.getConditionRootDto();
        List<ConditionTreeDto> list=new ArrayList<ConditionTreeDto>();
        // The arguments are objId, conditionId, compare type and value, in that order, giving one
        // "neq" comparison against "123".
        list.add(this.getConditionTreeDto("832224908116336650","832224908116336788","neq","123"));
        conditionTreeDto.setConditionList(list);
        // The same number as the objId above is passed as the form id; the two-argument overload
        // fixes the page size at 10.
        map = getDatas(832224908116336650L,conditionTreeDto);
        JSON.toJSONString(map);
    }

    public Map<String,Object> getDatas(long formId,ConditionTreeDto conditionTreeDto){
        // Defaults the page size to 10 rows.
        return this.getDatas(formId,conditionTreeDto,10);
    }

    public Map<String,Object> getDatas(long formId,ConditionTreeDto conditionTreeDto,int pageSize){
        // Starts as an empty map, so when any step in the try block throws, the caller gets this
        // empty map and the exception is only logged.
        Map<String, Object> result = new HashMap<>();
        try {
            //分页参数
            Query query = this.getQueryParams(pageSize);
            query.setConditionTrees(conditionTreeDto);

            // The service takes the query as text: fastjson renders the Query to JSON, and the
            // UTF-8 bytes of that JSON are Base64-encoded.
            String queryJson = Base64.getEncoder().encodeToString(JSON.toJSONString(query).getBytes("utf-8"));
            // Set before the call below, so that call goes out with this fixed tenant key on the
            // RPC context.
            TenantRpcContext.setTargetTenantKey("t7akvdnf84");
            //查询表单数据
            result = iEtFormDatasetService.getDatas(formId, "", queryJson, "");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }

    public Query getQueryParams(int pageSize){
        Query queryParams = new Query();
        // Sets returnSql to true and builds the nested config {"dataSetup": {"dataPermission":
        // "ALL"}}; only the page size varies between calls.
        queryParams.setReturnSql(true);
        Map<String, Object> ebuilderDataConfig = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> dataSetup = Maps.newHashMap();
        dataSetup.put("dataPermission", "ALL");
        ebuilderDataConfig.put("dataSetup", dataSetup);
        queryParams.setEbuilderDataConfig(ebuilderDataConfig);
        queryParams.setPageSize(pageSize);
        return queryParams;
    }

    public ConditionTreeDto getConditionRootDto(){
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        // Root node with relationship "1" and isParent true; it holds no comparison itself, and
        // its children are attached afterwards with setConditionList, as queryTest does.
        conditionTreeDto.setRelationship("1");
        conditionTreeDto.setIsParent(true);
        return conditionTreeDto;
    }

    public ConditionTreeDto getConditionTreeDto(String objId,String conditionId,String compareType,String conditionValue){
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        conditionTreeDto.setObjId(objId);
        conditionTreeDto.setConditionId(conditionId);
        conditionTreeDto.setCompareType(compareType);
        conditionTreeDto.setConditionValue(conditionValue);
        // Leaf node: isParent is false and it holds exactly one comparison, for example
        // compareType "neq" with value "123".
        conditionTreeDto.setIsParent(false);
        return conditionTreeDto;
    }
}
