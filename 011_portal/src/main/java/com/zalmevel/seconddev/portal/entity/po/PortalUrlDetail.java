/*
 * Holds an id, key, name and URL address as strings, with Lombok-generated accessors.
 */
package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

@Data
public class PortalUrlDetail {
    private String id;
    
    private String detailKey;
    
    private String urlAddress;
    
    private String detailName;
}
