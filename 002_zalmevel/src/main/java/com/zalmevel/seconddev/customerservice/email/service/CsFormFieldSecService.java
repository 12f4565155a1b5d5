package com.zalmevel.seconddev.customerservice.email.service;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.seconddev.customerservice.email.entity.ConditionDTO;
import com.zalmevel.seconddev.customerservice.email.entity.FieldDTO;

import java.util.List;
import java.util.Map;

/**
 * Every method takes the module name first, which picks the form module the call works on; form
 * ids and data ids only have meaning within that module.
 */
public interface CsFormFieldSecService {

	/**
	 * 获取全部字段
	 * @param module 模块
	 * @param employeeId 员工id
	 * @return 表单字段
	 */
	List<ModuleField> getAllFieldsWrapper(String module, Long employeeId);
	/**
	 * Sits beside getAllFieldsWrapper with the same parameters and return type; any difference in
	 * what each returns belongs to the implementation.
	 */
	List<ModuleField> getField(String module, Long employeeId);

	/**
	 * 根据ID&字段查询字段表数据
	 * @param fieldNames 字段名
	 * @return 表字段数据
	 */
	List<FieldDTO> getValue(String module, String dataId, List<String> fieldNames);

	/**
	 * 根据ID查询字段表数据
	 * @param dataId 表id
	 * @return 表字段数据
	 */
	Map<String, FieldDTO> getValueById(String module, String dataId);

	/**
	 * 根据字段查询字段表数据
	 * @param fieldValues 关联字段和关联字段值
	 * @return 表字段数据
	 */
	List<Map<String, FieldDTO>> getValueByCondition(String module, Map<String, Object> fieldValues);

	/**
	 * 根据字段查询
	 * @param ids id
	 * @return 表字段数据
	 */
	Map<String,Object> getValueByField(String module, Map<String,Object> ids);

	/**
	 * 根据字段查询字段表数据，限制返回数量
	 * @param fieldValues 关联字段和关联字段值
	 * @return 表字段数据
	 */
	List<Map<String, FieldDTO>> getValueByCondition(String module, Map<String, Object> fieldValues, int limit);

	/**
	 * 自定义条件查询
	 * @param conditions 查询条件
	 * @param limit 返回数量
	 * @return 字段数据
	 */
	List<Map<String, FieldDTO>> getValueComplexByCondition(String module, List<ConditionDTO> conditions, int limit);

	/**
	 * 更新字段（形参：字段名 ，字段值）
	 * @param form 字段名和关联字段值
	 */
	String update(String module, Map<String, Object> form);

	/**
	 * 更新字段
	 * @param form 字段名和修改后值
	 */
	String updateById(String module, Map<String, Object> form);

	/**
	 * 新建字段
	 * @param form 字段名
	 */
	String save(String module, Map<String,Object> form);
	/**
	 * An overload of save that takes no field values, only the module.
	 */
	String save(String module);


	/**
	 * 批量新增
	 * @param fieldValuesList 值
	 */
	List<String> batchSave(String module, List<Map<String,Object>> fieldValuesList);

	/**
	 * 批量修改字段
	 * @param fieldValues 修改的字段及值
	 */
	List<String> batchUpdate(String module, List<Map<String,Object>> fieldValues);
}
