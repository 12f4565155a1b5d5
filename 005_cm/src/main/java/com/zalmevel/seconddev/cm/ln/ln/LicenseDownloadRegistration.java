/*
 * Registers the LicenseDownload servlet with Spring Boot under one fixed path; the servlet is
 * created here with new, so Spring injects nothing into it.
 */
package com.zalmevel.seconddev.cm.ln.ln;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 注册 license 下载 servlet（/ln/ln/LicenseDownload）
 */
@Configuration
public class LicenseDownloadRegistration {

    @Bean
    public ServletRegistrationBean<LicenseDownload> licenseDownloadServlet() {
        return new ServletRegistrationBean<>(new LicenseDownload(), "/ln/ln/LicenseDownload");
    }
}
