// Stands in for the host platform.
package com.zalmevel.teams.domain;

/** The platform's modules that records (files, shares, comments) belong to. */
public enum EntityType {
    customer, customerService, ecode, form, task, workflow, document
}
