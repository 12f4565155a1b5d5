/*
 * Builds the key and check text sent to the apply server: getUniqueKey derives a key from the
 * clock and the user id, and getEncryptText hashes that key together with the shared secret, so
 * the receiver can recompute the hash.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.stereotype.Component;

/**
 * 调用申请服务器时的校验串：每次请求一个唯一键，校验串为 键+共享密钥 的 MD5。
 * 共享密钥取自设置 cm.encrypt.secret，申请服务器用同一密钥核对。
 */
@Component
public class Encrypt {

    private static final String SECRET = CmConstants.setting("cm.encrypt.secret", "cm-apply");

    /** 唯一键：当前毫秒数乘 1000 加上人员 id 的后三位 */
    public long getUniqueKey(SimpleEmployee user) {
        long uid = user == null || user.getEmployeeId() == null ? 0 : user.getEmployeeId();
        // Example: 5000 ms and employee id 12345 give 5000 * 1000 + 345 = 5000345; a null user or
        // id adds 0.
        return System.currentTimeMillis() * 1000 + Math.abs(uid % 1000);
    }

    public static String getEncryptText(long encryptKey) {
        // The long is turned into decimal text before the secret is appended, so key 5000345
        // hashes "5000345" followed by the secret.
        return new MD5().getMD5ofStr(encryptKey + SECRET);
    }
}
