/*
 * Base class for building an .xls report with Apache POI. A subclass assigns workbook, calls init
 * to build the shared cell styles, then fills sheets through the six createSheet hooks using the
 * protected cursor fields and injected services. All state lives in instance fields, so concurrent
 * exports must not share one instance.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.file.ud.api.WeaverFileUploadService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.datamodelclient.datasearch.ExecuteSqlService;
import com.zalmevel.teams.domain.crm.RemoteCustomerService;

import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractExportExcel {

    /**
     * Must be assigned before init, which creates every font and style from it.
     */
    protected  HSSFWorkbook workbook;//excel文档

    protected  HSSFSheet sheet;//工作表

    protected  HSSFRow hssfrow;//row

    protected  HSSFCell cell;//cell

    protected static final short noColNum = 0;

    protected static final short rowHeight=20;

    protected  HSSFCellStyle style_tab;

    protected  HSSFCellStyle style_per;

    protected  HSSFCellStyle style_font;

    /**
     * Column and row counters kept for subclasses; init neither reads nor resets them.
     */
    protected short colNum;

    protected int rowNum;

    protected  HSSFCellStyle style_title;

    protected  HSSFCellStyle style_content;
    protected  HSSFCellStyle style_content_left;

    protected  HSSFCellStyle style_over;

    protected FileInputStream fis = null;

    @Autowired
    protected HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    protected WeaverFileUploadService weaverFileUploadService;

    @RpcReference
    protected ExecuteSqlService executeSqlService;

    @RpcReference
    protected RemoteCustomerService remoteCustomerService;

    /**
     *
     * @Description(描述) 初始化样式，使得中文字体固定，不能使用科学计数法
     */
    public void init() {


        // One 9-point font is shared by the content, left-content, percentage and plain font
        // styles, so changing it here changes all of them together.
        HSSFFont font = workbook.createFont();
        font.setFontName("微软雅黑");
        font.setFontHeightInPoints((short) 9);


        style_content = workbook.createCellStyle();
        style_content.setWrapText(true);
        style_content.setFont(font);

        // Built with the same settings as style_content, so the two render identically until one
        // of them is changed.
        style_content_left = workbook.createCellStyle();
        style_content_left.setWrapText(true);
        style_content_left.setFont(font);

        // style_over gets its own larger 18-point font with a set color index, kept apart from the
        // shared content font.
        style_over = workbook.createCellStyle();
        HSSFFont overFont = workbook.createFont();
        overFont.setFontName("微软雅黑");
        overFont.setFontHeightInPoints((short) 18);
        overFont.setColor((short) 10);
        style_over.setFont(overFont);

        this.style_tab =  workbook.createCellStyle();
        HSSFFont font_tab = workbook.createFont();
        font_tab.setFontName("微软雅黑");
        font_tab.setFontHeightInPoints((short) 11);
        this.style_tab.setFont(font_tab);

        this.style_title  = workbook.createCellStyle();
        // Color arguments here are short palette indices into the workbook palette, not RGB
        // values.
        this.style_title.setFillForegroundColor((short) 30); //设置背景色
        HSSFFont font_title = workbook.createFont();
        font_title.setFontName("微软雅黑");
        font_title.setFontHeightInPoints((short)9);
        font_title.setColor((short) 9);
        this.style_title.setFont(font_title);

        // 很重要！！！，解决百分比格式问题
        this.style_per =  workbook.createCellStyle();
        // The built-in "0.00%" format multiplies the stored value by 100 for display, so a cell
        // holding 0.1234 shows 12.34%; values must be stored as fractions.
        this.style_per.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00%"));
        this.style_per.setFont(font);

        this.style_font =  workbook.createCellStyle();
        this.style_font.setFont(font);

        HSSFCellStyle style_num =  workbook.createCellStyle();
        style_num.setDataFormat(HSSFDataFormat.getBuiltinFormat("0"));



    }

    /**
     * The exporting subclass calls these in numeric order after init. Only the first receives the
     * HTTP request, so request data can reach the other five only through instance state.
     */
    protected abstract void createSheet1(HttpServletRequest request);

    protected abstract void createSheet2();

    protected abstract void createSheet3();

    protected abstract void createSheet4();

    protected abstract void createSheet5();

    protected abstract void createSheet6();
}
