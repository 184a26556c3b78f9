/*
 * Shows the user's chat rooms as two lists, all rooms and new rooms, and keeps them current from
 * server replies and single-room updates. Each list has its own ArrayList, adapter and ListView,
 * and only one ListView is visible at a time. MainActivity's pending URL string decides which tab
 * is active: "_newChat" means the new-rooms tab, and any other value means the full list. Pages
 * come from the "booking.list" request, and Handler fields parse each reply, append rows, refresh
 * the counters and toggle the empty-state panel. Room-level changes come through the sync methods
 * or the upsert methods, which move the affected room to the top and then re-request the counters.
 */
package tordalix.mobile.conditionchat.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.activity.BaseActivity;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.ChatSession;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.WhatAboutMeDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingBlockRemoveActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingManageActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity  implements AbsListView.OnScrollListener {
	/**
	 * Set in onCreate to the activity being created, so getInstance returns null until the first
	 * onCreate has run.
	 */
	private static ChatListActivity instance = null;

	/**
	 * Backing data for the two adapters, which read these fields directly on every call, so any
	 * change must be followed by notifyDataSetChanged on the matching adapter.
	 */
	private ArrayList<ChatSession> totalList = null, newList = null;
	/**
	 * Guards onScroll against requesting another page. onScroll sets the flag before scheduling a
	 * load, and the list handlers reset it from the size of the page that came back.
	 */
	private boolean totalLoadedAll = false, newLoadedAll = false;
	/**
	 * Last page number requested for each list, -1 before the first load; onScroll asks for this
	 * value plus one.
	 */
	private int totalPage = -1, newPage = -1;
	/**
	 * Sent as the "limit" parameter, and also the threshold for completion: a reply with 30 rows
	 * leaves more pages to fetch, while a reply with 12 rows marks that list as fully loaded.
	 */
	private int pageLimit = 30;
	private NewBookingAdapter newAdapter;
	private BookingAdapter totalAdapter;
	private HashMap<TextView, ChatSession> textViewMap = new HashMap<>();

	private LinearLayout totalChatBtn = null, newChatBtn = null;
	private TextView totalCountView = null, newCountView = null, totalListBtnTitle = null, newListBtnTitle = null;
	private ListView totalListView = null, newListView = null;
	/**
	 * Set by a long press and cleared only when the item menu is answered or cancelled, so the
	 * item click that may follow a long press is ignored.
	 */
	private boolean longPressed = false;
	/**
	 * newCount and allCount mirror the server's new_cnt and all_cnt values. lastPosition is the
	 * index last bound by either adapter's getView and is forwarded as the newChatPos extra.
	 */
	private int newCount = 0, allCount = 0, lastPosition = 0;
	private boolean noMoreData = false;
	private String filterKey = null;
    private int unusedCounter = 0;
	/**
	 * One Glide request manager for the activity, shared with both adapters and the notice dialog;
	 * it is paused and resumed with the activity and destroyed in onDestroy.
	 */
	private RequestManager glide;

	/**
	 * Request code for opening a room, matched in onActivityResult to detect a RESULT_OK return.
	 */
	final static private int REQUEST_CODE = 100;

	public static ChatListActivity getInstance() {
		return instance;
	}

	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}

	/**
	 * Stops Glide first, then lets ViewCleaner walk the decor view before the superclass tears the
	 * activity down.
	 */
	@Override
	protected void onDestroy() {
		glide.onDestroy();
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // Published before any view setup, so code that calls getInstance from here on sees this
        // activity.
        instance = this;
		setContentView(R.layout.activity_booking_list);

		newList = new ArrayList<ChatSession>();
		totalList = new ArrayList<ChatSession>();
        glide = Glide.with(this);

		((TextView) findViewById(R.id.tvTitle)).setVisibility(View.GONE);

        totalListView = (ListView) findViewById(R.id.total_listView1);
        newListView = (ListView) findViewById(R.id.new_listView1);

		totalCountView = (TextView) findViewById(R.id.totalCnt);
		newCountView = (TextView) findViewById(R.id.newCnt);
		totalListBtnTitle = (TextView) findViewById(R.id.totalListBtnTitle);
		newListBtnTitle = (TextView) findViewById(R.id.newListBtnTitle);


		// The adapters read newList and totalList through the outer fields on every call, so
		// replacing the lists just below still leaves the adapters pointing at the current data.
		totalAdapter = new BookingAdapter(this, glide);
		newAdapter = new NewBookingAdapter(this, glide);
		newList = new ArrayList<ChatSession>();
		totalList = new ArrayList<ChatSession>();

		totalListView.setOnScrollListener(this);
		totalListView.setAdapter(totalAdapter);
		newListView.setOnScrollListener(this);
		newListView.setAdapter(newAdapter);
		// Both long-press listeners return false, so the ListView may still deliver an item click
		// after the long press; the longPressed flag is what keeps that click from opening a room.
		totalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {

				longPressed = true;

				showItemMenu(position);

				return false;
			}
		});
		newListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {

				longPressed = true;

				showItemMenu(position);

				return false;
			}
		});

        newChatBtn = (LinearLayout) findViewById(R.id.newChatBtn);
        totalChatBtn = (LinearLayout) findViewById(R.id.totalChatBtn);


		// Opens the tapped room from the full list unless a long press is pending. Rows whose
		// getPosition() is -1 are skipped because they carry no counterpart to open.
		totalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if( !longPressed ) {


					ChatSession chatSession = totalList.get(position);

					if( chatSession.getPosition() != -1) {


						// BookingViewActivity reads this static field, so it has to be set before
						// startActivityForResult.
						BookingViewActivity.targetUser = new UserInfo(chatSession.getPosition(), chatSession.getTitle(), chatSession.getAuthor(), chatSession.getLevel(), chatSession.getContent());

						Intent intent = new Intent(ChatListActivity.this, BookingViewActivity.class);
						intent.putExtra("newChat", newCount);
						intent.putExtra("newChatPos", lastPosition);
						intent.putExtra("msg_type", "" + chatSession.getNote());
						intent.putExtra("booking_room_idx", chatSession.getSequence() );
						// isRead() holds the flag given as the new-message argument to ChatSession
						// or to setRead, so "is_new" receives whether the room has unread
						// activity.
						intent.putExtra("is_new", chatSession.isRead() );

						// Started for a result so that a RESULT_OK return reaches onActivityResult
						// and lowers the new-room count.
						startActivityForResult(intent, REQUEST_CODE);
					}

				}
			}
		});

		// Same flow as the full-list click handler, but indexes into newList because this ListView
		// is bound to NewBookingAdapter.
		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if( !longPressed ) {


					ChatSession chatSession = newList.get(position);

					if( chatSession.getPosition() != -1 ) {


						BookingViewActivity.targetUser = new UserInfo(chatSession.getPosition(), chatSession.getTitle(), chatSession.getAuthor(), chatSession.getLevel(), chatSession.getContent());

						Intent intent = new Intent(ChatListActivity.this, BookingViewActivity.class);
						intent.putExtra("newChat", newCount);
						intent.putExtra("newChatPos", lastPosition);
						intent.putExtra("msg_type", "" + chatSession.getNote());
						intent.putExtra("booking_room_idx", chatSession.getSequence() );
						intent.putExtra("is_new", chatSession.isRead() );

						startActivityForResult(intent, REQUEST_CODE);
					}
				}
			}
		});

		// Switches to the new-rooms tab: it records the choice in MainActivity's pending URL,
		// swaps which ListView is visible and fetches page 1 only when the list is empty, so a
		// cached list is shown as is.
		newChatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance().setMeetingTabSelected(true);
				highlightTab(1);
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);

				MainActivity.getInstance().setPendingUrl("_newChat");

				totalListView.setVisibility(View.GONE);
				newListView.setVisibility(View.VISIBLE);

				// The empty-state panel stays hidden until newListHandler runs, because it decides
				// the panel's visibility from the list size after the reply.
				if (newList.size() == 0) {
					loadNewList(1);
				}
			}
		});

		// Mirror of the new-tab button for the full list. ThrottledClickListener calls
		// onClickFinished rather than onClick.
		totalChatBtn.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onClickFinished() {
				MainActivity.getInstance().setMeetingTabSelected(true);
				highlightTab(0);
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);

				MainActivity.getInstance().setPendingUrl("_totalChat");

				
				newListView.setVisibility(View.GONE);
				totalListView.setVisibility(View.VISIBLE);
				if (totalList.size() == 0) {
					loadTotalList(1);
				}

			}
		});

		// Normalises the pending URL to exactly "_newChat" or "_totalChat", so that the equals
		// checks elsewhere in this class see one of two known values. For example, an empty string
		// becomes "_totalChat".
		if( MainActivity.getInstance() != null ) {
			if (MainActivity.getInstance().getPendingUrl().length() > 0 && MainActivity.getInstance().getPendingUrl().equals("_newChat"))
				MainActivity.getInstance().setPendingUrl("_newChat");
			else
				MainActivity.getInstance().setPendingUrl("_totalChat");
		}
	}

	/**
	 * Builds a list dialog of two actions, themed by SDK level. Item 0 opens BookingManageActivity
	 * when the active tab's list has rows, and shows a message dialog otherwise; item 1 opens
	 * BookingBlockRemoveActivity. The click listener and the cancel listener both reset
	 * longPressed.
	 */
	private void showItemMenu(final int position) {

		ContextThemeWrapper ctw = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}

		final String items[] = { "대화방 관리", "차단 목록 관리" };

		AlertDialog.Builder ab = new AlertDialog.Builder(ctw);
		ab.setTitle("대화방 관리");

		ab.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				longPressed = false;

				// setItems reports the chosen row's index, so the cases that act here are 0 and 1.
				switch (whichButton) {

					case DialogInterface.BUTTON_POSITIVE:

						break;

					case 0:

						// The emptiness check follows the active tab, so the management screen
						// opens only when the list the user is looking at has at least one room.
						if( !MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {

							if( totalList.size() == 0 ) {
								new MessageDialog(ChatListActivity.this, "채팅목록이 없습니다.", false).show();
								return;
							}

							Intent intent = new Intent(ChatListActivity.this, BookingManageActivity.class);
							startActivity(intent);
						}
						else {

							if( newList.size() == 0 ) {
								new MessageDialog(ChatListActivity.this, "채팅목록이 없습니다.", false).show();
								return;
							}

							Intent intent = new Intent(ChatListActivity.this, BookingManageActivity.class);
							startActivity(intent);
						}

						break;

					case 1:

						Intent intent = new Intent(ChatListActivity.this, BookingBlockRemoveActivity.class);
						startActivity(intent);

						break;



				}

			}
		});

		AlertDialog alertDialog = ab.create();

		// Covers dismissal by back press or outside touch; without it longPressed would stay true
		// and every later item click would be ignored.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				longPressed = false;
			}
		});

		alertDialog.show();

	}
	
	/**
	 * Paints both tab buttons and their labels in the unselected colours, then recolours one tab:
	 * 0 selects the full list and 1 selects new rooms. Any other value leaves both tabs
	 * unselected.
	 */
	public void highlightTab(int which){
		newChatBtn.setBackgroundColor( getResources().getColor(R.color.default_bg1) );
		totalChatBtn.setBackgroundColor( getResources().getColor(R.color.default_bg1) );
		totalCountView.setTextColor( getResources().getColor(R.color.local_press) );
		newCountView.setTextColor( getResources().getColor(R.color.local_press) );
        totalListBtnTitle.setTextColor( getResources().getColor(R.color.local_press) );
        newListBtnTitle.setTextColor( getResources().getColor(R.color.local_press) );

        switch(which){
			case 0:
				totalChatBtn.setBackgroundColor( getResources().getColor(R.color.default_bg) );
                totalCountView.setTextColor( getResources().getColor(R.color.color_value01) );
                totalListBtnTitle.setTextColor( getResources().getColor(R.color.default_bg1) );
                break;
			case 1:
				newChatBtn.setBackgroundColor( getResources().getColor(R.color.default_bg) );
                newCountView.setTextColor( getResources().getColor(R.color.color_value01) );
                newListBtnTitle.setTextColor( getResources().getColor(R.color.default_bg1) );
                break;
        }
	}


    /**
     * For each TextView key, shows its mapped session's club name as a location sentence when it
     * is set. Otherwise the view becomes INVISIBLE, which keeps its layout space.
     */
    public void updateStatusViews(HashMap<TextView, ChatSession> viewMap) {

		Set<TextView> keys = viewMap.keySet();

		for (TextView key : keys) {

			ChatSession chatSession = viewMap.get(key);

			if( chatSession.getReply() != null ) {

				key.setText("현재 " + PreferenceStore.reverseLabel(chatSession.getReply()) + "에 있습니다.");
				key.setVisibility(View.VISIBLE);
			}
			else {

				// A null reply hides the text but leaves the row height unchanged.
				key.setVisibility(View.INVISIBLE);
			}
		}

	}

    /**
     * Restores the active tab on every return. An empty list triggers a page-1 load; a non-empty
     * list is cleared and reloaded only while MainActivity reports startup as checked. The list
     * handlers clear that flag once the chat tab has been marked selected.
     */
    @Override
    protected void onResume() {

        super.onResume();
		glide.resumeRequests();
        ((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);

        if( MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {

			highlightTab(1);

			// The load is asynchronous, so the size checks further down still see the list as it
			// was before the reply; the list handlers set the final visibility when the data
			// arrives.
			if( newList.size() == 0 )
                loadNewList(1);
            else if( MainActivity.getInstance().isStartupChecked() ) {

                // clearAdapters empties both lists, so switching tabs afterwards triggers a fresh
                // load of the other list as well.
                clearAdapters();
                loadNewList(1);
            }

			newAdapter.notifyDataSetChanged();

            totalListView.setVisibility(View.GONE);

            if( newList.size() == 0 ) {

                newListView.setVisibility(View.GONE);
                ( (LinearLayout) findViewById(R.id.bookingNone) ).setVisibility( View.VISIBLE );
            }
            else {

                newListView.setVisibility(View.VISIBLE);
            }
        }
        else {

			highlightTab(0);

            if( totalList.size() == 0 )
                loadTotalList(1);
            else if( MainActivity.getInstance().isStartupChecked() ) {

                clearAdapters();
                loadTotalList(1);
            }

			totalAdapter.notifyDataSetChanged();

            newListView.setVisibility(View.GONE);

            if( totalList.size() == 0 ) {

                totalListView.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
            }
            else {

                totalListView.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout bannerPanel = (LinearLayout) findViewById(R.id.LLayoutForAd);

        // Runs on every resume; the method itself decides, using the stored date, whether the
        // notice is due.
        showNoticeIfNeeded();
    }

    /**
     * Pausing Glide stops image loads while the activity is off screen, and onResume resumes them.
     */
    @Override
    protected void onPause() {
		glide.pauseRequests();
        super.onPause();
    }
	
	/**
	 * Requests one page of all rooms. totalListHandler only appends rows, so a caller that wants a
	 * fresh page 1 clears the list first, as reloadCurrentTab and onResume do.
	 */
	public void loadTotalList(int page) {
        totalPage = page;

        HttpProtocol hp = new HttpProtocol(this);

        hp.addParam("device_id", DeviceInfo.getDeviceId(this));
        hp.addParam("mem_no", ""+ PreferenceStore.getUserNo(this));
        hp.addParam("yn_spam", "N");
        hp.addParam("page", ""+page);
        hp.addParam("limit", ""+pageLimit);

		hp.setSuccessHandler(totalListHandler);
		hp.request("booking.list");
	}

	/**
	 * Same request with yn_new=Y. newPage is updated only while the new tab is active, so a call
	 * from removeBooking made while the full list is showing leaves the page counter unchanged.
	 */
	public void loadNewList(int page) {

		if( MainActivity.getInstance().getPendingUrl().equals("_newChat") )
			newPage = page;

		HttpProtocol hp = new HttpProtocol(this);

        hp.addParam("device_id", DeviceInfo.getDeviceId(this));
        hp.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        hp.addParam("yn_spam", "N");
        hp.addParam("yn_new", "Y");
        hp.addParam("page", "" + page);
        hp.addParam("limit", "" + pageLimit);

		hp.setSuccessHandler(newListHandler);
		hp.request("booking.list");
	}

	/**
	 * Empties both lists without notifying the adapters; the caller must call notifyDataSetChanged
	 * before the ListViews next lay out.
	 */
	public void clearLists() {

		newList.clear();
		totalList.clear();
	}

	/**
	 * Empties both lists and notifies each adapter immediately, so both ListViews show no rows
	 * until a reload arrives.
	 */
	public void clearAdapters() {

		newList.clear(); newAdapter.notifyDataSetChanged();
		totalList.clear(); totalAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears both lists and reloads page 1 of the active tab, re-highlighting that tab's button.
	 */
	public void reloadCurrentTab() {

		clearAdapters();

		if( MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {
			highlightTab(1);
			loadNewList(1);
		}
		else {
			highlightTab(0);
			loadTotalList(1);
		}
	}

    /**
     * Sends the active tab's list request without a progress indicator, only to refresh the two
     * counters through countHandler. It also overwrites the active tab's page counter, so the next
     * onScroll load asks for this page plus one.
     */
    public void requestCount(int page) {

    	if( MainActivity.getInstance().getPendingUrl().equals("_newChat") )
			newPage = page;
		else
        	totalPage = page;

		HttpProtocol hp = new HttpProtocol(this);

        hp.addParam("device_id", DeviceInfo.getDeviceId(this));
        hp.setShowProgress(false);
        hp.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        hp.addParam("yn_spam", "N");

    	// Matches the filter that loadNewList uses, so the reply's counts come from the same query
    	// as the visible tab.
    	if( MainActivity.getInstance().getPendingUrl().equals("_newChat") )
			hp.addParam("yn_new", "Y");

		hp.addParam("page", ""+page);
		hp.addParam("limit", ""+pageLimit);

        hp.setSuccessHandler(countHandler);
        hp.request("booking.list");
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it must notify the adapter.
	 */
	public ArrayList<ChatSession> getTotalList() {
		return totalList;
	}

	/**
	 * Applies an update pushed with full room data to totalList. A room with the same sequence is
	 * updated in place and moved to index 0; otherwise a new ChatSession is inserted at index 0.
	 * The counters are then re-requested and the active tab's visibility is recomputed.
	 */
	public void syncTotalBooking( int booking_room_idx, int mem_no, String ppt_path, String mem_nick, int mem_age, String dst_addr, boolean isNew, String club_name, String last_date, String last_msg, String msg_type ) {

        boolean exist = false;

		for (ChatSession chatSession : totalList) {
			if (chatSession.getSequence() == booking_room_idx) {
				chatSession.setRead(isNew);
				chatSession.setReply(club_name);
				chatSession.setName(last_date);
				chatSession.setMemo(last_msg);
				chatSession.setNote(msg_type);

				// The break right after this move stops the for-each loop before its iterator
				// touches the changed list again, which would otherwise throw
				// ConcurrentModificationException.
				totalList.remove(chatSession);
				totalList.add(0, chatSession);

                exist = true;
                break;
			}
		}

		if( !exist ) {

            ChatSession chatSession = new ChatSession(booking_room_idx, mem_no, mem_nick, ppt_path, mem_age, dst_addr, isNew, club_name, last_date, last_msg, msg_type );
            totalList.add(0, chatSession);
        }

        // Asks the server for fresh counters rather than adjusting newCount locally, because a
        // pushed update may or may not change the number of new rooms.
        requestCount(1);

		totalAdapter.notifyDataSetChanged();

		// Visibility follows the active tab even though only totalList changed, so the new tab's
		// empty panel is refreshed as well.
		if( !MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {

			if( totalList.size() == 0 ) {
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
                totalListView.setVisibility(View.GONE);
			}
			else {
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
				totalListView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if( newList.size() == 0 ) {
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
				newListView.setVisibility(View.GONE);
			}
			else {

				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
				newListView.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * newList counterpart of the full-data syncTotalBooking: it upserts by sequence, moves the row
	 * to the top, re-requests the counters and recomputes visibility for the active tab.
	 */
	public void upsertNewBooking( int booking_room_idx, int mem_no, String ppt_path, String mem_nick, int mem_age, String dst_addr, boolean isNew, String club_name, String last_date, String last_msg, String msg_type ) {

        boolean exist = false;

		for (ChatSession chatSession : newList) {
			if (chatSession.getSequence() == booking_room_idx) {
				chatSession.setRead(isNew);
				chatSession.setReply(club_name);
				chatSession.setName(last_date);
				chatSession.setMemo(last_msg);
				chatSession.setNote(msg_type);

				// As in syncTotalBooking, the break right after the move keeps the for-each from
				// advancing over the modified list.
				newList.remove(chatSession);
				newList.add(0, chatSession);

				exist = true;
				break;
			}
		}

		if( !exist ) {

			ChatSession chatSession = new ChatSession(booking_room_idx, mem_no, mem_nick, ppt_path, mem_age, dst_addr, isNew, club_name, last_date, last_msg, msg_type );
			newList.add(0, chatSession);
		}

        requestCount(1);

		newAdapter.notifyDataSetChanged();

		if( !MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {

			if( totalList.size() == 0 ) {
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
				totalListView.setVisibility(View.GONE);
			}
			else {
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
				totalListView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if( newList.size() == 0 ) {
				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
				newListView.setVisibility(View.GONE);
			}
			else {

				((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
				newListView.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Uses only the room index; every other argument is ignored, and the room's current data is
	 * fetched from the server and applied by totalSyncHandler.
	 */
	public void syncTotalBooking(int booking_room_idx, int mem_no, String ppt_path, String mem_nick, int mem_age, String dst_addr, boolean yn_new, String club_name ) {

		requestTotalRoomSync(booking_room_idx);
	}

	/**
	 * Same as the index-only syncTotalBooking, but the reply is applied to newList by
	 * newSyncHandler.
	 */
	public void syncNewBooking( int booking_room_idx, int mem_no, String ppt_path, String mem_nick, int mem_age, String dst_addr, boolean yn_new, String club_name ) {

		requestNewRoomSync(booking_room_idx);
	}

	/**
	 * Quiet fetch of one room's latest state. Success goes to totalSyncHandler, and an error
	 * message, if present, is shown by errorHandler.
	 */
	private void requestTotalRoomSync( int booking_room_idx ) {
		
		HttpProtocol hp = new HttpProtocol(this);

		hp.addParam("device_id", DeviceInfo.getDeviceId(this));
		hp.setShowProgress(false);
		hp.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
		hp.addParam("booking_no", ""+booking_room_idx);

        hp.setSuccessHandler(totalSyncHandler);
        hp.setErrorHandler(errorHandler);

        hp.request("sync.get.room.list");
	}

    /**
     * Identical request to requestTotalRoomSync; only the success handler differs, so the reply
     * lands in newList.
     */
    private void requestNewRoomSync( int booking_room_idx ) {

        HttpProtocol hp = new HttpProtocol(this);

		hp.addParam("device_id", DeviceInfo.getDeviceId(this));
		hp.setShowProgress(false);
		hp.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        hp.addParam("booking_no", ""+booking_room_idx);

        hp.setSuccessHandler(newSyncHandler);
        hp.setErrorHandler(errorHandler);

		hp.request("sync.get.room.list");
	}

	/**
	 * Removes index pos from totalList and rebuilds newList from page 1 of the server. A pos
	 * outside the list makes remove throw IndexOutOfBoundsException.
	 */
	public void removeBooking(int pos) {

		newList.clear();
		newAdapter.notifyDataSetChanged();
		loadNewList(1);
		totalList.remove(pos);

		totalAdapter.notifyDataSetChanged();
	}

	/**
	 * Lowers the displayed new count without going below 0, then empties both lists. Because
	 * onActivityResult runs before onResume, the empty lists make onResume reload page 1 of the
	 * active tab.
	 */
	public void decrementNewCount() {
		if (newCount > 0) {
			newCount--;
			newCountView.setText("" + newCount);
		}

		totalList.clear();
		totalAdapter.notifyDataSetChanged();

		newList.clear();
		newAdapter.notifyDataSetChanged();

	}

	/**
	 * Only a RESULT_OK return from a room opened with REQUEST_CODE changes state; other results
	 * and codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_CODE:

				if (resultCode == RESULT_OK) {

					decrementNewCount();
				}
				break;
		}
	}

	/**
	 * Clears the flag on the first full-list row whose getPosition() equals booking_no, which
	 * hides that row's new icon on the next bind. The loop stops at the first match.
	 */
	public void markTotalRead( int booking_no ) {

		ChatSession chatSession = null;

		for( int i=0; i < totalList.size(); i++ ) {

			chatSession = totalList.get(i);

			if( chatSession.getPosition() == booking_no) {

				chatSession.setRead(false);

				totalAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Same as markTotalRead, applied to newList.
	 */
	public void markNewRead( int booking_no ) {

		ChatSession chatSession = null;

		for( int i=0; i < newList.size(); i++ ) {

			chatSession = newList.get(i);

			if( chatSession.getPosition() == booking_no) {

				chatSession.setRead(false);

				newAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Both ListViews share this listener, and the active tab, not the view argument, decides which
	 * list is paged. With 30 rows and 8 visible, the load fires once the first visible index
	 * reaches 22. A list that fits on screen also meets the test, but after a short page the
	 * loaded-all flag is already true, so nothing is sent.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if( (firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount > 1
				&& (MainActivity.getInstance().getPendingUrl().equals("_newChat") ? !newLoadedAll : !totalLoadedAll) ) {

			// Setting the flag before the delayed load keeps the scroll events that arrive during
			// the 500 ms wait from queueing duplicate page requests; the list handler resets it to
			// false when a full page arrives.
			if( MainActivity.getInstance().getPendingUrl().equals("_newChat") )
				newLoadedAll = true;
			else
				totalLoadedAll = true;

			Runnable r = new Runnable() {

				@Override
				public void run() {

					if( MainActivity.getInstance().getPendingUrl().equals("_newChat") )
						loadNewList(newPage+1);
					else
						loadTotalList(totalPage+1);

				}
			};

			// Created on the UI thread, so the delayed load runs there too, 500 ms later.
			Handler h = new Handler();
			h.postDelayed(r, 500);

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reply handler for requestCount. It reads new_cnt and all_cnt as strings, parses them into
	 * the counters and clears MainActivity's chat-tab and startup flags when the chat tab was
	 * marked selected. A missing key or non-numeric value is logged, and the labels stay as they
	 * were.
	 */
	Handler countHandler = new Handler() {
		public void handleMessage(Message msg) {

			JSONObject obj = (JSONObject) msg.obj;

			try {

				newCount = Integer.parseInt(obj.getString("new_cnt"));
				allCount = Integer.parseInt(obj.getString("all_cnt"));

				totalCountView.setText("" + allCount);
				newCountView.setText("" + newCount);

				if( MainActivity.getInstance() != null ) {

					if( MainActivity.getInstance().isChatTabSelected() ) {
						MainActivity.getInstance().setChatTabSelected(false);
						MainActivity.getInstance().setStartupChecked(false);
					}
				}

			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};
	/**
	 * Reply handler for loadTotalList. It refreshes the counters, appends one ChatSession per row,
	 * marks the list complete when fewer than pageLimit rows arrive and toggles the empty-state
	 * panel. A row missing any key throws, the rest of the page is skipped, and rows appended
	 * before it stay in the list.
	 */
	Handler totalListHandler = new Handler() {
		public void handleMessage(Message msg) {

			JSONObject obj = (JSONObject) msg.obj;

			try {

				newCount = Integer.parseInt(obj.getString("new_cnt"));
				allCount = Integer.parseInt(obj.getString("all_cnt"));

				totalCountView.setText("" + allCount);
				newCountView.setText("" + newCount);

				if( MainActivity.getInstance() != null ) {

					if( MainActivity.getInstance().isChatTabSelected() ) {
						MainActivity.getInstance().setChatTabSelected(false);
						MainActivity.getInstance().setStartupChecked(false);
					}
				}

				JSONArray result_list = obj.getJSONArray("list");

				JSONObject row = null;

				int booking_room_idx = -1, mem_no = -1, mem_age = -1;
				String club_name = null, last_date = null, last_msg = null;
				String mem_nick = null, dst_addr = null, ppt_path = null;
				String msg_type = null;
				boolean yn_new = false;

				if (result_list != null && result_list.length() > 0) {

					for (int i = 0; i < result_list.length(); i++) {

						row = result_list.getJSONObject(i);

						booking_room_idx = row.getInt("idx");
						mem_no = row.getInt("mem_no");
						mem_nick = row.getString("mem_nick");
						mem_age = row.getInt("mem_age");
						dst_addr = row.getString("dst_addr");
						ppt_path = row.getString("mem_mphoto");
						// Only the exact string "Y" counts as new; any other value, including "y",
						// gives false.
						yn_new = row.getString("yn_new").equals("Y");
						club_name = row.getString("club_name");
						last_date = row.getString("last_date");
						last_msg = row.getString("last_msg");
						msg_type = row.getString("type");

						ChatSession chatSession = new ChatSession(booking_room_idx, mem_no, mem_nick, ppt_path, mem_age, dst_addr, yn_new, club_name, last_date, last_msg, msg_type );
						totalList.add(chatSession);
					}

					totalAdapter.notifyDataSetChanged();

					// A full page of 30 rows leaves more to fetch, while 29 or fewer ends paging
					// for the full list.
					if( result_list.length() < pageLimit ) {
						noMoreData = true;
						totalLoadedAll = true;
					} else {
						noMoreData = false;
						totalLoadedAll = false;
					}
				} else {
					noMoreData = true;
					totalLoadedAll = true;
				}

				if( result_list.length() == 0 )
					totalLoadedAll = true;

				if( totalList.size() == 0 ) {
					((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
					totalListView.setVisibility(View.GONE);
				}
				else {
					((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
					totalListView.setVisibility(View.VISIBLE);
				}

				// Clears MainActivity's meeting-tab flag once the list has arrived, provided a
				// pending URL has been set.
				if (!MainActivity.getInstance().getPendingUrl().equals(""))
					MainActivity.getInstance().setMeetingTabSelected(false);

			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};

	/**
	 * Reply handler for loadNewList. It is parsed like totalListHandler, but only rows with yn_new
	 * "Y" are kept.
	 */
	Handler newListHandler = new Handler() {
		public void handleMessage(Message msg) {

			JSONObject obj = (JSONObject) msg.obj;

			try {

				newCount = Integer.parseInt(obj.getString("new_cnt"));
				allCount = Integer.parseInt(obj.getString("all_cnt"));

				totalCountView.setText("" + allCount);
				newCountView.setText("" + newCount);

				if( MainActivity.getInstance() != null ) {

					if( MainActivity.getInstance().isChatTabSelected() ) {
						MainActivity.getInstance().setChatTabSelected(false);
						MainActivity.getInstance().setStartupChecked(false);
					}
				}

				JSONArray result_list = obj.getJSONArray("list");

				JSONObject row = null;

                int booking_room_idx = -1, mem_no = -1, mem_age = -1;
                String club_name = null, last_date = null, last_msg = null;
                String mem_nick = null, dst_addr = null, ppt_path = null;
                String msg_type = null;
                boolean yn_new = false;

				if (result_list != null && result_list.length() > 0) {

					for (int i = 0; i < result_list.length(); i++) {

						row = result_list.getJSONObject(i);

						booking_room_idx = row.getInt("idx");
						mem_nick = row.getString("mem_nick");
						mem_no = row.getInt("mem_no");
						mem_age = row.getInt("mem_age");
						dst_addr = row.getString("dst_addr");
						ppt_path = row.getString("mem_mphoto");
						yn_new = row.getString("yn_new").equals("Y");
						club_name = row.getString("club_name");
						last_date = row.getString("last_date");
						last_msg = row.getString("last_msg");
						msg_type = row.getString("type");

						ChatSession chatSession = new ChatSession(booking_room_idx, mem_no, mem_nick, ppt_path, mem_age, dst_addr, yn_new, club_name, last_date, last_msg, msg_type );

						// Completion below is judged on the server's row count, not on how many
						// rows were kept. For example, 30 rows of which 20 are new adds 20 rows
						// and still allows another page.
						if( yn_new )
							newList.add(chatSession);
					}

					newAdapter.notifyDataSetChanged();


					if( result_list.length() < pageLimit ) {
						noMoreData = true;
						newLoadedAll = true;
					} else {
						noMoreData = false;
						newLoadedAll = false;
					}
				} else {
					noMoreData = true;
					newLoadedAll = true;
				}

				if( result_list.length() == 0 )
					newLoadedAll = true;

				if( newList.size() == 0 ) {
					((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
					newListView.setVisibility(View.GONE);
				}
				else {
					((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
					newListView.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};

    /**
     * Applies the single-room reply from requestTotalRoomSync when result is true. Each field is
     * read only if present and not JSON null; otherwise it keeps -1 or null. The room is then
     * upserted at the top of totalList with its flag set to true, the counters are re-requested
     * and the active tab's visibility is recomputed.
     */
    Handler totalSyncHandler = new Handler() {
        public void handleMessage(Message msg) {

            JSONObject obj = (JSONObject) msg.obj;

            try {

                if( obj.getBoolean("result") ) {

                    JSONObject sync_info = obj.getJSONObject("info");

                    int booking_room_idx = -1, mem_no = -1, mem_age = -1;
                    String club_name = null, last_date = null, last_msg = null;
                    String mem_nick = null, dst_addr = null, ppt_path = null;
                    String msg_type = null;

                    // Without booking_no the index stays -1, so no existing row with a real
                    // sequence matches and a new row with sequence -1 is inserted.
                    if (!sync_info.isNull("booking_no"))
                        booking_room_idx = sync_info.getInt("booking_no");

                    if (!sync_info.isNull("dst_nick"))
                        mem_nick = sync_info.getString("dst_nick");

                    if (!sync_info.isNull("dst_no"))
                        mem_no = sync_info.getInt("dst_no");

                    if (!sync_info.isNull("dst_age"))
                        mem_age = sync_info.getInt("dst_age");

                    if (!sync_info.isNull("dst_area"))
                        dst_addr = sync_info.getString("dst_area");

                    if (!sync_info.isNull("mem_mphoto"))
                        ppt_path = sync_info.getString("mem_mphoto");

                    if (!sync_info.isNull("club_name"))
                        club_name = sync_info.getString("club_name");

                    if (!sync_info.isNull("reg_date"))
                        last_date = sync_info.getString("reg_date");

                    if (!sync_info.isNull("content"))
                        last_msg = sync_info.getString("content");

                    if (!sync_info.isNull("type"))
                        msg_type = sync_info.getString("type");

					boolean exist = false;
					// totalList에만 들어간다!
					for (ChatSession chatSession : totalList) {
						if (chatSession.getSequence() == booking_room_idx) {
							// A synced room always gets the flag set to true, so its new icon
							// shows until markTotalRead or a reload clears it.
							chatSession.setRead(true);
							chatSession.setReply(club_name);
							chatSession.setName(last_date);
							chatSession.setMemo(last_msg);
							chatSession.setNote(msg_type);

							totalList.remove(chatSession);
							totalList.add(0, chatSession);

							exist = true;
							break;
						}
					}

					// An unseen room is inserted at index 0, so it appears above every loaded row
					// regardless of its date.
					if( !exist ) {

						ChatSession chatSession = new ChatSession(booking_room_idx, mem_no, mem_nick, ppt_path, mem_age, dst_addr, true, club_name, last_date, last_msg, msg_type );
						totalList.add(0, chatSession);
					}

                    requestCount(1);

                    totalAdapter.notifyDataSetChanged();

					if( !MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {
                        if( totalList.size() == 0 ) {
                            ((LinearLayout)findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
                            totalListView.setVisibility(View.GONE);
                        }
                        else {
                            ((LinearLayout)findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
                            totalListView.setVisibility(View.VISIBLE);
                        }
                    }
					else {

                        if( newList.size() == 0 ) {
                            ((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
                            newListView.setVisibility(View.GONE);
                        }
                        else {
                            ((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
                            newListView.setVisibility(View.VISIBLE);
                        }
					}
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * newList counterpart of totalSyncHandler, with the same null-tolerant field parsing and the
     * same upsert-to-top rule.
     */
    Handler newSyncHandler = new Handler() {

        public void handleMessage(Message msg) {

            JSONObject obj = (JSONObject) msg.obj;

            try {

                if( obj.getBoolean("result") ) {

                    JSONObject sync_info = obj.getJSONObject("info");

                    int booking_room_idx = -1, mem_no = -1, mem_age = -1;
                    String club_name = null, last_date = null, last_msg = null;
                    String mem_nick = null, dst_addr = null, ppt_path = null;
                    String msg_type = null;

                    if (!sync_info.isNull("booking_no"))
                        booking_room_idx = sync_info.getInt("booking_no");

                    if (!sync_info.isNull("dst_nick"))
                        mem_nick = sync_info.getString("dst_nick");

                    if (!sync_info.isNull("dst_no"))
                        mem_no = sync_info.getInt("dst_no");

                    if (!sync_info.isNull("dst_age"))
                        mem_age = sync_info.getInt("dst_age");

                    if (!sync_info.isNull("dst_area"))
                        dst_addr = sync_info.getString("dst_area");

                    if (!sync_info.isNull("mem_mphoto"))
                        ppt_path = sync_info.getString("mem_mphoto");

                    if (!sync_info.isNull("club_name"))
                        club_name = sync_info.getString("club_name");

                    if (!sync_info.isNull("reg_date"))
                        last_date = sync_info.getString("reg_date");

                    if (!sync_info.isNull("content"))
                        last_msg = sync_info.getString("content");

                    if (!sync_info.isNull("type"))
                        msg_type = sync_info.getString("type");

					boolean exist = false;

					for (ChatSession chatSession : newList) {
						if (chatSession.getSequence() == booking_room_idx) {
							// As in the full-list sync, the flag is forced to true for the updated
							// room.
							chatSession.setRead(true);
							chatSession.setReply(club_name);
							chatSession.setName(last_date);
							chatSession.setMemo(last_msg);
							chatSession.setNote(msg_type);

							newList.remove(chatSession);
							newList.add(0, chatSession);

							exist = true;
							break;
						}
					}

					if( !exist ) {

						ChatSession chatSession = new ChatSession(booking_room_idx, mem_no, mem_nick, ppt_path, mem_age, dst_addr, true, club_name, last_date, last_msg, msg_type );
						newList.add(0, chatSession);
					}

                    requestCount(1);

                    newAdapter.notifyDataSetChanged();

					if( !MainActivity.getInstance().getPendingUrl().equals("_newChat") ) {
                        if( totalList.size() == 0 ) {
                            ((LinearLayout)findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
                            totalListView.setVisibility(View.GONE);
                        }
                        else {
                            ((LinearLayout)findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
                            totalListView.setVisibility(View.VISIBLE);
                        }
                    }
					else {

                        if( newList.size() == 0 ) {
                            ((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.VISIBLE);
                            newListView.setVisibility(View.GONE);
                        }
                        else {
                            ((LinearLayout) findViewById(R.id.bookingNone)).setVisibility(View.INVISIBLE);
                            newListView.setVisibility(View.VISIBLE);
                        }
					}
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	/**
	 * Shared error handler for the sync requests. It shows errmsg in a dialog only when the key is
	 * present, not JSON null and non-empty; any exception while doing so is swallowed.
	 */
	private Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {

            JSONObject obj = (JSONObject) msg.obj;

            try {
                if( obj.isNull("errmsg") || obj.getString("errmsg").equals("" ) )
                    return;

                MessageDialog md = new MessageDialog(ChatListActivity.this, obj.getString("errmsg"), false );

                md.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {

					}
				});
                md.show();

            }
            catch(Exception e) {

            }
        }
    };

	/**
	 * Back handling is delegated to the parent activity that embeds this one, so it does not
	 * finish this activity directly.
	 */
	@Override
	public void onBackPressed() {

		getParent().onBackPressed();

	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Renders totalList rows with the adapter_booking_list_new layout, reusing row views through
	 * ViewHolder tags. Every field is set on each bind, so a recycled row never shows the previous
	 * room's data.
	 */
	private class BookingAdapter extends BaseAdapter {

		private Context context;
		private RequestManager glide;
		private LayoutInflater inflater;

		public BookingAdapter(Context context, RequestManager requestManager) {
			this.context = context;
			this.glide = requestManager;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return totalList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return totalList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Uses the row index as the id, so ids are only stable until the list changes.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d("trace", "BookingListActivity getView" + position);

			// Records the index of every bind, including rows scrolled past, so it holds the last
			// rendered index rather than the tapped one.
			lastPosition = position;

			View v = convertView;
			ViewHolder holder = null;
			final ChatSession chatSession = totalList.get(position);

			// A fresh row is inflated with a null parent and its ViewHolder is stored as the tag;
			// a recycled row reads the holder back from that tag.
			if (v == null) {
				v = inflater.inflate(R.layout.adapter_booking_list_new, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.image);
				holder.nickView = (TextView) v.findViewById(R.id.nick);
				holder.regDateView = (TextView) v.findViewById(R.id.regDateTv);
				holder.addrView = (TextView) v.findViewById(R.id.addr);
				holder.newIcon = (ImageView) v.findViewById(R.id.newIv);
				holder.chatMsgView = (TextView) v.findViewById(R.id.chatMsgTv);
				holder.roomNameView = (TextView) v.findViewById(R.id.room_name);

				v.setTag(holder);
			} else {

				holder = (ViewHolder) v.getTag();
			}

			// The placeholder frame depends only on whether the stored gender is exactly "M";
			// every other value, including unset, uses the other drawable.
			if( PreferenceStore.getUserGen(ChatListActivity.this).equals("M") )
				holder.imageView.setBackgroundResource(R.drawable.photobox_fm_01);
			else
				holder.imageView.setBackgroundResource(R.drawable.photobox_m_01);

			if( chatSession.getMemo() != null ){

				holder.chatMsgView.setText(chatSession.getMemo());
				holder.chatMsgView.setVisibility(View.VISIBLE);
			}
			else
				holder.chatMsgView.setVisibility(View.INVISIBLE);


			holder.nickView.setText(chatSession.getTitle());

			// Rows with getPosition() of -1 get empty date and address text, so recycled views do
			// not keep another room's values.
			if( chatSession.getPosition() == -1 ) {

				holder.regDateView.setText("");
				holder.addrView.setText("");
			}
			else {

				holder.regDateView.setText(chatSession.getName());
				holder.addrView.setText("(" + chatSession.getContent() + ")");
			}
			// The image is cleared when there is no photo path, otherwise a recycled row would
			// keep the previous room's photo.
			if( chatSession.getAuthor() != null && chatSession.getAuthor().length() > 0 ) {

				    ImageDownloader.loadImage(ChatListActivity.this, chatSession.getAuthor(), holder.imageView, null, glide);


			} else {
				holder.imageView.setImageDrawable(null);
			}
			// The new icon shows when the flag is true, mirroring the yn_new value and the sync
			// handlers' forced true.
			if (chatSession.isRead()) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.INVISIBLE);
			}

			// A sync reply without "type" leaves the note null, which counts as a type other than "2".
			// Type "2" shows the club name as is; any other type shows it as a formatted location.
			if ("2".equals(chatSession.getNote())) {
				holder.roomNameView.setText(chatSession.getReply());
			}
			else {
				holder.roomNameView.setText("현재 위치: " + PreferenceStore.reverseLabel(chatSession.getReply()));
			}

			// A new listener is attached on every bind so that the recycled view captures this
			// row's ChatSession. Rows with getPosition() of -1 ignore the tap.
			holder.imageView.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onClickFinished() {
					if( chatSession.getPosition() != -1 ) {
						Intent intent = new Intent(ChatListActivity.this, TableDetailActivity.class);
						intent.putExtra("mem_nick", chatSession.getTitle());
						intent.putExtra("mem_no", chatSession.getPosition());
						intent.putExtra("msg_type", chatSession.getNote());
						intent.putExtra("booking_room_idx", chatSession.getSequence());
						intent.putExtra("checkSameClub", false);
						startActivity(intent);
					}
				}

			});

			return v;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView nickView;
			TextView regDateView;
			TextView addrView;
			ImageView newIcon;
			TextView chatMsgView;
			TextView roomNameView;
		}
	}




	/**
	 * Same row rendering as BookingAdapter, bound to newList instead of totalList.
	 */
	private class NewBookingAdapter extends BaseAdapter {

		private Context context;
		private RequestManager glide;
		private LayoutInflater inflater;

		public NewBookingAdapter(Context context, RequestManager requestManager ) {
			this.context = context;
			this.glide = requestManager;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return newList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return newList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d("trace", "BookingListActivity getView" + position);
			// Shares lastPosition with BookingAdapter, so the field reflects whichever list was
			// rendered last.
			lastPosition = position;

			View v = convertView;
			NewViewHolder holder = null;
			final ChatSession chatSession = newList.get(position);

			if (v == null) {
				v = inflater.inflate(R.layout.adapter_booking_list_new, null);
				holder = new NewViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.image);
				holder.nickView = (TextView) v.findViewById(R.id.nick);
				holder.regDateView = (TextView) v.findViewById(R.id.regDateTv);
				holder.addrView = (TextView) v.findViewById(R.id.addr);
				holder.newIcon = (ImageView) v.findViewById(R.id.newIv);
				holder.chatMsgView = (TextView) v.findViewById(R.id.chatMsgTv);
				holder.roomNameView = (TextView) v.findViewById(R.id.room_name);

				v.setTag(holder);
			} else {

				holder = (NewViewHolder) v.getTag();
			}

			if( PreferenceStore.getUserGen(ChatListActivity.this).equals("M") )
				holder.imageView.setBackgroundResource(R.drawable.photobox_fm_01);
			else
				holder.imageView.setBackgroundResource(R.drawable.photobox_m_01);

			if( chatSession.getMemo() != null ){

				holder.chatMsgView.setText(chatSession.getMemo());
				holder.chatMsgView.setVisibility(View.VISIBLE);
			}
			else
				holder.chatMsgView.setVisibility(View.INVISIBLE);


			holder.nickView.setText(chatSession.getTitle());

			if( chatSession.getPosition() == -1 ) {

				holder.regDateView.setText("");
				holder.addrView.setText("");
			}
			else {

				holder.regDateView.setText(chatSession.getName());
				holder.addrView.setText("(" + chatSession.getContent() + ")");
			}
			// Same recycling rule as the full list: a row without a photo path gets its image
			// cleared.
			if( chatSession.getAuthor() != null && chatSession.getAuthor().length() > 0 )
				ImageDownloader.loadImage(ChatListActivity.this, chatSession.getAuthor(), holder.imageView, null, glide );
			else
				holder.imageView.setImageDrawable(null);

			if (chatSession.isRead()) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.INVISIBLE);
			}

			if ("2".equals(chatSession.getNote())) {
				holder.roomNameView.setText(chatSession.getReply());
			}
			else {
				holder.roomNameView.setText("현재 위치: " + PreferenceStore.reverseLabel(chatSession.getReply()));
			}



			// Same per-bind listener as in BookingAdapter, opening TableDetailActivity for this
			// row's ChatSession.
			holder.imageView.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onClickFinished() {
					if( chatSession.getPosition() != -1 ) {
						Intent intent = new Intent(ChatListActivity.this, TableDetailActivity.class);
						intent.putExtra("mem_nick", chatSession.getTitle());
						intent.putExtra("mem_no", chatSession.getPosition());
						intent.putExtra("msg_type", chatSession.getNote());
						intent.putExtra("booking_room_idx", chatSession.getSequence());
						intent.putExtra("checkSameClub", false);
						startActivity(intent);
					}
				}

			});

			return v;
		}

		private class NewViewHolder {
			ImageView imageView;
			TextView nickView;
			TextView regDateView;
			TextView addrView;
			ImageView newIcon;
			TextView chatMsgView;
			TextView roomNameView;
		}
	}

	/**
	 * Kept so that a resume while the dialog is still showing does not stack a second copy.
	 */
	private WhatAboutMeDialog noticeDialog = null;
	/**
	 * Applies only when the stored gender is "F". The stored last-run date decides whether the
	 * notice is due: on a later day the hide-for-today flag is reset and the date is stored; on
	 * the same day the notice shows unless that flag is set; a stored date after today shows
	 * nothing.
	 */
	private void showNoticeIfNeeded() {

		if(PreferenceStore.getUserGen(this).equals("F")) {

			String today = null;
			try {
				// Formats the current date as eight digits, so the stored and current values
				// compare as plain strings.
				SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd");
				Date date = new Date();
				today = simpledateformat.format(date);
			} catch (ParseException ignored) {

				ignored.printStackTrace();
			}

			if (today == null)
				return;

			String lastRun = PreferenceStore.getLastWhatAboutMeRun(this);

			// Fixed-width yyyyMMdd strings order lexicographically the same way as the dates they
			// encode, so compareTo gives a valid before, same-day or after result. "0" marks that
			// the notice has never run.
			if (lastRun.equals("0") || (lastRun.compareTo(today) < 0)) {

				// 첫 실행이거나 마지막 실행이 오늘 이전이면
				PreferenceStore.setClearWhatAboutMe(this, false);
				PreferenceStore.setLastWhatAboutMeRun(this, today);

				// A dialog is created only when none exists or the previous one has been closed.
				if (noticeDialog == null || (noticeDialog != null && !noticeDialog.isShowing())) {

					noticeDialog = new WhatAboutMeDialog(this, glide);
					noticeDialog.show();
				}
			} else if (lastRun.compareTo(today) == 0) {

				// Read from preferences, so a flag set elsewhere during the day suppresses the
				// notice on every later resume that same day.
				boolean terminateTodayShouldNot = PreferenceStore.isClearWhatAboutMe(this);

				if(!terminateTodayShouldNot) {
					if (noticeDialog == null || (noticeDialog != null && !noticeDialog.isShowing())) {

						noticeDialog = new WhatAboutMeDialog(this, glide);
						noticeDialog.show();
					}
				}
			}
		}
	}
}
