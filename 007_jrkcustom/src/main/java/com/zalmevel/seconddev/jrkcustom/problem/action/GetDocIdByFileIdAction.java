/*
 * Turns a JSON array of file ids, given in the parameter xgfj, into document ids. Each file is
 * fetched from the file service, and its docId is used, or its refId when docId is not positive.
 * The list is returned under "docIds".
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.JrkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("jrkCustom_GetDocIdByFileIdAction")
public class GetDocIdByFileIdAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @RpcReference
    private FileClientService fileClientService;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        try {

            // xgfj must be JSON array text, for example "[101,102]"; each element is read as a
            // long file id.
            String xgfj = JrkUtil.null2String(params.get("xgfj"));
            List<Long> docIds = new ArrayList<>();
            JSONArray ids = JSONArray.parseArray(xgfj);
            for(Object id : ids){
                FileObj fileObj = fileClientService.getById(JrkUtil.getLongValue(id));
                // A docId of zero or below falls back to refId; for example docId 0 with refId 55
                // adds 55.
                if (fileObj.getDocId() <= 0) {
                    long docId = fileObj.getRefId();
                    docIds.add(docId);
                } else {
                    docIds.add(fileObj.getDocId());
                }
            }
            // The list is put into the map only after the loop, so a failure part way through
            // returns no docIds at all, not a partial list.
            apidatas.put("docIds", docIds);
        } catch (Exception e) {
            // Any parse or lookup failure is logged, and the empty map is returned.
            log.error("{}:  执行  result =》" + e, this.getClass());
        }
        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }

}
