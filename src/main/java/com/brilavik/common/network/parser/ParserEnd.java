/*
 * Turns the end-ad response body into a DataNTEnd. The stream is read to text, the "adsinfo"
 * object supplies the header fields, and each entry of its "ad" array becomes a DataIEndAD in a
 * DataListEndAD. getResult returns the same instance doParser filled, or null before the first
 * call. doParser returns true whenever adsinfo is present, even when there are no ads.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataIEndAD;
import com.brilavik.common.network.data.DataListEndAD;
import com.brilavik.common.network.data.DataNTEnd;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserEnd extends ParserNTCommonResponse {
	
	/**
	 * One object per parser: each doParser call clears and refills it rather than making a new
	 * one, so a result taken earlier from getResult is the object that gets cleared.
	 */
	private DataNTEnd data;

	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {
		 
		if (data == null)
			data = new DataNTEnd();
		else
			data.clear();
		 

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);

		JSONObject jsonEnd = new JSONObject(json);
		JSONObject adsinfo = getObject(jsonEnd, "adsinfo");
  	 
		boolean chk = false;
		// When adsinfo is absent or JSON null, data stays as clear() left it and false is
		// returned; malformed JSON has already thrown above.
		if(adsinfo!=null && !"".equals(adsinfo) )
		{
			super.getResponse(adsinfo, data);
			
			data.setRequest_id(getString(adsinfo, "request_id"));
			data.setAd_type(getString(adsinfo, "ad_type"));
			data.setUse_ssp(getString(adsinfo, "use_ssp"));
			data.setProduct_type(getString(adsinfo, "product_type"));
			data.setProduct_attr(getString(adsinfo, "product_attr"));
			data.setProduct(getString(adsinfo, "product" ));
			data.setAd_count(getString(adsinfo, "ad_count"));
			
			JSONArray jsonArray = getJSONArray(adsinfo, "ad");
			DataListEndAD listEndAD = new DataListEndAD();
			
			// The list length follows the array, not ad_count; a missing array leaves an empty
			// list.
			if( jsonArray != null ){
				int idx = jsonArray.length();
				if( idx > 0 ) {
					DataIEndAD endAD;
					JSONObject obj;
					
					// Elements are read in array order, so list index i matches ad index i of the
					// response.
					for( int i = 0 ; i < idx ; i ++ ){
						obj = getObject(jsonArray, i);
						
						endAD = new DataIEndAD();
						endAD.setCmp_no(getString(obj, "cmp_no" ));
						endAD.setAd_group_no(getString(obj, "ad_group_no" ));
						endAD.setAd_no(getString(obj, "ad_no" ));
						endAD.setImg_path(getString(obj, "img_path" ));
						endAD.setImg_name(getString(obj, "img_name" ));
						endAD.setClick_option(getString(obj, "click_option" ));
						endAD.setClick_action_type(getString(obj, "click_action_type" ));
						endAD.setLanding_url(getString( obj, "landing_url" ));
						endAD.setBg_color(getString(obj, "bg_color" ));
						endAD.setWidth(getString(obj, "width" ));
						endAD.setHeight(getString(obj, "height" ));
						endAD.setEnd_datetime(getString(obj, "end_datetime" ));
						endAD.setImpression_api(getString(obj, "impression_api" ));
						endAD.setClick_api(getString(obj, "click_api" ));
						endAD.setClick_tracking_api(getString(obj, "click_tracking_api" ));
						endAD.setHtml(getString(obj, "html" ));
						
						listEndAD.add( endAD );
					}
				}
			}
			
			data.setListEndAD(listEndAD);
			MzLog.datalog(data.toString());
			chk = true;
		}else{
			MzLog.datalog(data.toString());
		}
		return chk;

	}
	 

	@Override
	public Object getResult() {
		return data;
	}

}
