/*
 * Builds a six-sheet customer service report for one customer by filling a template workbook. It
 * writes header fields from request parameters, then counts, contact logs, workflow lists, contact
 * people and payment lists taken from SQL queries. Each createSheetN picks its sheet by index and
 * writes through inherited shared fields (sheet, cell, hssfrow, rowNum, colNum), so every value
 * written depends on those fields being set just before. createSheet1 escapes the period dates and
 * stores them in fields that every later query embeds, so it has to run first. Query rows reach a
 * callback through handlerExecResult, and list sections gather them into a reused list that
 * createContent writes from a start row.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.mc.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Overrides the six sheet builders of StandardExportExcel, one for each template sheet index 0 to
 * 5. The methods share no locals; everything they pass between them goes through inherited fields
 * such as the period dates and customerId.
 */
public class SheetExportExcel extends StandardExportExcel {
    @Override
    protected void createSheet1(HttpServletRequest request) {
        // Sheet 0 is a fixed form. The template must already contain rows 3 and 10 to 16 with
        // their cells, because getRow and getCell return null for rows and cells that were never
        // created.
        sheet = workbook.getSheetAt(0);
        cell = sheet.getRow(3).getCell(1);
        cell.setCellValue(cusName);


        // Every header value below goes into column 2 of its row, so colNum is set once and reused
        // for each getCell call.
        colNum = 2;
        cell = sheet.getRow(10).getCell(colNum);
        cell.setCellValue(request.getParameter("telephone"));
        cell = sheet.getRow(11).getCell(colNum);
        cell.setCellValue(request.getParameter("fax"));
        cell = sheet.getRow(12).getCell(colNum);
        cell.setCellValue(person);
        cell = sheet.getRow(13).getCell(colNum);
        // The period dates are escaped by sqlValue and kept in fields because every query in the
        // later sheets pastes them into single-quoted SQL literals; they are also shown here
        // exactly as escaped.
        curReportDate = sqlValue(request.getParameter("date_curReportDate"));
        cell.setCellValue(curReportDate);
        cell = sheet.getRow(14).getCell(colNum);
        curDateFrom = sqlValue(request.getParameter("date_curDateFrom"));
        curDateTo = sqlValue(request.getParameter("date_curDateTo"));
        // Both periods print as "from - to"; a missing parameter makes sqlValue return null, and
        // the concatenation then shows the text null on that side.
        cell.setCellValue(curDateFrom + " - " + curDateTo);
        cell = sheet.getRow(15).getCell(colNum);
        lastDateFrom = sqlValue(request.getParameter("date_lastDateFrom"));
        lastDateTo = sqlValue(request.getParameter("date_lastDateTo"));
        cell.setCellValue(lastDateFrom + " - " + lastDateTo);
        cell = sheet.getRow(16).getCell(colNum);
        validDate = sqlValue(request.getParameter("date_validDate"));
        cell.setCellValue(validDate);

    }


