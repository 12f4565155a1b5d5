/*
 * Base for the standard-edition Excel exports, pairing form-data access over RPC with helpers that
 * write into the POI sheet kept by the parent class. Field definitions for a table are fetched per
 * employee and cached in a static map; update then uses them to turn column names into field ids
 * before saving a record, and delete sends a record id in the same request shape. Query helpers
 * run SQL through the inherited executeSqlService and pass the result rows to callbacks. Sheet
 * helpers share the inherited hssfrow and cell fields, so each call leaves them on the last row or
 * cell it touched, and new blocks are appended below the sheet's last used row.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.datasource.RemoteLogicSqlService;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.ebuilder.form.client.service.entity.RemoteLogicGetTableEntity;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 导出标准版模块
 */

public abstract class StandardExportExcel extends AbstractExportExcel {


    /**
     * Starts as an empty string rather than null, as does every text field of this class.
     */
    protected String cusName = StringUtils.EMPTY;
    /**
     * 责任人
     */
    protected String person = StringUtils.EMPTY;
    protected String personid = StringUtils.EMPTY;
    /**
     * 报告时间
     */
    protected String curReportDate = StringUtils.EMPTY;
    /**
     * Bounds of the current and previous reporting periods, plus validity date, customer id and
     * creation date, all held as plain strings.
     */
    protected String curDateFrom = StringUtils.EMPTY;
    protected String curDateTo = StringUtils.EMPTY;
    protected String lastDateFrom = StringUtils.EMPTY;
    protected String lastDateTo = StringUtils.EMPTY;
    protected String validDate = StringUtils.EMPTY;
    protected String customerId = StringUtils.EMPTY;
    protected String createDate = StringUtils.EMPTY;

    /**
     * 数据集相关Service
     */
    @RpcReference(group = "ebuilderform")
    protected RemoteLogicSqlService remoteLogicSqlService;
    /**
     * Dataset service through which delete and update remove and save form records.
     */
    @RpcReference(group = "ebuilderform")
    protected IEtFormDatasetService iEtFormDatasetService;

    /**
     * Used by getField to turn an employee id into the user object the table lookup needs.
     */
    @Autowired
    protected HrmCommonEmployeeService hrmCommonEmployeeService;

    protected static Logger log = LoggerFactory.getLogger(StandardExportExcel.class);

    /**
     * Shared across all instances and keyed by table id and employee; entries are never removed, so field
     * changes show only after a restart.
     */
    public static final Map<String, List<ModuleField>> mapCache = new ConcurrentHashMap<>();

    // 根据多个人员查询姓名
    public String getPerson2(String creater) {
        // Empty input returns "" without a query. The ids are placed unquoted inside an IN list,
        // so the input must be a comma-separated list such as "12,34" (quoted ids like "'12','34'"
        // also pass the check below).
        if (StringUtils.isEmpty(creater)) {
            return "";
        }
        // 只允许数字、逗号、空白和单引号，防止拼接出的SQL被注入
        if (!creater.matches("[0-9,'\\s]*")) {
            return "";
        }
        // Example: "12,34" produces ... where id in(12,34).
        String sql = "select username from eteams.employee where id in(" + creater + ")";
        Map<String, Object> map = executeSqlService.executeSql(sql);
        StringBuilder sb = new StringBuilder();
        Optional.ofNullable(map).map(e -> e.get("data")).ifPresent(data -> {
            if (data instanceof List) {
                List<Map> list = (ArrayList) data;
                // Names are appended in the row order the query returns, each followed by a comma;
                // rows with a null or empty username are skipped, so fewer names than ids can come
                // back.
                list.forEach(e -> {
                    String username = (String) e.get("username");
                    if (!org.springframework.util.StringUtils.isEmpty(username)) {
                        sb.append(username);
                        sb.append(",");
                    }
                });
            }
        });
        String result = sb.toString();
        // With no usable name the result is ""; otherwise the trailing comma is cut off, so
        // "ann,bob," becomes "ann,bob".
        if (org.springframework.util.StringUtils.isEmpty(result)) {
            return "";
        }
        int i = result.lastIndexOf(",");
        return result.substring(0, i);
    }

