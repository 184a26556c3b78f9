/*
 * Turns the interstitial ad response into a DataNTInterstitial, following the same steps as the
 * end-ad parser. The stream is read as text, the header fields come from "adsinfo", and each "ad"
 * entry becomes a DataInterAD collected into a DataListInterAD. getResult returns that same
 * instance, or null before doParser has run. The boolean result only says whether adsinfo was
 * present.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataInterAD;
import com.brilavik.common.network.data.DataListInterAD;
import com.brilavik.common.network.data.DataNTInterstitial;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserInterstitial extends ParserNTCommonResponse {
	
	/**
	 * Created on first use, then cleared and refilled by each later doParser call.
	 */
	private DataNTInterstitial data;

	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {
		 
		if (data == null)
			data = new DataNTInterstitial();
		else
			data.clear();
		 

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);

		JSONObject jsonInter = new JSONObject(json);
		JSONObject adsinfo = getObject(jsonInter, "adsinfo");
  	 
		boolean chk = false;
		// An absent or JSON-null adsinfo skips all parsing; data keeps whatever clear() left, and
		// false is returned.
		if(adsinfo!=null && !"".equals(adsinfo) )
		{
			// getResponse clears the shared response fields first, then sets version and
			// error_code from adsinfo.
			super.getResponse(adsinfo, data);
			
			data.setRequest_id(getString(adsinfo, "request_id"));
			data.setAd_type(getString(adsinfo, "ad_type"));
			data.setUse_ssp(getString(adsinfo, "use_ssp"));
			data.setProduct_type(getString(adsinfo, "product_type"));
			data.setProduct_attr(getString(adsinfo, "product_attr"));
			data.setProduct(getString(adsinfo, "product" ));
			data.setAd_count(getString(adsinfo, "ad_count"));
			
			JSONArray jsonArray = getJSONArray(adsinfo, "ad");
			// The list is built fresh on each call and attached even when no ads arrive.
			DataListInterAD listEndAD = new DataListInterAD();
			
			if( jsonArray != null ){
				int idx = jsonArray.length();
				if( idx > 0 ) {
					DataInterAD endAD;
					JSONObject obj;
					
					// Ads are added in response order; ad_count is stored separately and not
					// checked against this length.
					for( int i = 0 ; i < idx ; i ++ ){
						obj = getObject(jsonArray, i);
						
						endAD = new DataInterAD();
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
						endAD.setHeight(getString(obj,  "height" ));
						endAD.setEnd_datetime(getString(obj,  "end_datetime" ));
						endAD.setImpression_api(getString(obj,  "impression_api" ));
						endAD.setClick_api(getString(obj, "click_api" ));
						endAD.setClick_tracking_api(getString(obj,  "click_tracking_api" ));
						endAD.setHtml(getString(obj, "html" ));
						
						listEndAD.add( endAD );
					}
				}
			}
			
			data.setListInterAD(listEndAD);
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
