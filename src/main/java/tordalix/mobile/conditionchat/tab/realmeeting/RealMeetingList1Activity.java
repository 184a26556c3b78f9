/*
 * Runs one live meeting room of three male and three female seats, polled from the server with the
 * rtm request and drawn as photo cards, arrows and match marks. Each response reaches
 * handleRoomState, which appends seat entries to manEntries and womanEntries, reads the room
 * fields and branches on state. State 1 runs a per-minute wait countdown, state 2 a per-second
 * choice countdown with pickable cards, and state 3 the result with its dialogs and a delayed
 * reload. bindPhotos runs first in each branch because it fills the seat number fields that
 * showSelectState and showResultState compare. Every caller here clears both lists before polling
 * again, since responses append.
 */
package tordalix.mobile.conditionchat.tab.realmeeting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.app.libs.network.ImageCache;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTimeMeetingGuideActivity;
import tordalix.mobile.conditionchat.dialog.AuthDialog;
import tordalix.mobile.conditionchat.dialog.MeetingAutoJoinDialog;
import tordalix.mobile.conditionchat.dialog.MeetingProfileDialog;
import tordalix.mobile.conditionchat.dialog.MeetingSuccessDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.MessageInputDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.Util;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.realmeeting.entry.FemaleRoomEntry;
import tordalix.mobile.conditionchat.tab.realmeeting.entry.MaleRoomEntry;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RealMeetingList1Activity extends Activity {
   /**
    * Set in onCreate before any view work and used as the Context for dialogs, intents and
    * PreferenceStore calls inside the handlers and listeners. getInstance hands it out, so it is
    * null until the first onCreate and afterwards refers to the most recently created instance.
    */
   private static RealMeetingList1Activity instance;
   /**
    * Title above timeText. updateStateViews gives it one fixed text in state 1 and another in
    * state 2, and leaves it alone in state 3, where its whole panel is hidden.
    */
   private TextView waitTitleText;
   /**
    * One label shared by the wait countdown, which writes whole minutes plus a fixed suffix, and
    * the choice countdown, which writes formatRemaining output. showSelectState zeroes waitMinutes
    * so that the wait timer cancels itself at its next tick instead of writing over the choice
    * countdown.
    */
   private TextView timeText;
   /**
    * Wait panel holding the title and the time. It is shown (0 is VISIBLE) in state 1, kept as it
    * is in state 2 so the choice countdown stays visible, and removed with GONE in state 3.
    */
   private LinearLayout waitLayout;
   /**
    * Join button, visible only in state 1. showSelectState and showResultState also hide it, and
    * its click listener is replaced on each updateStateViews call.
    */
   private Button joinButton;
   /**
    * Most recent card profile dialog. It is a field because its dismiss listener reads isConfirmed
    * through it, and handleRoomState dismisses it when a poll reports state 1.
    */
   private MeetingProfileDialog profileDialog;
   /**
    * Wait minutes left, copied from waitMin by Util.toInt in state 1 and lowered by one per wait
    * tick. showSelectState resets it to 0, which also ends the wait timer at its next tick.
    */
   private int waitMinutes;
   /**
    * Current wait tick task. startWaitTimer cancels the old one before scheduling a new one, and
    * the tick cancels itself when the minutes reach 0.
    */
   private TimerTask waitTask;
   /**
    * Current choice tick task, null once stopSelectTimer or the final tick has cancelled it.
    */
   private TimerTask selectTask;
   /**
    * Result countdown in seconds, copied from result_time by startResultTimer. It keeps dropping
    * past 0 and the room reloads when it reaches -5, so the reload comes five ticks after the
    * count ends.
    */
   private int resultCountdown;
   private TimerTask resultTask;
   /**
    * Per-seat flags set by showResultState when the woman a man seat picked also picked him;
    * updateArrows uses them to decide which match marks and coloured arrows appear.
    */
   private boolean man1Mutual;
   private boolean man2Mutual;
   private boolean man3Mutual;
   /**
    * The same flags for woman seats, set when the man a woman picked also picked her. For a mutual
    * pair, both the man's flag and the woman's flag end up true.
    */
   private boolean woman1Mutual;
   private boolean woman2Mutual;
   private boolean woman3Mutual;
   /**
    * Only its emptiness is read: when open_date is empty or missing, state 1 sets the bottom
    * message. It keeps its old value when a response omits the field.
    */
   private String openDate;
   /**
    * Seconds string for the result countdown. It is reset to null when a response omits
    * result_time, in which case startResultTimer gets 0 and no automatic reload is scheduled.
    */
   private String resultTime;
   /**
    * Seconds string for the choice countdown, reset to null when missing. Only a positive value
    * restarts the countdown in showSelectState.
    */
   private String expireTime;
   /**
    * Arrow colour per seat: 0 draws the gray arrow, any other value the mint arrow for men or the
    * pink arrow for women. showResultState sets 1 on the user's own man seat and 2 on the user's
    * own woman seat; updateArrows sets 1 on mutual pairs that involve the user.
    */
   private int man1Highlight;
   private int man2Highlight;
   private int man3Highlight;
   private int woman1Highlight;
   private int woman2Highlight;
   private int woman3Highlight;
   /**
    * Line image between the two rows. It is visible with its drawable in states 1 and 2 and hidden
    * with INVISIBLE in state 3.
    */
   private ImageView roomLineImage;
   /**
    * True only when the last room response had need_fam set to true. While it is true, the join
    * button and the card choices open PaymentLifeMemberDialog instead of sending a request.
    */
   private boolean needFullMember;
   /**
    * Glide manager bound to this activity in onCreate. It is passed to every
    * ImageDownloader.loadImage call and to MeetingProfileDialog, so their loads follow this
    * activity's lifecycle.
    */
   private RequestManager glideManager;
   private TextView bottomMessage = null;
   /**
    * Arrow views per seat, three per array: womanSelect1Arrows[k] is the arrow drawn from woman
    * seat 1 to man seat k+1, and the man arrays point towards the women in the same way. Only the
    * arrow at the picked index is made visible.
    */
   private ImageView[] womanSelect1Arrows = null;
   private ImageView[] womanSelect2Arrows = null;
   private ImageView[] womanSelect3Arrows = null;
   private ImageView[] manSelect1Arrows = null;
   private ImageView[] manSelect2Arrows = null;
   private ImageView[] manSelect3Arrows = null;
   /**
    * Match marks, one per seat, shown only for the mutual pairs that updateArrows picks out;
    * initViews hides all of them.
    */
   private ImageView[] womanChoiceMarks = null;
   private ImageView[] manChoiceMarks = null;
   private ImageView womanImage1 = null;
   private ImageView womanImage2 = null;
   private ImageView womanImage3 = null;
   private ImageView manImage1 = null;
   private ImageView manImage2 = null;
   private ImageView manImage3 = null;
   /**
    * Markers shown in the result only on the user's own seat, and only when that seat made no
    * choice; initViews removes them with GONE.
    */
   private TextView womanChoice1X = null;
   private TextView womanChoice2X = null;
   private TextView womanChoice3X = null;
   private TextView manChoice1X = null;
   private TextView manChoice2X = null;
   private TextView manChoice3X = null;
   /**
    * Clickable seat cards. bindWomanCards and bindManCards attach their click listeners, and
    * setCardsEnabled turns them on or off.
    */
   private RelativeLayout womanLayout1 = null;
   private RelativeLayout womanLayout2 = null;
   private RelativeLayout womanLayout3 = null;
   private RelativeLayout manLayout1 = null;
   private RelativeLayout manLayout2 = null;
   private RelativeLayout manLayout3 = null;
   /**
    * Message dialog opened after a one-sided result. It is a field so its listener can read the
    * typed message, and so the no-match path and state 1 can dismiss it.
    */
   private MessageInputDialog messageInputDialog = null;
   /**
    * Result dialog, rebuilt on each result pass. The previous one is dismissed before a new one is
    * created, so two are not shown at once.
    */
   private MeetingSuccessDialog successDialog = null;
   /**
    * Seat entries in server order, where index 0 to 2 stands for seats 1 to 3. handleRoomState
    * only appends, so each poll needs cleared lists, and most methods read get(0) to get(2)
    * directly.
    */
   private ArrayList<MaleRoomEntry> manEntries = new ArrayList<>();
   private ArrayList<FemaleRoomEntry> womanEntries = new ArrayList<>();
   /**
    * Created on the main thread with the activity. Runnables posted from the wait Timer's own
    * thread therefore run on the main thread and may touch views and fields.
    */
   private final Handler waitHandler = new Handler();
   /**
    * This first Timer is never scheduled. startWaitTimer cancels it and builds a new one, and
    * onDestroy cancels whichever Timer is current.
    */
   private Timer waitTimer = new Timer();
   /**
    * The selection countdown, lowered by one per timer tick, which comes once a second. A positive
    * expire_time replaces it. The card dialogs stop accepting a choice at 0.
    */
   private int selectRemaining = 900;
   /**
    * Choice-countdown handler and timer. The timer is replaced on each start and set to null when
    * stopped, so every use checks for null first.
    */
   private final Handler selectHandler = new Handler();
   private Timer selectTimer = new Timer();
   /**
    * Result-countdown handler and timer, handled the same way; stopResultTimer and the reload tick
    * set the timer to null.
    */
   private final Handler resultHandler = new Handler();
   private Timer resultTimer = new Timer();
   /**
    * Member numbers of man seats 1 to 3, reset and parsed again by bindPhotos on each poll; -1
    * means the seat's mem_no was empty.
    */
   private int manNo1 = -1;
   private int manNo2 = -1;
   private int manNo3 = -1;
   /**
    * Member number each man seat chose, taken from dst_no; -1 when empty. showResultState treats
    * both -1 and 0 as no choice.
    */
   private int manDst1 = -1;
   private int manDst2 = -1;
   private int manDst3 = -1;
   /**
    * Member number each woman seat chose, handled like the man dst fields.
    */
   private int womanDst1 = -1;
   private int womanDst2 = -1;
   private int womanDst3 = -1;
   /**
    * Member numbers of woman seats 1 to 3; -1 for an empty mem_no.
    */
   private int womanNo1 = -1;
   private int womanNo2 = -1;
   private int womanNo3 = -1;
   /**
    * Room index from info.room_idx, sent with every join and choice. A response without it leaves
    * the previous value.
    */
   private int roomIdx = 0;
   /**
    * Room state string. It is only overwritten when info carries a state, so a response with
    * result false runs the branch of the last known state again.
    */
   private String state = "1";
   /**
    * Seat index (0 to 2) of the card the user last picked. requestChoice stores it, and
    * choiceHandler reads it to decide which two other cards to reset.
    */
   private int selectedSlot = -1;
   /**
    * Result arrow target per seat: the index (0 to 2) of the picked seat on the other row, or -1
    * when the seat picked nobody or nobody seated in this room.
    */
   private int man1Arrow = -1;
   private int man2Arrow = -1;
   private int man3Arrow = -1;
   private int woman1Arrow = -1;
   private int woman2Arrow = -1;
   private int woman3Arrow = -1;
   /**
    * True only for the user's own seat, and only when that seat's pick was returned. If none of
    * these is true, updateArrows takes the no-match path.
    */
   private boolean man1MyMatch = false;
   private boolean man2MyMatch = false;
   private boolean man3MyMatch = false;
   private boolean woman1MyMatch = false;
   private boolean woman2MyMatch = false;
   private boolean woman3MyMatch = false;
   /**
    * Picked seat index per seat from showResultState, or -1. updateArrows uses the user's own
    * entry to find the partner's photo and member number.
    */
   private int man1Pick = -1;
   private int man2Pick = -1;
   private int man3Pick = -1;
   private int woman1Pick = -1;
   private int woman2Pick = -1;
   private int woman3Pick = -1;
   /**
    * Seat index of the current user on the male or female row. showResultState sets it only when
    * the user's seat made a choice, otherwise it stays -1. updateArrows compares man arrows with
    * myWomanSlot and woman arrows with myManSlot to light up pairs that include the user.
    */
   private int myManSlot = -1;
   private int myWomanSlot = -1;
   // 0: no choice made, 1: mutual match, 2: choice not returned
   private int resultType = 0;
   /**
    * Auto-join consent, taken from info.is_auto_join or set after the user agrees in
    * MeetingAutoJoinDialog. When it is true, requestJoin adds is_auto_join and the join button
    * skips the consent dialog.
    */
   private boolean autoJoin = false;
   /**
    * Whether the room reported is_open as true; it becomes false whenever the field is missing or
    * null. Together with autoJoin it decides whether the join button shows the consent dialog
    * first.
    */
   private boolean isOpen = false;
   /**
    * Raw wait_min text, which keeps its old value when missing. In state 1, Util.toInt turns it
    * into waitMinutes.
    */
   private String waitMin = null;
   private boolean isJoined = false;
   /**
    * Handles the rtm.choice response. requestChoice registers it for both success and error, so it
    * reads the same fields in both cases, and a missing field only ends in the catch.
    */
   private Handler choiceHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         try {
            JSONObject obj = (JSONObject) message.obj;
            // need_fam is checked first: when it is true, the payment screen opens and the result
            // field is never read.
            if (!obj.isNull("need_fam") && obj.getBoolean("need_fam")) {
               Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
               intent.putExtra("run_page", "realtime_meet");
               intent.putExtra("from_method", "realtime_meet");
               startActivity(intent);
            } else if (obj.getBoolean("result")) {
               MessageDialog doneDialog = new MessageDialog(instance,
                     "\uc120\ud0dd \uc644\ub8cc \uc5f0\uacb0\ub418\uc2dc\uae38 \uae30\uc6d0\ud569\ub2c8\ub2e4.",
                     false);
               doneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface di) {
                     // Men choose among women and women among men, so gender decides which row
                     // gets its two unpicked cards reset.
                     boolean isMale = PreferenceStore.getUserGen(instance).equals("M");
                     // selectedSlot names the picked card, and the two other cards are purged from
                     // the image cache and set back to placeholders. Example: a man who picked
                     // slot 1 has woman cards 1 and 3 (indices 0 and 2) reset, and card 2 keeps
                     // its photo.
                     if (selectedSlot == 0) {
                        if (isMale) {
                           // The size check skips the cache purge when the lists were already
                           // cleared, for instance by a refresh that ran while the dialog was
                           // open.
                           if (womanEntries.size() > 0 && womanEntries.get(1).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(1).getPhoto());
                           }
                           if (womanEntries.size() > 0 && womanEntries.get(2).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(2).getPhoto());
                           }
                           womanImage2.setImageBitmap(null);
                           womanImage3.setImageBitmap(null);
                           womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                           womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                        } else {
                           if (manEntries.size() > 0 && manEntries.get(1).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(1).getPhoto());
                           }
                           if (manEntries.size() > 0 && manEntries.get(2).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(2).getPhoto());
                           }
                           manImage2.setImageBitmap(null);
                           manImage3.setImageBitmap(null);
                           manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                           manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                        }
                     } else if (selectedSlot == 1) {
                        if (isMale) {
                           if (womanEntries.size() > 0 && womanEntries.get(0).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(0).getPhoto());
                           }
                           if (womanEntries.size() > 0 && womanEntries.get(2).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(2).getPhoto());
                           }
                           womanImage1.setImageBitmap(null);
                           womanImage3.setImageBitmap(null);
                           womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                           womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                        } else {
                           if (manEntries.size() > 0 && manEntries.get(0).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(0).getPhoto());
                           }
                           if (manEntries.size() > 0 && manEntries.get(2).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(2).getPhoto());
                           }
                           manImage1.setImageBitmap(null);
                           manImage3.setImageBitmap(null);
                           manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                           manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                        }
                     } else if (selectedSlot == 2) {
                        if (isMale) {
                           if (womanEntries.size() > 0 && womanEntries.get(0).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(0).getPhoto());
                           }
                           if (womanEntries.size() > 0 && womanEntries.get(1).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(1).getPhoto());
                           }
                           womanImage1.setImageBitmap(null);
                           womanImage2.setImageBitmap(null);
                           womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                           womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                        } else {
                           if (manEntries.size() > 0 && manEntries.get(0).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(0).getPhoto());
                           }
                           if (manEntries.size() > 0 && manEntries.get(1).getPhoto().length() > 0) {
                              ImageCache.removeFromCache(HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(1).getPhoto());
                           }
                           manImage1.setImageBitmap(null);
                           manImage2.setImageBitmap(null);
                           manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                           manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                        }
                     }
                     // The cards are disabled and both lists cleared before the new poll, because
                     // handleRoomState appends and bindPhotos reads indices 0 to 2.
                     setCardsEnabled(false);
                     manEntries.clear();
                     womanEntries.clear();
                     requestRoomState(false);
                  }
               });
               doneDialog.show();
               // Choice index 1 is stored as soon as the dialog shows, before it is dismissed. The
               // card listeners require -1, so they ignore any further taps.
               PreferenceStore.setChoiceIdx(instance, 1);
            } else if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
               new MessageDialog(instance, obj.getString("errmsg"), false).show();
            }
         } catch (Exception e) {
            Log.w("TAG", e.getMessage());
         }
      }
   };
   /**
    * Handles the rtm.send.msg response for both success and error. Conditions are tried in the
    * order need_fam, need_coin, result, errmsg, and the first that holds decides what is shown.
    */
   private Handler sendMessageHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         try {
            JSONObject obj = (JSONObject) message.obj;
            // Membership required: a confirm dialog asks first, and only a confirmed dismissal
            // opens PaymentLifeMemberActivity.
            if (!obj.isNull("need_fam") && obj.getBoolean("need_fam")) {
               final MessageDialog dialog = new MessageDialog(instance,
                     "\uc815\ud68c\uc6d0\ub9cc \uc774\uc6a9 \uac00\ub2a5\ud55c \uc11c\ube44\uc2a4\uc785\ub2c8\ub2e4.\n\uc815\ud68c\uc6d0\uc774 \ub418\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
                     true);
               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface di) {
                     if (dialog.isConfirmed()) {
                        Intent intent = new Intent(instance, PaymentLifeMemberActivity.class);
                        intent.putExtra("from_method", "realtime_meet");
                        startActivity(intent);
                     }
                  }
               });
               dialog.show();
            } else if (!obj.isNull("need_coin") && obj.getBoolean("need_coin")) {
               if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                  final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (dialog.isConfirmed()) {
                           Intent intent = new Intent(instance, PaymentHeartItemActivity.class);
                           startActivity(intent);
                        }
                     }
                  });
                  dialog.show();
               }
            } else if (obj.getBoolean("result")) {
               PreferenceStore.setSendHeart(instance, true);
               new MessageDialog(instance, "\ub9c8\uc74c\uc744 \uc804\ub2ec\ud558\uc600\uc2b5\ub2c8\ub2e4.", false).show();
            } else if (!obj.isNull("need_fam") && obj.getBoolean("need_fam")) {
               final MessageDialog dialog = new MessageDialog(instance,
                     "\uc815\ud68c\uc6d0\ub9cc \uc774\uc6a9 \uac00\ub2a5\ud55c \uc11c\ube44\uc2a4\uc785\ub2c8\ub2e4.\n\uc815\ud68c\uc6d0\uc774 \ub418\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
                     true);
               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface di) {
                     if (dialog.isConfirmed()) {
                        Intent intent = new Intent(instance, PaymentLifeMemberActivity.class);
                        intent.putExtra("from_method", "realtime_meet");
                        startActivity(intent);
                     }
                  }
               });
               dialog.show();
            } else if (!obj.isNull("need_coin") && obj.getBoolean("need_coin")) {
               if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                  final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (dialog.isConfirmed()) {
                           Intent intent = new Intent(instance, PaymentHeartItemActivity.class);
                           startActivity(intent);
                        }
                     }
                  });
                  dialog.show();
               }
            } else if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
               new MessageDialog(instance, obj.getString("errmsg"), false).show();
            }
         } catch (Exception e) {
            Log.w("TAG", e.getMessage());
         }
      }
   };
   private Handler joinCheckHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         try {
            JSONObject obj = (JSONObject) message.obj;
            if (obj.getBoolean("result")) {
               if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                  final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (dialog.isConfirmed()) {
                           refresh();
                           requestRoomState(false);
                        }
                     }
                  });
                  dialog.show();
               }
            } else if (!obj.isNull("mem_isphoto")) {
               if (obj.getString("mem_isphoto").equals("N")) {
                  obj.getString("mem_isphoto");
                  if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                     final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                           if (dialog.isConfirmed()) {
                              Intent intent = new Intent(instance, PhotoAddActivity.class);
                              intent.putExtra("from_method", "realtime_meet");
                              startActivity(intent);
                           }
                        }
                     });
                     dialog.show();
                  }
               } else if (obj.getString("mem_isphoto").equals("W") && !obj.isNull("errmsg")
                     && obj.getString("errmsg").length() > 0) {
                  final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (dialog.isConfirmed()) {}
                     }
                  });
                  dialog.show();
               }
            } else if (!obj.isNull("yn_auth_mobile")) {
               if (obj.getString("yn_auth_mobile").equals("N")) {
                  final String authState = obj.getString("yn_auth_mobile");
                  if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                     final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                           if (dialog.isConfirmed()) {
                              final AuthDialog authDialog = new AuthDialog(instance,
                                    "", PreferenceStore.getUserNo(instance), authState);
                              authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                 @Override
                                 public void onDismiss(DialogInterface authDi) {
                                    if (authDialog.isAuthenticated()) {
                                       refresh();
                                       requestRoomState(false);
                                    }
                                 }
                              });
                              authDialog.show();
                           }
                        }
                     });
                     dialog.show();
                  }
               }
            } else if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
               new MessageDialog(instance, obj.getString("errmsg"), false).show();
            }
         } catch (Exception e) {
            Log.w("TAG", e.getMessage());
         }
      }
   };
   /**
    * Success handler of rtm.join. A true result with a message shows it and, once confirmed,
    * resets the screen and polls again. A false result is sorted by mem_isphoto first, then
    * yn_auth_mobile, then errmsg.
    */
   private Handler joinHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         try {
            JSONObject obj = (JSONObject) message.obj;
            // A true result without an errmsg shows nothing and does not poll.
            if (obj.getBoolean("result")) {
               if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                  final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (dialog.isConfirmed()) {
                           refresh();
                           requestRoomState(false);
                        }
                     }
                  });
                  dialog.show();
               }
            } else if (!obj.isNull("mem_isphoto")) {
               // For N, the server message becomes a confirm dialog, and confirming opens
               // PhotoAddActivity with from_method set to realtime_meet.
               if (obj.getString("mem_isphoto").equals("N")) {
                  obj.getString("mem_isphoto");
                  if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                     final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                           if (dialog.isConfirmed()) {
                              Intent intent = new Intent(instance, PhotoAddActivity.class);
                              intent.putExtra("from_method", "realtime_meet");
                              startActivity(intent);
                           }
                        }
                     });
                     dialog.show();
                  }
               } else if (obj.getString("mem_isphoto").equals("W") && !obj.isNull("errmsg")
                     && obj.getString("errmsg").length() > 0) {
                  // For W, the message is only shown; the dismiss listener takes no action.
                  final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), false);
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (dialog.isConfirmed()) {}
                     }
                  });
                  dialog.show();
               }
            } else if (!obj.isNull("yn_auth_mobile")) {
               if (obj.getString("yn_auth_mobile").equals("N")) {
                  // Copied into a final local so the nested listener can pass it to AuthDialog.
                  final String authState = obj.getString("yn_auth_mobile");
                  if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                     final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                           if (dialog.isConfirmed()) {
                              final AuthDialog authDialog = new AuthDialog(instance,
                                    "", PreferenceStore.getUserNo(instance), authState);
                              // refresh runs before the poll, so the lists are empty when
                              // handleRoomState appends the new seats.
                              authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                 @Override
                                 public void onDismiss(DialogInterface authDi) {
                                    if (authDialog.isAuthenticated()) {
                                       refresh();
                                       requestRoomState(false);
                                    }
                                 }
                              });
                              authDialog.show();
                           }
                        }
                     });
                     dialog.show();
                  }
               }
            } else if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
               new MessageDialog(instance, obj.getString("errmsg"), false).show();
            }
         } catch (Exception e) {
            Log.w("TAG", e.getMessage());
         }
      }
   };
   /**
    * Error handler of rtm.join, registered by requestJoin. It reacts only when result is false,
    * and then follows the same mem_isphoto, yn_auth_mobile, errmsg order as joinHandler.
    */
   private Handler joinFailHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         try {
            JSONObject obj = (JSONObject) message.obj;
            // A true result arriving here is ignored.
            if (!obj.getBoolean("result")) {
               if (!obj.isNull("mem_isphoto")) {
                  if (obj.getString("mem_isphoto").equals("N")) {
                     obj.getString("mem_isphoto");
                     if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                        final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                           @Override
                           public void onDismiss(DialogInterface di) {
                              if (dialog.isConfirmed()) {
                                 Intent intent = new Intent(instance, PhotoAddActivity.class);
                                 intent.putExtra("from_method", "realtime_meet");
                                 startActivity(intent);
                              }
                           }
                        });
                        dialog.show();
                     }
                  } else if (obj.getString("mem_isphoto").equals("W") && !obj.isNull("errmsg")
                        && obj.getString("errmsg").length() > 0) {
                     final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), false);
                     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                           if (dialog.isConfirmed()) {}
                        }
                     });
                     dialog.show();
                  }
               } else if (!obj.isNull("yn_auth_mobile")) {
                  if (obj.getString("yn_auth_mobile").equals("N")) {
                     final String authState = obj.getString("yn_auth_mobile");
                     if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                        final MessageDialog dialog = new MessageDialog(instance, obj.getString("errmsg"), true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                           @Override
                           public void onDismiss(DialogInterface di) {
                              if (dialog.isConfirmed()) {
                                 final AuthDialog authDialog = new AuthDialog(instance,
                                       "", PreferenceStore.getUserNo(instance), authState);
                                 authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface authDi) {
                                       if (authDialog.isAuthenticated()) {
                                          refresh();
                                          requestRoomState(false);
                                       }
                                    }
                                 });
                                 authDialog.show();
                              }
                           }
                        });
                        dialog.show();
                     }
                  }
               } else if (!obj.isNull("errmsg") && obj.getString("errmsg").length() > 0) {
                  new MessageDialog(instance, obj.getString("errmsg"), false).show();
               }
            }
         } catch (Exception e) {
            Log.w("TAG", e.getMessage());
         }
      }
   };
   /**
    * Set to true when a non-zero result countdown starts and again at the reload tick; the code
    * here only writes it to the log.
    */
   private boolean isRealMeetingEnd = false;

   /**
    * Returns the most recently created instance, or null before any onCreate.
    */
   public static RealMeetingList1Activity getInstance() {
      return instance;
   }

   /**
    * Sets up the status bar, records the instance, inflates the room layout and looks up the
    * views. The first poll comes from onResume, not from here.
    */
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // setStatusBarColor exists from API 21 onwards, so older versions keep the default status
      // bar.
      if (Build.VERSION.SDK_INT >= 21) {
         getWindow().addFlags(Integer.MIN_VALUE);
         int color = getResources().getColor(R.color.default_bg3);
         getWindow().setStatusBarColor(color);
      }
      // Stored before initViews and before any handler can fire, because the listeners and
      // handlers use it as their Context.
      instance = this;
      setContentView(R.layout.activity_realmeeting_current);
      // Glide.with(this) ties the image loads to this activity's lifecycle.
      glideManager = Glide.with(this);
      initViews();
   }

   /**
    * Looks up every seat view and puts the board back to its idle look: arrows and marks hidden, X
    * markers gone, and placeholder drawables on all six photos. refresh, reload and the result
    * reload call it again to wipe what an earlier round drew.
    */
   private void initViews() {
      int idx = 0;
      bottomMessage = (TextView) findViewById(R.id.btm_msg);
      roomLineImage = (ImageView) findViewById(R.id.meeting_roomIv);
      timeText = (TextView) findViewById(R.id.meeting_timeTv);
      waitTitleText = (TextView) findViewById(R.id.waitTitleTv);
      joinButton = (Button) findViewById(R.id.meetingJoinIb);
      waitLayout = (LinearLayout) findViewById(R.id.LLayoutWait);
      ((ImageButton) findViewById(R.id.infoBtn)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(instance, RealTimeMeetingGuideActivity.class);
            startActivity(intent);
         }
      });
      // The arrays are rebuilt on each call from the same view ids, so index k means seat k+1 on
      // the opposite row.
      womanChoiceMarks = new ImageView[]{(ImageView) findViewById(R.id.meeting_woman_choice01),
            (ImageView) findViewById(R.id.meeting_woman_choice02),
            (ImageView) findViewById(R.id.meeting_woman_choice03)};
      manChoiceMarks = new ImageView[]{(ImageView) findViewById(R.id.meeting_man_choice01),
            (ImageView) findViewById(R.id.meeting_man_choice02),
            (ImageView) findViewById(R.id.meeting_man_choice03)};
      womanSelect1Arrows = new ImageView[]{(ImageView) findViewById(R.id.woman_select01_1),
            (ImageView) findViewById(R.id.woman_select01_2),
            (ImageView) findViewById(R.id.woman_select01_3)};
      womanSelect2Arrows = new ImageView[]{(ImageView) findViewById(R.id.woman_select02_1),
            (ImageView) findViewById(R.id.woman_select02_2),
            (ImageView) findViewById(R.id.woman_select02_3)};
      womanSelect3Arrows = new ImageView[]{(ImageView) findViewById(R.id.woman_select03_1),
            (ImageView) findViewById(R.id.woman_select03_2),
            (ImageView) findViewById(R.id.woman_select03_3)};
      manSelect1Arrows = new ImageView[]{(ImageView) findViewById(R.id.man_select01_1),
            (ImageView) findViewById(R.id.man_select01_2),
            (ImageView) findViewById(R.id.man_select01_3)};
      manSelect2Arrows = new ImageView[]{(ImageView) findViewById(R.id.man_select02_1),
            (ImageView) findViewById(R.id.man_select02_2),
            (ImageView) findViewById(R.id.man_select02_3)};
      manSelect3Arrows = new ImageView[]{(ImageView) findViewById(R.id.man_select03_1),
            (ImageView) findViewById(R.id.man_select03_2),
            (ImageView) findViewById(R.id.man_select03_3)};
      // INVISIBLE (4) hides the arrows and marks but keeps their space, so the layout does not
      // shift when one of them is shown later.
      for (int i = 0; i < womanChoiceMarks.length; i++) {
         womanChoiceMarks[i].setVisibility(4);
      }
      for (int i = 0; i < manChoiceMarks.length; i++) {
         manChoiceMarks[i].setVisibility(4);
      }
      for (int i = 0; i < womanSelect1Arrows.length; i++) {
         womanSelect1Arrows[i].setVisibility(4);
      }
      for (int i = 0; i < womanSelect2Arrows.length; i++) {
         womanSelect2Arrows[i].setVisibility(4);
      }
      for (int i = 0; i < womanSelect3Arrows.length; i++) {
         womanSelect3Arrows[i].setVisibility(4);
      }
      for (int i = 0; i < manSelect1Arrows.length; i++) {
         manSelect1Arrows[i].setVisibility(4);
      }
      for (int i = 0; i < manSelect2Arrows.length; i++) {
         manSelect2Arrows[i].setVisibility(4);
      }
      for (; idx < manSelect3Arrows.length; idx++) {
         manSelect3Arrows[idx].setVisibility(4);
      }
      womanLayout1 = (RelativeLayout) findViewById(R.id.meetingRly_woman_01);
      womanLayout2 = (RelativeLayout) findViewById(R.id.meetingRly_woman_02);
      womanLayout3 = (RelativeLayout) findViewById(R.id.meetingRly_woman_03);
      manLayout1 = (RelativeLayout) findViewById(R.id.meetingRly_man_01);
      manLayout2 = (RelativeLayout) findViewById(R.id.meetingRly_man_02);
      manLayout3 = (RelativeLayout) findViewById(R.id.meetingRly_man_03);
      womanImage1 = (ImageView) findViewById(R.id.meeting_woman1);
      womanImage2 = (ImageView) findViewById(R.id.meeting_woman2);
      womanImage3 = (ImageView) findViewById(R.id.meeting_woman3);
      manImage1 = (ImageView) findViewById(R.id.meeting_man1);
      manImage2 = (ImageView) findViewById(R.id.meeting_man2);
      manImage3 = (ImageView) findViewById(R.id.meeting_man3);
      womanChoice1X = (TextView) findViewById(R.id.meeting_woman_choice01_x);
      womanChoice2X = (TextView) findViewById(R.id.meeting_woman_choice02_x);
      womanChoice3X = (TextView) findViewById(R.id.meeting_woman_choice03_x);
      manChoice1X = (TextView) findViewById(R.id.meeting_man_choice01_x);
      manChoice2X = (TextView) findViewById(R.id.meeting_man_choice02_x);
      manChoice3X = (TextView) findViewById(R.id.meeting_man_choice03_x);
      // GONE (8) takes the X markers out of the layout until a result shows one.
      womanChoice1X.setVisibility(8);
      womanChoice2X.setVisibility(8);
      womanChoice3X.setVisibility(8);
      manChoice1X.setVisibility(8);
      manChoice2X.setVisibility(8);
      manChoice3X.setVisibility(8);
      // Every seat starts with its numbered placeholder drawable; bindPhotos and clearAllPhotos
      // may replace these later.
      manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
      manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
      manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
      womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
      womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
      womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
   }

   /**
    * Adjusts the title, time label, wait panel and join button for the given state, and attaches
    * the join button listener. In state 1 it expects waitMinutes to be set already, which
    * handleRoomState does before calling it.
    */
   private void updateStateViews(String roomState) {
      // Debug log with a fixed message.
      Log.v("TAG", "\uc2dc\uc791\ud558\uae30\uc804 ");
      if (roomState.equals("1")) {
         // The bottom message is set here only when open_date is empty or missing; otherwise the
         // text already shown stays.
         if (openDate == null || openDate != null && openDate.length() == 0) {
            bottomMessage.setText(getResources().getString(R.string.realmeeting_msg1));
         }
         // waitMin is text from the server, and the time is written only when it is non-empty and
         // not the literal text null.
         if (waitMin != null && waitMin.length() > 0 && !waitMin.equals("null")) {
            // formatWaitMinutes pads and caps the value: 7 gives 07, 45 gives 45 and 150 gives 99,
            // each followed by the fixed suffix.
            timeText.setText(formatWaitMinutes(waitMinutes) + "\ubd84");
         }
         waitLayout.setVisibility(0);
         waitTitleText.setText("\uc608\uc0c1 \ub300\uae30\uc2dc\uac04");
         joinButton.setVisibility(0);
      } else if (roomState.equals("2")) {
         waitTitleText.setText("\uc120\ud0dd \uac00\ub2a5\uc2dc\uac04");
         joinButton.setVisibility(8);
      } else if (roomState.equals("3")) {
         waitLayout.setVisibility(8);
         joinButton.setVisibility(8);
      }
      // Bound again on every call. The listener reads needFullMember, isOpen and autoJoin when it
      // is clicked, not when it is bound.
      joinButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Non-members are sent to the payment screen, and no join is sent.
            if (needFullMember) {
               Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
               intent.putExtra("run_page", "realtime_meet");
               intent.putExtra("from_method", "realtime_meet");
               startActivity(intent);
            } else if (isOpen && !autoJoin) {
               final MeetingAutoJoinDialog autoJoinDialog = new MeetingAutoJoinDialog(instance);
               autoJoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface di) {
                     // autoJoin is set before requestJoin, so the join carries is_auto_join; the
                     // consent itself is sent separately to set.rtm.auto.join.agree.
                     if (autoJoinDialog.isJoined()) {
                        autoJoin = true;
                        requestAutoJoinAgree();
                     }
                     // Joins in either case; declining only means the flag is not added.
                     requestJoin();
                  }
               });
               autoJoinDialog.show();
            } else {
               requestJoin();
            }
         }
      });
   }

   // Reads the member numbers of the room and shows the photos the current member may see
   private void bindPhotos(String roomState) {
      // Each list must hold three entries, or get(2) throws. Numbers are parsed with
      // Integer.valueOf, so a non-numeric value throws and ends in handleRoomState's catch. An
      // empty field leaves the value at -1.
      manNo1 = manNo2 = manNo3 = womanNo1 = womanNo2 = womanNo3 = -1;
      // Resetting first keeps numbers from an earlier poll from surviving when a seat is now
      // empty.
      manDst1 = manDst2 = manDst3 = womanDst1 = womanDst2 = womanDst3 = -1;
      if (manEntries.get(0).getMemNo() != null && manEntries.get(0).getMemNo().length() > 0) {
         manNo1 = Integer.valueOf(manEntries.get(0).getMemNo());
      }
      if (manEntries.get(1).getMemNo() != null && manEntries.get(1).getMemNo().length() > 0) {
         manNo2 = Integer.valueOf(manEntries.get(1).getMemNo());
      }
      if (manEntries.get(2).getMemNo() != null && manEntries.get(2).getMemNo().length() > 0) {
         manNo3 = Integer.valueOf(manEntries.get(2).getMemNo());
      }
      if (womanEntries.get(0).getMemNo() != null && womanEntries.get(0).getMemNo().length() > 0) {
         womanNo1 = Integer.valueOf(womanEntries.get(0).getMemNo());
      }
      if (womanEntries.get(1).getMemNo() != null && womanEntries.get(1).getMemNo().length() > 0) {
         womanNo2 = Integer.valueOf(womanEntries.get(1).getMemNo());
      }
      if (womanEntries.get(2).getMemNo() != null && womanEntries.get(2).getMemNo().length() > 0) {
         womanNo3 = Integer.valueOf(womanEntries.get(2).getMemNo());
      }
      // These dst_no values are what showSelectState and showResultState compare with the opposite
      // row's member numbers to find each seat's pick.
      if (manEntries.get(0).getDstNo() != null && manEntries.get(0).getDstNo().length() > 0) {
         manDst1 = Integer.valueOf(manEntries.get(0).getDstNo());
      }
      if (manEntries.get(1).getDstNo() != null && manEntries.get(1).getDstNo().length() > 0) {
         manDst2 = Integer.valueOf(manEntries.get(1).getDstNo());
      }
      if (manEntries.get(2).getDstNo() != null && manEntries.get(2).getDstNo().length() > 0) {
         manDst3 = Integer.valueOf(manEntries.get(2).getDstNo());
      }
      if (womanEntries.get(0).getDstNo() != null && womanEntries.get(0).getDstNo().length() > 0) {
         womanDst1 = Integer.valueOf(womanEntries.get(0).getDstNo());
      }
      if (womanEntries.get(1).getDstNo() != null && womanEntries.get(1).getDstNo().length() > 0) {
         womanDst2 = Integer.valueOf(womanEntries.get(1).getDstNo());
      }
      if (womanEntries.get(2).getDstNo() != null && womanEntries.get(2).getDstNo().length() > 0) {
         womanDst3 = Integer.valueOf(womanEntries.get(2).getDstNo());
      }
      // True when the user sits in a seat whose dst number matches a member on the opposite row,
      // which means the user has already chosen. In that case choice index 1 disables the cards;
      // otherwise -1 enables only the opposite row's cards for picking.
      if (PreferenceStore.getUserNo(instance) == manNo1 && manDst1 == womanNo1 || PreferenceStore.getUserNo(instance) == manNo1 && manDst1 == womanNo2 || PreferenceStore.getUserNo(instance) == manNo1 && manDst1 == womanNo3 || PreferenceStore.getUserNo(instance) == manNo2 && manDst2 == womanNo1
            || PreferenceStore.getUserNo(instance) == manNo2 && manDst2 == womanNo2 || PreferenceStore.getUserNo(instance) == manNo2 && manDst2 == womanNo3 || PreferenceStore.getUserNo(instance) == manNo3 && manDst3 == womanNo1
            || PreferenceStore.getUserNo(instance) == manNo3 && manDst3 == womanNo2 || PreferenceStore.getUserNo(instance) == manNo3 && manDst3 == womanNo3 || PreferenceStore.getUserNo(instance) == womanNo1 && womanDst1 == manNo1
            || PreferenceStore.getUserNo(instance) == womanNo1 && womanDst1 == manNo2 || PreferenceStore.getUserNo(instance) == womanNo1 && womanDst1 == manNo3 || PreferenceStore.getUserNo(instance) == womanNo2 && womanDst2 == manNo1
            || PreferenceStore.getUserNo(instance) == womanNo2 && womanDst2 == manNo2 || PreferenceStore.getUserNo(instance) == womanNo2 && womanDst2 == manNo3 || PreferenceStore.getUserNo(instance) == womanNo3 && womanDst3 == manNo1
            || PreferenceStore.getUserNo(instance) == womanNo3 && womanDst3 == manNo2 || PreferenceStore.getUserNo(instance) == womanNo3 && womanDst3 == manNo3) {
         PreferenceStore.setChoiceIdx(instance, 1);
         setCardsEnabled(false);
      } else {
         PreferenceStore.setChoiceIdx(instance, -1);
         setCardsEnabled(true);
      }
      // Debug log of the stored choice index.
      Log.e("TAG", "choice" + PreferenceStore.getChoiceIdx(instance));
      // Photo rules for a male user: on his own row only his own photo loads. On the women's row,
      // every seated woman with a photo shows in state 1, and all of them in state 2 until he
      // chooses. After he chooses, and in state 3, only the woman he picked shows.
      if (PreferenceStore.getUserGen(instance).equals("M")) {
         // An empty mem_no means an empty seat, which gets the empty drawable instead of the
         // numbered placeholder.
         if (manEntries.get(0).getMemNo() != null && manEntries.get(0).getMemNo().length() != 0) {
            // Integer.valueOf throws for a non-numeric mem_no. The error ends in handleRoomState's
            // catch, and the rest of the redraw is skipped.
            if (Integer.valueOf(manEntries.get(0).getMemNo()).intValue() == PreferenceStore.getUserNo(instance)) {
               if (manEntries.get(0).getPhoto() != null && manEntries.get(0).getPhoto().length() != 0) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
               }
            } else {
               // Other men's photos stay hidden behind the numbered placeholder.
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
            }
         } else {
            manImage1.setBackgroundResource(R.drawable.img_meeting_empty_02);
         }
         if (manEntries.get(1).getMemNo() != null && manEntries.get(1).getMemNo().length() != 0) {
            if (Integer.valueOf(manEntries.get(1).getMemNo()).intValue() == PreferenceStore.getUserNo(instance)) {
               if (manEntries.get(1).getPhoto() != null && manEntries.get(1).getPhoto().length() != 0) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
               }
            } else {
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
            }
         } else {
            manImage2.setBackgroundResource(R.drawable.img_meeting_empty_02);
         }
         if (manEntries.get(2).getMemNo() != null && manEntries.get(2).getMemNo().length() != 0) {
            if (Integer.valueOf(manEntries.get(2).getMemNo()).intValue() == PreferenceStore.getUserNo(instance)) {
               if (manEntries.get(2).getPhoto() != null && manEntries.get(2).getPhoto().length() != 0) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
               }
            } else {
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            }
         } else {
            manImage3.setBackgroundResource(R.drawable.img_meeting_empty_02);
         }
         if (womanEntries.get(0).getMemNo() != null && womanEntries.get(0).getMemNo().length() != 0) {
            if (womanEntries.get(0).getPhoto() != null && womanEntries.get(0).getPhoto().length() != 0) {
               // In state 1, every seated woman with a photo is shown to men.
               if (roomState.equals("1")) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
               } else if (roomState.equals("2")) {
                  // Choice index -1 means he has not chosen yet, so all three women stay visible.
                  if (PreferenceStore.getChoiceIdx(instance) == -1) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                  } else {
                     // After a choice, all three women go back to placeholders and only the one he
                     // picked gets her photo loaded below. The same reset is repeated in each
                     // woman block.
                     womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                     womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                     womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                     // Finds his seat among the three men and checks whether that seat's dst_no
                     // text equals this woman's mem_no. Example: he is man seat 2 with dst_no 22,
                     // and woman seat 1 has mem_no 22, so woman card 1 loads her photo.
                     if (manEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(0).getMemNo()).intValue()
                           && manEntries.get(0).getDstNo().equals(womanEntries.get(0).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                     } else if (manEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(1).getMemNo()).intValue()
                           && manEntries.get(1).getDstNo().equals(womanEntries.get(0).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                     } else if (manEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(2).getMemNo()).intValue()
                           && manEntries.get(2).getDstNo().equals(womanEntries.get(0).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                     }
                  }
               } else if (roomState.equals("3")) {
                  // State 3 uses the same picked-only rule, whatever the stored choice index is.
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                  if (manEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(0).getMemNo()).intValue()
                        && manEntries.get(0).getDstNo().equals(womanEntries.get(0).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                  } else if (manEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(1).getMemNo()).intValue()
                        && manEntries.get(1).getDstNo().equals(womanEntries.get(0).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                  } else if (manEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(2).getMemNo()).intValue()
                        && manEntries.get(2).getDstNo().equals(womanEntries.get(0).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
                  }
               }
            } else {
               // A seated woman without a photo path keeps her numbered placeholder.
               womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
            }
         } else {
            // An empty woman seat gets the female empty drawable.
            womanImage1.setBackgroundResource(R.drawable.img_meeting_empty_01);
         }
         // Woman seats 2 and 3 follow the seat 1 rules with their own index.
         if (womanEntries.get(1).getMemNo() != null && womanEntries.get(1).getMemNo().length() != 0) {
            if (womanEntries.get(1).getPhoto() != null && womanEntries.get(1).getPhoto().length() != 0) {
               if (roomState.equals("1")) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
               } else if (roomState.equals("2")) {
                  if (PreferenceStore.getChoiceIdx(instance) == -1) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                  } else {
                     womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                     womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                     womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                     if (manEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(0).getMemNo()).intValue()
                           && manEntries.get(0).getDstNo().equals(womanEntries.get(1).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                     } else if (manEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(1).getMemNo()).intValue()
                           && manEntries.get(1).getDstNo().equals(womanEntries.get(1).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                     } else if (manEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(2).getMemNo()).intValue()
                           && manEntries.get(2).getDstNo().equals(womanEntries.get(1).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                     }
                  }
               } else if (roomState.equals("3")) {
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                  if (manEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(0).getMemNo()).intValue()
                        && manEntries.get(0).getDstNo().equals(womanEntries.get(1).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                  } else if (manEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(1).getMemNo()).intValue()
                        && manEntries.get(1).getDstNo().equals(womanEntries.get(1).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                  } else if (manEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(2).getMemNo()).intValue()
                        && manEntries.get(2).getDstNo().equals(womanEntries.get(1).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
                  }
               }
            } else {
               womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
            }
         } else {
            womanImage2.setBackgroundResource(R.drawable.img_meeting_empty_01);
         }
         if (womanEntries.get(2).getMemNo() != null && womanEntries.get(2).getMemNo().length() != 0) {
            if (womanEntries.get(2).getPhoto() != null && womanEntries.get(2).getPhoto().length() != 0) {
               if (roomState.equals("1")) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
               } else if (roomState.equals("2")) {
                  if (PreferenceStore.getChoiceIdx(instance) == -1) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                  } else {
                     womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                     womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                     womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                     if (manEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(0).getMemNo()).intValue()
                           && manEntries.get(0).getDstNo().equals(womanEntries.get(2).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                     } else if (manEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(1).getMemNo()).intValue()
                           && manEntries.get(1).getDstNo().equals(womanEntries.get(2).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                     } else if (manEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(2).getMemNo()).intValue()
                           && manEntries.get(2).getDstNo().equals(womanEntries.get(2).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                     }
                  }
               } else if (roomState.equals("3")) {
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
                  if (manEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(0).getMemNo()).intValue()
                        && manEntries.get(0).getDstNo().equals(womanEntries.get(2).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                  } else if (manEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(1).getMemNo()).intValue()
                        && manEntries.get(1).getDstNo().equals(womanEntries.get(2).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                  } else if (manEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(manEntries.get(2).getMemNo()).intValue()
                        && manEntries.get(2).getDstNo().equals(womanEntries.get(2).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
                  }
               }
            } else {
               womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
            }
         } else {
            womanImage3.setBackgroundResource(R.drawable.img_meeting_empty_01);
         }
      } else {
         // Photo rules for a female user mirror the male ones on her own row. On the men's row,
         // however, no man's photo loads in state 1.
         if (womanEntries.get(0).getMemNo() != null && womanEntries.get(0).getMemNo().length() != 0) {
            // On the women's row only her own seat loads a photo.
            if (Integer.valueOf(womanEntries.get(0).getMemNo()).intValue() == PreferenceStore.getUserNo(instance)) {
               if (womanEntries.get(0).getPhoto() != null && womanEntries.get(0).getPhoto().length() != 0) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
               }
            } else {
               womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
            }
         } else {
            womanImage1.setBackgroundResource(R.drawable.img_meeting_empty_01);
         }
         if (womanEntries.get(1).getMemNo() != null && womanEntries.get(1).getMemNo().length() != 0) {
            if (Integer.valueOf(womanEntries.get(1).getMemNo()).intValue() == PreferenceStore.getUserNo(instance)) {
               if (womanEntries.get(1).getPhoto() != null && womanEntries.get(1).getPhoto().length() != 0) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
               }
            } else {
               womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
            }
         } else {
            womanImage2.setBackgroundResource(R.drawable.img_meeting_empty_01);
         }
         if (womanEntries.get(2).getMemNo() != null && womanEntries.get(2).getMemNo().length() != 0) {
            if (Integer.valueOf(womanEntries.get(2).getMemNo()).intValue() == PreferenceStore.getUserNo(instance)) {
               if (womanEntries.get(2).getPhoto() != null && womanEntries.get(2).getPhoto().length() != 0) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
               }
            } else {
               womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
            }
         } else {
            womanImage3.setBackgroundResource(R.drawable.img_meeting_empty_01);
         }
         // The men's row as a woman sees it: state 2 shows every man until she chooses and only
         // her pick afterwards, and state 3 shows only her pick.
         if (manEntries.get(0).getMemNo() != null && manEntries.get(0).getMemNo().length() != 0) {
            if (manEntries.get(0).getPhoto() != null && manEntries.get(0).getPhoto().length() != 0) {
               // In the waiting state, man seat 1 is set to its placeholder even when a photo
               // exists.
               if (roomState.equals("1")) {
                  manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               } else if (roomState.equals("2")) {
                  // She has not chosen yet, so the photo loads.
                  if (PreferenceStore.getChoiceIdx(instance) == -1) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                  } else {
                     manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                     manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                     manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                     // Checks each woman seat for her own and whether its dst_no equals this man's
                     // mem_no, and loads his photo only when he is her pick.
                     if (womanEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(0).getMemNo()).intValue()
                           && womanEntries.get(0).getDstNo().equals(manEntries.get(0).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                     } else if (womanEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(1).getMemNo()).intValue()
                           && womanEntries.get(1).getDstNo().equals(manEntries.get(0).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                     } else if (womanEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(2).getMemNo()).intValue()
                           && womanEntries.get(2).getDstNo().equals(manEntries.get(0).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                     }
                  }
               } else if (roomState.equals("3")) {
                  manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                  manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                  manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                  if (womanEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(0).getMemNo()).intValue()
                        && womanEntries.get(0).getDstNo().equals(manEntries.get(0).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                  } else if (womanEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(1).getMemNo()).intValue()
                        && womanEntries.get(1).getDstNo().equals(manEntries.get(0).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                  } else if (womanEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(2).getMemNo()).intValue()
                        && womanEntries.get(2).getDstNo().equals(manEntries.get(0).getMemNo())) {
                     ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
                  }
               }
            } else {
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
            }
         } else {
            manImage1.setBackgroundResource(R.drawable.img_meeting_empty_02);
         }
         if (manEntries.get(1).getMemNo() != null && manEntries.get(1).getMemNo().length() != 0) {
            if (manEntries.get(1).getPhoto() != null && manEntries.get(1).getPhoto().length() != 0) {
               // For man seats 2 and 3 nothing is drawn in state 1, so each card keeps the
               // background it already had from initViews or clearAllPhotos.
               if (!roomState.equals("1")) {
                  if (roomState.equals("2")) {
                     if (PreferenceStore.getChoiceIdx(instance) == -1) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                     } else {
                        manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                        manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                        manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                        if (womanEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(0).getMemNo()).intValue()
                              && womanEntries.get(0).getDstNo().equals(manEntries.get(1).getMemNo())) {
                           ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                        } else if (womanEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(1).getMemNo()).intValue()
                              && womanEntries.get(1).getDstNo().equals(manEntries.get(1).getMemNo())) {
                           ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                        } else if (womanEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(2).getMemNo()).intValue()
                              && womanEntries.get(2).getDstNo().equals(manEntries.get(1).getMemNo())) {
                           ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                        }
                     }
                  } else if (roomState.equals("3")) {
                     manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                     manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                     manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                     if (womanEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(0).getMemNo()).intValue()
                           && womanEntries.get(0).getDstNo().equals(manEntries.get(1).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                     } else if (womanEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(1).getMemNo()).intValue()
                           && womanEntries.get(1).getDstNo().equals(manEntries.get(1).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                     } else if (womanEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(2).getMemNo()).intValue()
                           && womanEntries.get(2).getDstNo().equals(manEntries.get(1).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
                     }
                  }
               }
            } else {
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
            }
         } else {
            // An empty man seat gets the male empty drawable, as on the male branch.
            manImage2.setBackgroundResource(R.drawable.img_meeting_empty_02);
         }
         if (manEntries.get(2).getMemNo() != null && manEntries.get(2).getMemNo().length() != 0) {
            if (manEntries.get(2).getPhoto() != null && manEntries.get(2).getPhoto().length() != 0) {
               if (!roomState.equals("1")) {
                  if (roomState.equals("2")) {
                     if (PreferenceStore.getChoiceIdx(instance) == -1) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                     } else {
                        manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                        manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                        manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                        if (womanEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(0).getMemNo()).intValue()
                              && womanEntries.get(0).getDstNo().equals(manEntries.get(2).getMemNo())) {
                           ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                        } else if (womanEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(1).getMemNo()).intValue()
                              && womanEntries.get(1).getDstNo().equals(manEntries.get(2).getMemNo())) {
                           ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                        } else if (womanEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(2).getMemNo()).intValue()
                              && womanEntries.get(2).getDstNo().equals(manEntries.get(2).getMemNo())) {
                           ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                        }
                     }
                  } else if (roomState.equals("3")) {
                     manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
                     manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
                     manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
                     if (womanEntries.get(0).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(0).getMemNo()).intValue()
                           && womanEntries.get(0).getDstNo().equals(manEntries.get(2).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                     } else if (womanEntries.get(1).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(1).getMemNo()).intValue()
                           && womanEntries.get(1).getDstNo().equals(manEntries.get(2).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                     } else if (womanEntries.get(2).getMemNo() != null && PreferenceStore.getUserNo(instance) == Integer.valueOf(womanEntries.get(2).getMemNo()).intValue()
                           && womanEntries.get(2).getDstNo().equals(manEntries.get(2).getMemNo())) {
                        ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
                     }
                  }
               }
            } else {
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            }
         } else {
            manImage3.setBackgroundResource(R.drawable.img_meeting_empty_02);
         }
      }
   }

   /**
    * Draws the choosing state for the user's own seat. It restarts the choice countdown when the
    * server sent a positive expire_time, works out which seat each member picked, draws the user's
    * arrow and target photo, and binds the pick listeners while the user has not chosen. It
    * expects bindPhotos to have filled the seat number fields first.
    */
   private void showSelectState() {
      int idx = 0;
      // Zeroing waitMinutes makes a running wait timer cancel itself at its next tick instead of
      // writing over the choice countdown.
      waitMinutes = 0;
      joinButton.setVisibility(8);
      // Only a positive expire_time restarts the countdown; without one, selectRemaining keeps its
      // previous value. Example: expire_time 300 starts a 300-second count that is shown as 05
      // plus the suffix.
      if (expireTime != null && expireTime.length() > 0 && Integer.valueOf(expireTime).intValue() > 0) {
         selectRemaining = Integer.valueOf(expireTime);
         startSelectTimer();
      }
      // Sets the bottom message for the choosing state.
      bottomMessage.setText(getResources().getString(R.string.realmeeting_msg3));
      // Index of the woman that man seat 1 picked: 0, 1 or 2 when manDst1 matches that seat's
      // member number, otherwise -1. Example: manDst1 22 with womanNo2 22 gives 1.
      int man1Index;
      if (manDst1 == womanNo1) {
         man1Index = 0;
      } else if (manDst1 == womanNo2) {
         man1Index = 1;
      } else if (manDst1 == womanNo3) {
         man1Index = 2;
      } else {
         man1Index = -1;
      }
      int man2Index;
      if (manDst2 == womanNo1) {
         man2Index = 0;
      } else if (manDst2 == womanNo2) {
         man2Index = 1;
      } else if (manDst2 == womanNo3) {
         man2Index = 2;
      } else {
         man2Index = -1;
      }
      int man3Index;
      if (manDst3 == womanNo1) {
         man3Index = 0;
      } else if (manDst3 == womanNo2) {
         man3Index = 1;
      } else if (manDst3 == womanNo3) {
         man3Index = 2;
      } else {
         man3Index = -1;
      }
      // The same lookup, from each woman seat to the men's row.
      int woman1Index;
      if (womanDst1 == manNo1) {
         woman1Index = 0;
      } else if (womanDst1 == manNo2) {
         woman1Index = 1;
      } else if (womanDst1 == manNo3) {
         woman1Index = 2;
      } else {
         woman1Index = -1;
      }
      int woman2Index;
      if (womanDst2 == manNo1) {
         woman2Index = 0;
      } else if (womanDst2 == manNo2) {
         woman2Index = 1;
      } else if (womanDst2 == manNo3) {
         woman2Index = 2;
      } else {
         woman2Index = -1;
      }
      int woman3Index;
      if (womanDst3 == manNo1) {
         woman3Index = 0;
      } else if (womanDst3 == manNo2) {
         woman3Index = 1;
      } else if (womanDst3 == manNo3) {
         woman3Index = 2;
      } else {
         woman3Index = -1;
      }
      // The same already-chosen test as in bindPhotos, run again so the choice index and the card
      // state are current for the steps below.
      if (PreferenceStore.getUserNo(instance) == manNo1 && manDst1 == womanNo1 || PreferenceStore.getUserNo(instance) == manNo1 && manDst1 == womanNo2 || PreferenceStore.getUserNo(instance) == manNo1 && manDst1 == womanNo3 || PreferenceStore.getUserNo(instance) == manNo2 && manDst2 == womanNo1
            || PreferenceStore.getUserNo(instance) == manNo2 && manDst2 == womanNo2 || PreferenceStore.getUserNo(instance) == manNo2 && manDst2 == womanNo3 || PreferenceStore.getUserNo(instance) == manNo3 && manDst3 == womanNo1
            || PreferenceStore.getUserNo(instance) == manNo3 && manDst3 == womanNo2 || PreferenceStore.getUserNo(instance) == manNo3 && manDst3 == womanNo3 || PreferenceStore.getUserNo(instance) == womanNo1 && womanDst1 == manNo1
            || PreferenceStore.getUserNo(instance) == womanNo1 && womanDst1 == manNo2 || PreferenceStore.getUserNo(instance) == womanNo1 && womanDst1 == manNo3 || PreferenceStore.getUserNo(instance) == womanNo2 && womanDst2 == manNo1
            || PreferenceStore.getUserNo(instance) == womanNo2 && womanDst2 == manNo2 || PreferenceStore.getUserNo(instance) == womanNo2 && womanDst2 == manNo3 || PreferenceStore.getUserNo(instance) == womanNo3 && womanDst3 == manNo1
            || PreferenceStore.getUserNo(instance) == womanNo3 && womanDst3 == manNo2 || PreferenceStore.getUserNo(instance) == womanNo3 && womanDst3 == manNo3) {
         PreferenceStore.setChoiceIdx(instance, 1);
         setCardsEnabled(false);
      } else {
         PreferenceStore.setChoiceIdx(instance, -1);
         setCardsEnabled(true);
      }
      // Only the seat holding the user draws anything: showSlotArrow draws the arrow and photo for
      // the pick, or the arrows stay hidden when there is no pick.
      if (manNo1 != -1 && manNo1 == PreferenceStore.getUserNo(instance)) {
         if (man1Index == 0) {
            showSlotArrow(0, manNo1, man1Index, womanImage1);
         } else if (man1Index == 1) {
            showSlotArrow(0, manNo1, man1Index, womanImage2);
         } else if (man1Index == 2) {
            showSlotArrow(0, manNo1, man1Index, womanImage3);
         } else {
            for (int i = 0; i < manSelect1Arrows.length; i++) {
               manSelect1Arrows[i].setVisibility(4);
            }
         }
         // Pick listeners are bound only while no choice is stored, and bindWomanCards itself does
         // nothing unless the seat's index is -1.
         if (PreferenceStore.getChoiceIdx(instance) == -1) {
            bindWomanCards(man1Index);
         }
      }
      // Man seats 2 and 3 follow the same steps, binding the listeners before drawing.
      if (manNo2 != -1 && manNo2 == PreferenceStore.getUserNo(instance)) {
         if (PreferenceStore.getChoiceIdx(instance) == -1) {
            bindWomanCards(man2Index);
         }
         if (man2Index == 0) {
            showSlotArrow(1, manNo2, man2Index, womanImage1);
         } else if (man2Index == 1) {
            showSlotArrow(1, manNo2, man2Index, womanImage2);
         } else if (man2Index == 2) {
            showSlotArrow(1, manNo2, man2Index, womanImage3);
         } else {
            for (int i = 0; i < manSelect2Arrows.length; i++) {
               manSelect2Arrows[i].setVisibility(4);
            }
         }
      }
      if (manNo3 != -1 && manNo3 == PreferenceStore.getUserNo(instance)) {
         if (PreferenceStore.getChoiceIdx(instance) == -1) {
            bindWomanCards(man3Index);
         }
         if (man3Index == 0) {
            showSlotArrow(2, manNo3, man3Index, womanImage1);
         } else if (man3Index == 1) {
            showSlotArrow(2, manNo3, man3Index, womanImage2);
         } else if (man3Index == 2) {
            showSlotArrow(2, manNo3, man3Index, womanImage3);
         } else {
            for (int i = 0; i < manSelect3Arrows.length; i++) {
               manSelect3Arrows[i].setVisibility(4);
            }
         }
      }
      // Woman seats use bindManCards and draw their arrows towards the men's row with the man
      // photo views.
      if (womanNo1 != -1 && womanNo1 == PreferenceStore.getUserNo(instance)) {
         if (PreferenceStore.getChoiceIdx(instance) == -1) {
            bindManCards(woman1Index);
         }
         if (woman1Index == 0) {
            showSlotArrow(0, womanNo1, woman1Index, manImage1);
         } else if (woman1Index == 1) {
            showSlotArrow(0, womanNo1, woman1Index, manImage2);
         } else if (woman1Index == 2) {
            showSlotArrow(0, womanNo1, woman1Index, manImage3);
         } else {
            for (int i = 0; i < womanSelect1Arrows.length; i++) {
               womanSelect1Arrows[i].setVisibility(4);
            }
         }
      }
      if (womanNo2 != -1 && womanNo2 == PreferenceStore.getUserNo(instance)) {
         if (PreferenceStore.getChoiceIdx(instance) == -1) {
            bindManCards(woman2Index);
         }
         if (woman2Index == 0) {
            showSlotArrow(1, womanNo2, woman2Index, manImage1);
         } else if (woman2Index == 1) {
            showSlotArrow(1, womanNo2, woman2Index, manImage2);
         } else if (woman2Index == 2) {
            showSlotArrow(1, womanNo2, woman2Index, manImage3);
         } else {
            for (int i = 0; i < womanSelect2Arrows.length; i++) {
               womanSelect2Arrows[i].setVisibility(4);
            }
         }
      }
      if (womanNo3 != -1 && womanNo3 == PreferenceStore.getUserNo(instance)) {
         if (PreferenceStore.getChoiceIdx(instance) == -1) {
            bindManCards(woman3Index);
         }
         if (woman3Index == 0) {
            showSlotArrow(2, womanNo3, woman3Index, manImage1);
         } else if (woman3Index == 1) {
            showSlotArrow(2, womanNo3, woman3Index, manImage2);
         } else if (woman3Index == 2) {
            showSlotArrow(2, womanNo3, woman3Index, manImage3);
         } else {
            for (; idx < womanSelect3Arrows.length; idx++) {
               womanSelect3Arrows[idx].setVisibility(4);
            }
         }
      }
   }

   // Lets a man who has not chosen yet pick one of the women
   private void bindWomanCards(int targetIndex) {
      // Each card opens the woman's profile. Confirming it, and then a second confirm dialog,
      // sends the choice, or opens the payment screen for non-members.
      if (targetIndex == -1) {
         womanLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Log.d("TAG", "button01");
               // Checked again at click time because the listeners stay attached after a choice:
               // choiceHandler stores index 1, and later taps then do nothing.
               if (PreferenceStore.getUserGen(instance).equals("M") && PreferenceStore.getChoiceIdx(instance) == -1) {
                  // The profile dialog gets the full photo URL and the parsed member number; a
                  // non-numeric mem_no throws inside the click.
                  profileDialog = new MeetingProfileDialog(instance,
                        HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(0).getPhoto(),
                        Integer.valueOf(womanEntries.get(0).getMemNo()), false, glideManager);
                  profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        // Both dialogs check selectRemaining again, so a choice is dropped if the
                        // countdown reached 0 while either dialog was open.
                        if (selectRemaining != 0 && profileDialog.isConfirmed()) {
                           final MessageDialog confirmDialog = new MessageDialog(instance,
                                 "\ucd5c\uc885 \uc120\ud0dd \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                           confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface confirmDi) {
                                 if (selectRemaining != 0 && confirmDialog.isConfirmed()) {
                                    // Non-members get the payment screen instead of rtm.choice.
                                    if (needFullMember) {
                                       Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
                                       intent.putExtra("run_page", "realtime_meet");
                                       intent.putExtra("from_method", "realtime_meet");
                                       startActivity(intent);
                                    } else {
                                       // Index 0 is passed so that choiceHandler knows this card
                                       // was picked.
                                       requestChoice(0, womanEntries.get(0).getMemNo());
                                    }
                                 }
                              }
                           });
                           confirmDialog.show();
                        }
                     }
                  });
                  profileDialog.show();
               }
            }
         });
         // Card 2 repeats the flow with index 1.
         womanLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (PreferenceStore.getUserGen(instance).equals("M") && PreferenceStore.getChoiceIdx(instance) == -1) {
                  profileDialog = new MeetingProfileDialog(instance,
                        HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(1).getPhoto(),
                        Integer.valueOf(womanEntries.get(1).getMemNo()), false, glideManager);
                  profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (selectRemaining != 0 && profileDialog.isConfirmed()) {
                           final MessageDialog confirmDialog = new MessageDialog(instance,
                                 "\ucd5c\uc885 \uc120\ud0dd \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                           confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface confirmDi) {
                                 if (selectRemaining != 0 && confirmDialog.isConfirmed()) {
                                    if (needFullMember) {
                                       Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
                                       intent.putExtra("run_page", "realtime_meet");
                                       intent.putExtra("from_method", "realtime_meet");
                                       startActivity(intent);
                                    } else {
                                       requestChoice(1, womanEntries.get(1).getMemNo());
                                    }
                                 }
                              }
                           });
                           confirmDialog.show();
                        }
                     }
                  });
                  profileDialog.show();
               }
            }
         });
         // Card 3 repeats the flow with index 2.
         womanLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (PreferenceStore.getUserGen(instance).equals("M") && PreferenceStore.getChoiceIdx(instance) == -1) {
                  profileDialog = new MeetingProfileDialog(instance,
                        HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + womanEntries.get(2).getPhoto(),
                        Integer.valueOf(womanEntries.get(2).getMemNo()), false, glideManager);
                  profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (selectRemaining != 0 && profileDialog.isConfirmed()) {
                           final MessageDialog confirmDialog = new MessageDialog(instance,
                                 "\ucd5c\uc885 \uc120\ud0dd \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                           confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface confirmDi) {
                                 if (selectRemaining != 0 && confirmDialog.isConfirmed()) {
                                    if (needFullMember) {
                                       Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
                                       intent.putExtra("run_page", "realtime_meet");
                                       intent.putExtra("from_method", "realtime_meet");
                                       startActivity(intent);
                                    } else {
                                       requestChoice(2, womanEntries.get(2).getMemNo());
                                    }
                                 }
                              }
                           });
                           confirmDialog.show();
                        }
                     }
                  });
                  profileDialog.show();
               }
            }
         });
      }
   }

   // Lets a woman who has not chosen yet pick one of the men
   private void bindManCards(int targetIndex) {
      // The women's counterpart of bindWomanCards: each man card opens his profile, followed by
      // the same two-step confirm before rtm.choice.
      if (targetIndex == -1) {
         manLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only a user who is not male and has not chosen gets the dialog.
               if (!PreferenceStore.getUserGen(instance).equals("M") && PreferenceStore.getChoiceIdx(instance) == -1) {
                  // Same as the woman cards, except that the profile dialog gets true instead of
                  // false as its fourth argument.
                  profileDialog = new MeetingProfileDialog(instance,
                        HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(0).getPhoto(),
                        Integer.valueOf(manEntries.get(0).getMemNo()), true, glideManager);
                  profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (selectRemaining != 0 && profileDialog.isConfirmed()) {
                           final MessageDialog confirmDialog = new MessageDialog(instance,
                                 "\ucd5c\uc885 \uc120\ud0dd \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                           confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface confirmDi) {
                                 if (selectRemaining != 0 && confirmDialog.isConfirmed()) {
                                    if (needFullMember) {
                                       Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
                                       intent.putExtra("run_page", "realtime_meet");
                                       intent.putExtra("from_method", "realtime_meet");
                                       startActivity(intent);
                                    } else {
                                       // Man card 1 is index 0; cards 2 and 3 below pass 1 and 2.
                                       requestChoice(0, manEntries.get(0).getMemNo());
                                    }
                                 }
                              }
                           });
                           confirmDialog.show();
                        }
                     }
                  });
                  profileDialog.show();
               }
            }
         });
         manLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (!PreferenceStore.getUserGen(instance).equals("M") && PreferenceStore.getChoiceIdx(instance) == -1) {
                  profileDialog = new MeetingProfileDialog(instance,
                        HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(1).getPhoto(),
                        Integer.valueOf(manEntries.get(1).getMemNo()), true, glideManager);
                  profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (selectRemaining != 0 && profileDialog.isConfirmed()) {
                           final MessageDialog confirmDialog = new MessageDialog(instance,
                                 "\ucd5c\uc885 \uc120\ud0dd \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                           confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface confirmDi) {
                                 if (selectRemaining != 0 && confirmDialog.isConfirmed()) {
                                    if (needFullMember) {
                                       Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
                                       intent.putExtra("run_page", "realtime_meet");
                                       intent.putExtra("from_method", "realtime_meet");
                                       startActivity(intent);
                                    } else {
                                       requestChoice(1, manEntries.get(1).getMemNo());
                                    }
                                 }
                              }
                           });
                           confirmDialog.show();
                        }
                     }
                  });
                  profileDialog.show();
               }
            }
         });
         manLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (!PreferenceStore.getUserGen(instance).equals("M") && PreferenceStore.getChoiceIdx(instance) == -1) {
                  profileDialog = new MeetingProfileDialog(instance,
                        HttpProtocol.getBaseUrl(RealMeetingList1Activity.this) + manEntries.get(2).getPhoto(),
                        Integer.valueOf(manEntries.get(2).getMemNo()), true, glideManager);
                  profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface di) {
                        if (selectRemaining != 0 && profileDialog.isConfirmed()) {
                           final MessageDialog confirmDialog = new MessageDialog(instance,
                                 "\ucd5c\uc885 \uc120\ud0dd \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                           confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface confirmDi) {
                                 if (selectRemaining != 0 && confirmDialog.isConfirmed()) {
                                    if (needFullMember) {
                                       Intent intent = new Intent(instance, PaymentLifeMemberDialog.class);
                                       intent.putExtra("run_page", "realtime_meet");
                                       intent.putExtra("from_method", "realtime_meet");
                                       startActivity(intent);
                                    } else {
                                       requestChoice(2, manEntries.get(2).getMemNo());
                                    }
                                 }
                              }
                           });
                           confirmDialog.show();
                        }
                     }
                  });
                  profileDialog.show();
               }
            }
         });
      }
   }

   /**
    * Draws the user's own pick during the choosing state. It shows the arrow from the user's seat
    * at targetIndex with the drawable for that pair, resets the two unpicked opposite cards to
    * placeholders, and loads the picked member's photo into view. The caller passes the view that
    * matches targetIndex.
    */
   private void showSlotArrow(int slot, int memberNo, int targetIndex, ImageView view) {
      int idx = 0;
      // Male users draw on the man arrow arrays towards the women's row; everyone else falls
      // through to the woman branches below.
      if (PreferenceStore.getUserGen(this).equals("M")) {
         // memberNo must be the user's own number, or nothing is drawn for that slot.
         if (slot == 0 && memberNo != -1 && Integer.valueOf(memberNo).intValue() == PreferenceStore.getUserNo(instance)) {
            if (targetIndex != -1) {
               // The arrow index equals the target seat index, and only that arrow is shown.
               manSelect1Arrows[targetIndex].setVisibility(0);
               if (targetIndex == 0) {
                  // Drawable per pair: man seat 1 uses mint 01, 03 and 04 for targets 0, 1 and 2,
                  // seat 2 uses 02, 01 and 03, and seat 3 uses 05, 02 and 01. updateArrows uses
                  // the same table, so the two must change together.
                  manSelect1Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
               } else if (targetIndex == 1) {
                  manSelect1Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_03);
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
               } else if (targetIndex == 2) {
                  manSelect1Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_04);
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
               }
               // The picked woman's photo goes into the view that the caller matched to
               // targetIndex.
               ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(targetIndex).getPhoto(), view, null, glideManager);
            } else {
               for (; idx < manSelect1Arrows.length; idx++) {
                  manSelect1Arrows[idx].setVisibility(4);
               }
            }
         } else if (slot == 1 && memberNo != -1 && Integer.valueOf(memberNo).intValue() == PreferenceStore.getUserNo(instance)) {
            if (targetIndex != -1) {
               manSelect2Arrows[targetIndex].setVisibility(0);
               if (targetIndex == 0) {
                  manSelect2Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_02);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
               } else if (targetIndex == 1) {
                  manSelect2Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_01);
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
               } else if (targetIndex == 2) {
                  manSelect2Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_03);
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
               }
               ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(targetIndex).getPhoto(), view, null, glideManager);
            } else {
               for (; idx < manSelect2Arrows.length; idx++) {
                  manSelect2Arrows[idx].setVisibility(4);
               }
            }
         } else if (slot == 2 && memberNo != -1 && Integer.valueOf(memberNo).intValue() == PreferenceStore.getUserNo(instance)) {
            if (targetIndex != -1) {
               manSelect3Arrows[targetIndex].setVisibility(0);
               if (targetIndex == 0) {
                  manSelect3Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_05);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
               } else if (targetIndex == 1) {
                  manSelect3Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_02);
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
               } else if (targetIndex == 2) {
                  manSelect3Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_mint_01);
                  womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
                  womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
               }
               ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(targetIndex).getPhoto(), view, null, glideManager);
            } else {
               for (; idx < manSelect3Arrows.length; idx++) {
                  manSelect3Arrows[idx].setVisibility(4);
               }
            }
         }
      } else if (slot == 0 && memberNo != -1 && Integer.valueOf(memberNo).intValue() == PreferenceStore.getUserNo(instance)) {
         if (targetIndex != -1) {
            womanSelect1Arrows[targetIndex].setVisibility(0);
            if (targetIndex == 0) {
               // Pink table: woman seat 1 uses 01, 02 and 05 for targets 0, 1 and 2, seat 2 uses
               // 03, 01 and 02, and seat 3 uses 04, 03 and 01, matching updateArrows.
               womanSelect1Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_01);
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            } else if (targetIndex == 1) {
               womanSelect1Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_02);
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            } else if (targetIndex == 2) {
               womanSelect1Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_05);
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
            }
            // The picked man's photo is loaded into the supplied view.
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(targetIndex).getPhoto(), view, null, glideManager);
         } else {
            for (; idx < womanSelect1Arrows.length; idx++) {
               womanSelect1Arrows[idx].setVisibility(4);
            }
         }
      } else if (slot == 1 && memberNo != -1 && Integer.valueOf(memberNo).intValue() == PreferenceStore.getUserNo(instance)) {
         if (targetIndex != -1) {
            womanSelect2Arrows[targetIndex].setVisibility(0);
            if (targetIndex == 0) {
               womanSelect2Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_03);
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            } else if (targetIndex == 1) {
               womanSelect2Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_01);
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            } else if (targetIndex == 2) {
               womanSelect2Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_02);
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
            }
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(targetIndex).getPhoto(), view, null, glideManager);
         } else {
            for (; idx < womanSelect2Arrows.length; idx++) {
               womanSelect2Arrows[idx].setVisibility(4);
            }
         }
      } else if (slot == 2 && memberNo != -1 && Integer.valueOf(memberNo).intValue() == PreferenceStore.getUserNo(instance)) {
         if (targetIndex != -1) {
            womanSelect3Arrows[targetIndex].setVisibility(0);
            if (targetIndex == 0) {
               womanSelect3Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_04);
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            } else if (targetIndex == 1) {
               womanSelect3Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_03);
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
            } else if (targetIndex == 2) {
               womanSelect3Arrows[targetIndex].setBackgroundResource(R.drawable.arrow_pink_01);
               manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
               manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
            }
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(targetIndex).getPhoto(), view, null, glideManager);
         } else {
            for (; idx < womanSelect3Arrows.length; idx++) {
               womanSelect3Arrows[idx].setVisibility(4);
            }
         }
      }
   }

   /**
    * Works out the result for every seat: whom each seat picked, whether the pick was returned,
    * and how that concerns the user. It stores the picks, arrows, mutual flags, the user's seat
    * and resultType, loads the user's own photo, and leaves the drawing and the dialogs to
    * updateArrows. It expects bindPhotos to have filled the seat fields first.
    */
   private void showResultState() {
      joinButton.setVisibility(8);
      bottomMessage.setText(getResources().getString(R.string.realmeeting_msg1));
      // Every result field is reset, so values from an earlier pass cannot survive.
      man1Highlight = 0;
      man2Highlight = 0;
      man3Highlight = 0;
      woman1Highlight = 0;
      woman2Highlight = 0;
      woman3Highlight = 0;
      man1Mutual = false;
      man2Mutual = false;
      man3Mutual = false;
      woman1Mutual = false;
      woman2Mutual = false;
      woman3Mutual = false;
      man1Arrow = -1;
      man2Arrow = -1;
      man3Arrow = -1;
      woman1Arrow = -1;
      woman2Arrow = -1;
      woman3Arrow = -1;
      man1MyMatch = false;
      man2MyMatch = false;
      man3MyMatch = false;
      woman1MyMatch = false;
      woman2MyMatch = false;
      woman3MyMatch = false;
      man1Pick = -1;
      man2Pick = -1;
      man3Pick = -1;
      woman1Pick = -1;
      woman2Pick = -1;
      woman3Pick = -1;
      myManSlot = -1;
      myWomanSlot = -1;
      resultType = 0;
      // Gender only decides which own photo is loaded at the end; the seat matching below uses
      // member numbers.
      boolean isMale = PreferenceStore.getUserGen(instance).equals("M");
      int myNo = PreferenceStore.getUserNo(instance);
      // A seat with dst -1 or 0 made no choice. Worked example: user 11 in man seat 1, manDst1 22,
      // womanNo2 22, womanDst2 11. The second branch matches, so man1Pick and man1Arrow are 1,
      // man1Mutual and man1MyMatch are true, myManSlot is 0 and resultType is 1.
      if (manDst1 != -1 && manDst1 != 0) {
         if (manDst1 != -1 && manDst1 == womanNo1) {
            man1Pick = 0;
            // The pair is mutual when the picked woman's dst equals this man's number; the
            // user-only fields are set only when the user is this man.
            if (womanDst1 == manNo1) {
               man1Mutual = true;
               if (myNo == manNo1) {
                  man1MyMatch = true;
                  man1Highlight = 1;
                  resultType = 1;
                  myManSlot = 0;
               }
            } else if (myNo == manNo1) {
               // The user's pick was not returned: resultType becomes 2, which later allows the
               // message offer.
               man1Highlight = 1;
               myManSlot = 0;
               resultType = 2;
            } else {
               // Another member's one-sided pick stays gray.
               man1Highlight = 0;
            }
            // The arrow index equals the picked seat index.
            man1Arrow = 0;
         } else if (manDst1 != -1 && manDst1 == womanNo2) {
            man1Pick = 1;
            if (womanDst2 == manNo1) {
               man1Mutual = true;
               if (myNo == manNo1) {
                  man1MyMatch = true;
                  myManSlot = 0;
                  resultType = 1;
                  man1Highlight = 1;
               }
            } else if (myNo == manNo1) {
               man1Highlight = 1;
               myManSlot = 0;
               resultType = 2;
            } else {
               man1Highlight = 0;
            }
            man1Arrow = 1;
         } else if (manDst1 != -1 && manDst1 == womanNo3) {
            man1Pick = 2;
            if (womanDst3 == manNo1) {
               man1Mutual = true;
               if (myNo == manNo1) {
                  man1MyMatch = true;
                  man1Highlight = 1;
                  resultType = 1;
                  myManSlot = 0;
               }
            } else if (myNo == manNo1) {
               man1Highlight = 1;
               myManSlot = 0;
               resultType = 2;
            } else {
               man1Highlight = 0;
            }
            man1Arrow = 2;
         } else {
            // The dst matched no woman in the room, so there is no arrow.
            man1Arrow = -1;
         }
      } else if (myNo == manNo1) {
         // The user made no choice: the X marker shows, all woman photos are purged and reset, and
         // resultType stays 0.
         manChoice1X.setVisibility(0);
         clearWomanPhotos();
         resultType = 0;
      }
      // Man seats 2 and 3 repeat the seat 1 steps with their own fields.
      if (manDst2 != -1 && manDst2 != 0) {
         if (manDst2 != -1 && manDst2 == womanNo1) {
            man2Pick = 0;
            if (womanDst1 == manNo2) {
               man2Mutual = true;
               if (myNo == manNo2) {
                  man2MyMatch = true;
                  man2Highlight = 1;
                  myManSlot = 1;
                  resultType = 1;
               }
            } else if (myNo == manNo2) {
               man2Highlight = 1;
               myManSlot = 1;
               resultType = 2;
            } else {
               man2Highlight = 0;
            }
            man2Arrow = 0;
         } else if (manDst2 != -1 && manDst2 == womanNo2) {
            man2Pick = 1;
            if (womanDst2 == manNo2) {
               man2Mutual = true;
               if (myNo == manNo2) {
                  myManSlot = 1;
                  man2Highlight = 1;
                  resultType = 1;
                  man2MyMatch = true;
               }
            } else if (myNo == manNo2) {
               man2Highlight = 1;
               myManSlot = 1;
               resultType = 2;
            } else {
               man2Highlight = 0;
            }
            man2Arrow = 1;
         } else if (manDst2 != -1 && manDst2 == womanNo3) {
            man2Pick = 2;
            if (womanDst3 == manNo2) {
               man2Mutual = true;
               if (myNo == manNo2) {
                  myManSlot = 1;
                  man2Highlight = 1;
                  resultType = 1;
                  man2MyMatch = true;
               }
            } else if (myNo == manNo2) {
               man2Highlight = 1;
               myManSlot = 1;
               resultType = 2;
            } else {
               man2Highlight = 0;
            }
            man2Arrow = 2;
         } else {
            man2Arrow = -1;
         }
      } else if (myNo == manNo2) {
         manChoice2X.setVisibility(0);
         clearWomanPhotos();
         resultType = 0;
      }
      if (manDst3 != -1 && manDst3 != 0) {
         if (manDst3 != -1 && manDst3 == womanNo1) {
            man3Pick = 0;
            if (womanDst1 == manNo3) {
               man3Mutual = true;
               if (myNo == manNo3) {
                  myManSlot = 2;
                  man3Highlight = 1;
                  resultType = 1;
                  man3MyMatch = true;
               }
            } else if (myNo == manNo3) {
               myManSlot = 2;
               resultType = 2;
               man3Highlight = 1;
            } else {
               man3Highlight = 0;
            }
            man3Arrow = 0;
         } else if (manDst3 != -1 && manDst3 == womanNo2) {
            man3Pick = 1;
            if (womanDst2 == manNo3) {
               man3Mutual = true;
               if (myNo == manNo3) {
                  man3Highlight = 1;
                  resultType = 1;
                  man3MyMatch = true;
                  myManSlot = 2;
               }
            } else if (myNo == manNo3) {
               man3Highlight = 1;
               myManSlot = 2;
               resultType = 2;
            } else {
               man3Highlight = 0;
            }
            man3Arrow = 1;
         } else if (manDst3 != -1 && manDst3 == womanNo3) {
            man3Pick = 2;
            if (womanDst3 == manNo3) {
               man3Mutual = true;
               if (myNo == manNo3) {
                  man3MyMatch = true;
                  myManSlot = 2;
                  man3Highlight = 1;
                  resultType = 1;
               }
            } else if (myNo == manNo3) {
               man3Highlight = 1;
               myManSlot = 2;
               resultType = 2;
            } else {
               man3Highlight = 0;
            }
            man3Arrow = 2;
         } else {
            man3Arrow = -1;
         }
      } else if (myNo == manNo3) {
         manChoice3X.setVisibility(0);
         clearWomanPhotos();
         resultType = 0;
      }
      // Woman seats work the same way towards the men's row, except that the user's own seat gets
      // highlight 2.
      if (womanDst1 != -1 && womanDst1 != 0) {
         if (womanDst1 != -1 && womanDst1 == manNo1) {
            woman1Pick = 0;
            if (manDst1 == womanNo1) {
               woman1Mutual = true;
               if (myNo == womanNo1) {
                  woman1MyMatch = true;
                  woman1Highlight = 2;
                  myWomanSlot = 0;
                  resultType = 1;
               }
            } else if (myNo == womanNo1) {
               woman1Highlight = 2;
               myWomanSlot = 0;
               resultType = 2;
            } else {
               woman1Highlight = 0;
            }
            woman1Arrow = 0;
         } else if (womanDst1 != -1 && womanDst1 == manNo2) {
            woman1Pick = 1;
            if (manDst2 == womanNo1) {
               woman1Mutual = true;
               if (myNo == womanNo1) {
                  woman1MyMatch = true;
                  myWomanSlot = 0;
                  woman1Highlight = 2;
                  resultType = 1;
               }
            } else if (myNo == womanNo1) {
               woman1Highlight = 2;
               myWomanSlot = 0;
               resultType = 2;
            } else {
               woman1Highlight = 0;
            }
            woman1Arrow = 1;
         } else if (womanDst1 != -1 && womanDst1 == manNo3) {
            woman1Pick = 2;
            if (manDst3 == womanNo1) {
               woman1Mutual = true;
               if (myNo == womanNo1) {
                  woman1MyMatch = true;
                  myWomanSlot = 0;
                  resultType = 1;
                  woman1Highlight = 2;
               }
            } else if (myNo == womanNo1) {
               woman1Highlight = 2;
               myWomanSlot = 0;
               resultType = 2;
            } else {
               woman1Highlight = 0;
            }
            woman1Arrow = 2;
         } else {
            woman1Arrow = -1;
         }
      } else if (myNo == womanNo1) {
         // A woman who picked nobody sees her X marker, and the men's photos are cleared.
         womanChoice1X.setVisibility(0);
         clearManPhotos();
         resultType = 0;
      }
      if (womanDst2 != -1 && womanDst2 != 0) {
         if (womanDst2 != -1 && womanDst2 == manNo1) {
            woman2Pick = 0;
            if (manDst1 == womanNo2) {
               woman2Mutual = true;
               if (myNo == womanNo2) {
                  woman2MyMatch = true;
                  myWomanSlot = 1;
                  resultType = 1;
                  woman2Highlight = 2;
               }
            } else if (myNo == womanNo2) {
               woman2Highlight = 2;
               myWomanSlot = 1;
               resultType = 2;
            } else {
               woman2Highlight = 0;
            }
            woman2Arrow = 0;
         } else if (womanDst2 != -1 && womanDst2 == manNo2) {
            woman2Pick = 1;
            if (manDst2 == womanNo2) {
               woman2Mutual = true;
               if (myNo == womanNo2) {
                  woman2MyMatch = true;
                  myWomanSlot = 1;
                  resultType = 1;
                  woman2Highlight = 2;
               }
            } else if (myNo == womanNo2) {
               woman2Highlight = 2;
               myWomanSlot = 1;
               resultType = 2;
            } else {
               woman2Highlight = 0;
            }
            woman2Arrow = 1;
         } else if (womanDst2 != -1 && womanDst2 == manNo3) {
            woman2Pick = 2;
            if (manDst3 == womanNo2) {
               woman2Mutual = true;
               if (myNo == womanNo2) {
                  woman2MyMatch = true;
                  myWomanSlot = 1;
                  resultType = 1;
                  woman2Highlight = 2;
               }
            } else if (myNo == womanNo2) {
               woman2Highlight = 2;
               myWomanSlot = 1;
               resultType = 2;
            } else {
               woman2Highlight = 0;
            }
            woman2Arrow = 2;
         } else {
            woman2Arrow = -1;
         }
      } else if (myNo == womanNo2) {
         womanChoice2X.setVisibility(0);
         clearManPhotos();
         resultType = 0;
      }
      if (womanDst3 != -1 && womanDst3 != 0) {
         if (womanDst3 != -1 && womanDst3 == manNo1) {
            woman3Pick = 0;
            if (manDst1 == womanNo3) {
               woman3Mutual = true;
               if (myNo == womanNo3) {
                  woman3MyMatch = true;
                  myWomanSlot = 2;
                  woman3Highlight = 2;
                  resultType = 1;
               }
            } else if (myNo == womanNo3) {
               woman3Highlight = 2;
               resultType = 2;
               myWomanSlot = 2;
            } else {
               woman3Highlight = 0;
            }
            woman3Arrow = 0;
         } else if (womanDst3 != -1 && womanDst3 == manNo2) {
            woman3Pick = 1;
            if (manDst2 == womanNo3) {
               woman3Mutual = true;
               if (myNo == womanNo3) {
                  myWomanSlot = 2;
                  resultType = 1;
                  woman3Highlight = 2;
                  woman3MyMatch = true;
               }
            } else if (myNo == womanNo3) {
               woman3Highlight = 2;
               resultType = 2;
               myWomanSlot = 2;
            } else {
               woman3Highlight = 0;
            }
            woman3Arrow = 1;
         } else if (womanDst3 != -1 && womanDst3 == manNo3) {
            woman3Pick = 2;
            if (manDst3 == womanNo3) {
               woman3Mutual = true;
               if (myNo == womanNo3) {
                  myWomanSlot = 2;
                  resultType = 1;
                  woman3MyMatch = true;
                  woman3Highlight = 2;
               }
            } else if (myNo == womanNo3) {
               woman3Highlight = 2;
               resultType = 2;
               myWomanSlot = 2;
            } else {
               woman3Highlight = 0;
            }
            woman3Arrow = 2;
         } else {
            woman3Arrow = -1;
         }
      } else if (myNo == womanNo3) {
         womanChoice3X.setVisibility(0);
         clearManPhotos();
         resultType = 0;
      }
      // When the user's number matches a seat on their own row, that seat gets its highlight and
      // photo whatever the result.
      if (isMale) {
         if (myNo == manNo1) {
            man1Highlight = 1;
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto(), manImage1, null, glideManager);
         } else if (myNo == manNo2) {
            man2Highlight = 1;
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto(), manImage2, null, glideManager);
         } else if (myNo == manNo3) {
            man3Highlight = 1;
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto(), manImage3, null, glideManager);
         }
      } else if (myNo == womanNo1) {
         woman1Highlight = 2;
         ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto(), womanImage1, null, glideManager);
      } else if (myNo == womanNo2) {
         woman2Highlight = 2;
         ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto(), womanImage2, null, glideManager);
      } else if (myNo == womanNo3) {
         woman3Highlight = 2;
         ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto(), womanImage3, null, glideManager);
      }
      // updateArrows draws the arrows, marks, partner photo and dialogs from the fields set above.
      updateArrows();
   }

   /**
    * Purges the three woman photos from the image cache and puts the numbered placeholders back;
    * it is used when the user's seat made no choice.
    */
   private void clearWomanPhotos() {
      // The cache keys are the base URL plus the photo path, the same strings the loads used.
      if (womanEntries.size() > 0 && womanEntries.get(0).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto());
      }
      if (womanEntries.size() > 0 && womanEntries.get(1).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto());
      }
      if (womanEntries.size() > 0 && womanEntries.get(2).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto());
      }
      // Clearing the bitmap lets the background placeholder show through.
      womanImage1.setImageBitmap(null);
      womanImage2.setImageBitmap(null);
      womanImage3.setImageBitmap(null);
      womanImage1.setBackgroundResource(R.drawable.img_meeting_full_fm_01);
      womanImage2.setBackgroundResource(R.drawable.img_meeting_full_fm_02);
      womanImage3.setBackgroundResource(R.drawable.img_meeting_full_fm_03);
   }

   /**
    * Purges the three man photos and restores their numbered placeholders; it is the male
    * counterpart of clearWomanPhotos.
    */
   private void clearManPhotos() {
      if (manEntries.size() > 0 && manEntries.get(0).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto());
      }
      if (manEntries.size() > 0 && manEntries.get(1).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto());
      }
      if (manEntries.size() > 0 && manEntries.get(2).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto());
      }
      manImage1.setImageBitmap(null);
      manImage2.setImageBitmap(null);
      manImage3.setImageBitmap(null);
      manImage1.setBackgroundResource(R.drawable.img_meeting_full_m_01);
      manImage2.setBackgroundResource(R.drawable.img_meeting_full_m_02);
      manImage3.setBackgroundResource(R.drawable.img_meeting_full_m_03);
   }

   // Draws the choice arrows of the result and opens the success or message dialog
   private void updateArrows() {
      // Captured as final for use in the dialog listeners below.
      final boolean isMale = PreferenceStore.getUserGen(instance).equals("M");
      // Each seat with a pick shows its arrow and starts with its mark hidden.
      if (man1Arrow != -1) {
         manSelect1Arrows[man1Arrow].setVisibility(0);
         manChoiceMarks[0].setVisibility(4);
         // The user's own mutual pair: the mark shows and the arrow turns mint.
         if (man1Mutual && man1MyMatch) {
            manChoiceMarks[0].setVisibility(0);
            man1Highlight = 1;
         } else if (man1Mutual) {
            // Another man's mutual pair is lit only when it points at the user's own woman seat.
            // Example: the user is in woman seat 2 (myWomanSlot 1) and man seat 1 is mutual with
            // her, so man1Arrow 1 matches and the mark shows. A male user has myWomanSlot -1, so
            // no case here matches.
            if (man1Arrow == 0 && myWomanSlot == 0) {
               manChoiceMarks[0].setVisibility(0);
               man1Highlight = 1;
            } else if (man1Arrow == 0 && myWomanSlot == 1) {
               man1Highlight = 0;
            } else if (man1Arrow == 0 && myWomanSlot == 2) {
               man1Highlight = 0;
            } else if (man1Arrow == 1 && myWomanSlot == 0) {
               man1Highlight = 0;
            } else if (man1Arrow == 1 && myWomanSlot == 1) {
               manChoiceMarks[0].setVisibility(0);
               man1Highlight = 1;
            } else if (man1Arrow == 1 && myWomanSlot == 2) {
               man1Highlight = 0;
            } else if (man1Arrow == 2 && myWomanSlot == 0) {
               man1Highlight = 0;
            } else if (man1Arrow == 2 && myWomanSlot == 1) {
               man1Highlight = 0;
            } else if (man1Arrow == 2 && myWomanSlot == 2) {
               manChoiceMarks[0].setVisibility(0);
               man1Highlight = 1;
            }
         }
         // The arrow is gray when the highlight is 0 and mint otherwise, using the same pair table
         // as showSlotArrow. The user's own one-sided arrow is mint because showResultState gave
         // it a highlight.
         if (man1Arrow == 0) {
            manSelect1Arrows[man1Arrow].setBackgroundResource(man1Highlight == 0 ? R.drawable.arrow_gray_up_01
                  : R.drawable.arrow_mint_01);
         } else if (man1Arrow == 1) {
            manSelect1Arrows[man1Arrow].setBackgroundResource(man1Highlight == 0 ? R.drawable.arrow_gray_up_03
                  : R.drawable.arrow_mint_03);
         } else if (man1Arrow == 2) {
            manSelect1Arrows[man1Arrow].setBackgroundResource(man1Highlight == 0 ? R.drawable.arrow_gray_up_04
                  : R.drawable.arrow_mint_04);
         }
      }
      // Man seats 2 and 3 apply the same rules.
      if (man2Arrow != -1) {
         manSelect2Arrows[man2Arrow].setVisibility(0);
         manChoiceMarks[1].setVisibility(4);
         if (man2Mutual && man2MyMatch) {
            manChoiceMarks[1].setVisibility(0);
            man2Highlight = 1;
         } else if (man2Mutual) {
            if (man2Arrow == 0 && myWomanSlot == 0) {
               manChoiceMarks[1].setVisibility(0);
               man2Highlight = 1;
            } else if (man2Arrow == 0 && myWomanSlot == 1) {
               man2Highlight = 0;
            } else if (man2Arrow == 0 && myWomanSlot == 2) {
               man2Highlight = 0;
            } else if (man2Arrow == 1 && myWomanSlot == 0) {
               man2Highlight = 0;
            } else if (man2Arrow == 1 && myWomanSlot == 1) {
               manChoiceMarks[1].setVisibility(0);
               man2Highlight = 1;
            } else if (man2Arrow == 1 && myWomanSlot == 2) {
               man2Highlight = 0;
            } else if (man2Arrow == 2 && myWomanSlot == 0) {
               man2Highlight = 0;
            } else if (man2Arrow == 2 && myWomanSlot == 1) {
               man2Highlight = 0;
            } else if (man2Arrow == 2 && myWomanSlot == 2) {
               manChoiceMarks[1].setVisibility(0);
               man2Highlight = 1;
            }
         }
         if (man2Arrow == 0) {
            manSelect2Arrows[man2Arrow].setBackgroundResource(man2Highlight == 0 ? R.drawable.arrow_gray_up_02
                  : R.drawable.arrow_mint_02);
         } else if (man2Arrow == 1) {
            manSelect2Arrows[man2Arrow].setBackgroundResource(man2Highlight == 0 ? R.drawable.arrow_gray_up_01
                  : R.drawable.arrow_mint_01);
         } else if (man2Arrow == 2) {
            manSelect2Arrows[man2Arrow].setBackgroundResource(man2Highlight == 0 ? R.drawable.arrow_gray_up_03
                  : R.drawable.arrow_mint_03);
         }
      }
      if (man3Arrow != -1) {
         manSelect3Arrows[man3Arrow].setVisibility(0);
         manChoiceMarks[2].setVisibility(4);
         if (man3Mutual && man3MyMatch) {
            manChoiceMarks[2].setVisibility(0);
            man3Highlight = 1;
         } else if (man3Mutual) {
            if (man3Arrow == 0 && myWomanSlot == 0) {
               manChoiceMarks[2].setVisibility(0);
               man3Highlight = 1;
            } else if (man3Arrow == 0 && myWomanSlot == 1) {
               man3Highlight = 0;
            } else if (man3Arrow == 0 && myWomanSlot == 2) {
               man3Highlight = 0;
            } else if (man3Arrow == 1 && myWomanSlot == 0) {
               man3Highlight = 0;
            } else if (man3Arrow == 1 && myWomanSlot == 1) {
               manChoiceMarks[2].setVisibility(0);
               man3Highlight = 1;
            } else if (man3Arrow == 1 && myWomanSlot == 2) {
               man3Highlight = 0;
            } else if (man3Arrow == 2 && myWomanSlot == 0) {
               man3Highlight = 0;
            } else if (man3Arrow == 2 && myWomanSlot == 1) {
               man3Highlight = 0;
            } else if (man3Arrow == 2 && myWomanSlot == 2) {
               manChoiceMarks[2].setVisibility(0);
               man3Highlight = 1;
            }
         }
         if (man3Arrow == 0) {
            manSelect3Arrows[man3Arrow].setBackgroundResource(man3Highlight == 0 ? R.drawable.arrow_gray_up_05
                  : R.drawable.arrow_mint_05);
         } else if (man3Arrow == 1) {
            manSelect3Arrows[man3Arrow].setBackgroundResource(man3Highlight == 0 ? R.drawable.arrow_gray_up_02
                  : R.drawable.arrow_mint_02);
         } else if (man3Arrow == 2) {
            manSelect3Arrows[man3Arrow].setBackgroundResource(man3Highlight == 0 ? R.drawable.arrow_gray_up_01
                  : R.drawable.arrow_mint_01);
         }
      }
      // Woman arrows use myManSlot in the same way, with the gray down and pink drawables.
      if (woman1Arrow != -1) {
         womanSelect1Arrows[woman1Arrow].setVisibility(0);
         womanChoiceMarks[0].setVisibility(4);
         if (woman1Mutual && woman1MyMatch) {
            womanChoiceMarks[0].setVisibility(0);
            woman1Highlight = 1;
         } else if (woman1Mutual) {
            // Example: a male user in man seat 1 (myManSlot 0) and woman seat 1 mutual with him.
            // woman1Arrow 0 matches, so her mark shows and her arrow turns pink.
            if (woman1Arrow == 0 && myManSlot == 0) {
               womanChoiceMarks[0].setVisibility(0);
               woman1Highlight = 1;
            } else if (woman1Arrow == 0 && myManSlot == 1) {
               woman1Highlight = 0;
            } else if (woman1Arrow == 0 && myManSlot == 2) {
               woman1Highlight = 0;
            } else if (woman1Arrow == 1 && myManSlot == 0) {
               woman1Highlight = 0;
            } else if (woman1Arrow == 1 && myManSlot == 1) {
               womanChoiceMarks[0].setVisibility(0);
               woman1Highlight = 1;
            } else if (woman1Arrow == 1 && myManSlot == 2) {
               woman1Highlight = 0;
            } else if (woman1Arrow == 2 && myManSlot == 0) {
               woman1Highlight = 0;
            } else if (woman1Arrow == 2 && myManSlot == 1) {
               woman1Highlight = 0;
            } else if (woman1Arrow == 2 && myManSlot == 2) {
               womanChoiceMarks[0].setVisibility(0);
               woman1Highlight = 1;
            }
         }
         if (woman1Arrow == 0) {
            // Own-seat highlight 2 from showResultState also counts as non-zero, so the user's own
            // one-sided arrow is pink.
            womanSelect1Arrows[woman1Arrow].setBackgroundResource(woman1Highlight == 0 ? R.drawable.arrow_gray_down_01
                  : R.drawable.arrow_pink_01);
         } else if (woman1Arrow == 1) {
            womanSelect1Arrows[woman1Arrow].setBackgroundResource(woman1Highlight == 0 ? R.drawable.arrow_gray_down_02
                  : R.drawable.arrow_pink_02);
         } else if (woman1Arrow == 2) {
            womanSelect1Arrows[woman1Arrow].setBackgroundResource(woman1Highlight == 0 ? R.drawable.arrow_gray_down_05
                  : R.drawable.arrow_pink_05);
         }
      }
      if (woman2Arrow != -1) {
         womanSelect2Arrows[woman2Arrow].setVisibility(0);
         womanChoiceMarks[1].setVisibility(4);
         if (woman2Mutual && woman2MyMatch) {
            womanChoiceMarks[1].setVisibility(0);
            woman2Highlight = 1;
         } else if (woman2Mutual) {
            if (woman2Arrow == 0 && myManSlot == 0) {
               womanChoiceMarks[1].setVisibility(0);
               woman2Highlight = 1;
            } else if (woman2Arrow == 0 && myManSlot == 1) {
               woman2Highlight = 0;
            } else if (woman2Arrow == 0 && myManSlot == 2) {
               woman2Highlight = 0;
            } else if (woman2Arrow == 1 && myManSlot == 0) {
               woman2Highlight = 0;
            } else if (woman2Arrow == 1 && myManSlot == 1) {
               womanChoiceMarks[1].setVisibility(0);
               woman2Highlight = 1;
            } else if (woman2Arrow == 1 && myManSlot == 2) {
               woman2Highlight = 0;
            } else if (woman2Arrow == 2 && myManSlot == 0) {
               woman2Highlight = 0;
            } else if (woman2Arrow == 2 && myManSlot == 1) {
               woman2Highlight = 0;
            } else if (woman2Arrow == 2 && myManSlot == 2) {
               womanChoiceMarks[1].setVisibility(0);
               woman2Highlight = 1;
            }
         }
         if (woman2Arrow == 0) {
            womanSelect2Arrows[woman2Arrow].setBackgroundResource(woman2Highlight == 0 ? R.drawable.arrow_gray_down_03
                  : R.drawable.arrow_pink_03);
         } else if (woman2Arrow == 1) {
            womanSelect2Arrows[woman2Arrow].setBackgroundResource(woman2Highlight == 0 ? R.drawable.arrow_gray_down_01
                  : R.drawable.arrow_pink_01);
         } else if (woman2Arrow == 2) {
            womanSelect2Arrows[woman2Arrow].setBackgroundResource(woman2Highlight == 0 ? R.drawable.arrow_gray_down_02
                  : R.drawable.arrow_pink_02);
         }
      }
      if (woman3Arrow != -1) {
         womanSelect3Arrows[woman3Arrow].setVisibility(0);
         womanChoiceMarks[2].setVisibility(4);
         if (woman3Mutual && woman3MyMatch) {
            womanChoiceMarks[2].setVisibility(0);
            woman3Highlight = 1;
         } else if (woman3Mutual) {
            if (woman3Arrow == 0 && myManSlot == 0) {
               womanChoiceMarks[2].setVisibility(0);
               woman3Highlight = 1;
            } else if (woman3Arrow == 0 && myManSlot == 1) {
               woman3Highlight = 0;
            } else if (woman3Arrow == 0 && myManSlot == 2) {
               woman3Highlight = 0;
            } else if (woman3Arrow == 1 && myManSlot == 0) {
               woman3Highlight = 0;
            } else if (woman3Arrow == 1 && myManSlot == 1) {
               womanChoiceMarks[2].setVisibility(0);
               woman3Highlight = 1;
            } else if (woman3Arrow == 1 && myManSlot == 2) {
               woman3Highlight = 0;
            } else if (woman3Arrow == 2 && myManSlot == 0) {
               woman3Highlight = 0;
            } else if (woman3Arrow == 2 && myManSlot == 1) {
               woman3Highlight = 0;
            } else if (woman3Arrow == 2 && myManSlot == 2) {
               womanChoiceMarks[2].setVisibility(0);
               woman3Highlight = 1;
            }
         }
         if (woman3Arrow == 0) {
            womanSelect3Arrows[woman3Arrow].setBackgroundResource(woman3Highlight == 0 ? R.drawable.arrow_gray_down_04
                  : R.drawable.arrow_pink_04);
         } else if (woman3Arrow == 1) {
            womanSelect3Arrows[woman3Arrow].setBackgroundResource(woman3Highlight == 0 ? R.drawable.arrow_gray_down_03
                  : R.drawable.arrow_pink_03);
         } else if (woman3Arrow == 2) {
            womanSelect3Arrows[woman3Arrow].setBackgroundResource(woman3Highlight == 0 ? R.drawable.arrow_gray_down_01
                  : R.drawable.arrow_pink_01);
         }
      }
      // No seat is a mutual match for the user: open result dialogs are closed, and the message
      // offer may follow.
      if (!man1MyMatch && !man2MyMatch && !man3MyMatch && !woman1MyMatch && !woman2MyMatch && !woman3MyMatch) {
         // Dismissed first so that a later result pass does not leave a stale dialog open.
         if (successDialog != null && successDialog.isShowing()) {
            Log.e("TAG", "mMeetingSuccessOkAlertDialog");
            successDialog.dismiss();
         }
         if (messageInputDialog != null && messageInputDialog.isShowing()) {
            Log.e("TAG", "mMeetingRealSendAlertDialog");
            messageInputDialog.dismiss();
         }
         // The offer appears only when no message was sent this round, the parent
         // RealMeetingActivity exists with getTabHost2 on tab 0, and resultType is 2, meaning the
         // user chose but was not chosen back.
         if (!PreferenceStore.isSendHeart(instance) && RealMeetingActivity.getInstance() != null && RealMeetingActivity.getInstance().getTabHost2().getCurrentTab() == 0
               && resultType == 2) {
            // The no-match variant of the result dialog gets N.
            successDialog = new MeetingSuccessDialog(instance, "N");
            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface di) {
                  // Confirming leads to the message dialog for the member the user picked.
                  if (successDialog.isConfirmed()) {
                     // The photo path is looked up and only logged.
                     String photo = "";
                     if (isMale) {
                        if (myManSlot != -1) {
                           // Finds the user's target through the seat index. Example: a user in
                           // man seat 2 (myManSlot 1) with man2Pick 2 reads womanEntries.get(2).
                           photo = myManSlot == 0
                                 ? womanEntries.get(man1Pick).getPhoto()
                                 : myManSlot == 1
                                 ? womanEntries.get(man2Pick).getPhoto()
                                 : womanEntries.get(man3Pick).getPhoto();
                        }
                     } else if (myWomanSlot != -1) {
                        photo = myWomanSlot == 0
                              ? manEntries.get(woman1Pick).getPhoto()
                              : myWomanSlot == 1
                              ? manEntries.get(woman2Pick).getPhoto()
                              : manEntries.get(woman3Pick).getPhoto();
                     }
                     Log.d("TAG", "photo:" + photo);
                     // resultType 2 is set only together with myManSlot or myWomanSlot and a pick,
                     // so this number is filled whenever the offer appears.
                     String targetNo = "";
                     if (isMale) {
                        if (myManSlot != -1) {
                           targetNo = myManSlot == 0
                                 ? womanEntries.get(man1Pick).getMemNo()
                                 : myManSlot == 1
                                 ? womanEntries.get(man2Pick).getMemNo()
                                 : womanEntries.get(man3Pick).getMemNo();
                        }
                     } else if (myWomanSlot != -1) {
                        targetNo = myWomanSlot == 0
                              ? manEntries.get(woman1Pick).getMemNo()
                              : myWomanSlot == 1
                              ? manEntries.get(woman2Pick).getMemNo()
                              : manEntries.get(woman3Pick).getMemNo();
                     }
                     // The dialog receives the target's member number as an Integer.
                     messageInputDialog = new MessageInputDialog(instance, Integer.valueOf(targetNo));
                     messageInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface inputDi) {
                           // Only a confirmed input sends a message; the receiver is looked up
                           // again from the same seat fields at that moment.
                           if (messageInputDialog.isConfirmed()) {
                              String receiverNo = "";
                              if (isMale) {
                                 if (myManSlot != -1) {
                                    receiverNo = myManSlot == 0
                                          ? womanEntries.get(man1Pick).getMemNo()
                                          : myManSlot == 1
                                          ? womanEntries.get(man2Pick).getMemNo()
                                          : womanEntries.get(man3Pick).getMemNo();
                                 }
                              } else if (myWomanSlot != -1) {
                                 receiverNo = myWomanSlot == 0
                                       ? manEntries.get(woman1Pick).getMemNo()
                                       : myWomanSlot == 1
                                       ? manEntries.get(woman2Pick).getMemNo()
                                       : manEntries.get(woman3Pick).getMemNo();
                              }
                              // Sends the typed message through rtm.send.msg; sendMessageHandler
                              // shows the outcome and marks the send as done.
                              requestSendMessage(Integer.valueOf(receiverNo).intValue(),
                                    messageInputDialog.message);
                           }
                        }
                     });
                     messageInputDialog.show();
                  }
               }
            });
            successDialog.show();
         }
      } else {
         // The user has a mutual match: the partner's photo loads into the partner's card on the
         // other row.
         if (isMale) {
            if (myManSlot == 0) {
               if (man1Pick != -1) {
                  // Example: man1Pick 1 loads womanEntries.get(1) into womanImage2.
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(man1Pick).getPhoto(), man1Pick == 0 ? womanImage1 : man1Pick == 1 ? womanImage2 : womanImage3,
                        null, glideManager);
               }
            } else if (myManSlot == 1) {
               if (man2Pick != -1) {
                  ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(man2Pick).getPhoto(), man2Pick == 0 ? womanImage1 : man2Pick == 1 ? womanImage2 : womanImage3,
                        null, glideManager);
               }
            } else if (myManSlot == 2 && man3Pick != -1) {
               ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + womanEntries.get(man3Pick).getPhoto(), man3Pick == 0 ? womanImage1 : man3Pick == 1 ? womanImage2 : womanImage3, null,
                     glideManager);
            }
         } else if (myWomanSlot == 0) {
            if (woman1Pick != -1) {
               ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(woman1Pick).getPhoto(), woman1Pick == 0 ? manImage1 : woman1Pick == 1 ? manImage2 : manImage3, null, glideManager);
            }
         } else if (myWomanSlot == 1) {
            if (woman2Pick != -1) {
               ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(woman2Pick).getPhoto(), woman2Pick == 0 ? manImage1 : woman2Pick == 1 ? manImage2 : manImage3, null, glideManager);
            }
         } else if (myWomanSlot == 2 && woman3Pick != -1) {
            ImageDownloader.loadImage(this, HttpProtocol.getBaseUrl(this) + manEntries.get(woman3Pick).getPhoto(), woman3Pick == 0 ? manImage1 : woman3Pick == 1 ? manImage2 : manImage3, null, glideManager);
         }
         // Any previous result dialog is closed before a new one is built.
         if (successDialog != null && successDialog.isShowing()) {
            Log.e("TAG", "mMeetingSuccessOkAlertDialog");
            successDialog.dismiss();
         }
         // Shown only while the parent exists and getTabHost2 reports tab 0.
         if (RealMeetingActivity.getInstance() != null && RealMeetingActivity.getInstance().getTabHost2().getCurrentTab() == 0) {
            // The match variant of the result dialog gets Y.
            successDialog = new MeetingSuccessDialog(instance, "Y");
            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface di) {
                  // Confirming switches the parent to tab 1.
                  if (successDialog.isConfirmed() && RealMeetingActivity.getInstance() != null) {
                     RealMeetingActivity.getInstance().selectTab(1);
                  }
               }
            });
            successDialog.show();
         }
      }
   }

   /**
    * Resets the view state and photos but keeps the lists. clearAllPhotos needs the entries for
    * its cache keys, so a caller that also wants clearLists should call that after this.
    */
   public void reload() {
      initViews();
      clearAllPhotos();
   }

   /**
    * Drops all seat entries; the next room response fills them again.
    */
   public void clearLists() {
      manEntries.clear();
      womanEntries.clear();
   }

   /**
    * Each return to the screen stops the result countdown, resets the board and polls with a
    * progress indicator.
    */
   @Override
   protected void onResume() {
      super.onResume();
      Log.d("trace", "isRealMeetingEnd:" + isRealMeetingEnd);
      refresh();
      // true shows progress for this poll; the other polls here pass false.
      requestRoomState(true);
   }

   private void stopAndClear() {
      stopResultTimer();
      manEntries.clear();
      womanEntries.clear();
   }

   /**
    * The order matters: the result timer stops first, so its reload tick cannot fire in the middle
    * of the reset. Photos are purged while the lists still hold their paths, and only then are the
    * lists emptied. The choice and wait countdowns are not stopped here.
    */
   public void refresh() {
      stopResultTimer();
      initViews();
      clearAllPhotos();
      manEntries.clear();
      womanEntries.clear();
   }

   /**
    * Purges every seat photo from the image cache and shows the empty-seat drawables; when the
    * lists are empty only the view reset happens.
    */
   private void clearAllPhotos() {
      if (manEntries.size() > 0 && manEntries.get(0).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + manEntries.get(0).getPhoto());
      }
      if (manEntries.size() > 0 && manEntries.get(1).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + manEntries.get(1).getPhoto());
      }
      if (manEntries.size() > 0 && manEntries.get(2).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + manEntries.get(2).getPhoto());
      }
      if (womanEntries.size() > 0 && womanEntries.get(0).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + womanEntries.get(0).getPhoto());
      }
      if (womanEntries.size() > 0 && womanEntries.get(1).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + womanEntries.get(1).getPhoto());
      }
      if (womanEntries.size() > 0 && womanEntries.get(2).getPhoto().length() > 0) {
         ImageCache.removeFromCache(HttpProtocol.getBaseUrl(this) + womanEntries.get(2).getPhoto());
      }
      manImage1.setImageBitmap(null);
      manImage2.setImageBitmap(null);
      manImage3.setImageBitmap(null);
      womanImage1.setImageBitmap(null);
      womanImage2.setImageBitmap(null);
      womanImage3.setImageBitmap(null);
      // Unlike clearWomanPhotos and clearManPhotos, this uses the empty drawables rather than the
      // numbered placeholders.
      manImage1.setBackgroundResource(R.drawable.img_meeting_empty_02);
      manImage2.setBackgroundResource(R.drawable.img_meeting_empty_02);
      manImage3.setBackgroundResource(R.drawable.img_meeting_empty_02);
      womanImage1.setBackgroundResource(R.drawable.img_meeting_empty_01);
      womanImage2.setBackgroundResource(R.drawable.img_meeting_empty_01);
      womanImage3.setBackgroundResource(R.drawable.img_meeting_empty_01);
   }

   /**
    * false disables all six cards. true enables only the row the user picks from: the women's
    * cards for a male user and the men's cards otherwise.
    */
   private void setCardsEnabled(boolean enabled) {
      if (!enabled) {
         womanLayout1.setEnabled(false);
         womanLayout2.setEnabled(false);
         womanLayout3.setEnabled(false);
         manLayout1.setEnabled(false);
         manLayout2.setEnabled(false);
         manLayout3.setEnabled(false);
      } else if (PreferenceStore.getUserGen(instance).equals("M")) {
         womanLayout1.setEnabled(true);
         womanLayout2.setEnabled(true);
         womanLayout3.setEnabled(true);
      } else {
         manLayout1.setEnabled(true);
         manLayout2.setEnabled(true);
         manLayout3.setEnabled(true);
      }
   }

   /**
    * Sends the user's pick to rtm.choice with the device id, the user's number, the target's
    * number and the room index, without a progress indicator.
    */
   private void requestChoice(int slot, String targetNo) {
      // Stored before the request, so choiceHandler knows which card was picked when the answer
      // arrives.
      selectedSlot = slot;
      HttpProtocol protocol = new HttpProtocol(this);
      protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
      protocol.setShowProgress(false);
      protocol.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
      protocol.addParam("dst_no", "" + targetNo);
      protocol.addParam("room_idx", "" + roomIdx);
      // Success and error go to the same handler.
      protocol.setSuccessHandler(choiceHandler);
      protocol.setErrorHandler(choiceHandler);
      protocol.request("rtm.choice");
   }

   /**
    * Polls the room with rtm. Each response goes to a new RoomStateHandler, which forwards it to
    * handleRoomState.
    */
   public void requestRoomState(boolean showProgress) {
      // The protocol is built with the parent activity as its Context, unlike the other requests.
      HttpProtocol protocol = new HttpProtocol(getParent());
      protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
      if (showProgress) {
         protocol.setShowProgress(true);
      } else {
         protocol.setShowProgress(false);
      }
      protocol.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
      // Success and error get two separate handler objects, each holding only a weak reference to
      // this activity.
      protocol.setSuccessHandler(new RoomStateHandler(this));
      protocol.setErrorHandler(new RoomStateHandler(this));
      protocol.request("rtm");
   }

   /**
    * Sends a message to a member after a one-sided result, tagged with from_send rt_fail.
    */
   private void requestSendMessage(int targetNo, String content) {
      HttpProtocol protocol = new HttpProtocol(this);
      protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
      protocol.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
      protocol.addParam("dst_no", "" + targetNo);
      protocol.addParam("from_send", "rt_fail");
      protocol.addParam("content", "" + content);
      protocol.setSuccessHandler(sendMessageHandler);
      protocol.setErrorHandler(sendMessageHandler);
      protocol.request("rtm.send.msg");
   }

   /**
    * Sends rtm.join for the current room; joinHandler receives success and joinFailHandler
    * receives errors.
    */
   private void requestJoin() {
      HttpProtocol protocol = new HttpProtocol(this);
      protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
      protocol.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
      protocol.addParam("room_idx", "" + roomIdx);
      // The flag is added only once the user has consented.
      if (autoJoin) {
         protocol.addParam("is_auto_join", "true");
      }
      protocol.setSuccessHandler(joinHandler);
      protocol.setErrorHandler(joinFailHandler);
      protocol.request("rtm.join");
   }

   /**
    * Records the user's auto-join consent with yn_join Y. No handler is set, so the response is
    * not read here.
    */
   private void requestAutoJoinAgree() {
      HttpProtocol protocol = new HttpProtocol(instance);
      protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
      protocol.addParam("mem_no", "" + PreferenceStore.getUserNo(instance));
      protocol.addParam("yn_join", "Y");
      protocol.request("set.rtm.auto.join.agree");
   }

   /**
    * Applies one rtm response: the membership flag first, then the room info and seats when result
    * is true, then the state branch. Any exception, such as a missing seat key or a non-numeric
    * number, is caught at the bottom and skips the rest.
    */
   private void handleRoomState(Message message) {
      try {
         JSONObject obj = (JSONObject) message.obj;
         // needFullMember is true only when need_fam is present and true, and it is stored in
         // PreferenceStore either way.
         if (!obj.isNull("need_fam") && obj.getBoolean("need_fam")) {
            needFullMember = obj.getBoolean("need_fam");
         } else {
            needFullMember = false;
         }
         PreferenceStore.setLifeMember(this, needFullMember);
         // With a false result no fields are read, but the state branch below still runs on the
         // previous state and the current lists.
         if (obj.getBoolean("result")) {
            JSONObject listJson;
            if (!obj.isNull("list")) {
               listJson = obj.getJSONObject("list");
            } else {
               listJson = null;
            }
            JSONObject infoJson;
            if (!obj.isNull("info")) {
               infoJson = obj.getJSONObject("info");
            } else {
               infoJson = null;
            }
            if (infoJson != null) {
               // room_idx, open_date, state, is_auto_join, wait_min and is_join keep their old
               // values when missing, and all room fields keep them when info itself is absent.
               if (!infoJson.isNull("room_idx")) {
                  roomIdx = infoJson.getInt("room_idx");
               }
               if (!infoJson.isNull("open_date")) {
                  openDate = infoJson.getString("open_date");
               }
               // Reset to null when missing, so startResultTimer then gets 0 and schedules
               // nothing.
               if (!infoJson.isNull("result_time")) {
                  resultTime = infoJson.getString("result_time");
               } else {
                  resultTime = null;
               }
               // Reset to null when missing, so showSelectState keeps the running countdown
               // instead of restarting it.
               if (!infoJson.isNull("expire_time")) {
                  expireTime = infoJson.getString("expire_time");
               } else {
                  expireTime = null;
               }
               Log.d("TAG", "mStateIdx1:" + state);
               // Logged before and after, so a change of state shows in the log.
               if (!infoJson.isNull("state")) {
                  state = infoJson.getString("state");
               }
               Log.d("TAG", "mStateIdx:" + state);
               // is_open becomes false whenever it is missing or null.
               if (!infoJson.isNull("is_open")) {
                  if (infoJson.has("is_open")) {
                     isOpen = infoJson.getBoolean("is_open");
                  } else {
                     isOpen = false;
                  }
               } else {
                  isOpen = false;
               }
               if (!infoJson.isNull("is_auto_join") && infoJson.has("is_auto_join")) {
                  autoJoin = infoJson.getBoolean("is_auto_join");
               }
               if (!infoJson.isNull("wait_min") && infoJson.has("wait_min")) {
                  waitMin = infoJson.getString("wait_min");
               }
               if (!infoJson.isNull("is_join") && infoJson.has("is_join")) {
                  isJoined = infoJson.getBoolean("is_join");
               }
            }
            // list holds M and F objects, each keyed 1, 2 and 3. The org.json getJSONObject throws
            // for a missing key, which lands in the catch before the state branch.
            if (listJson != null && listJson.length() > 0) {
               JSONObject menJson = listJson.getJSONObject("M");
               JSONObject womenJson = listJson.getJSONObject("F");
               if (menJson != null) {
                  JSONObject first = menJson.getJSONObject("1");
                  JSONObject second = menJson.getJSONObject("2");
                  JSONObject third = menJson.getJSONObject("3");
                  if (first != null) {
                     // Entries are appended in key order 1, 2, 3, so list index 0 to 2 stands for
                     // seat 1 to 3. mphoto is a path that callers prefix with the base URL.
                     MaleRoomEntry entry = new MaleRoomEntry();
                     entry.setMemNo(first.getString("mem_no"));
                     entry.setDstNo(first.getString("dst_no"));
                     entry.setPhoto(first.getString("mphoto"));
                     entry.setMemberClass(!first.isNull("mem_class") ? first.getString("mem_class") : null);
                     entry.setMemberClass(!first.isNull("dst_class") ? first.getString("dst_class") : null);
                     manEntries.add(entry);
                  }
                  if (second != null) {
                     MaleRoomEntry entry = new MaleRoomEntry();
                     entry.setMemNo(second.getString("mem_no"));
                     entry.setDstNo(second.getString("dst_no"));
                     entry.setPhoto(second.getString("mphoto"));
                     entry.setMemberClass(!second.isNull("mem_class") ? second.getString("mem_class") : null);
                     entry.setMemberClass(!second.isNull("dst_class") ? second.getString("dst_class") : null);
                     manEntries.add(entry);
                  }
                  if (third != null) {
                     MaleRoomEntry entry = new MaleRoomEntry();
                     entry.setMemNo(third.getString("mem_no"));
                     entry.setDstNo(third.getString("dst_no"));
                     entry.setPhoto(third.getString("mphoto"));
                     entry.setMemberClass(!third.isNull("mem_class") ? third.getString("mem_class") : null);
                     entry.setMemberClass(!third.isNull("dst_class") ? third.getString("dst_class") : null);
                     manEntries.add(entry);
                  }
               }
               // Women are parsed the same way into womanEntries.
               if (womenJson != null) {
                  JSONObject first = womenJson.getJSONObject("1");
                  JSONObject second = womenJson.getJSONObject("2");
                  JSONObject third = womenJson.getJSONObject("3");
                  if (first != null) {
                     FemaleRoomEntry entry = new FemaleRoomEntry();
                     entry.setMemNo(first.getString("mem_no"));
                     entry.setDstNo(first.getString("dst_no"));
                     entry.setPhoto(first.getString("mphoto"));
                     entry.setMemberClass(!first.isNull("mem_class") ? first.getString("mem_class") : null);
                     entry.setMemberClass(!first.isNull("dst_class") ? first.getString("dst_class") : null);
                     womanEntries.add(entry);
                  }
                  if (second != null) {
                     FemaleRoomEntry entry = new FemaleRoomEntry();
                     entry.setMemNo(second.getString("mem_no"));
                     entry.setDstNo(second.getString("dst_no"));
                     entry.setPhoto(second.getString("mphoto"));
                     entry.setMemberClass(!second.isNull("mem_class") ? second.getString("mem_class") : null);
                     entry.setMemberClass(!second.isNull("dst_class") ? second.getString("dst_class") : null);
                     womanEntries.add(entry);
                  }
                  if (third != null) {
                     FemaleRoomEntry entry = new FemaleRoomEntry();
                     entry.setMemNo(third.getString("mem_no"));
                     entry.setDstNo(third.getString("dst_no"));
                     entry.setPhoto(third.getString("mphoto"));
                     entry.setMemberClass(!third.isNull("mem_class") ? third.getString("mem_class") : null);
                     entry.setMemberClass(!third.isNull("dst_class") ? third.getString("dst_class") : null);
                     womanEntries.add(entry);
                  }
               }
            }
         }
         // State 1, waiting: sets the wait minutes, closes open dialogs, disables the cards,
         // redraws the photos, clears the round's send and choice flags, updates the labels, stops
         // the choice countdown and starts the wait countdown.
         if (state.equals("1")) {
            // Set before updateStateViews, which writes it to the label.
            waitMinutes = Util.toInt(waitMin);
            // Dialogs from the previous round are closed when the room goes back to waiting.
            if (successDialog != null && successDialog.isShowing()) {
               Log.e("TAG", "mMeetingSuccessOkAlertDialog");
               successDialog.dismiss();
            }
            if (profileDialog != null && profileDialog.isShowing()) {
               Log.e("TAG", "mMeetingSuccessOkAlertDialog");
               profileDialog.dismiss();
            }
            if (messageInputDialog != null && messageInputDialog.isShowing()) {
               Log.e("TAG", "mMeetingSuccessOkAlertDialog");
               messageInputDialog.dismiss();
            }
            // The cards are disabled before bindPhotos, which may enable the picking row again.
            setCardsEnabled(false);
            roomLineImage.setVisibility(0);
            roomLineImage.setBackgroundResource(R.drawable.img_meeting_line);
            bindPhotos(state);
            // The send and choice flags restart for the new round, so the message offer and card
            // picks become available again; bindPhotos ran first, so this -1 is the value that
            // stays.
            PreferenceStore.setSendHeart(instance, false);
            PreferenceStore.setChoiceIdx(instance, -1);
            updateStateViews("1");
            // A choice countdown left over from state 2 is stopped before the wait countdown
            // starts.
            stopSelectTimer();
            startWaitTimer();
         } else if (state.equals("2")) {
            roomLineImage.setVisibility(0);
            roomLineImage.setBackgroundResource(R.drawable.img_meeting_line);
            bindPhotos(state);
            updateStateViews("2");
            showSelectState();
         } else if (state.equals("3")) {
            roomLineImage.setVisibility(4);
            Log.v("TAG", "\uacb0\uacfc \ubcf4\ub294\uc911");
            bindPhotos(state);
            updateStateViews("3");
            // The cards are disabled so that no pick can be sent while the result shows.
            setCardsEnabled(false);
            stopSelectTimer();
            showResultState();
            // result_time is in seconds, and an empty or missing value gives 0, so no reload is
            // scheduled. Example: 10 reloads the room about 15 seconds later.
            startResultTimer(resultTime != null && resultTime.length() > 0 ? Integer.valueOf(resultTime).intValue() : 0);
         } else if (!state.equals("4")) {
            setContentView(R.layout.activity_realmeeting_list1_z);
            ((Button) findViewById(R.id.guideBtn)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  Intent intent = new Intent(instance, RealTimeMeetingGuideActivity.class);
                  startActivity(intent);
               }
            });
         }
      } catch (Exception e) {
         // The error is only printed, and the steps after the failing one are skipped.
         e.printStackTrace();
      }
   }

   /**
    * Cancels both the result timer and its task and sets them to null, so no reload tick follows;
    * a second call does nothing.
    */
   public void stopResultTimer() {
      if (resultTimer != null) {
         resultTimer.cancel();
         resultTimer = null;
      }
      if (resultTask != null) {
         resultTask.cancel();
         resultTask = null;
      }
   }

   /** Stops the choosing countdown; the room-state handler calls this when the room is not choosing. */
   private void stopSelectTimer() {
      // Setting both to null lets startSelectTimer and the tick tell that no countdown runs.
      if (selectTimer != null) {
         selectTimer.cancel();
         selectTimer = null;
      }
      if (selectTask != null) {
         selectTask.cancel();
         selectTask = null;
      }
   }

   /**
    * Starts the per-second choice countdown from selectRemaining and shows its first value at
    * once. Nothing is scheduled when selectRemaining is 0.
    */
   private void startSelectTimer() {
      // Any running countdown is stopped first, so repeated polls in state 2 replace it instead of
      // running two countdowns.
      stopSelectTimer();
      if (selectRemaining != 0) {
         selectTimer = new Timer();
         // The starting value is shown at once, since each tick shows the lowered value.
         timeText.setText(formatRemaining(selectRemaining));
         selectTask = new TimerTask() {
            @Override
            public void run() {
               selectHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     // At 0 the label shows 00 with the suffix, and the countdown cancels itself.
                     if (selectRemaining == 0) {
                        selectRemaining = 0;
                        timeText.setText(formatRemaining(selectRemaining));
                        if (selectTimer != null) {
                           selectTimer.cancel();
                           selectTimer = null;
                        }
                        if (selectTask != null) {
                           selectTask.cancel();
                           selectTask = null;
                        }
                     } else {
                        // The label update is posted again, so it runs after this Runnable has
                        // lowered the count. Example: from 300 the first tick lowers it to 299,
                        // and the label shows 299/60, which is 04.
                        selectHandler.post(new Runnable() {
                           @Override
                           public void run() {
                              timeText.setText(formatRemaining(selectRemaining));
                           }
                        });
                        // The count reaches 0 after as many ticks as its starting value, and from
                        // then on the card dialogs refuse choices.
                        selectRemaining--;
                     }
                  }
               });
            }
         };
         // The first tick fires at once and then every second, as selectRemaining counts seconds.
         // The TimerTask runs on the Timer's own thread. All field and view work is posted to
         // selectHandler, which was created on the main thread along with the activity.
         selectTimer.schedule(selectTask, 0L, 1000L);
      }
   }

   /**
    * Starts the per-minute wait countdown from waitMinutes after cancelling any earlier one;
    * nothing is scheduled at 0.
    */
   private void startWaitTimer() {
      if (waitTimer != null) {
         waitTimer.cancel();
         waitTimer = null;
      }
      if (waitTask != null) {
         waitTask.cancel();
         waitTask = null;
      }
      // Example: 12 minutes shows 12 at once; after the first minute the tick lowers it to 11, and
      // the posted update shows 11.
      if (waitMinutes != 0) {
         waitTimer = new Timer();
         timeText.setText(formatWaitMinutes(waitMinutes) + "\ubd84");
         waitTask = new TimerTask() {
            @Override
            public void run() {
               waitHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     // At 0 the label shows 00, and the countdown cancels itself.
                     if (waitMinutes == 0) {
                        waitMinutes = 0;
                        timeText.setText(formatWaitMinutes(waitMinutes) + "\ubd84");
                        if (waitTimer != null) {
                           waitTimer.cancel();
                           waitTimer = null;
                        }
                        if (waitTask != null) {
                           waitTask.cancel();
                           waitTask = null;
                        }
                     } else {
                        // Posted so that the label shows the lowered value.
                        waitHandler.post(new Runnable() {
                           @Override
                           public void run() {
                              timeText.setText(formatWaitMinutes(waitMinutes) + "\ubd84");
                           }
                        });
                        waitMinutes--;
                     }
                  }
               });
            }
         };
         // The first tick comes after one minute and then every minute, since waitMinutes counts
         // minutes.
         waitTimer.schedule(waitTask, 60000L, 60000L);
      }
   }

   // Counts down the result display and reloads the room five seconds after it ends
   private void startResultTimer(int seconds) {
      // The previous countdown is cancelled before the new one starts.
      if (resultTimer != null) {
         resultTimer.cancel();
         resultTimer = null;
      }
      if (resultTask != null) {
         resultTask.cancel();
         resultTask = null;
      }
      // Example: 10 seconds. The first tick runs at once and each tick lowers the count, which
      // reaches -5 after 15 ticks; the next tick, about 15 seconds in, resets the board and polls.
      resultCountdown = seconds;
      // 0 starts nothing, so the result stays on screen until another poll.
      if (resultCountdown != 0) {
         isRealMeetingEnd = true;
         resultTimer = new Timer();
         resultTask = new TimerTask() {
            @Override
            public void run() {
               resultHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     // Reload tick: resets the views, purges the photos while the lists still hold
                     // their paths, clears the lists, polls without progress and cancels this
                     // countdown.
                     if (resultCountdown == -5) {
                        isRealMeetingEnd = true;
                        Log.e("trace", "isRealMeetingEnd:" + isRealMeetingEnd);
                        initViews();
                        clearAllPhotos();
                        manEntries.clear();
                        womanEntries.clear();
                        requestRoomState(false);
                        if (resultTimer != null) {
                           resultTimer.cancel();
                           resultTimer = null;
                        }
                        if (resultTask != null) {
                           resultTask.cancel();
                           resultTask = null;
                        }
                     } else {
                        // No label is written; the count only times the reload.
                        resultCountdown--;
                     }
                  }
               });
            }
         };
         resultTimer.schedule(resultTask, 0L, 1000L);
      }
   }

   /**
    * Formats a count of seconds as the minutes within the hour, padded to two digits, plus the
    * fixed suffix. Example: 900 gives 15, 3700 gives 01 because its 61 minutes wrap to 1, and 59
    * gives 00.
    */
   public static String formatRemaining(int seconds) {
      int hours = seconds / 60 / 60;
      int minutes = seconds / 60 % 60;
      int secs = seconds % 60 % 60;
      int days = hours / 24;
      int hourOfDay = hours % 24;
      return padTwoDigits(minutes) + "\ubd84";
   }

   /**
    * Closes the result and message dialogs if they are showing.
    */
   public void dismissDialogs() {
      if (successDialog != null && successDialog.isShowing()) {
         Log.e("TAG", "mMeetingSuccessOkAlertDialog");
         successDialog.dismiss();
      }
      if (messageInputDialog != null && messageInputDialog.isShowing()) {
         Log.e("TAG", "mMeetingSuccessOkAlertDialog");
         messageInputDialog.dismiss();
      }
   }

   /**
    * Pads one-digit values: 5 gives 05 and 12 gives 12; negatives also get a leading 0.
    */
   private static String padTwoDigits(int value) {
      return value < 10 ? "0" + value : "" + value;
   }

   /**
    * Two-digit wait minutes capped at 99: 3 gives 03, 42 gives 42 and 120 gives 99.
    */
   private static String formatWaitMinutes(int value) {
      return value < 10 ? "0" + value : value >= 99 ? "99" : "" + value;
   }

   /**
    * The back press is handed to the parent activity.
    */
   @Override
   public void onBackPressed() {
      getParent().onBackPressed();
   }

   /**
    * Stops all three countdowns, passes the decor view to ViewCleaner and requests garbage
    * collection before the framework teardown.
    */
   @Override
   protected void onDestroy() {
      stopResultTimer();
      // The choice and wait timers are only cancelled here, not set to null.
      if (selectTimer != null) selectTimer.cancel();
      if (waitTimer != null) waitTimer.cancel();
      ViewCleaner.clean(getWindow().getDecorView());
      System.gc();
      super.onDestroy();
   }

   // Forwards the room state response while the activity is still alive
   static class RoomStateHandler extends Handler {
      /**
       * A static nested class holds no hidden reference to the activity, and the weak reference
       * lets a destroyed activity be collected while a poll is still pending.
       */
      private final WeakReference<RealMeetingList1Activity> activityRef;

      RoomStateHandler(RealMeetingList1Activity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public void handleMessage(Message message) {
         // The reference is null once the activity has been collected, and the response is then
         // dropped.
         RealMeetingList1Activity activity = activityRef.get();
         if (activity != null) {
            activity.handleRoomState(message);
         }
      }
   }
}