    /**
     * Callback that receives the result rows of a query run through handlerExecResult.
     */
    interface HandlerFunc {
        void doHandler(List<Map> list);
    }

    /**
     * 删除表单数据
     */
    public boolean delete(String tableId, String dataId) {

        // Same request shape as update: the header names the form, operator and tenant, and
        // mainTable carries only the id of the record to remove, with checkRight and doAction both
        // set to n.
        HashMap inputMap = Maps.newHashMap();
        HashMap datas = Maps.newHashMap();
        HashMap headers = Maps.newHashMap();
        HashMap operationinfo = Maps.newHashMap();
        HashMap mainTable = Maps.newHashMap();
        operationinfo.put("checkRight", "n");
        operationinfo.put("doAction", "n");
        headers.put("objId", tableId);//表单id
        headers.put("operator", TenantRpcContext.getCurrentEmployeeId());//操作人id
        headers.put("tenantKey", TenantContext.getCurrentTenantKey());//租户id
        mainTable.put("id", dataId);//数据id
        datas.put("operationinfo", operationinfo);
        datas.put("mainTable", mainTable);
        inputMap.put("datas", datas);
        inputMap.put("header", headers);
        // Prints the full request JSON to standard output rather than to the logger.
        System.out.println(JSON.toJSONString(inputMap));
        // The response data is read as a map and its isSuccess flag is returned; a response with
        // no data or without that flag ends in an exception rather than false.
        Map data = (Map) iEtFormDatasetService.deleteData(inputMap).getData();
        return (Boolean) data.get("isSuccess");
    }

    /**
     * 获取到所有字段
     * 维护下缓存 字段变更不会频繁 减少交互
     */
    @SuppressWarnings("all")
    public List<ModuleField> getAllFieldsWrapper(String tableId, Long employeeId) {

        // Example: table "t1" and employee 42 give the key "t1:42", so each employee keeps a
        // separate field list for the same table.
        String cacheKey = tableId + ":" + employeeId;
        List<ModuleField> cacheList = mapCache.get(cacheKey);
        // An empty list is never stored, so a table that returns no fields is fetched again on
        // every call.
        if (!CollectionUtils.isEmpty(cacheList)) {
            log.info(">>>>>>expire service hit cache fieldInfo={}", JSON.toJSONString(cacheList));
            return cacheList;
        }

        // getField returns an empty list, never null, when the employee or table cannot be
        // resolved, so nothing is cached in that case.
        List<ModuleField> allFields = getField(String.valueOf(tableId), employeeId);
        if (!CollectionUtils.isEmpty(allFields)) {
            mapCache.put(cacheKey, allFields);
        }
        return allFields;
    }

    public List<ModuleField> getField(String tableId, Long currentEmployeeId) {
        log.info(">>>>>>invoke getField currentEmployeeId={}, tableId={}", currentEmployeeId, tableId);
        // The employee is looked up under the tenant key of the current RPC context; when no
        // employee is found, no table call is made and an empty list is returned.
        SimpleEmployee currentUser = hrmCommonEmployeeService.getEmployeeById(currentEmployeeId, TenantRpcContext.getTenantKey());
        log.info(">>>>>>begin invoke getTableById tableId={}, user={}", tableId, JSON.toJSONString(currentUser));
        if (Objects.isNull(currentUser)) {
            log.error(">>>>>>getEmployeeById currentUser fail");
            return new ArrayList<>();
        }
        RemoteLogicGetTableEntity tableEntity = remoteLogicSqlService.getTableById(tableId, currentUser);
        log.info(">>>>>>end invoke getTableById subTableEntity={}", JSON.toJSONString(tableEntity));
        // The result is never null: a missing table entity and an empty field list both become a
        // new empty list.
        return Optional.ofNullable(tableEntity).map(e -> !CollectionUtils.isEmpty(e.getFields()) ? e.getFields() : new ArrayList<ModuleField>()).
                orElse(new ArrayList<>());
    }

