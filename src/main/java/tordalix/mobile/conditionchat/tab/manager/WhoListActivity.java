/*
 * Shows a paged grid of the members who voted "like" or "dislike" for the signed-in user, fetched
 * from the "vote.list" request. Two tab buttons set voteType, clear the list and reload page 1.
 * Grid scrolling asks for the next page once the end is near. responseHandler appends each page to
 * members, updates both vote counts and stores the needFam and needItem flags. Those flags decide
 * what tapping a photo opens: the life-member payment screen, an item purchase prompt, or the
 * member's detail screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentItsYouItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoListActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Assigned in onCreate; nothing in this class resets it, so it refers to the most recently
	 * created instance.
	 */
	private static WhoListActivity instance = null;
	public static WhoListActivity getInstance() {
		return instance;
	}

	private Bitmap bitmap;
	/**
	 * Both flags come from the latest server response and are read when a photo is tapped. needFam
	 * takes priority over needItem.
	 */
	private boolean needFam;
	private boolean needItem;
	
	/**
	 * Runs for each successful "vote.list" reply. It appends the page's members rather than
	 * replacing them, so callers must clear the list before requesting page 1 again.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			JSONObject json = (JSONObject) msg.obj;
			
			try {
				if (json.getBoolean("result")) {
					needFam = false;
					// needFam falls back to false when the key is missing or null, and the result
					// is also saved through PreferenceStore.
					if (!json.isNull("need_fam")) {
						needFam = json.getBoolean("need_fam");
					}
					PreferenceStore.setLifeMember(WhoListActivity.this, needFam);
					
					// needItem, by contrast, keeps its previous value when the key is absent.
					if (!json.isNull("need_item")) {
						needItem = json.getBoolean("need_item");
					}
					likeCount.setText(""+json.getString("good_cnt"));
					dislikeCount.setText(""+json.getString("nogood_cnt"));
					JSONArray array = json.getJSONArray("list");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i ++) {
							JSONObject json2 = array.getJSONObject(i);
							Member member = new Member();
							member.memNo = json2.getString("mem_no");
							member.nick = json2.getString("mem_nick");
							member.photoUrl = json2.getString("mem_mphoto");					
							
							members.add(member);
						}
						adapter.notifyDataSetChanged();
						// A short page marks the end. With pageLimit 40, a reply of 25 rows sets
						// reachedEnd, so onScroll stops asking for more.
						if (array.length() < pageLimit) {
							reachedEnd = true;
						}
						// lastLoadedPage advances only when rows arrive, so an empty page never
						// moves it past the real end.
						lastLoadedPage = requestedPage;
					} else {
						reachedEnd = true;
					}
				}
			} catch (Exception e) {
				// Any parsing failure, such as a missing "list" or count key, refreshes the grid
				// and stops further paging for this tab.
				adapter.notifyDataSetChanged();
				reachedEnd = true;
			}
			// Reset on every reply, whatever its result, so onScroll can schedule the next page.
			loading = false;
		}
	};

	ImageView likeIcon, dislikeIcon;
	private TextView likeCount, dislikeCount;
	private RelativeLayout likeButton, dislikeButton;
	private MemberAdapter adapter;
	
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

		setContentView(R.layout.activity_who_list);
		instance = this;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}

		// The RequestManager must exist before the adapter is built, because the adapter uses it
		// for every photo load.
		glide = Glide.with(WhoListActivity.this);
		
		likeCount = (TextView) findViewById(R.id.tvLike);
		dislikeCount = (TextView) findViewById(R.id.tvDontLike);
		likeIcon = (ImageView) findViewById(R.id.ivLike);
		dislikeIcon = (ImageView) findViewById(R.id.ivDontLike);
		
		likeButton = (RelativeLayout) findViewById(R.id.btnLike);
		likeButton.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onClickFinished() {
				// Switching tabs restyles both buttons, empties the grid and restarts paging from
				// page 1 for the chosen vote type.
				voteType = 1;
				updateTabStyle();
				clearMembers();
				loadPage(1);
			}
		});
		dislikeButton = (RelativeLayout) findViewById(R.id.btnDontLike);
		dislikeButton.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onClickFinished() {
				voteType = 2;
				updateTabStyle();
				clearMembers();
				loadPage(1);
			}
		});
		
		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new MemberAdapter(this, glide);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		
		// The initial call highlights the "like" tab, because voteType starts at 1.
		updateTabStyle();

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(7792);
		
	}
	
	/**
	 * Resets both tabs to the unselected look, then highlights the one for voteType. A value other
	 * than 1 or 2 leaves both unselected.
	 */
	private void updateTabStyle() {
		likeButton.setBackgroundColor(getResources().getColor(R.color.default_bg1));
		dislikeButton.setBackgroundColor(getResources().getColor(R.color.default_bg1));
		likeIcon.setBackgroundResource(R.drawable.ico_like_04);
		dislikeIcon.setBackgroundResource(R.drawable.ico_dislike_04);
		likeCount.setTextColor(getResources().getColor(R.color.white));
		dislikeCount.setTextColor(getResources().getColor(R.color.white));
		switch (voteType) {
		case 1: //좋아좋아
			likeButton.setBackgroundColor(getResources().getColor(R.color.default_bg));
			likeCount.setTextColor(getResources().getColor(R.color.color_value01));
			likeIcon.setBackgroundResource(R.drawable.ico_like_03);
			break;
		case 2: //싫어싫어
			dislikeButton.setBackgroundColor(getResources().getColor(R.color.default_bg));
			dislikeCount.setTextColor(getResources().getColor(R.color.color_value01));
			dislikeIcon.setBackgroundResource(R.drawable.ico_dislike_03);
			break;
		}
	}
	
	int voteType = 1; //"1" is like/"2" is dislike
	private RequestManager glide;

	@Override
	protected void onPause() {
		super.onPause();
		glide.pauseRequests();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glide.resumeRequests();

		// Loads the first page only while the list is empty. Returning from a screen with the list
		// intact keeps the loaded pages.
		if (members.size() == 0) {
			loadPage(1);
		}
	}

	private int requestedPage;
	/**
	 * requestedPage is remembered so responseHandler can record it as lastLoadedPage once rows
	 * arrive. Any voteType other than 1 is sent as "nogood".
	 */
	private void loadPage(int page) {
		requestedPage = page;

		HttpProtocol protocol = new HttpProtocol(WhoListActivity.this);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
		protocol.addParam("mem_no", ""+PreferenceStore.getUserNo(WhoListActivity.this));
		if (voteType == 1) {
			protocol.addParam("vote", "good");
		} else {
			protocol.addParam("vote", "nogood");
		}
		protocol.addParam("page", ""+requestedPage);
		protocol.addParam("limit", ""+pageLimit);
		protocol.setSuccessHandler(responseHandler);
		protocol.request("vote.list");
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

	private ArrayList<Member> members = new ArrayList<Member>();

	private int offset = 0;
	private int pageLimit = 40;
	private int lastLoadedPage;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
		// Triggers when the last visible row reaches the end. With 40 items and 12 visible,
		// firstVisibleItem 28 satisfies 28 >= 40 - 12. The totalItemCount > 1 check keeps an empty
		// or single-item grid from paging.
		if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 1) {
			if (loading || reachedEnd) {
				return;
			}
			// loading is set before the delayed request, so repeated scroll callbacks during the
			// 500 ms wait return early instead of queuing duplicate pages.
			loading = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					loadPage(lastLoadedPage + 1);
				}
			};
			Handler handler = new Handler();
			handler.postDelayed(runnable, 500);
		}
	}

	private boolean loading;
	private boolean reachedEnd = false;

	private int lastIndex = -1;

	private class MemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private RequestManager glide;

		public MemberAdapter(Context context, RequestManager glide) {
			this.context = context;
			this.glide = glide;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView photo;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_who_list, null);
				holder = new ViewHolder();
				holder.photo = (ImageView)view.findViewById(R.id.ivPhoto);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			// The frame drawable depends on whether the stored user gender is "M". It is reapplied
			// on every bind because views are recycled.
			if (PreferenceStore.getUserGen(context).equals("M")) {
				holder.photo.setBackgroundResource(R.drawable.photobox_fm_01);
			} else {
				holder.photo.setBackgroundResource(R.drawable.photobox_m_01);
			}
			
			final Member member = members.get(position);
			// Clearing the drawable for an empty URL stops a recycled cell from still showing the
			// previous member's photo.
			if (member.photoUrl != null && member.photoUrl.toString().length() > 0) {
				ImageDownloader.loadImage(WhoListActivity.this, member.photoUrl, holder.photo, null, glide);
			} else {
				holder.photo.setImageDrawable(null);
			}
			// The listener is replaced on every bind so it captures the member now shown at this
			// position.
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (needFam) { //life memeber 아니면
						Intent intent = new Intent(WhoListActivity.this, PaymentLifeMemberDialog.class);
						intent.putExtra("from_method", "vote_pop");
						startActivity(intent);
					} else { //life memeber면
						if (needItem) {
							final MessageDialog dialog = new MessageDialog(WhoListActivity.this,
								"\"너구나!\" 아이템이 필요합니다.\n구매 하시겠습니까?", true);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override public void onDismiss(DialogInterface dlg) {
									// Only a confirmed dialog opens the purchase screen. Its
									// result is handled in onActivityResult, which ignores the
									// request code 0.
									if (dialog.isConfirmed()) {
										Intent intent = new Intent(WhoListActivity.this, PaymentItsYouItemActivity.class);
										startActivityForResult(intent, 0);
									}
								}
							});
							dialog.show();
						} else {
							Intent intent = new Intent(WhoListActivity.this, TableDetailActivity.class);
							intent.putExtra("mem_nick", member.nick);
							// memNo arrives as text and is sent as an int, so a non-numeric value
							// makes parseInt throw.
							intent.putExtra("mem_no", Integer.parseInt(member.memNo));
							startActivity(intent);
						}
					}
				}
			});

			return view;
		}
	}

	private class Member {
		public String nick;
		public String memNo;
		public String photoUrl;
	}

	/**
	 * Also clears reachedEnd so paging can resume after the list is rebuilt.
	 */
	private void clearMembers() {
		members.clear();
		reachedEnd = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 empties the list. Because onResume follows, its empty-list check then
		// reloads page 1, picking up the updated needFam and needItem flags.
		switch (resultCode) {
		case 1:
			clearMembers();
			break;
		}
	}

}
