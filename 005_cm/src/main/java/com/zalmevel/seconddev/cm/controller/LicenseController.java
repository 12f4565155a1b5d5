/*
 * Serves license files as HTTP downloads and stores the option records used to build one kind of
 * license. Some download endpoints load a LicenseParamEntity by id through LicenseParamService and
 * fill its null fields with defaults. They then gate on the request's `from` source, work out the
 * user count and expiry, and write the resulting bytes to the servlet response as an attachment.
 * The license bytes come from different places: a remote RPA service (rpaDown), local generators
 * (archiveDown, Ldownload), a remote generator over an HTTP form post or Hessian (down), or a file
 * under the licensecrm directory (ldownload). saveOptions and getE10LicenseParam write and read
 * uuid-keyed rows in the uf_e10_license_option and uf_e10_license_param tables, and
 * buildLicenseParamEntity merges the stored params JSON into the entity before down uses it.
 */
package com.zalmevel.seconddev.cm.controller;

import cfca.sadk.org.bouncycastle.util.encoders.Hex;

import com.alibaba.fastjson.JSON;
import com.caucho.hessian.client.HessianProxyFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.util.http.WeaHttpResponse;
import com.zalmevel.common.util.http.WeaHttpUtil;
import com.zalmevel.seconddev.cm.general.GCONST;
import com.zalmevel.seconddev.cm.license.CreateRPALicense;
import com.zalmevel.seconddev.cm.license.OutLicenseAuto;
import com.zalmevel.seconddev.cm.ln.ln.LicenseCreate;
import com.zalmevel.seconddev.cm.ln.ln.LicenseParamEntity;
import com.zalmevel.seconddev.cm.prop.InitParameterProp;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.LicenseParamService;
import com.zalmevel.seconddev.cm.util.ArchiveLicenseUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All endpoints share the /api/secondev/cm/license prefix; the controller keeps no per-request
 * state, only the injected collaborators and the logger.
 */
@RestController
@RequestMapping("/api/secondev/cm/license")
@WeaPermission(publicPermission = true)
public class LicenseController {

    /**
     * Loads the stored license parameters by download id for archiveDown, Ldownload and
     * buildLicenseParamEntity.
     */
    @Autowired
    LicenseParamService licenseParamService;

    /**
     * Runs the parameterized SQL lookups against uf_e10_license_param and uf_e10_license_option.
     */
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    /**
     * Resolves the employee given by userid in saveOptions, whose id and tenant key are used for
     * the insert.
     */
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * Deletes and inserts rows in uf_e10_license_option, identified by employee id, tenant key and
     * table name.
     */
    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;

    private final Logger logger = LoggerFactory.getLogger(LicenseController.class);

