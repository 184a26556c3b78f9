/*
 * Shows one member's photo at a time and lets the user vote on it, for up to three pages reported
 * by the server. The constructor wires up the buttons and sends a "vote.pop" request whose reply
 * goes to photoHandler, which fills in the photo, memNo and pageIndex. Each like or dislike sends
 * "vote.update" for that memNo, and voteHandler then either fetches the next photo or, on page 3,
 * marks the feature cleared and closes. The two handlers share memNo and pageIndex, so a vote
 * relies on a photo reply having arrived first.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

import org.json.JSONObject;

public class WhatAboutMeDialog extends Dialog {

    Context context;
    ImageView photoView, indicator1, indicator2, indicator3;
    LinearLayout body;
    /**
     * Member number of the photo now shown. It stays null until photoHandler handles a successful
     * reply, and it is sent as dst_no with each vote.
     */
    String memNo;
    /**
     * One-based page taken from the server's cnt. Values 1 to 3 light one indicator, and 3 also
     * ends the dialog after the next successful vote.
     */
    int pageIndex = 1;
    private RequestManager requestManager;
    public WhatAboutMeDialog(final Context context, RequestManager requestManager) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        setContentView(R.layout.dialog_what_about_me);
        this.requestManager = requestManager;

        ((ImageButton)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.photoView = (ImageView) findViewById(R.id.ivPhoto);
        this.indicator1 = (ImageView) findViewById(R.id.ivIndicator1);
        this.indicator2 = (ImageView) findViewById(R.id.ivIndicator2);
        this.indicator3 = (ImageView)findViewById(R.id.ivIndicator3);
        this.body = (LinearLayout)findViewById(R.id.LLayoutBody);

        ((Button)findViewById(R.id.btnLike)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // Like vote: sends "good" for the current memNo with the progress display turned
                // off, and voteHandler handles the reply.
                HttpProtocol request = new HttpProtocol(context);
                request.addParam("device_id", DeviceInfo.getDeviceId(context));
                request.setShowProgress(false);
                request.addParam("dst_no", memNo);
                request.addParam("mem_no", PreferenceStore.getUserNo(context)+"");
                request.addParam("vote", "good");
                request.addParam("yn_pop", "Y");
                request.setSuccessHandler(voteHandler);
                request.request("vote.update");
            }
        });

        ((Button)findViewById(R.id.btnDontLike)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                HttpProtocol request = new HttpProtocol(context);
                request.addParam("device_id", DeviceInfo.getDeviceId(context));
                request.setShowProgress(false);
                request.addParam("dst_no", memNo);
                request.addParam("mem_no", PreferenceStore.getUserNo(context)+"");
                // Same request as the like button, except that the vote value is "nogood".
                request.addParam("vote", "nogood");
                request.addParam("yn_pop", "Y");
                request.setSuccessHandler(voteHandler);
                request.request("vote.update");
            }
        });

        // First photo fetch. The body only becomes visible once photoHandler receives a true
        // result.
        HttpProtocol request = new HttpProtocol(context);
        request.addParam("device_id", DeviceInfo.getDeviceId(context));
        request.addParam("mem_no", PreferenceStore.getUserNo(context)+"");
        request.setSuccessHandler(photoHandler);
        request.request("vote.pop");

    }

    Handler photoHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject result = (JSONObject) msg.obj;
            try {
                // A false result means there is nothing to show, so the dialog closes itself.
                if (result.getBoolean("result")) {
                    body.setVisibility(View.VISIBLE);
                    JSONObject info = result.getJSONObject("info");
                    memNo = info.getString("mem_no");
                    String url = info.getString("mem_mphoto");
                    if(url!=null && url.toString().length()>0){
                        // Every "mobile" in the URL is replaced with "org" before loading, so
                        // ".../mobile/a.jpg" becomes ".../org/a.jpg".
                        ImageDownloader.loadImage(context, url.replace("mobile", "org"), photoView, null, requestManager);
                    }

                    // The indicator position follows the server's count rather than a local
                    // counter.
                    pageIndex = info.getInt("cnt");
                    updateIndicators();
                } else {
                    dismiss();
                }

            }catch(Exception ex) {
                // A missing key or a reply that is not JSON ends up here and is only logged, and
                // the dialog stays open.
                Log.e("trace", "list parssing error!\n" + ex);
            }
        }
    };

    Handler voteHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject result = (JSONObject) msg.obj;
            try {
                if (result.getBoolean("result")) {
                    // After a successful vote on page 3, the flag is stored through
                    // setClearWhatAboutMe and the dialog closes. On pages 1 and 2, the next photo
                    // is requested and photoHandler moves the indicators forward.
                    if (pageIndex == 3) {
                        PreferenceStore.setClearWhatAboutMe(context, true);
                        dismiss();
                    } else {
                        HttpProtocol request = new HttpProtocol(context);
                        request.addParam("device_id", DeviceInfo.getDeviceId(context));
                        request.addParam("mem_no", PreferenceStore.getUserNo(context)+"");
                        request.setSuccessHandler(photoHandler);
                        request.request("vote.pop");
                    }
                } else {
                    // A failed vote shows a MessageDialog only when errmsg is present and not
                    // empty; otherwise nothing is shown.
                    if(!result.isNull("errmsg")) {
                        if(!result.getString("errmsg").equals("")) {
                            MessageDialog d = new MessageDialog(context, result.getString("errmsg"), false);
                            d.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });

                            d.show();

                        }
                    }
                }

            }catch(Exception ex) {
                Log.e("trace", "list parssing error!\n" + ex);
            }
        }
    };

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }

    private void updateIndicators(){

        // All three dots are reset to off first, so only the one matching pageIndex ends up on; a
        // value outside 1 to 3 leaves all of them off.
        indicator1.setBackgroundResource(R.drawable.img_page_off);
        indicator2.setBackgroundResource(R.drawable.img_page_off);
        indicator3.setBackgroundResource(R.drawable.img_page_off);

        switch (pageIndex){
            case 1: indicator1.setBackgroundResource(R.drawable.img_page_on); break;
            case 2: indicator2.setBackgroundResource(R.drawable.img_page_on); break;
            case 3: indicator3.setBackgroundResource(R.drawable.img_page_on); break;
        }

    }
}
