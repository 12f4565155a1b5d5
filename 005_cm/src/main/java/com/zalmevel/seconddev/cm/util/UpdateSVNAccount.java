/*
 * Registers newly added login ids as SVN accounts on two SVN hosts and mirrors the new passwords
 * and groups into the uf_svnaccount table. createCustomDevAccount builds a JSON array holding each
 * login id, a random lowercase password, the fixed group customDev and the mapped HRM id, then
 * hands it to sendPost. sendPost adds an encryption key pair and the local host address and posts
 * the form to the account update page under the local public URL. Rows are written only when the
 * reply JSON has result "0". Known login ids get their per-host columns updated through getSuffix,
 * getKeyValue and getSetColumn, and unknown ones get a new record through the remote data service.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmUserRightUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpdateSVNAccount {

	@Autowired
	private HrmUserRightUtil hrmUserRightUtil;

	@Autowired
	private Encrypt encrypt;
	@Autowired
	private CommonTransUtil commonTransUtil;
	@Autowired
	private CMConfigComponent cmConfigUtil;
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	CmRemoteSimpleDataService cmRemoteSimpleDataService; 
	@Autowired
	CmFieldCache  cmFieldCache;
	private static final Logger log = LoggerFactory.getLogger(UpdateSVNAccount.class);
	/**
	 * Hosts the account change is sent to; the last dotted segment of each becomes a column suffix
	 * such as _70 in uf_svnaccount.
	 */
	public static final String SVN_IP_192_168_0_70 = "192.168.0.70";
	public static final String SVN_IP_192_168_0_71 = "192.168.0.71";
	/**
	 * Appended to CmConstants.localpublicurl in sendPost to form the target URL.
	 */
	public static final String SVN_ACCOUNT_UPDATE_API = "/apply/cs/createUser/updateSVNAccount.jsp";


	/**
	 * Does nothing for a null or empty list. Parsing or table errors are logged together with the
	 * raw reply and rethrown, so rows already written for earlier login ids in the loop stay
	 * written.
	 */
	public void createCustomDevAccount(List<String> newAddLoginidList, Map<String, String> loginIdToHrmIdMap, String zjbgroupId, SimpleEmployee user) throws Exception{

		if(CollectionUtils.isNotEmpty(newAddLoginidList)) {
			List<String> svnIPList = new ArrayList<>();
			svnIPList.add(SVN_IP_192_168_0_70);
			svnIPList.add(SVN_IP_192_168_0_71);
			// The length comes from the svnPasswordLength setting, with 13 passed to
			// Util.getIntValue as the default.
			int svnPasswordLength = Util.getIntValue(cmConfigUtil.getString("svnPasswordLength", false) ,13);
			log.info("svnPasswordLength:{}",svnPasswordLength);
			JSONArray jArr = new JSONArray();
			String groups = "customDev";
			for (String loginId : newAddLoginidList) {
				JSONObject jObj = new JSONObject();
				// Each account gets its own random password.
				String password = getRandomChar(svnPasswordLength);
				jObj.put("loginId", loginId);
				jObj.put("pwd", password);
				jObj.put("groups", groups);
				jObj.put("id", loginIdToHrmIdMap.get(loginId));
				jArr.put(jObj);
			}
			// svnIps carries both hosts joined by commas, data carries the whole account array as
			// JSON text, and isCustomDev marks these accounts.
			Map map = new HashMap<String, Object>();
			map.put("operation", "addAccount");
			map.put("svnIps", StringUtils.join(svnIPList, ","));
			map.put("data", jArr.toString());
			map.put("isCustomDev", "1");
			//send post to update svn account
			String result = sendPost(map, user);
			try {
				// On failure sendPost returns the exception message instead of a body, so a
				// non-JSON reply makes this constructor throw and ends in the catch below.
				JSONObject jobj2 = new JSONObject(result);
				log.info("jobj2:{}",jobj2);
				result = jobj2.getString("result");
				// Any other result value leaves the table untouched and the method returns
				// normally.
				if("0".equals(result)){
					// 0 表示账号更新成功，然后插入或者更新到自建表；
					String tableName = "uf_svnaccount";
					String[] ipArr = svnIPList.toArray(new String[svnIPList.size()]);
					// One suffix per host, in list order: _70 and _71.
					String[] suffix = getSuffix(ipArr);
					//temp map to insert or update ; hasSuffixMap or noSuffixMap
					Map<String, String> hasSuffixMap = new LinkedHashMap<String, String>();
					Map<String, String> noSuffixMap = new LinkedHashMap<String, String>();
					// Walks the same array that was posted, so each stored password matches what
					// the SVN side received.
					for (int i = 0; i < jArr.length(); i++) {

						// Both maps are reused across iterations, so they must be emptied before
						// each account.
						noSuffixMap.clear();
						hasSuffixMap.clear();
						JSONObject jobj = jArr.getJSONObject(i);
						String _loginid = jobj.getString("loginId");
						String _password = jobj.getString("pwd");
						String _groups = jobj.getString("groups");
						String _id = jobj.getString("id");

						hasSuffixMap.put("pwd", _password);
						hasSuffixMap.put("groups", _groups);
						noSuffixMap.put("id", _id);
						noSuffixMap.put("loginid", _loginid);

						// The login id is bound as a parameter in both the existence check and the
						// update.
						String sqlWhere = " loginid = ?";
						String exsitSql = "select 1 from " + tableName + " where " + sqlWhere;
						Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(exsitSql, new Object[] {_loginid});
						log.info("exsitSql:{}",exsitSql);
						// get keyvalue map
						Map<String, String> map3 = getKeyValue(suffix, hasSuffixMap);
						String setColumn = getSetColumn(map3);
						// A non-null row means the login id is already stored, so only the
						// suffixed pwd and groups columns are overwritten.
						if (map1 != null) {
							//update columns
							String updateSql = "update " + tableName + " set " + setColumn + " where " + sqlWhere;
							cmDataQueryUtil.ebExecute(updateSql, new Object[] {_loginid});
						} else {
							// New rows fill the _70, _71 and _207 columns with the same password
							// and groups, while the update branch sets only the suffixes built
							// from svnIPList.
							Map<String, String> fieldNameValueMap = new HashMap<String, String>();
							String tenantKey4Im = user.getTenantKey4Im();
							fieldNameValueMap.put("loginid", _loginid);
							String passwordSuffix70 = "pwd_70" ;
							String passwordSuffix71 = "pwd_71" ;
							String passwordSuffix207 = "pwd_207" ;
							String groupsuffix70 = "groups_70" ;
							String groupsuffix71 = "groups_71" ;
							String groupsuffix207 = "groups_207" ;

							fieldNameValueMap.put(passwordSuffix70, _password);
							fieldNameValueMap.put(passwordSuffix71, _password);
							fieldNameValueMap.put(passwordSuffix207, _password);

							fieldNameValueMap.put(groupsuffix70, _groups);
							fieldNameValueMap.put(groupsuffix71, _groups);
							fieldNameValueMap.put(groupsuffix207, _groups);

							// The record is created through the remote data service under the
							// calling user's id and tenant key, not through SQL.
							cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im , fieldNameValueMap , tableName);
						}
					}
				}
			} catch (Exception e) {
				log.error("createCustomDevAccount failed, result:{}", result, e);
				throw e;
			}
		}
	}

	/**
	 * Copies params, so the caller's map is left unchanged. It then adds an encryption key derived
	 * from the user, the text matching that key, and this host's address. Any exception is printed
	 * and its message returned as if it were the reply body.
	 */
	public String sendPost(Map<String, Object> params, SimpleEmployee user) {
		String localurl = CmConstants.localpublicurl;
		String url = localurl + SVN_ACCOUNT_UPDATE_API;
		Map<String, Object> map = new HashMap<String, Object>();
		map.putAll(params);
		long encryptKey = encrypt.getUniqueKey(user);
		String encryptText = Encrypt.getEncryptText(encryptKey);
		map.put("encryptKey", encryptKey);
		map.put("encryptText", encryptText);
		map.put("requestIP", getIPAddress());
		log.info("requestIP:{},map keys:{}",getIPAddress(),map.keySet());
		try{
			return commonTransUtil.sendPost(url, map);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}



	/**
	 * Returns an empty string when the local host cannot be resolved, so requestIP is then sent
	 * empty.
	 */
	private String getIPAddress() {
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			return inetAddress.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Lowercases CMUtil's random string of the requested length.
	 */
	public static String getRandomChar(int length) {
		return CMUtil.getRandomChar(length).toLowerCase();
	}


	/**
	 * Maps each address to an underscore plus its last dotted segment, keeping input order.
	 */
	public  String[] getSuffix(String[] ipArra) {
		List<String> list = new ArrayList<String>();
		for (String ip : ipArra) {
			list.add("_" + getBriefIp(ip));
		}
		String[] t = new String[list.size()];
		return list.toArray(t);
	}

	/**
	 * A string with no dot comes back whole, because lastIndexOf gives -1 and substring then
	 * starts at 0.
	 */
	public  String getBriefIp(String ip) {
		return ip.substring(ip.lastIndexOf(".") + 1);
	}


	/**
	 * Builds a single T-SQL IF EXISTS ... BEGIN ... END ELSE BEGIN ... END statement from the
	 * three parts.
	 */
	public  String getUpdateOrInsert(String exsitSql, String updateSql, String insertSql) {
		return " IF EXISTS(" + exsitSql + ") BEGIN " + updateSql + " END  ELSE  BEGIN " + insertSql + " END ";
	}

	/**
	 * Copies every entry into fieldNameValueMap and returns a column list and a value list; {a=1,
	 * b=2} gives (a,b) values ('1','2'), because the values are joined with ',' and wrapped in
	 * quotes.
	 */
	private static String getfieldAndValue(Map<String, String> map, Map<String, String> fieldNameValueMap) {
		List<String> keyList = new ArrayList<String>();
		List<String> valueList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			fieldNameValueMap.put(key, value);
			keyList.add(key);
			valueList.add(value);
		}
		String keys = StringUtils.join(keyList, ",");
		String values = StringUtils.join(valueList, "','");
		sb.append("(" + keys + ")");
		sb.append(" values ('" + values + "')");
		return sb.toString();
	}

	/**
	 * Returns null for a null or empty map; otherwise gives column='value' pairs joined by commas
	 * in the map's iteration order.
	 */
	public String getSetColumn(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// key='value' pairs
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(entry.getKey() + "='" + entry.getValue() + "'");
		}
		if (list.isEmpty()) {
			return null;
		}
		return StringUtils.join(list, ",");
	}

	/**
	 * The outer loop runs over suffixes, so keys are grouped by host: suffixes {_70, _71} with
	 * {pwd, groups} give pwd_70, groups_70, pwd_71, groups_71.
	 */
	public Map<String, String> getKeyValue(String[] suffixs, Map<String, String> map) {
		Map<String, String> map2 = new LinkedHashMap<String, String>();
		for (String suffix : suffixs) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				map2.put(key + suffix, value);
			}
		}
		return map2;
	}


}
