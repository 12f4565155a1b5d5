/*
 * Sends internationalisation label data to E10LabelOperation.jsp through commonTransUtil.doHttp.
 * Each entry point builds a select over uf_todo_res_i18n_labelindex. It lets getLabelInfo bundle
 * every index row with the label rows sharing its indexid, then sends that list as fastjson text.
 * The scheduled execute works incrementally: it reads the stored cursor lastLabelIndexId, fetches
 * up to five rows above it, sends them and stores the last indexid read as the new cursor. The two
 * methods taking a comma-separated id string send a chosen set instead, under the operations
 * synchE10Label and synchE10LabelToCheck.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;
import com.zalmevel.seconddev.cm.entity.tool.I18nModuleLabel;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_AutoSynchE10Label")
public class AutoSynchE10Label implements EsbRpcRemoteInterface {
	
	@Autowired
	private CMConfigComponent cmConfigUtil;
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private CommonTransUtil commonTransUtil;
	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;

	@Override
	public Map<String, Object> execute(Map<String, Object> params) {
		
		String userid = params.get("userid") + "";
		
		SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);
		
		int limit = 5;
		// The cursor falls back to 0 through the default given to Util.getIntValue. Any value of 0
		// or below skips the sync, so a positive cursor must already be stored before this task
		// sends anything.
		int lastIndexId = Util.getIntValue(cmConfigUtil.getFieldVal("lastLabelIndexId"), 0);
		if(lastIndexId > 0){
			synchE10Label(lastIndexId, limit, simpleEmployee);
		}
		
		return null;
	}
	
	/**
	 * 同步E10标签
	 * @param indexIds
	 */
	public void synchE10Label(String indexIds, SimpleEmployee user){
		// Only the exact value "1" enables this path; any other value returns before querying.
		String isSynchE10Label = cmConfigUtil.getFieldVal("isSynchE10Label");
		if(!StringUtils.equals(isSynchE10Label,"1")){
			return;
		}
		//查询标签信息
		String selectSql = "select * from uf_todo_res_i18n_labelindex where indexid in (" + toIdList(indexIds) + ") order by indexid";
		// If the query throws, getLabelInfo returns a map without "data", so list is null and
		// nothing is sent.
		Map<String,Object> infoMap = getLabelInfo(selectSql);
		List<Map<String,Object>> list = (List<Map<String, Object>>) infoMap.get("data");
		if(list == null){
			return;
		}
		// When no index row matches, list is empty rather than null, so an empty JSON array is
		// still sent.
		synchE10Labels(JSON.toJSONString(list), user);
	}

	/**
	 * 将逗号分隔的标签索引id整理为数字id列表
	 * @param indexIds
	 * @return
	 */
	private String toIdList(String indexIds){
		// Keeps only tokens made entirely of digits after trimming, so " 12, a3,,7" becomes
		// "12,7"; the result goes straight into the IN clause.
		List<String> ids = new ArrayList<>();
		for(String id : StringUtils.split(Util.null2String(indexIds), ',')){
			String trimmed = id.trim();
			if(StringUtils.isNumeric(trimmed)){
				ids.add(trimmed);
			}
		}
		return StringUtils.join(ids, ",");
	}
	
	/**
	 * 同步E10标签
	 * @param lastIndexId
	 */
	public void synchE10Label(int lastIndexId, int limit, SimpleEmployee user){
		//查询标签信息
		String selectSql = "select top " + limit + " * from uf_todo_res_i18n_labelindex where indexid > " + lastIndexId + " order by indexid";
		// TOP limit with ORDER BY indexid takes the next rows after the cursor: with cursor 120
		// and limit 5 it reads indexids 121 to 125 if they exist.
		Map<String,Object> infoMap = getLabelInfo(selectSql);
		List<Map<String,Object>> list = (List<Map<String, Object>>) infoMap.get("data");
		if(list == null){
			return;
		}
		synchE10Labels(JSON.toJSONString(list), user);
		// When no rows are found, "lastIndexId" is never set and the stored cursor is kept.
		String indexIdNew = (String) infoMap.get("lastIndexId");
		// The cursor is written only after synchE10Labels returns, so an exception thrown during
		// the send leaves the same rows to be read again next run. With rows 121 to 125 the new
		// cursor is 125.
		if(StringUtils.isNotEmpty(indexIdNew)){
			cmConfigUtil.updateFieldVal("lastLabelIndexId", indexIdNew);
		}
	}
	
	/**
	 * 查询标签信息
	 * @param selectSql
	 * @return
	 */
	private Map<String, Object> getLabelInfo(String selectSql) {
		// The returned map carries "data", the list of per-index bundles, and "lastIndexId" once
		// at least one row was read. Any exception is printed and swallowed, which leaves "data"
		// absent, and callers treat that as nothing to send.
		Map<String, Object> resultMap = new HashMap<>();
		List<Map<String,Object>> list = new ArrayList<>();
		try {
			List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(selectSql);
			
			if(CollectionUtils.isNotEmpty(mapList)){
				for(Map<String, Object> map : mapList){
					String indexId = Util.null2String(map.get("indexId"));
					String indexDesc = Util.null2String(map.get("indexDesc"));
					String module = Util.null2String(map.get("module"));
					String id = Util.null2String(map.get("id"));
					String create_time = Util.null2String(map.get("create_time"));
					//1.indexInfo
					Map<String,Object> i18nLabelIndexMap = new HashMap<>();
					i18nLabelIndexMap.put("indexId", indexId);
					i18nLabelIndexMap.put("indexDesc", indexDesc);
					i18nLabelIndexMap.put("module", module);
					i18nLabelIndexMap.put("id", id);
					i18nLabelIndexMap.put("create_time", create_time);
					//2.labelInfo
					List<I18nLabel> labels = new ArrayList<>();
					String selectSql2 = "select * from uf_todo_res_i18n_label where indexid = " + indexId;
					List<Map<String, Object>> mapList1 = cmDataQueryUtil.ebQueryList(selectSql2);
					if(CollectionUtils.isNotEmpty(mapList1)){
						for(Map<String, Object> map1 : mapList1){
							// Each row map becomes an I18nLabel by writing it to JSON with Jackson
							// and reading it back, so the bean receives only what Jackson can bind
							// from the column names. A row that fails to convert throws into the
							// outer catch, and the whole result loses its "data".
							ObjectMapper mapper = new ObjectMapper();
							String jsonStr = mapper.writeValueAsString(map1);
							I18nLabel i18nLabel = mapper.readValue(jsonStr, I18nLabel.class);
							labels.add(i18nLabel);
						}
					}
					//3.moduleLabelInfo
					List<I18nModuleLabel> moduleLabels = new ArrayList<>();
					String selectSql3 = "select * from uf_todo_res_i18n_label where indexid = " + indexId;
					List<Map<String, Object>> mapList2 = cmDataQueryUtil.ebQueryList(selectSql3);
					if(CollectionUtils.isNotEmpty(mapList2)){
						for(Map<String, Object> map2 : mapList2){
							ObjectMapper mapper = new ObjectMapper();
							String jsonStr = mapper.writeValueAsString(map2);
							I18nModuleLabel i18nModuleLabel = mapper.readValue(jsonStr, I18nModuleLabel.class);
							moduleLabels.add(i18nModuleLabel);
						}
					}
					
					Map<String,Object> infoMap = new HashMap<>();
					infoMap.put("i18nLabelIndex", i18nLabelIndexMap);
					infoMap.put("i18nLabels", labels);
					infoMap.put("i18nModuleLabels", moduleLabels);
					list.add(infoMap);
					
					// Overwritten on every row, so it ends as the last row's indexid, which is the
					// highest because every caller's query orders by indexid.
					resultMap.put("lastIndexId", indexId);
				}
			}
			resultMap.put("data", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * 同步E10标签
	 * @param data
	 * @param user
	 * @return
	 */
	private String synchE10Labels(String data, SimpleEmployee user){
		// The target is the public base URL plus /apply/cs/E10LabelOperation.jsp; the shown
		// callers discard the returned text.
		String localurl = CmConstants.localpublicurl;
		String url = localurl + "/apply/cs/E10LabelOperation.jsp";
		
		/**
		 * 参数
		 */
		Map<String, Object> map = new HashMap<>();
		map.put("url", url);
		map.put("operation", "synchE10Label");
		map.put("data", data);
		
		return Util.null2String(commonTransUtil.doHttp(map, user));
	}
	
	
	/**
	 * 同步E10标签到数据核对
	 * @param indexIds
	 * @param user
	 */
	public void synchE10LabelToCheck(String indexIds, SimpleEmployee user){
		//查询标签信息
		String selectSql = "select * from uf_todo_res_i18n_labelindex where indexid in (" + toIdList(indexIds) + ") order by indexid";
		// Unlike the other string-id entry point, this one is not gated by the isSynchE10Label
		// flag.
		Map<String,Object> infoMap = getLabelInfo(selectSql);
		List<Map<String,Object>> list = (List<Map<String, Object>>) infoMap.get("data");
		postE10LabelsToCheck(JSON.toJSONString(list), user);
	}
	
	/**
	 * 同步E10标签到数据核对
	 * @param data
	 * @param user
	 * @return
	 */
	private String postE10LabelsToCheck(String data, SimpleEmployee user){
		String url = getInnerUrl();
		
		/**
		 * 参数
		 */
		Map<String, Object> map = new HashMap<>();
		map.put("url", url);
		map.put("operation", "synchE10LabelToCheck");
		map.put("data", data);
		
		return Util.null2String(commonTransUtil.doHttp(map, user));
	}
	
	private String getInnerUrl(){
		String localurl = CmConstants.localpublicurl;
		return localurl + "/apply/cs/E10LabelOperation.jsp";
	}

}
