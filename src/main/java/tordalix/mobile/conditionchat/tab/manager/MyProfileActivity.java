/*
 * Shows and edits the signed-in member's profile: a main photo, five photo slots, nickname, age,
 * region, good and no-good counts, and a list of one-line comments left by others. On create, it
 * fetches the profile from the server through HttpProtocol, and each reply arrives on a Handler
 * that fills the widgets and wires the click listeners. The photo list always holds five entries
 * indexed like the slot views, with null for an empty slot. Picking a photo opens the gallery,
 * shows a preview, then uploads or replaces the image through ImageRetrofit. Deleting a photo and
 * saving a region each send a request from a dialog.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.LoginActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoPreviewDialog;
import tordalix.mobile.conditionchat.model.GallayActivity;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.ImageRetrofit;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.ExpandableHeightListView;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileActivity extends Activity
{
	/**
	 * True when the last profile reply had a non-empty main photo path, or after an upload into
	 * slot 0; showPhotoMenu reads it to choose between edit and register for the main photo.
	 */
	private boolean hasPhoto;
	/**
	 * Set when slot 0 is tapped while it holds a photo, cleared when it is empty; together with
	 * hasPhoto it decides the slot-0 menu.
	 */
	private boolean mainPhotoSet;
	private String nickname = null;
	// 지역1
	private int region1Position = 0;
	private int index;
	/**
	 * Index into photos and photoViews (0 to 4) that the next gallery pick, upload or delete acts
	 * on; it must be set before openGallery or showPhotoMenu runs.
	 */
	private int selectedPhoto;
	private int region1Index;
	private int region2Index;
	private String region1Name;
	private String region2Name;
	/**
	 * Resource id of the region2 string array now loaded in the second wheel, looked up by name at
	 * run time.
	 */
	private int region2ArrayId;
	
	private String[] region1Names = null;
	private String[] region2Names = null;
	private String[] menuItems = null;
	/**
	 * Logged-in member number from preferences; -1 means no one is signed in, and onCreate then
	 * sends the user to the login screen.
	 */
	private int memberNo = -1;
	
	/**
	 * Returns the most recently created activity, which is stored in onCreate; uploadPhoto hands
	 * it to ImageRetrofit.
	 */
	public static MyProfileActivity getInstance() {
		return instance;
	}
	
	/**
	 * Stops Glide requests tied to this activity before the views are cleaned, then asks for a
	 * garbage collection before the normal teardown.
	 */
	@Override
	protected void onDestroy() {
		requestManager.onDestroy();
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	// 닉네임, 지역1(전라북도), 지역2(전주시) 위젯
	private ImageView mainPhoto;
	private TextView nickText, ageText;
	private LinearLayout whoButton;
	private ImageView[] photoViews;
	private TextView regionText;
	private TextView goodText;
	private TextView badText;
	private TextView commentTitleText;
	private ExpandableHeightListView commentList;
	private CommentAdapter commentAdapter;
	private WheelView region1Wheel;
	private WheelView region2Wheel;
	
	/**
	 * Five entries after any profile reply, one per slot view, with null marking an empty slot;
	 * delete keeps the size by removing one entry and appending null.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	/**
	 * Comments from profile.comment.list; the comment handler only appends, so the list is cleared
	 * before each new request.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Caches the row's child views on the recycled row so getView skips repeated findViewById
	 * calls.
	 */
	private static class ViewHolder {
		ImageView photoView;
		TextView regDateText;
		TextView senderNickText;
		TextView commentText;
		TextView statusText;
		LinearLayout group1;
		RelativeLayout group2;
	}
	
	// 한 줄 평 정보
	private class Comment {
		/**
		 * Each field stays null when its key is missing or null in the server item.
		 */
		String memberPhoto;
		String senderNick;
		String regDate;
		String commentText;
		String state;
		/**
		 * Filled from the item's dst_no key, and parsed to an int when the sender's photo is
		 * tapped.
		 */
		String memberNo;
	}
	
	/**
	 * Glide manager bound to this activity; it is paused and resumed with the activity and shared
	 * with the comment adapter.
	 */
	private RequestManager requestManager;
	private static MyProfileActivity instance;
	/**
	 * Bitmap confirmed in the preview dialog; it is uploaded, then drawn into the slot by
	 * photoUploadHandler once the upload succeeds.
	 */
	private Bitmap pickedBitmap;
	/**
	 * Optional from_method extra from the launching intent, forwarded to every upload call, or an
	 * empty string when absent.
	 */
	String fromMethod = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// On API 21 and up the window draws its own status bar background, so the color can be set
		// from the app's resources.
		if( Build.VERSION.SDK_INT >= 21 )
		{
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
			int color = getResources().getColor( R.color.default_bg3 );
			getWindow().setStatusBarColor( color );
		}
	  
		setContentView( R.layout.activity_my_profile );

		// Set before any request starts, because uploads read the static instance.
		instance = this;
		requestManager = Glide.with(this);
		
		// 화면 버튼 타이틀 텍스트 변경
        TextView titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("내 프로필");
		
		// With no stored member, login opens and this activity finishes before any profile widgets
		// are looked up or requested.
		memberNo = PreferenceStore.getUserNo(this);
		if ( memberNo == -1 )
		{
			Intent intent = new Intent(this, LoginActivity.class );
			startActivity( intent );
			finish();
		}
		else
		{
			Intent intent = getIntent();
			// getExtras is read only when the key is present, so fromMethod stays null otherwise.
			if ( intent.hasExtra("from_method") ) {
				Bundle bundle = intent.getExtras();
				fromMethod = bundle.getString("from_method");
			}
			
			// 한줄평
			commentList = (ExpandableHeightListView) findViewById( R.id.listView1 );
			commentAdapter = new CommentAdapter( this, requestManager );
			// 사진
			mainPhoto = (ImageView) findViewById(R.id.photoIv);
			// The placeholder frame behind the main photo depends on the stored gender; "M"
			// selects the male box, and any other value selects the other one.
			if(PreferenceStore.getUserGen(this).equals("M")){
				mainPhoto.setBackgroundResource(R.drawable.photobox_profile_m);
			}else{
				mainPhoto.setBackgroundResource(R.drawable.photobox_profile_fm);
			}
			
			// 주목 버튼
			whoButton = (LinearLayout) findViewById(R.id.btnWho);
			
			// 사진 5개
			photoViews = new ImageView[] {
				(ImageView) findViewById( R.id.photoImg01 ),
				(ImageView) findViewById( R.id.photoImg02 ),
				(ImageView) findViewById( R.id.photoImg03 ),
				(ImageView) findViewById( R.id.photoImg04 ),
				(ImageView) findViewById( R.id.photoImg05 )
			};	
			// 닉네임, 지역1(전라북도), 지역2(전주시)
			nickText =	(TextView) findViewById( R.id.nick_01 );
			regionText = (TextView) findViewById( R.id.regionTv );
			ageText = (TextView) findViewById(R.id.age_01);
			goodText = (TextView) findViewById( R.id.tvGood );
			badText = (TextView) findViewById( R.id.tvBad );
			commentTitleText = (TextView) findViewById( R.id.tvCommentTitle01 );

			// The list expands to its full height, so every comment row is laid out inside the
			// page rather than scrolled on its own.
			commentList.setExpanded(true);
			commentList.setAdapter( commentAdapter );
		
			// The first load; its handler finishes by clearing the comments and requesting the
			// comment list.
			requestProfile();
			
			// Clears two posted notifications by their fixed ids once the profile is open.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
			notificationManager.cancel( 7790 );  //푸쉬 취소
			
			NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
			notificationManager2.cancel( 7801 );  //푸쉬 취소
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Glide loads are paused while the activity is in the background, and onResume restarts
		// them.
		requestManager.pauseRequests();
	}

	// handler
	@SuppressLint("HandlerLeak")
	private Handler errorHandler = new Handler()
	{
		@Override
		public void handleMessage ( Message msg )
		{
			JSONObject json = (JSONObject) msg.obj;
			
			try {
				
				// A dialog is shown only for a present, non-empty errmsg; a missing key or a parse
				// failure is swallowed, and nothing is shown.
				if( !json.isNull("errmsg") && !json.getString("errmsg").equals("") )
				{
					MessageDialog dialog = new MessageDialog(MyProfileActivity.this, json.getString("errmsg"), false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					dialog.show();
				}
			}
			catch( Exception e )
			{
				
			}
		}
	};
	
	/**
	 * Full profile load with the default progress display; the reply goes to profileHandler.
	 */
	private void requestProfile()
	{
		HttpProtocol protocol = new HttpProtocol( this );
		protocol.addParam( "device_id", DeviceInfo.getDeviceId( this ) );
		protocol.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
		protocol.setSuccessHandler( profileHandler );
		protocol.request( "my.profile" );
	}
	
	/**
	 * Same my.profile request, but with no progress display and a lighter handler that only
	 * redraws the photos; it runs after a new photo fills an empty slot.
	 */
	private void requestProfileRefresh()
	{
		HttpProtocol protocol = new HttpProtocol( this );
		protocol.setShowProgress(false);
		protocol.addParam( "device_id", DeviceInfo.getDeviceId( this ) );
		protocol.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
		protocol.setSuccessHandler( refreshHandler );
		protocol.request( "my.profile" );
	}
	
	/**
	 * Fills every profile widget from the reply's info object, rebuilds the five photo entries and
	 * their listeners, then clears the comments and requests them again; any exception stops the
	 * rest of the fill and is only logged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler profileHandler = new Handler() 
	{
		@Override
		public void handleMessage( Message msg )
		{
			JSONObject json = (JSONObject) msg.obj;
			
			try
			{
				JSONObject info = json.getJSONObject("info");
				
				// ThrottledClickListener calls onClickFinished, which opens the list of members
				// who showed interest.
				View.OnClickListener whoListener = new ThrottledClickListener() 
				{
					@Override
					public void onClickFinished() {
						Intent intent = new Intent(MyProfileActivity.this, WhoListActivity.class);
						startActivity(intent);
					}
				};
				whoButton.setOnClickListener(whoListener);
				
				// Local copy that the reply's mem_no can override; the memberNo field used by
				// delete and region updates is not changed here.
				int memberNo = MyProfileActivity.this.memberNo;

				if( !info.isNull("mem_no") )
				{
					memberNo = info.getInt("mem_no");
				}
				
				// A present mphoto key makes the main photo open the edit menu, even when its
				// value is empty; an absent key makes a tap go straight to the gallery.
				if( !info.isNull("mphoto") )
				{
					if( info.getString("mphoto").toString().length() > 0 ) 
					{
						hasPhoto = true;
						// 썸네일
						String imageUrl = HttpProtocol.getBaseUrl(MyProfileActivity.this)+info.getString("mphoto");
						// The thumbnail URL comes from swapping every "mobile" in the full URL for
						// "thumb", so a path like /mobile/a.jpg loads /thumb/a.jpg.
						String newRep = imageUrl.replace("mobile", "thumb");
				      	if (newRep != null && newRep.toString().length() > 0)
						{
		      				ImageDownloader.loadImage(MyProfileActivity.this, newRep, mainPhoto, null, requestManager);
						}	
					}
					else
					{
						hasPhoto = false;
					}
					mainPhoto.setOnClickListener ( new View.OnClickListener()
					{
						public void onClick( View v ) {
							selectedPhoto = 0;
							showPhotoMenu( 0 );
						}
					});

				}
				else
				{
					hasPhoto = false;
					mainPhoto.setOnClickListener ( new View.OnClickListener()
					{
						public void onClick( View v ) {
							selectedPhoto = 0;
							openGallery();
						}
					});
				}
				
				if( !info.isNull("mem_nick") ) 
				{
					nickname = info.getString("mem_nick");
					nickText.setText( info.getString("mem_nick") );
					commentTitleText.setText(nickname+"님의 한줄평");
				}
				else
				{
					commentTitleText.setText("님의 한줄평");	
				}
				
				
				// Region text and the region dialog are wired only when both address parts are
				// present.
				if( !info.isNull("mem_addr1") && !info.isNull("mem_addr2") )  {
					String addr1 = info.getString("mem_addr1");
					String addr2 = info.getString("mem_addr2");
					String strs[] = getResources().getStringArray(R.array.region1);
					regionText.setText(addr1 + " " +addr2);
					// Finds the first region1 entry equal to addr1 and stores its index plus one.
					for(int i=0; i < strs.length; i++){
						if(addr1 != null && strs[i].equals(addr1)){
							region1Position = i+1;
							break;
						}
					}
					regionText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showRegionDialog();
						}
					});
				}
				
				if( !info.isNull("mem_age") )
				{
					String age = info.getString("mem_age");
					// Shown as a separator, the age, and the suffix 세, so an age of 25 shows as "|
					// 25세".
					ageText.setText( "| " +info.getString("mem_age") + "세");
				}
				
				if( !info.isNull("good") )
					goodText.setText(info.getString("good"));
				if( !info.isNull("no_good") ) 
					badText.setText(info.getString("no_good") );
		
				// getJSONArray throws when "photo" is missing, which skips the rest of the fill
				// through the catch, so the else branch runs only if the call returns null.
				JSONArray photoArray = info.getJSONArray("photo");
				if( photoArray != null ) {
				
					// Always rebuilds exactly five entries, so photos.get(i) matches photoViews[i].
					// isNull is true past the end of the array, so a reply with 2 photos gives
					// [p0, p1, null, null, null].
					photos.clear();
					for( int i = 0 ; i < 5 ; ++i ) {
						
						if( photoArray.isNull( i ) ) {					
							photos.add( null );						
						} else {						
							JSONObject ph = photoArray.getJSONObject( i );
							String url = ph.getString("photo");
							int idx = ph.getInt("idx");
							
							Photo photo = new Photo();
							photo.url = url;
							photo.idx = idx;
							photos.add( photo );						
						}
					
					}
					
					// With no photos at all, the next pick goes to slot 0.
					if( photoArray.length() == 0 ) {
						selectedPhoto = 0;
					}
					
					// A slot with a bitmap from a recent upload draws it directly; otherwise its
					// thumbnail is fetched from the server URL.
					for( int i = 0 ; i < photos.size() ; ++i ) {
						Photo photo = photos.get( i );
						if( photo != null ) {
							if( photo.bitmap != null ) {
								ImageDownloader.setImage(MyProfileActivity.this, photo.bitmap, photoViews[i], null);
							} else {
								String imageUrl = photo.url;
								String newRep = imageUrl.replace("mobile", "thumb");
						      	if (newRep != null && newRep.toString().length() > 0)
								{
						      		// Unlike the main photo, the swap to "thumb" is done on the
						      		// relative path, before the base URL is prepended.
						      		ImageDownloader.loadImage(MyProfileActivity.this, HttpProtocol.getBaseUrl(MyProfileActivity.this)+newRep, photoViews[i], null, requestManager);
								}	
							}
						}
					}
					
				} else {
					mainPhotoSet = false;
				}
				
				// Each view's tag holds its slot index, so one listener shape serves all five
				// slots and reads photos at click time.
				for( int i = 0 ; i < photoViews.length ; ++i ) 
				{
					photoViews[i].setTag( i );
					photoViews[i].setOnClickListener( new View.OnClickListener() 
					{
						@Override
						public void onClick( View v ) 
						{
							int pos = Integer.valueOf( v.getTag().toString() );
							Photo photo = photos.get( pos );
							
							// Tapping slot 0 records whether the main photo exists, which
							// showPhotoMenu uses for its slot-0 title and item.
							if( pos == 0 && photo != null ) {
								mainPhotoSet = true;
							} else if( pos == 0 && photo == null ){
								mainPhotoSet = false;
							}
							
							if( photo != null ) {
								selectedPhoto = pos;
								showPhotoMenu( pos );
							} else {
								// An empty slot does not fill itself; the first empty slot is
								// used, so with photos [p0, p1, null, null, null], tapping slot 4
								// picks slot 2, and with no empty slot nothing happens.
								int idx = findEmptyPhotoSlot();
								if( idx != -1 ) {
									selectedPhoto = idx;
									openGallery();
								}								
							}
															
						} 
					});	
				
				}
				
				// 한줄평 reset
				comments.clear();
				// 한줄평 리스트 요청
				requestComments();
			}
			catch( Exception e ) 
			{
				Log.e("trace", "MyProfileActivity Result Error" );
			}	
		}
	};

	/**
	 * Redraws the main photo and the five slots after an upload into an empty slot; nickname,
	 * region, age, counts and comments stay as they are.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() 
	{
		@Override
		public void handleMessage( Message msg )
		{
			JSONObject json = (JSONObject) msg.obj;
			
			try
			{
				JSONObject info = json.getJSONObject("info");

				if( !info.isNull("mphoto") ) {
					if( info.getString("mphoto").toString().length() > 0 ) 
					{
						hasPhoto = true;
						// 썸네일
						String imageUrl = HttpProtocol.getBaseUrl(MyProfileActivity.this)+info.getString("mphoto");
						String newRep = imageUrl.replace("mobile", "thumb");
				      	if (newRep != null && newRep.toString().length() > 0)
						{
		      				ImageDownloader.loadImage(MyProfileActivity.this, newRep, mainPhoto, null, requestManager);
						}	
					}
					else
					{
						hasPhoto = false;
					}
					mainPhoto.setOnClickListener ( new View.OnClickListener()
					{
						public void onClick( View v ) {
							selectedPhoto = 0;
							showPhotoMenu( 0 );
						}
					});
				}
				else
				{
					hasPhoto = false;
					mainPhoto.setOnClickListener ( new View.OnClickListener()
					{
						public void onClick( View v ) {
							selectedPhoto = 0;
							openGallery();
						}
					});
				}
		
				// As in profileHandler, a missing "photo" key ends the handler in the catch.
				JSONArray photoArray = info.getJSONArray("photo");
				if( photoArray != null ) {
				
					// Also rebuilds exactly five entries. The list is cleared only here, once the
					// reply has arrived, which keeps the size at five.
					photos.clear();
					for( int i = 0 ; i < 5 ; ++i ) {
						
						if( photoArray.isNull( i ) ) {					
							photos.add( null );						
						} else {						
							JSONObject ph = photoArray.getJSONObject( i );
							String url = ph.getString("photo");
							int idx = ph.getInt("idx");
							
							Photo photo = new Photo();
							photo.url = url;
							photo.idx = idx;
							photos.add( photo );						
						}
					
					}
					
					if( photoArray.length() == 0 ) {
						selectedPhoto = 0;
					}
					
					for( int i = 0 ; i < photos.size() ; ++i ) {
						Photo photo = photos.get( i );
						if( photo != null ) {
							if( photo.bitmap != null ) {
								ImageDownloader.setImage(MyProfileActivity.this, photo.bitmap, photoViews[i], null);
							} else {
								String imageUrl = photo.url;
								String newRep = imageUrl.replace("mobile", "thumb");
						      	if (newRep != null && newRep.toString().length() > 0)
								{
						      		ImageDownloader.loadImage(MyProfileActivity.this, HttpProtocol.getBaseUrl(MyProfileActivity.this)+newRep, photoViews[i], null, requestManager);
								}	
							}
						}
					}
					
				} else {
					mainPhotoSet = false;
				}
				
				for( int i = 0 ; i < photoViews.length ; ++i ) 
				{
					photoViews[i].setTag( i );
					photoViews[i].setOnClickListener( new View.OnClickListener() 
					{
						@Override
						public void onClick( View v ) 
						{
							int pos = Integer.valueOf( v.getTag().toString() );
							Photo photo = photos.get( pos );
							
							if( pos == 0 && photo != null ) {
								mainPhotoSet = true;
							} else if( pos == 0 && photo == null ){
								mainPhotoSet = false;
							}
							
							if( photo != null ) {
								selectedPhoto = pos;
								showPhotoMenu( pos );
							} else {
								int idx = findEmptyPhotoSlot();
								if( idx != -1 ) {
									selectedPhoto = idx;
									openGallery();
								}								
							}
															
						} 
					});	
				
				}
			}
			catch( Exception e ) 
			{
				Log.e("trace", "MyProfileActivity Result Error" );
			}	
		}
	};

	/**
	 * Runs after a successful upload; for a slot that was empty it refetches the profile to learn
	 * the new photo's data, and for an existing slot it keeps the new bitmap on the Photo so later
	 * redraws use it instead of the URL.
	 */
	@SuppressLint("HandlerLeak")
	private Handler		photoUploadHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			try
			{
				Photo photo = photos.get( selectedPhoto );
				if( photo == null ) {
					requestProfileRefresh();
				} else {
					// Setting the bitmap makes the redraw loops in the profile handlers draw this
					// image rather than refetch the thumbnail.
					photo.bitmap = pickedBitmap;
					photos.set( selectedPhoto, photo );
					commentAdapter.notifyDataSetChanged();
					ImageDownloader.setImage(MyProfileActivity.this, pickedBitmap, photoViews[ selectedPhoto ], null);
				}
				
				// A slot-0 upload also replaces the main photo, and it marks the main photo as
				// present for the menu.
				if ( selectedPhoto == 0 )
				{
					ImageDownloader.setImage(MyProfileActivity.this, pickedBitmap, mainPhoto, null);	
					ImageDownloader.setImage(MyProfileActivity.this, pickedBitmap, photoViews[ 0 ], null);
					hasPhoto = true;
					mainPhotoSet = true;
				}
			}
			catch( Exception e ) 
			{
				Log.e("trace", "PhotoAddDialog Result Error" );
			}	
		}
	};

	/**
	 * Runs after photo.delete succeeds and closes the gap in the slots by shifting later photos
	 * down by one, so the list stays at five.
	 */
	Handler photoDeleteHandler = new Handler() {
		@Override
        public void handleMessage( Message msg ) 
        {

			// For example, deleting slot 1 of [p0, p1, p2, null, null] gives [p0, p2, null, null,
			// null].
			photos.remove( selectedPhoto );
			photos.add( null );			
			photoViews[ selectedPhoto ].setImageBitmap( null );

			// Every view is cleared first, then redrawn from the shifted list, so no old image
			// stays in the emptied last slot.
			for( int i = 0 ; i < photos.size() ; ++i ) {
				Photo photo = photos.get( i );
				photoViews[i].setImageBitmap( null );
				if( photo != null ) {
					if( photo.bitmap != null ) {
						ImageDownloader.setImage(MyProfileActivity.this, photo.bitmap, photoViews[i], null);
					} else {
						String imageUrl = photo.url;
						String newRep = imageUrl.replace("mobile", "thumb");
				      	if (newRep != null && newRep.toString().length() > 0)
						{
				      		ImageDownloader.loadImage(MyProfileActivity.this, HttpProtocol.getBaseUrl(MyProfileActivity.this)+newRep, photoViews[i], null, requestManager);
						}	
					}
				}
			}
			
			commentAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Requests the comments left for the stored member number; failures with an errmsg are shown
	 * by errorHandler.
	 */
	private void requestComments()
	{
		
		int memberNo = PreferenceStore.getUserNo(this);		
		
		HttpProtocol protocol = new HttpProtocol( this );
		protocol.addParam( "device_id", DeviceInfo.getDeviceId( this ) );
		protocol.addParam( "dst_no", ""+memberNo );
		protocol.setSuccessHandler( commentListHandler );
		protocol.setErrorHandler(errorHandler);
		protocol.request( "profile.comment.list" );
	}
	
	/**
	 * Appends each item of list to comments only when result is true; an empty or missing list
	 * leaves the existing entries, and a parse error is logged.
	 */
	@SuppressLint("HandlerLeak")
	Handler commentListHandler = new Handler() 
	{
		@Override
        public void handleMessage( Message msg ) 
        {
			JSONObject json = (JSONObject) msg.obj;
			try
			{
				if ( json.getBoolean("result") == true )
				{
					JSONArray list = json.getJSONArray("list");
					if ( list != null && list.length() > 0 )
					{
						for ( int i=0; i < list.length(); i++ )
						{
							JSONObject obj = list.getJSONObject( i );
							Comment comment = new Comment();
							
							if( !obj.isNull("mem_mphoto") )
							{
								comment.memberPhoto = obj.getString("mem_mphoto");
							}
							if( !obj.isNull("send_nick") )
							{
								comment.senderNick = obj.getString("send_nick");
							}
							if( !obj.isNull("comment") )
							{
								comment.commentText = obj.getString("comment");
							}
							if( !obj.isNull("reg_date") )
							{
								comment.regDate = obj.getString("reg_date");
							}
							
							if( !obj.isNull("state") )
							{
								comment.state = obj.getString("state");
							}
							if( !obj.isNull("dst_no") )
							{
								comment.memberNo = obj.getString("dst_no");
							}
							
							// Added after the fields are read, even when every key was missing, so
							// a row may show empty text.
							comments.add( comment );
						}
					}
					commentAdapter.notifyDataSetChanged();
				}				
			}
			catch( Exception e )
			{
				Log.e("trace", "list parssing error!" + "\n" + e );
			}
        }
    };
	
	/**
	 * Public entry for a full reload of the profile through requestProfile.
	 */
	public void refreshProfile() {
		requestProfile();
	}
	
	/**
	 * One photo slot: url is the server path, idx is the server's photo id used by update and
	 * delete, and bitmap is set only after a local upload.
	 */
	private class Photo {
		public String url;
		public int idx;
		public Bitmap bitmap;
	}
	

	/**
	 * Builds a single-choice dialog for a slot: slot 0 offers either edit or register, and the
	 * other slots offer edit and delete; edit and register both open the gallery for
	 * selectedPhoto.
	 */
	private void showPhotoMenu( final int position ) 
	{		
		ContextThemeWrapper ctx;
		
		if( Build.VERSION.SDK_INT >= 11 )
			ctx = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
		else
			ctx = new ContextThemeWrapper( this, android.R.style.Theme_Light_NoTitleBar );

		String szTitle = "사진 편집";
	
		String[] tempMenu = menuItems;
		
		// Slot 0 has no delete entry, and its title reads register unless both hasPhoto and
		// mainPhotoSet are true.
		if( position == 0 )
		{
			if( hasPhoto && mainPhotoSet ) {
				szTitle = "사진 편집";
				menuItems = new String[] { "사진 편집" };			
				
			} else {
				szTitle = "사진 등록";
				menuItems = new String[] { "사진 등록" };			
			}
			
		}
		else
		{
			szTitle = "사진 편집";
			menuItems = new String[] { "사진 편집", "사진 삭제" };			
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder( ctx );
		builder.setTitle( szTitle );
		builder.setItems( menuItems, new DialogInterface.OnClickListener()
		{
			@Override
		   	public void onClick( DialogInterface dialog, int which ) 
			{
				if( position == 0 ) {
					switch( which )
					{
						case 0 :
							openGallery();
							break;
					}
				} else {

					switch( which )
					{
					case 0 :
						openGallery();
						break;		
					
					// Deletes by the slot's server idx; the list is changed only when
					// photoDeleteHandler gets a success reply.
					case 1 :

						HttpProtocol protocol = new HttpProtocol( MyProfileActivity.this );
						protocol.addParam("device_id", DeviceInfo.getDeviceId( MyProfileActivity.this ));
						protocol.addParam("mem_no", ""+memberNo);
						protocol.addParam("idx", ""+photos.get( position ).idx );
						protocol.setSuccessHandler( photoDeleteHandler );
						protocol.request("photo.delete");
					
						break;
					}
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shows two linked wheels for province and city; the second wheel's items reload whenever the
	 * first changes, and confirming writes the chosen names to the label and the server.
	 */
	private void showRegionDialog(){
	   	ContextThemeWrapper ctx;
	   	if( Build.VERSION.SDK_INT >= 11 ) //3.0 이상이면 테마 변경 
	   		ctx = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
	   	else
	   		ctx = new ContextThemeWrapper( this, android.R.style.Theme_Light_NoTitleBar );
		
	    // The dialog always opens at the first entry of each wheel, using the region2_1 array for
	    // the second, rather than at the stored region.
	    region1Names = getResources().getStringArray(R.array.region1_1);
	    region2ArrayId = getResources().getIdentifier("region2_1", "array", this.getPackageName());
	    region2Names = getResources().getStringArray(region2ArrayId);

	    LayoutInflater vi = LayoutInflater.from(this);
		final View view = vi.inflate(R.layout.wheel_view, null); 
		region1Wheel = (WheelView) view.findViewById(R.id.wheel_view_wv1);
		region2Wheel = (WheelView) view.findViewById(R.id.wheel_view_wv2);
		
		region1Wheel.setOffset(1);
	    region1Wheel.setItems(Arrays.asList(region1Names), 20);
	    region1Wheel.setSeletion(0);       
	    region2Wheel.setOffset(1);
	    region2Wheel.setItems(Arrays.asList(region2Names), 20);
	    region2Wheel.setSeletion(0);       

        Log.d("LOG_TAG", "[Dialog]selectedIndex: " + region1Index + ", item: " + region1Name);
        Log.d("LOG_TAG", "[Dialog]selectedIndex1: " + region2Index + ", item: " + region2Name);
	    
        region1Wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item)
            {
                region1Index = selectedIndex;
                Log.d("LOG_TAG", "[Dialog]selectedIndex: " + region1Index + ", item: " + item);
                
    			// The city array is found by name from the first wheel's index, so index 3 loads
    			// the array resource named region2_3.
    			region2ArrayId = getResources().getIdentifier("region2_"+region1Index, "array", getPackageName());
    			region2Names = getResources().getStringArray(region2ArrayId);
    			region2Wheel = (WheelView) view.findViewById(R.id.wheel_view_wv2);
    		    region2Wheel.setOffset(1);
    		    region2Wheel.setItems(Arrays.asList(region2Names), 20);
    		    region2Wheel.setSeletion(0);
            }
        });
        
        // Records the chosen city index, which the confirm button checks and adjusts.
        region2Wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item)
            {
                Log.d("LOG_TAG", "[Dialog]selectedIndex2: " + selectedIndex + ", item: " + item);
                region2Index = selectedIndex;
            }
        });
		
	    new AlertDialog.Builder(ctx)	
			.setTitle("지역 선택")
			.setView(view)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// The label shows the two selected items joined by a space, as in the profile
					// reply.
					regionText.setText(region1Wheel.getSeletedItem() + " " +region2Wheel.getSeletedItem());
					region1Name = region1Wheel.getSeletedItem();
					region2Name = region2Wheel.getSeletedItem();
					// The update sends the two selected item strings; no success handler is set,
					// so the reply does not change the screen.
					if (region2Index != -1) {
						region2Name = region1Wheel.getSeletedItem();
						if (region2Index > 0) {
							region2Index = region2Index -1;
						}
						HttpProtocol protocol = new HttpProtocol(MyProfileActivity.this);
						protocol.addParam("device_id", DeviceInfo.getDeviceId(MyProfileActivity.this));
						protocol.addParam("mem_no", ""+memberNo);
						protocol.addParam("mem_addr1", region1Wheel.getSeletedItem());
						protocol.addParam("mem_addr2", region2Wheel.getSeletedItem());
						protocol.request("update.member.info");
					}
				
				}
			}).show();
	}// showRegionDialog
	
	@Override
	protected void onResume()
	{
		super.onResume();		
		requestManager.resumeRequests();
	}
	
	/**
	 * Request code 1 comes from openGallery; the result carries the image URI and an upload hash
	 * extra, and the chosen image is shown in a preview before any upload.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	super.onActivityResult( requestCode, resultCode, data );
    	
    	switch( requestCode ) {
		case 1 :
			
			if( resultCode == RESULT_OK && data != null && !data.getData().equals(null) ) 
			{
				
				final String uploadHash = data.getExtras().getString("m_uploadHashData");
				final String imagePath = data.getDataString();
				final PhotoPreviewDialog	dialog = new PhotoPreviewDialog( this, imagePath );
				
				dialog.setOnDismissListener( new DialogInterface.OnDismissListener() 
				{
					@Override
					public void onDismiss( DialogInterface arg0 ) 
					{
						// The upload starts only if the preview was confirmed, with the preview's
						// bitmap stored in pickedBitmap first.
						if( dialog.isConfirmed() )
						{
							pickedBitmap = dialog.getBitmap();						
							uploadPhoto( uploadHash );
						}
					}
				});		
				dialog.show();
				
			}
			break;
		}
	}
	
	/**
	 * Chooses between a new upload and a replacement by whether the selected slot is empty; both
	 * report success to photoUploadHandler, and a failure does nothing.
	 */
	private void uploadPhoto( String uploadHash )
	{

		Photo photo = photos.get( selectedPhoto );
		
		// add
		if( photo == null )
		{

			ImageRetrofit imageRetrofit = new ImageRetrofit(instance);
			// The upload position is one-based, so slot 0 is sent as 1 and slot 4 as 5.
			imageRetrofit.setnSelectPos(selectedPhoto + 1);
			imageRetrofit.setOnListener(new ImageRetrofit.UploadListener() {
				@Override
				public void onFailure2(Throwable t) {
					
				}

				@Override
				public void onSuccess(ImageRetrofit.UploadResponse result) {
					photoUploadHandler.sendEmptyMessage(0);
				}
			});

			// A new photo uses photo.upload with "N" and no photo id.
			if(fromMethod != null){
				imageRetrofit.upload("photo.upload", ""+ PreferenceStore.getUserNo(this), fromMethod, "", "N", "", pickedBitmap);
			}else{
				imageRetrofit.upload("photo.upload", ""+ PreferenceStore.getUserNo(this), "", "", "N", "", pickedBitmap);
			}
		}
		else
		{

			ImageRetrofit imageRetrofit = new ImageRetrofit(instance);
			imageRetrofit.setnSelectPos(selectedPhoto + 1);
			imageRetrofit.setOnListener(new ImageRetrofit.UploadListener() {
				@Override
				public void onFailure2(Throwable t) {

				}

				@Override
				public void onSuccess(ImageRetrofit.UploadResponse result) {
					photoUploadHandler.sendEmptyMessage(0);
				}
			});

			if(fromMethod != null){
				// A replacement uses photo.update and passes the slot's server idx.
				imageRetrofit.upload("photo.update", ""+ PreferenceStore.getUserNo(this), fromMethod, "", "", ""+photo.idx, pickedBitmap);
			}else{
				imageRetrofit.upload("photo.update", ""+ PreferenceStore.getUserNo(this), "", "", "", ""+photo.idx, pickedBitmap);
			}
		}

	}

	/**
	 * Opens the in-app gallery picker, with the result handled in onActivityResult under request
	 * code 1.
	 */
	private void openGallery()
	{
		Intent intent = new Intent( MyProfileActivity.this, GallayActivity.class );
		startActivityForResult( intent, 1 );
	}

	/**
	 * Returns the lowest index whose entry is null, or -1 when every slot is filled or the list is
	 * empty.
	 */
	private int findEmptyPhotoSlot() {	
		for( int i = 0 ; i < photos.size() ; ++i ) {
			if( photos.get( i ) == null ) {
				return i;
			}
		}
		return -1;
	}
	
	
	// adapter : 한줄평 리스트
	private class CommentAdapter extends BaseAdapter
	{
		private Context				context;
		private LayoutInflater		inflater;
		
		private RequestManager requestManager;
	    
		/**
		 * Reads the activity's comments list directly, so notifyDataSetChanged must follow any
		 * change to it.
		 */
		public CommentAdapter( Context context, RequestManager requestManager )
		{
			super();
			
			this.context 		= context;
			this.requestManager = requestManager;
			this.inflater 		= (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
	  
		@Override
		public int getCount()
		{
			return comments.size();
		}

		@Override
		public Object getItem( int position )
		{
			return comments.get( position );
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		/**
		 * Binds one comment row: sender thumbnail, date, text and nickname; tapping the thumbnail
		 * opens that member's detail page.
		 */
		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			
			Log.d("trace", "getView"+position );
			
			View view = convertView;
			ViewHolder holder = null;
			
			// A new row is inflated only when there is no recycled view to reuse; a reused row
			// takes its holder from the tag.
			if ( view == null )
			{
				view = inflater.inflate( R.layout.adapter_table_detail_comment_list, null );
				holder = new ViewHolder();
				holder.photoView        = (ImageView) view.findViewById( R.id.ivSendPhoto );
				holder.regDateText      = (TextView) view.findViewById( R.id.tvRegDate );
				holder.senderNickText   = (TextView) view.findViewById( R.id.tvSendNick );
		        holder.commentText      = (TextView) view.findViewById( R.id.tvSendComment );
		        holder.statusText       = (TextView) view.findViewById( R.id.tvStatus );
		        holder.group1           = (LinearLayout) view.findViewById(R.id.comment_group1);
		        holder.group2           = (RelativeLayout) view.findViewById(R.id.comment_group2);
			    view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			
			// The status line is hidden on every bind, so recycled rows never show it.
			holder.statusText.setVisibility( View.GONE );

			if(comments != null) {
				if(comments.size() > 0) {
					
					final Comment comment = comments.get( position );
					
					String imageUrl = comment.memberPhoto;			
					// A null photo path becomes empty, and the image is cleared so a recycled row
					// does not keep the previous sender's picture.
					String newRep = imageUrl == null ? "" : imageUrl.replace("mobile", "thumb");
				      	if (newRep != null && newRep.toString().length() > 0)
						{
				      		ImageDownloader.loadImage(MyProfileActivity.this, newRep, holder.photoView, null, requestManager);
						}	
						else
						{
							holder.photoView.setImageBitmap( null );
						}
					holder.photoView.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyProfileActivity.this, TableDetailActivity.class);
							intent.putExtra("mem_nick", comment.senderNick);
							// mem_no is added only when the comment had a dst_no, and it is parsed
							// from the stored string.
							if(comment.memberNo != null){
								intent.putExtra("mem_no", Integer.parseInt(comment.memberNo));
							}
							startActivity(intent);
						}
					});
					holder.regDateText.setText(comment.regDate);
					holder.commentText.setText(comment.commentText);
					holder.senderNickText.setText(comment.senderNick);
				} // if ( comments.size() > 0 )
			} // if ( comments != null )

			return view;
		} // getView
	}
	
}
