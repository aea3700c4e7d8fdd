/*
 * Handles the JSON string stored under "ext" in a payment parameter map. getYmnsdkVersion reads
 * ymnsdk_version from it and returns "ymnsdk_old" when ext is empty, unparsable or lacks that key.
 * updataOrder copies the three token values into static fields, removes the private key entry and
 * writes the rest back under "ext". The getters return whatever the last updataOrder call stored,
 * so they read null until it has run, and every caller in the process shares these values.
 */
package com.renvanex.ymnsdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import org.json.JSONObject;

/**
 * 关于支付中对一些拓展字段的处理：token 相关数据通过 ext 拓展字段传输，需要在这里取出
 */
public class PayExtMapUtils {
    private static String privateKey;
    private static String uid;
    private static String sub;

    /**
     * 读取 ext 中的 ymnsdk_version，取不到时视为旧版接入
     */
    public static String getYmnsdkVersion(Map<String, String> map){
        String stringVal = map.get("ext");
        if (TextUtils.isEmpty(stringVal)) {
            return "ymnsdk_old";
        }
        // 这里认为是字符串
        try {
            // Gson parses the ext JSON object into a Map, so any JSON syntax error lands in the
            // catch below.
            Map payExt = new Gson().fromJson(stringVal, Map.class);
            if (payExt.get("ymnsdk_version") == null) {
                return "ymnsdk_old";
            } else {
                return (String) payExt.get("ymnsdk_version");
            }
        }catch (JsonSyntaxException e){
            return "ymnsdk_old";
        }
    }

    /**
     * 取出 ext 中的 token 数据，并将私钥从 ext 中移除
     */
    public static Map<String, String>  updataOrder(Map<String,String> map){
        String stringVal = map.get("ext");
        Map payExt = new Gson().fromJson(stringVal, Map.class);
        privateKey = (String) payExt.get("token_hmac256_privatekey");
        uid = (String) payExt.get("token_uid");
        sub = (String) payExt.get("token_sub");
        // After removal the key no longer travels in the map's ext string, but getPrivateKey still
        // returns it.
        payExt.remove("token_hmac256_privatekey");
        JSONObject jsonObject = new JSONObject(payExt);
        // The caller's map is changed in place, and the same instance is returned.
        map.put("ext",jsonObject.toString());
        return map;
    }

    public static String getPrivateKey(){
        return PayExtMapUtils.privateKey;
    }

    public static String getSub(){
        return sub;
    }

    public static String getUid(){
        return uid;
    }


}
