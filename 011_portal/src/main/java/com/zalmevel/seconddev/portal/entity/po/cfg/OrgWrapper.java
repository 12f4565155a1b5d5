/*
 * Wraps a list of OrgItem entries, so each element of FormDatasDetail's org list carries its own
 * nested list.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

import java.util.List;

/**
 * @Description 组织
 */
public class OrgWrapper {

    private List<OrgItem> org;

    public List<OrgItem> getOrg() {
        return org;
    }

    public void setOrg(List<OrgItem> org) {
        this.org = org;
    }
}
