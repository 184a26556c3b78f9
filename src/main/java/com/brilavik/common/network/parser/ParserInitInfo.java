/*
 * Reads the init-info response into a DataNTInitInfo. The "init_info" object supplies six string
 * settings, missing ones becoming "", and doParser returns true only when that object is present.
 * getResult returns the same reused instance.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataNTInitInfo;

import java.io.InputStream;

import org.json.JSONObject;

public class ParserInitInfo extends ParserNTCommonResponse {
	private DataNTInitInfo data;

	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {

		if (data == null)
			data = new DataNTInitInfo();
		else
			data.clear();

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);

		JSONObject jsonInitInfo = new JSONObject(json);
		JSONObject templates = getObject(jsonInitInfo, "init_info");
		// Unlike the ad parsers, getResponse is not called here, so error_code is not read from
		// this response.
		boolean chk = false;
		if (templates != null) {
			data.setVersion(getString(templates, "version"));
			data.setPkg_target_use(getString(templates, "pkg_target_use"));
			data.setPkg_target_info_ver(getString(templates, "pkg_target_info_ver"));
			data.setPkg_target_period(getString(templates, "pkg_target_period"));
			data.setConf_period(getString(templates, "conf_period"));
			data.setAb_interval(getString(templates, "ab_interval"));
			MzLog.datalog(data.toString());
			
			chk = true;
		}
		return chk;
	}

	@Override
	public Object getResult() {
		return data;
	}

}
