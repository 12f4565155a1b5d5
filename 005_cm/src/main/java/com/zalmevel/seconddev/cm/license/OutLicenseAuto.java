package com.zalmevel.seconddev.cm.license;

/**
 * Stand-in for the licence maker of e-cology 4.0-6.0 licences: it always refuses. {@link #OutLicense}
 * answers "0" (the callers' "生成错误") and no licence file is ever made.
 */
public class OutLicenseAuto {
    private String companyname;
    private String licensepass;
    private String licensecode;
    private String software;
    private String hrmnum;
    private String expiredate;
    private String concurrentFlag;

    public String OutLicense(String customerId) {
        return "0";
    }

    /** No licence file is made, so there is none. */
    public String getLicenseFilePath(String customerId) {
        return null;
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

    public void setConcurrentFlag(String concurrentFlag) {
        this.concurrentFlag = concurrentFlag;
    }
}
