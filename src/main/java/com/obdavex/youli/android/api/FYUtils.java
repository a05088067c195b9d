/*
 * Static helpers for signing request parameters, hex MD5 hashing, timestamps in seconds and
 * bounded random numbers. generateSign sorts the parameters, joins them, URL-encodes the result,
 * appends the secret key and hashes it with md5Encrypt.
 */
package com.obdavex.youli.android.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FYUtils {
	
	public static void URLRowEncoder(){
	}
	
	/**
	 * 生成签名
	 */
	public static String generateSign(Map<String, String> params, String secretKey) {
		if(params==null || params.isEmpty()){
			return "";
		}
		StringBuffer sourceBuffer =new StringBuffer();
        // The TreeMap orders keys by String.compareTo, so the signature does not depend on the
        // caller's map order; for example, {b=2, a=1} becomes "a=1&b=2".
        Map<String,String> formparamsMap =new TreeMap<String,String>(new Comparator<String>() {
        	public int compare(String obj1, String obj2) {
                // 升序排列
                return obj1.compareTo(obj2);
            }
        });

        formparamsMap.putAll(params);

        Iterator<String> it = formparamsMap.keySet().iterator();
        for (;it.hasNext();) {
            String key = it.next();
            // Entries with a null value are left out of the signed text.
            if(formparamsMap.get(key) == null)
            	continue;
            if (sourceBuffer.length() > 0) {
                sourceBuffer.append("&");
            }
            sourceBuffer.append(key + "=" +formparamsMap.get(key));
        }

        String encodedSource="";
        String signSource="";
		try {
			// The whole joined string is encoded, so "a=1&b=2" becomes "a%3D1%26b%3D2". URLEncoder
			// leaves "*" as is, so it is then replaced by "%2A".
			encodedSource = URLEncoder.encode(sourceBuffer.toString(), "UTF-8").replace("*", "%2A");
			signSource = encodedSource + "&" + secretKey;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        if(FYData.getInstance().isLoggingEnabled())
        {
            // the secret key is left out of the log
            Log.d(FYData.TAG, "sign source :" + encodedSource);
        }

        return md5Encrypt(signSource);
       
	} 
	
	public static String md5Encrypt(String value){
		// Null or empty input is returned unchanged rather than hashed.
		if (value == null || value.equals("")) {
			return value;
		}

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			final char[] DIGITS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
			byte[] hash = messageDigest.digest(value.getBytes("UTF8"));

			StringBuffer buffer=new StringBuffer();
			for(int i=0; i<hash.length; i++) {
				// Each byte becomes two lowercase hex digits, high nibble first: 0xAB is 171,
				// giving DIGITS[10]='a' then DIGITS[11]='b'.
				buffer.append(DIGITS[(hash[i]&0xff)/16]);
				buffer.append(DIGITS[(hash[i]&0xff)%16]);
			}

			value = buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}catch(Exception e){
			e.printStackTrace();
		}

		// If hashing throws, the original input is returned.
		return value;
	}
	
	/**
	 * 获取当前时间戳（秒）
	 */
	public static String getCurrentTimestamp() {
		return String.valueOf(((int)(System.currentTimeMillis()/1000)));
	}
	
	public static  int randomNumber(int min,int max){
        // With min=1 and max=5, nextInt(5) gives 0 to 4, and the result is 1 to 5.
        return min+new Random().nextInt(max-min+1);
    }
}
