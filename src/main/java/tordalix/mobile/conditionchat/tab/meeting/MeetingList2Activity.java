/*
 * Lists meeting proposals received by the user, loaded page by page from recv.meeting and reloaded
 * from page 1 on every resume. parseList builds MeetingItem rows, skips rows whose idx is already
 * present, and uses the same loading gate as the other list to drive scroll paging. Rows in state
 * W offer OK and Pass buttons. OK sends meeting.ok and finishAccept moves the member to
 * MeetingList4Activity and switches to tab 3; Pass sends meeting.pass and markPassed changes the
 * row to state R, which shows a pass label. While needFam is true, both buttons open the
 * life-member payment screen instead.
 */
package tordalix.mobile.conditionchat.tab.meeting;

import android.app.Activity;
import android.content.Context;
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
import tordalix.mobile.conditionchat.model2.UserInfo;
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

public class MeetingList2Activity extends Activity implements AbsListView.OnScrollListener{
    /**
     * Set in onCreate to the most recently created instance and read through getInstance.
     */
    private static MeetingList2Activity currentInstance;

    private RequestManager requestManager;
    /**
     * Rows shown by the adapter; parseList adds to it, finishAccept removes from it and markPassed
     * changes a row in place.
     */
    private ArrayList<MeetingItem> items = new ArrayList<MeetingItem>();
    private MeetingAdapter adapter;
    /**
     * Starts true so no scroll fetch happens before the first page; parseList clears it only after
     * a full page, and onScroll sets it again before scheduling.
     */
    private boolean loading = true;

    ListView listView;

    /**
     * lastPage holds the last page parsed without error; pageSize is both the requested limit and
     * the full-page threshold.
     */
    private int page, lastPage = -1, pageSize = 30;

    /**
     * Refreshed from each list reply. Both row buttons read it to choose between the payment
     * screen and the request.
     */
    private boolean needFam = false;

    /**
     * Position of the row whose OK or Pass was pressed, set before the request is sent and read by
     * finishAccept and markPassed.
     */
    private int selectedIndex;
    AdBannerManager adBanner;


    public static MeetingList2Activity getInstance(){
        return currentInstance;
    }

