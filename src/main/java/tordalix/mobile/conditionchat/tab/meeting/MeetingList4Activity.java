/*
 * Lists members from the "nice.meeting" endpoint page by page and lets the user reveal a member's
 * phone number. Paging uses the same gate as the sibling list: onResume asks for page 1,
 * handleResponse appends rows and clears loading only after a full page, and onScroll requests
 * lastPage + 1. A row without a number shows a button whose confirmation sends "meeting.getphone"
 * for that row's idx. phoneHandler then writes the returned number into the row at selectedIndex,
 * while phoneErrorHandler shows the server message and can open PaymentPhoneItemActivity.
 */
package tordalix.mobile.conditionchat.tab.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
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
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentPhoneItemActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingList4Activity extends Activity implements AbsListView.OnScrollListener {

	ListView listView;
	private MeetingAdapter adapter;
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Starts true and is cleared only after a full page arrives; onScroll sets it again before
	 * each request.
	 */
	private boolean loading = true;
	/**
	 * Stays -1 until a non-empty page arrives; onScroll asks for lastPage + 1.
	 */
	private int lastPage = -1;
	private int currentPage;

	private int pageSize = 30;
	private RequestManager glide;
	private boolean needFam = false;
	private static MeetingList4Activity instance;
	BannerAdManager adManager;

	public static MeetingList4Activity getInstance() {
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

		if (Build.VERSION.SDK_INT >= 21) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        int myColor = getResources().getColor(R.color.default_bg3);
	        getWindow().setStatusBarColor(myColor);
	    }

		instance = this;
		setContentView(R.layout.activity_meeting_list4);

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

		items.clear();
		adapter.notifyDataSetChanged();
		// items was cleared just above, so this check always passes and every resume requests page
		// 1.
		if (items.size() == 0) {
			loadPage(1);
		}
		
		LinearLayout RLayoutListArea = (LinearLayout) findViewById(R.id.RLayoutListArea);
		adManager.attachBanner(this, RLayoutListArea, MeetingList4Activity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		glide.pauseRequests();

		super.onPause();
	}

	private void loadPage(int page) {
		currentPage = page;

		HttpProtocol http = new HttpProtocol(getParent());
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));

		http.addParam("page", "" + page);
		http.addParam("limit", "" + pageSize);

		http.setSuccessHandler(new ResponseHandler(this));
		// The same handler serves errors, so a failure reply also reaches handleResponse, where a
		// false "result" skips the list.
		http.setErrorHandler(new ResponseHandler(this));
		http.request("nice.meeting");
	}

	private void handleResponse(Message m) {
		JSONObject json = (JSONObject) m.obj;

		try {
			// need_fam is optional here; when it is absent, the previous needFam value and the
			// stored flag are left as they are.
			if(!json.isNull("need_fam")) {
				needFam = json.getBoolean("need_fam");
				PreferenceStore.setLifeMember(MeetingList4Activity.this, needFam);
			}
			
			// Rows are parsed only when "result" is true; a missing "result" key throws and is
			// caught below.
			if(json.getBoolean("result")) {
				JSONArray list = json.getJSONArray("list");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject v = list.getJSONObject(i);
	
						String nick = v.getString("mem_nick");
						int mem_no = v.getInt("mem_no");
						int age = v.getInt("mem_age");
						String addr = v.getString("mem_addr");
						String photo = v.getString("mem_mphoto");
	
						UserInfo user = new UserInfo(mem_no, nick, photo, age, addr);
	
						ListItem item = new ListItem();
						item.member = user;
						// idx identifies the row for the "meeting.getphone" request; an empty
						// mem_mobile makes getView show the phone button.
						item.idx = v.getInt("idx");
						item.regDate = v.getString("reg_date");
						item.mobile = v.getString("mem_mobile");
						
						Log.d("trace" ,"폰 " + item.mobile + "유저번호 " + mem_no);
	
						items.add(item);
					}
					adapter.notifyDataSetChanged();
	
					// Example: 30 rows with pageSize 30 clears loading so scrolling continues;
					// fewer rows keeps it true and ends paging.
					if (list.length() < pageSize) {
						// 더이상의 페이지 없음
					} else {
						loading = false;
					}
					lastPage = currentPage;
				}
			}
		} catch (Exception e) {
			Log.e("trace", "list parssing error!\n" + e);
		}
	}

	/**
	 * Prepends a row dated today with an empty mobile, so it shows the phone button and can be
	 * unlocked with the given idx.
	 */
	public void addItem(UserInfo user, int idx) {
		ListItem item = new ListItem();
		item.member = user;
		item.idx = idx;

		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DATE);

		item.regDate = y + "-" + pad(m) + "-" + pad(d);
		item.mobile = "";

		items.add(0, item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Two-digit zero padding, so 3 becomes "03", keeping the date as three dash-separated parts
	 * for getView.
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			
			final ListItem item = items.get(position);
			ViewHolder holder;
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.adapter_meeting_list, null);
				holder = new ViewHolder();

				holder.photo = (ImageView) v.findViewById(R.id.image);
				holder.nick = (TextView) v.findViewById(R.id.nick);
				holder.age = (TextView) v.findViewById(R.id.age);
				holder.addr = (TextView) v.findViewById(R.id.addr);
				holder.date = (TextView) v.findViewById(R.id.date);
				holder.resultView = (TextView) v.findViewById(R.id.resultTv);
				holder.phoneButton = (Button) v.findViewById(R.id.PhoneBtn);
				holder.percentLayout = (LinearLayout) v.findViewById(R.id.percentLayout);
				
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			if (PreferenceStore.getUserGen(MeetingList4Activity.this).equals("M")) {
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
				ImageDownloader.loadImage(MeetingList4Activity.this, item.member.getPhone(), holder.photo, null, glide);
			} else {
				holder.photo.setImageDrawable(null);
			}
			// A known number replaces the button with the number text. Otherwise the button is
			// shown and a new listener is bound to this row's position and item, because a
			// recycled view still carries the previous row's listener.
			if (item.mobile != null && !item.mobile.equals("")) {
				holder.phoneButton.setVisibility(View.INVISIBLE);	
				holder.resultView.setVisibility(View.VISIBLE);			
				holder.resultView.setText(item.mobile);
			} else {
				holder.phoneButton.setVisibility(View.VISIBLE);
				holder.resultView.setVisibility(View.INVISIBLE);	
				
				holder.phoneButton.setOnClickListener(new ThrottledClickListener() {
                     @Override
                     public void onClickFinished() {
                    	 		// A confirmation dialog precedes the request; it is sent only from
                    	 		// onDismiss when the dialog reports confirmation, so dismissing
                    	 		// without confirming sends nothing.
                    	 		final MessageDialog dialog = new MessageDialog(getParent(), "연락처 열람권을 사용하시겠습니까?", true);
                     		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {

								if(dialog.isConfirmed()) {	
									// Remembered so phoneHandler can update the tapped row; it is
									// read by position in items when the reply arrives.
									selectedIndex = position;
									HttpProtocol http = new HttpProtocol(getParent());
									http.addParam("device_id", DeviceInfo.getDeviceId(MeetingList4Activity.this));
									http.addParam("mem_no", "" + PreferenceStore.getUserNo(MeetingList4Activity.this));
									http.addParam("idx", "" + item.idx);
									
									http.setSuccessHandler(phoneHandler);
									http.setErrorHandler(phoneErrorHandler);
									http.request("meeting.getphone");
								} 
							}
						});
                     		dialog.show();
                     }
                 	});		
			
			}

			try {
				// The part before any space is split on "-" into year, month and day; a shorter
				// value throws and is only logged, leaving the date text as it was.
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
			Button phoneButton;
			LinearLayout percentLayout;
		}
	}

	private class ListItem {
		UserInfo member;
		int idx;
		String regDate;
		String mobile;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Triggers when the last rows are visible; for example, 30 rows with 8 visible fires at
		// firstVisibleItem 22. More than one row is required.
		if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 1 && !loading) {
			Log.d("trace", "onScroll");

			// Set before the 500 ms delayed post so further scroll callbacks do not schedule
			// duplicate page requests.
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
		getParent().onBackPressed();
	}

	/**
	 * Position of the row whose number was last requested, shared between the click path and
	 * phoneHandler.
	 */
	private int selectedIndex;
	private Handler phoneHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			final JSONObject json = (JSONObject) m.obj;
			try {
				// A reply without mem_mobile throws and is swallowed, leaving the row unchanged.
				String mobile = json.getString("mem_mobile");
				updatePhone(mobile);
			}
			catch(Exception e) { }
		}	
	};
	
	private Handler phoneErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			final JSONObject json = (JSONObject) m.obj;
			try {
				// Nothing is shown when errmsg is missing or empty.
				if(!json.isNull("errmsg") && !json.getString("errmsg").equals("") ) {
					boolean showPayment = false;
					if (!json.isNull("need_item2"))
					{
						// When need_item2 is true, dismissing the dialog opens
						// PaymentPhoneItemActivity; when it is missing, it counts as false.
						showPayment = json.getBoolean("need_item2");
					}

					MessageDialog dialog = new MessageDialog(getParent(), json.getString("errmsg"), false);
					final boolean finalShowPayment = showPayment;
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if (finalShowPayment)
							{
								Intent intent = new Intent(getParent(), PaymentPhoneItemActivity.class);
								startActivity(intent);
							}
						}
					});
					dialog.show();
				}
			}
			catch(Exception e) { }
		}	
	};
	
	/**
	 * Writes the number into the stored row and refreshes, so getView hides the button and shows
	 * the number.
	 */
	private void updatePhone(String mobile) {
		ListItem item = items.get(selectedIndex);
		item.mobile = mobile;
		items.set(selectedIndex, item);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The weak reference lets a destroyed activity be collected; a reply arriving after that is
	 * dropped.
	 */
	static class ResponseHandler extends Handler {
		private final WeakReference<MeetingList4Activity> activityRef;
		ResponseHandler(MeetingList4Activity activity) {
			activityRef = new WeakReference<MeetingList4Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MeetingList4Activity activity = activityRef.get();
			if (activity != null) {
				activity.handleResponse(msg);
			}
		}
	}

}
