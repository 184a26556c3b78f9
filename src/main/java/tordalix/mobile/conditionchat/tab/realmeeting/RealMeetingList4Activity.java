/*
 * Shows the members returned by the "rtm.choice.me" request as a grid of photos, loading 15 per
 * page as the user scrolls. onResume clears the list and calls loadPage(1). Each reply reaches
 * handleResponse through a weakly held ActivityHandler, which appends MemberItem entries and
 * notifies MeetingAdapter; scrolling to the end calls loadPage again for the next page.
 * MeetingAdapter covers photos whose view date is all zeros. Tapping a covered photo asks for
 * confirmation and sends "rtm.photo"; tapping an uncovered one opens TableDetailActivity.
 */
package tordalix.mobile.conditionchat.tab.realmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTimeMeetingGuideActivity;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scroll callbacks drive paging, and a static reference to the newest instance is exposed through
 * getInstance and used as a context by listeners in this class.
 */
public class RealMeetingList4Activity extends Activity implements AbsListView.OnScrollListener {
    private MessageDialog dialog;
    private static RealMeetingList4Activity currentInstance;

    /**
     * Stays -1 until a reply with at least one entry arrives, then holds that reply's page number,
     * so the next scroll load asks for lastLoadedPage + 1.
     */
    private int lastLoadedPage;

    /**
     * Backing list read directly by MeetingAdapter; handleResponse appends to it and onResume
     * empties it.
     */
    private ArrayList<MemberItem> items = new ArrayList<MemberItem>();

    GridView listView;
    private RequestManager requestManager;

    public static RealMeetingList4Activity getInstance() {
        return currentInstance;
    }

    private MeetingAdapter adapter;
    /**
     * onScroll only loads when this is false. handleResponse sets it false after a full page, and
     * onScroll sets it true before scheduling the next load, so one bottom-reached scroll gives
     * one request; a short or empty page leaves it true and paging stops.
     */
    private boolean canLoadMore;
    /**
     * Sent as "limit", and compared against the returned list length to decide whether another
     * page may exist.
     */
    private int pageSize;
    /**
     * Page of the request in flight; copied into lastLoadedPage only when its reply has rows.
     */
    private int currentPage;

    /**
     * Releases Glide's request manager, then ViewCleaner walks the decor view and a garbage
     * collection is requested before the activity itself is destroyed.
     */
    @Override
    protected void onDestroy() {
        requestManager.onDestroy();
        ViewCleaner.clean(this.getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and both
        // need API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //21버전 이상
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        // Starting at true keeps onScroll from firing a load before the first page reply has
        // arrived.
        canLoadMore = true;
        lastLoadedPage = -1;
        pageSize = 15;
        currentInstance = this;
        setContentView(R.layout.activity_realmeeting_list4);

        ImageButton infoBtn = (ImageButton) findViewById(R.id.infoBtn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(currentInstance, RealTimeMeetingGuideActivity.class);

                startActivity(i);
            }
        });

        // One Glide request manager tied to this activity is shared with the adapter, so onPause,
        // onResume and onDestroy can pause, resume and release all its image loads together.
        requestManager = Glide.with(this);

        listView = (GridView)findViewById(R.id.listView1);
        adapter = new MeetingAdapter(this, requestManager);

        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Every resume rebuilds the list from page 1. Items are cleared and the adapter notified first
     * so the grid shows no stale rows while the request runs. Open dialogs of
     * RealMeetingList1Activity are dismissed when that screen has an instance.
     */
    @Override
    protected void onResume() {
        super.onResume();

        requestManager.resumeRequests();

        if (RealMeetingList1Activity.getInstance() != null)
            RealMeetingList1Activity.getInstance().dismissDialogs();

        this.items.clear();
        adapter.notifyDataSetChanged();
        loadPage(1);
    } 

    @Override
    protected void onPause() {
        super.onPause();

        requestManager.pauseRequests();
    }

    /**
     * Sends one page request. Success and error replies both go to handleResponse through separate
     * ActivityHandler instances, so an error reply is parsed the same way and is expected to carry
     * "result".
     */
    private void loadPage(int page) {
        currentPage = page;

        HttpProtocol protocol = new HttpProtocol(getParent());

        protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
        protocol.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        protocol.addParam("page", page + "");
        protocol.addParam("limit", pageSize + "");

        protocol.setSuccessHandler(new ActivityHandler(this));
        protocol.setErrorHandler(new ActivityHandler(this));

        protocol.request("rtm.choice.me");
    }

