/*
 * Logs diagnostic values through an ESB serverless RPC call: the configured environment value for
 * "rzlc.esgine.test", the local host address, and every address of each network interface that is
 * up and not loopback. Exceptions from the two network lookups are printed and swallowed, so the
 * call still ends with a fixed success map.
 */
package com.zalmevel.seconddev.chapanda.qunjie.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.chapanda.prop.util.ParamConfigUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2QunjieTestAttachmentCron")
public class Esb2QunjieTestAttachmentCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieTestAttachmentCron.class);

    @Autowired
    private FileDownloadService fileDownloadService;
    @Autowired
    private ParamConfigUtil paramConfigUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2QunjieTestAttachmentCron");

        String value = paramConfigUtil.queryEnvironmentValue("rzlc.esgine.test");
        log.error("value:{}",value);

        try {
            // getLocalHost resolves the machine's host name. If that fails, the stack trace is
            // printed and the interface scan below still runs.
            InetAddress inetAddress = InetAddress.getLocalHost();
            String ip = inetAddress.getHostAddress();
            log.error("ip:{}",ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Down interfaces and loopback are skipped. A remaining interface can still yield
                // several addresses, for example one IPv4 and one IPv6, and each is logged.
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue; // 跳过回环接口和未启用的接口
                }

                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    log.error("IP Address: " + addr.getHostAddress());
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        // msg reuses the text of the seal list job's result.
        actionMap.put("msg", "Esb2QunjieQuerySealBaseCron");
        return WeaResult.success(actionMap);
    }
}
