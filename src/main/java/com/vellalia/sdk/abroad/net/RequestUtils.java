package com.vellalia.sdk.abroad.net;

import android.util.Base64;

import com.vellalia.sdk.abroad.core.CoreManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed and encrypted request protocol of the game's servers.
 * <p>
 * A request has a fresh key (16 random chars), nonce and timestamp in seconds; its sign is the
 * lower-case hex MD5 of appId + nonce + timestamp + key + secretKey, and its body is the JSON
 * encrypted with AES/CBC/PKCS5Padding (AES key: the first 16 chars of the sign, IV: the key),
 * Base64 without line breaks. A reply {"status":200,"data":..., "sign":...} is signed with
 * MD5(data + key + secretKey), and its data is encrypted like the request.
 */
public class RequestUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String generateKey() {
        return randomString(16);
    }

    public static String generateSign(String key, String nonce, long timestamp) {
        CoreManager core = CoreManager.getInstance();
        return md5(core.getAppId() + nonce + timestamp + key + core.getSecretKey());
    }

    public static HashMap<String, String> buildHeaders(String action, String sign, String key, String nonce, long timestamp) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", CoreManager.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", CoreManager.getInstance().getVersion());
        headers.put("X-LEYO-ACTION", action);
        headers.put("X-LEYO-SIGN", sign);
        headers.put("X-LEYO-KEY", key);
        headers.put("X-LEYO-NONCE", nonce);
        headers.put("X-LEYO-TIMESTAMP", String.valueOf(timestamp));
        return headers;
    }

    public static String encrypt(String plain, String sign, String key) throws GeneralSecurityException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, sign, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * True when the reply's sign is MD5(data + key + secretKey).
     */
    public static boolean verifySign(JSONObject res, String key) {
        String data = res.optString("data");
        String sign = res.optString("sign");
        return md5(data + key + CoreManager.getInstance().getSecretKey()).equals(sign);
    }

    public static String decrypt(JSONObject res, String sign, String key) throws GeneralSecurityException, JSONException {
        byte[] encrypted = Base64.decode(res.getString("data"), Base64.NO_WRAP);
        return new String(cipher(Cipher.DECRYPT_MODE, sign, key).doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String sign, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec aesKey = new SecretKeySpec(sign.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
        cipher.init(mode, aesKey, new IvParameterSpec(key.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