    /**
     * Holds the activity only weakly, so a pending reply does not keep a destroyed screen alive;
     * if the activity has been collected, the message is dropped. It is built in loadPage with the
     * no-argument Handler constructor, so it runs on the looper of the thread that called
     * loadPage.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<RealMeetingList4Activity> activityRef;

        ActivityHandler(RealMeetingList4Activity activity) {
            activityRef = new WeakReference<RealMeetingList4Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RealMeetingList4Activity activity = activityRef.get();
            if (activity != null) {
                activity.handleResponse(msg);
            }
        }
    }

    /**
     * Expects msg.obj to be a JSONObject with a boolean "result" and, when that is true, a "list"
     * array. Each entry becomes a MemberItem, and null fields keep their defaults (memberNo -1,
     * strings null). Any exception, such as a missing key or a null obj, is logged and ends
     * handling, so the empty-list dialog is not shown either.
     */
    private void handleResponse(Message msg) {
        JSONObject data = (JSONObject)msg.obj;

        try {
            boolean result = data.getBoolean("result");

            if (result) {
                JSONArray list = data.getJSONArray("list");

                if (list != null && list.length() > 0) {

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);

                        String nick = null;
                        int memberNo = -1;
                        int age = 0;
                        String addr = null;
                        String photoUrl = null;
                        String viewDate = null;

                        if (!item.isNull("mem_nick"))
                            nick = item.getString("mem_nick");

                        if (!item.isNull("mem_no"))
                            memberNo = item.getInt("mem_no");

                        if (!item.isNull("mem_age"))
                            age = item.getInt("mem_age");

                        if (!item.isNull("mem_addr"))
                            addr = item.getString("mem_addr");

                        if (!item.isNull("mphoto"))
                            photoUrl = item.getString("mphoto");

                        if (!item.isNull("photo_view_date"))
                            viewDate = item.getString("photo_view_date"); // "0000-00-00 00:00:00"이면 열람금액을 내야한다!!

                        MemberItem memItem = new MemberItem(memberNo, viewDate, photoUrl, nick);

                        items.add(memItem);
                    }

                    // With pageSize 15, a page 1 of 15 rows sets the flag false, so reaching the
                    // bottom asks for page 2. If page 2 returns 9 rows, the flag stays true and no
                    // page 3 is requested.
                    if (list.length() >= pageSize)
                        canLoadMore = false;

                    // Only a non-empty page advances lastLoadedPage, so an empty reply never moves
                    // the next request past it.
                    lastLoadedPage = currentPage;
                }

                adapter.notifyDataSetChanged();
            }

