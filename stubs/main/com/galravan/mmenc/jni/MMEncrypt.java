/* Stand-in for the vendor's native payload cipher (not available), used for the gateway's mzip
 * field: AES/CBC/PKCS5Padding keyed with the first 16 bytes of SHA-256(appId as UTF-8), a random
 * 16-byte IV put in front of the cipher text, the whole as Base64 text. */
package com.galravan.mmenc.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MMEncrypt {
    private static final MMEncrypt INSTANCE = new MMEncrypt();
    private static final SecureRandom RANDOM = new SecureRandom();

    private MMEncrypt() {
    }

    public static MMEncrypt getInstance() {
        return INSTANCE;
    }

    public String encrypt(String appId, String text) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, appId, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns "" when the text is not Base64 or does not decrypt with this appId's key. */
    public String decrypt(String appId, String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            if (in.length <= 16) {
                return "";
            }
            byte[] plain = cipher(Cipher.DECRYPT_MODE, appId, Arrays.copyOf(in, 16))
                    .doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String appId, byte[] iv) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(appId.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