    @Override
    protected void createSheet2() {
        // The second sheet holds contact counts by contact mode and by content for the current and
        // previous periods, plus the send and feedback totals in row 23.
        sheet = workbook.getSheetAt(1);

        Map<String, Object> map = new HashMap<String, Object>();
        String sql;
        // col is the first target column for the current-period mode counts; it is reassigned for
        // each later block, and each value is copied into its own final local before a lambda
        // captures it.
        short col = 2;

        // 本期联系情况统计
        // 根据服务方式分类统计个数
        sql = "select"
                + " count(id) num, contactmodeid from ec_edcapp.uf_khlxjl_10_6"
                + " where khmc = '" + customerId + "'" + " and (nbry = '' or nbry is NULL)" + " and startdate>='"
                + curDateFrom + "'" + " and enddate <='" + curDateTo + "'"
                + " and contactModeid in(1,2,3,4,5,6,7,9,10,11,13,14,15,17)" +
                " group by contactmodeid";
        // A lambda can only capture effectively final locals, and col changes later, so its value
        // 2 is frozen in finalCol for the current-period callback.
        short finalCol = col;
        handlerExecResult(sql, map, data -> serviceWaySwitch(finalCol, data));


        // 上期联系情况统计
        sql = "select"
                + " count(id) num, contactmodeid from ec_edcapp.uf_khlxjl_10_6"
                + " where khmc = '" + customerId + "'" + " and (nbry = '' or nbry is NULL)"
                + " and startdate>='" + lastDateFrom + "'" + " and enddate <='" + lastDateTo + "'"
                + " and contactModeid in(1,2,3,4,5,6,7,9,10,11,13,14,15,17)" +
                " group by contactmodeid";
        // Previous-period mode counts go to column 4, next to the current-period column 2, using
        // the same grouped query over the last date range.
        col = 4;
        short finalCol2 = col;
        handlerExecResult(sql, map, data -> serviceWaySwitch(finalCol2, data));


        /**
         *  发送次数
         */
        cell = sheet.getRow(23).getCell(1);
        // Three counts joined with UNION ALL, one per form table, each limited to this customer,
        // sendmail = 1 and dcfsrq inside the current period. The result therefore has up to three
        // rows, one for each branch, and the callback below adds them.
        sql = "SELECT COUNT(t4.requestid) num FROM ec_weaver_wfp_fusion.fto_83 t1 LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid AND t4.workflowid = 100003460000000232 WHERE t1.customer = "
                + customerId + " AND t1.sendmail = 1 AND t1.dcfsrq>= '" + curDateFrom + "' AND t1.dcfsrq<= '" + curDateTo + "' " +
                "UNION ALL SELECT COUNT(t4.requestid) num FROM ec_weaver_wfp_fusion.fto_94 t1 LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid AND t4.workflowid = 100003460000000225 WHERE t1.customer = "
                + customerId + " AND t1.sendmail = 1 AND t1.dcfsrq>= '" + curDateFrom + "' AND t1.dcfsrq<= '" + curDateTo + "' " +
                "UNION ALL SELECT COUNT(t4.requestid) num FROM ec_weaver_wfp_fusion.fto_62 t1 LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid AND t4.workflowid IN (100003460000000205,100003460000002582,100003460000001126,100003460000000557) WHERE t1.relatedcustomer = "
                + customerId + " AND t1.sendmail = 1 AND t1.dcfsrq>= '" + curDateFrom + "' AND t1.dcfsrq<= '" + curDateTo + "'";
        // Each branch's count comes back as a string in the num column and is parsed and summed,
        // for example 2, 0 and 5 give 7. The callback writes into whatever the shared cell field
        // holds when it runs, so it must run before cell is pointed at the feedback cell.
        handlerExecResult(sql, map, data -> {
            int result = 0;
            for (Map datum : data) {
                result += Integer.valueOf((String) datum.get("num"));
            }
            cell.setCellValue(result);
        });

        /**
         * 反馈次数
         */
        cell = sheet.getRow(23).getCell(2);
        // Same three-branch count as the send total, with the extra condition sfyjdc=1 on every
        // branch; the sum goes to row 23, column 2.
        sql = "SELECT COUNT(t4.requestid) num FROM ec_weaver_wfp_fusion.fto_83 t1 LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid AND t4.workflowid = 100003460000000232 WHERE t1.customer = "
                + customerId + " AND t1.sfyjdc=1 " + "AND t1.sendmail = 1 " + "AND t1.dcfsrq>= '" + curDateFrom + "' AND t1.dcfsrq<= '" + curDateTo + "' " +
                "UNION ALL SELECT COUNT(t4.requestid) num FROM ec_weaver_wfp_fusion.fto_94 t1 LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid AND t4.workflowid = 100003460000000225 WHERE t1.customer = "
                + customerId + " AND t1.sendmail = 1 AND t1.sfyjdc=1 " + "AND t1.dcfsrq>= '" + curDateFrom + "' AND t1.dcfsrq<= '" + curDateTo + "' " +
                "UNION ALL SELECT COUNT(t4.requestid) num FROM ec_weaver_wfp_fusion.fto_62 t1 LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid AND t4.workflowid IN (100003460000000205,100003460000002582,100003460000001126,100003460000000557) WHERE t1.relatedcustomer = "
                + customerId + " AND t1.sendmail = 1 " + "AND t1.sfyjdc=1 " + "AND t1.dcfsrq>= '" + curDateFrom + "' AND t1.dcfsrq<= '" + curDateTo + "'";
        // Sums the per-branch feedback counts the same way, for example 1, 3 and 0 give 4, and
        // writes the total into the cell chosen just above.
        handlerExecResult(sql, map, data -> {
            int result = 0;
            for (Map datum : data) {
                result += Integer.valueOf((String) datum.get("num"));
            }
            cell.setCellValue(result);
        });


        /**
         * 服务内容统计
         */
        // 本期联系情况统计
        sql = "select COUNT(id) num,contentId from ec_edcapp.uf_CS_ContactRecordContent"
                + " where recordId in(select id from ec_edcapp.uf_khlxjl_10_6"
                + " where khmc = '" + customerId + "'" + " and startdate>='" + curDateFrom
                + "' and enddate <='" + curDateTo + "')"
                + " and contentId in(1,2,3,4,5,6,8,10,11,13,16,17,18,19,20,21,24,28,29,34,33,35,31,30,32,36)"
                + " group by contentId";
        // Content counts for the current period go to column 8 and the previous period's to column
        // 10. As before, the value is frozen in a final local for the lambda.
        col = 8;
        short finalCol1 = col;
        handlerExecResult(sql, map, data -> serviceContentSwitch(finalCol1, data));

        // 上期联系情况统计
        sql = "select COUNT(id) num,contentId from ec_edcapp.uf_CS_ContactRecordContent"
                + " where recordId in(select id from ec_edcapp.uf_khlxjl_10_6"
                + " where khmc = '" + customerId + "'" + " and startdate>='" + lastDateFrom + "'"
                + " and enddate <='" + lastDateTo + "')" + " and contentId in(1,2,3,4,5,6,8,10,11,13,16,17,18,19,20,21,24,28,29,34,33,35,31,30,32,36)"
                + " group by contentId";
        // Column 10 receives the previous-period content counts from the same query shape run over
        // lastDateFrom to lastDateTo.
        col = 10;
        short finalCol3 = col;
        handlerExecResult(sql, map, data -> serviceContentSwitch(finalCol3, data));

        //设置重新计算公式，打开时自动更新数据
        sheet.setForceFormulaRecalculation(true);

    }


