/*
 * Provides six setters for licence details and one method that makes a code from a customer id.
 */
package com.zalmevel.seconddev.cm.license;

/**
 * Stand-in for the licence maker of plug-in (Mobile1.0, Message1.0) licences: it always refuses.
 * {@link #MakeMobileLicenseCode} answers "0" (the callers' "生成错误").
 */
public class PluginLicenseAuto {
    /**
     * These fields are private and have only setters, so their values cannot be read back from
     * outside.
     */
    private String companyname;
    private String licensepass;
    private String licensecode;
    private String software;
    private String hrmnum;
    private String expiredate;

    /**
     * A null customerId also gives "0", because the argument is not read.
     */
    public String MakeMobileLicenseCode(String customerId) {
        return "0";
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void setLicensepass(String licensepass) {
        this.licensepass = licensepass;
    }

    public void setLicensecode(String licensecode) {
        this.licensecode = licensecode;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public void setHrmnum(String hrmnum) {
        this.hrmnum = hrmnum;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }
}
