/*
 * Parses a video ad response laid out like VAST into a DataNTMovie. doParser reads the stream as
 * text and requires a "vast" object. For each entry of its "ad" array it walks inline, creatives,
 * creative and linear in turn, copying fields and building a DataTracking entry for each tracking
 * event. Every level is optional: a missing object just leaves its fields unset, and the ad is
 * still added. getResult returns the same reused instance.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataMovieAD;
import com.brilavik.common.network.data.DataNTMovie;
import com.brilavik.common.network.data.DataTracking;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserMovie extends ParserNTCommonResponse {
	/**
	 * Reused between calls: each doParser calls clear() on it before parsing, and getResult
	 * returns null until the first call.
	 */
	private DataNTMovie data;

	@Override
	public boolean doParser(Context context, InputStream inputStream) throws Exception {

		if (data == null) 
			data = new DataNTMovie();
		else
			data.clear();
		 

		String json = convertStreamToString(inputStream);
		MzLog.ntlog("jsonToString : " + json);

		JSONObject jsonMovie = new JSONObject(json);

		JSONObject vast = getObject(jsonMovie, "vast");
		boolean chk = false;
		// Only vast decides the result, which is true whenever vast is present, even with no ads;
		// unlike the banner parser, version and error_code are not read through getResponse.
		if(vast!=null && !"".equals(vast))
		{
			data.setVersion(getString(vast, "version"));
			
			JSONArray jsonarr = getJSONArray(vast, "ad");
			if (jsonarr != null) {
				int arrc = jsonarr.length();
				if (arrc > 0) {
					DataMovieAD dataMovieAD;
					JSONObject jsonMovieAD;

					for (int i = 0; i < arrc; i++) {
						// Each array entry gets a new DataMovieAD, so ads never share fields. It
						// is added at the end of the loop body whether or not inline exists, which
						// gives an ad holding only id and sequence in that case.
						dataMovieAD = new DataMovieAD();
						jsonMovieAD = getObject(jsonarr, i);

						dataMovieAD.setId(getString(jsonMovieAD,"id"));
						dataMovieAD.setSequence(getString(jsonMovieAD,"sequence"));

						JSONObject inline = getObject(jsonMovieAD, "inline");
						if (inline != null) {

							JSONObject adsystem = getObject(inline,	"adsystem");
							if (adsystem != null) {
								dataMovieAD.setAdsystem_version(getString(adsystem,"version"));
							}

							dataMovieAD.setAdtitle(getString(inline,"adtitle"));

							JSONObject extensions = getObject(inline,"extensions");
							if (extensions != null) 
								dataMovieAD.setRequestid(getString(extensions, "requestid"));

							dataMovieAD.setError(getString(inline, "error"));
							dataMovieAD.setImpression(getString(inline, "impression"));

							// creatives
							JSONObject creatives = getObject(inline, "creatives");
							if (creatives != null) {

								// creative is read as a single object, not an array, so only that
								// one creative's fields are taken.
								JSONObject creative = getObject(creatives,"creative");
								if (creative != null) {

									dataMovieAD.setCreative_id(getString(creative, "id"));
									dataMovieAD.setCreative_sequence( getString(creative, "sequence"));

									JSONObject linear = getObject(creative, "linear");
									if (linear != null) {
										dataMovieAD.setSkipoffset(getString(linear, "skipoffset"));
										dataMovieAD.setDuration(getString(linear, "duration"));

										// trackingEvent
										JSONObject trackingevents = getObject(linear, "trackingevents");
										if (trackingevents != null) {
											JSONArray jsonarrT = getJSONArray(trackingevents,"tracking");
											if (jsonarrT != null) {
												int arrcT = jsonarrT.length();
												if (arrcT > 0) {
													DataTracking dv;
													JSONObject objtalkingevent;

													// Events keep response order in the ad's track list.
													for (int ii = 0; ii < arrcT; ii++) {
														dv = new DataTracking();
														objtalkingevent = getObject(jsonarrT, ii);

														dv.setEvent(getString( objtalkingevent, "event"));
														dv.setEvent_traking(getString( objtalkingevent, "event_traking"));
														dv.setOffset( getString( objtalkingevent, "offset" ));

														// every event except "skip" is checked
														if( !"skip".equalsIgnoreCase( dv.getEvent() ) )
															dv.setCheck(true);
														else
															dv.setCheck(false);
														
														// Send starts false on every parsed event. Under the
														// rule above, a missing event reads as "" and is
														// checked, while "Skip" or "SKIP" is not.
														dv.setSend( false );
														dataMovieAD.addTrack(dv);
														 
													}
												}
											}
										}

										// video clicks
										JSONObject videoclicks = getObject(linear, "videoclicks");
										if (videoclicks != null) {
											dataMovieAD.setClickthrough(getString(videoclicks, "clickthrough"));
											dataMovieAD.setClicktracking(getString(videoclicks, "clicktracking"));
											dataMovieAD.setOffset(getString(videoclicks, "offset"));
										}

										// mediafiles
										JSONObject mediafiles = getObject(linear, "mediafiles");
										if (mediafiles != null) {
											// Like creative, mediafile is one object, so only one
											// media source with its type, size and bitrate is
											// kept.
											JSONObject mediafile = getObject(mediafiles, "mediafile");
											if (mediafile != null) {
												dataMovieAD.setDelivery(getString(mediafile, "delivery"));
												dataMovieAD.setType(getString(mediafile, "type"));
												dataMovieAD.setWidth(getString(mediafile, "width"));
												dataMovieAD.setHeight(getString(mediafile, "height"));
												dataMovieAD.setBitrate(getString(mediafile, "bitrate"));
												dataMovieAD.setMediafile_src(getString( mediafile,"mediafile_src"));
											}
										}
									} // end linear
								}
							}
						} // end inline

						data.addAdList(dataMovieAD);

					} // end for
				} // end if count
			}
			
			// On success the log shows the filled data; on failure it shows the cleared object.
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
