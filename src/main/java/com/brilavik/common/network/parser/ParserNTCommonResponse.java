/*
 * Adds to the base parser the reading of the common response header that the ad parsers share.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.network.data.DataNTCommon;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommonResponse extends ParserNTCommon
	{
		abstract public Object getResult();

		abstract public boolean doParser(Context context, InputStream inputStream) throws Exception;

		protected boolean getResponse(JSONObject jsonObject, DataNTCommon ntData) throws JSONException {
			// Clears the previous header first. Only when jsonObject is non-null does it return
			// true and set version and error_code, with missing keys giving "".
			ntData.clearResponse();
			boolean chk = false;
			if(jsonObject != null) {
				chk = true;
				ntData.setVersion(getString(jsonObject, "version"));
				ntData.setError_code(getString(jsonObject, "error_code"));
			}
			return chk;
		}
	}
