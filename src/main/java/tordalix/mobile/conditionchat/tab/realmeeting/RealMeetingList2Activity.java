/*
 * Shows a paged grid of successful real-time meetings fetched with the rtm.success request. Every
 * onResume clears the list and requests page 1. MeetingHandler passes each reply, success or
 * error, to handleListResponse, which appends users and decides whether more pages may be fetched.
 * onScroll requests the next page after a 500 ms delay once the end of the grid is visible. A
 * cell's chat button hands the user to BookingViewActivity through a static field.
 */
package tordalix.mobile.conditionchat.tab.realmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTimeMeetingGuideActivity;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealMeetingList2Activity extends Activity 
							implements OnScrollListener {

	private MeetingAdapter adapter;
	private ArrayList<UserInfo> meetings = new ArrayList<>();
	GridView gridView;
	
	/**
	 * Starts true, so scrolling cannot fetch before a full page has arrived. It becomes false only
	 * when a page returns at least pageSize items, and true again once a next page is scheduled.
	 */
	private boolean loading = true;
	/**
	 * Stays -1 until a non-empty page arrives; the next scroll fetch asks for lastLoadedPage + 1.
	 */
	private int lastLoadedPage = -1;
	private int pageSize = 15;
	private int currentPage;
	private MessageDialog noMeetingDialog;

	private RequestManager glideManager;

	private static RealMeetingList2Activity instance;

	public static RealMeetingList2Activity getInstance() {
		return instance;
	}


	/**
	 * Holds the activity weakly, so a pending reply does not keep a destroyed screen alive; if the
	 * activity is gone, the reply is dropped.
	 */
	static class MeetingHandler extends Handler {

		private final WeakReference<RealMeetingList2Activity> activityRef;
		MeetingHandler(RealMeetingList2Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RealMeetingList2Activity activity = activityRef.get();
			if (activity != null) {
				activity.handleListResponse(msg);
			}
		}
	}


	@Override
	protected void onDestroy() {
		glideManager.onDestroy();
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 21) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusBarColor);


		}

		instance = this;

		setContentView(R.layout.activity_realmeeting_list2);

		ImageButton infoIb = (ImageButton)findViewById(R.id.infoBtn);
		
		infoIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uses the static instance as the Context; it is set in onCreate before this
				// listener can run.
				Intent intent = new Intent(RealMeetingList2Activity.instance, RealTimeMeetingGuideActivity.class);
				startActivity(intent);
			}
		});

		// Bound to this activity; requests are paused in onPause and resumed in onResume.
		glideManager = Glide.with(this);

		gridView = (GridView) findViewById(R.id.listView1);
		adapter = new MeetingAdapter(this, glideManager);
		
		gridView.setOnScrollListener(this);
		
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		/* reload first page every time it becomes visible */
		glideManager.resumeRequests();

		if (RealMeetingList1Activity.getInstance() != null) {
			RealMeetingList1Activity.getInstance().dismissDialogs();
		}
		// Clears before loading page 1 so the fresh first page is not appended to old rows.
		meetings.clear();
		adapter.notifyDataSetChanged();
		loadPage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glideManager.pauseRequests();
	}



	private void loadPage(int page) {

		// Remembered so handleListResponse can record which page succeeded; only one value is kept
		// for the pending request.
		currentPage = page;

		
		// The request uses the hosting tab activity as its context, as the no-meetings dialog
		// does.
		HttpProtocol request = new HttpProtocol(getParent());
		request.addParam("device_id", DeviceInfo.getDeviceId(RealMeetingList2Activity.this));
		request.addParam("mem_no", "" + (PreferenceStore.getUserNo(RealMeetingList2Activity.this)));
		request.addParam("page", "" + page);
		request.addParam("limit", "" + pageSize);
		// The same handler class serves success and error, so both replies are parsed as a JSON
		// object with a result flag.
		request.setSuccessHandler(new MeetingHandler(RealMeetingList2Activity.this));
		request.setErrorHandler(new MeetingHandler(RealMeetingList2Activity.this));

		request.request("rtm.success");

	}
	
	private void handleListResponse(Message msg) {
		
		JSONObject json = (JSONObject)msg.obj;
		JSONArray array = null;
	
		try {

			// When result is false nothing is appended, and control goes straight to the empty
			// check.
			if (json.getBoolean("result")) {
				
				if (!json.isNull("list"))
					array = json.getJSONArray("list");
				
				if (array != null && array.length() > 0) {
					
					for (int i = 0 ; i < array.length() ; i++) {
						
						JSONObject obj = array.getJSONObject(i);
						
						// A missing key throws JSONException, caught below; users added before it
						// stay, but notifyDataSetChanged is skipped.
						String nickname = obj.getString("mem_nick");
						int userId = obj.getInt("mem_no");
						int age = obj.getInt("mem_age");
						String location = obj.getString("mem_addr");
						String photo = obj.getString("mphoto");
						
						UserInfo user = new UserInfo(userId, nickname, photo, age, location);

						// The reg_date string is kept in bio, which the adapter shows in the date
						// view.
						user.bio = obj.getString("reg_date");
						meetings.add(user);
					}
					
					// With pageSize 15, a page of 15 lets scrolling fetch again, while a page of 9
					// leaves loading true and stops further fetches.
					if (array.length() >= pageSize) 
						loading = false;
					
					
					lastLoadedPage = currentPage;
				}
				adapter.notifyDataSetChanged();
			}
			
			// Also reached when result is false; any dialog still showing is cancelled first, so
			// only one stays open.
			if (meetings.size() == 0) {
				
				if (noMeetingDialog != null && noMeetingDialog.isShowing()) 
					noMeetingDialog.cancel();
				
				noMeetingDialog = new MessageDialog(getParent(), "성공한 실시간 미팅이 없습니다.\t", false);
				noMeetingDialog.show();
			}
				
			
		} catch (Exception e) {
			Log.e("trace", "list parssing error!" + "\n" + e);
		}
	}
	

	private class MeetingAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private Context context;

		private class ViewHolder {
			Button chatButton;
			ImageView photoView;
			TextView dateView;
		}

		private RequestManager glideManager;

		public MeetingAdapter(Context context, RequestManager glideManager) {
			this.context = context;
			this.glideManager = glideManager;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return meetings.size();
		}

		@Override
		public Object getItem(int position) {
			return meetings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final UserInfo user = meetings.get(position);
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_realmeeting_list2, null);
				holder = new ViewHolder();
				holder.photoView = (ImageView)convertView.findViewById(R.id.photoIv);
				holder.chatButton = (Button)convertView.findViewById(R.id.chatIb);
				holder.dateView = (TextView)convertView.findViewById(R.id.tvDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			
			// A user stored as M gets the photobox_fm_02 frame, and anyone else gets
			// photobox_m_02.
			if (PreferenceStore.getUserGen(RealMeetingList2Activity.this).equals("M")) 
				holder.photoView.setBackgroundResource(R.drawable.photobox_fm_02);
			else

				holder.photoView.setBackgroundResource(R.drawable.photobox_m_02);

			
			// Without an image value, the image is cleared so a recycled cell does not keep the
			// previous user's photo.
			if (user.getPhone() != null && user.getPhone().toString().length() > 0) {
				ImageDownloader.loadImage(RealMeetingList2Activity.this, user.getPhone(), 
						holder.photoView, null, glideManager);
			} else {
				holder.photoView.setImageDrawable(null);
			}
			
			holder.dateView.setText(user.bio);

			// Set on every bind so the listener captures this position's user rather than one from
			// a recycled view.
			holder.chatButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		    	
					// Passes the chosen user through a static field; the new UserInfo takes
					// getEmail as its fifth argument.
					BookingViewActivity.targetUser = new UserInfo(user.getUserId(), user.getNickname(), user.getPhone(), user.getAge(), user.getEmail());

					Intent intent = new Intent(RealMeetingList2Activity.this, BookingViewActivity.class);
					intent.putExtra("from_method", "realtime_meet");

					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last rows are visible; for example, with 15 items and 9 visible, it fires
		// when the first visible index is 6 or more. The totalItemCount check stops it firing on
		// an empty or one-item grid.
		if (firstVisibleItem >= (totalItemCount - visibleItemCount)) {
			if (totalItemCount > 1) {
				if (!loading) {
					Log.d("trace", "onScroll");
					// Set before posting so repeated scroll callbacks during the 500 ms delay do
					// not queue more loads.
					loading = true;

					Runnable loadMessages = new Runnable() {

						@Override
						public void run() {
							loadPage(lastLoadedPage + 1);
						}
					};

					Handler handler = new Handler();
					handler.postDelayed(loadMessages, 500);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the hosting tab activity, so it leaves the whole tab screen.
		getParent().onBackPressed();
	}

}
