/*
 * Shows the FAQ as a list of titles that expand to show their answers, loaded from "get.faq" in
 * pages of 20. onCreate requests page 1, and onScroll asks for the next page when the last row is
 * visible. Paging is gated by one flag, loading, which starts true and is cleared only after a
 * full page arrives, so a short page ends paging. Each row's open or closed state is stored on its
 * FaqItem, and tapping a title flips it and redraws the list.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 자주 묻는 질문목록
 */
public class FaqActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the screen is
	 * destroyed.
	 */
	private static FaqActivity instance = null;
	private int loadedPage;
	private int requestedPage;
	private int pageSize = 20;
	private FaqAdapter adapter;
	private ArrayList<FaqItem> items = new ArrayList<FaqItem>();
	/**
	 * Starts true so scrolling cannot request a page before page 1 has been handled.
	 */
	private boolean loading = true;
	
	public static FaqActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        instance = this;
        
        setContentView(R.layout.activity_faq);

    	TextView _title = (TextView) findViewById(R.id.tvTitle);
        _title.setText("자주 묻는 질문");

        ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new FaqAdapter(this);
		
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		
        // Only onCreate loads page 1. Returning to the screen keeps the rows already loaded.
        requestPage(1);
	}
	
	/**
	 * Records the page number for loadedPage and asks for that page.
	 */
	private void requestPage(int pageNo) {

		requestedPage = pageNo;

		HttpProtocol http = new HttpProtocol(this);

		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("page", "" + pageNo);
		http.addParam("limit", "" + pageSize);

		http.setSuccessHandler(responseHandler);
		http.request("get.faq");
	}

	/**
	 * Rows are appended and never cleared. If a row lacks idx, title or content, parsing stops
	 * there. Rows already appended stay in the list, and the adapter is notified of them.
	 */
	Handler responseHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			JSONObject param = (JSONObject) msg.obj;
			
			try {
				
				JSONArray list = param.getJSONArray("list");
				
				// An empty list leaves loading true and loadedPage unchanged, so no further pages
				// are requested.
				if (list != null && list.length() > 0) {
					
					for (int i = 0; i < list.length(); i++) {
						
						JSONObject item = list.getJSONObject(i);
						
						String title = item.getString("title");
						String content = item.getString("content");
						
						FaqItem faqItem = new FaqItem();
						faqItem.index = item.getString("idx");
						faqItem.title = title;
						faqItem.content = content;
						
						items.add(faqItem);
					}
					
					adapter.notifyDataSetChanged();

					// A page of 20 rows re-enables scrolling, and the next request asks for
					// loadedPage + 1. A page of 7 leaves loading true, which ends paging. A parse
					// error also leaves it true.
					if (list.length() >= pageSize)
						loading = false;
					
					loadedPage = requestedPage;
				}
				
			} catch (Exception e) {
				adapter.notifyDataSetChanged();
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};
	
	/**
	 * Reads rows directly from the activity's items list, so appending there and calling
	 * notifyDataSetChanged is enough to show them.
	 */
	private class FaqAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public FaqAdapter(Context context) {
			
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
				
		public int getCount() {
			
			return items.size();
		}

		public Object getItem(int position) {
			
			return items.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			FaqViewHolder viewHolder;
			
			if (convertView == null) {				
				
				convertView = inflater.inflate(R.layout.adapter_faq, null);
				
				viewHolder = new FaqViewHolder();
				viewHolder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.titleLayout);
				viewHolder.titleText = (TextView)convertView.findViewById(R.id.title);
				viewHolder.contentText = (TextView)convertView.findViewById(R.id.content);
				viewHolder.arrowUpIcon = (ImageView)convertView.findViewById(R.id.arrowUp);
				viewHolder.arrowDownIcon = (ImageView)convertView.findViewById(R.id.arrowDown);
				
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (FaqViewHolder)convertView.getTag();
			
			final FaqItem item = (FaqItem)items.get(position);
			
			viewHolder.titleText.setText(item.title);
			viewHolder.contentText.setText(item.content);
						
			// The state is read from the item, not the reused view, so a recycled row shows the
			// state of the question now bound to it.
			if (item.expanded) { 
				viewHolder.contentText.setVisibility(View.VISIBLE);
				viewHolder.arrowUpIcon.setVisibility(View.VISIBLE);
				viewHolder.arrowDownIcon.setVisibility(View.INVISIBLE);
				viewHolder.titleText.setTextColor(getResources().getColor(R.color.color_value07));
			}
			else {
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.arrowUpIcon.setVisibility(View.INVISIBLE);
				viewHolder.arrowDownIcon.setVisibility(View.VISIBLE);
				viewHolder.titleText.setTextColor(getResources().getColor(R.color.color_value08));
			}
			
			viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// The listener captures this row's item, and the full refresh lets getView
					// redraw it with the answer shown or hidden.
					item.expanded = !item.expanded;
					adapter.notifyDataSetChanged();
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
				}
			});
			
			return convertView;
		}
		
		private class FaqViewHolder {
			
			RelativeLayout titleLayout;
			TextView titleText;
			TextView contentText;
			ImageView arrowUpIcon;
			ImageView arrowDownIcon;
			TextView spareText;
			ImageView spareIcon;
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Same last-row test as the heart history list: with 40 rows and 8 visible,
		// firstVisibleItem 32 triggers the next page.
		if (firstVisibleItem >= totalItemCount - visibleItemCount)
			if (totalItemCount > 1 && !loading) {
				Log.d("trace", "onScroll");
				loading = true;
				
				Runnable runnable = new Runnable() {
					public void run() {
						requestPage(loadedPage + 1);
					}
				};
				
				new Handler().postDelayed(runnable, 500);
			}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	/**
	 * One FAQ entry. expanded starts false, so every question first appears collapsed.
	 */
	private class FaqItem {
		String index;
		String title;
		String content;
		boolean expanded;
	}
}
