package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.seconddev.cm.constants.tool.E10SqlFileTypeConstant;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fills in the search-condition form items and layouts for several tool pages.
 */
@Service
public class TodoToolServiceImpl implements TodoToolService {

	@Autowired
	private BroserFormItemUtil broserFormItemUtil;

	@Override
	public void getFrontEndPubLogSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		// Items and layouts are added to the form's own map and list in place, so getItems() and
		// getLayout() must return non-null, mutable collections. Calling this twice on one form
		// appends every row again, while the map keys are simply overwritten.
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		// Each layout names a field key that must equal the key used in formItemMap.put. A layout
		// whose key has no matching item has nothing to render.
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("project_name", "项目名称", new String[] { "project_name" });
		WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getMicroServerBroswerItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		// Restricts the browser to a single project, so the search value is one id rather than a
		// list.
		moduleNameFormItem1.setMultiple(false);
		formItemMap.put("project_name", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("dependency", "依赖名称", new String[] { "dependency" });
		WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getE10dependency(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		moduleNameFormItem2.setMultiple(false);
		formItemMap.put("dependency", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		// Each inner list added to layoutsList becomes one row. Here the row holds project and
		// dependency, in that order.
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("create_userid", "发版人", new String[] { "create_userid" });
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("create_userid", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("create_time", "创建时间", new String[] { "create_time" });
		WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
		formItemMap.put("create_time", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("branch_id", "分支名称", new String[] { "branch_id" });
		WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options = new ArrayList<>();
		// The option id, not the label, is the value sent back as the search condition. Branch
		// values are therefore "1" or "2", and relabelling an option does not change what is
		// stored.
		options.add(new WeaFormOption("1", "develop"));
		options.add(new WeaFormOption("2", "weaRelease"));
		moduleNameFormItem5.setOptions(options);
		formItemMap.put("branch_id", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("rel_customer", "相关客户", new String[] { "rel_customer" });
		WeaFormItem moduleNameFormItem6 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("rel_customer", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);
		List<WeaFormLayout> fbLayout4 = new ArrayList<>();
		WeaFormLayout weaFormLayout7 = new WeaFormLayout("operate_type", "操作类型", new String[] { "operate_type" });
		WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options7 = new ArrayList<>();
		// Ids "1" to "5" are the stored operate_type values. Reordering the lines changes only the
		// display order, but changing an id changes what a search matches.
		options7.add(new WeaFormOption("1", "前端项目发版"));
		options7.add(new WeaFormOption("2", "前端标准kb发版"));
		options7.add(new WeaFormOption("3", "前端标准kb整包"));
		options7.add(new WeaFormOption("4", "前端客户单独整包"));
		options7.add(new WeaFormOption("5", "Jar包发布"));
		moduleNameFormItem7.setOptions(options7);
		formItemMap.put("operate_type", moduleNameFormItem7);

		WeaFormLayout weaFormLayout8 = new WeaFormLayout("modify_type", "修改类型", new String[] { "modify_type" });
		WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options8 = new ArrayList<>();
		// modify_type starts at "0", unlike operate_type and branch_id, which start at "1". Keep
		// this when adding options.
		options8.add(new WeaFormOption("0", "兼容性的BUG修复"));
		options8.add(new WeaFormOption("1", "兼容性的需求开发"));
		options8.add(new WeaFormOption("2", "不兼容性的修改"));
		moduleNameFormItem8.setOptions(options8);
		formItemMap.put("modify_type", moduleNameFormItem8);
		fbLayout4.add(weaFormLayout7);
		fbLayout4.add(weaFormLayout8);
		layoutsList.add(fbLayout4);
	}

	@Override
	public void getE10SqlSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("filename", "文件名", new String[] { "filename" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("filename", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("aboutqc", "相关任务", new String[] { "aboutqc" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("aboutqc", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("filetype", "脚本类型", new String[] { "filetype" });
		WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options = new ArrayList<>();
		// Options follow the order returned by E10SqlFileTypeConstant.getAll(). Each type code is
		// both the option id and the key for its display name. If getAll() is empty, the select
		// has no options.
		for (String fileType : E10SqlFileTypeConstant.getAll()) {
			options.add(new WeaFormOption(fileType, E10SqlFileTypeConstant.getName(fileType)));
		}

		moduleNameFormItem3.setOptions(options);
		formItemMap.put("filetype", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("dbtype", "数据库类型", new String[] { "dbtype" });
		WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options1 = new ArrayList<>();
		// Database types are stored as the string ids "0" to "5".
		options1.add(new WeaFormOption("0", "SQLServer"));
		options1.add(new WeaFormOption("1", "Oracle"));
		options1.add(new WeaFormOption("2", "Mysql"));
		options1.add(new WeaFormOption("3", "DM"));
		options1.add(new WeaFormOption("4", "ST"));
		options1.add(new WeaFormOption("5", "JC"));
		moduleNameFormItem4.setOptions(options1);
		formItemMap.put("dbtype", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("note", "备注说明", new String[] { "note" });
		WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("note", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("creater", "创建人", new String[] { "creater" });
		// The browser helpers receive null as their first argument and are scoped by the current
		// user's tenant key and employee id. currentUser must therefore be non-null.
		WeaFormItem moduleNameFormItem6 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("creater", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);
		List<WeaFormLayout> fbLayout4 = new ArrayList<>();
		// The final row has only one field.
		WeaFormLayout weaFormLayout7 = new WeaFormLayout("createdate", "创建时间", new String[] { "createdate" });
		WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
		formItemMap.put("createdate", moduleNameFormItem7);
		fbLayout4.add(weaFormLayout7);

		layoutsList.add(fbLayout4);
	}

	@Override
	public void getEM7ResourceSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("ip", "IP地址", new String[] { "ip" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("ip", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("serverName", "服务器名称", new String[] { "serverName" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("serverName", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("relCustomer", "相关客户", new String[] { "relCustomer" });
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("relCustomer", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("hjid", "相关KB环境", new String[] { "hjid" });
		// This browser item is stored under "hjid", so the search value for the KB environment
		// arrives under that key.
		WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getPatchVerion(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("hjid", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);

		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("lastUser", "当前使用人", new String[] { "lastUser" });
		WeaFormItem moduleNameFormItem5 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("lastUser", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("fi_applyDate", "申请时间", new String[] { "fi_applyDate" });
		// The date fields here use a quick-filter item rather than the date-time picker used by
		// the release-log and SQL forms.
		WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_applyDate", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);

		List<WeaFormLayout> fbLayout4 = new ArrayList<>();
		WeaFormLayout weaFormLayout7 = new WeaFormLayout("fi_planEndDate", "截止时间", new String[] { "fi_planEndDate" });
		WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_planEndDate", moduleNameFormItem7);
		fbLayout4.add(weaFormLayout7);
		layoutsList.add(fbLayout4);
	}

	@Override
	public void getESearchSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("ip", "IP地址", new String[] { "ip" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("ip", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("serverName", "服务器名称", new String[] { "serverName" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("serverName", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("relCustomer", "相关客户", new String[] { "relCustomer" });
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("relCustomer", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("lastUser", "当前使用人", new String[] { "lastUser" });
		WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("lastUser", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("fi_applyDate", "申请时间", new String[] { "fi_applyDate" });
		WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_applyDate", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("fi_planEndDate", "截止时间", new String[] { "fi_planEndDate" });
		WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_planEndDate", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);

	}

	@Override
	public void getCusTempEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("sysPathId", "IP地址", new String[] { "sysPathId" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("sysPathId", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("xnjmc", "服务器名称", new String[] { "xnjmc" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("xnjmc", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("khmc", "相关客户", new String[] { "khmc" });
		// The customer browser is stored under "khmc"; that key is what the search reads.
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("khmc", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("sysPathId", "当前使用人", new String[] { "sysPathId" });
		WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("sysPathId", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		// Only the end date is offered here; the row holds a single field under "data3".
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("data3", "截止时间", new String[] { "data3" });
		WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("data3", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);

	}

	@Override
	public void getSVNBranchEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("fwqip", "IP地址", new String[] { "fwqip" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("fwqip", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("xnjmc", "服务器名称", new String[] { "xnjmc" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("xnjmc", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("sqr", "申请人", new String[] { "sqr" });
		// The applicant is chosen through the HR resource browser and stored under "sqr".
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("sqr", moduleNameFormItem3);
		// The deadline uses a quick date filter under "data3" and sits beside the applicant in the
		// second row.
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("data3", "截止时间", new String[] { "data3" });
		WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("data3", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
	}

}
