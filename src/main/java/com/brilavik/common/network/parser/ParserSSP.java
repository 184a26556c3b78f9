/*
 * Parses an SSP ad response into a DataNTSSP, reading the header and every field from the root
 * object itself rather than from a nested one.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataNTSSP;

import java.io.InputStream;

import org.json.JSONObject;

public class ParserSSP extends ParserNTCommonResponse {
	
	private DataNTSSP data;

	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {
		 
		if (data == null)
			data = new DataNTSSP();
		else
			data.clear();
		 

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);
		
		boolean chk = true;
		JSONObject jsonSSP = new JSONObject(json);
		// getResponse reads version and error_code from the root object.
		if( super.getResponse(jsonSSP, data) )
		{
			// Only error_code "0" fills the ad fields. Any other code, or a missing one read as
			// "", keeps the cleared data, and doParser still returns true.
			if( data.getError_code().equalsIgnoreCase("0") )
			{
				data.setAd_pd_attr(getString(jsonSSP, "ad_pd_attr"));
				data.setCode_type(getString(jsonSSP, "code_type"));
				data.setImg_path(getString( jsonSSP, "img_path"));
				data.setLanding_url(getString(jsonSSP, "landing_url"));

				data.setWidth(getString(jsonSSP, "width"));
				data.setHeight(getString(jsonSSP, "height"));

				data.setSsp_imp(getString(jsonSSP, "ssp_imp"));
				data.setDsp_imp(getString(jsonSSP, "dsp_imp"));

				data.setSsp_click(getString(jsonSSP, "ssp_click"));
				// The SSP click flag starts at NO on every successful parse.
				data.setChk_ssp_click( DataNTSSP.SSPCLICK.NO );
				data.setDsp_click(getString(jsonSSP, "dsp_click"));

				data.setHtml(getString(jsonSSP, "html"));
				data.setAdm(getString(jsonSSP, "adm"));
				
				// bg_color is read only when ad_pd_attr is "1", compared ignoring case; otherwise
				// it stays as clear() left it.
				if( data.getAd_pd_attr()!=null && !"".equals(data.getAd_pd_attr())
						&& data.getAd_pd_attr().equalsIgnoreCase("1")){
					data.setBg_color(getString(jsonSSP, "bg_color"));
				}
			}
		}else{
			
			chk = false;
		}
		
		
		return chk;
		
	}
	 

	@Override
	public Object getResult() {
		return data;
	}

}
