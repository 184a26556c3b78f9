/*
 * Stand-in for the T store sample's JSON converter (com.skplanet.dev.guide.helper.ConverterFactory;
 * not served by Maven Central). It reads a plugin answer of the form
 * {"result":{"code":..,"txid":..,"receipt":..}} into a Response with org.json.
 */
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {
    private static final Converter converter = new Converter();

    public static Converter getConverter() {
        return converter;
    }

    public static class Converter {
        /**
         * Returns null when the text is not JSON or has no result code.
         */
        public Response fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json).getJSONObject("result");
                Response resp = new Response();
                resp.result = new Response.Result();
                resp.result.code = o.getString("code");
                resp.result.txid = o.optString("txid", null);
                resp.result.receipt = o.optString("receipt", null);
                return resp;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
