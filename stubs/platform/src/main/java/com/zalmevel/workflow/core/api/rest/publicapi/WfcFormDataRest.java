// Stands in for the host platform: the form data service of workflows (the parts inject it and call nothing on it).
package com.zalmevel.workflow.core.api.rest.publicapi;

import org.springframework.stereotype.Service;

@Service
public class WfcFormDataRest {
}
