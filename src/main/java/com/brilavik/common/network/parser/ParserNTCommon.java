/*
 * Base for the network response parsers: subclasses implement doParser to fill a result object and
 * getResult to return it, using the protected helpers here. convertStreamToString turns the body
 * into text. The getters return defaults instead of throwing for missing or JSON-null keys: "" for
 * strings, 0 for numbers, and null for arrays and objects, each default being logged.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommon
{
	abstract public Object getResult();
	abstract public boolean doParser(Context context, InputStream inputStream) throws Exception;
	
	protected static String convertStreamToString(InputStream is)
	{
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		try
		{
			// Reads one byte at a time until end of stream; an IOException stops the loop, and the
			// bytes read so far are still returned.
			for(int i = is.read(); i != -1; i = is.read())
				bytearrayoutputstream.write(i);
		}
		catch(IOException ioexception)
		{
			MzLog.datalog(ioexception.getMessage());
		}
		finally
		{
			try
			{
				// The stream is always closed here, so callers cannot read it again after
				// doParser.
				is.close();
			}
			catch(IOException ioexception2)
			{
				MzLog.datalog(ioexception2.getMessage());
			}
		}
		// Decodes with the platform default charset.
		return bytearrayoutputstream.toString();
	}

	protected boolean has(JSONObject json, String key) {
		boolean chk = true;
		if( !json.has(key) ) {
			chk = false;
			MzLog.datalog(key + " : " + "don't has");
		}
		return chk;
	}

	protected boolean isNotNull(JSONObject json, String key) {
		boolean chk = true;
		if( json.isNull(key) ) {
			chk = false;
			MzLog.datalog(key + " : " + "is null");
		}
		return chk;
	}
	
	protected String getString(JSONObject json, String key) throws JSONException {
		String value = "";
		// An absent key is logged by has and short-circuits; a present JSON null is logged by
		// isNotNull; both give "".
		if(has(json, key) && isNotNull(json, key) ) {
			value = json.getString(key);
		}
		return value;
		
	}
	
	protected int getInt(JSONObject json, String key) throws JSONException {
		int value = 0;
		if(has(json, key) && isNotNull(json, key) ) {
			value = json.getInt(key);
		}
		return value;
	}
	
	protected long getLong(JSONObject json, String key) throws JSONException {
		long value = 0;
		if(has(json, key) && isNotNull(json, key) ) {
			value = json.getLong(key);
		}
		return value;
	}

	protected JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
		JSONArray arr = null;
		if(has(json, key) && isNotNull(json, key) ) {
			arr = json.getJSONArray(key);
		}
		return arr;
	}

	protected JSONObject getObject(JSONObject json, String key) throws JSONException {
		JSONObject jsonObj = null;
		// A value that is present but is not an object makes getJSONObject throw JSONException
		// rather than return null.
		if(has(json, key) && isNotNull(json, key) ) {
			jsonObj = json.getJSONObject(key);
		}
		return jsonObj;
	}

	protected JSONObject getObject(JSONArray json, int idx) throws JSONException {
		JSONObject jsonObj = null;
		if(json != null) {
			// An index at or past the length gives null with a log line rather than an exception.
			if( json.length() > idx ) {
				jsonObj = json.getJSONObject(idx);
			} else {
				MzLog.datalog("item : " + "don't has.");
			}
		} else {
			MzLog.datalog("item : " + "is null");
		}
		return jsonObj;
	}
	

}
