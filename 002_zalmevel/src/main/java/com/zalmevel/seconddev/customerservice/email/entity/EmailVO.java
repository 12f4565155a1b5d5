/*
 * Carries customer, contact, manager, status, leader and sub-company values for an email, built
 * through the Lombok builder or constructors.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EmailVO {
    /**
     * Every field is typed Object, so values of any type are stored unconverted; the generated
     * equals compares all ten fields.
     */
    private Object customId;
    private Object customName;
    private Object contactId;
    private Object contactName;
    private Object csCustomId;
    private Object csCustomName;

    private Object csMangerId;
    private Object useStatus;
    private Object leader;
    private Object subCompany;
}
