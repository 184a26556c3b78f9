/*
 * Shows a paged list of people from the "street.love.success" request, with photo, nickname, date,
 * address and current club in each row. loadPage sends the request, and responseHandler appends
 * the parsed rows to items, which the inner adapter reads directly. onScroll asks for the next
 * page once the end of the list is on screen. canLoadMore, lastLoadedPage and currentPage are
 * shared by these three steps, so a new page is requested only after a full previous page has
 * arrived. Each row has a chat button that opens BookingViewActivity and a delete button that
 * drops the row from the list.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.ChatSession;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 길거리 인연 목록 화면
 *
 */
public class StreetRelationListActivity extends Activity implements AbsListView.OnScrollListener {

    /**
     * Set in onCreate to the most recently created screen, so other code can reach it through
     * getInstance.
     */
    private static StreetRelationListActivity instance = null;

    private ArrayList<ChatSession> items = new ArrayList<>();
    private RelationAdapter adapter;
    /**
     * Despite its name, false means another page may be fetched. The handler sets it false after a
     * full page, and onScroll sets it back to true before asking, so only one request is pending
     * at a time. It starts true, so only the loadPage(1) call in onCreate fetches before the first
     * response.
     */
    private boolean canLoadMore = true;
    /**
     * Page number of the last response that carried rows. It stays -1 until one arrives and is the
     * base for the next request.
     */
    private int lastLoadedPage = -1;
    /**
     * Page most recently requested; it is copied into lastLoadedPage only when its response holds
     * at least one row.
     */
    private int currentPage;
    /**
     * A response with at least this many rows is taken as a full page, so more may follow. The
     * request itself does not send this size.
     */
    private int pageSize = 10;
    private RequestManager glideManager;

    public static StreetRelationListActivity getInstance() {
        return instance;
    }
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The status bar color can only be set on API 21 and up, and the flag lets the window draw
        // the bar's background.
        if (android.os.Build.VERSION.SDK_INT >= 21) { // 색변경
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int resourceId = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(resourceId);
        }

        setContentView(R.layout.activity_street_relation_list);
        instance = this;

        // Glide requests are tied to this activity and are paused, resumed and destroyed with it
        // below.
        glideManager = Glide.with(this);