    @Override
    protected void createSheet3() {
        // The third sheet lists each current-period contact record in a block of three rows,
        // preceded by a lookup of the content names for each record.
        sheet = workbook.getSheetAt(2);

        /**
         * 本期服务内容
         */
        Map<String, Object> map = new HashMap<String, Object>();
        // Returns one row per pair of contact record and content item, so a record with three
        // content items appears three times, each time with the same a.id.
        String sql = "select a.id,c.contentname from ec_edcapp.uf_khlxjl_10_6 a,"
                + " ec_edcapp.uf_CS_ContactRecordContent b, ec_edcapp.uf_CS_CustomerContactContent c"
                + " where khmc = '" + customerId + "'" + " and (a.nbry = '' or a.nbry is NULL)"
                + " and startdate>='" + curDateFrom + "'" + " and enddate <='" + curDateTo + "'"
                + " and a.id=b.recordId" + " and b.contentId=c.contentid";

        // Keys are contact record ids (a.id, read through the variable contentId) and values are
        // that record's content names joined with commas.
        Map<String, String> contentMap = new HashMap<String, String>();// 储存服务内容

        // Rows with the same record id are merged into one entry. For record 7 with content rows
        // "A" and then "B", the first row stores "A" and the second finds it and stores "A,B".
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                String contentId = (String) rs.get("id");
                String contentName = (String) rs.get("contentname");
                if (null != contentMap.get(contentId)) {
                    contentName = contentMap.get(contentId) + "," + contentName;
                }

                contentMap.put(contentId, contentName);
            }
        });

        /**
         * 本期联系情况
         */
        sql = "select a.id, c.username lastname, b.username," +
                "d.modename,a.bz,a.startDate, a.startTime" + " from ec_edcapp.uf_khlxjl_10_6 a,"
                + " ec_hr_fusion.contact b, " + "eteams.employee c, " +
                "ec_edcapp.uf_CS_CustomerContactMode d" + " where a.khmc = '" + customerId + "'"
                + " and (a.nbry = '' or a.nbry is NULL)" + " and a.startdate>='" + curDateFrom + "'"
                + " and a.enddate <='" + curDateTo + "'" + " and b.customer=a.khmc"
                + " and a.khlxr=b.id and a.kffzr=c.id" + " and a.contactModeId=d.modeid ORDER BY a.startDate ASC";

        // Zero-based index of the first data row. AtomicInteger lets the lambda below move it
        // forward, because a plain int local could not be reassigned from inside the lambda.
        AtomicInteger row = new AtomicInteger(4);// 数据开始行

        // Each record, in ascending startDate order, fills three rows. Columns 1 to 3 are merged
        // vertically over those rows and column 4 holds one labelled line per row. The first
        // record uses rows 4 to 6 and the next uses rows 7 to 9.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                for (short col = 1; col < 4; col++) {
                    // Merges rows row to row+2 of the current column, for example rows 4 to 6 of
                    // column 1, so the single value written below spans the whole block.
                    sheet.addMergedRegion(new CellRangeAddress(row.get(), row.get() + 2, col, col));

                    // Every cell inside the merged range is created and styled, not only the top
                    // one, so each of the three rows carries style_content in this column.
                    for (int i = row.get(); i < row.get() + 3; i++) {
                        hssfrow = sheet.getRow(i);
                        // Heights are set only on rows this loop creates. The third row of each
                        // block gets 30 points and the other two get the shared rowHeight; rows
                        // already in the template keep their height.
                        if (hssfrow == null) {
                            hssfrow = sheet.createRow(i);
                            if (i == row.get() + 2) {
                                hssfrow.setHeightInPoints(30f);
                            } else {
                                hssfrow.setHeightInPoints(rowHeight);
                            }
                        }
                        cell = hssfrow.createCell(col);
                        cell.setCellStyle(style_content);
                    }

                    // A merged range shows the value of its top-left cell, so the value goes into
                    // the first row of the block.
                    cell = sheet.getRow(row.get()).getCell(col);
                    cell.setCellStyle(style_content);
                    // Column 1 shows the contact's username, column 2 the employee username that
                    // the query aliases as lastname, and column 3 the start date and start time
                    // joined with a space.
                    if (col == 1) {
                        cell.setCellValue((String) rs.get("username"));
                    } else if (col == 2) {
                        cell.setCellValue((String) rs.get("lastname"));
                    } else if (col == 3) {
                        cell.setCellValue(rs.get("startDate") + " " + rs.get("startTime"));
                    }

                    // Column 4 takes three separate lines, mode, content and detail, one in each
                    // row of the block. It relies on all three rows having been created by the
                    // loop above, since getRow would otherwise return null.
                    for (int i = row.get(); i < row.get() + 3; i++) {
                        hssfrow = sheet.getRow(i);
                        cell = hssfrow.createCell(4);
                        cell.setCellStyle(style_content_left);
                        if (i == row.get()) {
                            cell.setCellValue("方式：" + rs.get("modename"));
                        } else if (i == row.get() + 1) {
                            // The content line is looked up in contentMap by this record's id,
                            // which links the first query's results to this one.
                            cell.setCellValue("内容：" + contentMap.get(rs.get("id")));
                        } else {
                            cell.setCellValue("具体：" + rs.get("bz"));
                        }
                    }
                }

                // Moves the start row down by the three rows the record used, so the next record
                // begins directly below it.
                row.addAndGet(3);
            }
        });

        createOverWord((short) 4, (short) 7);
    }


    @Override
    protected void createSheet4() {
        Map<String, Object> map = new HashMap<String, Object>();
        String sql;
        // colNum is set to 8 before any section is built on this sheet, and rowNum is set by the
        // createTab calls below.
        colNum = 8;
        // The fourth sheet stacks six workflow lists. The first starts at fixed row 4 under the
        // template's own header, and each later one gets a createTab heading and a header row
        // built in code.
        sheet = workbook.getSheetAt(3);

        /***
         * 客服问题处理
         */
        sql = "SELECT t4.creater,t4.createdatetime,t4.requestid,t4.requestname,t1.mutiresource,t1.date6,t1.date5,t1.integer2,t1.wtsjjjrq,t1.Customer " +
                "FROM ec_weaver_wfp_fusion.fto_83 t1 " +
                "LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid " +
                "LEFT JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid " +
                "WHERE t4.workflowid = 100003460000000232 AND t1.is_delete = FALSE AND(t4.delete_type = 0 OR t4.delete_type IS NULL) " +
                "and t4.createdatetime >='" + curDateFrom + "' and t4.createdatetime <='" + curDateTo + "' and t1.Customer ='" + customerId + "' order by t4.createdatetime desc";
        // A single list holds each section's rows. The lambdas capture it, so it must stay
        // effectively final and is emptied with clear() between sections instead of being
        // replaced.
        List<List<Object>> list = new ArrayList<List<Object>>();
        // Builds nine values per request in the order the template header expects. integer2 is
        // kept as a raw value and is also passed to the two date lookups.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(TransUtil.getPerson2((String) rs.get("creater")));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(rs.get("integer2"));
                list_obj.add(TransUtil.getPerson2((String) rs.get("mutiresource")));
                list_obj.add(FlowRelateTransUtil.getExpectDate(rs.get("integer2"), executeSqlService));
                list_obj.add(FlowRelateTransUtil.getRealDate(rs.get("integer2"), executeSqlService));
                list_obj.add(rs.get("wtsjjjrq"));
                list_obj.add(WorkFlowTransMethod.getCurrentNode(rs.get("requestid"), executeSqlService));
                list.add(list_obj);
            }
        });
        // Logs the assembled rows as JSON at error level before they are written.
        log.error("客服问题处理>>>>>> data = {}", JSON.toJSONString(list));
        createContent(list, 4, (short) 0, (short) 0);


        /***
         * 客户需求提交处理列表
         */
        rowNum = createTab("客户需求提交处理列表");
        // The header row goes right after the row createTab returns, and data starts on the row
        // after the header.
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Header cells are created for columns 1 to 7 so the getCell calls below never return
        // null; the seven labels match the seven values each data row holds.
        for (short col = 1; col < 8; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("提交人");
        hssfrow.getCell(2).setCellValue("提交日期");
        hssfrow.getCell(3).setCellValue("流程标题");
        hssfrow.getCell(4).setCellValue("处理人");
        hssfrow.getCell(5).setCellValue("预计处理日期");
        hssfrow.getCell(6).setCellValue("处理方法");
        hssfrow.getCell(7).setCellValue("当前节点");

        rowNum++;
        // Clears the previous section's rows after createContent has written them, so this section
        // starts empty.
        list.clear();
        sql = "SELECT  t1.id,  t1.xiangukh,  t4.creater,  t4.createdatetime,  t4.requestid,  t4.requestname,  t1.kaifaren,  t1.yujiwanchengriqi,  t1.jianyi " +
                "FROM  ec_weaver_wfp_fusion.formtable_main_2 t1  LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid  LEFT JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid " +
                "WHERE  t4.workflowid IN (    100003460000002579,    100003460000000243,    100003460000000749,    100003460000001009  )  AND (    t4.delete_type = 0    OR t4.delete_type IS NULL  ) " +
                "AND t4.createdatetime >='" + curDateFrom + "' and t4.createdatetime <='" + curDateTo + "' and t1.xiangukh = '" + customerId + "' order by t4.createdatetime desc";
        // Seven values per request, in header order: submitter, date, title, handler, expected
        // date, processing method and current node.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(TransUtil.getPerson2((String) rs.get("creater")));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(TransUtil.getPerson2((String) rs.get("kaifaren")));
                list_obj.add(rs.get("yujiwanchengriqi"));
                list_obj.add(FlowRelateTransUtil.getProcess(rs.get("jianyi"), executeSqlService));
                list_obj.add(WorkFlowTransMethod.getCurrentNode(rs.get("requestid"), executeSqlService));
                list.add(list_obj);
            }
        });
        log.error("客户需求提交处理列表>>>>>> data = {}", JSON.toJSONString(list));
        createContent(list, rowNum, (short) 0, (short) 0);


        /***
         * 客户升级记录
         */
        rowNum = createTab("客户升级记录");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Eight header columns, 1 to 8, for the eight values each upgrade row holds.
        for (short col = 1; col < 9; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("提交人");
        hssfrow.getCell(2).setCellValue("提交日期");
        hssfrow.getCell(3).setCellValue("流程标题");
        hssfrow.getCell(4).setCellValue("升级操作人");
        hssfrow.getCell(5).setCellValue("测试人");
        hssfrow.getCell(6).setCellValue("升级时间");
        hssfrow.getCell(7).setCellValue("升级内容");
        hssfrow.getCell(8).setCellValue("当前节点");
        rowNum++;
        list.clear();
        sql = "select  t1.id,  t4.requestid,  t4.creater,  t4.requestname,  t4.createdatetime,  t1.Customer,  t1.date_n,  t1.remark,  t1.mutiresource,  t1.mutiresource8," +
                "  t1.duorenliziyuan3,  t1.desc3,  t1.document FROM  ec_weaver_wfp_fusion.fto_49 t1  LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid  " +
                "AND t1.is_delete = FALSE  LEFT JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid WHERE  t4.workflowid IN (100003460000000109, 100003460000001366)" +
                "  AND (    t4.delete_type = 0    OR t4.delete_type IS NULL  ) AND t4.createdatetime >='" + curDateFrom + "' and t4.createdatetime <='" + curDateTo + "' " +
                "and t1.Customer = '" + customerId + "' order by t4.createdatetime desc";
        // Eight values per upgrade request; remark passes through Util.toHtml before it is stored.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(TransUtil.getPerson2((String) rs.get("creater")));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(TransUtil.getPerson2((String) rs.get("mutiresource")));
                list_obj.add(TransUtil.getPerson2((String) rs.get("duorenliziyuan3")));
                list_obj.add(rs.get("date_n"));
                list_obj.add(Util.toHtml((String) rs.get("remark")));
                list_obj.add(WorkFlowTransMethod.getCurrentNode(rs.get("requestid"), executeSqlService));
                list.add(list_obj);
            }
        });
        createContent(list, rowNum, (short) 0, (short) 0);


        /***
         * 客户二次开发内容
         */
        rowNum = createTab("客户二次开发内容列表");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Nine header columns, 1 to 9, matching the nine values of each development row.
        for (short col = 1; col < 10; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("创建人");
        hssfrow.getCell(2).setCellValue("提交日期");
        hssfrow.getCell(3).setCellValue("流程标题");
        hssfrow.getCell(4).setCellValue("任务详细说明");
        hssfrow.getCell(5).setCellValue("希望交付时间");
        hssfrow.getCell(6).setCellValue("开发截止时间");
        hssfrow.getCell(7).setCellValue("测试截止时间");
        hssfrow.getCell(8).setCellValue("开发人");
        hssfrow.getCell(9).setCellValue("测试人");
        rowNum++;
        list.clear();
        sql = "SELECT  t1.id,  t4.requestid,  t1.relatedcustomer,  t4.creater,  t4.requestname,  t4.createdatetime,  t1.renwuxiangxishuo , " +
                " t1.desc1,  t1.date1,  t1.date2,  t1.date4,  t1.kffzr,  t1.multiresource5,  t1.mutiresource7  FROM  ec_weaver_wfp_fusion.fto_62 t1  " +
                "JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid  AND t1.is_delete = FALSE  JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 " +
                "ON t3.requestid = t4.requestid AND t4.workflowid IN ( 100003460000002582 , 100003460000000205 ) WHERE  (    t4.delete_type = 0    OR t4.delete_type IS NULL  ) " +
                " AND t1.is_delete = FALSE AND t4.createdatetime >='" + curDateFrom + "' and t4.createdatetime <='" + curDateTo + "' and t1.relatedcustomer = '" + customerId + "'" +
                " order by t4.createdatetime desc";
        // Nine values per development request; the task description goes through
        // Util.convertDB2Input and then Util.toHtml, in that order.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(TransUtil.getPerson2((String) rs.get("creater")));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(Util.toHtml(Util.convertDB2Input((String) rs.get("renwuxiangxishuo"))));
                list_obj.add(rs.get("date1"));
                list_obj.add(rs.get("date2"));
                list_obj.add(rs.get("date4"));
                list_obj.add(TransUtil.getPerson2((String) rs.get("multiresource5")));
                list_obj.add(getPerson2((String) rs.get("mutiresource7")));
                list.add(list_obj);
            }
        });
        createContent(list, rowNum, (short) 0, (short) 0);

        /***
         * License申请
         */
        rowNum = createTab("客户License申请列表");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Eight header columns for the license list, ending with the current node in column 8.
        for (short col = 1; col < 9; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("提交人");
        hssfrow.getCell(2).setCellValue("提交日期");
        hssfrow.getCell(3).setCellValue("流程标题");
        hssfrow.getCell(4).setCellValue("申请原因");
        hssfrow.getCell(5).setCellValue("识别码");
        hssfrow.getCell(6).setCellValue("结束日期");
        hssfrow.getCell(7).setCellValue("用户数");
        hssfrow.getCell(8).setCellValue("目前节点");
        rowNum++;
        list.clear();
        sql = "SELECT  d.id,  IFNULL(dtl.id, a.requestid) cid,  a.requestid,  a.creater,  a.usertype,  a.requestname,  a.createdatetime," +
                "  d.sqyuanyin AS desc4,  dtl.wjbzm AS desc2,  dtl.jsrq AS date3,  dtl.wjyhs AS integer1," +
                "  CAST(dtl.wjyhs AS UNSIGNED) 用户数,  d.khmc," +
                "  sfkzfb,  dtl.cplx,  d.licesenyt FROM ec_weaver_wfp_fusion.formtable_main_675 d " +
                " LEFT JOIN ec_weaver_wfp_fusion.formtable_main_675_dt1 dtl ON d.form_data_id = dtl.form_data_id " +
                " LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data wfd ON wfd.dataid = d.id " +
                " JOIN ec_weaver_wfp_fusion.wfc_requestbase a ON a.requestid = wfd.requestid WHERE  a.workflowid = 100003460000000865 " +
                " AND (    a.delete_type = 0    OR a.delete_type IS NULL  ) AND a.createdatetime >='" + curDateFrom + "' and a.createdatetime <='" + curDateTo + "'" +
                " and d.khmc = '" + customerId + "' order by a.createdatetime desc";
        // The query left-joins the detail table, so a request with several detail lines produces
        // one row per line, each with its own user count.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(TransUtil.getPerson2((String) rs.get("creater")));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(rs.get("desc4"));
                list_obj.add(rs.get("desc2"));
                list_obj.add(rs.get("date3"));
                // User counts are cut, not rounded, to at most two decimals. null gives "" and "0"
                // gives the number 0. "12.345" cuts at index 5 and gives "12.34", "12" has no dot
                // and stays "12", and "12.3" has fewer than two decimals, so it cuts at the dot
                // and gives "12".
                String integer1 = (String) rs.get("integer1");
                if (integer1 == null) {
                    list_obj.add("");
                } else if (integer1.equals("0")) {
                    list_obj.add(0);
                } else {
                    // 截取到小数点后两位
                    int i = integer1.indexOf(".");
                    int index = i < 0 ? integer1.length() : (i + 3 > integer1.length() ? i : i + 3);
                    list_obj.add(integer1.substring(0, index));
                }
                list_obj.add(WorkFlowTransMethod.getCurrentNode(rs.get("requestid"), executeSqlService));
                list.add(list_obj);
            }
        });
        createContent(list, rowNum, (short) 0, (short) 0);

        /***
         * 第三方需求申请
         */
        rowNum = createTab("第三方软、硬件需求申请");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Four header columns, which match the four values built for each third-party request.
        for (short col = 1; col < 5; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("提交人");
        hssfrow.getCell(2).setCellValue("提交日期");
        hssfrow.getCell(3).setCellValue("流程标题");
        hssfrow.getCell(4).setCellValue("目前节点");
        rowNum++;
        list.clear();
        sql = "select  t1.id,  t4.requestid,  t4.requestname,  t4.creater,  t4.createdatetime " +
                "from  ec_weaver_wfp_fusion.fto_90 t1  LEFT JOIN ec_weaver_wfp_fusion.wfc_form_data t3 " +
                "on CAST(t1.id AS UNSIGNED) = t3.dataid  LEFT JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 on t3.requestid = t4.requestid " +
                "where  t4.workflowid = 100003460000000218  AND (    t4.delete_type = 0    OR t4.delete_type IS NULL  ) " +
                "AND t4.createdatetime >='" + curDateFrom + "' and t4.createdatetime <='" + curDateTo + "' " +
                "and t1.relatedcustomer = '" + customerId + "' order by t4.createdatetime desc ";
        // Four values per request: submitter, creation time, title and current node.
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(TransUtil.getPerson2((String) rs.get("creater")));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(WorkFlowTransMethod.getCurrentNode(rs.get("requestid"), executeSqlService));
                list.add(list_obj);
            }
        });
        createContent(list, rowNum, (short) 0, (short) 0);
        createOverWord((short) 6, (short) 7);
    }


    @Override
    protected void createSheet5() {
        Map<String, Object> map = new HashMap<String, Object>();
        String sql;

        // The fifth sheet lists the customer's own contacts and then the service staff, each with
        // how many contact records the period holds for them.
        sheet = workbook.getSheetAt(4);
        /**
         * 客户方联系人
         */

        cell = sheet.getRow(2).getCell(1);
        // An empty cusName falls back to a generic company label; either way the text ends with
        // the contacts suffix.
        cell.setCellValue((cusName.length() == 0 ? "客户方公司" : cusName) + "联系人");

        // The right join keeps every contact person who has records in the period, with their
        // record count. If no contact row matches a group, its contact columns come back null
        // while num is still filled.
        sql = "select * from (select t1.id, t1.username,t3.textfield1, t1.title, t2.value as phoneoffice, t1.mobile, t1.email, t1.IM"
                + " from ec_hr_fusion.contact t1 left join ec_hr_fusion.CRM_CustomerContacter t3 on t3.form_data_id = t1.form_data_id left join ec_hr_fusion.contact_extend_property t2 on t2.contact_id = t1.id "
                + "and t2.key='contactNumber_officeTelephone' where t1.customer='" + customerId + "') as a " +
                " right join (select COUNT(khlxr) num, khlxr from ec_edcapp.uf_khlxjl_10_6 where khmc='" + customerId + "'"
                + " and (nbry = '' or nbry is NULL)" + " and startDate >='" + curDateFrom + "'"
                + " and startDate <='" + curDateTo + "'" + " group by khlxr) as b on a.id=b.khlxr";

        List<List<Object>> list = new ArrayList<List<Object>>();
        // Eight values per contact, with a count of records last; an empty or missing textfield1
        // becomes "".
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(rs.get("username"));
                list_obj.add(StringUtils.isEmpty((String) rs.get("textfield1")) ? "" : rs.get("textfield1"));
                list_obj.add(rs.get("title"));
                list_obj.add(rs.get("phoneoffice"));
                list_obj.add(rs.get("mobile"));
                list_obj.add(rs.get("email"));
                list_obj.add(rs.get("IM"));
                list_obj.add(rs.get("num"));
                list.add(list_obj);
            }
        });
        // Customer contacts start at fixed row 4 under the template's header.
        createContent(list, 4, (short) 0, (short) 0);

        // Sets rowNum three rows past the last used row (last row 10 gives 13) and colNum to 8
        // before createTab is called; rowNum is then replaced by createTab's return value.
        rowNum = sheet.getLastRowNum() + 3;
        colNum = 8;

        /**
         * 泛微公司服务联系人
         */

        rowNum = createTab("泛微公司服务联系人");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        for (short col = 1; col < 9; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("人员");
        hssfrow.getCell(2).setCellValue("部门");
        hssfrow.getCell(3).setCellValue("岗位");
        hssfrow.getCell(4).setCellValue("办公室电话");
        // The email header spans columns 5 and 6, so the eight header columns carry seven labels,
        // matching the seven values in each staff row.
        sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 5, 6));
        hssfrow.getCell(5).setCellValue("电子邮件");
        hssfrow.getCell(7).setCellValue("QQ号码");
        hssfrow.getCell(8).setCellValue("本期发生联系次数");

        rowNum++;

        // Counts this period's contact records per kffzr and joins each one to the employee,
        // department, position and extra employee tables. Only staff with at least one record and
        // a match in every joined table appear.
        sql = "select a.username,c.fullname,e.textfield2,d.name,a.telephone,a.email,b.num"
                + " from eteams.employee a, (select COUNT(kffzr) num,"
                + " kffzr from ec_edcapp.uf_khlxjl_10_6 where khmc='" + customerId + "'"
                + " and (nbry = '' or nbry is NULL)" + " and startDate >='" + curDateFrom + "'"
                + " and startDate <='" + curDateTo + "'"
                + " group by kffzr) b, eteams.department c, eteams.position d,eteams.Hrmemployeedefined e where a.id=b.kffzr and a.department=c.id"
                + " and d.id=a.position and a.formdata = e.form_data_id";
        list.clear();
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(rs.get("username"));
                list_obj.add(rs.get("fullname"));
                list_obj.add(rs.get("name"));
                list_obj.add(rs.get("telephone"));
                list_obj.add(rs.get("email"));
                list_obj.add(Objects.nonNull(rs.get("textfield2")) ? rs.get("textfield2") : null);
                list_obj.add(rs.get("num"));
                list.add(list_obj);
            }
        });
        // Passes the same column pair 5 and 6 that the header row merges for email.
        createContent(list, rowNum, (short) 5, (short) 6);

        createOverWord((short) 7, (short) 10);
    }


    @Override
    protected void createSheet6() {
        Map<String, Object> map = new HashMap<String, Object>();
        String sql;
        // The sixth sheet lists contract workflow requests and then three payment lists that share
        // one column layout and differ only in the zt value.
        sheet = workbook.getSheetAt(5);
        /**
         * 合同履行情况
         */
        sql = "SELECT  t1.id,  t1.KHMC,  t1.HTH,  t4.requestid,  t4.creater,  t4.requestname,  t4.createdatetime,  t5.username " +
                "FROM  ec_weaver_wfp_fusion.formtable_main_25 t1  JOIN ec_weaver_wfp_fusion.wfc_form_data t3 ON CAST(t1.id AS UNSIGNED) = t3.dataid  " +
                "JOIN ec_weaver_wfp_fusion.wfc_requestbase t4 ON t3.requestid = t4.requestid   JOIN ec_hr_fusion.contact t5 ON t4.creater=t5.id  " +
                "and t4.workflowid = 100003460000000271 AND t4.createdatetime >='" + curDateFrom + "' and t4.createdatetime <='" + curDateTo + "' " +
                "and (',' + CONVERT(t1.KHMC,char) + ',') LIKE '%" + customerId + "%' order by t4.createdatetime desc";
        List<List<Object>> list = new ArrayList<List<Object>>();
        handlerExecResult(sql, map, data -> {
            for (Map rs : data) {
                List<Object> list_obj = new ArrayList<Object>();
                list_obj.add(rs.get("username"));
                list_obj.add(rs.get("createdatetime"));
                list_obj.add(rs.get("requestname"));
                list_obj.add(rs.get("HTH"));
                list_obj.add(WorkFlowTransMethod.getCurrentNode(rs.get("requestid"), executeSqlService));
                list.add(list_obj);
            }
        });
        // Contract rows start at fixed row 4 under the template's header, with 3 and 5 as
        // createContent's column arguments.
        createContent(list, 4, (short) 3, (short) 5);


        // Moves rowNum three rows below the last used row before the payments heading is created.
        rowNum = sheet.getLastRowNum() + 3;
        colNum = 4;
        rowNum = createTab("本期收款情况");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        // Uses <= because the payment header spans columns 1 through colNum, which is 4.
        for (short col = 1; col <= colNum; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("款项内容");
        hssfrow.getCell(2).setCellValue("款项金额");
        hssfrow.getCell(3).setCellValue("收款日期");
        hssfrow.getCell(4).setCellValue("发票状态");
        rowNum++;
        // zt is appended last, after the string built below, so this section runs the query with
        // zt = 2 and selects realPaymentDate.
        String status = "2";
        sql = "select fundContent,realReceivable,realPaymentDate,signDate"
                + " from ec_edcapp.uf_CS_CustomerEinzug"
                + " where kh ='" + customerId + "'"
                + " and mayPaymentDate >='" + curDateFrom + "'"
                + " and mayPaymentDate <='" + curDateTo + "'"
                + " and zt = ";
        list.clear();
        // Each row goes through einzugFieldHandler, which adds one four-value row to list.
        handlerExecResult(sql + status, map, data -> {
            for (Map rs : data) {
                einzugFieldHandler(list, rs);
            }
        });

        createContent(list, rowNum, (short) 0, (short) 0);

        rowNum = sheet.getLastRowNum() + 3;

        rowNum = createTab("过期款项情况");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        for (short col = 1; col <= colNum; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("款项内容");
        hssfrow.getCell(2).setCellValue("款项金额");
        hssfrow.getCell(3).setCellValue("应收款日期");
        hssfrow.getCell(4).setCellValue("发票状态");
        rowNum++;
        list.clear();
        // This section runs with zt = 3. Its query selects mayPaymentDate instead of
        // realPaymentDate, which is how einzugFieldHandler picks the due date.
        status = "3";
        sql = "select fundContent,realReceivable,mayPaymentDate,signDate"
                + " from ec_edcapp.uf_CS_CustomerEinzug"
                + " where kh ='" + customerId + "'"
                + " and mayPaymentDate >='" + curDateFrom + "'"
                + " and mayPaymentDate <='" + curDateTo + "'"
                + " and zt = ";

        handlerExecResult(sql + status, map, data -> {
            for (Map rs : data) {
                einzugFieldHandler(list, rs);
            }
        });
        createContent(list, rowNum, (short) 0, (short) 0);

        rowNum = sheet.getLastRowNum() + 3;

        rowNum = createTab("将来应付款情况");
        rowNum++;
        hssfrow = sheet.createRow(rowNum);
        hssfrow.setHeightInPoints(rowHeight);
        for (short col = 1; col <= colNum; col++) {
            cell = hssfrow.createCell(col);
            cell.setCellStyle(style_title);
        }
        hssfrow.getCell(1).setCellValue("款项内容");
        hssfrow.getCell(2).setCellValue("款项金额");
        hssfrow.getCell(3).setCellValue("应收款日期");
        hssfrow.getCell(4).setCellValue("发票状态");
        rowNum++;
        list.clear();
        status = "1";
        // Reuses the query string of the previous section and changes only zt to 1, so these rows
        // also carry mayPaymentDate.
        handlerExecResult(sql + status, map, data -> {
            for (Map rs : data) {
                einzugFieldHandler(list, rs);
            }
        });
        createContent(list, rowNum, (short) 0, (short) 0);

        createOverWord((short) 6, (short) 9);
    }

    /**
     * Turns one payment row into four values: content, amount cut to two decimals, a date, and the
     * invoice text. The date is realPaymentDate when the query selected that column and
     * mayPaymentDate otherwise, so one helper serves all three payment sections.
     */
    private static void einzugFieldHandler(List<List<Object>> list, Map rs) {
        List<Object> list_obj = new ArrayList<Object>();
        list_obj.add(rs.get("fundContent"));
        String realReceivable = (String) rs.get("realReceivable");
        // Cutting follows the same rule as the license user counts: "1500.456" becomes "1500.45",
        // "1500" stays whole, and "1500.5" is cut at the dot to "1500".
        int i = realReceivable.indexOf(".");

        // 金额截取到小数点后两位
        int index = i < 0 ? realReceivable.length() : (i + 3 > realReceivable.length() ? i : i + 3);
        list_obj.add(realReceivable.substring(0, index));

        list_obj.add(rs.containsKey("realPaymentDate") ? rs.get("realPaymentDate") : rs.get("mayPaymentDate"));

        String signDate = (String) rs.get("signDate");
        // An empty signDate is shown as the no-invoice label; any other value is shown as the sign
        // date itself.
        list_obj.add(signDate.equals("") ? "未开发票" : signDate);
        list.add(list_obj);
    }

    /**
     * Doubles every backslash and single quote so the value can sit inside a single-quoted SQL
     * literal: O'Neil becomes O''Neil and a\b becomes a\\b. null is returned unchanged.
     */
    private static String sqlValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
