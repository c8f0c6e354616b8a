/*
 * Decrypts Base64 text with the PBEWithMD5AndDES cipher. The password comes from
 * generatePrivateKey, and the salt is the device's ANDROID_ID setting or, when that is empty, the
 * first eight characters of the same password from generateSalt. Decryption therefore succeeds
 * only with the salt and iteration count that were used when the text was encrypted.
 */
package com.quanerex.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.lang3.StringUtils;

public class CryptoUtils {

    private static final String UTF8 = "utf-8";

    /*
     * Builds the private key by swapping each pair of bytes of "android_id"
     * and Base64-encoding the result.
     */
    private static char[] generatePrivateKey() {

        byte[] token = "android_id".getBytes();
        byte[] token2 = new byte[token.length];

        // Swaps neighbouring bytes in pairs, 0 with 1, 2 with 3 and so on; the source text has an
        // even length of ten bytes, so every byte is swapped.
        for(int i = 0; i<token.length;i=i+2){
            if (i+1>token.length){
                token2[i] = token[i];
            }
            else{
                token2[i] = token[i+1];
                token2[i+1] = token[i];
            }
        }

        return new String(Base64.encode(token2, Base64.NO_WRAP)).toCharArray();
    }


    /**
     * this function is created to get salt from private key
     * @return char[] - salt that will be used in cyphering
     */
    private static char[] generateSalt() throws UnsupportedEncodingException {
        char[] tempKey= generatePrivateKey();
        // Takes the first eight characters, so the generated key must be at least eight characters
        // long.
        char[] realSalt = new char[8];
        for(int i = 0;i<8;i++){
            realSalt[i]=tempKey[i];
        }
        return realSalt;
    }

    public static String decrypt(Context context, String source) throws Exception{
        try{

            byte[] src = Base64.decode(source, Base64.NO_WRAP);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey cipherKey = secretKeyFactory.generateSecret(new PBEKeySpec(generatePrivateKey()));

            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");

            String salt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isEmpty(salt))
                salt = new String(generateSalt());
            // The iteration count of 20 must match the value used to encrypt.
            PBEParameterSpec cipherSpec = new PBEParameterSpec(salt.getBytes(UTF8), 20);
            cipher.init(Cipher.DECRYPT_MODE, cipherKey, cipherSpec);

            byte[] result = cipher.doFinal(src);

            return new String(result, UTF8);

        } catch (Exception ex) {
            throw ex;
        }
    }
}
