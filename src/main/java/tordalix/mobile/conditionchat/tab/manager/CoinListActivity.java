/*
 * Lists the member's heart history, either charges (coin_type "A") or uses (coin_type "U"), in
 * pages of 50 rows fetched from "heart.log". Switching tabs or resuming clears the rows and
 * requests page 1. When the last row scrolls into view, onScroll schedules the next page 500 ms
 * later. The shared flags coordinate this: loading blocks a second scroll request until a response
 * is handled, and endReached stops paging after a short or empty page or a parse error. The
 * response handler also refreshes the heart balance shown above the list. On a server-side
 * failure, it shows the server's message and closes the screen when that dialog is dismissed.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 하트 충전/사용 내역
 */
public class CoinListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	private static CoinListActivity instance = null;
	
	private TextView heartCountText = null;
	private ImageButton heartBuyButton = null;
	private ArrayList<LogItem> items;
	private LogAdapter adapter;
	private ListView listView = null;
	/**
	 * Set true in onScroll before the delayed request is posted, and cleared at the end of every
	 * handled response, whatever its outcome.
	 */
	private boolean loading;
	/**
	 * Sent as the limit parameter. A page returning fewer rows than this is taken as the last
	 * page.
	 */
	private int pageLimit = 50;
	/**
	 * Reset by clearList. Set by the handler on a short page, an empty page or an exception.
	 */
	private boolean endReached = false;
	/**
	 * The page most recently appended to items. onScroll asks for loadedPage + 1.
	 */
	private int loadedPage;
	/**
	 * Remembered by requestPage and copied into loadedPage only when its response brings at least
	 * one row.
	 */
	private int requestedPage;
	/**
	 * "A" selects the charge history and "U" the use history. The value is sent as coin_type and
	 * also chooses the column headers.
	 */
	private String coinType = "A";
	
	
	private TextView dateTitleText = null;
	private TextView categoryTitleText = null;
	private TextView chargeTitleText = null;
	private TextView heartTitleText = null;
	
	/**
	 * Filled from mem_type only when a successful response carries a non-null value.
	 */
	private int memberType; //회원 타입
	
	public static CoinListActivity getInstance() {
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_heart_manager);
		
		items = new ArrayList<LogItem>();
		
		heartCountText = (TextView)findViewById(R.id.heartCountText);
		
		heartBuyButton = (ImageButton)findViewById(R.id.heart_buy_btn);
        
        heartBuyButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					Intent intent = new Intent(CoinListActivity.this, PaymentHeartItemActivity.class);
					startActivity(intent);
				}
			});
		
		dateTitleText = (TextView)findViewById(R.id.coinListTitleTxt1);
		categoryTitleText = (TextView)findViewById(R.id.coinListTitleTxt2);
		chargeTitleText = (TextView)findViewById(R.id.coinListTitleTxt3);
		heartTitleText = (TextView)findViewById(R.id.coinListTitleTxt4);
		
		listView = (ListView)findViewById(R.id.heartlistView);
		adapter = new LogAdapter(this);
		
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
        
        final RelativeLayout chargeBtn = (RelativeLayout)findViewById(R.id.chargeBtn);
        final RelativeLayout useBtn = (RelativeLayout)findViewById(R.id.useBtn);
        useTabText = (TextView)findViewById(R.id.tvUse);
        buyTabText = (TextView)findViewById(R.id.tvBuy);
        
        // coinType is set before clearList, requestPage and updateTitles because the latter two
        // read it. Clearing first keeps rows of the other tab from mixing with the new page 1.
        useBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				coinType = "U";
				useTabText.setTextColor(getResources().getColor(R.color.color_value05));
				buyTabText.setTextColor(getResources().getColor(R.color.color_value06));
				chargeBtn.setBackgroundColor(getResources().getColor(R.color.color_value05));
				useBtn.setBackgroundColor(getResources().getColor(R.color.color_value06));
				clearList();
				requestPage(1);
				updateTitles(coinType);
			}
		});
        
        // Mirror of the use tab handler, with the two color values swapped on the texts and
        // backgrounds.
        chargeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				coinType = "A";
				useTabText.setTextColor(getResources().getColor(R.color.color_value06));
				buyTabText.setTextColor(getResources().getColor(R.color.color_value05));
				chargeBtn.setBackgroundColor(getResources().getColor(R.color.color_value06));
				useBtn.setBackgroundColor(getResources().getColor(R.color.color_value05));
				clearList();
				requestPage(1);
				updateTitles(coinType);
			}
		});
        
        // The first headers follow the opening tab. Only the third column differs between the tabs.
        updateTitles(coinType);
		
	}
	
	/**
	 * Tab labels, found in onCreate and recolored by the tab click handlers to mark the selected
	 * tab.
	 */
	TextView useTabText;	
    TextView buyTabText;
    
    /**
     * Any type other than "A" gets the use headers, where the third column reads "아이템" instead of
     * "결제수단".
     */
    private void updateTitles(String currentType) {
        if (currentType.equals("A")) {
            dateTitleText.setText("날짜");
	        categoryTitleText.setText("구분");
	        chargeTitleText.setText("결제수단");
	        heartTitleText.setText("하트");
        } else {
        	dateTitleText.setText("날짜");
        	categoryTitleText.setText("구분");
        	chargeTitleText.setText("아이템");
        	heartTitleText.setText("하트");
        }
    }

	@Override
	protected void onDestroy() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The list is reloaded from page 1 on every resume, including the first one after
		// onCreate, so a purchase made on the payment screen appears on return.
		clearList();
		requestPage(1);
	}
	
	private void clearList()
	{
		// loadedPage is left as it is. With the list empty, the totalItemCount > 1 check in
		// onScroll prevents paging until page 1 arrives and resets loadedPage.
		items.clear();
		endReached = false;
		adapter.notifyDataSetChanged();
	}
			
	/**
	 * 현재 구분(coinType)의 하트 내역 페이지를 요청한다.
	 */
	private void requestPage(int pageNo) {

		// Recorded before sending, so the handler knows which page a response belongs to.
		requestedPage = pageNo;
		
		HttpProtocol http_1 = new HttpProtocol(this);
		http_1.addParam("device_id", DeviceInfo.getDeviceId(this));
		http_1.addParam("mem_no", PreferenceStore.getUserNo(this)+"");
		http_1.addParam("coin_type", coinType);
		http_1.addParam("page", pageNo+"");
		http_1.addParam("limit",pageLimit+"");
		http_1.setSuccessHandler(responseHandler);
		http_1.request("heart.log");
	}
	
	/**
	 * Handles a "heart.log" response. A null msg.obj skips everything except clearing loading.
	 */
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				JSONObject response = (JSONObject) msg.obj;
				
				try {
					
					if (response.getBoolean("result")) {
						String date = null;
						String _type = null;
						String _typeSub = null;
						String divValue = null;

						// The balance is refreshed on every successful page, not only page 1.
						heartCountText.setText(response.getString("mem_coin"));
							
						if (!response.isNull("mem_type")) {
							memberType = response.getInt("mem_type");
						}

						JSONArray list = response.getJSONArray("list");
						// A present but empty list means the previous page ended exactly at a page
						// boundary, so paging is marked finished without changing loadedPage.
						if (list != null && list.length() > 0) 
						{
							for (int i = 0; i < list.length(); i++) {
								JSONObject item = list.getJSONObject(i);

								date = item.getString("reg_date");

								// Both tabs read the same keys: desc_detail fills the category
								// column and update_detail fills the third column.
								if (coinType.equals("A")) {
									_type = item.getString("desc_detail");
									_typeSub = item.getString("update_detail");
									Log.d("111","_type:"+coinType+":"+_type+","+_typeSub);
								} else {
									_type = item.getString("desc_detail");
									_typeSub = item.getString("update_detail");
									Log.d("111","_type:"+coinType+":"+_type+","+_typeSub);
								}
								
								divValue = item.getString("change_coin");

								// Empty fields become "-" so a row never shows a blank cell. A "-"
								// date then has no space and displays as empty in getView.
								date = date.equals("") ? "-" : date;
								_type = _type.equals("") ? "-" : _type;
								_typeSub = _typeSub.equals("") ? "-" : _typeSub;
								divValue = divValue.equals("") ? "-" : divValue;

								LogItem _item = new LogItem();
								_item.date = date;
								_item.state = _type;
								_item.charge = _typeSub;
								_item.heart = divValue;

								items.add(_item);
							}
							
							adapter.notifyDataSetChanged();
							
							// With pageLimit 50, a page of 50 rows leaves paging open, while a
							// page of 37 marks the end.
							if (list.length() < pageLimit)
								endReached = true;
								
							loadedPage = requestedPage;
						}
						else
							endReached = true;							

					} else {
						// With result false, a dialog appears only if errmsg is present.
						// Dismissing it closes the screen, and without errmsg nothing is shown.
						if (!response.isNull("errmsg")) {
							MessageDialog dialog = new MessageDialog(instance, response.getString("errmsg"), false);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dlg) {
									finish();
								}
							});
							dialog.show();
						}
					}
				} catch (Exception ex) {
					// A malformed row stops parsing there. Rows already added are shown, and
					// endReached blocks further requests for this list.
					adapter.notifyDataSetChanged();
					endReached = true;
					
					ex.printStackTrace();
				}
			}
			
			loading = false;
		}
	};
	
		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {

		// The test holds once the last row is on screen. For example, 50 rows with 10 visible
		// trigger paging from firstVisibleItem 40.
		if (firstVisibleItem >= totalItemCount - visibleItemCount)
			if (totalItemCount > 1 && !loading && !endReached) {
			
				loading = true;
				
				Runnable runnable = new Runnable() {
					public void run() {
						requestPage(loadedPage + 1);
					}
				};
				
				// The Handler is created on the thread that calls onScroll, the UI thread, so
				// requestPage runs there after 500 ms.
				new Handler().postDelayed(runnable, 500);
			}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	
	private class LogAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		
		public LogAdapter(Context context) {
			
			this.context = context;			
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

		/**
		 * Reuses the row's view holder when Android passes a recycled view, and inflates a new row
		 * otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LogViewHolder viewHolder;
			
			if (convertView == null) {				
				
				convertView = inflater.inflate(R.layout.heart_manager_item, null);
				
				viewHolder = new LogViewHolder();
				viewHolder.dateText = (TextView)convertView.findViewById(R.id.infor_date);
				viewHolder.stateText = (TextView)convertView.findViewById(R.id.infor_state);
				viewHolder.chargeText = (TextView)convertView.findViewById(R.id.infor_charge);
				viewHolder.heartText = (TextView)convertView.findViewById(R.id.infor_heart);
				
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (LogViewHolder)convertView.getTag();
			
			final LogItem item = items.get(position);
			
			String date = "";
			// Only the first two space-separated parts are shown: "A B" is displayed as A, a line
			// break, then B. A value with no space, or one starting with a space, shows as empty.
			if (item.date.indexOf(" ") > 0) {
				String[] items = item.date.split(" ");
				date = items[0] + "\n" + items[1];
			}
			
			viewHolder.dateText.setText(date);
			viewHolder.stateText.setText(item.state);
			viewHolder.chargeText.setText(item.charge);
			viewHolder.heartText.setText(item.heart);
			
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});
			
			return convertView;
		}
		
		private class LogViewHolder {
			
			TextView dateText;
			TextView stateText;
			TextView chargeText;
			TextView heartText;
		}
	}
	
	
	/**
	 * One history row: state holds desc_detail, charge holds update_detail and heart holds
	 * change_coin, with empty values already replaced by "-".
	 */
	private class LogItem {
		
		public String date;
		public String state;
		public String charge;
		public String heart;
	}
}
