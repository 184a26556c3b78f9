/*
 * Shows the user's blocked conversations as a paged list and lets each one be unblocked. Pages
 * come from the booking.list request with yn_spam=Y. listHandler parses each response into
 * ChatSession rows, appends them to bookings and unlocks the next page only after a full page,
 * while onScroll posts the next load. An unblock button sends booking.block.update with yn_spam=N.
 * Its response handler finds the row again and lets blockHandler pass the session to
 * ChatListActivity, drop it here and refresh the count. The screen closes once the list becomes
 * empty.
 */
package tordalix.mobile.conditionchat.tab.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.ChatSession;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingBlockRemoveActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Last instance created, set in onCreate; getInstance returns null before the first onCreate.
     */
    private static BookingBlockRemoveActivity instance;

    public static BookingBlockRemoveActivity getInstance() {
        return instance;
    }

    private BookingBlockAdapter adapter;
    /**
     * Rows shown by the adapter. Pages are appended in load order, and blockHandler removes
     * unblocked rows.
     */
    private ArrayList<ChatSession> bookings = new ArrayList<ChatSession>();
    /**
     * Page number of the latest request, set by loadPage before the request is sent.
     */
    private int page;
    /**
     * Gate for onScroll: true while a load is pending or after a short page, so scrolling cannot
     * start another request. It starts true because onCreate already requests page 1, and only
     * listHandler clears it.
     */
    private boolean pageLocked = true;
    /**
     * Last page that returned at least one row; the next scroll load asks for lastPage + 1. It
     * stays at -1 while no page has returned rows.
     */
    private int lastPage = -1;
    /**
     * Sent as the request limit and also used as the full-page threshold: a response with 10 or
     * more rows means more pages may exist.
     */
    private int pageSize = 10;
    private RequestManager glideManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_list);

        instance = this;

        ((LinearLayout) findViewById(R.id.bookingEnergyLayout)).setVisibility(View.GONE);
        // Glide manager tied to this activity and shared with the adapter, so image requests
        // pause, resume and end with the activity lifecycle.
        glideManager = Glide.with(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("차단목록 관리");

        ListView listView = (ListView) findViewById(R.id.total_listView1);
        adapter = new BookingBlockAdapter(this, glideManager);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        loadPage(1);
    }

    /**
     * Success handler for booking.list. Each entry of the list array becomes a ChatSession whose
     * new flag is true only for the exact string Y. A missing list key or field throws, the error
     * is printed and parsing stops. Rows added before the failure stay in bookings, but the notify
     * and page bookkeeping below are skipped.
     */
    @SuppressLint("HandlerLeak")
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject resBody = (JSONObject) msg.obj;
            try {
                JSONArray listArray = resBody.getJSONArray("list");
                // An empty array leaves pageLocked true and lastPage unchanged, so scrolling never
                // asks for further pages.
                if (listArray != null && listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject bookingJSON = listArray.getJSONObject(i);

                        int bookingNo = bookingJSON.getInt("idx");
                        String targetNick = bookingJSON.getString("mem_nick");
                        int targetNo = bookingJSON.getInt("mem_no");
                        int targetAge = bookingJSON.getInt("mem_age");
                        String targetClub = bookingJSON.getString("dst_addr");
                        String targetPhoto = bookingJSON.getString("mem_mphoto");
                        boolean newBooking = bookingJSON.getString("yn_new").equals("Y");

                        String clubName = bookingJSON.getString("club_name");
                        String lastDate = bookingJSON.getString("last_date");
                        String lastMsg = bookingJSON.getString("last_msg");
                        String position = bookingJSON.getString("type");

                        ChatSession item = new ChatSession(bookingNo, targetNo, targetNick, targetPhoto, targetAge, targetClub, newBooking, clubName, lastDate, lastMsg, position);
                        bookings.add(item);
                    }
                    adapter.notifyDataSetChanged();

                    // Example with pageSize 10: a 10-row page unlocks paging, and the next scroll
                    // to the end requests the following page. A 4-row page keeps the lock, so
                    // loading stops there.
                    if (listArray.length() >= pageSize) {
                        pageLocked = false;
                    }
                    // Recorded only for a page that delivered rows, so the next load continues
                    // from it.
                    lastPage = page;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after success or a parse failure. With no rows at all (first page empty or
            // unreadable), a message dialog is shown and dismissing it closes the screen.
            if (bookings.size() == 0) {
                MessageDialog dialog = new MessageDialog(BookingBlockRemoveActivity.this, "차단목록이 없습니다.", false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        finish();
                    }
                });
                dialog.show();
            }
        }
    };
    /**
     * Row index of the entry whose unblock response is being handled, or -1 before any response.
     * It is looked up from the clicked item when that item's response arrives.
     */
    private int removePosition = -1;
    /**
     * Completes an unblock after its request succeeds; removePosition must already hold the row's
     * current index, which the per-request handler in getView sets. When ChatListActivity is
     * alive, the session goes to syncTotalBooking, and also to upsertNewBooking when isRead is
     * true. Only then is the row dropped here. The count refresh and list update follow, and the
     * activity finishes once no rows remain.
     */
    Handler blockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ChatListActivity.getInstance() != null && removePosition != -1) {
                ChatSession booking = bookings.get(removePosition);
                ChatListActivity.getInstance().syncTotalBooking(booking.getSequence(), booking.getPosition(), booking.getAuthor(), booking.getTitle(), booking.getLevel(), booking.getContent(), booking.isRead(), booking.getReply(), booking.getName(), booking.getMemo(), booking.getNote());
                if (booking.isRead()) {
                    ChatListActivity.getInstance().upsertNewBooking(booking.getSequence(), booking.getPosition(), booking.getAuthor(), booking.getTitle(), booking.getLevel(), booking.getContent(), booking.isRead(), booking.getReply(), booking.getName(), booking.getMemo(), booking.getNote());
                }
            }
            // Removal comes after the reads above, because the sync calls need the session's data.
            bookings.remove(removePosition);
            if (ChatListActivity.getInstance() != null) {
                ChatListActivity.getInstance().requestCount(1);
            }
            adapter.notifyDataSetChanged();

            if(bookings.size() == 0) {
                BookingBlockRemoveActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops this activity's Glide requests before the views are cleaned and the activity is
        // torn down.
        glideManager.onDestroy();
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loads paused in onPause are resumed when the screen returns to the foreground.
        glideManager.resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Image loads are held while the screen is not in the foreground.
        glideManager.pauseRequests();
    }

    /**
     * Requests one page of entries flagged yn_spam=Y for the stored user and device, and the
     * response goes to listHandler. The page field is set first so that listHandler can record it
     * as lastPage.
     */
    private void loadPage(int page) {
        this.page = page;

        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
        http.addParam("yn_spam", "Y");
        http.addParam("page", page + "");
        http.addParam("limit", pageSize + "");

        http.setSuccessHandler(listHandler);
        http.request("booking.list");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is reached
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 1) {

            // The condition above holds when the last row is on screen, e.g. 10 items with 6
            // visible and first index 4 gives 4 >= 4. Relocking before posting means repeated
            // scroll callbacks start only one load, and that load runs after 500 ms.
            if (pageLocked == false) {
                Log.d("trace", "onScroll");
                pageLocked = true;

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Next page after the last one that returned rows.
                        loadPage(lastPage + 1);
                    }
                };
                Handler h = new Handler();
                h.postDelayed(r, 500);
            }
        }
    }

    private class BookingBlockItem {
        int idx;
        int memNo;
        String nick;
        String photo;
        int age;
        String addr;
        boolean newMessage;
    }

    /**
     * Binds bookings to rows of adapter_booking_block_remove. It reads the list on every call, so
     * additions and removals appear after notifyDataSetChanged.
     */
    private class BookingBlockAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private RequestManager glide;

        public BookingBlockAdapter(Context context, RequestManager rm) {
            this.context = context;
            this.glide = rm;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bookings.size();
        }

        @Override
        public Object getItem(int position) {
            return bookings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they shift when a row above is removed.
            return position;
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        private class BookingBlockViewHolder {
            ImageView image;
            TextView nick;
            TextView addr;
            Button blockButton;
            ImageView newIcon;
            TextView chatMessage;
        }

        @Override
        public View getView(int position, final View view, ViewGroup arg2) {
            Log.d("trace", "getView" + position);
            View list = view;

            BookingBlockViewHolder holder;
            final ChatSession item = bookings.get(position);

            if (list == null) {
                list = inflater.inflate(R.layout.adapter_booking_block_remove, null);
                holder = new BookingBlockViewHolder();

                holder.image = (ImageView) list.findViewById(R.id.image);
                holder.nick = (TextView) list.findViewById(R.id.nick);
                holder.addr = (TextView) list.findViewById(R.id.addr);
                holder.blockButton = (Button) list.findViewById(R.id.blockBtn);
                holder.chatMessage = (TextView) list.findViewById(R.id.chatMsgTv);
                holder.newIcon = (ImageView) list.findViewById(R.id.newIv);

                list.setTag(holder);
            } else {
                holder = (BookingBlockViewHolder) list.getTag();
            }

            // The placeholder background depends on the stored user gen value: exactly M selects
            // photobox_fm_01, and any other value selects photobox_m_01.
            if (PreferenceStore.getUserGen(BookingBlockRemoveActivity.this).equals("M")) {
                holder.image.setBackgroundResource(R.drawable.photobox_fm_01);
            } else {
                holder.image.setBackgroundResource(R.drawable.photobox_m_01);
            }

            if(item.getMemo() != null) {
                holder.chatMessage.setText(item.getMemo());
                holder.chatMessage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row height the same whether or not a memo
                // exists.
                holder.chatMessage.setVisibility(View.INVISIBLE);
            }
            holder.nick.setText(item.getTitle());
            // A position of -1 blanks the address line. Every field is set on each bind because a
            // recycled row still holds the previous item's values.
            if(item.getPosition() == -1) {
                holder.addr.setText("");
            } else {
                holder.addr.setText(item.getContent());
            }

            // A missing or empty author value clears the image, so a recycled row does not keep
            // another entry's photo.
            if (item.getAuthor() != null && item.getAuthor().toString().length() > 0) {
                ImageDownloader.loadImage(BookingBlockRemoveActivity.this, item.getAuthor(), holder.image, null, glide);
            } else {
                holder.image.setImageDrawable(null);
            }

            if (item.isRead()) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.INVISIBLE);
            }

            // A new listener is attached on every bind, so it captures the item now shown in this
            // row and not the one the recycled view held before.
            holder.blockButton.setOnClickListener(new ThrottledClickListener() {

                @Override
                public void onClickFinished() {
                    // Sends booking.block.update with yn_spam=N for this item's sequence number.
                    HttpProtocol http = new HttpProtocol(BookingBlockRemoveActivity.this);
                    http.addParam("device_id", DeviceInfo.getDeviceId(BookingBlockRemoveActivity.this));
                    http.addParam("mem_no", "" + PreferenceStore.getUserNo(BookingBlockRemoveActivity.this));
                    http.addParam("booking_no", "" + item.getSequence());
                    http.addParam("yn_spam", "N");

                    // Each request resolves its own row from the clicked item when its success
                    // response is delivered, then hands over to blockHandler.
                    http.setSuccessHandler(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Example: with rows A, B, C, unblocking A first moves B to index 0,
                            // so B's response must look up its current index. A result of -1 means
                            // the row is already gone, and the response is ignored.
                            removePosition = bookings.indexOf(item);
                            if (removePosition != -1) {
                                blockHandler.handleMessage(msg);
                            }
                        }
                    });
                    http.request("booking.block.update");
                }
            });

            return list;
        }
    }
}
