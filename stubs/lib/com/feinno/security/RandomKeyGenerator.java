// Stand-in for the key generator of the messaging maker's security library (not available);
// only the members the app calls.
package com.feinno.security;

import java.security.SecureRandom;

public class RandomKeyGenerator {
    private static final RandomKeyGenerator instance = new RandomKeyGenerator();
    private final SecureRandom random = new SecureRandom();

    public static RandomKeyGenerator getInstance() {
        return instance;
    }

    /** 16 random bytes as 32 hex digits. */
    public String nextKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder sb = new StringBuilder();
        for (byte b : key) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
