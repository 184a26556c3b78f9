/*
 * Shows the user's paged list of received replies, fetched with the "rtm.reply" request and drawn
 * by an inner BaseAdapter over one shared list of JSON rows. onResume asks for page 1 when the
 * list is empty, ListHandler passes each response to handleListResult to append rows, and onScroll
 * asks for the next page once the bottom is reached and the loading flag allows it. Row buttons
 * confirm a paid reply view, delete rows of withdrawn members, open a profile or open the reply
 * dialog. A successful confirm goes through ReloadHandler, which clears the list and reloads from
 * page 1. The static instance set in onCreate is the context most dialogs, intents and row
 * requests use.
 */
package tordalix.mobile.conditionchat.tab.realmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTimeMeetingGuideActivity;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.TalkReplyDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealMeetingList3Activity extends Activity implements OnScrollListener {

	/**
	 * Set in onCreate and never cleared here, so it points at the most recently created instance;
	 * listeners and handlers build dialogs and intents from it.
	 */
	private static RealMeetingList3Activity instance;

	private ListAdapter adapter;

	/**
	 * Rows in server order. handleListResult appends to it, a successful confirm clears it, and a
	 * deletion removes one row; the adapter reads it directly.
	 */
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Gate for infinite scroll, where true stops onScroll from fetching. It starts true and
	 * becomes false only when a page returns at least pageSize rows. onScroll sets it back to true
	 * before each fetch, so a short page (say 12 of 30) ends paging.
	 */
	private boolean loading = true;
	/**
	 * lastPage is the last page that returned rows, or -1 before any; the next fetch asks for
	 * lastPage + 1. pageSize is both the request limit and the full-page threshold.
	 */
	private int lastPage = -1, pageSize = 30;
	/**
	 * Page of the request in flight, recorded by loadPage so handleListResult can copy it into
	 * lastPage.
	 */
	private int pageNo;

	/**
	 * Holds the need_fam flag of the last failed response, which is also written to
	 * PreferenceStore as the life-member setting.
	 */
	boolean needFam = false;
	private RequestManager glideManager;

	public static RealMeetingList3Activity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		// Releases this activity's Glide requests before the view tree is cleaned.
		glideManager.onDestroy();
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusbarColor = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusbarColor);
		}

		// Must be set before any listener or handler runs, since they all build dialogs and
		// intents from it.
		instance = this;

		setContentView(R.layout.activity_realmeeting_list3);

		ImageButton infoBtn = findViewById(R.id.infoBtn);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 Intent intent = new Intent(instance, RealTimeMeetingGuideActivity.class);
				 startActivity(intent);
			}
		});

		// Created before the adapter, which uses the same manager for row photos; onPause and
		// onResume pause and resume it.
		glideManager = Glide.with(this);

		listView = (ListView)findViewById(R.id.listView1);
		adapter = new ListAdapter(this, glideManager);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		glideManager.resumeRequests();

		// Closes any dialogs still open on the first list screen when this screen comes to the
		// front.
		if(RealMeetingList1Activity.getInstance() != null) {
			RealMeetingList1Activity.getInstance().dismissDialogs();
		}

		// Only a first visit or an emptied list triggers a load, so coming back to a filled list
		// keeps its pages and scroll position.
		if(items.size() == 0)
			loadPage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glideManager.pauseRequests();
	}

	private MessageDialog emptyDialog;

	/**
	 * Sends one page request; the response goes to ListHandler on success or to famHandler on
	 * error. This method does not touch loading, so callers must set it beforehand.
	 */
	private void loadPage(int pageNo) {
		this.pageNo = pageNo;

		// Uses the parent activity as the request's context, unlike the row requests, which use
		// instance.
		HttpProtocol http = new HttpProtocol(getParent());

		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
		http.addParam("page", "" + pageNo);
		http.addParam("limit", "" + pageSize);
		http.setSuccessHandler(new ListHandler(this));
		http.setErrorHandler(famHandler);

		http.request("rtm.reply");
	}

	/**
	 * Holds the activity weakly, so a response that arrives after the activity is gone is dropped
	 * instead of touching it.
	 */
	static class ListHandler extends Handler {
		private final WeakReference<RealMeetingList3Activity> activityRef;

		ListHandler(RealMeetingList3Activity activity) {
			activityRef = new WeakReference<RealMeetingList3Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RealMeetingList3Activity activity = activityRef.get();
			if (activity != null) {
				activity.handleListResult(msg);
			}
		}
	}

	/**
	 * Appends a page of results, or on a false result stores need_fam and shows errmsg. If no rows
	 * exist afterwards and no errmsg dialog returned early, a new empty-list dialog replaces any
	 * one still showing.
	 */
	private void handleListResult(Message msg) {
		JSONObject data = (JSONObject)msg.obj;

		try {
			if(data.getBoolean("result") == true) {
				JSONArray arr = data.getJSONArray("list");

				// An empty page leaves lastPage and loading unchanged, so loading stays true and
				// scrolling fetches nothing more.
				if(arr != null && arr.length() > 0) {
					for(int i = 0;i < arr.length();i++) {
						items.add(arr.getJSONObject(i));
					}

					adapter.notifyDataSetChanged();

					// Example: 30 rows with pageSize 30 reopens paging, while 29 rows leave
					// loading true and treat this page as the last.
					if(arr.length() >= pageSize)
						loading = false;

					lastPage = pageNo;
				}
			} else {
				needFam = false;
				if(data.isNull("need_fam") == false)
					needFam = data.getBoolean("need_fam");

				PreferenceStore.setLifeMember(this, needFam);

				if(data.isNull("errmsg") == false && data.getString("errmsg").equals("") == false) {
					MessageDialog d = new MessageDialog(instance, data.getString("errmsg"), false);
					if(d.isShowing() == true)
						d.cancel();
					d.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
						}
					});
					d.show();

					// Returning here skips the empty-list dialog, so only the error message
					// appears.
					return;
				}
			}

			if(items.size() == 0) {
				if(emptyDialog != null && emptyDialog.isShowing() == true)
					emptyDialog.cancel();

				emptyDialog = new MessageDialog(instance.getParent(), "아쉬운 마음으로 도착한 답장이 없습니다.", false);
				emptyDialog.show();
			}
		} catch(Exception ex) {
			// Missing keys or a malformed payload are only logged; no dialog is shown.
			Log.e("trace", "list parssing error!\n" + ex);
		}
	}

	/**
	 * Handles the result of a paid reply confirmation, routed here by ReloadHandler. On success it
	 * resets paging and the list, then reloads from page 1 so the row shows its new state.
	 * need_coin offers the PaymentHeartItemActivity purchase screen, and any other failure shows a
	 * non-empty errmsg.
	 */
	private void handleReplyResult(Message msg) {
		JSONObject data = (JSONObject)msg.obj;

		try {
			if(data.getBoolean("result") == true) {
				// lastPage -1 and loading true restore the initial state, so onScroll cannot fetch
				// while page 1 is outstanding.
				lastPage = -1;
				items.clear();
				loading = true;
				// Notifying before the reload stops the ListView from reading positions that no
				// longer exist in the cleared list.
				adapter.notifyDataSetChanged();
				loadPage(1);
			} else if(data.getBoolean("need_coin") == true) {
				final MessageDialog dialog = new MessageDialog(instance, "하트가 부족합니다.\n하트를 구매하시겠습니까?", true);
				dialog.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						if(dialog.isConfirmed()) {
							Intent intent = new Intent(instance, PaymentHeartItemActivity.class);
							startActivity(intent);
						}
					}
				});
				dialog.show();
			} else {
				if(data.isNull("errmsg") == false && data.getString("errmsg").equals("") == false) {
					MessageDialog d = new MessageDialog(instance, data.getString("errmsg"), false);
					d.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
						}
					});
					d.show();
				}
			}
		} catch(Exception ex) {
			Log.e("trace", "list parssing error!\n" + ex);
		}
	}

	/**
	 * Error handler for the list and delete requests. It writes need_fam into the life-member
	 * preference and shows errmsg when present, but unlike handleListResult it never shows the
	 * empty-list dialog.
	 */
	private Handler famHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject)msg.obj;

			try {
				needFam = false;
				if(data.isNull("need_fam") == false)
					needFam = data.getBoolean("need_fam");

				PreferenceStore.setLifeMember(RealMeetingList3Activity.this, needFam);

				if(data.isNull("errmsg") == false && data.getString("errmsg").equals("") == false) {
					MessageDialog d = new MessageDialog(instance, data.getString("errmsg"), false);
					if(d.isShowing() == true)
						d.cancel();
					d.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
						}
					});
					d.show();
				}

			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Weak-reference counterpart of ListHandler for the confirm request's success path.
	 */
	static class ReloadHandler extends Handler {
		private final WeakReference<RealMeetingList3Activity> activityRef;

		ReloadHandler(RealMeetingList3Activity activity) {
			activityRef = new WeakReference<RealMeetingList3Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RealMeetingList3Activity activity = activityRef.get();
			if (activity != null) {
				activity.handleReplyResult(msg);
			}
		}
	}

	/**
	 * Error handler for the confirm request. need_coin opens a purchase prompt that leads to
	 * PaymentHeartItemActivity when confirmed; otherwise a non-empty errmsg is shown.
	 */
	private Handler confirmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject)msg.obj;

			try {
				if(data.getBoolean("need_coin") == true) {
					final MessageDialog d = new MessageDialog(instance, "라임이 부족합니다.\n라임을 구매하시겠습니까?", true);
					d.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if(d.isConfirmed()) {
								Intent intent = new Intent(instance, PaymentHeartItemActivity.class);
								startActivity(intent);
							}
						}
					});
					d.show();

					return;
				}

				if(data.isNull("errmsg") == false && data.getString("errmsg").equals("") == false) {
					MessageDialog d = new MessageDialog(instance, data.getString("errmsg"), false);
					d.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
						}
					});
					d.show();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Copied from the row when the user confirms a paid reply view, just before the confirm
	 * request is sent.
	 */
	String sendMsg, replyMsg;
	String memNo, memNick, memAddr, photoUrl;
	int memAge;

	private class ListAdapter extends BaseAdapter {

		private Context context;
        private RequestManager glideManager;
		private LayoutInflater inflater;

		public ListAdapter(Context context, RequestManager glideManager) {
			this.context = context;
            this.glideManager = glideManager;
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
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
			// The position doubles as the id, so ids shift whenever rows are removed or the list
			// is cleared.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final JSONObject item = items.get(position);

			ViewHolder holder;
			// Holder reuse: views are looked up once per inflated row and recovered from the tag
			// when the row is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_realmeeting_list3, null);

				holder = new ViewHolder();

				holder.photoView = convertView.findViewById(R.id.ivPhoto);
				holder.sendDateView = convertView.findViewById(R.id.tvSendDate);
				holder.recvDateView = convertView.findViewById(R.id.tvRecvDate);

				holder.replyButton = convertView.findViewById(R.id.btnReplyShow);
				holder.messageButton = convertView.findViewById(R.id.btnShowMessage);
				holder.profileButton = convertView.findViewById(R.id.btnShowProfile);

				holder.groupLayout = convertView.findViewById(R.id.groupShow);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Set on every bind because a recycled row still carries the background it was last
			// given.
			if(PreferenceStore.getUserGen(RealMeetingList3Activity.this).equals("M")) {
				holder.photoView.setBackgroundResource(R.drawable.photobox_fm_03);
			} else {
				holder.photoView.setBackgroundResource(R.drawable.photobox_m_03);
			}

			// 답장 확인
			holder.profileButton.setVisibility(View.GONE);
			// All four views are hidden first so a recycled row never keeps the buttons of its
			// previous item; the branch below then shows one set.
			holder.messageButton.setVisibility(View.GONE);
			holder.replyButton.setVisibility(View.GONE);
			holder.groupLayout.setVisibility(View.GONE);

			try{
				// A reply_view_date that starts with "0" shows only the reply button, and any
				// other value shows profile, message and group. A missing key throws, which leaves
				// everything hidden and skips the dates and photo.
				if(item.getString("reply_view_date").substring(0, 1).equals("0")) {
					holder.replyButton.setVisibility(View.VISIBLE);
				} else {
					holder.profileButton.setVisibility(View.VISIBLE);
					holder.messageButton.setVisibility(View.VISIBLE);
					holder.groupLayout.setVisibility(View.VISIBLE);
				}

				holder.sendDateView.setText(item.getString("send_date"));
				holder.recvDateView.setText(item.getString("reply_date"));

				// An absent or empty mphoto clears the image, so a recycled row does not show the
				// previous member's photo.
				if(item.isNull("mphoto") == false && item.getString("mphoto").length() > 0) {
					String photoUrl = item.getString("mphoto").replace("mobile", "org");
					ImageDownloader.loadImage(RealMeetingList3Activity.this, item.getString("mphoto"), holder.photoView, null, glideManager);
				} else {
					holder.photoView.setImageDrawable(null);
				}
			} catch(Exception ex) {
				Log.e("trace", "list parssing error!\n" + ex);
			}

			// Listeners are rebound on every getView call, so each one captures this row's item.
			// Deletion removes that captured item.
			holder.replyButton.setOnClickListener(new ThrottledClickListener(){
				@Override
				public void onClickFinished() {
					// A row flagged is_del offers deletion instead of the paid view. A missing
					// is_del key throws into the empty catch and falls through to the confirmation
					// prompt.
					try {

						if(item.getBoolean("is_del") == true) {
							final MessageDialog d = new MessageDialog(instance, "상대방 회원이 탈퇴하셨습니다.\n리스트에서 삭제 하시겠습니까?", true);

							d.setOnDismissListener(new OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if(d.isConfirmed()) {
										try {
											HttpProtocol http = new HttpProtocol(instance);

											http.addParam("device_id", DeviceInfo.getDeviceId(instance));
											http.addParam("idx", item.getString("idx"));
											http.setSuccessHandler(new Handler() {
												@Override
												public void handleMessage(Message msg) {
													// JSONObject keeps Object equality, so removal
													// matches by identity and only this row's instance
													// leaves the list.
													items.remove(item);
													adapter.notifyDataSetChanged();
												}
											});
											http.setErrorHandler(famHandler);

											http.request("rtm.reply.del");
										} catch(Exception ex) {

										}
									}
								}
							});
							d.show();
							return;
						}
					} catch(Exception ex) {

					}

					// Confirming sends rtm.reply.confirm for this row's member. ReloadHandler
					// reloads the list on success, and confirmHandler handles coin shortage or
					// error replies.
					final MessageDialog d = new MessageDialog(instance, "답장 확인 시 10하트가 소모 됩니다.", true);
					d.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if(d.isConfirmed()) {
								try {
									sendMsg = item.getString("send_msg");
									replyMsg = item.getString("reply_msg");
									memNo = item.getString("mem_no");
									memNick = item.getString("mem_nick");
									memAddr = item.getString("mem_addr");
									photoUrl = item.getString("mphoto");
									memAge = item.getInt("mem_age");

									HttpProtocol http = new HttpProtocol(instance);

									http.addParam("device_id", DeviceInfo.getDeviceId(instance));
									http.addParam("mem_no", PreferenceStore.getUserNo(instance) + "");
									http.addParam("dst_no", item.getString("mem_no"));
									http.setSuccessHandler(new ReloadHandler(instance));
									http.setErrorHandler(confirmHandler);

									http.request("rtm.reply.confirm");
								} catch(Exception ex) {

								}
							}
						}
					});

					d.show();
				}
			});

			holder.profileButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					try {

	            		Intent intent = new Intent(instance, TableDetailActivity.class);
						intent.putExtra("mem_nick", item.getString("mem_nick"));
						// mem_no arrives as a string and is parsed to an int; a non-numeric value
						// ends in the empty catch and nothing opens.
						intent.putExtra("mem_no", Integer.parseInt(item.getString("mem_no")));
						intent.putExtra("checkSameClub", false);
						intent.putExtra("from_method", "realtime_meet");
	            		startActivity(intent);
        		
	            	} catch(Exception ex) {
	            		
	            	}
				}
            });

			holder.messageButton.setOnClickListener(new ThrottledClickListener(){
				@Override
				public void onClickFinished() {
					try {
						// Withdrawn members get the same deletion path as the reply button.
						// Otherwise the reply dialog opens, and if a talk is started the member is
						// passed to BookingViewActivity.
						if(item.getBoolean("is_del") == true) {
							final MessageDialog d = new MessageDialog(instance, "상대방 회원이 탈퇴하셨습니다.\n리스트에서 삭제 하시겠습니까?", true);

							d.setOnDismissListener(new OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if(d.isConfirmed()) {
										try {
											HttpProtocol http = new HttpProtocol(instance);

											http.addParam("device_id", DeviceInfo.getDeviceId(instance));
											http.addParam("idx", item.getString("idx"));
											http.setSuccessHandler(new Handler() {
												@Override
												public void handleMessage(Message msg) {
													items.remove(item);
													adapter.notifyDataSetChanged();
												}
											});
											http.setErrorHandler(famHandler);

											http.request("rtm.reply.del");
										} catch(Exception ex) {

										}
									}
								}
							});
							d.show();
						} else {
							final TalkReplyDialog d = new TalkReplyDialog(instance, item.getString("mem_nick"), item.getString("send_msg"), item.getString("reply_msg"));
							d.setOnDismissListener(new OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if(d.isTalkStarted()) {
										try {
											// The target member travels through this static field
											// rather than intent extras, so it must be set before
											// startActivity.
											BookingViewActivity.targetUser = new UserInfo(Integer.parseInt(item.getString("mem_no")),
													item.getString("mem_nick"), item.getString("mphoto"),
													item.getInt("mem_age"),
													item.getString("mem_addr"));

											Intent intent = new Intent(RealMeetingList3Activity.this, BookingViewActivity.class);
											intent.putExtra("from_method", "realtime_meet");
											startActivity(intent);
										} catch(Exception ex) {

										}
									}
								}
							});
		
							d.show();
						}
					} catch(Exception ex) {
						
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView photoView;
			TextView sendDateView, recvDateView;
			Button replyButton, messageButton, profileButton;
			LinearLayout groupLayout;
		}
	}

	ListView listView;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// load the next page once the end of the list is reached
		if((firstVisibleItem >= totalItemCount-visibleItemCount) &&
				totalItemCount > 1) {
			// Fires once the last row is in view. Example: with 30 rows, 8 visible and first
			// visible 22, the test 22 >= 30 - 8 holds. totalItemCount > 1 ignores an empty or
			// single-row list.
			if(loading == false) {
				Log.d("trace", "onScroll");

				// Setting the flag first stops repeated scroll callbacks during the 500 ms delay
				// from queuing more requests.
				loading = true;

				Runnable runnable = new Runnable(){
					@Override
					public void run() {
						loadPage(lastPage + 1);
					}
				};

				new Handler().postDelayed(runnable, 500);
			}
		}
	}

	@Override
	public void onBackPressed(){
		// Back is handled by the parent activity, which hosts this screen as its child.
		this.getParent().onBackPressed();
	}
}
