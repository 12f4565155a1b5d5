package com.zalmevel.seconddev.cm.mockdata;

/**
 * Mock result of a pack run. The no-argument constructor fills in sample values that describe a
 * successful run.
 */
public class TriggerPackResultVO {
    private String password; //安全密钥
    private String okEnvironments; //打包成功的测试环境的环境名多个使用逗号分隔
    private String emergencyPackageIds;//紧急包ID

    private String docid; //文档的docid
    private String upgradeToolProvided;//提供升级辅助工具的返回值
    private String updatelog;//升级包的待升级文件名称，用br隔开
    private String statu;  //0打包成功 -1打包失败 
    private String failEnvironments; //打包失败的测试环境名称
    private String fileid; //附件文件的id

    //模拟数据
    public TriggerPackResultVO() {
        this.password = "PASSWORD_PLACEHOLDER";
        this.okEnvironments = "";
        this.emergencyPackageIds = "";
        this.docid = "14452633";
        // Kept as the string "-1", not as a number.
        this.upgradeToolProvided = "-1";
        // This is HTML. Entries are separated by <br>, and section headings are wrapped in red
        // spans, so showing it as plain text will show the tags too.
        this.updatelog = "<span style='color:red;'>" + "--------------------升级包制作相关文件" + "</span><br>" +
                "<span style='color:red;'>" + "--------------------上传附件" + "</span><br>" +
                "配置说明 .docx<br>" +
                "<span style='color:red;'>" + "--------------------上传附件" + "</span><br>" +
                "T示例客户集团-20230428154517-TD2197013-张三（示例）.zip<br>" +
                "<span style='color:red;'>" + "--------------------生成key文件" + "</span><br>" +
                "ecology\\keyupgrade\\ecology1682668529994.key<br>" +
                "ecology\\sqlupgrade\\upgrade053_up.sql" + "</br>";
        // "0" marks success, which matches failEnvironments being empty.
        this.statu = "0";
        this.failEnvironments = "";
        // Several file ids joined by commas, with no trailing comma.
        this.fileid = "30828295,30828296,30828297";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOkEnvironments() {
        return okEnvironments;
    }

    public void setOkEnvironments(String okEnvironments) {
        this.okEnvironments = okEnvironments;
    }

    public String getEmergencyPackageIds() {
        return emergencyPackageIds;
    }

    public void setEmergencyPackageIds(String emergencyPackageIds) {
        this.emergencyPackageIds = emergencyPackageIds;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getUpgradeToolProvided() {
        return upgradeToolProvided;
    }

    public void setUpgradeToolProvided(String upgradeToolProvided) {
        this.upgradeToolProvided = upgradeToolProvided;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getFailEnvironments() {
        return failEnvironments;
    }

    public void setFailEnvironments(String failEnvironments) {
        this.failEnvironments = failEnvironments;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }
}
