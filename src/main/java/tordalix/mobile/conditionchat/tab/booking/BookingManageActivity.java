/*
 * Lets the user delete or block each conversation in the list held by ChatListActivity, without
 * loading anything itself. onCreate takes that list as bookings, or closes at once when
 * ChatListActivity has no instance. Each row's delete button sends booking.delete, and its block
 * button sends booking.block.update with yn_spam=Y. Each response handler looks up the clicked
 * item again and passes its index to deleteHandler or blockHandler. Those handlers ask
 * ChatListActivity to remove the entry and refresh its count, then refresh this list and close the
 * screen once bookings is empty.
 */
package tordalix.mobile.conditionchat.tab.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

public class BookingManageActivity extends BaseActivity {

    /**
     * Last instance created, set in onCreate; getInstance returns null before the first onCreate.
     */
    private static BookingManageActivity instance;

    public static BookingManageActivity getInstance() {
        return instance;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_list);

        instance = this;

        ((LinearLayout) findViewById(R.id.bookingEnergyLayout)).setVisibility(View.GONE);
        glideManager = Glide.with(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("대화방 관리");

        // Without a ChatListActivity there is no list to show, so the activity closes and adapter
        // is never created.
        if(ChatListActivity.getInstance() == null) {
            finish();
        } else {
            // Rows come straight from ChatListActivity. Unlike the blocked list, no request is
            // made and there is no paging.
            bookings = ChatListActivity.getInstance().getTotalList();

            ListView listView = (ListView) findViewById(R.id.total_listView1);
            adapter = new BookingManageAdapter(this, glideManager);
            listView.setAdapter(adapter);
        }
    }

    private BookingManageAdapter adapter;
    private Thread worker;
    /**
     * Row indexes of the entries whose delete or block response is being handled, looked up from
     * the clicked item when that item's response arrives.
     */
    private int deletedPosition;
    private int blockedPosition;

    /**
     * Finishes a delete after booking.delete succeeds; deletedPosition must already hold the row's
     * current index. The entry is removed through ChatListActivity.removeBooking, not from
     * bookings here, and the emptiness check afterwards reads bookings.
     */
    @SuppressLint("HandlerLeak")
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ChatListActivity.getInstance() != null) {
                ChatListActivity.getInstance().removeBooking(deletedPosition);
            }
            if (ChatListActivity.getInstance() != null) {
                ChatListActivity.getInstance().requestCount(1);
            }
            adapter.notifyDataSetChanged();

            if(bookings.size() == 0) {
                BookingManageActivity.this.finish();
            }
        }
    };

    /**
     * Same steps as deleteHandler for a successful block, using blockedPosition.
     */
    @SuppressLint("HandlerLeak")
    Handler blockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ChatListActivity.getInstance() != null) {
                ChatListActivity.getInstance().removeBooking(blockedPosition);
            }
            if (ChatListActivity.getInstance() != null) {
                ChatListActivity.getInstance().requestCount(1);
            }
            adapter.notifyDataSetChanged();

            if(bookings.size() == 0) {
                BookingManageActivity.this.finish();
            }
        }
    };

    /**
     * Assigned in onCreate from ChatListActivity; the adapter reads it on every call.
     */
    private ArrayList<ChatSession> bookings;

    private RequestManager glideManager;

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
    protected void onPause() {
        super.onPause();
        // Image loads are held while the screen is not in the foreground and resumed in onResume.
        glideManager.pauseRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glideManager.resumeRequests();
    }

    /**
     * Binds bookings to rows of adapter_booking_manager, each with a delete and a block button.
     */
    private class BookingManageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private RequestManager glide;

        public BookingManageAdapter(Context context, RequestManager rm) {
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
            return position;
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the lookups.
         */
        private class BookingManageViewHolder {
            ImageView image;
            TextView nick;
            TextView addr;
            Button deleteButton;
            Button blockButton;
            ImageView newIcon;
            TextView chatMessage;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            View list = view;

            BookingManageViewHolder holder;
            final ChatSession item = bookings.get(position);

            if (list == null) {
                list = inflater.inflate(R.layout.adapter_booking_manager, null);
                holder = new BookingManageViewHolder();

                holder.image = (ImageView) list.findViewById(R.id.image);
                holder.nick = (TextView) list.findViewById(R.id.nick);
                holder.addr = (TextView) list.findViewById(R.id.addr);
                holder.deleteButton = (Button) list.findViewById(R.id.deleteBtn);
                holder.blockButton = (Button) list.findViewById(R.id.blockBtn);
                holder.newIcon = (ImageView) list.findViewById(R.id.newIv);
                holder.chatMessage = (TextView) list.findViewById(R.id.chatMsgTv);

                list.setTag(holder);
            } else {
                holder = (BookingManageViewHolder) list.getTag();
            }

            // The placeholder background depends on the stored user gen value: exactly M selects
            // photobox_fm_01, and any other value selects photobox_m_01.
            if (PreferenceStore.getUserGen(BookingManageActivity.this).equals("M")) {
                holder.image.setBackgroundResource(R.drawable.photobox_fm_01);
            } else {
                holder.image.setBackgroundResource(R.drawable.photobox_m_01);
            }

            if (item.getMemo() != null) {
                holder.chatMessage.setText(item.getMemo());
                holder.chatMessage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the row height stable when there is no memo.
                holder.chatMessage.setVisibility(View.INVISIBLE);
            }
            holder.nick.setText(item.getTitle());

            // A position of -1 blanks the address line, and each field is rewritten because
            // recycled rows keep old values.
            if (item.getPosition() == -1) {
                holder.addr.setText("");
            } else {
                holder.addr.setText(item.getContent());
            }

            // A missing or empty author value clears the image so a recycled row shows no stale
            // photo.
            if (item.getAuthor() != null && item.getAuthor().toString().length() > 0) {
                ImageDownloader.loadImage(BookingManageActivity.this, item.getAuthor(), holder.image, null, glide);
            } else {
                holder.image.setImageDrawable(null);
            }

            if (item.isRead()) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.INVISIBLE);
            }

            // Delete request for this row's sequence number. The listener is rebuilt on each bind
            // so it holds the item now shown.
            holder.deleteButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    HttpProtocol http = new HttpProtocol(BookingManageActivity.this);
                    http.addParam("device_id", DeviceInfo.getDeviceId(BookingManageActivity.this));
                    http.addParam("mem_no", "" + PreferenceStore.getUserNo(BookingManageActivity.this));
                    http.addParam("booking_no", "" + item.getSequence());
                    http.setSuccessHandler(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Looks up the item when the response arrives, since earlier deletes
                            // can shift indexes. A result of -1 means the item is already gone,
                            // and the response is skipped.
                            deletedPosition = bookings.indexOf(item);
                            if (deletedPosition != -1) {
                                deleteHandler.handleMessage(msg);
                            }
                        }
                    });
                    http.request("booking.delete");
                }
            });

            // Block request to the same endpoint the blocked-list screen uses for unblocking, here
            // with yn_spam=Y.
            holder.blockButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    HttpProtocol http = new HttpProtocol(BookingManageActivity.this);
                    http.addParam("device_id", DeviceInfo.getDeviceId(BookingManageActivity.this));
                    http.addParam("mem_no", "" + PreferenceStore.getUserNo(BookingManageActivity.this));
                    http.addParam("booking_no", "" + item.getSequence());
                    http.addParam("yn_spam", "Y");
                    http.setSuccessHandler(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Same lookup as for delete: a current index, or -1 to skip an item
                            // that is already gone.
                            blockedPosition = bookings.indexOf(item);
                            if (blockedPosition != -1) {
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
