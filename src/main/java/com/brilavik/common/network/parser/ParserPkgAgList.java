/*
 * Parses the package targeting list into a DataNTPkgAgList. The raw response text is stored, then
 * the "pkginfo" object gives the header and a two-level list: sections, each holding its DataAD
 * entries with package target and filter strings. doParser returns true when pkginfo is present.
 * getResult returns the same instance, which each call clears and refills.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataAD;
import com.brilavik.common.network.data.DataListAD;
import com.brilavik.common.network.data.DataListSection;
import com.brilavik.common.network.data.DataNTPkgAgList;
import com.brilavik.common.network.data.DataSection;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserPkgAgList extends ParserNTCommonResponse {
	private DataNTPkgAgList data;

	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {
		boolean chk = false;
		if (data == null) 
			data = new DataNTPkgAgList();
		else
			data.clear();
		 

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);

		JSONObject jsonPkgAgList = new JSONObject(json);
		JSONObject pkginfo = getObject(jsonPkgAgList, "pkginfo");
		
		// the raw response is kept as well
		data.setPackage_info(json);
		
		// The raw text saved above survives a false result, since it is set before this check.
		if(pkginfo!=null && !"".equals(pkginfo))
		{ 
			// Version and error_code are read directly instead of through getResponse, with the
			// same "" defaults.
			data.setVersion(getString(pkginfo, "version")); 
			data.setError_code(getString(pkginfo, "error_code")); 

			// section_count and each section's ad_count are stored as text only, and list sizes
			// follow the arrays, so a count of "2" with one section yields one.
			data.setSection_count( getString(pkginfo, "section_count")); 
			JSONArray jsonArray = getJSONArray(pkginfo, "section");
			
			DataListSection listSection = new DataListSection(); 
			if( jsonArray != null ){
				int idx = jsonArray.length();
				if( idx > 0) {  
					DataSection section;
					JSONObject objectSection;  
					JSONArray jsonArray2;
					JSONObject objectAD;
					DataAD ad;
					DataListAD listAD;
					
					for( int i = 0 ; i < idx ; i ++ ){
						section = new DataSection();
						if( section != null ){ 
							objectSection = getObject(jsonArray, i); 
							section.setPublisher_no(getString(objectSection, "publisher_no")); 
							section.setMedia_no(getString(objectSection, "media_no")); 
							section.setSection_no(getString(objectSection, "section_no")); 
							section.setAd_count(getString(objectSection, "ad_count")); 

							jsonArray2 = getJSONArray( objectSection, "ad" );
							
							// A fresh DataListAD per section keeps ads from leaking between
							// sections; a section without an ad array gets an empty list.
							listAD = new DataListAD(); 
							if( jsonArray2 != null ){
								int idx2 = jsonArray2.length();
								if( idx2 > 0 ){
									for( int j = 0 ; j < idx2 ; j ++  ){
										objectAD = getObject(jsonArray2, j); 
										if( objectAD != null ){
											ad = new DataAD(); 
											ad.setAd_group_no(getString(objectAD, "ad_group_no")); 
											ad.setPkg_target(getString(objectAD, "pkg_target")); 
											ad.setPkg_target_list(getString(objectAD, "pkg_target_list")); 
											ad.setPkg_filter(getString(objectAD, "pkg_filter")); 
											ad.setPkg_filter_list(getString(objectAD, "pkg_filter_list")); 
											listAD.add(ad); 
										}
									}
								}
							}
							section.setListAD(listAD); 
							
						}
						listSection.add(section); 
					}
				}
		 
			}
			// The section list is attached even when it is empty.
			data.setListSection(listSection); 
			chk = true;

			MzLog.datalog(data.toString());
 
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
