/*
 * Shares a workflow request with one receiver, then sends a fixed sequence of IM messages from the
 * sender: the request card, an optional text, a card for each similar request, a document card for
 * each related attachment, and a closing text. Similar requests are shared through the injected
 * component before their cards are sent. Attachments are first mapped from file ids to document
 * ids by getDocIdsByFileIds and shared as documents. Every send uses the same one-receiver user
 * list and the tenant cid from getCid. All steps run in one try block, so the first failure skips
 * every later step.
 */
package com.zalmevel.seconddev.jrkcustom.util;

import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.StringUtils;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.rest.ImCidRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.client.doc.domain.Document;
import com.zalmevel.teams.client.doc.remote.DocClientService;
import com.zalmevel.teams.client.doc.remote.DocShareClientService;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WtcUtil {

    private static final Logger log = LoggerFactory.getLogger(WtcUtil.class);

    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    @RpcReference
    private AssembleMsgRest assembleMsgRest;
    @RpcReference
    private ImCidRest imCidRest;
    @RpcReference
    private DocClientService docClientService;
    @RpcReference
    private FileClientService fileClientService;
    @RpcReference
    private DocShareClientService docShareClientService;

    @Autowired
    private ImUtilComponent jrkComUtil;

    public void sendMsgForWtc(String tenantKey, long receiver, long sender, long requestId, String requestName, String jjfa,String yy,String xswt,String xgfj,String xzfs) {
        try {
            Long cid = getCid(tenantKey);
            ImUserVo imUserVo = new ImUserVo();
            imUserVo.setCid(String.valueOf(cid));
            imUserVo.setUid(String.valueOf(receiver));
            List<ImUserVo> users = new ArrayList<>();
            users.add(imUserVo);
            //分享
            List<Long> userIdList = new ArrayList<Long>();
            userIdList.add(receiver);
            // This receiver list is reused below when each similar request is shared.
            jrkComUtil.addShareRequest(requestId, sender, userIdList);
            // 2、发流程消息
            MsgDataInfoVo reqMsgDataInfoVo = new MsgDataInfoVo();
            reqMsgDataInfoVo.setEmployeeId(sender);
            reqMsgDataInfoVo.setMsgEntity(new MsgEntity().getWorkflowEntity(String.valueOf(requestId), requestName));
            reqMsgDataInfoVo.setTenantKey(tenantKey);
            reqMsgDataInfoVo.setType("8");
            reqMsgDataInfoVo.setTargetType("1");
            reqMsgDataInfoVo.setUsers(users);
            WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
            log.info("{}:  执行 reqRe result =》 {}", getClass(), JSON.toJSONString(reqRe));
            //3、发文本消息
            if (!"".equals(jjfa)) {
                MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
                txtMsgDataInfoVo.setEmployeeId(sender);
                txtMsgDataInfoVo.setMsgContent(jjfa);
                txtMsgDataInfoVo.setTenantKey(tenantKey);
                txtMsgDataInfoVo.setType("1");
                txtMsgDataInfoVo.setTargetType("1");
                txtMsgDataInfoVo.setUsers(users);
                WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
                log.info("{}:  执行  txtRe =》 {}", getClass(), JSON.toJSONString(txtRe));
            }

            if (!"".equals(yy)) {
            }

            if (!"".equals(xswt)) {
                // The sender is converted to an employee once, outside the loop, and used to fetch
                // each similar request's name. Every element of the xswt JSON array is turned into
                // text with String.valueOf, so numeric and quoted ids both reach
                // JrkUtil.getLongValue as strings.
                SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(sender));
                JSONArray ids = JSONArray.parseArray(xswt);
                for (Object idJson : ids) {
                    String id = String.valueOf(idJson);
                    jrkComUtil.addShareRequest(JrkUtil.getLongValue(id), sender, userIdList);
                    log.info("==>相似问题分享 fileId:" + id);
                    // 2、发流程消息
                    reqMsgDataInfoVo = new MsgDataInfoVo();
                    reqMsgDataInfoVo.setEmployeeId(sender);
                    WfcRequestRpcEntity reqEntity = wfcGetRequestDataRest.getRequestEntity(JrkUtil.getLongValue(id), employee);
                    String similarRequestName = reqEntity.getRequestName();
                    reqMsgDataInfoVo.setMsgEntity(new MsgEntity().getWorkflowEntity(String.valueOf(id), similarRequestName));
                    reqMsgDataInfoVo.setTenantKey(tenantKey);
                    reqMsgDataInfoVo.setType("8");
                    reqMsgDataInfoVo.setTargetType("1");
                    reqMsgDataInfoVo.setUsers(users);
                    reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
                    log.info("{}:  执行 reqRe result =》 {}", getClass(), JSON.toJSONString(reqRe));
                }
            }

            if (!"".equals(xgfj)) {
                //添加文档分享
                List<Long> docIds = this.getDocIdsByFileIds(xgfj);
                List<Long> userIds = new ArrayList<>();
                userIds.add(receiver);
                // The share here is granted to the receiver.
                docShareClientService.addUserShareForModule(docIds, new ArrayList<Long>(), userIds, 1, true, EntityType.ecode, 0l, sender, tenantKey);
                for (Long id : docIds) {
                    log.info("==>相关附件分享id:" + id);
                    String docSubject = "";
                    // A missing document still gets a card, with an empty name. Otherwise
                    // FilenameUtils.getBaseName strips any path and the extension, so "plan.docx"
                    // becomes "plan".
                    Document document = docClientService.getById(id);
                    if (document != null) {
                        docSubject = document.getName();
                        docSubject = FilenameUtils.getBaseName(docSubject);
                    }
                    // 2、发文档消息
                    reqMsgDataInfoVo = new MsgDataInfoVo();
                    reqMsgDataInfoVo.setEmployeeId(sender);
                    // Document cards are built by hand from the id, the name and fixed type
                    // markers, not through getWorkflowEntity.
                    MsgEntity msgEntity = new MsgEntity();
                    msgEntity.setId(JrkUtil.null2String(id));
                    msgEntity.setNm(docSubject);
                    msgEntity.setMe("document");
                    msgEntity.setEtype("113");
                    reqMsgDataInfoVo.setMsgEntity(msgEntity);
                    reqMsgDataInfoVo.setTenantKey(tenantKey);
                    reqMsgDataInfoVo.setType("8");
                    reqMsgDataInfoVo.setTargetType("1");
                    reqMsgDataInfoVo.setUsers(users);
                    reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
                    log.info("{}:  执行 reqRe result =》 {}", getClass(), JSON.toJSONString(reqRe));
                }
            }

            //最后一条文本消息
            String textMsg = "以上是我为您提供的问题处理线索,请查看！";
            // Any xzfs other than "0", including null, keeps the clue wording; only "0" switches
            // to the solution wording.
            if ("0".equals(xzfs)) {
                textMsg = "以上是我为您提供的问题解决方案,请查看！";
            }
            MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
            txtMsgDataInfoVo.setEmployeeId(sender);
            txtMsgDataInfoVo.setMsgContent(textMsg);
            txtMsgDataInfoVo.setTenantKey(tenantKey);
            txtMsgDataInfoVo.setType("1");
            txtMsgDataInfoVo.setTargetType("1");
            txtMsgDataInfoVo.setUsers(users);
            WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
            log.info("{}:  执行  txtRe =》 {}", getClass(), JSON.toJSONString(txtRe));


        } catch (Exception e) {
            log.error("{}:  执行  error =》 {}", getClass(), e.getMessage());
            log.error(e.getMessage(), e);
        }
    }


    /**
     * Each file id contributes its docId; form-module files that have no docId contribute their
     * refId instead.
     */
    public List<Long> getDocIdsByFileIds(String fileIds) {
        // Produces one entry per file id, in input order, with duplicates kept. For example, a
        // form-module file with docId 0 and refId 42 contributes 42. A file from any other module
        // contributes its docId even when that is zero or negative.
        log.info("==getDocIdsByFileIds==Start  fileIds：" + fileIds);
        List<Long> docIds = new ArrayList<>();
        JSONArray ids = JSONArray.parseArray(fileIds);
        for (Object id : ids) {
            FileObj fileObj = fileClientService.getById(JrkUtil.getLongValue(id));
            if (EntityType.form == fileObj.getModule() && fileObj.getDocId() <= 0) {
                long docId = fileObj.getRefId();
                docIds.add(docId);
            } else {
                docIds.add(fileObj.getDocId());
            }
        }
        return docIds;
    }

    public Long getCid(String tenantKey) {
        // When StringUtils.isEmpty reports the key as empty, 0 is returned without a remote call.
        if (!StringUtils.isEmpty(tenantKey)) {
            return imCidRest.getCid(tenantKey);
        }
        return 0l;
    }

    public String getFileNameWithoutSuffix(String fileName) {
        return getFileNameWithoutSuffix(fileName, "");
    }

    /**
     * Cuts at the last occurrence of "." followed by fileType, or of "." alone when fileType is
     * empty. A null or empty name, or one with no match, is returned unchanged. "report.v2.pdf"
     * gives "report.v2" with either "" or "pdf". Because the match is a plain substring, "a.docx"
     * with "doc" gives "a".
     */
    public String getFileNameWithoutSuffix(String fileName, String fileType) {
        String matchStr = ".";
        if (org.apache.commons.lang.StringUtils.isNotEmpty(fileType)) {
            matchStr += fileType;
        }
        int lastIndex = -1;
        if (org.apache.commons.lang.StringUtils.isNotEmpty(fileName)) {
            lastIndex = fileName.lastIndexOf(matchStr);
            if (lastIndex != -1) {
                fileName = fileName.substring(0, lastIndex);
            }
        }
        return fileName;
    }
}
