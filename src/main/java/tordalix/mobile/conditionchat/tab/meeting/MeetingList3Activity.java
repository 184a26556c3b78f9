/*
 * Shows a paged list of meeting requests fetched from the "send.meeting" endpoint, each row with a
 * member's photo, nickname, age, the getEmail text, a request date and a status label. onResume
 * clears the list and requests page 1. ResponseHandler passes the JSON to handleResponse, which
 * appends rows and re-enables loading only after a full page. onScroll then requests the next page
 * once the last rows are visible, so loading is a gate shared by the response and scroll paths.
 * Other screens can reach the live instance through getInstance and prepend a row with addItem.
 */
package tordalix.mobile.conditionchat.tab.meeting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.ads.BannerAdManager;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.UserProfile;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingList3Activity extends Activity implements AbsListView.OnScrollListener {

	ListView listView;
	private MeetingAdapter adapter;
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Starts true so onScroll cannot fire before the first response; handleResponse clears it only
	 * when a page comes back full, and onScroll sets it again before each request.
	 */
	private boolean loading = true;
	/**
	 * Last page that returned rows; it stays -1 until the first non-empty response, and the next
	 * scroll request asks for lastPage + 1.
	 */
	private int lastPage = -1;
	private int currentPage;

	/**
	 * Sent as the "limit" parameter and compared with each response length to decide whether more
	 * pages exist.
	 */
	private int pageSize = 30;
	private RequestManager glide;
	private boolean needFam = false;
	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * screen, which addItem callers rely on.
	 */
	private static MeetingList3Activity instance;
	BannerAdManager adManager;

	public static MeetingList3Activity getInstance() {
		return instance;
	}
	
	@Override
	protected void onDestroy() {
		glide.onDestroy();
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		if (Build.VERSION.SDK_INT >= 21) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        int myColor = getResources().getColor(R.color.default_bg3);
	        getWindow().setStatusBarColor(myColor);
	    }
		setContentView(R.layout.activity_meeting_list3);

		glide = Glide.with(this);

		listView = (ListView) findViewById(R.id.listView1);
		adapter = new MeetingAdapter(this, glide);

		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		
		adManager = new BannerAdManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		glide.resumeRequests();

		// Every resume reloads from page 1 and resets loading and lastPage.
		items.clear();
		adapter.notifyDataSetChanged();
		loading = true;
		lastPage = -1;
		loadPage(1);
		
		LinearLayout RLayoutListArea = (LinearLayout) findViewById(R.id.RLayoutListArea);
		adManager.attachBanner(this, RLayoutListArea, MeetingList3Activity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		glide.pauseRequests();

		super.onPause();
	}

	private void loadPage(int page) {
		// Remembered so handleResponse can copy it into lastPage once rows arrive.
		currentPage = page;

		// The parent activity, not this one, is given to HttpProtocol; the reply comes back
		// through ResponseHandler.
		HttpProtocol http = new HttpProtocol(getParent());
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));

		http.addParam("page", "" + page);
		http.addParam("limit", "" + pageSize);

		http.setSuccessHandler(new ResponseHandler(this));
		http.request("send.meeting");
	}

	private void handleResponse(Message m) {
		JSONObject json = (JSONObject) m.obj;

		try {
			// need_fam is read with getBoolean, so a response without it throws and the whole list
			// is skipped by the catch below.
			needFam = json.getBoolean("need_fam");
			PreferenceStore.setLifeMember(MeetingList3Activity.this, needFam);
			
			JSONArray list = json.getJSONArray("list");
			// An empty list leaves loading true and lastPage unchanged, so no further page is
			// requested.
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject v = list.getJSONObject(i);
					
					String nick = v.getString("mem_nick");
					int mem_no = v.getInt("mem_no");
					int age = v.getInt("mem_age");
					String addr = v.getString("mem_addr");
					String photo = v.getString("mem_mphoto");

					UserProfile user = new UserProfile(mem_no, nick, photo, age, addr, 0);

					ListItem item = new ListItem();
					item.member = user;
					item.regDate = v.getString("reg_date");
					item.state = v.getString("state"); // W : 신청대기중, R : 거절

					items.add(item);
				}
				adapter.notifyDataSetChanged();

				// Example: with pageSize 30, a reply of 30 rows clears loading so scrolling can
				// fetch the next page, while a reply of 12 rows leaves it true and paging stops.
				if (list.length() < pageSize) {
					// 더이상의 페이지 없음
				} else {
					loading = false;
				}
				lastPage = currentPage;

			}
		} catch (Exception e) {
			Log.e("trace", "list parssing error!\n" + e);
		}

	}

	/**
	 * Prepends a row dated today in Y-MM-DD form with state "W", so it renders as "ing..." at the
	 * top of the list.
	 */
	public void addItem(UserProfile user) {
		ListItem item = new ListItem();
		item.member = user;

		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DATE);

		item.regDate = y + "-" + pad(m) + "-" + pad(d);
		item.state = "W"; // 승인 대기중

		items.add(0, item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Zero-pads to two digits, so 7 becomes "07" and 12 stays "12", keeping the date as three
	 * dash-separated parts for getView.
	 */
	private String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private class MeetingAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private Context context;
		private RequestManager glide;

		public MeetingAdapter(Context context, RequestManager glide) {
			this.context = context;
			this.glide = glide;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ListItem item = items.get(position);
			ViewHolder holder;
			View v = convertView;
			// A recycled row reuses the ViewHolder stored in its tag, so the fields below are set
			// on each bind rather than only at inflation.
			if (v == null) {
				v = inflater.inflate(R.layout.adapter_meeting_list, null);
				holder = new ViewHolder();

				holder.photo = (ImageView) v.findViewById(R.id.image);
				holder.nick = (TextView) v.findViewById(R.id.nick);
				holder.age = (TextView) v.findViewById(R.id.age);
				holder.addr = (TextView) v.findViewById(R.id.addr);
				holder.date = (TextView) v.findViewById(R.id.date);
				holder.resultView = (TextView) v.findViewById(R.id.resultTv);
				holder.percentLayout = (LinearLayout) v.findViewById(R.id.percentLayout);

				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			// The photo frame drawable is chosen from the stored user gender value on every bind.
			if (PreferenceStore.getUserGen(MeetingList3Activity.this).equals("M")) {
				holder.photo.setBackgroundResource(R.drawable.photobox_fm_01);	
			} else {
				holder.photo.setBackgroundResource(R.drawable.photobox_m_01);
			}
			
			holder.percentLayout.setVisibility(View.GONE);
			holder.date.setVisibility(View.VISIBLE);

			holder.nick.setText(item.member.getNickname());
			holder.addr.setText("(" + item.member.getEmail());
			holder.age.setText(item.member.getAge() + "세)");
			
			if (item.member.getPhone() != null && item.member.getPhone().toString().length() > 0) {
				ImageDownloader.loadImage(MeetingList3Activity.this, item.member.getPhone(), holder.photo, null, glide);
			} else {
				holder.photo.setImageDrawable(null);
			}

			holder.resultView.setVisibility(View.VISIBLE);
			// Only "W" and "R" set a label; any other state keeps whatever text the recycled view
			// last showed.
			if (item.state.equals("W")) {
				holder.resultView.setText("ing...");
			} else if (item.state.equals("R")) {
				holder.resultView.setText("Failed");
			}

			try {
				// split(" ")[0] drops any time part, then split("-") yields year, month and day,
				// shown with the 년/월/일 suffixes; a value with fewer than three parts throws and is
				// only logged.
				String[] regDate = item.regDate.split(" ")[0].split("-");
				holder.date.setText(regDate[0] + "년 " + regDate[1] + "월 " + regDate[2] + "일");
			} catch (Exception e) {
				Log.e("trace", "" + e);
			}

			return v;
		}

		private class ViewHolder {
			ImageView photo;
			TextView nick;
			TextView age;
			TextView addr;
			TextView date;
			TextView resultView;
			LinearLayout percentLayout;
		}
	}

	private class ListItem {   
		UserProfile member;
		String regDate;
		String state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last rows are visible: with 30 rows and 8 visible, firstVisibleItem 22
		// satisfies 22 >= 30 - 8. totalItemCount > 1 keeps an empty or single-row list from
		// triggering it.
		if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 1 && !loading) {
			Log.d("trace", "onScroll");

			// Set before the delayed post so repeated scroll callbacks during the 500 ms wait do
			// not queue more requests.
			loading = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					loadPage(lastPage + 1);
				}
			};
			Handler handler = new Handler();
			handler.postDelayed(runnable, 500);

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the hosting parent activity rather than by this one.
		getParent().onBackPressed();
	}
	/**
	 * Holds the activity weakly so a pending reply does not keep a destroyed screen in memory; if
	 * the activity has been collected, the message is dropped.
	 */
	static class ResponseHandler extends Handler {
		private final WeakReference<MeetingList3Activity> activityRef;
		ResponseHandler(MeetingList3Activity activity) {
			activityRef = new WeakReference<MeetingList3Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MeetingList3Activity activity = activityRef.get();
			if (activity != null) {
				activity.handleResponse(msg);
			}
		}
	}

}
