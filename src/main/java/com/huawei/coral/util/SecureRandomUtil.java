/*
 * Provides one shared SecureRandom, created lazily on the first getInstance call. That call
 * initialises the nested holder class, which runs the private constructor exactly once.
 */
package com.huawei.coral.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import lombok.extern.slf4j.Slf4j;

/**
 * SecureRandom单例，Linux下使用NativePRNGBlocking算法，其他系统使用强随机算法.
 */
@Slf4j
public class SecureRandomUtil {
    private SecureRandom secureRandom;

    /**
     * SecureRandom初始化.
     */
    private SecureRandomUtil() {
        try {
            String osName = System.getProperty("os.name");
            // Matches only an os.name equal to "linux" ignoring case; NativePRNGBlocking may block
            // waiting for system entropy.
            if (osName.equalsIgnoreCase("linux")) {
                String algorithm = "NativePRNGBlocking";
                secureRandom = SecureRandom.getInstance(algorithm);
            } else {
                secureRandom = SecureRandom.getInstanceStrong();
            }
        } catch (NoSuchAlgorithmException e) {
            // The failure is only logged: secureRandom stays null and getInstance returns null.
            log.error("secureRandomUtil init failed, reason: {}", e.getMessage());
        }
    }

    public static SecureRandom getInstance() {
        return SecureRandomHolder.INSTANCE.secureRandom;
    }

    private static class SecureRandomHolder {
        private static final SecureRandomUtil INSTANCE = new SecureRandomUtil();
    }

}
