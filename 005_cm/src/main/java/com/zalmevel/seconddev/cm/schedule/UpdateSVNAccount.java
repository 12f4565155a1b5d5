/*
 * Removes accounts for logins that a remote endpoint still reports but the employee table no
 * longer holds. Each run fetches a JSON object keyed by login id through GitLabUtil.sendPost and
 * drops every key found in the employee table. It stops if nothing remains or any service is
 * reported stopped; otherwise it posts a delete operation, deletes matching uf_gitaccount_1
 * records, then deletes each user through GitLabUtil. All of this runs as the employee cached by
 * execute.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_UpdateSVNAccount")
public class UpdateSVNAccount implements EsbRpcRemoteInterface {

	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private GitLabUtil gitLabUtil;
	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;
	@Autowired
	private CmRemoteSimpleDataService cmRemoteSimpleDataService;

	private static final Logger log = LoggerFactory.getLogger(UpdateSVNAccount.class);

	public static final String SVN_IP_192_168_0_70 = "192.168.0.70";

	public static final String SVN_IP_192_168_0_71 = "192.168.0.71";

	public static final String SVN_IP_192_168_7_207 = "192.168.7.207";

	public static final String SVN_IP_192_168_0_210 = "192.168.0.210";

	public static final String SVN_IP_192_168_7_249 = "192.168.7.249";

	public static final String SVN_IP_192_168_7_113 = "192.168.7.113";

	public static final String SVN_ACCOUNT_UPDATE_API = "/apply/cs/createUser/updateSVNAccount.jsp";

	/**
	 * Acting employee for every remote call and record deletion here; it stays null until execute
	 * loads it, so helpers called directly before that pass null.
	 */
	SimpleEmployee user = null;

	/**
	 * Ignores paramMap and always returns null; the work is done through the side effects of
	 * deleteResign.
	 */
	@Override
	public Map<String, Object> execute(Map<String, Object> paramMap) {

		if(user == null) {
			user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
		}

		deleteResign();

		return null;
	}

	private void deleteResign() {
		List<String> resignedList = getResignedList2();
		if(resignedList.isEmpty()) {
			return;
		}
		// The server check runs only when there is something to delete; a stopped service or a
		// failed check skips the run and leaves every account in place until a later execution.
		boolean isAllStart = checkServer();
		if(!isAllStart) {
			return;
		}
		deleteResign(resignedList);
	}

	/**
	 * The remote delete post, the record deletions and the per-id user deletions are not undone
	 * together; an exception in an earlier step skips the later ones and is only printed.
	 */
	private void deleteResign(List<String> resignedList) {
		try {
			if(resignedList == null || resignedList.isEmpty()) {
				return;
			}
			Map<String, Object> map = new HashMap<>();
			map.put("operation", "delete");
			map.put("data", StringUtils.join(resignedList, ","));
			gitLabUtil.sendPost(map, user);
			StringBuffer strbuf = new StringBuffer();
			for(String loginid : resignedList) {
				// escape single quotes so the login id stays a plain SQL literal
				strbuf.append("," + "'"+loginid.replace("'", "''") + "'");
			}
			// Drops the leading comma; the list is non-empty here, so the text is never empty, for
			// example ids a and o'b give 'a','o''b'.
			String str = strbuf.toString().substring(1);
			String sql = "SELECT id FROM uf_gitaccount_1 WHERE  loginid in ("+str+")";
			List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
			if(CollectionUtils.isNotEmpty(mapList)) {
				for(Map<String, Object> map1 : mapList) {
					String id = Util.null2String(map1.get("id"));
					cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(), user.getTenantKey4Im(),com.zalmevel.datasource.utils.Util.getLongValue(id),"uf_gitaccount_1");
				}
			}
			// Separate try so a failing user deletion keeps the record deletions already done,
			// though it stops deletion for the remaining ids.
			try {
				for(String resigned : resignedList) {
					gitLabUtil.deleteUser(resigned,user);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the login ids found as keys of the server JSON, minus those that an employee row
	 * holds. The ids come from a set, so each one appears only once.
	 */
	public List<String> getResignedList2() {
		String loginIdJSonStr = getSVNidJsonStr(); //获取文件json
		String loginIdStr = getLogIdStr(loginIdJSonStr);  //获取svn上的loginid
		List<String> loginIdList = getLogidIdList(loginIdJSonStr);  //获取svn上的loginidList
		List<String> loginIdList2 = new ArrayList<>();
		String sql = "select loginid from employee where loginid in ( "+loginIdStr+")";
		// the query runs only when the server reports logins (an empty "in ( )" is no SQL)
		for(Map<String, Object> row : loginIdStr.isEmpty() ? new ArrayList<Map<String, Object>>() : cmDataQueryUtil.ebQueryList(sql)) {
			loginIdList2.add(Util.null2String(row.get("loginid")));
		}
		loginIdList.removeAll(loginIdList2);
		return loginIdList;
	}

	/**
	 * Turns the JSON keys into a quoted, comma-separated SQL list, for example keys a and b give
	 * 'a','b'; null or unparsable input yields the empty string.
	 */
	public String getLogIdStr(String str) {
		String loginIds = "";
		try {
			JSONObject jobj = new JSONObject(str);
			Iterator<String> it = jobj.keys();
			StringBuffer loginIdBf = new StringBuffer();
			while (it.hasNext()) {// 遍历JSONObject
				loginIdBf.append(",");
				String loginId = it.next();
				loginIdBf.append("'" + loginId + "'");
			}
			loginIds = this.transBufToString(loginIdBf, true);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return loginIds;
	}

	/**
	 * Returns the raw reply to the getLoginIds operation, or null when the post throws; callers
	 * then see no logins and nothing is deleted.
	 */
	public String getSVNidJsonStr() {
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("operation", "getLoginIds");
			return gitLabUtil.sendPost(map, user);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Strips the first character only when asked and the text is longer than one character, so
	 * ",'a'" becomes "'a'" while an empty buffer stays empty.
	 */
	public String transBufToString(StringBuffer sb, boolean isdelete) {
		String result = sb.toString();
		if (result != null && result.length() > 1 && isdelete) {
			result = result.substring(1);
		}
		return result;
	}

	/*
	 * * 檢查所有服務是否正常啟動
	 *
	 */
	public boolean checkServer() {
		// Expects a JSON object mapping each server to a status; returns false when any status
		// equals "1" or when the post or parsing throws, and true for an empty object.
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("operation", "checkServer");
			String result = gitLabUtil.sendPost(map, user);
			JSONObject jobj = new JSONObject(result);
			JSONObject outJson = new JSONObject();
			Iterator<String> it = jobj.keys();
			boolean isAllStart = true;
			while (it.hasNext()) {//遍历JSONObject
				String ip = it.next();
				String isStart = jobj.get(ip).toString();
				if ("1".equals(isStart)) {
					isAllStart = false;
					outJson.put(ip, "未启动");
				}
			}
			if (isAllStart) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Collects keys through a HashSet, so duplicates vanish and the list order is the set's, not
	 * the reply's; unparsable input gives an empty list.
	 */
	public List<String> getLogidIdList(String str) {
		HashSet<String> hashSet = new HashSet<>();
		try {
			JSONObject jobj = new JSONObject(str);
			Iterator<String> it = jobj.keys();
			while (it.hasNext()) {// 遍历JSONObject
				String loginId = it.next();
				hashSet.add(loginId);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		List<String> hashSetList = new ArrayList<>(hashSet);
		return hashSetList;
	}
}
