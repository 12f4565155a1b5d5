package com.zalmevel.seconddev.cm.ln.ln;

import java.util.Map;

/**
 * Remote interface of the license service. LicenseDownload reaches it through a Hessian proxy, so
 * any change to a signature here must match the server. Both methods take the same arguments, and
 * params carries the extra settings.
 */
public interface LicenseCreate {
    /**
     * 生成license文件
     * @param companyname 企业单位
     * @param licensecode 序列号key
     * @param model 模块编码
     * @param usercount 最大用户数量
     * @param expiration 过期时间 yyyy-MM-dd（9999-99-99为不限制过期时间）
     * @param userCountConcurrent 是否并发
     * @param licenseType 产品编码
     * @param cid 客户ID，大数字ID
     * @return license文件路径
     */
    public String getLicenseFilePath(String companyname, String licensecode, String model, String usercount,
                                     String expiration, String userCountConcurrent, String licenseType, String cid, Map params);
    /**
     * 生成license文件流
     * @param companyname 企业单位
     * @param licensecode 序列号key
     * @param model 模块编码
     * @param usercount 最大用户数量
     * @param expiration 过期时间 yyyy-MM-dd（9999-99-99为不限制过期时间）
     * @param userCountConcurrent 是否并发
     * @param licenseType 产品编码
     * @param cid 客户ID，大数字ID
     * @return license文件流
     */
    public byte[] getLicenseFileByte(String companyname, String licensecode, String model, String usercount,
                                     String expiration, String userCountConcurrent, String licenseType, String cid, Map params);
}
