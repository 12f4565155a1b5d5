/*
 * Runs after the table-maintenance workflow is approved. It reads bid, bm and sftg from the form
 * row and sets the status of that uf_todo_tool_e10_table record to 10 when sftg is "1", otherwise
 * 0. It then re-reads the record and starts a background thread that calls synchE10Table for the
 * record id as the current user. The response map is empty on success; the thread's outcome never
 * reaches it.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10TableDictUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * E10数据表信息维护流程审批完成后新增或修改E10数据表
 *
 **/
@Service("esbRpcRemoteImpl_e10TableApprovalAction")
public class E10TableApprovalAction implements EsbRpcRemoteInterface {


	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;

	@Autowired
	private RequestIdUtil requestIdUtil;

	@Autowired
	private E10TableDictUtil e10TableDictUtil;

	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;


	private final static Logger log = LoggerFactory.getLogger(E10TableApprovalAction.class);

	@Override
	public Map<String, Object> execute(Map<String, Object> params) {
		Map<String, Object> res = new HashMap<>();

		try {

			String bid = "";
			String bm = "";
			String sftg = "";

			String requestid = params.get("requestid") + "";
			String userid = params.get("userid") + "";

			hrmCommonRpcUtil.getSimpleEmployee(userid);

			String dataId = requestIdUtil.getDataId(requestid);

			//E10数据表信息维护流程
			String sql = "select * from formtable_main_4792 where id = " + dataId;
			//E10数据表信息维护流程数据信息
			Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql);
			// With no row, bid stays empty, and the update runs with status 0 against an empty id.
			if (map != null) {
				bid = map.get("bid") + "";
				bm = map.get("bm") + "";
				sftg = map.get("sftg") + "";
			}
			// For example, "1" gives 10, while "0", "" or "null" give 0.
			int tableStatus = sftg.equals("1") ? 10 : 0;
			String updateSql = "update uf_todo_tool_e10_table set status = ? where id = ? ";
			cmDataQueryUtil.ebExecute(updateSql,new Object[]{tableStatus,bid});

			sql = "select * from  uf_todo_tool_e10_table  where id = ? ";
			//E10数据表记录
			Map<String, Object> map11 = cmDataQueryUtil.ebQueryOne(sql,new Object[]{bid});
			JSON.toJSONString(map11);

			// The anonymous Runnable can only use an effectively final local, so bid is copied
			// here.
			String finalBid = bid;
			new Thread(new Runnable() {
				// This field initializer runs on the calling thread when the Runnable is
				// constructed, so the user is taken from the caller's UserContext before the new
				// thread starts.
				SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

				@Override
				public void run() {
					// Runs on the new thread after execute may already have returned. Exceptions
					// here never reach the catch below or the response.
					e10TableDictUtil.synchE10Table(finalBid, user);
				}
			}).start();

		} catch (Exception e) {
			log.error("===e:{}", e);
			res.put("status", false);
			res.put("message", e.getMessage());
			return res;
		}

		// An empty map means the status update ran and the sync thread was started.
		return res;
	}


}
