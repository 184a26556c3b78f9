/*
 * Lists notices in an expandable list that loads page by page. onCreate reads the member number,
 * attaches NoticeAdapter with itself as the scroll listener, and requests page 1. loadPage sends
 * notice.list, and responseHandler appends rows whose yn_display is "Y". onScroll, once the last
 * row is visible and the loading flag is clear, waits 500 ms and then requests loadedPage + 1. The
 * loading flag is the shared gate: it is true while a request is pending and after the last page.
 */
package tordalix.mobile.conditionchat.tab.manager;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements OnScrollListener{
	
	private static NoticeActivity instance;
	
	public static NoticeActivity getInstance() {return instance;}
	
	/**
	 * Only grows: the response handler appends to it and the adapter reads from it by position.
	 */
	private ArrayList<NoticeItem> items = new ArrayList<NoticeActivity.NoticeItem>();
	private NoticeAdapter adapter;
	/**
	 * Starts true so scrolling cannot request more before page 1 returns. It is cleared only by a
	 * full page and set again by onScroll.
	 */
	private boolean loading = true;
	/**
	 * requestedPage is recorded when a request is sent and is copied to loadedPage only when the
	 * reply's list is nonempty. An empty page therefore leaves loadedPage at the last page that
	 * returned rows.
	 */
	private int loadedPage, requestedPage;		// 로드된 페이지, 요청한 페이지
	private int pageSize = 20;		// 가져올 페이지 크기
	/**
	 * -1 means no stored member, and in that case loadPage omits mem_no.
	 */
	private int memNo = -1;		// 회원번호
	
	private class NoticeItem{
		String title;
		String content;
		String date;
		/**
		 * False until the title is tapped. It is kept with the data so that a recycled row shows
		 * the right state for whichever item it is bound to.
		 */
		boolean expanded;
	}
	
	@Override
	protected void onDestroy(){
		// 뷰 객체 클리어
		tordalix.mobile.conditionchat.util.ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = this.getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusBarColor);
		}

		setContentView(R.layout.activity_notice);
		
		memNo = PreferenceStore.getUserNo(this); // 회원 sequence.
	
		instance = this;
		
		TextView titleTv = (TextView) findViewById(R.id.tvTitle);
		titleTv.setText("공지사항");
		
		// 리스트뷰의 레이아웃 가져오기 
		ListView	listView	=	(ListView) findViewById(R.id.listView1);
		adapter = new NoticeAdapter(this);
		listView.setOnScrollListener(this);		// 스크롤 이벤트 설정
		listView.setAdapter(adapter);
		
		loadPage(1);
	}
	
	// 아이템 로드
	private void loadPage(int page) {

		// Recorded before sending so the handler knows which page the reply belongs to.
		requestedPage = page;
		
		HttpProtocol http = new HttpProtocol(NoticeActivity.this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		if(memNo != -1){
			http.addParam("mem_no", ""+memNo);
		}
		http.addParam("page", ""+page);
		http.addParam("limit", ""+pageSize);
		http.setSuccessHandler(responseHandler);	// 응답받을 핸들러 등록
		http.request("notice.list");
		
	}
	
	Handler responseHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 응답으로 받은 JSONObject를 객체변수로 전달시킨다.
			JSONObject response = (JSONObject) msg.obj;
			JSONArray jsonArray;
			try {
				// getJSONArray throws when "list" is absent, and control then goes to the catch
				// below.
				jsonArray = response.getJSONArray("list");
				
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject json = jsonArray.getJSONObject(i);
						
						// 노출 여부 Check
						if( json.getString("yn_display").equals("Y")){
							
							// A missing field in any row throws and stops the loop. Rows already
							// appended stay in the list, and the catch refreshes the adapter to
							// show them.
							String title = json.getString("title");
							String content = json.getString("content");
							String date	= json.getString("_date");
							
							NoticeItem item = new NoticeItem();
							item.title = title;
							item.content = content;
							item.date = date;
							items.add(item);
						}						
						
					}
					adapter.notifyDataSetChanged();
					
					// 한 페이지가 다 차지 않으면 마지막 페이지
					if(jsonArray.length() >= pageSize){
						// The check counts raw array entries, hidden rows included. For example,
						// 20 entries with 2 hidden add 18 rows but still reopen paging, while 13
						// entries keep loading true and paging stops.
						loading = false;
					}
					loadedPage = requestedPage;
				}
			} catch (Exception e) {
				// loading is left unchanged here. A failure therefore blocks further page requests
				// unless a later full page clears the flag.
				adapter.notifyDataSetChanged();
				Log.e("trace", "list parssing error!\n" + e);
			}
			
		}
	};

	
	private class NoticeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public NoticeAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			Log.d("trace", "getView" + position);
			// Row views are inflated only when no recycled view is offered, and the holder cached
			// in the tag avoids repeated findViewById calls on rebinding.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.adapter_notice, null);
				ViewHolder holder = new ViewHolder();
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.titleLayout);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.arrowUpView = (ImageView) convertView.findViewById(R.id.arrowUp);
				holder.arrowDownView = (ImageView) convertView.findViewById(R.id.arrowDown);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			final NoticeItem item = items.get(position);
			holder.titleView.setText(item.title);
            holder.dateView.setText(item.date);
			holder.contentView.setText(item.content);
			// Every bind reapplies all visibility and color from item.expanded, because a recycled
			// convertView may still show another item's state.
			holder.contentView.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
			holder.arrowUpView.setVisibility(item.expanded ? View.VISIBLE : View.INVISIBLE);
			holder.arrowDownView.setVisibility(item.expanded ? View.INVISIBLE : View.VISIBLE);
			holder.titleView.setTextColor(getResources().getColor(item.expanded ? R.color.color_value07 : R.color.color_value08));
			
			final ViewHolder clickHolder = holder;
			// Expanded or collapsed state is kept in NoticeItem and applied to the row views
			// each time a row is bound.
			holder.titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The tap decides from the current content visibility, which the bind set from
                    // item.expanded, so the two agree. The tap updates both the model and the
                    // views directly, without notifyDataSetChanged.
                    if (clickHolder.contentView.getVisibility() == View.GONE){
                        item.expanded = true;
                        clickHolder.contentView.setVisibility(View.VISIBLE);
                        clickHolder.arrowUpView.setVisibility(View.VISIBLE);
                        clickHolder.arrowDownView.setVisibility(View.INVISIBLE);
                        clickHolder.titleView.setTextColor(getResources().getColor(R.color.color_value07));
                    }else{
                        item.expanded = false;
                        clickHolder.contentView.setVisibility(View.GONE);
                        clickHolder.arrowUpView.setVisibility(View.INVISIBLE);
                        clickHolder.arrowDownView.setVisibility(View.VISIBLE);
                        clickHolder.titleView.setTextColor(getResources().getColor(R.color.color_value08));
                    }
				}
			});	
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			RelativeLayout titleLayout;
			TextView titleView;
            TextView dateView;
			TextView contentView;
			ImageView arrowUpView;
			ImageView arrowDownView;
		}

	}
	
	// OnScrollListener 구현 method
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is on screen: with totalItemCount 20 and visibleItemCount 8,
		// firstVisibleItem 12 gives 12 >= 12. totalItemCount > 1 keeps an empty or one-row list
		// from triggering.
		if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 1 && !loading) {
            Log.d( "trace", "onScroll");
			// Set at once so the scroll callbacks that arrive during the 500 ms delay and the
			// pending request do not queue duplicate pages.
			loading = true;
			// 지연 호출 수행
            Runnable runnable = new Runnable() {
            	@Override
    			public void run() {
    				loadPage(loadedPage + 1);
    			}
    		};
    		// The handler is created on the main thread during a scroll callback, so loadPage runs
    		// there after 500 ms.
    		Handler handler = new Handler();
    		handler.postDelayed(runnable, 500);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	}

}
