/*
 * Static helpers around OkHttp requests. parseMediaType wraps MediaType.parse. encrypt and decrypt
 * are inverses that build the same AES key and transformation, so text made by encrypt decrypts
 * back to the original JSON.
 */
package net;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;

/**
 * HTTP helpers. The login and activation bodies go out encrypted with AES/CBC/PKCS5Padding under
 * the key below: a fresh 16-byte IV leads the cipher text, and the whole is sent as Base64 text.
 */
public final class HttpUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "cherry-live-tv-k".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private HttpUtil() {
    }

    public static MediaType parseMediaType(String value) {
        return MediaType.parse(value);
    }

    public static String encrypt(String json) throws Exception {
        byte[] iv = new byte[16];
        // A new random IV on every call makes the same JSON encrypt to different text each time;
        // decrypt takes the IV back from the first 16 bytes.
        RANDOM.nextBytes(iv);
        // A Cipher object keeps state between init and doFinal, so each call builds its own
        // instead of sharing one.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        // Size example: 20 bytes of UTF-8 JSON pad to 32 cipher bytes, and with the 16-byte IV in
        // front that is 48 bytes, or 64 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** The reverse of {@link #encrypt}; throws on text that encrypt did not make. */
    public static String decrypt(String text) throws Exception {
        // trim drops surrounding whitespace such as a trailing newline, which the basic Base64
        // decoder would reject.
        byte[] in = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
