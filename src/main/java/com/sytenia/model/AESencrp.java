/*
 * Derives a 32-byte AES key from a string by copying its bytes and zero-filling the rest, then
 * encrypts text with AES in ECB mode with PKCS5 padding and returns the ciphertext Base64-encoded.
 * test() runs encrypt on the fixed constants and throws if the output differs from the stored
 * expected string, so changing the key derivation, transformation or encoding makes it fail.
 */
package com.sytenia.model;

import net.iharder.Base64;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESencrp {
    public static final String ALGO_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String ENCODE_TEST_KEY = "a16byteslongkey!";
    public static final String ENCODE_TEST_TEXT = "Hello";
    public static final String ENCODE_TEST_RESULT = "7opqbb7sEVNoXplyQv/X8g==";

    public static void print(Object value){
        System.out.println(value);
    }
    
	/**
	 * Разбиваем ключ на массив байт длинной 256бит
	 * @param key строка ключа
	 * @return массив байт
	 */
    public static byte[] paddKeyTo256bit(String key){
        byte[] keyPadded = new byte[32];
        byte[] keyBytes = key.getBytes();
        
        // a longer key is cut to the 32 bytes
        int keyBytesLen = Math.min(keyBytes.length, keyPadded.length);
        // Example: "a16byteslongkey!" gives 16 bytes, so keyBytesLen=16 and needBytes=16; a
        // 40-byte key gives 32 and 0.
        int needBytes = keyPadded.length-keyBytesLen;
		print(String.format("keyBytesLen=%d, needBytes=%d", keyBytesLen, needBytes));
        
		for(int cnt=0; cnt<keyBytesLen; cnt++){
			keyPadded[cnt] = keyBytes[cnt];
		}

		// the rest of the 32 bytes is filled with zeros
		Arrays.fill(keyPadded, (byte)keyBytesLen, keyPadded.length, (byte)0x00);
		
        return keyPadded;
    }
    
    private static Key generateKey(String key) throws Exception {
        // The key is always 32 bytes long, so AES runs with a 256-bit key.
        Key aesKey = new SecretKeySpec(paddKeyTo256bit(key), "AES");
        return aesKey;
    }
    
	/**
	 * Зашифровываем текст
	 * @param key 
	 * @param text
	 * @return
	 * @throws Exception
	 */
    public static String encrypt(String key, String text) throws Exception {
        Key aesKey = generateKey(key);
        Cipher cipher = Cipher.getInstance(ALGO_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        // PKCS5 padding rounds up to whole 16-byte blocks, so "Hello" (5 bytes) becomes one
        // 16-byte block, which Base64 turns into 24 characters.
        byte[] cipherBytes = cipher.doFinal(text.getBytes());
        
        String base64Encoded = Base64.encodeBytes(cipherBytes);
		print(String.format("base64Encoded=%s", base64Encoded));
        return base64Encoded;
    }

	/**
	 * тестовое шифрование
	 * @throws Exception
	 */
    public static void test() throws Exception{
        String encryptResult = encrypt(ENCODE_TEST_KEY, ENCODE_TEST_TEXT);

        // Exceptions thrown by encrypt itself reach the caller unchanged.
        if(!encryptResult.equals(ENCODE_TEST_RESULT)){
            throw new RuntimeException("AES encription test failed!");
        }
    }
    
    public AESencrp(){
    	
    }
    
    
}
