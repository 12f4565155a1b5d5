package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.client.doc.domain.Document;
import com.zalmevel.teams.client.doc.remote.DocClientService;

import org.springframework.stereotype.Component;

/**
 * 文档服务
 */
@Component
public class CmDocRpcUtil {

    @RpcReference
    private DocClientService docClientService;

    /** 文档名称，无此文档时为 null */
    public String getDocName(long docId, String tenantKey) {
        Document document = docClientService.getById(docId);
        return document == null ? null : document.getName();
    }
}
