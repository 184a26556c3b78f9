/*
 * Shows members from a server list one at a time, inside a three-screen horizontal pager: a like
 * image, the member's photo and a dislike image, opening on the middle screen. The constructor
 * requests "street.love", and loadListHandler stores the list and calls showCurrentMember. A vote
 * comes from the like or dislike buttons, or from swiping to screen 0 or 2. The vote is sent as
 * "street.love.vote", and on success its handler increments listIndex and rebuilds the pager. When
 * the list runs out, mode 2 offers "more" (request "street.love.more") or stop. Outcome flags such
 * as finished, needFamily, photoRegistered, coinPaid and voteAborted are set before closing, and
 * the caller reads them through the getters.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.horizontalpager.HorizontalPager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationDialog extends Dialog {
	Context context;
	private RequestManager imageManager;
	ImageView relationIcon;
	LinearLayout bodyLayout;
	ImageView likeYouBadge;
	TextView nickView, addrView, ageView;
	private TextView likeLabel, dislikeLabel;
	RelativeLayout likeButton, dislikeButton;
	ImageButton infoButton;
	private HorizontalPager pager;
	
	/**
	 * Static, so it is shared by every instance: the constructor sets it to true and both dismiss
	 * and cancel set it back to false.
	 */
	public static boolean isShowing = false;
	
	/**
	 * showCurrentMember sets mode to 1 while a member exists at listIndex and to 2 otherwise. Both
	 * advance and rejectCurrent branch on this value.
	 */
	int mode = 1, defaultMode = 1;		// 1: vote, 2: more
	/**
	 * Index into memberList. It moves up by one after each successful vote and resets to 0 when a
	 * "more" list is requested.
	 */
	int listIndex = 0;
		
	/**
	 * targetMemNo is sent as dst_no with votes and stars. getTargetMemberNo parses it, so it needs
	 * a member to have been shown first.
	 */
	String targetMemNo, photoUrl, nickname, address;
	int age;
	
	JSONArray memberList;
	/**
	 * hasVoteGood, hasStar, ownStar, voteDeferred and voteAborted describe the current member, and
	 * showCurrentMember resets them. finished, needFamily, photoRegistered and coinPaid describe
	 * why the dialog closed.
	 */
	boolean finished = false, coinPaid = false, needFamily = false, photoRegistered = false,
			hasStar = false, hasVoteGood = false, ownStar = false, pending = false,
			voteDeferred = false, voteAborted = false;
	
    /**
     * The pager stays empty until the list response reaches loadListHandler, because the
     * constructor only wires views and listeners and then sends the request.
     */
    public RelationDialog(Context context, RequestManager imgManager) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        
        this.context = context;
        isShowing = true;
        
		setContentView(R.layout.dialog_relation_on_street);
		
		imageManager 		= imgManager;
		relationIcon 		= (ImageView)findViewById(R.id.ivRelation);
		bodyLayout 			= (LinearLayout)findViewById(R.id.LLayoutBody);
		likeYouBadge		= (ImageView)findViewById(R.id.ivLikeYou);
		nickView			= (TextView)findViewById(R.id.tvNick);
		addrView 			= (TextView)findViewById(R.id.tvAddr);
		ageView 			= (TextView)findViewById(R.id.tvAge);
		// Tapping the relation icon sends a star. The checks run in order: family requirement
		// first, then photo, then whether the other member already starred the user, then whether
		// the user already starred them.
		relationIcon.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				if(needFamily) {
					dismissForFamily();
				} else {
					if(photoRegistered) {
						showPhotoRequired();
					} else {
						if(hasStar) {
							// Accepting the other member's star calls advance, which sends a
							// "good" vote for the current member.
							final MessageDialog dialog = new MessageDialog(context,
									nickView.getText() + "님이 확실한 호감을 보였습니다. 받아 주시겠습니까?", true);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface _dialog) {
									if(dialog.isConfirmed()) advance();
								}
							});
							dialog.show();
						} else {
							if(ownStar) {
								new MessageDialog(context, "이미 호감을 표현하였습니다.", false).show();
							} else {
								final ConfirmDialog2 dialog = new ConfirmDialog2(context, 1);
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									public void onDismiss(DialogInterface _dialog) {
										if(dialog.isConfirmed()) {
											// The star request succeeds through likeResultHandler.
											// Failures go to errorHandler, which only reacts to
											// need_fam, need_coin or a non-empty errmsg.
											HttpProtocol http = new HttpProtocol(context);

								    		http.addParam("device_id", DeviceInfo.getDeviceId(context));
								    		http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
								    		http.addParam("dst_no", targetMemNo);
								    		
								    		http.setSuccessHandler(likeResultHandler);
											http.setErrorHandler(errorHandler);
											http.request("street.love.star");
										}
									}
								});
								dialog.show();
							}
						}
					}
				}
			}
		});
		likeLabel			= (TextView)findViewById(R.id.tvLike);
		dislikeLabel		= (TextView)findViewById(R.id.tvDontLike);
		likeButton			= (RelativeLayout)findViewById(R.id.btnLike);
		likeButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				// The badge is hidden at once, and the vote handlers hide it again when the
				// response arrives.
				likeYouBadge.setVisibility(View.GONE);
				advance();
			}
		});
		dislikeButton		= (RelativeLayout)findViewById(R.id.btnDontLike);
		dislikeButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				likeYouBadge.setVisibility(View.GONE);
				rejectCurrent();
			}
		});
		((ImageButton)findViewById(R.id.btnClose)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				dismiss();
			}
		});
		
		infoButton = (ImageButton) findViewById(R.id.infoBtn);
		
		infoButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				new GuideStreetRelationDialog(context).show();
			}
		});
		
		pager = (HorizontalPager)findViewById(R.id.horizontal_pager);
		// This listener turns a swipe onto either side screen into the same action as the like or
		// dislike buttons.
		pager.setOnScreenSwitchListener(screenSwitchListener);
		
		// The success and the error of the list load both go to loadListHandler, which inspects
		// "result" itself.
		HttpProtocol http = new HttpProtocol(context);
		
		http.addParam("device_id", DeviceInfo.getDeviceId(context));
		http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
		
		http.setSuccessHandler(loadListHandler);
		http.setErrorHandler(loadListHandler);
		http.request("street.love");
    }
    
    @Override
	public void dismiss() {
		isShowing = false;
		ViewCleaner.clean(getWindow().getDecorView());
    	// The activity's current URL is cleared only when it is non-null and non-empty. cancel
    	// repeats these same steps, since it does not pass through this method.
    	if(MainActivity.getInstance().getCurrentUrl() != null && MainActivity.getInstance().getCurrentUrl().toString().length() > 0) {
			MainActivity.getInstance().setCurrentUrl(null);
		}
    	System.gc();
		super.dismiss();
	}
    
    @Override
	public void cancel() {
    	isShowing = false;
		ViewCleaner.clean(getWindow().getDecorView());
    	if(MainActivity.getInstance().getCurrentUrl() != null && MainActivity.getInstance().getCurrentUrl().toString().length() > 0) {
			MainActivity.getInstance().setCurrentUrl(null);
		}
    	System.gc();
		super.cancel();
	}
    
    @Override
	public void onBackPressed() {
		// cancel runs the cleanup first, and the base back handling then takes over.
		cancel();
		super.onBackPressed();
	}
    
    /**
     * The positive action. In mode 1 it sends a "good" vote for the current member, unless the
     * family or photo gate stops it first. In mode 2 it asks the server for more members.
     */
    private void advance() {
    	if(mode == 1) {
    		if(needFamily) {
    			dismissForFamily();
    		} else {
    			if(photoRegistered) {
    				showPhotoRequired();
    			} else {
	    			if(hasVoteGood) {		// if current one is mutual, show confirm dialog to check if user wants to get more.
	    				// Either answer sends the vote. Declining only sets voteDeferred, which
	    				// likeVoteHandler reads to decide between moving to the next member and
	    				// closing with voteAborted.
	    				final ConfirmDialog2 dialog = new ConfirmDialog2(context, 2);
	    				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    					@Override
	    					public void onDismiss(DialogInterface __dialog) {
	    						if(!dialog.isConfirmed()) {
	    							voteDeferred = true;
	    						}

	    			    		HttpProtocol http = new HttpProtocol(context);

	    			    		http.addParam("device_id", DeviceInfo.getDeviceId(context));
	    			    		http.setShowProgress(false);
	    			    		http.addParam("dst_no", targetMemNo);
	    			    		http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
	    			    		http.addParam("vote", "good");
	    			    		
	    			    		http.setSuccessHandler(likeVoteHandler);
	    			    		http.setErrorHandler(likeVoteHandler);
	    			    		http.request("street.love.vote");
	    					}
	    				});
	    				dialog.show();
	    			} else {
	    	    		HttpProtocol http = new HttpProtocol(context);

	    	    		http.addParam("device_id", DeviceInfo.getDeviceId(context));
	    	    		http.setShowProgress(false);
	    	    		http.addParam("dst_no", targetMemNo);
	    	    		http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
	    	    		http.addParam("vote", "good");
	    	    		
	    	    		http.setSuccessHandler(likeVoteHandler);
	    	    		http.setErrorHandler(likeVoteHandler);
	    	    		http.request("street.love.vote");
	    			}
    			}
    		}
    	} else {
    		// Only when the stored gender is "M" do the gates and the cost prompt come first. Any
    		// other value requests more members straight away.
    		if(PreferenceStore.getUserGen(context).equals("M")) {
        		if(needFamily) {
        			dismissForFamily();
        		} else {
        			if(photoRegistered) {
        				showPhotoRequired();
        			} else {
		    			final MessageDialog dialog = new MessageDialog(context,
		    					"더 보기 위해서는 10하트가 소모됩니다. 보시겠습니까?", true);
		    			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface _dialog) {
								if(dialog.isConfirmed()) {
									likeYouBadge.setVisibility(View.GONE);
									HttpProtocol http = new HttpProtocol(context);
									
									http.addParam("device_id", DeviceInfo.getDeviceId(context));
									http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
									http.setSuccessHandler(loadListHandler);
									http.setErrorHandler(loadListHandler);
									http.request("street.love.more");
									
									// The pager and list are reset so that showCurrentMember, once
									// reached from loadListHandler, starts from index 0 of the new
									// list.
									pager.removeAllViews();
									memberList = null;
									listIndex = 0;
								}
							}
						});
		    			dialog.show();
        			}
        		}
    		} else {
    			// This branch skips the gates and the prompt but resets the same state as the
    			// confirmed path above.
    			likeYouBadge.setVisibility(View.GONE);
    			HttpProtocol http = new HttpProtocol(context);
				
				http.addParam("device_id", DeviceInfo.getDeviceId(context));
				http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
				http.setSuccessHandler(loadListHandler);
				http.setErrorHandler(loadListHandler);
				http.request("street.love.more");
				
				pager.removeAllViews();
				memberList = null;
				listIndex = 0;
    		}
    	}
    }
    
    /**
     * The negative action. In mode 1 it sends a "nogood" vote, with the same family and photo
     * gates as advance. In mode 2 ("stop") it just closes, without setting finished.
     */
    private void rejectCurrent() {
    	if(mode == 1) {
    		if(needFamily) {
    			dismissForFamily();
    		} else {
    			if(photoRegistered) {
    				showPhotoRequired();
    			} else {
	        		HttpProtocol http = new HttpProtocol(context);
	        		
	        		http.addParam("device_id", DeviceInfo.getDeviceId(context));
	        		http.setShowProgress(false);
	        		http.addParam("dst_no", targetMemNo);
	        		http.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
	        		http.addParam("vote", "nogood");
	        		
	        		http.setSuccessHandler(dislikeVoteHandler);
	        		http.setErrorHandler(dislikeVoteHandler);
	        		http.request("street.love.vote");
    			}
    		}
    	} else {
    		dismiss();
    	}
    }
    
    /**
     * The per-member flags are reset before the mode is chosen. This method only adds views, so
     * callers must first empty the pager with removeAllViews, as the vote handlers do.
     */
    private void showCurrentMember() {
    	hasVoteGood = false;
    	voteDeferred = false;
    	voteAborted = false;
    	ownStar = false;
    	hasStar = false;
    	
    	try {
    		// Mode 2 is used when the list is null or empty, or when listIndex is past its end.
    		// For example, a list of 3 reaches it once listIndex becomes 3.
    		if(memberList == null || memberList.length() <= 0 || listIndex >= memberList.length()) {
    			// more button mode
    			mode = 2;
    			
    			relationIcon.setVisibility(View.INVISIBLE);
    			nickView.setVisibility(View.GONE);
    			addrView.setVisibility(View.GONE);
    			ageView.setVisibility(View.GONE);
    			
    			likeLabel.setText("더보기");
    			dislikeLabel.setText("그만보기");
    			
    			ImageView v = new ImageView(context);
    			v.setBackgroundResource(R.drawable.pop_more_photo_go);
    			// Each of the three screens is 216 by 270 in LayoutParams units, which are pixels.
    			v.setLayoutParams(new ViewGroup.LayoutParams(216, 270));
    			pager.addView(v);
    			
    			v = new ImageView(context);
    			v.setScaleType(ImageView.ScaleType.FIT_XY);
    			v.setLayoutParams(new ViewGroup.LayoutParams(216, 270));
				v.setBackgroundResource(R.drawable.pop_more_photo);
    			pager.addView(v);
    			
    			v = new ImageView(context);
    			v.setBackgroundResource(R.drawable.pop_more_photo_stop);
    			v.setLayoutParams(new ViewGroup.LayoutParams(216, 270));
    			pager.addView(v);
    			
    			// Screen 1 is centred so that a swipe either way lands on screen 0 or screen 2,
    			// which the screen switch listener turns into an action.
    			pager.setCurrentScreen(1, false);		// draw image
    		} else {
    			// vote button mode
    			mode = 1;
    			
    			relationIcon.setBackgroundResource(R.drawable.btn_like);
    			relationIcon.setVisibility(View.VISIBLE);
    			nickView.setVisibility(View.VISIBLE);
    			addrView.setVisibility(View.VISIBLE);
    			ageView.setVisibility(View.VISIBLE);
    			
    			likeLabel.setText("좋아요");
    			dislikeLabel.setText("싫어요");
    			
				bodyLayout.setVisibility(View.VISIBLE);
				
				// getString and getInt throw when a key is missing. The catch below then logs the
				// error and leaves the pager partly built.
				JSONObject info = memberList.getJSONObject(listIndex);
				targetMemNo = info.getString("mem_no");
				photoUrl = info.getString("mem_mphoto");
				nickname = info.getString("mem_nick");
				address = info.getString("mem_addr");
				age = info.getInt("mem_age");
				nickView.setText(nickname);
				// Address and age form one bracketed text. For address "Seoul" and age 25, the two
				// views read "(Seoul" and " / 25세)".
				addrView.setText("(" + address);
				ageView.setText(" / "+age+"세)");
				
				// mem_vote "good" marks the mutual case, which advance confirms before voting.
				if(info.getString("mem_vote").equals("good")) hasVoteGood = true;
				// mem_star "Y" means this member starred the user. It shows the badge, and tapping
				// the icon then offers to accept.
				if(info.getString("mem_star").equals("Y")) {
					likeYouBadge.setVisibility(View.VISIBLE);
					relationIcon.setBackgroundResource(R.drawable.btn_like_on);
					hasStar = true;
				}
				
				// own_star "Y" means the user already starred this member, so another tap only
				// shows a message.
				if(info.getString("own_star").equals("Y")) {
					ownStar = true;
					relationIcon.setBackgroundResource(R.drawable.btn_like_on);
				} else {
					ownStar = false;
				}
				
				ImageView v = new ImageView(context);

				v.setBackgroundResource(R.drawable.pop_photo_like);
    			v.setLayoutParams(new ViewGroup.LayoutParams(216, 270));
    			pager.addView(v);

    			// photo
    			v = new ImageView(context);
    			v.setScaleType(ImageView.ScaleType.FIT_XY);
    			v.setLayoutParams(new ViewGroup.LayoutParams(216, 270));
				if(photoUrl != null && photoUrl.toString().length() > 0) {					
					// Every "thumb" in the URL is replaced with "org". For example,
					// ".../thumb/a.jpg" becomes ".../org/a.jpg".
					ImageDownloader.loadImage(context, photoUrl.replace("thumb", "org"), v, null, imageManager);
				}
				pager.addView(v);

				// dislike area
				v = new ImageView(context);
				v.setBackgroundResource(R.drawable.pop_photo_dislike);
				v.setLayoutParams(new ViewGroup.LayoutParams(216, 270));
				pager.addView(v);
				
				pager.setCurrentScreen(1, false);		// initial drawing
    		}
		} catch(Exception e) {
			Log.e("trace", "list parssing error!\n" + e);
		}
    }
    
    /* get properties */
    public boolean isCoinPaid() {
    	return coinPaid;
    }
    
    public boolean needsFamily() {
    	return needFamily;
    }
    
    public boolean isPhotoRegistered() {
    	return photoRegistered;
    }
    
    public boolean isVoteAborted() {
    	return voteAborted;
    }
    
    public boolean isFinished() {
    	return finished;
    }
    
    public int getTargetMemberNo() {
    	return Integer.parseInt(targetMemNo);
    }
    
    public String getNickname() {
    	return nickname;
    }
    
    public String getPhotoUrl() {
    	return photoUrl;
    }
    
    public int getAge() {
    	return age;
    }
    
    public String getAddress() {
    	return address;
    }
    
    /**
     * Both flags are set before closing so that the caller can tell why the dialog ended.
     */
    private void dismissForFamily() {
    	finished = true;
		needFamily = true;
    	
		finished = true;
		needFamily = true;
		dismiss();
    }
    
    private void showInsufficientCoin() {
    	final MessageDialog dialog = new MessageDialog(context, "하트이 부족합니다.", false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface _dialog) {
				// The dialog closes only when the message is confirmed, and only then are finished
				// and coinPaid set. Otherwise it stays open.
				if(dialog.isConfirmed()) {
					finished = true;
					coinPaid = true;
					dismiss();
				}
			}
		});
		dialog.show();
    }
    
    private void showPhotoRequired() {
    	final MessageDialog dialog = new MessageDialog(context, "대표사진 등록 후 이용가능합니다.", false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface _dialog) {
				// The dialog closes however the message is dismissed, with finished and
				// photoRegistered set for the caller.
				finished = true;
				photoRegistered = true;
				dismiss();
			}
		});
		dialog.show();
    }

	/* Handlers */
    private Handler errorHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		JSONObject response = (JSONObject)msg.obj;
    		try {
	    		if(!response.isNull("need_fam") && response.getBoolean("need_fam")) {
	    			dismissForFamily();
	    		} else {
	    			if(response.getBoolean("need_coin")) {
	    				showInsufficientCoin();
	    			} else if(!response.isNull("errmsg") && !response.getString("errmsg").equals("")) {
	    				final MessageDialog dialog = new MessageDialog(context, response.getString("errmsg"), false);
	    				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface _dialog) {
								// nothing to do
							}
	    				});
	    				dialog.show();
	    			}
	    		}
			} catch(Exception e) {
				e.printStackTrace();
			}
    	}
    };
    
    /**
     * Handles both the first load and "more" loads, whether they succeed or fail. The icon and
     * vote flags are reset before the response is read.
     */
    Handler loadListHandler = new Handler() {
		public void handleMessage(Message msg) {
			relationIcon.setBackgroundResource(R.drawable.btn_like);
			hasVoteGood = false;
		    voteDeferred = false;
		    voteAborted = false;
			
			likeYouBadge.setVisibility(View.GONE);
			JSONObject response = (JSONObject)msg.obj;
			try {
				if(response.getBoolean("result")) {
					pager.setVisibility(View.VISIBLE);
					
					// When "list" is absent, memberList is left as it was. After a "more" request
					// it is null, so showCurrentMember falls into mode 2.
					if(!response.isNull("list")) memberList = response.getJSONArray("list");
					if(!response.isNull("need_fam")) {
						needFamily = response.getBoolean("need_fam");
					} else {
						needFamily = false;
					}
					// The need_fam value is also saved through PreferenceStore.setLifeMember, and
					// it is treated as false when the key is absent.
					PreferenceStore.setLifeMember(context, needFamily);
					
					if(!response.isNull("yn_mphoto") &&
							response.getString("yn_mphoto").equals("N")) {
						// The yn_mphoto "N" answer sets photoRegistered. This handler never clears
						// it, so once set it gates every later vote.
						photoRegistered = true;
					}
					
					showCurrentMember();
				} else {
					if(!response.getBoolean("result")) {
						if(!response.isNull("need_fam") && response.getBoolean("need_fam")) {
							dismissForFamily();
						} else if(!response.isNull("need_coin") && response.getBoolean("need_coin")) {
							showInsufficientCoin();
						} else {
							// This branch covers a failure that carries neither flag. The message
							// is shown and the dialog closes when it is dismissed.
							final MessageDialog dialog = new MessageDialog(context,
									"더 이상 소개 받을 수 없습니다.\n\n " +
									"매일 11시 30분에 새로운 인연을\n만나실 수 있습니다.", false);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface _dialog) {
									dismiss();
								}
							});
							dialog.show();
						}
					}
				}
			} catch(Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};
	
	/**
	 * The same handler takes the success and the error of a "good" vote. It checks need_fam first
	 * and then yn_mphoto, and only then looks at result.
	 */
	Handler likeVoteHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject response = (JSONObject)msg.obj;
			likeYouBadge.setVisibility(View.GONE);
			try {
				if(!response.isNull("need_fam") && response.getBoolean("need_fam")) {
					dismissForFamily();
				} else {
					if(response.getString("yn_mphoto").equals("N")) {
						showPhotoRequired();
					} else {
						if(response.getBoolean("result")) {
							// In the mutual case, a confirmed prompt leaves voteDeferred false, so
							// finished and voteAborted are set and the dialog closes. A declined
							// prompt moves on to the next member instead.
							if(hasVoteGood) {
								// mutual
								if(voteDeferred) {
									pager.removeAllViews();
									listIndex++;
									showCurrentMember();
								} else {
									finished = true;
									voteAborted = true;
									dismiss();
								}
							} else {
								// unilateral
								pager.removeAllViews();
								listIndex++;
								showCurrentMember();
							}
						} else {
							if(!response.isNull("errmsg") && !response.getString("errmsg").equals("")) {
			    				final MessageDialog dialog = new MessageDialog(context, response.getString("errmsg"), false);
			    				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface _dialog) {
										// nothing to do
									}
			    				});
			    				dialog.show();
			    			}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Mirrors likeVoteHandler for "nogood" votes, except that a successful vote always moves to
	 * the next member.
	 */
	Handler dislikeVoteHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject response = (JSONObject)msg.obj;
			likeYouBadge.setVisibility(View.GONE);
			try {
				if(!response.isNull("need_fam") && response.getBoolean("need_fam")) {
					dismissForFamily();
				} else {
					if(response.getString("yn_mphoto").equals("N")) {
						showPhotoRequired();
					} else {
						if(response.getBoolean("result")) {
							pager.removeAllViews();
							listIndex++;
							showCurrentMember();
						} else {
							if(!response.isNull("errmsg") && !response.getString("errmsg").equals("")) {
			    				final MessageDialog dialog = new MessageDialog(context, response.getString("errmsg"), false);
			    				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface _dialog) {
										// nothing to do
									}
			    				});
			    				dialog.show();
			    			}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * A successful star lights the icon and sets ownStar, so a later tap shows the "already"
	 * message instead of sending again.
	 */
	Handler likeResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject response = (JSONObject)msg.obj;
			try {
				if(!response.isNull("need_fam") && response.getBoolean("need_fam")) {
					dismissForFamily();
				} else {
					if(response.getString("yn_mphoto").equals("N")) {
						showPhotoRequired();
					} else {
						if(response.getBoolean("result")) {
							new MessageDialog(context, "호감 뺏지를 달았습니다.", false).show();
							relationIcon.setBackgroundResource(R.drawable.btn_like_on);
							
							ownStar = true;
						} else {		// for general error
							// Inside the failure branch need_fam is checked again, then need_coin
							// and errmsg, in the same order as errorHandler.
							if(!response.isNull("need_fam") && response.getBoolean("need_fam")) {
								dismissForFamily();
							} else {
								if(response.getBoolean("need_coin")) {
									showInsufficientCoin();
								} else if(!response.isNull("errmsg") && !response.getString("errmsg").equals("")) {
									final MessageDialog dialog = new MessageDialog(context, response.getString("errmsg"), false);
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface _dialog) {
											// nothing to do
										}
									});
									dialog.show();
								}
							}
						}
					}
				}
			} catch(Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};
	
	// Handler use with HorizontalPager
	private final HorizontalPager.OnScreenSwitchListener screenSwitchListener =
		new HorizontalPager.OnScreenSwitchListener() {
	    @Override
	    public void onScreenSwitched(final int index) {
	        // Screen 0 triggers advance and screen 2 triggers rejectCurrent, each 300 ms after the
	        // switch. Screen 1 does nothing. The pager is re-centred only when a handler rebuilds
	        // it.
	        switch (index) {
	            case 0:
	            	// like screen reached
		        	Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							advance();
						}
					}, 300);
	                break;
	
	            case 1: break;
	
	            case 2:
	            	// dislike screen reached
		        	h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							rejectCurrent();
						}
					}, 300);
	                break;
	        }
	    }
	};
}