    /**
     * 保存表单数据
     */
    public String update(String tableId, Map<String, Object> param) {
        // 1、获取该表的所有字段信息
        String employeeId = TenantRpcContext.getEmployeeId();
        // Assert.notNull throws IllegalArgumentException when the context has no employee id;
        // Long.parseLong then throws NumberFormatException if the id is not numeric.
        Assert.notNull(employeeId, "employeeId must input...");
        List<ModuleField> allFields = getAllFieldsWrapper(tableId, Long.parseLong(employeeId));

        // Maps each field's column name to its field id; a field without a column name is keyed by
        // its own field id, so param may use either form.
        Map<String, String> columnMap = new HashMap<>();
        allFields.forEach(e -> {
            String columnName = e.getColumnName();
            if (Objects.nonNull(columnName)) {
                columnMap.put(e.getColumnName(), e.getFieldId());
            } else {
                columnMap.put(e.getFieldId(), e.getFieldId());
            }
        });

        /*
         * 2、拼写入参数
         * 构造格式
         * {"header": {"tenantKey": "", "objId": "", "operator": ""},
         *  "datas": {
         *           "mainTable": {
         *                  $fieldId: "",
         *                  $fieldId: [],
         *                  $fieldId: [{"$hashid":""}]
         *          },
         *         "operationinfo": {"doAction": "n", "checkRight": "n", "optionNoFindIgnore": "false", "needAdd": "y"}
         *     }
         * }
         */

        Map inputMap = Maps.newHashMap();

        // 数据集合
        Map datas = Maps.newHashMap();

        // 主表数据
        Map mainTableInput = Maps.newHashMap();
        // Keys are lower-cased before lookup, so "Title" finds a field whose column is "title" but
        // not one stored with capitals. A key with no matching field maps to a null key, and
        // several such keys overwrite one another there.
        param.forEach((k, v) -> mainTableInput.put(columnMap.get(k.toLowerCase()), v));
        datas.put("mainTable", mainTableInput);

        Map operationInfoInput = Maps.newHashMap();
        operationInfoInput.put("optionNoFindIgnore", "false");
        operationInfoInput.put("checkRight", "n");
        operationInfoInput.put("doAction", "n");
        operationInfoInput.put("needAdd", "y");
        datas.put("operationinfo", operationInfoInput);

        // 子表不传

        // 头部
        Map header = Maps.newHashMap();
        // The tenant comes from TenantContext while the operator is the employee id read from
        // TenantRpcContext at the start.
        header.put("tenantKey", TenantContext.getCurrentTenantKey());
        header.put("operator", employeeId);
        header.put("objId", tableId);

        inputMap.put("datas", datas);
        inputMap.put("header", header);

        log.info(">>>>>>begin invoke getDataById params={}", JSON.toJSONString(inputMap));

        WeaResult<Map<String, Object>> weaResult = iEtFormDatasetService.saveFormData(inputMap);
        log.info(">>>>>>doService weaResult = {}", JSON.toJSONString(weaResult));
        // Code 200 returns the first id in the response's ids list as text; any other code is
        // logged and gives null, as does a null response. With code 200 but no data or no ids,
        // Optional.get throws NoSuchElementException.
        return Optional.ofNullable(weaResult).map(e -> {
            if (e.getCode() == 200) {
                return ((ArrayList) Optional.ofNullable(e.getData()).
                        map(r -> r.get("ids"))
                        .get()).get(0).toString();
            }
            log.error(">>>>>>invoke fail msg={}", JSON.toJSONString(weaResult));
            return null;
        }).orElse(null);
    }

    public void handlerExecResult(String sql, Map<String, Object> map, HandlerFunc handlerFunc) {
        // The query result is merged into the caller's map, overwriting keys present in both, so
        // the map must be non-null and mutable and executeSql must return a map.
        map.putAll(executeSqlService.executeSql(sql));
        // Only a data entry that is a List reaches the handler; any other value is skipped without
        // notice.
        Optional.of(map).map(e -> e.get("data")).ifPresent(data -> {
            if (data instanceof List) {
                List<Map> list = (ArrayList) data;
                handlerFunc.doHandler(list);
            }
        });
        // Clearing the map after the handler lets the caller reuse one map across queries, but
        // leaves it empty on return, so the rows must be used inside handlerFunc.
        map.clear();
    }

