/*
 * Turns the banner ad response body into a DataNTBanner. doParser reads the whole stream as text,
 * takes the "adsinfo" object, copies its header fields through the shared getString helper, and
 * builds one DataBannerAD per entry of its "ad" array. getResult hands back that same instance, so
 * it returns null until doParser has run once. Every field is kept as a string, and a missing or
 * JSON-null key becomes "".
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataBannerAD;
import com.brilavik.common.network.data.DataListBannerAD;
import com.brilavik.common.network.data.DataNTBanner;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserBanner extends ParserNTCommonResponse {

	/**
	 * Reused across calls: each later doParser calls clear() on this same object, including one a
	 * caller got earlier from getResult.
	 */
	private DataNTBanner data;
	
	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {

		if (data == null)
			data = new DataNTBanner();
		else
			data.clear();
		 

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);
		
		// Malformed text makes this constructor throw JSONException, which leaves doParser through
		// its throws clause without a boolean result.
		JSONObject jsonbanner = new JSONObject(json);
		JSONObject banner = getObject(jsonbanner, "adsinfo");
		
		boolean chk = false;
		if(banner!=null && !"".equals(banner) )
		{
			// Fills version and error_code from inside adsinfo; the boolean it returns is ignored
			// here.
			super.getResponse(banner, data);
			
			data.setRotatetime(getString(banner, "rotatetime"));

			data.setRequest_id(getString(banner, "request_id"));
			data.setAd_type(getString(banner, "ad_type"));
			data.setUse_ssp(getString(banner, "use_ssp"));

			data.setProduct_type(getString(banner, "product_type"));
			data.setProduct_attr(getString(banner, "product_attr"));
			data.setProduct(getString(banner, "product"));

			// ad_count is stored as sent and never compared with the array, so a count of "3" with
			// two entries still yields a list of two.
			data.setAd_count(getString(banner, "ad_count"));
			
			JSONArray jsonarr = getJSONArray(banner, "ad");
			DataListBannerAD ListBannerAD = new DataListBannerAD();
			
			// A missing or empty "ad" array still stores an empty list, and doParser still returns
			// true; only a missing adsinfo gives false.
			if( jsonarr != null)				
			{
				int ArrayCount =jsonarr.length();
				if( ArrayCount > 0 ) 
				{
					DataBannerAD Banner_AD;
					JSONObject objBannerAD;
					
					for( int i = 0 ; i < ArrayCount ; i ++)
					{
						objBannerAD = getObject(jsonarr , i);
						
						Banner_AD = new DataBannerAD();
						Banner_AD.setCmp_no(getString(objBannerAD, "cmp_no"));
						Banner_AD.setAd_group_no(getString(objBannerAD, "ad_group_no"));
						Banner_AD.setAd_no(getString(objBannerAD, "ad_no"));
						
						Banner_AD.setImg_path(getString(objBannerAD, "img_path"));
						Banner_AD.setImg_name(getString(objBannerAD, "img_name"));
						Banner_AD.setClick_option(getString(objBannerAD, "click_option"));
						Banner_AD.setClick_action_type(getString(objBannerAD, "click_action_type"));
						Banner_AD.setLanding_url(getString(objBannerAD, "landing_url"));
						Banner_AD.setBg_color(getString(objBannerAD, "bg_color"));
						
						Banner_AD.setWidth(getString(objBannerAD, "width"));
						Banner_AD.setHeight(getString(objBannerAD, "height"));
						Banner_AD.setEnd_datetime(getString(objBannerAD, "end_datetime"));
						Banner_AD.setImpression_api(getString(objBannerAD, "impression_api"));
						
						Banner_AD.setClick_api(getString(objBannerAD, "click_api"));
						Banner_AD.setClick_tracking_api(getString(objBannerAD, "click_tracking_api"));
						Banner_AD.setHtml(getString(objBannerAD, "html"));
						
						ListBannerAD.add(Banner_AD);
					}
				}
			}
			
			data.setListBannerAD(ListBannerAD);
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
