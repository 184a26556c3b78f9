/*
 * Runs a one-to-one conversation screen with the user held in the static targetUser, either
 * loading history pages from the server or, when the isChatNeedFam extra is "Y" for a user whose
 * stored gender is "M", playing a local scripted exchange with no server traffic. onCreate reads
 * the intent extras and wires the input field and send button. It then either starts a timer that
 * injects greeting text or calls loadPage(1), whose reply historyHandler prepends to the messages
 * list that MessageAdapter renders. A send goes through sendBookingMessage: a success reply
 * reaches sendAckHandler and a failure reaches sendErrorHandler, and either may open payment,
 * photo, club-move or inquiry screens. Either can also set paymentRequired, which makes later
 * sends open the payment dialog instead. The static fields instance, visible, messageType,
 * currentIndex and targetUser are shared with other screens.
 */
package tordalix.mobile.conditionchat.tab.booking;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.ConfirmDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;
import tordalix.mobile.conditionchat.model.CountdownTimer;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.TableListActivity;
import tordalix.mobile.conditionchat.tab.manager.notice.InquireActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentClubItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingViewActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Must be set by the caller before launch, because onCreate finishes at once when it is null.
	 * Its nickname, id and photo feed the title, every request and the incoming-message rows.
	 */
	public static UserInfo targetUser;
	private InputMethodManager inputMethodManager;
	private EditText messageInput;

	private ListView messageList;
	private MessageAdapter messageAdapter;
	/**
	 * Kept with older entries first: history rows and the timer greeting are inserted at index 0,
	 * while sent and scripted messages are appended at the end. MessageAdapter reads this list
	 * directly, so every change must be followed by notifyDataSetChanged on the UI thread.
	 */
	private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * The two greeting texts from the intent are shown as incoming (type 2) rows in the local
	 * flow, either alone or joined together.
	 */
	private String firstGreeting;
	private String secondGreeting;

	/**
	 * historyHandler sets this to false when a page comes back full. onScroll reads false as the
	 * signal to fetch lastLoadedPage + 1, and it flips the flag back to true first so that only
	 * one fetch is queued per full page.
	 */
	private boolean hasMorePages = true;
	/**
	 * Stays -1 until a non-empty page arrives, then copies currentPage.
	 */
	private int lastLoadedPage = -1;
	private int currentPage;
	private int pageSize = 20;

	private Thread workerThread;

	/**
	 * newChatNo and newChatPos are echoed back to the caller as result extras on back when
	 * hasNewChat is set. A value of -1 means the extra is left out.
	 */
	private int newChatNo = -1;
	private int newChatPos = -1;
	private boolean hasNewChat = false;

	/**
	 * While true, both send paths open PaymentLifeMemberDialog instead of sending. It is set by
	 * the server reply handlers, reloaded from PreferenceStore in onResume, and forced to true by
	 * the local branch of appendMessage.
	 */
	private boolean paymentRequired;
	private Handler mainHandler = new Handler();
	String fromMethod = null;
	private String clubName = "";
	int clubNo = 0;
	/**
	 * Defaults to 1 from onCreate, and every appendMessage call overwrites it. sendBookingMessage
	 * adds a "type" parameter only when it is 2.
	 */
	public static int messageType;
	public static int currentIndex = -1;
	/** True while this screen is in front (the push services add messages in place only then). */
	public static boolean visible = false;
	/**
	 * A value of -1 leaves booking_no out of the history request. sendViewConfirm sends this value
	 * as info_no.
	 */
	private int bookingRoomIdx = -1;
	private TextView meetingDateView;
	/**
	 * "Y" together with stored gender "M" selects the local scripted flow in onCreate, onResume
	 * and both send paths. appendMessage checks only this flag.
	 */
	private String needFamFlag;
	/**
	 * Set by appendMessage once a server-acknowledged message is shown. On back it triggers the
	 * read marks and the msg_view_confirm request.
	 */
	private boolean pendingConfirm = false;
	/**
	 * userSentMessage lets the greeting timer stop without showing anything. greetingPending
	 * decides whether the scripted reply includes the first greeting.
	 */
	private boolean userSentMessage = false;
	private boolean greetingPending = true;
	private int timerTicks = 1;
	private long lastTick = 0;
	private long startMillis = 0;
	private Timer chatTimer = null;
	private TimerTask chatTimerTask = null;
	private String bookingNo;
	private RequestManager requestManager;
	private static BookingViewActivity instance;
	/**
	 * Holds the content of the most recently acknowledged send. The success wrapper writes it
	 * immediately before sendAckHandler reads it.
	 */
	private String ackedText = "";

	public boolean getPendingConfirm() {
		return pendingConfirm;
	}

	public void setPendingConfirm(boolean confirm) {
		pendingConfirm = confirm;
	}

	public static BookingViewActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the null check, so getInstance returns this activity even while it is
		// finishing.
		instance = this;

		if (targetUser == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_booking_view);

		Intent i = getIntent();

		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);

		tvTitle.setText(targetUser.getNickname() + "님과의 대화");

		// Consumes the push service's pending flag once, decrementing the chat list's new count
		// and clearing the flag so that reopening does not decrement again.
		if (FirebaseMessagingService.chatPending) {
			if (ChatListActivity.getInstance() != null) {
				ChatListActivity.getInstance().decrementNewCount();
			}

			FirebaseMessagingService.chatPending = false;
		}

		requestManager = Glide.with(this);

		// When there are no extras at all, messageType keeps whatever static value an earlier
		// screen left, and needFamFlag stays null.
		if (i.getExtras() != null) {
			hasNewChat = i.getExtras().getBoolean("is_new");

			// msg_type arrives as a string; a non-numeric value throws here and onCreate fails.
			// Without it (street love, the real-time meeting) the conversation is of type 1.
			messageType = i.hasExtra("msg_type") ? Integer.valueOf(i.getExtras().getString("msg_type")) : 1;

			// Bundle.getInt yields 0 for a missing key, and 0 passes the > -1 test, so a missing
			// newChat extra stores 0 rather than leaving -1.
			if (i.getExtras().getInt("newChat") > -1) {
				newChatNo = i.getExtras().getInt("newChat");
			}

			if (i.getExtras().getInt("newChatPos") > -1) {
				newChatPos = i.getExtras().getInt("newChatPos");
			}

			if (i.hasExtra("isChatNeedFam")) {
				needFamFlag = i.getExtras().getString("isChatNeedFam");

				// Persists the flag as well as keeping it in the field.
				PreferenceStore.setChatNeedFam(this, needFamFlag);
			}

			if (i.hasExtra("from_method")) {
				fromMethod = i.getExtras().getString("from_method");
			}

			if (i.hasExtra("greeting1")) {
				firstGreeting = i.getExtras().getString("greeting1");
			}

			if (i.hasExtra("greeting2")) {
				secondGreeting = i.getExtras().getString("greeting2");
			}

			if (i.hasExtra("booking_room_idx")) {
				bookingRoomIdx = i.getIntExtra("booking_room_idx", -1);
			} else {
				bookingRoomIdx = -1;
			}
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		messageInput = (EditText) findViewById(R.id.sendText);
		messageInput.requestFocus();

		// The keyboard request is posted 100 ms later instead of being made directly, so it runs
		// after onCreate has returned.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
			}
		}, 100);

		messageInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				if (s.toString().length() > 0) {

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Only IME_ACTION_SEND is acted on. Every branch returns false, so the event is not marked
		// as consumed.
		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (paymentRequired) {
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								messageInput.clearFocus();
								inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
							}
						}, 100);

						Intent intent = new Intent(BookingViewActivity.this, PaymentLifeMemberDialog.class);
						intent.putExtra("run_page", "chat");
						intent.putExtra("from_method", fromMethod);
						startActivity(intent);
					} else {
						if (messageInput.getText().toString().length() == 0)
							return false;

						userSentMessage = true;

						// As with the send button, only "M" users can take the local-only path.
						if (PreferenceStore.getUserGen(getApplicationContext()).equals("M") && needFamFlag != null && needFamFlag.equals("Y")) {
							// Local path: the field is cleared at once and the text is appended as
							// an own (type 1) row with the device time, with no server call.
							String msg = messageInput.getText().toString();
							messageInput.setText("");

							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String mGetDate = dateFormat.format(new Date());

							appendMessage(msg, mGetDate, 1, messageType);
						} else {

							// Server path: the text stays in the field until sendAckHandler sees
							// the acknowledgement.
							sendTypedText();
						}
					}
				}

				return false;
			}
		});

		Button sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				if (paymentRequired) {

					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					Intent intent = new Intent(BookingViewActivity.this, PaymentLifeMemberDialog.class);
					intent.putExtra("run_page", "chat");
					intent.putExtra("from_method", fromMethod);
					startActivity(intent);
				} else {
					if (messageInput.getText().toString().length() == 0)
						return;

					userSentMessage = true;

					// Same decision as the editor action, written as nested checks. A user who is
					// not "M", or any flag other than "Y", goes to the server.
					if (PreferenceStore.getUserGen(getApplicationContext()).equals("M")) {

						if (needFamFlag != null && needFamFlag.equals("Y")) {

							String msg = messageInput.getText().toString();
							messageInput.setText("");

							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String mGetDate = dateFormat.format(new Date());

							appendMessage(msg, mGetDate, 1, messageType);
						} else {

							sendTypedText();
						}
					} else {

						sendTypedText();
					}
				}

			}
		});

		meetingDateView = (TextView) findViewById(R.id.meetingDate);

		messageList = (ListView) findViewById(R.id.listView1);

		messageAdapter = new MessageAdapter(this, requestManager);

		messageList.setOnScrollListener(this);
		messageList.setAdapter(messageAdapter);

		// In the local flow no history is requested: the header shows the current device time and
		// the greeting timer starts. Otherwise the first page is loaded.
		if (PreferenceStore.getUserGen(this).equals("M") && needFamFlag != null && needFamFlag.equals("Y")) {
			startMillis = System.currentTimeMillis();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String mGetDate = dateFormat.format(new Date());

			meetingDateView.setText(mGetDate + " 첫 대화를 시작했습니다");

			startChatTimer();
		} else {
			loadPage(1);
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 7789. If the chat list screen exists, it also marks
		// this conversation read there.
		mNotificationManager.cancel(7789);

		if (ChatListActivity.getInstance() != null) {
			ChatListActivity.getInstance().markTotalRead(targetUser.getUserId());
		}
	}

	// Shows the first greeting if the user has not sent anything after a few ticks.
	private void startChatTimer() {
		try {
			// The task first runs after 1000 ms, then every 3000 ms, on the Timer's own thread.
			// Trace: at 1 s timerTicks is 1, so nothing is shown and it becomes 2. At 4 s, if
			// nothing has been sent, the greeting is shown and the timer stops.
			chatTimer = new Timer();
			chatTimerTask = new TimerTask() {
				public void run() {

					Log.e("TAG", "nTimer:" + timerTicks);

					if (!userSentMessage) {

						if (timerTicks >= 2) {

							// The list is changed only inside runOnUiThread because this code runs
							// on the timer thread. Inserting at index 0 keeps the greeting above
							// anything sent later.
							runOnUiThread(new Runnable() {
								public void run() {
									ChatMessage chatMessage = new ChatMessage();
									chatMessage.text = firstGreeting;
									chatMessage.date = currentTimestamp();
									chatMessage.type = 2;

									messages.add(0, chatMessage);

									messageAdapter.notifyDataSetChanged();

									// Once the greeting has been shown, appendMessage's scripted
									// reply uses only secondGreeting.
									greetingPending = false;
								}
							});

							Log.e("TAG", "content:" + firstGreeting);

							stopChatTimer();
						}
					} else {

						// If the user sent first, the timer stops without a greeting.
						// appendMessage then shows both greetings joined in its reply.
						Log.e("TAG", "content:(" + firstGreeting + secondGreeting + ")");

						stopChatTimer();
					}

					timerTicks++;
				}
			};

			chatTimer.schedule(chatTimerTask, 1000, 3000);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the timer thread as well as the UI thread. The null checks make a repeated call
	 * do nothing, and java.util.Timer allows cancel from inside its own task.
	 */
	private void stopChatTimer() {
		if (chatTimer != null) {
			chatTimer.cancel();
			chatTimer = null;
		}

		if (chatTimerTask != null) {
			chatTimerTask.cancel();
			chatTimerTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				Intent i = new Intent();

				if (hasNewChat) {
					if (newChatPos > -1) {
						i.putExtra("newChatPos", newChatPos);
					}

					if (newChatNo > -1) {
						i.putExtra("newChat", newChatNo);
					}

					setResult(RESULT_OK, i);
				} else {
					setResult(RESULT_CANCELED);
				}

				// Runs only after a server-acknowledged message was shown and while the chat list
				// exists. It marks the conversation read there, posts msg_view_confirm and clears
				// the list's adapters.
				if (getPendingConfirm() && ChatListActivity.getInstance() != null) {
					ChatListActivity.getInstance().markNewRead(targetUser.getUserId());
					ChatListActivity.getInstance().markTotalRead(targetUser.getUserId());
					sendViewConfirm();

					ChatListActivity.getInstance().clearAdapters();
				}

				finish();
				return true;
			}
		}

		return false;
	}

	private void sendViewConfirm() {
		// No success or error handler is set and no progress is shown, so the result is not
		// observed here.
		HttpProtocol http = new HttpProtocol(this);

		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.setShowProgress(false);
		http.addParam("info_no", bookingRoomIdx + "");
		http.request("msg_view_confirm");
	}

	public String getBookingNo() {
		return bookingNo;
	}

	public void setBookingNo(String bookingNo) {
		this.bookingNo = bookingNo;
	}

	/**
	 * Reads the field without clearing it. The empty check repeats the callers' length test.
	 */
	private void sendTypedText() {
		String content = messageInput.getText().toString();

		if (!content.equals("")) {
			sendBookingMessage(content);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells this screen's Glide manager to destroy its requests before the views are cleaned.
		requestManager.onDestroy();

		if (workerThread != null) {
			workerThread.interrupt();
		}

		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;

		requestManager.pauseRequests();
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;

		requestManager.resumeRequests();

		// In the local flow paymentRequired is left untouched. Otherwise, for "M" users, it is
		// reloaded from the stored life-member value that the reply handlers write from need_fam.
		// Other users keep the current value.
		if (PreferenceStore.getUserGen(this).equals("M") && needFamFlag != null && needFamFlag.equals("Y")) {

		} else {
			if (PreferenceStore.getUserGen(this).equals("M")) {
				paymentRequired = PreferenceStore.isLifeMember(this);
			}
		}
	}

	private void sendBookingMessage(final String content) {
		HttpProtocol http = new HttpProtocol(this);

		http.addParam("own_no", PreferenceStore.getUserNo(this) + "");
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("dst_no", targetUser.getUserId() + "");
		http.addParam("content", content);

		if (messageType == 2) {
			http.addParam("type", messageType + "");
		}

		if (fromMethod != null) {
			http.addParam("from_method", fromMethod);
		}

		// The wrapper records this call's content before delegating, so sendAckHandler shows
		// exactly what was sent even if the field changed meanwhile. It calls handleMessage
		// directly, on the same thread.
		http.setSuccessHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ackedText = content;
				sendAckHandler.handleMessage(msg);
			}
		});
		http.setErrorHandler(sendErrorHandler);

		http.request("booking.send");
	}

	private void loadPage(int page) {
		// Remembered so that historyHandler can copy it into lastLoadedPage when the page has
		// rows. No error handler is set for this request.
		currentPage = page;

		HttpProtocol http = new HttpProtocol(this);

		http.addParam("own_no", PreferenceStore.getUserNo(this) + "");
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("dst_no", targetUser.getUserId() + "");

		if (bookingRoomIdx != -1) {
			http.addParam("booking_no", bookingRoomIdx + "");
		}

		http.addParam("page", page + "");
		http.addParam("limit", pageSize + "");

		http.setSuccessHandler(historyHandler);

		http.request("booking.view");
	}

	Handler historyHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject response = (JSONObject) msg.obj;

			try {
				// In the local flow the reply is not parsed, and only the first greeting is
				// prepended.
				if (needFamFlag != null && needFamFlag.equals("Y")) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.text = firstGreeting;
					chatMessage.date = currentTimestamp();
					chatMessage.type = 2;

					messages.add(0, chatMessage);

					messageAdapter.notifyDataSetChanged();
				} else {
					// The header uses the server's first_date when present, otherwise the current
					// device time.
					if (!response.isNull("first_date")) {
						String firstDate = response.getString("first_date");

						meetingDateView.setText(firstDate + " 첫 대화를 시작했습니다");

					} else {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String mGetDate = dateFormat.format(new Date());

						meetingDateView.setText(mGetDate + " 첫 대화를 시작했습니다");
					}

					// getJSONArray throws when "list" is missing. The catch below logs it, and the
					// header set above stays.
					JSONArray list = response.getJSONArray("list");

					if (list != null && list.length() > 0) {

						// Prepending row by row reverses the server's order: rows A, B, C arrive
						// and the list begins C, B, A, followed by rows loaded earlier.
						for (int i = 0; i < list.length(); i++) {
							JSONObject data = list.getJSONObject(i);

							String content = data.getString("content");
							String reg_date = data.getString("reg_date");
							int msg_type = data.getInt("msg_type");

							ChatMessage chatMessage = new ChatMessage();
							chatMessage.text = content;
							chatMessage.date = reg_date;
							chatMessage.type = msg_type;

							messages.add(0, chatMessage);
						}

						messageAdapter.notifyDataSetChanged();

						int length = list.length();

						// Index length is the first row that was on screen before the insert, so
						// the view stays on the same message. With a 20-row page, row 20 is
						// selected.
						messageList.setSelectionFromTop(length, 0);

						// A full page (20 or more rows with pageSize 20) clears hasMorePages. A
						// shorter page leaves it unchanged, so onScroll stops fetching.
						if (list.length() >= pageSize) {
							hasMorePages = false;
						}

						lastLoadedPage = currentPage;
					}
				}
			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};

	private Handler sendErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The checks form two chains. The first is need_fam, then diff_club, then
			// member_block, which returns early. The second is need_item, then yn_mphoto "N", then
			// errmsg. So a need_fam or diff_club reply can also open a second dialog from the
			// second chain.
			JSONObject response = (JSONObject) msg.obj;

			try {
				paymentRequired = false;

				boolean need_fam = false;
				boolean diff_club = false;

				if (!response.isNull("need_fam")) {
					need_fam = response.getBoolean("need_fam");
				}

				// Stores need_fam as the life-member value that onResume reads back into
				// paymentRequired.
				PreferenceStore.setLifeMember(BookingViewActivity.this, need_fam);

				if (!response.isNull("diff_club")) {
					diff_club = response.getBoolean("diff_club");
				}

				if (!response.isNull("club_no")) {
					clubNo = response.getInt("club_no");
				}

				if (!response.isNull("club_name")) {
					clubName = response.getString("club_name");
				}

				PreferenceStore.setLifeMember(BookingViewActivity.this, need_fam);

				if (need_fam) {
					paymentRequired = need_fam;

					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					Intent intent = new Intent(BookingViewActivity.this, PaymentLifeMemberDialog.class);
					intent.putExtra("run_page", "chat");
					intent.putExtra("from_method", fromMethod);

					startActivity(intent);
				} else if (!need_fam && diff_club) {

					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					String message = "";

					if (clubName != null && !clubName.equals("")) {
						message = targetUser.getNickname() + "님은 현재 " + PreferenceStore.reverseLabel(clubName) + "에 있습니다\n 계속 대화하시려면 이동하셔야 합니다.\n이동 뒤 대화 하시겠습니까? ";
					} else {
						message = response.getString("errmsg");
					}

					final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, message, true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {

							if (dialog.isConfirmed()) {

								// 60 * 60 is 3600 seconds. With 3599 seconds or fewer left on the
								// countdown, the refusal dialog is shown; with 3600 or more,
								// joinClub is called with the club number from the reply.
								long remain = CountdownTimer.getInstance(instance).getRemainingSeconds();

								if (remain < (60 * 60)) {
									MessageDialog dlg = new MessageDialog(BookingViewActivity.this, "이동이 불가능합니다.\n(10:30 ~ 11:30)", false);
									dlg.show();
								} else {
									joinClub(clubNo);
								}
							}
						}
					});

					dialog.show();
				} else if (!response.isNull("member_block") && response.getBoolean("member_block")) {
					// 회원권한 정지

					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					// Without errmsg, no dialog and no navigation follow, but the handler still
					// returns.
					if (!response.isNull("errmsg")) {
						final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, response.getString("errmsg"), false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent intent = new Intent(BookingViewActivity.this, InquireActivity.class);
								startActivity(intent);

								finish();
							}
						});
						dialog.show();
					}

					return;
				}

				if (!response.isNull("need_item") && response.getBoolean("need_item")) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					// getInstance() is this same activity while it is alive.
					final ConfirmDialog confirmDialog = new ConfirmDialog(BookingViewActivity.getInstance());
					confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (confirmDialog.isConfirmed()) {
								Intent intent = new Intent(BookingViewActivity.this, PaymentChatUseItemActivity.class);
								startActivity(intent);
							}
						}
					});

					confirmDialog.show();
				} else if (!response.isNull("yn_mphoto") && response.getString("yn_mphoto").equals("N")) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, "대표사진 등록 후 이용가능 합니다.", false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(BookingViewActivity.this, PhotoAddActivity.class);
							startActivity(intent);
						}
					});
					dialog.show();
				} else if (!response.isNull("errmsg")) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, response.getString("errmsg"), false);
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	Handler sendAckHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject response = (JSONObject) msg.obj;

			try {
				String sentText = ackedText;

				paymentRequired = false;

				boolean need_fam = false;
				boolean diff_club = false;

				// getString throws when yn_mphoto is missing. The catch then swallows it, so
				// nothing is appended and the field keeps the text.
				if (response.getString("yn_mphoto").equals("N")) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageInput.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, "대표사진 등록 후 이용가능 합니다.", false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(BookingViewActivity.this, PhotoAddActivity.class);
							startActivity(intent);
						}
					});
					dialog.show();
				} else {
					// The need_fam and diff_club handling mirrors sendErrorHandler.
					if (!response.isNull("need_fam")) {
						need_fam = response.getBoolean("need_fam");
					}

					PreferenceStore.setLifeMember(BookingViewActivity.this, need_fam);

					if (!response.isNull("diff_club")) {
						diff_club = response.getBoolean("diff_club");
					}

					if (!response.isNull("club_no")) {
						clubNo = response.getInt("club_no");
					}

					if (!response.isNull("club_name")) {
						clubName = response.getString("club_name");
					}

					if (need_fam) {
						paymentRequired = need_fam;

						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								messageInput.clearFocus();
								inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
							}
						}, 100);

						Intent intent = new Intent(BookingViewActivity.this, PaymentLifeMemberDialog.class);
						intent.putExtra("run_page", "chat");
						intent.putExtra("from_method", fromMethod);

						startActivity(intent);
					} else if (!need_fam && diff_club) {
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								messageInput.clearFocus();
								inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
							}
						}, 100);

						String message = "";

						if (clubName != null && !clubName.equals("")) {
							message = targetUser.getNickname() + "님은 현재 " + PreferenceStore.reverseLabel(clubName) + "에 있습니다\n 계속 대화하시려면 이동하셔야 합니다.\n이동 뒤 대화 하시겠습니까? ";
						} else {
							message = response.getString("errmsg");
						}

						final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, message, true);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {

								if (dialog.isConfirmed()) {

									long remain = CountdownTimer.getInstance(instance).getRemainingSeconds();

									if (remain < (60 * 60)) {
										MessageDialog dlg = new MessageDialog(BookingViewActivity.this, "이동이 불가능합니다.\n(10:30 ~ 11:30)", false);
										dlg.show();
									} else {
										joinClub(clubNo);
									}
								}
							}
						});

						dialog.show();
					} else {
						// The text stays in the field until the server acknowledges. A failed send
						// leaves it for another try, and the content recorded at send time is
						// what gets shown.
						if (messageInput.getText().toString().equals(sentText)) {
							messageInput.setText("");
						}

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String mGetDate = dateFormat.format(new Date());

						// Shown as an own (type 1) row with the device time. The non-local branch
						// of appendMessage also sets pendingConfirm.
						appendMessage(sentText, mGetDate, 1, messageType);

						// Kept for getBookingNo. getString throws when booking_no is missing, but
						// the row has already been appended by then.
						bookingNo = response.getString("booking_no");

						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
							}
						}, 100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Formats the device's current time with the default time zone, for example "2024-01-05
	 * 09:30:00" style text.
	 */
	private String currentTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String mGetDate = dateFormat.format(new Date());

		return mGetDate;
	}

	private void joinClub(int clubNo) {
		// The club number comes from the last reply that carried club_no.
		final int mem_no = PreferenceStore.getUserNo(this);

		HttpProtocol http = new HttpProtocol(this);

		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", mem_no + "");

		http.addParam("club_no", clubNo + "");

		http.setSuccessHandler(clubJoinHandler);

		http.request("club.join");
	}

	Handler clubJoinHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject response = (JSONObject) msg.obj;

			try {
				// Any use_item other than "Y" offers the purchase screen. "Y" makes
				// TableListActivity, if it exists, clear its club list and reload it from page 1.
				if (response.getString("use_item").equals("Y") == false) {

					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						}
					}, 100);

					final MessageDialog dialog = new MessageDialog(BookingViewActivity.this, "버스승차권이 부족합니다.\n버스승차권을 구매하시겠습니까?", true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {

							if (dialog.isConfirmed()) {
								Intent intent = new Intent(BookingViewActivity.this, PaymentClubItemActivity.class);
								startActivity(intent);
							}
						}
					});

					dialog.show();
				} else {
					if (TableListActivity.getInstance() != null) {
						TableListActivity.getInstance().clearClubList();
						TableListActivity.getInstance().loadClubList(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void appendMessage(String msg, String reg_date, int msg_type, int msgType) {
		// Overwrites the static messageType on every call, before either branch runs.
		messageType = msgType;

		// Local flow: the row is appended, paymentRequired is forced true so the next send opens
		// the payment dialog, and a scripted reply follows after 2000 ms. No scroll or
		// pendingConfirm is set in this branch.
		if (needFamFlag != null && needFamFlag.equals("Y")) {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.text = msg;
			chatMessage.date = reg_date;
			chatMessage.type = msg_type;

			messages.add(chatMessage);
			messageAdapter.notifyDataSetChanged();

			paymentRequired = true;

			new CountDownTimer(2000, 100) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {

					// While greetingPending is true, the reply joins both greetings and clears the
					// flag. After the timer has shown the first greeting, only secondGreeting is
					// added.
					if (greetingPending) {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.text = firstGreeting + secondGreeting;
						chatMessage.date = currentTimestamp();
						chatMessage.type = 2;

						messages.add(chatMessage);

						Log.e("trace", "data1;" + firstGreeting + secondGreeting);

						greetingPending = false;
					} else {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.text = secondGreeting;
						chatMessage.date = currentTimestamp();
						chatMessage.type = 2;

						messages.add(chatMessage);

						Log.e("trace", "data2;" + firstGreeting + secondGreeting);
					}

					messageAdapter.notifyDataSetChanged();
				}
			}.start();
		} else {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.text = msg;
			chatMessage.date = reg_date;
			chatMessage.type = msg_type;

			messages.add(chatMessage);
			messageAdapter.notifyDataSetChanged();

			int length = messages.size();

			// Selects position messages.size() to bring the end of the conversation into view
			// after the append.
			messageList.setSelectionFromTop(length, 0);

			setPendingConfirm(true);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Auto-scrolls on new rows only while the last row is visible. Example: first visible 10,
		// 5 visible, 15 in total gives 15 >= 15, so ALWAYS_SCROLL. At first visible 3 the mode is
		// DISABLED, so a reader looking at history is not moved.
		if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (totalItemCount > 1)) {
			if (messageList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		} else {
			if (messageList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
		}

		// At the top of the list, with hasMorePages false, the flag is set back to true and the
		// next page is requested 500 ms later on the main thread.
		if (firstVisibleItem == 0 && totalItemCount > 1) {
			if (hasMorePages == false) {
				Log.d("trace", "onScroll");

				hasMorePages = true;

				Runnable loadTask = new Runnable() {
					@Override
					public void run() {
						loadPage(lastLoadedPage + 1);
					}
				};

				Handler h = new Handler();
				h.postDelayed(loadTask, 500);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Builds a fresh row for every position without reusing convertView. Type 2 uses the incoming
	 * layout with the nickname and avatar; any other type uses the own layout.
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private RequestManager requestManager;

		public MessageAdapter(Context context, RequestManager requestManager) {
			super();

			this.context = context;
			this.requestManager = requestManager;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		/**
		 * The position doubles as the id, because rows carry no identifier.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, final ViewGroup parent) {
			Log.d("trace", "BookingViewActivity getView" + position);

			ChatMessage data = messages.get(position);
			View v = null;
			MessageViewHolder holder = new MessageViewHolder();

			if (data.type == 2) {
				v = inflater.inflate(R.layout.adapter_booking_view_dst, null);

				holder.nameText = (TextView) v.findViewById(R.id.msg_name);
				holder.profileImage = (ImageView) v.findViewById(R.id.msg_image);

				// The avatar placeholder background is chosen from the viewer's stored gender.
				if (PreferenceStore.getUserGen(BookingViewActivity.this).equals("M")) {
					holder.profileImage.setBackgroundResource(R.drawable.photobox_fm_05);
				} else {
					holder.profileImage.setBackgroundResource(R.drawable.photobox_m_05);
				}
			} else {
				v = inflater.inflate(R.layout.adapter_booking_view_own, null);
			}

			holder.messageText = (TextView) v.findViewById(R.id.msg_txt);
			holder.dateText = (TextView) v.findViewById(R.id.msg_date);

			v.setTag(holder);

			holder.messageText.setText(data.text);
			holder.dateText.setText(data.date);

			if (data.type == 2) {
				holder.nameText.setText(targetUser.getNickname());

				// targetUser.getPhone() is passed to ImageDownloader as the image source, and only
				// when it is non-empty.
				if (targetUser.getPhone() != null && targetUser.getPhone().toString().length() > 0) {
					ImageDownloader.loadImage(BookingViewActivity.this, targetUser.getPhone(), holder.profileImage, null, requestManager);
				}
			}

			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			return v;
		}

		private class MessageViewHolder {
			ImageView profileImage;
			TextView nameText;
			TextView dateText;
			TextView messageText;
		}
	}

	/**
	 * One row of the conversation. Type 2 renders as incoming. This file writes 1 for the user's
	 * own messages, and the server supplies msg_type for history rows.
	 */
	private class ChatMessage {
		String text;
		String date;
		int type;
	}

}
