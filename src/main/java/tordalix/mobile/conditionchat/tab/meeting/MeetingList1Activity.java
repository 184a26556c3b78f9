/*
 * Shows a paged, scrollable list of user profiles loaded by the meeting.list request, and lets the
 * user send a meeting.req for any row. loadPage sends the request, and ListParseHandler passes the
 * reply to parseList, which appends rows, records lastPage and reopens the loading gate only after
 * a full page. onScroll closes the gate and fetches lastPage+1 once the end of the list is
 * visible. A row's button sends the request and records its position in selectedIndex; the reply
 * handlers then open the life-member payment screen, show the server's message, or call
 * showCompleteDialog, which moves the row to MeetingList3Activity and switches the hosting
 * MeetingActivity to tab 2.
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

import tordalix.app.ads.AdBannerManager;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.UserProfile;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.MeetingActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingList1Activity extends Activity implements AbsListView.OnScrollListener{
    /**
     * Set in onCreate to the most recently created instance and handed out by getInstance to other
     * screens.
     */
    private static MeetingList1Activity currentInstance;

    private RequestManager requestManager;
    /**
     * Backs the adapter directly: parseList appends to it and showCompleteDialog removes from it,
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<UserProfile> items = new ArrayList<>();
    private MeetingAdapter adapter;
    /**
     * Gate for infinite scroll. It starts true so onScroll cannot fetch before the first page
     * arrives, parseList clears it only after a full page, and onScroll sets it again before
     * scheduling the next load.
     */
    private boolean loading = true;

    ListView listView;

    /**
     * page is the page last requested, lastPage the last one parsed without error (-1 until then),
     * and pageSize is sent as limit and compared with the reply's length. Example: a reply of 30
     * rows reopens the gate, while 12 rows leaves it closed, so no further page is asked for.
     */
    private int page, lastPage = -1, pageSize = 30;

    /**
     * Copied from each list reply and also saved through PreferenceStore.setLifeMember; this class
     * only writes it.
     */
    private boolean needFam = false;

    /**
     * Position of the row whose button was last pressed; showCompleteDialog reads and removes the
     * item at this index.
     */
    private int selectedIndex;
    AdBannerManager adBanner;


    public static MeetingList1Activity getInstance(){
        return currentInstance;
    }

    @Override
    protected void onDestroy() {
        // Stops the Glide requests bound to this manager before the view tree is cleaned.
        requestManager.onDestroy();

        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentInstance = this;
        // Only API 21 and later support coloring the status bar, so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);


        }
        setContentView(R.layout.activity_meeting_list1);

        // The same manager is handed to the adapter, so pausing or resuming it in onPause/onResume
        // affects the image loads of every row.
        requestManager = Glide.with(this);

        listView = (ListView)findViewById(R.id.listView1);
        adapter = new MeetingAdapter(this, requestManager);

        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        adBanner = new AdBannerManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        requestManager.resumeRequests();

        // Loads only when the list is empty, so returning to this screen keeps the pages already
        // shown rather than appending page 1 again.
        if(items.size()==0)  loadPage(1);

        LinearLayout md = (LinearLayout)findViewById(R.id.RLayoutListArea);
        // Reattached on every resume, keyed by this class's simple name.
        adBanner.attachBanner(this, md, this.getClass().getSimpleName());

    }

    @Override
    protected void onPause() {
        requestManager.pauseRequests();

        super.onPause();
    }

    private void loadPage(int aPage){
        page = aPage;

        // Uses the parent activity, as this screen runs inside a host. Only a success handler is
        // set, so the list changes only when a reply reaches ListParseHandler.
        HttpProtocol http = new HttpProtocol(this.getParent());
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        http.addParam("page", ""+aPage);
        http.addParam("limit", ""+pageSize);
        http.setSuccessHandler(new ListParseHandler(this));
        http.request("meeting.list");
    }

    /**
     * Holds the activity weakly so a pending reply does not keep a destroyed screen alive; if the
     * activity has been collected, the reply is dropped.
     */
    static class ListParseHandler extends Handler{
        private final WeakReference<MeetingList1Activity> activityRef;

        ListParseHandler(MeetingList1Activity activity){
            activityRef = new WeakReference<MeetingList1Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingList1Activity activity = activityRef.get();

            if (activity != null) {
                activity.parseList(msg);
            }
        }
    };

    /**
     * Any missing key or wrong type throws and is caught below. Rows added before the failure stay
     * in items, but the adapter is not notified, the loading gate stays closed and lastPage is not
     * updated.
     */
    private void parseList(Message msg){
        JSONObject json = (JSONObject)msg.obj;

        try{
            needFam = json.getBoolean("need_fam");
            PreferenceStore.setLifeMember(this, needFam);

            JSONArray jsonArr = json.getJSONArray("list");

            // An empty page returns before the gate is reopened, so scrolling will not request any
            // more pages.
            if(jsonArr==null || jsonArr.length()<=0)  return;

            for(int i=0; i<jsonArr.length(); i++){
                JSONObject item = jsonArr.getJSONObject(i);

                String name = item.getString("mem_nick");
                int id = item.getInt("mem_no");
                int age = item.getInt("mem_age");
                String viewInfo = item.getString("mem_addr1");
                String imageURL = item.getString("mphoto");
                // The adapter shows this value with a trailing percent sign.
                int level = item.getInt("matching_percent");


                // The adapter later passes getPhone() to the image loader and shows getEmail() as
                // the address text of this profile.
                UserProfile user = new UserProfile(id, name, imageURL, age, viewInfo, level);
                items.add(user);
            }

            adapter.notifyDataSetChanged();

            // a full page means more pages may follow
            if(jsonArr.length()>=pageSize)  loading = false;

            // Recorded only after a successful parse, so the next scroll requests the following
            // page; after page 1 it asks for page 2.
            lastPage = page;

        }catch(Exception e){
            e.printStackTrace();
        }
    }




    //-------------------------------------------------------------------
    //	Message
    //-------------------------------------------------------------------

    private Handler requestHandler = new Handler(){
        // Handles the meeting.req reply. A non-empty errmsg means the request was refused:
        // need_fam then decides between the payment screen and a message dialog. A missing or
        // empty errmsg counts as success and runs showCompleteDialog. Any exception is swallowed
        // and nothing is shown.
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;

            try{
                if(!json.isNull("errmsg") && !json.getString("errmsg").equals("")){
                    boolean needFam = false;
                    // need_fam is optional here and defaults to false. The result overwrites the
                    // life-member flag that parseList saved.
                    if(!json.isNull("need_fam"))  needFam = json.getBoolean("need_fam");
                    PreferenceStore.setLifeMember(MeetingList1Activity.this, needFam);

                    if(needFam){
                        // Started from this activity, while the Intent uses the parent as its
                        // context.
                        Intent intent = new Intent(getParent(), PaymentLifeMemberDialog.class);
                        MeetingList1Activity.this.startActivity(intent);
                    }else{
                        String message = json.getString("errmsg");
                        // In this branch needFam is always false, so fam is false as well.
                        final boolean fam = needFam;
                        MessageDialog dialog = new MessageDialog(getParent(), message, false);

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(fam){
                                }
                            }
                        });
                        dialog.show();
                    }

                }else{
                    showCompleteDialog();
                }

            }catch(Exception e){
            }
        }
    };

    private Handler requestErrorHandler = new Handler(){
        // Mirrors the refusal branch of requestHandler for the error reply. A missing or empty
        // errmsg does nothing here, so the row is neither removed nor confirmed.
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;

            try{
                if(!json.isNull("errmsg") && !json.getString("errmsg").equals("")){
                    boolean needFam = false;
                    if(!json.isNull("need_fam"))  needFam = json.getBoolean("need_fam");
                    PreferenceStore.setLifeMember(MeetingList1Activity.this, needFam);

                    if(needFam){
                        Intent intent = new Intent(getParent(), PaymentLifeMemberDialog.class);
                        MeetingList1Activity.this.startActivity(intent);
                    }else{
                        String message = json.getString("errmsg");
                        final boolean fam = needFam;
                        MessageDialog dialog = new MessageDialog(getParent(), message, false);

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(fam){

                                }
                            }
                        });
                        dialog.show();
                    }
                }

            }catch(Exception e){
            }
        }
    };

    /**
     * Depends on selectedIndex still pointing at the row whose request succeeded. The user is read
     * before the removal so the nickname is still available for the dialog text.
     */
    private void showCompleteDialog(){
        final UserProfile user = items.get(selectedIndex);

        // Adds the row to MeetingList3Activity's list only if that screen has been created; either
        // way, the row is then removed from this list.
        if(MeetingList3Activity.getInstance()!=null)  MeetingList3Activity.getInstance().addItem(items.get(selectedIndex));
        items.remove(selectedIndex);
        adapter.notifyDataSetChanged();



        // The message shows the listed user's nickname followed by a fixed Korean confirmation
        // text.
        MessageDialog dialog =
                new MessageDialog(getParent(), user.getNickname()+"님께 연락처묻기를 완료하였습니다.", false);
        // Dismissing or cancelling both switch the host to tab index 2. Nothing happens if no
        // MeetingActivity instance exists.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MeetingActivity main = (MeetingActivity) MeetingActivity.getInstance();
                if(main!=null)  main.getTabHost().setCurrentTab(2);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MeetingActivity main = (MeetingActivity) MeetingActivity.getInstance();
                if(main!=null)  main.getTabHost().setCurrentTab(2);

            }
        });
        dialog.show();
    }



    //-------------------------------------------------------------------
    //	onScroll 관련
    //-------------------------------------------------------------------

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the visible rows reach the end of the list. With 30 rows and 8 visible, it
        // fires when the first visible index is 22 or more. totalItemCount>1 keeps it quiet for
        // empty or one-row lists, and !loading stops repeat fetches.
        if(firstVisibleItem>=totalItemCount-visibleItemCount && totalItemCount>1 && !loading){
            Log.d("trace", "onScroll");

            // Set before posting so the many scroll callbacks during the 500 ms delay cannot
            // schedule more loads.
            loading = true;

            Runnable task = new Runnable(){
                @Override
                public void run() {
                    // Reads lastPage when the task runs, not when it was posted.
                    loadPage(lastPage+1);
                }
            };
            new Handler().postDelayed(task, 500);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onBackPressed() {
        // Sends back presses to the hosting activity so it handles navigation.
        getParent().onBackPressed();
    }


    //-------------------------------------------------------------------
    //	ListAdapter
    //-------------------------------------------------------------------

    private class MeetingAdapter  extends BaseAdapter{
        private RequestManager requestManager;
        private Context context;
        private LayoutInflater inflater;


        public MeetingAdapter(Context context, RequestManager requestManager){
            this.context = context;
            this.requestManager = requestManager;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Ids are plain positions, so they shift when showCompleteDialog removes a row.
            return position;
        }

        /**
         * Uses the ViewHolder held in the view's tag to avoid repeated lookups. Every call rebinds
         * all fields and the click listener, because a recycled view still shows another row's
         * data.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final UserProfile user = items.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_meeting_list, null);

                holder = new ViewHolder();

                holder.photo = (ImageView)convertView.findViewById(R.id.image);
                holder.nickText = (TextView)convertView.findViewById(R.id.nick);
                holder.ageText = (TextView)convertView.findViewById(R.id.age);
                holder.addrText = (TextView)convertView.findViewById(R.id.addr);
                holder.dateText = (TextView)convertView.findViewById(R.id.date);

                holder.meetingButton = (Button)convertView.findViewById(R.id.meetingBtn);
                holder.percentText = (TextView)convertView.findViewById(R.id.percentTv);

                // Hidden once when the row is inflated; this list has no date to show.
                holder.dateText.setVisibility(View.GONE);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // The frame drawable depends on the viewer's stored gender, not the listed user's: "M"
            // selects photobox_fm_01 and anything else photobox_m_01.
            String gen = PreferenceStore.getUserGen(MeetingList1Activity.this);
            if(gen.equals("M")){
                holder.photo.setBackgroundResource(R.drawable.photobox_fm_01);
            }else{
                holder.photo.setBackgroundResource(R.drawable.photobox_m_01);
            }

            holder.percentText.setText(user.getLevel()+"%");

            holder.nickText.setText(user.getNickname());
            // The opening parenthesis here pairs with the closing one added to the age text.
            holder.addrText.setText("("+user.getEmail());
            holder.ageText.setText(user.getAge()+"세)");

            // An empty or missing URL clears the image so a recycled row does not keep the
            // previous user's photo.
            if(user.getPhone()!=null && user.getPhone().toString().length()>0){
                ImageDownloader.loadImage(MeetingList1Activity.this, user.getPhone(), holder.photo, null, requestManager);
            }else{
                holder.photo.setImageDrawable(null);
            }

            holder.meetingButton.setVisibility(View.VISIBLE);
            holder.meetingButton.setText("연락처 묻기");
            // The listener captures this row's user and position, so it is replaced on every bind.
            holder.meetingButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    HttpProtocol http = new HttpProtocol(MeetingList1Activity.this.getParent());
                    http.addParam("device_id", DeviceInfo.getDeviceId(MeetingList1Activity.this));
                    http.addParam("mem_no", ""+PreferenceStore.getUserNo(MeetingList1Activity.this));
                    http.addParam("recv_no", ""+user.getUserId());

                    http.setSuccessHandler(requestHandler);
                    http.setErrorHandler(requestErrorHandler);
                    http.request("meeting.req");

                    // showCompleteDialog later removes the item at this index.
                    selectedIndex = position;
                }
            });

            return convertView;
        }

        private class ViewHolder{
            ImageView photo;
            TextView nickText;
            TextView ageText;
            TextView addrText;
            TextView dateText;
            Button meetingButton;
            TextView percentText;
        }

    }

}