    /**
     * Writes each inner list as one sheet row starting at row start, with value i going to column
     * i+1. With startCol 0 nothing is merged. Otherwise the value for column startCol fills a
     * merged cell spanning startCol..endCol, and later values shift right by endCol-startCol.
     */
    protected void createContent(List<List<Object>> list, int start, short startCol, short endCol) {
        int row = start;
        // index walks the data list while row walks the sheet; both advance once per data row, so
        // rows start through start+size-1 are written.
        for (int index = 0; row < list.size() + start; index++) {
            List<Object> rowData = list.get(index);
            // 遍历列：col 为表格中的列号（从1开始），colIndex 为数据下标（从0开始）
            short col = 1;
            for (short colIndex = 0; col <= rowData.size(); colIndex++, col++) {
                // An existing row is reused and keeps its height; only a newly created row gets
                // rowHeight.
                hssfrow = sheet.getRow(row);
                if (hssfrow == null) {
                    hssfrow = sheet.createRow(row);
                    hssfrow.setHeightInPoints(rowHeight);
                }

                // 如果startCol == 0 则默认进入createCell
                if (startCol != 0) {
                    if (col == startCol) {
                        // Every cell in the span is created and styled before merging, so the
                        // whole merged area carries the content style.
                        for (short mergeCol = startCol; mergeCol <= endCol; mergeCol++) {
                            cell = hssfrow.createCell(mergeCol);
                            cell.setCellStyle(style_content);
                        }
                        sheet.addMergedRegion(new CellRangeAddress(row, row, startCol, endCol));
                        cell = hssfrow.getCell(col);
                    }
                    // 列位于合并区之前时，直接创建一个Cell
                    if (col < startCol) {
                        cell = hssfrow.createCell(col);
                    }
                    if (col > startCol) {
                        // Example: with startCol 3, endCol 5 and five values, values 1 and 2 go to
                        // columns 1 and 2, value 3 to merged columns 3..5, value 4 to column 6 and
                        // value 5 to column 7.
                        cell = hssfrow.createCell((short) (endCol + (col - startCol)));
                    }
                } else {
                    cell = hssfrow.createCell(col);
                }
                cell.setCellStyle(style_content);
                // Integer values become numeric cells; every other value goes through a String
                // cast, so values must be Integer or String.
                Object obj = rowData.get(colIndex);
                if (obj instanceof Integer) {
                    cell.setCellValue((Integer) obj);
                } else {
                    cell.setCellValue((String) obj);
                }
            }
            ++row;
        }
    }

