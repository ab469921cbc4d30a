/*
 * Builds JSON payloads whose values are AES-encrypted with a key supplied by native code. encrypt
 * Base64-encodes the text, encrypts it with CBC and PKCS7 padding, and Base64-encodes the result.
 * getDataInKeyValuPair pairs a caller's string with the encrypted current time in milliseconds.
 */
package com.app.selmeren.encryption;

import android.util.Base64;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Encryption {
    private static final String ENCRYPTION_ALGORITHM = "AES/CBC/PKCS7PADDING";
    private static final String APP_TYPE = "live";

    static {
        // The native key methods work only after this library loads at class initialization.
        System.loadLibrary("native-lib");
    }


    public static String encrypt(String base64FormatData) throws IOException {
        String encryptedText = "";
        try {
            String someText = new String(Base64.encode(base64FormatData.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            String secretKey = APP_TYPE.equals("live") ? getSecreteKeyLive() : getSecreteKeyTest();
            byte[] key = secretKey.getBytes();
            // The key bytes serve as both key and IV, so the key must be 16 bytes, the CBC block
            // size, or init throws and encrypt returns an empty string.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] cipherText = cipher.doFinal(someText.getBytes("UTF-8"));
            encryptedText = new String(Base64.encode(cipherText, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            System.err.println("Encrypt Exception : " + e.getMessage());
        }
        return encryptedText;
    }

    public static JSONObject getDataInKeyValuPair(String base64FormatData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("encrypteddata", base64FormatData);
            jsonObject.put("validateDateTime", encrypt(String.valueOf(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static native String getSecreteKeyLive();

    public static native String getSecreteKeyTest();
}
