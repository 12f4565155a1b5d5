// Stands in for the host platform: the node service of workflow paths (the parts inject it and call nothing on it).
package com.zalmevel.workflow.pathdef.api.rest.pathnode;

import org.springframework.stereotype.Service;

@Service
public class WfpNodeRest {
}
