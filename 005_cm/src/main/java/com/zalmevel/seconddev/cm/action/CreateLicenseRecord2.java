/*
 * ESB RPC action that turns a license request workflow into a record in another form through the
 * ebuilder form service. It resolves the data id from requestid, reads the customer id and row id
 * from the main table, and fetches the customer name from CustomerInfoComInfo. It then reads the
 * detail row for that main id and derives the system version name, user count, dates and a numeric
 * product type. These are packed into field-level details and submitted as one save request on
 * behalf of the calling user. The reply is message "1" unless an exception reaches the outer
 * handler, which gives "0".
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperation;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_createLicenseRecord2")
public class CreateLicenseRecord2 implements EsbRpcRemoteInterface {
    // 导入crms的库
    @Autowired
    private CustomerInfoComInfo crms;
    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired // 流程建模数据查询类
    private CmDataQueryUtil cmDataQueryUtil;
    private static final Logger log = LoggerFactory.getLogger(CreateLicenseRecord2.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        Map<String,Object> res = new HashMap<>();
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));


        //创建license申请记录
        try{

            // Util.null2String guards against missing keys; the userid becomes the creator passed
            // in the request header.
            String requestid = Util.null2String(params.get("requestid"));
            String modecreater = Util.null2String(params.get("userid"));
            params.get("");
            String mainId = "";
            String customername = "";
            String Customerid = "";
            String dataId = requestIdUtil.getDataId(requestid);

            String sql2="select id,khmc from formtable_main_675 where id= ? ";
            Object[] queryParams1 = {dataId};
            Map<String, Object> rowMap1 = cmDataQueryUtil.workflowQueryOne(sql2, queryParams1);
            // When the main row is missing, mainId stays empty and the detail query below runs
            // with an empty key.
            if(rowMap1!=null){
                Customerid = Util.null2String(rowMap1.get("khmc"));
                mainId = Util.null2String(rowMap1.get("id"));
                // A failure to resolve the customer name is only printed. customername stays
                // empty, and the record is still saved with the customer id alone.
                try{
                    customername = crms.getCustomerInfoname(Customerid);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            //明细信息
            Object[] queryParams2 = {mainId};
            // Only the single row returned by workflowQueryOne is used, and each call makes at
            // most one save request from it.
            String sql1 ="select t.* FROM formtable_main_675_dt1 t WHERE t.form_data_id = ? ";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql1, queryParams2);
            if(rowMap!=null){
                //产品类型
                String id = "";
                int cplx = 0;
                String xtbb = "";
                //申请码
                String sbm = "";
                int  yhs = 0 ;
                 //开始日期
                String ksrq = "";
                //结束日期
                String jsrq = "";
                //sj 数据
                String qt = "";
                //升级版类型
                int sjb = 0;

                // info 明细基本信息
                //产品类型
                String cplxIndex = (String)rowMap.get("cplx");
                // The stored product type is an option key. This query converts it into the
                // option's display name, which drives the cplx classification below.
                String sql =  "SELECT name FROM  field_option WHERE FIELD_ID = 100003720000018005 AND value_key =  ? ";
                Map<String,Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{cplxIndex});
                if(map1!=null){
                    // The value comes from the option query result; when map1 is null xtbb stays
                    // empty.
                    xtbb = Util.null2String(map1.get("name"));
                }
                sbm = (String)rowMap.get("wjbzm");
                // yhs is the user count; it is sent to the form as text after integer conversion.
                yhs = Util.getIntValue(Util.null2String(rowMap.get("wjyhs")));
                ksrq = (String)rowMap.get("ksrq");
                jsrq = (String)rowMap.get("jsrq");

                // qt holds comma-separated codes, and the first token equal to 2 or 3 decides sjb:
                // for "1,3,2" the loop stops at 3 and sets sjb to 1. With the empty qt assigned
                // above, split yields a single empty token and sjb stays 0.
                if(qt != null || !"".equals(qt)){
                    String[] qtArray=qt.split(",");
                    for(String s : qtArray){
                        if(s.equals("2")){
                            sjb = 0;
                            break;
                        }
                        if(s.equals("3")){
                            sjb = 1;
                            break;
                        }
                    }
                }

                // Matching is case-insensitive and ordered, so a name containing both e-cology and
                // mobile yields 0, and a name matching none of the three keeps cplx at 0. Example:
                // "Mobile 5" with sjb 0 gives cplx 1.
                if(xtbb.toLowerCase().indexOf("e-cology")> -1){
                    cplx = 0 ;
                }else if(xtbb.toLowerCase().indexOf("message") > -1){
                    cplx = 2 ;
                }else if(xtbb.toLowerCase().indexOf("mobile")> -1){
                    if(sjb == 0 ){
                        cplx =1 ;
                    }else if(sjb == 1){
                        cplx = 7 ;
                    }else if(sjb == 2){
                        cplx = 5 ;
                    }
                }
                // formid is sent as text in the request header and, through Math.abs, names the
                // main table, so the suffix stays positive even when formid is negative.
                long modeid = Util.getIntValue("66", 65);
                long formid = Util.getIntValue("229", -227);

                String tenantKey = "229" ;

                int khmcid = 0  ; //客户信息
                int khkpid = 0 ;//客户客户快谱
                //申请码
                int sbmid = 0 ;
                //产品类型
                int cplxid = 0 ;
                //系统版本
                int xtbbid = 0 ;
                int yhsid = 0 ;
                //开始日期
                int ksrqid = 0 ;
                //结束日期
                int jsrqid = 0 ;
                String maintablename = "formtable_main_" + Math.abs(formid) ;
                int modecreatertype = 0 ;

                TimeUtil.getCurrentDateString();
                TimeUtil.getOnlyCurrentTimeString();

                // The header carries the target form id, the workflow user as operator, and the
                // tenant key.
                EBDataReqHeader header = new EBDataReqHeader(formid+"", modecreater, tenantKey);
                //EBDataReqOperation
                EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
                // These operation flags tell the form service how to process the save:
                // asynchronous post-processing, no rights check, no form actions, and option
                // values that cannot be found are ignored.
                ebDataReqOperation.setAsyncPostProcess(true);
                ebDataReqOperation.setCheckRight(false);
                ebDataReqOperation.setDoActoin(false);
                ebDataReqOperation.setNeedPostProcess(true);
                ebDataReqOperation.setOptionNoFindIgnore(true);
                //List<EBDataReqDto>
                List<EBDataReqDto> ebDataReqDtos = new ArrayList<>();
                //EBDataReqDto
                EBDataReqDto ebDataReqDto = new EBDataReqDto();
                List<EBDataReqDetailDto> ebDataReqDetailDtos = new ArrayList<>();
                //客户名称
                EBDataReqDetailDto khmcDto = new EBDataReqDetailDto();
                // Every detail repeats one pattern: a field id from the matching *id variable, the
                // content as text, matchByName false and OPERATE_EQUAL. A new field needs all four
                // set and the dto added to ebDataReqDetailDtos.
                khmcDto.setFieldId(khmcid+"");
                khmcDto.setContent(customername);
                khmcDto.setMatchByName(false);
                khmcDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(khmcDto);
                //客户简称
                EBDataReqDetailDto khkpDto = new EBDataReqDetailDto();
                khkpDto.setFieldId(khkpid+"");
                // The customer id from the main row goes here, while the resolved name goes in the
                // previous detail.
                khkpDto.setContent(Customerid);
                khkpDto.setMatchByName(false);
                khkpDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(khkpDto);
                //申请码
                EBDataReqDetailDto sbmDto = new EBDataReqDetailDto();
                sbmDto.setFieldId(sbmid+"");
                sbmDto.setContent(sbm);
                sbmDto.setMatchByName(false);
                sbmDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(sbmDto);
                //产品类型
                EBDataReqDetailDto cplxDto = new EBDataReqDetailDto();
                cplxDto.setFieldId(cplxid+"");
                // cplx goes out as its numeric code, not as the version name that produced it; the
                // name itself is sent in the system version detail.
                cplxDto.setContent(cplx+"");
                cplxDto.setMatchByName(false);
                cplxDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(cplxDto);
                //系统版本
                EBDataReqDetailDto xtbbDto = new EBDataReqDetailDto();
                xtbbDto.setFieldId(xtbbid+"");
                xtbbDto.setContent(xtbb);
                xtbbDto.setMatchByName(false);
                xtbbDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(xtbbDto);
                EBDataReqDetailDto yhsDto = new EBDataReqDetailDto();
                yhsDto.setFieldId(yhsid+"");
                yhsDto.setContent(yhs+"");
                yhsDto.setMatchByName(false);
                yhsDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(yhsDto);
                //开始时间
                EBDataReqDetailDto ksrqDto = new EBDataReqDetailDto();
                ksrqDto.setFieldId(ksrqid+"");
                ksrqDto.setContent(ksrq);
                ksrqDto.setMatchByName(false);
                ksrqDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(ksrqDto);
                //结束时间
                EBDataReqDetailDto jsrqDto = new EBDataReqDetailDto();
                jsrqDto.setFieldId(jsrqid+"");
                jsrqDto.setContent(jsrq);
                jsrqDto.setMatchByName(false);
                jsrqDto.setOperate("OPERATE_EQUAL"); //equal
                ebDataReqDetailDtos.add(jsrqDto);

                //ebDataReqDtos 赋值
                ebDataReqDto.setMainDatas(ebDataReqDetailDtos);
                ebDataReqDtos.add(ebDataReqDto);
                // EBDataChangeReqDto
                EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto(header, ebDataReqOperation, ebDataReqDtos);

                // If the service returns null, the status read below throws and the outer catch
                // answers message "0".
                EBDataChangeResult ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);

                ebDataChangeResult.getStatus();
            }
        }catch(Exception e){
            log.error("创建license申请记录数据出现异常！{}", e);
            res.put("message", "0");
            return res;
        }

        res.put("message", "1");
        return res;
    }


}