        TextView tv = findViewById(R.id.tvTitle);
        tv.setText("길거리인연");
        ListView list = findViewById(R.id.list);
        adapter = new RelationAdapter(this, glideManager);
        list.setOnScrollListener(this);
        list.setAdapter(adapter);
        // The first page is fetched right away, and rows appear when responseHandler runs.
        loadPage(1);
    }

    @Override
    protected void onDestroy() {
        // Stops pending image loads before the views are torn down.
        glideManager.onDestroy();
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    private void loadPage(int page) {
        currentPage = page;
        // The server response goes to responseHandler, which relies on currentPage having been set
        // just above to record which page arrived.
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        http.addParam("page", page + "");
        http.setSuccessHandler(responseHandler);
        http.request("street.love.success");
    }


    @Override
    protected void onPause() {
        super.onPause();
        glideManager.pauseRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glideManager.resumeRequests();
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Example: a first visible index of 4 plus 6 visible rows gives 10, which reaches a total
        // of 10, so the end of the list is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // The totalItemCount > 1 check keeps an empty or one-row list from starting loads.
        if (lastInScreen >= totalItemCount && totalItemCount > 1 && !canLoadMore) {
            Log.d("trace", "onScroll");
            // Set before the delayed call, so scroll events during the 500 ms wait and the request
            // do not queue more loads.
            canLoadMore = true;

            Runnable delayedJob = new Runnable() {
                @Override
                public void run() {
                    // After a full page 1, lastLoadedPage is 1 and this asks for page 2. If page 2
                    // returns fewer than 10 rows, the flag stays true and scrolling stops loading.
                    loadPage(lastLoadedPage + 1);
                }
            };
            new Handler().postDelayed(delayedJob, 500);
        }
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
        				// Each getString or getInt throws if its field is absent, so one bad row
        				// ends the loop while the rows before it stay added.
        				ChatSession item = new ChatSession(obj.getString("reg_date"), obj.getInt("mem_no"), obj.getString("mem_nick"), obj.getString("mem_mphoto"), obj.getInt("mem_age"), obj.getString("mem_addr"), obj.getString("club_name"));
        				items.add(item);
        			}
        			adapter.notifyDataSetChanged();
        			if (list.length() >= pageSize) {
        				canLoadMore = false;
        			}
        			lastLoadedPage = currentPage;
        		}
        	} catch (Exception e) {
        		// Refreshes the list so that rows appended before the failure are shown.
        		adapter.notifyDataSetChanged();
        		Log.e("trace", "list parssing error!\n" + e);
        	}
        	// Runs after every response, parse failures included. When there are no rows at all,
        	// the screen shows a notice and closes once it is dismissed.
        	if (items.size() == 0) {
    		    final MessageDialog dialog = new MessageDialog(StreetRelationListActivity.this, "길거리 인연이 없습니다.", false);
        		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
        		dialog.show();
        	}
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reads the activity's items list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class RelationAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private RequestManager glideManager;

        public RelationAdapter(Context context, RequestManager glideManager) {
            this.context = context;
            this.glideManager = glideManager;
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
            final ChatSession item = items.get(position);
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is handed back. Its views
            // are cached in a ViewHolder tag so later calls skip the lookups.
            if (v == null) {
                v = inflater.inflate(R.layout.adapter_street_relation_list, null);
                holder = new ViewHolder();
                holder.photo = v.findViewById(R.id.image);
                holder.nick = v.findViewById(R.id.nick);
                holder.date = v.findViewById(R.id.date);
                holder.addr = v.findViewById(R.id.addr);
                holder.deleteButton = v.findViewById(R.id.btnDel);
                holder.chatButton = v.findViewById(R.id.btnChat);
                holder.clubName = v.findViewById(R.id.tvClubName);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The photo frame depends on the user's own gender setting: "M" gets one frame, and
            // every other value gets the other.
            if(PreferenceStore.getUserGen(StreetRelationListActivity.this).equals("M")){
                holder.photo.setBackgroundResource(R.drawable.photobox_fm_01);
            }else{
                holder.photo.setBackgroundResource(R.drawable.photobox_m_01);
            }
            holder.nick.setText(item.getTitle() + "(" + item.getLevel() + ")");
            holder.date.setText(item.getKey());
            holder.addr.setText(item.getContent());

            holder.clubName.setText("현재 " + item.getReply() + "에 있습니다.");

            // A recycled row still holds the previous image, so it is cleared when this entry has
            // no photo.
            if (item.getAuthor() != null && item.getAuthor().toString().length() > 0) {
                ImageDownloader.loadImage(StreetRelationListActivity.this, item.getAuthor(), holder.photo, null, glideManager);
            } else {
                holder.photo.setImageDrawable(null);
            }
            // Listeners are set on every call because a recycled row may have shown a different
            // entry before.
            holder.chatButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    // When the value is -1, the button does nothing.
                    if (item.getPosition() != -1) {
                        // The target is passed through a static field on BookingViewActivity
                        // rather than the intent; only the source marker goes in the extras.
                        BookingViewActivity.targetUser = new UserInfo(item.getPosition(), item.getTitle(), item.getAuthor(), item.getLevel(), item.getContent());
                        Intent intent = new Intent(StreetRelationListActivity.this, BookingViewActivity.class);
                        intent.putExtra("from_method", "street_love");
                        startActivity(intent);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    final MessageDialog messageDialog = new MessageDialog(StreetRelationListActivity.this, item.getTitle() + " 님을 삭제하시겠습니까?", true);
                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The entry is removed only if the dialog was confirmed. This changes
                            // only the in-memory list; no request is sent.
                            if (messageDialog.isConfirmed()) {
                                items.remove(item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    messageDialog.show();
                }
            });

            return v;
        }

        private class ViewHolder {
            ImageView photo;
            TextView nick;
            TextView date;
            TextView addr;
            TextView clubName;
            Button chatButton;
            Button deleteButton;
        }
    }
}
