/*
 * Maps E9 integer ids to E10 long ids by adding a fixed base offset per kind of id, so an E9 id of
 * 5 becomes that kind's base plus 5.
 */
package com.zalmevel.seconddev.cm.component;

import org.springframework.stereotype.Component;

@Component
public class E10ValTransBiz {


    public long getE10SysverionId(int e9Id) {
        long baseNum = 100511330000000000L;
        return baseNum + e9Id;
    }

    public long getE10WorkflowId(int e9workflowId) {
        long baseNum = 100003460000000000L;
        return baseNum + e9workflowId;
    }

    public long getE10NodeId(int e9NodeId) {
        long baseNum = 100004140000000000L;
        return baseNum + e9NodeId;
    }

    public static long getE10ModuleId(int e9Id) {
        long baseNum = 0L;
        // Ids above 100000 use the first base; 100000 and below use the second base.
        if(e9Id > 100000) {
            baseNum = 100656580000100029L;;
        } else {
            baseNum = 100519800000000000L;
        }
        return baseNum + Long.valueOf(e9Id);
    }



}
