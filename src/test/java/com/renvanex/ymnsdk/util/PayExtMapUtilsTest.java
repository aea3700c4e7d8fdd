/*
 * Tests PayExtMapUtils on order maps whose "ext" entry holds JSON. getYmnsdkVersion reads
 * ymnsdk_version and falls back to "ymnsdk_old". updataOrder copies the token fields into static
 * getters and removes the private key from the ext it returns.
 */
package com.renvanex.ymnsdk.util;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayExtMapUtilsTest {

    /**
     * Builds an order with orderNo A1. The ext argument is optional.
     */
    private static Map<String, String> order(String ext) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", "A1");
        // A null ext leaves the key absent instead of mapping it to null, so absent and empty ext
        // are tested as separate cases.
        if (ext != null) {
            map.put("ext", ext);
        }
        return map;
    }

    @Test
    public void ymnsdkVersion() {
        assertEquals("2.3.0", PayExtMapUtils.getYmnsdkVersion(order("{\"ymnsdk_version\":\"2.3.0\"}")));
        // The fallback is used for an absent ext, an empty string, malformed JSON and JSON without
        // ymnsdk_version.
        assertEquals("ymnsdk_old", PayExtMapUtils.getYmnsdkVersion(order(null)));
        assertEquals("ymnsdk_old", PayExtMapUtils.getYmnsdkVersion(order("")));
        assertEquals("ymnsdk_old", PayExtMapUtils.getYmnsdkVersion(order("{not json")));
        assertEquals("ymnsdk_old", PayExtMapUtils.getYmnsdkVersion(order("{\"token_uid\":\"u\"}")));
    }

    @Test
    public void updataOrderKeepsTokensAndDropsPrivateKey() throws Exception {
        Map<String, String> map = PayExtMapUtils.updataOrder(order(
                "{\"token_uid\":\"u9\",\"token_sub\":\"s9\",\"token_hmac256_privatekey\":\"k9\",\"ymnsdk_version\":\"2.3.0\"}"));
        // uid, sub and private key are read back through static getters, not from the returned
        // map.
        assertEquals("u9", PayExtMapUtils.getUid());
        assertEquals("s9", PayExtMapUtils.getSub());
        assertEquals("k9", PayExtMapUtils.getPrivateKey());
        JSONObject ext = new JSONObject(map.get("ext"));
        // Only the private key leaves ext. The tokens, the version and the map's orderNo stay.
        assertFalse(ext.has("token_hmac256_privatekey"));
        assertEquals("u9", ext.getString("token_uid"));
        assertEquals("s9", ext.getString("token_sub"));
        assertEquals("2.3.0", ext.getString("ymnsdk_version"));
        assertEquals("A1", map.get("orderNo"));
    }
}