    protected int createTab(String tabName) {
        // Adding 2 leaves one blank row: if the last used row is 10, the title goes on row 12.
        int rowNum = sheet.getLastRowNum() + 2;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Cells 1..colNum are created so the merged region spans real cells; only cell 1 gets the
        // tab style and the text.
        for (short col = 1; col <= colNum; col++) {
            hssfrow.createCell(col);
        }

        sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 1, colNum));
        this.cell = hssfrow.getCell(1);
        this.cell.setCellStyle(style_tab);
        this.cell.setCellValue(tabName);
        // Returns the title row's index to the caller.
        return rowNum;
    }

    /**
     * Each map supplies a contentId and a num count as strings; the id selects a fixed sheet row,
     * and num is written as an integer into column col of that row. Ids 1-6 map to rows 4-9; ids
     * 8, 10, 11, 13, 16-21, 24, 28 and 29 map to rows 10-22; ids 30-36 map out of order to rows
     * 27, 26, 28, 24, 23, 25 and 29.
     */
    protected void serviceContentSwitch(short col, List<Map> params) {
        for (Map rs : params) {
            String contentId = (String) rs.get("contentId");
            // An empty contentId throws IllegalArgumentException and a non-numeric one throws
            // NumberFormatException, which stops the remaining maps; an id with no case is
            // skipped.
            if (org.springframework.util.StringUtils.isEmpty(contentId)) {
                throw new IllegalArgumentException("Invalid contentId value = " + contentId);
            }
            int num = Integer.parseInt(contentId);
            switch (num) {
                case 1:
                    // The target row and its cell at col must already exist, because getRow and
                    // getCell return null otherwise; num must parse as an integer.
                    cell = sheet.getRow(4).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 2:
                    cell = sheet.getRow(5).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 3:
                    cell = sheet.getRow(6).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 4:
                    cell = sheet.getRow(7).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 5:
                    cell = sheet.getRow(8).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 6:
                    cell = sheet.getRow(9).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 8:
                    cell = sheet.getRow(10).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 10:
                    cell = sheet.getRow(11).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 11:
                    cell = sheet.getRow(12).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 13:
                    cell = sheet.getRow(13).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 16:
                    cell = sheet.getRow(14).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 17:
                    cell = sheet.getRow(15).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 18:
                    cell = sheet.getRow(16).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 19:
                    cell = sheet.getRow(17).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 20:
                    cell = sheet.getRow(18).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 21:
                    cell = sheet.getRow(19).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 24:
                    cell = sheet.getRow(20).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 28:
                    cell = sheet.getRow(21).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 29:
                    cell = sheet.getRow(22).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 30:
                    cell = sheet.getRow(27).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 31:
                    cell = sheet.getRow(26).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 32:
                    cell = sheet.getRow(28).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 33:
                    cell = sheet.getRow(24).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 34:
                    cell = sheet.getRow(23).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 35:
                    cell = sheet.getRow(25).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 36:
                    cell = sheet.getRow(29).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
            }
        }
        // After the loop the shared cell field is left on row 30 of this column, one row below the
        // last mapped row.
        cell = sheet.getRow(30).getCell(col);
    }

    /**
     * Same pattern keyed by contactmodeid: ids 1-7 go to rows 4-10, id 9 to row 11, ids 11-15 to
     * rows 12-16 and id 17 to row 17; ids without a case, such as 8, 10 or 16, are skipped.
     */
    protected void serviceWaySwitch(short col, List<Map> params) {
        for (Map rs : params) {
            String contactModeId = (String) rs.get("contactmodeid");
            // An empty id throws IllegalArgumentException; the key is read in lower case, unlike
            // contentId above.
            if (org.springframework.util.StringUtils.isEmpty(contactModeId)) {
                throw new IllegalArgumentException("Invalid contactmodeid value = " + contactModeId);
            }
            int num = Integer.parseInt(contactModeId);

            switch (num) {
                case 1:
                    cell = sheet.getRow(4).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 2:
                    cell = sheet.getRow(5).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 3:
                    cell = sheet.getRow(6).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 4:
                    cell = sheet.getRow(7).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 5:
                    cell = sheet.getRow(8).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 6:
                    cell = sheet.getRow(9).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 7:
                    cell = sheet.getRow(10).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 9:
                    cell = sheet.getRow(11).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 11:
                    cell = sheet.getRow(12).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 12:
                    cell = sheet.getRow(13).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 13:
                    cell = sheet.getRow(14).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 14:
                    cell = sheet.getRow(15).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 15:
                    cell = sheet.getRow(16).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;
                case 17:
                    cell = sheet.getRow(17).getCell(col);
                    cell.setCellValue(Integer.valueOf((String) rs.get("num")));
                    break;

            }
        }
        // Leaves cell on row 18 of this column, the row after the last mapped one.
        cell = sheet.getRow(18).getCell(col);
    }

    /**
     * 创建 用心服务，为客户创造价值 的样式
     */
    protected void createOverWord(short start, short end) {
        // Adding 3 leaves two blank rows above the closing line, e.g. a last row of 20 puts it on
        // row 23; the index is stored in the inherited rowNum field.
        rowNum = sheet.getLastRowNum() + 3;

        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(30f);
        // Every cell in start..end gets style_over before the merge, so the merged block is styled
        // throughout; the text goes in the first cell.
        for (short col = start; col <= end; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_over);
        }
        sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, start, end));
        cell = sheet.getRow(rowNum).getCell(start);
        cell.setCellValue("用心服务，为客户创造价值");
        cell.setCellStyle(style_over);
    }
}