    /**
     * rpa下载
     */
    @GetMapping(value = "/rpaDown/{id}")
    public void rpaDown(@PathVariable Long id, HttpServletResponse response) {
        String baseUrl = CreateRPALicense.getBaseUrl();
        String serverUrl = baseUrl + "/license/download?id=" + id;
        // Stays empty unless the remote response carries a usable filename, in which case the
        // attachment header below is sent with an empty name.
        String fileName = "";
        byte[] data = null;
        try {
            CloseableHttpClient client = HttpClients.createDefault();
            HttpGet httpget = new HttpGet(serverUrl);
            HttpResponse httpResponse = client.execute(httpget);
            HttpEntity entity = httpResponse.getEntity();
            InputStream is = entity.getContent();
            // The name is taken only when Content-Disposition has exactly one element with a
            // filename parameter, e.g. "attachment; filename=a.lic" yields "a.lic".
            Header contentHeader = httpResponse.getFirstHeader("Content-Disposition");
            if (contentHeader != null) {
                HeaderElement[] values = contentHeader.getElements();
                if (values.length == 1) {
                    NameValuePair param = values[0].getParameterByName("filename");
                    if (param != null) {
                        try {
                            fileName = param.getValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The whole body is buffered in memory, so the response headers below are set only
            // after the remote fetch has finished.
            data = IOUtils.toByteArray(is);
        } catch (Exception e) {
            // Fetch failures are only printed; execution continues to the response section with
            // whatever fileName and data hold at that point.
            e.printStackTrace();
        }

        OutputStream sos = null;
        logger.info("filename:{}", fileName);
        try {
            // The name is percent-encoded as UTF-8 so non-ASCII characters fit in the ISO-8859-1
            // header; URLEncoder turns a space into "+", so "my file.lic" is sent as
            // "my+file.lic".
            response.setCharacterEncoding("ISO-8859-1");
            response.setContentType("application/x-download");
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            sos = response.getOutputStream();
            sos.write(data, 0, data.length);
            sos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally even after a write failure; a failure to close is
            // rethrown unchecked.
            if (null != sos) {
                try {
                    sos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 归档下载
     */
    @GetMapping(value = "/archiveDown/{downloadId}")
    public void archiveDown(@PathVariable Long downloadId, HttpServletResponse response) {
        logger.info("downloadId:{}", downloadId);
        // The entity is loaded directly; the stored E10 params merged by buildLicenseParamEntity
        // are not applied on this path, and dataMap is only logged.
        LicenseParamEntity licenseParamEntity = this.licenseParamService.getOne(downloadId);
        String e10UUID = licenseParamEntity.getUuid();
        Map<String, Object> dataMap = JSON.parseObject(JSON.toJSONString(licenseParamEntity), Map.class);
        logger.info("dataMap:{}", dataMap);
        ByteArrayInputStream in = null;
        ServletOutputStream out = null;
        // The configured value is compared with the MD5 hex digest of the submitted psw, so it
        // must be stored as a 32-character lowercase hex digest.
        String licensePsw = InitParameterProp.getLicensePsw();
        // Each null field becomes an empty string or a fixed default ("0" or "1") so the
        // comparisons below never see null; startDate falls back to today when it is null or
        // empty.
        String psw = StringUtils.defaultString(licenseParamEntity.getPsw(), "");
        String companyname = StringUtils.defaultString(licenseParamEntity.getCompanyname(), "");
        String licensecode = StringUtils.defaultString(licenseParamEntity.getLicensecode(), "");
        String licensetype = StringUtils.defaultString(licenseParamEntity.getLicensetype(), "");
        String usercounttype = StringUtils.defaultString(licenseParamEntity.getUsercounttype(), "0");
        String usercount = StringUtils.defaultString(licenseParamEntity.getUsercount(), "");
        String usercountconcurrent = StringUtils.defaultString(licenseParamEntity.getUsercountconcurrent(), "0");
        String expirationtype = StringUtils.defaultString(licenseParamEntity.getExpirationtype(), "0");
        String expiration = StringUtils.defaultString(licenseParamEntity.getExpiration(), "");
        String errorUrl = StringUtils.defaultString(licenseParamEntity.getErrorUrl(), "");
        String from = StringUtils.defaultString(licenseParamEntity.getFrom(), "");
        licensecode = licensecode.trim();
        String cid = StringUtils.defaultString(licenseParamEntity.getCid(), "0");
        String scType = StringUtils.defaultString(licenseParamEntity.getScType(), "1");
        String scCount = StringUtils.defaultString(licenseParamEntity.getScCount(), "0");
        String tenantType = StringUtils.defaultString(licenseParamEntity.getTenantType(), "0");
        String tenantCount = StringUtils.defaultString(licenseParamEntity.getTenantCount(), "0");
        String availableModule = StringUtils.defaultString(licenseParamEntity.getAvailableModule());
        String startDate = StringUtils.defaultIfEmpty(licenseParamEntity.getStartDate(), TimeUtil.getCurrentDateString());

        // Sources "code" and "temp" pass without a password; "manual" passes only when the
        // password digest matches; any other value, including an empty one, is rejected.
        boolean canPass = false;
        if ("code".equals(from)) {
            canPass = true;
        } else if ("manual".equals(from) && licensePsw.equals(DigestUtils.md5Hex(psw))) {
            canPass = true;
        } else if ("temp".equals(from)) {
            canPass = true;
        }

        if (!canPass) {
            try {
                // With an empty errorUrl the redirect target is just "?message=pswerror", which
                // resolves against the current request path.
                response.sendRedirect(errorUrl + "?message=pswerror");
                return;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        //无限制人数
        if ("1".equals(usercounttype)) {
            // Usercounttype "1" means unlimited users, written as the count 999999.
            usercount = "999999";
        }
        //无限制时间
        if ("1".equals(expirationtype)) {
            // Expirationtype "1" means unlimited time and overrides every source, including
            // "temp".
            expiration = "9999-99-99";
        } else {
            //临时授权：到当前时间+7天
            if ("temp".equals(from)) {
                // Temporary licenses ignore the stored expiration and end seven days after today.
                expiration = TimeUtil.dateAdd(TimeUtil.getCurrentDateString(), 7);
            }
        }

        //生成license文件
        String fileName = licensecode + ".license";
        // These aliases are passed to saveLicense by position (code, end date, customer id, user
        // count, concurrent flag), so their order must match that method's parameters.
        String wjbzm = licensecode;
        String wjyhs = usercount;
        String sfkzfb = usercountconcurrent;
        String jsrq = expiration;
        String customerId = cid;

        String content = null;
        try {
            // A generation failure aborts the request before any header is written.
            content = ArchiveLicenseUtil.saveLicense(wjbzm, jsrq, customerId, wjyhs, sfkzfb);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The generated license text is sent as UTF-8 bytes under the name
        // "<licensecode>.license", with the code already trimmed.
        byte[] data = content.getBytes(StandardCharsets.UTF_8);

        //下载到浏览器
        OutputStream sos = null;
        // The response is written the same way as in rpaDown: a percent-encoded attachment name, a
        // single write, and a close in finally.
        try {
            response.setCharacterEncoding("ISO-8859-1");
            response.setContentType("application/x-download");
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            sos = response.getOutputStream();
            sos.write(data, 0, data.length);
            sos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != sos) {
                try {
                    sos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 内部license下载方法
     */
    @GetMapping(value = "/Ldownload/{downloadId}")
    public void Ldownload(@PathVariable Long downloadId, HttpServletResponse response) {
        logger.info("downloadId:{}", downloadId);
        // Fields are used as stored, without the defaults the other endpoints apply, so null
        // values reach OutLicenseAuto unchanged.
        LicenseParamEntity licenseParamEntity = this.licenseParamService.getOne(downloadId);
        String crmid = licenseParamEntity.getCid();
        // All generator fields are set before OutLicense runs; the software is fixed to "ALL" and
        // the password is a literal.
        OutLicenseAuto Licenses = new OutLicenseAuto();
        String companyname = licenseParamEntity.getCompanyname();
        String licensecode = licenseParamEntity.getLicensecode();
        String hrmNum = licenseParamEntity.getUsercount();
        String expiration = licenseParamEntity.getExpiration();
        String concurrentFlag = licenseParamEntity.getUsercountconcurrent();
        Licenses.setCompanyname(companyname);
        Licenses.setLicensepass("LICENSE_PASSWORD");
        Licenses.setLicensecode(licensecode);
        Licenses.setSoftware("ALL");
        Licenses.setHrmnum(hrmNum);
        Licenses.setExpiredate(expiration);
        Licenses.setConcurrentFlag(concurrentFlag);
        // A result of "0" is treated as a generation failure and aborts the request; on any other
        // result the generated file is located with the same crmid.
        String message = Licenses.OutLicense(crmid);
        logger.info("message:{}", message);
        if (message.equals("0"))
            throw new RuntimeException("license生成有误，请检查数据重新申请");
        String filePath = Licenses.getLicenseFilePath(crmid);
        File licenseFile = new File(filePath);
        // The download name is the last segment of the generated file's path.
        String fileName = licenseFile.getName();
        OutputStream sos = null;
        try {
            logger.error("filepath:{}", filePath);
            response.setCharacterEncoding("ISO-8859-1");
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            sos = response.getOutputStream();
            // The file is copied in 1024-byte chunks until read returns -1; the last chunk writes
            // only the i bytes actually read.
            InputStream inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int i = -1;
            while ((i = inputStream.read(buffer)) != -1) {
                sos.write(buffer, 0, i);
            }
            sos.flush();
            sos.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != sos) {
                try {
                    sos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @GetMapping(value = "/down/{downloadId}")
    public void down(@PathVariable Long downloadId, HttpServletResponse response) throws JsonProcessingException {
        logger.info("downloadId:{}", downloadId);
        try {
            // Stored E10 params are merged into the entity first, which can also change its from
            // and licensetype values.
            LicenseParamEntity licenseParamEntity=buildLicenseParamEntity(downloadId);
            Map<String, Object> dataMap = JSON.parseObject(JSON.toJSONString(licenseParamEntity), Map.class);
            ByteArrayInputStream in = null;
            ServletOutputStream out = null;
            // The Hessian path uses the first URL and the form-post path uses the E10 URL.
            String licenseServerUrl = InitParameterProp.getLicenseServerUrl();
            String licenseServerUrlForE10 = InitParameterProp.getLicenseServerUrlForE10();
            String licensePsw = InitParameterProp.getLicensePsw();

            try {

                String psw = StringUtils.defaultString(licenseParamEntity.getPsw(), "");
                String companyname = StringUtils.defaultString(licenseParamEntity.getCompanyname(), "");
                String licensecode = StringUtils.defaultString(licenseParamEntity.getLicensecode(), "");
                String licensetype = StringUtils.defaultString(licenseParamEntity.getLicensetype(), "");
                String usercounttype = StringUtils.defaultString(licenseParamEntity.getUsercounttype(), "0");
                String usercount = StringUtils.defaultString(licenseParamEntity.getUsercount(), "");
                String usercountconcurrent = StringUtils.defaultString(licenseParamEntity.getUsercountconcurrent(), "0");
                String expirationtype = StringUtils.defaultString(licenseParamEntity.getExpirationtype(), "0");
                String expiration = StringUtils.defaultString(licenseParamEntity.getExpiration(), "");

                String errorUrl = StringUtils.defaultString(licenseParamEntity.getErrorUrl(), "");
                String from = StringUtils.defaultString(licenseParamEntity.getFrom(), "");
                licensecode = licensecode.trim();
                String cid = StringUtils.defaultString(licenseParamEntity.getCid(), "0");
                String scType = StringUtils.defaultString(licenseParamEntity.getScType(), "1");
                String scCount = StringUtils.defaultString(licenseParamEntity.getScCount(), "0");
                // The integer part of the stored tenant type is turned into text by concatenation,
                // which always yields a non-null string.
                String tenantType = StringUtils.defaultString(Util.getIntegerPart(licenseParamEntity.getTenantType()) + "", "0");
                String tenantCount = StringUtils.defaultString(licenseParamEntity.getTenantCount(), "0");
                String availableModule = StringUtils.defaultString(licenseParamEntity.getAvailableModule());
                String startDate = StringUtils.defaultIfEmpty(licenseParamEntity.getStartDate(), TimeUtil.getCurrentDateString());
                // null2String followed by defaultIfEmpty maps both null and empty values to "0".
                String hrmNum = StringUtils.defaultIfEmpty(Util.null2String(licenseParamEntity.getHrmNum()), "0");
                String deployType = StringUtils.defaultIfEmpty(Util.null2String(licenseParamEntity.getDeployType()), "0");
                String appHrmNum=StringUtils.defaultIfEmpty(Util.null2String(licenseParamEntity.getHrmNum()), "0");
                String supplierNum=StringUtils.defaultIfEmpty(Util.null2String(licenseParamEntity.getSupplierNum()), "0");
                // This is the same source and password gate as in archiveDown.
                boolean canPass = false;
                if ("code".equals(from)) {
                    canPass = true;
                } else if ("manual".equals(from) && licensePsw.equals(DigestUtils.md5Hex(psw))) {
                    canPass = true;
                } else if ("temp".equals(from)) {
                    canPass = true;
                }

                if (!canPass) {

                    // An IOException from the redirect is caught by the Throwable handler below,
                    // like any other failure in this block.
                    response.sendRedirect(errorUrl + "?message=pswerror");

                    return;
                }

                //无限制人数
                if ("1".equals(usercounttype)) {
                    // Unlimited users are written as 999999, the same value archiveDown uses.
                    usercount = "999999";
                }
                //无限制时间
                if ("1".equals(expirationtype)) {
                    expiration = "9999-99-99";
                } else {
                    //临时授权：到当前时间+7天
                    if ("temp".equals(from)) {
                        // Temporary licenses end seven days after today unless unlimited time was
                        // chosen.
                        expiration = TimeUtil.dateAdd(TimeUtil.getCurrentDateString(), 7);
                    }
                }
                if("ecology7".equals(licensetype)){
                }
                // The extended fields travel in this map on both paths: as the last argument of
                // the Hessian call, or as part of the whole form posted on the E10 path.
                Map params = new HashMap<>();
                params.put("scType", scType);
                params.put("scCount", scCount);
                params.put("startDate", startDate);
                params.put("tenantType", tenantType);
                params.put("tenantCount", tenantCount);
                params.put("availableModule", availableModule);
                params.put("appHrmNum", appHrmNum);
                params.put("deployType", deployType);
                params.put("hrmNum", hrmNum);
                logger.info("getLicenseFileByte start---licenseServerUrl:{},licensetype:{},companyname:{},licensecode:{},usercount:{},expiration:{},usercountconcurrent:{},cid：{}",
                        licenseServerUrl, licensetype, companyname, licensecode, usercount, expiration, usercountconcurrent, cid);

                // The route depends only on licensetype; buildLicenseParamEntity sets "ecology10"
                // whenever a stored uuid row was found.
                boolean isE10License = "ecology10".equals(licensetype);
                // 调用远程服务
                byte[] b = null;
                if (isE10License) {
                    params.put("companyname", companyname);
                    params.put("licensecode", licensecode);
                    params.put("software", "ALL");
                    params.put("usercount", usercount);
                    params.put("expiration", expiration);
                    params.put("usercountconcurrent", usercountconcurrent);
                    params.put("licensetype", licensetype);
                    params.put("pwd", "LICENSE_SERVER_PASSWORD");
                    params.put("cid", cid);
                    params.put("supplierNum", supplierNum);
                    // The server answers with the license as hex text, which is decoded to raw
                    // bytes, e.g. a body "4142" gives the two bytes 0x41 0x42.
                    WeaHttpResponse result = WeaHttpUtil.createPost(licenseServerUrlForE10).form(params).execute();
                    String hex = result.body();
                    logger.info("hex:{}", hex);
                    b = Hex.decode(hex);
                } else {
                    // Overloading is enabled so the proxy can tell apart overloaded LicenseCreate
                    // methods by their arguments; the nine-argument call carries params as its
                    // last argument.
                    HessianProxyFactory factory = new HessianProxyFactory();
                    factory.setOverloadEnabled(true);
                    LicenseCreate lc = (LicenseCreate) factory.create(LicenseCreate.class, licenseServerUrl);
                    b = lc.getLicenseFileByte(companyname, licensecode, "ALL", usercount, expiration, usercountconcurrent, licensetype, cid, params);
                }
                logger.info("recive data end....");

                // The attachment name joins the code and the type, e.g. code "ABC" and type
                // "ecology10" give "ABC_ecology10.license"; it is not URL-encoded like the other
                // endpoints' names.
                response.setContentType("application/octet-stream; charset=UTF-8");
                response.setHeader("Content-disposition", "attachment; filename=" + licensecode + "_" + licensetype + ".license");
                in = new ByteArrayInputStream(b);
                out = response.getOutputStream();
                // 复制字节到输出流中
                out.flush();
                // The bytes are copied one at a time from the in-memory array until read returns
                // -1.
                int aRead = 0;
                while ((aRead = in.read()) != -1 & in != null) {
                    out.write(aRead);
                }
                out.flush();

            } catch (Throwable e) {
                // The error is logged, and each close attempt sits in its own try so that a
                // failure while closing is only logged.
                e.printStackTrace();
                logger.error("FileDownload doGet() IO close error!{}", e);
                try {
                    in.close();
                    out.close();
                } catch (Throwable ef) {
                    logger.error("FileDownload doGet() IO close error!{}", e);
                }
                try {
                    in.close();
                    out.close();
                } catch (Throwable ex) {
                    logger.error("FileDownload doGet() IO close error!{}", e);
                }

                try {
                    in.close();
                    out.close();
                } catch (Throwable et) {
                    logger.error("FileDownload doGet() IO close error!!{}", e);
                }
            } finally {

                // Both streams are closed again on every path; errors here are only logged.
                try {
                    in.close();
                    out.close();
                } catch (Throwable e) {
                    logger.error("FileDownload doGet() IO close error!{}", e);
                }

            }
        } catch (Exception e) {
            // This catches failures raised before the inner try, such as loading or merging the
            // entity.
            logger.error("===e:{}",e);
        }


    }

    /**
     * Loads the entity by id and, when its uuid is non-blank and a uf_e10_license_param row with
     * that uuid exists, parses the row's params JSON into a second entity. It then copies eight
     * extended fields from it: sc count, tenant type and count, modules, app and total headcount,
     * deploy type and supplier count. Finally it forces from to "code", so down's gate passes
     * without a password, and licensetype to "ecology10", so down takes the form-post route. With
     * a blank uuid or no row, the entity is returned unchanged.
     */
    @NotNull
    private LicenseParamEntity buildLicenseParamEntity(Long downloadId) throws JsonProcessingException {
        LicenseParamEntity licenseParamEntity = this.licenseParamService.getOne(downloadId);
        String e10UUID = licenseParamEntity.getUuid();
        boolean isE10License = StringUtils.isNotBlank(e10UUID);
        if (isE10License) {
            String querySql = "select id,uuid,params from uf_e10_license_param where uuid = ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{e10UUID});
            if (map != null) {
                String licenceParam = Util.null2String(map.get("params"));
                LicenseParamEntity savedParamEntity = JSON.parseObject(licenceParam, LicenseParamEntity.class);
                licenseParamEntity.setScCount(savedParamEntity.getScCount());
                licenseParamEntity.setTenantType(savedParamEntity.getTenantType());
                licenseParamEntity.setTenantCount(savedParamEntity.getTenantCount());
                licenseParamEntity.setAvailableModule(savedParamEntity.getAvailableModule());
                licenseParamEntity.setAppHrmNum(savedParamEntity.getAppHrmNum());
                licenseParamEntity.setDeployType(savedParamEntity.getDeployType());
                licenseParamEntity.setHrmNum(savedParamEntity.getHrmNum());
                licenseParamEntity.setSupplierNum(savedParamEntity.getSupplierNum());
                licenseParamEntity.setFrom("code");
                licenseParamEntity.setLicensetype("ecology10");
            }
        }
        return licenseParamEntity;
    }

    @PostMapping("/saveOptions")
    public WeaResult saveOptions(@RequestParam Map<String, Object> paramMap) {
        // The session user supplies the employee id and tenant key for the deletes, while the
        // insert below uses the employee resolved from the userid parameter.
        SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
        // Each value is read with + "", so a missing key becomes the text "null" rather than null
        // or an empty string.
        String operation = paramMap.get("operation")+"";
        String tenantType = paramMap.get("tenantType") + "";
        String tenantCount = paramMap.get("tenantCount")+"";
        String supplierNum = paramMap.get("supplierNum")+"";
        String moduleIds = paramMap.get("moduleIds")+"";
        String moduleInfos = paramMap.get("moduleInfos")+"";
        String fbids = paramMap.get("fbids")+"";
        Map<String, Object> resultMap = new HashMap<>();
        String optionUuid = paramMap.get("optionUuid")+"";
        String userid = paramMap.get("userid")+"";
        String mobileUserTotal=paramMap.get("mobileUserTotal")+"";
        String pcUserTotal=paramMap.get("pcUserTotal")+"";
        //保存之前先删除该optionUuid已有的数据
        String tableName="uf_e10_license_option";
        // Saving replaces data: every existing row with this uuid is deleted before the new row is
        // inserted, so a uuid ends up with a single current row.
        if(!optionUuid.equals("")){
            String sql = "SELECT id FROM "+tableName+" WHERE uuid= ? ";
            List<Map<String,Object>> mapList= cmDataQueryUtil.ebQueryList(sql,new Object[]{optionUuid});
            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String,Object> map:mapList){
                    String id=Util.null2String(map.get("id"));
                    logger.info("tableName:{}",tableName);
                    // The row id comes back as text and is converted to a long for the delete
                    // call.
                    cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), com.zalmevel.datasource.utils.Util.getLongValue(id), tableName);
                }
            }
        }
        if(optionUuid.equals("")){
            // A new key is a random UUID with its four dashes removed, leaving 32 hex characters.
            optionUuid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        SimpleEmployee user=hrmCommonRpcUtil.getSimpleEmployee(userid);
        // The keys are the field names handed to insertRecord together with the table name.
        Map<String, String> fieldNameValueMap = new HashMap<>();
        String tenantKey4Im=user.getTenantKey4Im();
        fieldNameValueMap.put("uuid",optionUuid);
        fieldNameValueMap.put("tenantType",tenantType);
        fieldNameValueMap.put("tenantCount",tenantCount);
        fieldNameValueMap.put("moduleIds",moduleIds);
        fieldNameValueMap.put("fbids",fbids);
        fieldNameValueMap.put("moduleInfos",moduleInfos);
        fieldNameValueMap.put("supplierNum",supplierNum);
        fieldNameValueMap.put("pcUserTotal",pcUserTotal);
        fieldNameValueMap.put("mobileUserTotal",mobileUserTotal);
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
        // The uuid is returned so the caller can send it with the next save and overwrite this
        // row.
        resultMap.put("optionUuid",optionUuid);
        return WeaResult.success(resultMap);
    }

    @GetMapping(value = "/getE10LicenseParam")
    public WeaResult getE10LicenseParam(String optionUuid) {
        Map<String, Object> resultMap = new HashMap<>();
        String querySql = "select id,uuid,params from uf_e10_license_param where uuid = ?";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{optionUuid});
        if (map != null) {
            String licenceParam = Util.null2String(map.get("params"));
            resultMap.put("licenceParam", licenceParam);
        }
        return WeaResult.success(resultMap);
    }
    @GetMapping(value = "/ldownload")
    public void ldownload(String filename, String crmid,  HttpServletResponse response){
        response.setContentType("application/octet-stream");
        // Files are read from the licensecrm folder under the root path, or from its crmid
        // subfolder when crmid is given, e.g. crmid "7" and filename "a.lic" give
        // "<root>licensecrm/7/a.lic".
        String filepath = GCONST.getRootPath() + "licensecrm" + File.separatorChar;
        if(crmid != null){
            filepath = GCONST.getRootPath() + "licensecrm" + File.separatorChar + crmid + File.separatorChar;

        }
        OutputStream sos = null;
        try {
            response.setCharacterEncoding("ISO-8859-1");
            // The attachment header is set before validation, so a rejected name ends the request
            // with headers but no body.
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(filename, "UTF-8"));
            //只允许licensecrm目录下的文件
            if (!isPlainName(filename) || (crmid != null && !isPlainName(crmid))) {
                return;
            }
            sos = response.getOutputStream();
            // The file is copied in 1024-byte chunks, the same way as in Ldownload.
            InputStream inputStream = new FileInputStream(filepath + filename);
            byte[] buffer = new byte[1024];
            int i = -1;
            while ((i = inputStream.read(buffer)) != -1) {
                sos.write(buffer, 0, i);
            }
            sos.flush();
            sos.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != sos) {
                try {
                    sos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 单级文件或目录名，不含路径分隔符和上级目录
     */
    private static boolean isPlainName(String name) {
        // Rejects any name containing ".." anywhere, so "a..b" fails too, and any name containing
        // a forward slash or a backslash, whatever the platform separator is.
        return !name.contains("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }
}