    @Override
    protected void onDestroy() {
        requestManager.onDestroy();

        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentInstance = this;

        // Status bar coloring exists from API 21, the same level as LOLLIPOP.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }


        setContentView(R.layout.activity_meeting_list2);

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

        // Clearing before loading replaces all rows on every resume, so the size check that
        // follows always passes and page 1 is always requested.
        items.clear();
        adapter.notifyDataSetChanged();
        if(items.size()==0)  loadPage(1);

        LinearLayout md = (LinearLayout)findViewById(R.id.RLayoutListArea);
        adBanner.attachBanner(this, md, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        requestManager.pauseRequests();

        super.onPause();
    }

    private void loadPage(int aPage){
        page = aPage;

        HttpProtocol http = new HttpProtocol(this.getParent());
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        http.addParam("page", ""+aPage);
        http.addParam("limit", ""+pageSize);
        // Only a success handler is set; the reply goes to parseList through ListParseHandler.
        http.setSuccessHandler(new ListParseHandler(this));
        http.request("recv.meeting");
    }

    /**
     * Holds the activity weakly so a late reply for a destroyed screen is dropped.
     */
    static class ListParseHandler extends Handler{
        private final WeakReference<MeetingList2Activity> activityRef;

        ListParseHandler(MeetingList2Activity activity){
            activityRef = new WeakReference<MeetingList2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingList2Activity activity = activityRef.get();

            if (activity != null) {
                activity.parseList(msg);
            }
        }
    };

    private void parseList(Message msg){
        JSONObject json = (JSONObject)msg.obj;

        try{
            // need_fam is required here; if it is missing, the whole reply is discarded by the
            // catch below.
            needFam = json.getBoolean("need_fam");
            PreferenceStore.setLifeMember(this, needFam);

            JSONArray jsonArr = json.getJSONArray("list");

            if(jsonArr==null || jsonArr.length()<=0)  return;

            for(int i=0; i<jsonArr.length(); i++){
                JSONObject item = jsonArr.getJSONObject(i);

                String nickname = item.getString("mem_nick");
                int userNum = item.getInt("mem_no");
                int age = item.getInt("mem_age");
                // This reply uses mem_addr and mem_mphoto, unlike the keys read by the
                // meeting.list screen.
                String address = item.getString("mem_addr");
                String photo = item.getString("mem_mphoto");

                UserInfo member = new UserInfo(userNum, nickname, photo, age, address);

                MeetingItem item2 = new MeetingItem();
                item2.member = member;
                item2.idx = item.getInt("idx");
                item2.regDate = item.getString("reg_date");
                item2.state = item.getString("state");
                // proposed is true only for exactly "Y"; any other value means false.
                item2.proposed = item.getString("yn_propose").equals("Y");



                // Entries whose idx is already in items are skipped, so a proposal shows once even
                // when two replies both contain it.
                if(!containsIdx(item2.idx))  items.add(item2);
            }

            adapter.notifyDataSetChanged();

            // a full page means more pages may follow
            if(jsonArr.length()>=pageSize)  loading = false;

            // Set only after a successful parse, so the next scroll requests lastPage+1.
            lastPage = page;

        }catch(Exception e){
            Log.e("trace", "list parssing error!\n"+e);
        }
    }



    /**
     * Scans the list linearly; a page of 30 rows checked against n existing rows costs up to 30·n
     * comparisons.
     */
    private boolean containsIdx(int idx){
        for(MeetingItem item2 : items){
            if(item2.idx==idx)  return true;
        }

        return false;
    }

    //-------------------------------------------------------------------
    //	Message
    //-------------------------------------------------------------------

    private Handler okHandler = new Handler(){
        // The meeting.ok reply body is not inspected; any reply routed here counts as accepted.
        public void handleMessage(Message msg) {
            finishAccept();
        }
    };

    private Handler passHandler = new Handler(){
        // The meeting.pass reply body is not inspected; any reply routed here marks the row
        // passed.
        public void handleMessage(Message msg) {
            markPassed();
        }
    };

    /**
     * Reads member and idx before the removal, hands both to MeetingList4Activity if that screen
     * exists, then switches the host to tab index 3.
     */
    private void finishAccept(){
        if(MeetingList4Activity.getInstance()!=null)  MeetingList4Activity.getInstance().addItem(items.get(selectedIndex).member, items.get(selectedIndex).idx);
        items.remove(selectedIndex);
        adapter.notifyDataSetChanged();


        MeetingActivity main = (MeetingActivity) MeetingActivity.getInstance();

        if(main !=null) main.getTabHost().setCurrentTab(3);
    }


    /**
     * The row stays in the list; only its state changes to R, so getView hides the buttons and
     * shows the pass label.
     */
    private void markPassed(){
        MeetingItem item = items.get(selectedIndex);
        item.state = "R";
        items.set(selectedIndex, item);
        adapter.notifyDataSetChanged();
    }




    //-------------------------------------------------------------------
    //	onScroll 관련
    //-------------------------------------------------------------------

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the visible rows reach the end, the list has more than one row and no load is
        // pending. With 30 rows and 8 visible, it triggers at first index 22.
        if(firstVisibleItem>=totalItemCount-visibleItemCount && totalItemCount>1 && !loading){
            Log.d("trace", "onScroll");

            // Closed before the 500 ms delay so repeated scroll callbacks do not queue more loads.
            loading = true;

            Runnable task = new Runnable(){
                @Override
                public void run() {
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
        // Back presses go to the hosting activity.
        getParent().onBackPressed();
    }

    /**
     * state drives the row's display: W shows the OK and Pass buttons and the new icon, R shows
     * the pass label. With any other value getView changes neither, so a recycled view keeps
     * whatever the previous row left.
     */
    private class  MeetingItem{
        UserInfo member;
        int idx;
        boolean proposed;
        String regDate, state;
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
            return position;
        }

        /**
         * Rebinds every field and listener on each call, since a recycled view carries another
         * row's data and handlers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final MeetingItem item = items.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_meeting_list, null);

                holder = new ViewHolder();

                holder.photo = (ImageView)convertView.findViewById(R.id.image);
                holder.nickText = (TextView)convertView.findViewById(R.id.nick);
                holder.ageText = (TextView)convertView.findViewById(R.id.age);
                holder.addrText = (TextView)convertView.findViewById(R.id.addr);
                holder.okButton = (Button)convertView.findViewById(R.id.OKBtn);
                holder.passButton = (Button)convertView.findViewById(R.id.PassBtn);
                holder.newIcon = (ImageView)convertView.findViewById(R.id.newIv);
                holder.dateText = (TextView)convertView.findViewById(R.id.date);

                holder.resultText = (TextView)convertView.findViewById(R.id.resultTv);
                holder.percentLayout = (LinearLayout)convertView.findViewById(R.id.percentLayout);


                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // The frame drawable follows the viewer's stored gender: "M" selects photobox_fm_01,
            // anything else photobox_m_01.
            String gen = PreferenceStore.getUserGen(MeetingList2Activity.this);
            if(gen.equals("M")){
                holder.photo.setBackgroundResource(R.drawable.photobox_fm_01);
            }else{
                holder.photo.setBackgroundResource(R.drawable.photobox_m_01);
            }

            // Shares the row layout with the meeting.list screen but hides the match percentage
            // and shows the date.
            holder.percentLayout.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);

            holder.nickText.setText(item.member.getNickname());
            // The opening parenthesis here is closed by the one appended to the age text.
            holder.addrText.setText("("+item.member.getEmail());
            holder.ageText.setText(item.member.getAge()+"세)");

            // Clears the image when there is no URL so a recycled row shows no stale photo.
            if(item.member.getPhone()!=null && item.member.getPhone().toString().length()>0){
                ImageDownloader.loadImage(MeetingList2Activity.this, item.member.getPhone(), holder.photo, null, requestManager);
            } else {
                holder.photo.setImageDrawable(null);
            }

            if(item.state.equals("W")){
                holder.okButton.setVisibility(View.VISIBLE);
                holder.passButton.setVisibility(View.VISIBLE);

                holder.okButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onClickFinished() {
                        // Checks the flag from the latest list reply at click time, so no request
                        // is sent while it is true.
                        if(needFam){
                            Intent intent = new Intent(MeetingList2Activity.this, PaymentLifeMemberDialog.class);
                            MeetingList2Activity.this.startActivity(intent);
                        }else{
                            // Recorded before sending so okHandler's finishAccept acts on this
                            // row.
                            selectedIndex = position;

                            HttpProtocol http = new HttpProtocol(MeetingList2Activity.this.getParent());
                            http.addParam("device_id", DeviceInfo.getDeviceId(MeetingList2Activity.this));
                            http.addParam("mem_no", ""+PreferenceStore.getUserNo(MeetingList2Activity.this));
                            http.addParam("idx", ""+item.idx);
                            http.setSuccessHandler(okHandler);
                            http.request("meeting.ok");
                        }

                    }
                });
                holder.passButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onClickFinished() {
                        if(needFam){
                            Intent intent = new Intent(MeetingList2Activity.this, PaymentLifeMemberDialog.class);
                            MeetingList2Activity.this.startActivity(intent);
                        }else{
                            // Recorded before sending so passHandler's markPassed updates this
                            // row.
                            selectedIndex = position;

                            HttpProtocol http = new HttpProtocol(MeetingList2Activity.this.getParent());
                            http.addParam("device_id", DeviceInfo.getDeviceId(MeetingList2Activity.this));
                            http.addParam("mem_no", ""+PreferenceStore.getUserNo(MeetingList2Activity.this));
                            http.addParam("idx", ""+item.idx);
                            http.setSuccessHandler(passHandler);
                            http.request("meeting.pass");
                        }
                    }
                });

                holder.okButton.setVisibility(View.VISIBLE);
                holder.passButton.setVisibility(View.VISIBLE);
                holder.resultText.setVisibility(View.INVISIBLE);

                // The new icon is shown only for rows still waiting in state W.
                holder.newIcon.setVisibility(View.VISIBLE);
            }else if(item.state.equals("R")){
                holder.okButton.setVisibility(View.INVISIBLE);
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.resultText.setVisibility(View.VISIBLE);

                holder.resultText.setText("pass");

                holder.newIcon.setVisibility(View.INVISIBLE);
            }

            String propose = "";
            // Proposed rows get a fixed event prefix in front of the date.
            if(item.proposed)  propose = "[이벤트] ";

            try {
                // Expects regDate as a date, a space, then more text, with the date split on
                // dashes, e.g. yyyy-MM-dd hh:mm:ss becomes yyyy년 MM월 dd일. If there are fewer than
                // three date parts, the exception is logged and the date text keeps its previous
                // content.
                String toks[] = item.regDate.split(" ");
                String[] dates = toks[0].split("-");
                holder.dateText.setText(propose + dates[0] + "년 " + dates[1] + "월 " + dates[2] + "일");
            }catch (Exception e){
                Log.e("trace", ""+e);
            }


            return convertView;
        }

        private class ViewHolder{
            ImageView photo;
            TextView nickText;
            TextView ageText;
            TextView addrText;
            Button okButton;
            Button passButton;
            ImageView newIcon;
            TextView dateText;
            LinearLayout percentLayout;
            TextView resultText;
        }
    }

}
