package com.zalmevel.seconddev.cm.rpcutil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.client.doc.domain.Document;
import com.zalmevel.teams.client.doc.remote.DocClientService;
import com.zalmevel.teams.client.doc.remote.DocShareClientService;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文档服务
 */
@Component
public class CmDocRpcUtil {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @RpcReference
    private DocClientService docClientService;

    @RpcReference
    private FileClientService fileClientService;

    @RpcReference
    private DocShareClientService docShareClientService;

    /** 文档，无此文档时为 null */
    public Document getDoc(long docId, String tenantKey) {
        return docClientService.getById(docId);
    }

    /** 文档名称，无此文档时为 null */
    public String getDocName(long docId, String tenantKey) {
        Document document = docClientService.getById(docId);
        return document == null ? null : document.getName();
    }

    /** 相关文档（逗号分隔的文档 id）中第一篇存在的文档 id，没有时为 null */
    public Long getDocId(String docIds) {
        for (String id : docIds.split(",")) {
            if (id.trim().matches("\\d+") && docClientService.getById(Long.valueOf(id.trim())) != null) {
                return Long.valueOf(id.trim());
            }
        }
        return null;
    }

    /** 在目录 folderId 下由 creator 新建文档（名称、正文），附件 fileIds 归入该文档 */
    public Document createDoc(SimpleEmployee creator, String tenantKey, SimpleEmployee operator, long folderId,
                              String docName, String summary, List<Long> fileIds) {
        return docClientService.create(docName, summary, folderId, creator.getEmployeeId(), tenantKey, fileIds);
    }

    /** 文档共享给所有人（shareLevel 权限级别，override 覆盖已有共享），记录来源记录与操作人 */
    public void addAllShareForModule(List<Long> docIds, List<Long> fileIds, int shareLevel, boolean override,
                                     int shareType, int moduleId, Long sourceId, String sourceModule,
                                     Long operator, String tenantKey) {
        docShareClientService.addAllShareForModule(docIds, shareLevel, override, EntityType.document,
                sourceId == null ? 0L : sourceId, operator, tenantKey);
    }

    /** 已上传到对象存储（objectKey）的文件登记为文件记录，归入文档 docId（0 为不归入）；返回文件记录 */
    public FileObj remoteUploadSaveData(SimpleEmployee user, String module, String objectKey, String fileName, long size, long docId) {
        FileObj file = new FileObj();
        file.setName(fileName);
        file.setObjectKey(objectKey);
        file.setSize(size);
        file.setModule(EntityType.valueOf(module));
        file.setDocId(docId);
        file.setCreator(user == null ? null : user.getEmployeeId());
        return fileClientService.save(file);
    }

    /** 文档在某模块下某种类型（share_type）的共享，JSON 数组：entryType、sid、shareLevel */
    public String queryShareOut(String module, Long docId, String type, Map<String, String> headers) {
        List<Map<String, Object>> rows = cmDataQueryUtil.ebQueryList("select entry_type entryType, sid, share_level shareLevel "
                + "from share_entry where module = ? and entity_id = ? and share_type = ? order by id", module, docId, type);
        return JSON.toJSONString(rows);
    }
}