            // Checked after every parsed reply, including result false, so an empty first page
            // shows the message dialog. An earlier one still showing is cancelled first so they
            // don't stack.
            if (items.size() == 0) {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();

                dialog = new MessageDialog(this.getParent(), "나를 선택한 이성이 없습니다.", false);
                dialog.show();
            }

        } catch (Exception e) {
            Log.e("trace", "list parssing error!\n" + e);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last row is on screen. For example, with 15 items and 6 visible it fires
        // when the first visible index is 9 or more. totalItemCount > 1 skips an empty or one-item
        // grid. Setting canLoadMore before posting stops later scroll events from queueing
        // duplicate loads during the 500 ms delay.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 1 && !canLoadMore) {
            Log.d("trace", "onScroll");
            canLoadMore = true;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    loadPage(lastLoadedPage + 1);
                }
            };

            Handler handler = new Handler();
            handler.postDelayed(task, 500);
        }
    }

    /**
     * Reads the activity's items list directly, so it must be notified after every change to that
     * list; the item id is just the position.
     */
    private class MeetingAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private RequestManager requestManager;

        public MeetingAdapter(Context c, RequestManager requestManager) {
            this.context = c;
            this.requestManager = requestManager;
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            final MemberItem item = items.get(position);

            ViewHolder holder = null;

            // A new cell is inflated without a parent and tagged with a ViewHolder; a recycled
            // cell reuses the holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_realmeeting_list4, null);

                holder = new ViewHolder();
                holder.photoView = (ImageView)convertView.findViewById(R.id.photoIv);
                holder.hideView = (ImageView)convertView.findViewById(R.id.hideIv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The frame background follows the logged-in user's stored gender: "M" gets
            // photobox_fm_02, anything else gets photobox_m_02.
            String userGen = PreferenceStore.getUserGen(RealMeetingList4Activity.this);
            // member gender
            if (userGen.equals("M"))
                holder.photoView.setBackgroundResource(R.drawable.photobox_fm_02);
            else
                holder.photoView.setBackgroundResource(R.drawable.photobox_m_02);


            // Non-empty URLs load through ImageDownloader with the shared request manager;
            // otherwise the drawable is cleared so a recycled cell doesn't keep the previous
            // member's photo.
            if (item.photoUrl != null && item.photoUrl.toString().length() > 0) {
                item.photoUrl.replace("mobile", "org");
                ImageDownloader.loadImage(RealMeetingList4Activity.this, item.photoUrl, holder.photoView, null, requestManager);
            } else {
                holder.photoView.setImageDrawable(null);
            }

            // Both branches set visibility because cells are recycled. A null viewDate counts as
            // uncovered. After rtm.photo succeeds, viewDate becomes "opened", which lacks the zero
            // date, so later binds keep the cover hidden.
            if (item.viewDate != null && item.viewDate.indexOf("0000-00-00") != -1) {
                holder.hideView.setVisibility(View.VISIBLE);
            } else {
                holder.hideView.setVisibility(View.INVISIBLE);
            }

            final ViewHolder finalHolder = holder;
            // The click checks the cover's current visibility, which this getView call has just
            // synced with viewDate.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 열람하지 않은 사진인경우 하트 5개 가져감.
                    if (finalHolder.hideView.getVisibility() == View.VISIBLE) {
                        final MessageDialog dialog = new MessageDialog(RealMeetingList4Activity.this.getParent(), "확인하려면 5하트가 소모 됩니다.", true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Only a confirmed dismissal sends rtm.photo with this member as
                                // dst_no; cancelling the dialog does nothing.
                                if (dialog.isConfirmed()) {
                                    HttpProtocol protocol = new HttpProtocol(RealMeetingList4Activity.this.getParent());
                                    protocol.addParam("device_id", DeviceInfo.getDeviceId(RealMeetingList4Activity.this));
                                    protocol.addParam("mem_no", PreferenceStore.getUserNo(RealMeetingList4Activity.this) + "");
                                    protocol.addParam("dst_no", item.memberNo+"");
                                    // A need_coin of true shows a hearts dialog whose confirmation
                                    // opens PaymentHeartItemActivity. Otherwise a result of true
                                    // uncovers the photo, and false shows the server's errmsg.
                                    protocol.setSuccessHandler(new Handler(Looper.getMainLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            JSONObject data = (JSONObject)msg.obj;
                                            try {
                                                boolean needCoin = data.getBoolean("need_coin");

                                                if (needCoin) {
                                                    // 하트 부족 알림창 (열람 안함)
                                                    final MessageDialog dialog = new MessageDialog(currentInstance, "하트가 부족합니다.", false);
                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialogInterface) {
                                                            if (dialog.isConfirmed()) {
                                                                // 하트 구매 창으로 이동
                                                                Intent intent = new Intent(RealMeetingList4Activity.this, PaymentHeartItemActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });

                                                    dialog.show();

                                                } else {
                                                    boolean result = data.getBoolean("result");

                                                    if (result) {
                                                        finalHolder.hideView.setVisibility(View.INVISIBLE);
                                                        // Updating the item as well as the view keeps the
                                                        // cell uncovered when it is rebound after scrolling
                                                        // or notifyDataSetChanged.
                                                        item.viewDate = "opened";
                                                    } else {
                                                        final MessageDialog dialog = new MessageDialog(currentInstance.getParent(), data.getString("errmsg"), false);
                                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                // 그냥 닫기
                                                            }
                                                        });

                                                        dialog.show();
                                                    }
                                                }

                                            } catch (Exception e) {}
                                        }
                                    });

                                    // Same logic as the success handler, so a reply delivered as
                                    // an error is acted on alike when it carries need_coin or
                                    // result.
                                    protocol.setErrorHandler(new Handler(Looper.getMainLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            JSONObject data = (JSONObject)msg.obj;

                                            try {
                                                boolean needCoin = data.getBoolean("need_coin");

                                                if (needCoin) {
                                                    // 하트 부족 알림창 (열람 안함)
                                                    final MessageDialog dialog = new MessageDialog(currentInstance, "하트가 부족합니다.", false);
                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialogInterface) {
                                                            if (dialog.isConfirmed()) {
                                                                // 하트 구매 창으로 이동
                                                                Intent intent = new Intent(RealMeetingList4Activity.this, PaymentHeartItemActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });

                                                    dialog.show();

                                                } else {
                                                    boolean result = data.getBoolean("result");

                                                    if (result) {
                                                        finalHolder.hideView.setVisibility(View.INVISIBLE);
                                                        item.viewDate = "opened";
                                                    } else {
                                                        final MessageDialog dialog = new MessageDialog(currentInstance.getParent(), data.getString("errmsg"), false);
                                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                // 그냥 닫기
                                                            }
                                                        });

                                                        dialog.show();
                                                    }
                                                }

                                            } catch (Exception e) {}
                                        }
                                    });

                                    protocol.request("rtm.photo");
                                }
                            }
                        });

                        dialog.show();

                    } else {
                        // An uncovered photo opens the member's detail screen, passing the member
                        // number, nickname, a fixed club-check flag and an origin tag.
                        Intent intent = new Intent(RealMeetingList4Activity.this, TableDetailActivity.class);
                        intent.putExtra("mem_no", item.memberNo);
                        intent.putExtra("checkSameClub", false);
                        intent.putExtra("mem_nick", item.nickname);
                        intent.putExtra("from_method", "realtime_meet");
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public ImageView photoView;
            public ImageView hideView;
        }
    }

    /**
     * Holds only what the grid and click handling use; memberNo is -1 when the server sent a null
     * mem_no.
     */
    private class MemberItem {
        int memberNo;

        public String nickname;
        public String photoUrl;

        public String viewDate;

        public MemberItem(int memberNo, String viewDate, String photoUrl, String nickname) {
            this.memberNo = memberNo;
            this.viewDate = viewDate;
            this.photoUrl = photoUrl;
            this.nickname = nickname;
        }
    }

    /**
     * Back is forwarded to the parent activity, so that activity decides navigation instead of
     * this screen finishing on its own.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }
}
