/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex digits, or an empty
 * string if MD5 is unavailable.
 */
package com.fentetor.racemonitor.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String hashString(String aInput) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text gives the same hash as
            // on another system only when the two charsets agree.
            md.update(aInput.getBytes());
            byte[] result = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i=0; i < result.length; i++) {
                // Two digits per byte: -1 gives "ff", not "ffffffff", and 10 gives "0a", not "a".
                sb.append(String.format("%02x", 0xFF & result[i]));
            }

            digest = sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return digest;
    }
}
