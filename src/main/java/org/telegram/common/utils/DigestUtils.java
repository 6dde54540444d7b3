/*
 * Computes MD5 digests of a file's bytes or of a byte array and renders them as 32 lowercase hex
 * characters; both overloads log any failure and return null instead of throwing.
 */
package org.telegram.common.utils;

import com.huawei.hms.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.telegram.messenger.FileLog;

/**
 * 获取文件 MD5 哈希值
 */

public class DigestUtils {

    /**
     * Retrieve file md5 hash string
     */
    public static String md5sum(File file) {
        // Declared outside the try so the finally block can close it; it stays null if the digest
        // or the file cannot be opened.
        InputStream inputStream = null;
        try {
            int len;
            byte[] buffer = new byte[4096];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            // Reads 4 KB chunks until read reports end of stream, feeding only the bytes actually
            // read into the digest.
            while ((len = inputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            byte[] messageDigestByte = messageDigest.digest();
            StringBuilder strEncrypt = new StringBuilder();
            for (byte b : messageDigestByte) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so the hex text is
                // one or two characters.
                String s = Integer.toHexString(0xff & b).replace("ffffff", "");
                // Single digits are padded, so byte 0x0a becomes "0a" and every byte yields
                // exactly two characters.
                if (s.length() == 1) {
                    strEncrypt.append("0").append(s);
                } else {
                    strEncrypt.append(s);
                }
            }
            return strEncrypt.toString();
        } catch (Throwable th) {
            FileLog.e(th);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Retrieve content md5 hash string
     */
    public static String md5sum(byte[] content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] byteArray = md5.digest(content);
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte b : byteArray) {
                String s = Integer.toHexString(0xff & b).replace("ffffff", "");
                if (s.length() == 1) {
                    md5StrBuff.append("0").append(s);
                } else {
                    md5StrBuff.append(s);
                }
            }
            return md5StrBuff.toString();
        } catch (Throwable t) {
            FileLog.e(t);
            return null;
        }
    }

}
