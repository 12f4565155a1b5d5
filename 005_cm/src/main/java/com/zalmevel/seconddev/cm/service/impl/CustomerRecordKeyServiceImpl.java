/*
 * Reports on and triggers generation of a customer's key file. getKeyInfo asks a remote service
 * through DataUtil where the customer stands in the key queue, then reads the stored key row from
 * uf_customerkey. When that row's status is 0, it runs GenerateKeyThread and waits for it, then
 * re-reads the row and compares its padded label with the latest label taken from the upgrade
 * package. operateKey either starts GenerateKeyThread without waiting or returns the stored key's
 * file id. Every customer id is put into SQL through toSqlLiteral.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.CustomerRecordKeyService;
import com.zalmevel.seconddev.cm.thread.GenerateKeyThread;
import com.zalmevel.seconddev.cm.util.DataUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomerRecordKeyServiceImpl implements CustomerRecordKeyService {
	private final Logger logger = LoggerFactory.getLogger(CustomerRecordKeyServiceImpl.class);
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private HisPathUtil hisPathUtil;
	@Autowired
	private FileUploadService fileUploadService;
	@Override
	public Map<String, Object> getKeyInfo(Map<String, Object> params, SimpleEmployee user) {
		String customerId = Util.null2String(params.get("customerId"));
		// These defaults are returned unchanged if the remote call or its parsing fails, because
		// the catch below only logs. A startdate of "-1" means no start time is known.
		String cuskey_status="0";String cuskey_order="0";String cuskey_startdate="-1";String keylabel="";String latestlabel="";
		try {
			JSONObject json = new JSONObject();
			json.put("customerid", customerId);
			json.put("operation", "generatekeyGetorder");
			String customername106 = "";
			String upgradePackage = "";
			String templabel = "0";
			// Reads the upgrade path and package of the customer's system record, skipping
			// soft-deleted rows. ebQueryOne yields one row, or null when nothing matches.
			String sql = "select upgradePath1 as upgradePath,upgradePackag1 as upgradePackage from uf_CE_CustomerSystemRecord where  (deleted1 = 0 or deleted1 is null or deleted1='') and is_delete=0  and customerId1=" + toSqlLiteral(customerId);
			Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(sql);
			if(rs != null) {
				customername106 = Util.null2String(rs.get("upgradePath"));
				upgradePackage = Util.null2String(rs.get("upgradePackage"));
				// The path is URL-encoded in UTF-8 here, but it is sent unencoded in the
				// generatekey2Result request further down.
				json.put("customername106", URLEncoder.encode(customername106, "UTF-8"));
				// the latest label is the part of upgradePackage after its last '-'
				if (!upgradePackage.equals("")) {
					if (upgradePackage.lastIndexOf("-") != -1) {
						// For example, "pkg-012" gives "012". A package with no dash gives "000",
						// and an empty package or a missing record leaves latestlabel as "".
						latestlabel = upgradePackage.substring(upgradePackage.lastIndexOf("-") + 1, upgradePackage.length());
					} else {
						latestlabel = "000";
					}
				}
			}
			DataUtil dataUtil= new DataUtil();
			String result = dataUtil.execute(json, "1", true);
			JSONObject jsonObject = new JSONObject(result);
			// getString throws when a key is absent; the catch then keeps the defaults set above.
			cuskey_status = Util.null2String(jsonObject.getString("status"), "0");
			// Status "1" carries the queue position (cusorder), and status "2" carries startdate,
			// which is used below as epoch milliseconds.
			if("1".equalsIgnoreCase(cuskey_status))
			{
				cuskey_order = Util.null2String(jsonObject.getString("cusorder"), "0");
			}else if("2".equalsIgnoreCase(cuskey_status))
			{
				cuskey_startdate = Util.null2String(jsonObject.getString("startdate"), "-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("JSON数据解析异常："+e);
		}
		String keyFileName = "";
		String operatortime = "";
		int passMin = 0;
		int status = 0;
		String sql1 = "select  * from uf_customerkey where customerid = " + toSqlLiteral(customerId);
		Map<String, Object> rs1 = cmDataQueryUtil.ebQueryOne(sql1);
		if(rs1 != null)
		{
			keyFileName = Util.null2String(rs1.get("filename"));
			operatortime = Util.null2String(rs1.get("operatordate") + " " +rs1.get("operatortime"));
			String labelStr = Util.null2String(rs1.get("keylabel"));
			status = Util.getIntegerPart(rs1.get("status")) ;
			
			Date now = new Date();
			if(!"-1".equals(cuskey_startdate))
			{
				// Whole minutes since startdate, for example 2,400,000 ms ago gives 40.
				passMin = (int)((now.getTime() - Long.parseLong(cuskey_startdate))/1000/60);
			}
			// Nonzero multiples of 20 are moved up by one, so 40 becomes 41 while 0 stays 0.
			if(passMin != 0 && passMin % 20 == 0)
			{
				passMin++;
			}
			// A status of 0 triggers generation. join blocks until the thread ends so that the
			// re-query below sees what it wrote, and user must be non-null for getId.
			if(status == 0)
			{
				try {
					JSONObject json = new JSONObject();
					json.put("customerid", customerId);
					// latestlabel comes from the first lookup and may be "".
					json.put("keylabel", latestlabel);
					json.put("operation", "generatekey2Result");
					String customername106 = "";
					String sql2 = "select upgradePath1 from uf_CE_CustomerSystemRecord where  (deleted1 = 0 or deleted1 is null or deleted1='') and is_delete=0  and customerId1=" + toSqlLiteral(customerId);
					Map<String, Object> rs2 = cmDataQueryUtil.ebQueryOne(sql2);
					if(rs2 != null)
					{
						customername106 = Util.null2String(rs2.get("upgradePath1"));
						json.put("customername106", customername106);
					}
					json.put("employeeid", user.getId() + "");
					byte[] b = null;
					GenerateKeyThread newThread = new GenerateKeyThread(json, hisPathUtil, cmDataQueryUtil, fileUploadService);
					Thread thread = new Thread(newThread);
					thread.start();
					thread.join();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//key已更新 重新查询最新key
			String sql3 = "select  *  from uf_customerkey where customerid = " + toSqlLiteral(customerId);
			Map<String, Object> rsrs3 = cmDataQueryUtil.ebQueryOne(sql3);
			if(rsrs3 != null)
			{
				keyFileName = Util.null2String(rsrs3.get("filename"));
				status = Util.getIntegerPart(rsrs3.get("status")) ;
				labelStr = Util.null2String(rsrs3.get("keylabel"));
			}
			// pad the key label to three digits
			if(labelStr.equals("") || labelStr.equals("0")) {
				keylabel = "000";
			}else {
				if(labelStr.length() == 1)
				{
					keylabel = "00"+labelStr;
				}else if(labelStr.length() == 2)
				{
					keylabel = "0"+labelStr;
				}else
				{
					keylabel = labelStr;
				}
			}
		}  
		// This is a lexicographic string comparison, so "007" against "012" counts as expired.
		// With no key row, keylabel stays "", which is expired whenever latestlabel is non-empty.
		boolean isExpried = keylabel.compareTo(latestlabel) <0;
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("cuskey_status", cuskey_status);
		result.put("passMin", passMin);
		result.put("cuskey_order", cuskey_order);
		result.put("operatortime", operatortime);
	    result.put("keyFileName", keyFileName);
	    result.put("latestlabel", latestlabel);
	    result.put("isExpried", isExpried);
	    result.put("keystatus", status);
	    result.put("keylabel", keylabel);

		return result;
	}
	@Override
	public Map<String, Object> operateKey(Map<String, Object> params, SimpleEmployee user) {
		Map<String, Object> result = new HashMap<String, Object>();
		String customerid = Util.null2String(params.get("customerid"));
		// Only the value 1 takes the generation branch; any other value looks up the stored key.
		int needUpdate = Util.getIntValue(Util.null2String(params.get("needUpdate")),0);
		try { 
			if(needUpdate == 1)
			{
				String keylabel = Util.null2String(params.get("keylabel"));
				String keyoperation = Util.null2String(params.get("keyoperation"));
				JSONObject json = new JSONObject();
				json.put("customerid", customerid);
				json.put("keylabel", keylabel);
				// The caller's keyoperation becomes the operation name sent to GenerateKeyThread.
				json.put("operation", keyoperation);
				String customername106 = "";
				String sysVersion="";
				String patchVersion="";
				String description = "";
				// The left joins keep the customer record even when its system or patch version is
				// missing, and the empty strings are then sent.
				String sql = "select t1.upgradePath1,t2.name1 sysVersion,t3.name1 patchVersion,t3.description  \n" + 
				"from uf_CE_CustomerSystemRecord t1 left join uf_CE_SysVersion t2 on t1.sysVersionId1 = t2.id \n" +
				" left join uf_CE_PatchVersion t3 on t1.PATCHVERSIONI1 = t3.id \n" +
				" where  (deleted1 = 0 or deleted1 is null or deleted1='') and t1.is_delete=0  and customerId1=" + toSqlLiteral(customerid);
				Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(sql);
				if(rs != null)
				{
					customername106 = Util.null2String(rs.get("upgradePath1"));
					sysVersion = Util.null2String(rs.get("sysVersion"));
					patchVersion = Util.null2String(rs.get("patchVersion"));
					description = Util.null2String(rs.get("description"));
					json.put("customername106", customername106);
				}
				json.put("description", description);
				json.put("sysVersion", sysVersion);
				json.put("patchVersion", patchVersion);
				logger.info("开始生成key:"+json.toString());
				GenerateKeyThread newThread = new GenerateKeyThread(json, hisPathUtil, cmDataQueryUtil, fileUploadService);
				Thread thread = new Thread(newThread);
				// The thread is not joined, so status "0" here means generation was started, not
				// finished; the result shows up later through getKeyInfo or a lookup call.
				thread.start();
				result.put("status", "0");				
				return result;
			}
			String sql = "select * from uf_customerkey where customerid = " + toSqlLiteral(customerid);
			Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(sql);
			if(rs != null)
			{
				String fileid = Util.null2String(rs.get("imagefileid"));
				result.put("status", "0");
				result.put("msg", "");
				// The stored imagefileid is returned under the key ecryptfileid.
				result.put("ecryptfileid", fileid);
			}else {
				result.put("status", "1");
				result.put("msg", "未生成key");
			}
		}
		catch(Exception e) {
			// Any exception, including one from SQL or JSON, becomes status "1" with the exception
			// message in errmsg.
			result.put("status", "1");
			result.put("msg", "操作出错，请联系开发人员");
			result.put("errmsg", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Quotes a value for inline SQL: null becomes '', backslashes are doubled, and single quotes
	 * are doubled, so O'Neil becomes 'O''Neil'.
	 */
	private static String toSqlLiteral(String value) {
		String v = value == null ? "" : value;
		return "'" + v.replace("\\", "\\\\").replace("'", "''") + "'";
	}


}
