/*
 * Lists the user's item-use history from the "item.use.list" request, ten rows per page, with
 * date, description, extra info and change value. loadPage sends the page number and limit, and
 * responseHandler parses the rows into UseItem objects appended to items. ItemAdapter reads that
 * list directly. onScroll requests the next page once the end is on screen, using canLoadMore,
 * lastLoadedPage and currentPage to allow one request at a time. A response with no rows while the
 * list is still empty shows a notice and closes the screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UseListActivity extends Activity implements AbsListView.OnScrollListener {

    /**
     * Set in onCreate to the most recently created screen and returned by getInstance.
     */
    private static UseListActivity instance = null;

    private ArrayList<UseItem> items = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * Despite its name, false means another page may be requested. It starts true, so only the
     * first loadPage call runs until a full page arrives.
     */
    private boolean canLoadMore = true;
    /**
     * Last page whose response carried rows; it stays -1 until one arrives.
     */
    private int lastLoadedPage = -1;
    private int currentPage;
    /**
     * Sent as the request limit, and also used to decide whether a response was a full page.
     */
    private int pageSize = 10;

    public static UseListActivity getInstance() {
        return instance;
    }

    @Override
	protected void onDestroy() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= 21) { // 색변경
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int resourceId = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(resourceId);
		}
        setContentView(R.layout.activity_payment_list);
        instance = this;

        ListView listView = findViewById(R.id.listView1);
        adapter = new ItemAdapter(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        // The first page is fetched immediately, and rows appear when responseHandler runs.
        loadPage(1);
    }

    private void loadPage(int page) {
        // Recorded so responseHandler knows which page arrived.
        currentPage = page;
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("page", page + "");
        http.addParam("limit", pageSize + "");
        http.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        http.setSuccessHandler(responseHandler);
        http.request("item.use.list");
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // Example: a first visible index of 4 plus 6 visible rows gives 10, which reaches a total
        // of 10. A list of one row or none never triggers a load.
        if (lastInScreen >= totalItemCount && totalItemCount > 1 && !canLoadMore) {
            Log.d("trace", "onScroll");
            // Set before the 500 ms delay, so repeated scroll events cannot queue a second
            // request.
            canLoadMore = true;

            Runnable delayedJob = new Runnable() {
                @Override
                public void run() {
                    // Asks for the page after the last one that returned rows.
                    loadPage(lastLoadedPage + 1);
                }
            };
            new Handler().postDelayed(delayedJob, 500);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private class ItemAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Log.d("trace", "getView");
            ViewHolder holder;
            // A new row is inflated only when no recycled one is handed back; its views are cached
            // in a ViewHolder tag.
            if (v == null) {
                v = inflater.inflate(R.layout.adapter_use_item, null);
                holder = new ViewHolder();
                holder.date = v.findViewById(R.id.infor_date);
                holder.detail = v.findViewById(R.id.infor_detail);
                holder.etc = v.findViewById(R.id.infor_etc);
				holder.changeValue = v.findViewById(R.id.changer_value);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            UseItem item = items.get(position);

            String date = "";
            // A date "A B" with a space after its first character is shown as "A" over "B" on two
            // lines. Without such a space the date cell stays empty, and only the first two
            // space-separated parts are kept.
            if (item.date.indexOf(" ") > 0) {
                String[] list = item.date.split(" ");
                date = list[0] + "\n" + list[1];
            }

            // For club-move entries whose etc text has a space, the first word minus its last two
            // characters goes through PreferenceStore.reverseLabel. For example, a six-character
            // first word passes its first four characters.
            if (item.detail.equals("클럽 이동권") && item.etc.indexOf(" ") > 0) {
                String[] list = item.etc.split(" ");
                String clubName = list[0].substring(0, list[0].length() - 2);
                holder.etc.setText(PreferenceStore.reverseLabel(clubName) + "(으)로 이동");
            } else {
                holder.etc.setText(item.etc);
            }
            Log.d("trace", item.etc);
            holder.date.setText(date);
            // Club-move entries are shown under a different label, and other descriptions pass
            // through unchanged.
            holder.detail.setText(item.detail.equals("클럽 이동권") ? "버스 승차권" : item.detail);
			holder.changeValue.setText(item.changeValue);

            return v;
        }

        private class ViewHolder {
            TextView date;
            TextView detail;
            TextView etc;
			TextView changeValue;
        }
    }

    /**
     * 사용 내역 정보
     */
    private class UseItem {
        public String date;
        public String detail;
        public String etc;
		public String changeValue;
    }

    // 데이터 목록을 받아오는 핸들러
    Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject data = (JSONObject) msg.obj;
        	try {
        		// getJSONArray throws when the key is missing, which lands in the catch below.
        		JSONArray list = data.getJSONArray("list");
        		if (list != null && list.length() > 0) {
        			for (int i = 0; i < list.length(); i++) {
        				JSONObject obj = list.getJSONObject(i);
        				UseItem item = new UseItem();
        				item.date = obj.getString("reg_date");
        				item.detail = obj.getString("desc_detail");
        				item.etc = obj.getString("etc_info");
						// A missing field throws and ends the loop, but the rows already added
						// stay.
						item.changeValue = obj.getString("change_value");
        				items.add(item);
        			}
        			adapter.notifyDataSetChanged();
        			// A response of 10 or more rows re-enables loading on scroll. A shorter one
        			// leaves the flag true, so no further page is requested.
        			if (list.length() >= pageSize) {
        				canLoadMore = false;
        			}
        			lastLoadedPage = currentPage;
        		} else if (items.isEmpty()) {
                    final MessageDialog dialog = new MessageDialog(UseListActivity.this, "사용 내역이 없습니다.", false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                }
        	} catch (Exception e) {
        		// Shows any rows appended before the failure.
        		adapter.notifyDataSetChanged();
        		Log.e("trace", "list parssing error!\n" + e);
        	}
        }
    };
}
