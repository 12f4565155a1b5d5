package com.zalmevel.seconddev.cm.ln.ln;

import cfca.sadk.org.bouncycastle.util.encoders.Hex;

import com.caucho.hessian.client.HessianProxyFactory;
import com.zalmevel.seconddev.cm.prop.InitParameterProp;
import com.zalmevel.seconddev.cm.util.TimeUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Servlet that asks the remote license service for a license file and sends it back as a download.
 * GET is handled exactly like POST.
 */
public class LicenseDownload extends HttpServlet {

    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        doPost(req, resp);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {

        ByteArrayInputStream in = null;
        ServletOutputStream out = null;
        // Both values are read on every request. licensePsw is compared with the MD5 hex of the
        // submitted psw, not with the plain text.
        String licenseServerUrl = InitParameterProp.getLicenseServerUrl();
        String licensePsw = InitParameterProp.getLicensePsw();

        try {
            String psw = StringUtils.defaultString(request.getParameter("psw"), "");
            String companyname = StringUtils.defaultString(request.getParameter("companyname"), "");
            String licensecode = StringUtils.defaultString(request.getParameter("licensecode"), "");
            String licensetype = StringUtils.defaultString(request.getParameter("licensetype"), "");
            String usercounttype = StringUtils.defaultString(request.getParameter("usercounttype"), "0");//0 默认数值 1 不限制
            String usercount = StringUtils.defaultString(request.getParameter("usercount"), "");
            String usercountconcurrent = StringUtils.defaultString(request.getParameter("usercountconcurrent"), "0");
            String expirationtype = StringUtils.defaultString(request.getParameter("expirationtype"), "0");//0 默认数值 1 不限制
            String expiration = StringUtils.defaultString(request.getParameter("expiration"), "");
            String errorUrl = StringUtils.defaultString(request.getParameter("errorUrl"), "");
            String from = StringUtils.defaultString(request.getParameter("from"), "");

            // Trimmed because the code is used both in the remote call and in the download file
            // name.
            licensecode = licensecode.trim();

            String cid = StringUtils.defaultString(request.getParameter("cid"), "0");//客户ID,即大数字ID

            String scType = StringUtils.defaultString(request.getParameter("scType"), "1");
            String scCount = StringUtils.defaultString(request.getParameter("scCount"), "0");
            String tenantType = StringUtils.defaultString(request.getParameter("tenantType"), "0");
            String tenantCount = StringUtils.defaultString(request.getParameter("tenantCount"), "0");
            String availableModule = StringUtils.defaultString(request.getParameter("availableModule"));
            // An empty startDate also falls back to today. The other fields fall back only when
            // the parameter is missing.
            String startDate = StringUtils.defaultIfEmpty(request.getParameter("startDate"), TimeUtil.getCurrentDateString());
            boolean canPass = false;


            // Only three sources pass: "code", "manual" with a matching password hash, and "temp".
            // Any other value redirects to errorUrl with message=pswerror, and no license is
            // generated.
            if ("code".equals(from)) {//来源于代码调用
                canPass = true;
            } else if ("manual".equals(from) && licensePsw.equals(DigestUtils.md5Hex(psw))) {//手动生成需校验密码
                canPass = true;
            } else if ("temp".equals(from)) {
                canPass = true;//生成7天临时证书
            }

            if (!canPass) {
                response.sendRedirect(errorUrl + "?message=pswerror");
            } else {
                // "1" means unlimited, and then whatever usercount was sent is replaced by 999999.
                if ("1".equals(usercounttype)) {
                    usercount = "999999";
                }
                // An unlimited expiration wins over temp, so a temp request with expirationtype 1
                // still gets 9999-99-99. A temp request without it gets today plus 7 days.
                if ("1".equals(expirationtype)) {
                    expiration = "9999-99-99";
                } else if ("temp".equals(from)) {
                    expiration = TimeUtil.dateAdd(TimeUtil.getCurrentDateString(), 7);
                }

                if ("ecology7".equals(licensetype)) {
                }


                HessianProxyFactory factory = new HessianProxyFactory();
                // With overloading enabled, the proxy sends argument types along with method
                // names, so overloaded server methods can be told apart.
                factory.setOverloadEnabled(true);
                LicenseCreate lc = (LicenseCreate) factory.create(LicenseCreate.class, licenseServerUrl);

                Map params = new HashMap();
                params.put("scType", scType);
                params.put("scCount", scCount);
                params.put("tenantType", tenantType);
                params.put("tenantCount", tenantCount);
                //模块字符串按UTF-8转为十六进制
                params.put("availableModule", Hex.toHexString(availableModule.getBytes(StandardCharsets.UTF_8)));
                params.put("startDate", startDate);
                // The module argument is always "ALL". The actual module list travels in params as
                // availableModule.
                byte[] licenseBytes = lc.getLicenseFileByte(companyname, licensecode, "ALL", usercount,
                        expiration, usercountconcurrent, licensetype, cid, params);


                System.out.println("recive data end....");
                response.setContentType("application/octet-stream; charset=UTF-8");
                // The file name is licensecode, an underscore and licensetype, e.g. "K1" and
                // "ecology7" give K1_ecology7.license.
                response.setHeader("Content-disposition", "attachment; filename=" + licensecode + "_" + licensetype + ".license");


                int aRead = 0;
                in = new ByteArrayInputStream(licenseBytes);

                out = response.getOutputStream();
                out.flush();
                while ((aRead = in.read()) != -1 & in != null) {
                    out.write(aRead);
                }
                out.flush();


            }
        } catch (Throwable e) {
            // Every failure, including one in the remote call, is only logged. The response is
            // left as it is, so the client may get an empty or partial body.
            e.printStackTrace();
            System.out.println("FileDownload doGet() IO error!" + e);
        } finally {
            // Runs after both success and failure. A close error is only logged.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
                System.out.println("FileDownload doGet() IO close error!" + e);
            }
        }
    }
}
