/*
 * Runs three ad placements across many ad SDKs and in-app ad views: a banner inside a host
 * container, a full-screen interstitial and an exit popup. Each placement tries network type ids
 * in the order of lists held by the AdManager singleton, and keeps a current type, a list index
 * and a failure count. A failed or unpaid result raises the count, moves the index on through
 * nextBannerAd, nextInterstitialAd or nextPopupAd, and retries. A paid result resets the count.
 * Requests, displays and clicks are posted to the ad server, and exit-popup outcomes reach the
 * host as message 0 or 1 on the handler given to setUiHandler.
 */
package tordalix.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.shallwead.sdk.ShallWeAdBanner;
import com.co.shallwead.sdk.api.ShallWeAd;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.dorretec.android.listner.AdInterstitalListener;
import com.dorretec.android.listner.AdListner;
import com.dorretec.android.view.AdInterstitialView;
import com.dorretec.android.view.netus.AD3DView;
import com.skplanet.tad.AdInterstitial;
import com.skplanet.tad.AdInterstitialListener;
import com.skplanet.tad.AdListener;
import com.skplanet.tad.AdRequest;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;
import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.AdDisplayOptions;
import com.elbelor.sdk.ad.AdRequestOptions;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * One instance is the listener for every network at once, so overloaded callbacks such as
 * onAdLoadSucceeded and onAdLoadFailed are told apart only by the parameter type the SDK passes
 * in.
 */
public class AdMediator
	implements 
	CaulyAdViewListener,
	CaulyCloseAdListener,
	CaulyInterstitialAdListener,
	InMobiBanner.BannerAdListener, 
	InMobiInterstitial.InterstitialAdListener,
	AdInterstitalListener,
	AdListner,
	AdListener,
	TnkAdListener,
	AdDialogListener,
	AdViewListener,
	InterstitialListener,
	PopupAdListener,
	BannerAdListener,
	InterstitialAdListener
{
	// 배너에 사용되는 로그을 검색할 때 구별하여 사용하기 위해 태그값 사용
	private static final String bannerLogTag = "AcmeAD_BANNER";
	
	// 전면광고에 사용되는 로그을 검색할 때 구별하여 사용하기 위해 태그값 사용
	private static final String interstitialLogTag = "AcmeAD_INTERSTITIAL";
	
	/**
	 * Host view for banners, set by attachBanner. While it is null, fitBannerHeight and
	 * adjustBannerHeight return at once.
	 */
	private ViewGroup adContainer;
	/**
	 * Context passed to attachBanner. The Cauly, Syrup and Mezzo banner views are built with it,
	 * while other banners use the constructor context; the Syrup banner casts it to Activity.
	 */
	private Context containerContext;
	private CaulyAdView caulyBanner = null;
	private CaulyCloseAd caulyCloseAd = null;
	private com.skplanet.tad.AdView tadBanner = null;
	private AdInterstitial tadInterstitial = null;
	private com.dorretec.android.view.AdView mezzoBanner = null;
	private AD3DView ad3DView;
	private AdInterstitialView mezzoInterstitial = null;
	/**
	 * Dialog built by showConfirmDialog for the Mezzo popup path; the exit click listeners dismiss
	 * it and set it back to null.
	 */
	private EndingAdDialog exitDialog = null;
	private ShallWeAdBanner shallWeBanner = null;
	private InMobiBanner inmobiBanner = null;
	private InMobiInterstitial inmobiInterstitial = null;
	private com.google.android.gms.ads.AdView admobBanner = null;
	private InterstitialAd admobInterstitial = null;
	private CaulyInterstitialAd caulyInterstitial = null;
	private VPAdView elbeLorBanner = null;
	private ElbeLor elbeLor = null;
	private BannerAdView ownBanner = null;
	private InterstitialAdLoader ownInterstitial = null;
	private DialogAdController ownPopup = null;
	private BannerAdView2 houseBanner = null;
	private InterstitialAdManager houseInterstitial = null;
	private PopupAdManager housePopup = null;
	/**
	 * Placeholder EndDialog that showExitPopup shows at once. Popup success paths dismiss and null
	 * it when an ad arrives.
	 */
	private EndDialog popupDialog = null;
	
	/**
	 * These fields hold the same list objects as AdManager's type1AdIds, type2AdIds and
	 * type4AdIds, so refreshAdLists can spot a replaced list by reference.
	 */
	private ArrayList<Integer> bannerAds; // 배너
	private ArrayList<Integer> interstitialAds; // 전면
	private ArrayList<Integer> spareAds; // 예비
	private ArrayList<Integer> popupAds; // 팝업
	
	/**
	 * Failures since the last success or reset for each placement. The next*Ad methods compare it
	 * with the list size to decide whether the chain ends.
	 */
	private int bannerFailures = 0;
	private int interstitialFailures = 0;
	private int popupFailures = 0;

	/**
	 * Position in the matching list. It wraps to 0 after the last entry.
	 */
	private int bannerIndex = 0;
	private int interstitialIndex = 0;
	private int popupIndex = 0;

	/**
	 * Network id the placement is using now; it is -1 once the chain has run out. removeBanner and
	 * the ShallWeAd banner listener switch on bannerType.
	 */
	private int bannerType;
	private int interstitialType;
	private int popupType;

	/**
	 * Set by failure handlers just before re-entering showInterstitial or showExitPopup, so the
	 * advanced position is kept. The interstitial and popup chains share this one flag, and
	 * showInterstitial and showExitPopup each clear it once used.
	 */
	private boolean fallbackPending = false;
	/**
	 * Set with each interstitial request and cleared only on failure paths. After a successful
	 * show, later showInterstitial calls do nothing unless allowRetry is true.
	 */
	private boolean interstitialRequested = false;
	/**
	 * When true, showInterstitial may request again even though an earlier request succeeded.
	 */
	private boolean allowRetry = false;
	/**
	 * Screen name from the last attachBanner or showInterstitial call. Interstitial fallbacks pass
	 * it back in, and the ElbeLor paths use it as the ad spot and placement.
	 */
	private String className;
	/**
	 * Receives message 0 or 1 at the end of an exit popup. Listeners call it with no null check,
	 * so it must be set before showExitPopup runs.
	 */
	private Handler uiHandler = null;

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}
	
	public boolean getAllowRetry()
	{
		return allowRetry;
	}
	
	public void setAllowRetry(boolean allowRetry)
	{
		this.allowRetry = allowRetry;
	}

	/**
	 * Cast to Activity in many places, and its application context is cast to AdApplication and
	 * LibsApplication, so it must meet all three.
	 */
	Context context;

	/**
	 * Builds the interstitial objects (list type 2) and popup objects (list type 4) only for
	 * network ids that AdManager lists at this moment. A network added to the lists later gets no
	 * object from here, though showInterstitial lazily builds the Mezzo and own interstitials.
	 */
	public AdMediator(Context context) {
		this.context = context;
		// Read first, so every later restore returns to the orientation the activity had before
		// any popup forced portrait.
		originalOrientation = ((Activity) context).getRequestedOrientation();
		
		if(AdManager.getInstance().containsIdForType(2, 1))
		{

			// A market of "google" picks the Google app code; any other market string picks the
			// other code. Every per-network id below follows the same rule.
			CaulyAdInfo adInfo = new CaulyAdInfoBuilder(((AdApplication) this.context.getApplicationContext()).getAppConfig().getMarket().equals("google") ? ((AdApplication) this.context
					.getApplicationContext()).getAdConfig()
					.getCaulyAppCodeGoogle() : ((AdApplication) this.context
							.getApplicationContext())
					.getAdConfig().getCaulyAppCodeOther()).build();

			caulyInterstitial = new CaulyInterstitialAd();
			caulyInterstitial.setInterstialAdListener(this);
			caulyInterstitial.setAdInfo(adInfo);
			
		}
		
		if(AdManager.getInstance().containsIdForType(4, 1))
		{
		
			CaulyAdInfo adInfo = new CaulyAdInfoBuilder(
					((AdApplication) this.context.getApplicationContext())
							.getAppConfig().getMarket().equals("google") ? ((AdApplication) this.context
							.getApplicationContext()).getAdConfig()
							.getCaulyAppCodeGoogle() : ((AdApplication) this.context
							.getApplicationContext()).getAdConfig().getCaulyAppCodeOther()).build();
			
			caulyCloseAd = new CaulyCloseAd();
			caulyCloseAd.setAdInfo(adInfo);
			caulyCloseAd.setCloseAdListener(this);
			// Clicks on the two buttons reach onLeftClicked and onRightClicked.
			caulyCloseAd.setButtonText("취소", "종료");
			caulyCloseAd.disableBackKey();
		
		}
		
		if(AdManager.getInstance().containsIdForType(2, 2))
		{
			tadInterstitial = new AdInterstitial((Activity) this.context);
			tadInterstitial
					.setClientId(((AdApplication) this.context
							.getApplicationContext()).getAppConfig().getMarket()
							.equals("google") ? ((AdApplication) this.context
							.getApplicationContext()).getAdConfig().getSyrupInterstitialIdGoogle()
							: ((AdApplication) this.context
									.getApplicationContext()).getAdConfig()
									.getSyrupInterstitialIdOther());
			tadInterstitial.setSlotNo(3);
			tadInterstitial.setTestMode(false);
			tadInterstitial.setAutoCloseWhenNoInteraction(false);
			tadInterstitial.setAutoCloseAfterLeaveApplication(false);
			tadInterstitial.setListener(tadInterstitialListener);
		}
		
		if(AdManager.getInstance().containsIdForType(2, 3))
		{
			if(mezzoInterstitial == null)
			{
			    mezzoInterstitial = new AdInterstitialView(context);
				mezzoInterstitial.setAdListner(this);
				mezzoInterstitial
						.setAdViewCode(
								((AdApplication) context.getApplicationContext())
										.getAppConfig().getMarket()
										.equals("google") ? ((AdApplication) context
										.getApplicationContext())
										.getAdConfig().getMezzoPublisherGoogle()
										: ((AdApplication) context
												.getApplicationContext())
												.getAdConfig().getMezzoPublisherOther(),
								((AdApplication) context.getApplicationContext())
										.getAppConfig().getMarket()
										.equals("google") ? ((AdApplication) context
										.getApplicationContext())
										.getAdConfig().getMezzoMediaGoogle()
										: ((AdApplication) context
												.getApplicationContext())
												.getAdConfig().getMezzoMediaOther(),
								((AdApplication) context.getApplicationContext())
										.getAppConfig().getMarket()
										.equals("google") ? ((AdApplication) context
										.getApplicationContext())
										.getAdConfig().getMezzoInterstitialSectionGoogle()
										: ((AdApplication) context
												.getApplicationContext())
												.getAdConfig().getMezzoInterstitialSectionOther());
			
			}
		}
		
		if(AdManager.getInstance().containsIdForType(2, 5))
		{
			ShallWeAd.initialize(this.context);
		} 
		
		// The InMobi, AdMob and ElbeLor SDKs are initialised on every construction, whatever
		// the lists say. Banners for these networks are created later without checking the lists.
		InMobiSdk.init(context, ((AdApplication) this.context
				.getApplicationContext()).getAdConfig().getInMobiAccountId());
		
		if(AdManager.getInstance().containsIdForType(2, 6))
		{
			// The configured InMobi id is parsed with Long.parseLong, so an id string that is not
			// all digits throws NumberFormatException out of the constructor.
			inmobiInterstitial = new InMobiInterstitial((Activity) this.context, Long.parseLong(
					((AdApplication) this.context.getApplicationContext())
							.getAppConfig().getMarket()
							.equals("google") ? ((AdApplication) this.context
							.getApplicationContext()).getAdConfig().getInMobiInterstitialIdGoogle()
							: ((AdApplication) this.context
									.getApplicationContext()).getAdConfig()
									.getInMobiInterstitialIdOther()), this);
		}
		
		// Type 9999 is ownInterstitial and type 10000 is houseInterstitial. The same two ids are
		// used for the own and house banners and popups.
		if(AdManager.getInstance().containsIdForType(2, 9999))
		{
			if (ownInterstitial == null)
			{
				ownInterstitial = new InterstitialAdLoader(this.context);
				ownInterstitial.setListener(this);
			}
		}
		
		if(AdManager.getInstance().containsIdForType(4, 9999))
		{
			ownPopup = new DialogAdController(context);
			ownPopup.setListener(this);
			ownPopup.setTitle("종료하시겠습니까?");
		}
		
		if(AdManager.getInstance().containsIdForType(2, 10000))
		{
			if (houseInterstitial == null)
			{
				houseInterstitial = new InterstitialAdManager(this.context);
				houseInterstitial.setListener(this);
			}
		}
		
		if(AdManager.getInstance().containsIdForType(4, 10000))
		{
			housePopup = new PopupAdManager(this.context);
			housePopup.setCallback(this);
			housePopup.setTitle("종료하시겠습니까?");
		}

		MobileAds.initialize(this.context, ((AdApplication) context
				.getApplicationContext()).getAdConfig().getAdmobAppId());
		
		if(AdManager.getInstance().containsIdForType(2, 8))
		{
			admobInterstitial = new InterstitialAd(context);
			admobInterstitial
					.setAdUnitId(((AdApplication) this.context
							.getApplicationContext()).getAppConfig().getMarket()
							.equals("google") ? ((AdApplication) this.context
							.getApplicationContext()).getAdConfig().getAdmobInterstitialIdGoogle()
							: ((AdApplication) this.context
									.getApplicationContext()).getAdConfig()
									.getAdmobInterstitialIdOther());
			admobInterstitial.setAdListener(admobInterstitialListener);
		}
		ElbeLor.init(context, ((AdApplication) context.getApplicationContext()).getAdConfig().getElbeLorClientId(),
				((AdApplication) context.getApplicationContext()).getAdConfig().getElbeLorSecret());
		
		// Only set when type 9 is listed; case 9 in showInterstitial checks it for null before
		// use.
		if(AdManager.getInstance().containsIdForType(2, 9))
		{
			elbeLor = ElbeLor.getInstance();
		}
	}

	/**
	 * The host activity must forward its lifecycle. Only objects that already exist are resumed,
	 * and the ElbeLor call is static, keyed on the activity.
	 */
	public void onResume() {
		if (caulyCloseAd != null) {
			caulyCloseAd.resume((Activity) context);
		}
		if (admobBanner != null)
		{
			admobBanner.resume();
		}
		if (elbeLorBanner != null)
		{
			VPAdView.onResume((Activity) context);
		}
	}

	/**
	 * Pauses the AdMob banner and the ElbeLor views only when a banner of that kind was created.
	 */
	public void onPause() {
		if (admobBanner != null)
		{
			admobBanner.pause();
		}
		if (elbeLorBanner != null)
		{
			VPAdView.onPause((Activity) context);
		}
	}

	/**
	 * Only the AdMob banner is destroyed here; other views are released through removeBanner.
	 */
	public void onDestroy() {
		if (admobBanner != null)
		{
			admobBanner.destroy();
		}
	}

	/**
	 * Compares by reference. A list that AdManager changes in place keeps the current position,
	 * but a new list object resets that placement to its first entry through resetAdType.
	 */
	private void refreshAdLists() {
		// 배너 갱신
		if (bannerAds != AdManager.getInstance().type1AdIds) {
			bannerAds = AdManager.getInstance().type1AdIds;
			resetAdType(1);
		}

		// 전면 갱신
		if (interstitialAds != AdManager.getInstance().type2AdIds) {
			interstitialAds = AdManager.getInstance().type2AdIds;
			resetAdType(2);
		}
		
		// 팝업 갱신
		if (popupAds != AdManager.getInstance().type4AdIds)
		{
			popupAds = AdManager.getInstance().type4AdIds;
			resetAdType(4);
		}
	}

	/**
	 * Type codes 1, 2 and 4 match the banner, interstitial and popup lists. A null or empty list
	 * leaves the old index, failure count and type in place.
	 */
	private void resetAdType(int type) {
		if (type == 1) {
			if (bannerAds != null && bannerAds.size() > 0) {
				bannerFailures = 0;
				bannerIndex = 0;
				bannerType = bannerAds.get(0);
			}
		} else if (type == 2) {
			if (interstitialAds != null && interstitialAds.size() > 0) {
				interstitialFailures = 0;
				interstitialIndex = 0;
				interstitialType = interstitialAds.get(0);
			}
		} else if (type == 4) {
      		if (popupAds != null && popupAds.size() > 0)
      		{
      			popupFailures = 0;
      			popupIndex = 0;
    			popupType = popupAds.get(0);
      		}
      	}
	}

	/**
	 * Picks the next banner network. Example with bannerAds [1, 8, 6], bannerIndex 0,
	 * bannerFailures 1 and no flagged record: failures 1 < 3, so the index moves to 1 and
	 * bannerType becomes 8. At index 2 the index wraps to 0 and the type becomes 1.
	 */
	private void nextBannerAd() {
		int nextBannerType = -1;

		// The list must be non-null and non-empty; otherwise bannerType keeps its old value.
		if (bannerAds != null && !(bannerAds != null && bannerAds.size() == 0)) {
			refreshAdLists();

			// When AdManager has status records and flags type 1, a full failed pass falls back
			// once to the house banner (10000) instead of ending.
			if (AdManager.getInstance().adStatusRecords != null && AdManager.getInstance().adStatusRecords.size() > 0 && AdManager.getInstance().hasFlaggedAd(1)) {
				// Example with three entries: three failures give 10000 and the index stays put. A
				// fourth failure passes neither test, so bannerType becomes -1.
				if (bannerFailures == bannerAds.size()) {
					nextBannerType = 10000;
				} else if (bannerFailures <= bannerAds.size()) {
					if (bannerIndex >= bannerAds.size() - 1) {
						bannerIndex = 0;
					} else {
						bannerIndex += 1;
					}
					nextBannerType = bannerAds.get(bannerIndex);
				}
			} else {
				// With no flag, failures reaching the list size leave bannerType at -1.
				// showCurrentBanner then shows and reports nothing, which ends the chain.
				if (bannerFailures < bannerAds.size()) {
					if (bannerIndex >= bannerAds.size() - 1) {
						bannerIndex = 0;
					} else {
						bannerIndex += 1;
					}
					nextBannerType = bannerAds.get(bannerIndex);
				}
			}
			bannerType = nextBannerType;
		}
	}

	/**
	 * Same steps as nextBannerAd, applied to the interstitial list. A fallback handler calls it
	 * just before re-entering showInterstitial, which returns when the result is -1.
	 */
	public void nextInterstitialAd() {

		int nextInterstitialType = -1;

		if (interstitialAds != null && !(interstitialAds != null && interstitialAds
				.size() == 0)) {
			refreshAdLists();

			// Flag check for type 2. With three entries and three failures this gives 10000, so
			// houseInterstitial gets one last try.
			if (AdManager.getInstance().adStatusRecords != null  && AdManager.getInstance().adStatusRecords.size() > 0 && AdManager.getInstance().hasFlaggedAd(2)) {
				if (interstitialFailures == interstitialAds.size()) {
					nextInterstitialType = 10000;
				} else if (interstitialFailures <= interstitialAds.size()) {
					if (interstitialIndex >= interstitialAds.size() - 1) {
						interstitialIndex = 0;
					} else {
						interstitialIndex += 1;
					}
					nextInterstitialType = interstitialAds
							.get(interstitialIndex);
				}
			} else {
				if (interstitialFailures < interstitialAds.size()) {
					if (interstitialIndex >= interstitialAds.size() - 1) {
						interstitialIndex = 0;
					} else {
						interstitialIndex += 1;
					}
					nextInterstitialType = interstitialAds
							.get(interstitialIndex);
				}
			}

			interstitialType = nextInterstitialType;
		}
	}
	
	/**
	 * Same steps as nextBannerAd, applied to the popup list. Popup dismiss handlers also call it
	 * after a popup closes, besides the fallback paths.
	 */
	public void nextPopupAd() {

		int nextPopupType = -1;

		if (popupAds != null && !(popupAds != null && popupAds.size() == 0)) {
			refreshAdLists();

			// Flag check for type 4. A full failed pass falls back to the house popup (10000)
			// once.
			if (AdManager.getInstance().adStatusRecords != null && AdManager.getInstance().adStatusRecords.size() > 0 && AdManager.getInstance().hasFlaggedAd(4)) {
				if (popupFailures == popupAds.size()) {
					nextPopupType = 10000;
				} else if (popupFailures <= popupAds.size()) {
					if (popupIndex >= popupAds.size() - 1) {
						popupIndex = 0;
					} else {
						popupIndex += 1;
					}
					nextPopupType = popupAds.get(popupIndex);
				}
			} else {
				if (popupFailures < popupAds.size()) {
					if (popupIndex >= popupAds.size() - 1) {
						popupIndex = 0;
					} else {
						popupIndex += 1;
					}
					nextPopupType = popupAds.get(popupIndex);
				}
			}

			popupType = nextPopupType;
		}
	}

	/**
	 * Attaches the first listed banner network to containerView unless a banner is already there.
	 * The class name is kept for keyword checks and as the ElbeLor ad spot.
	 */
	public void attachBanner(Context context, ViewGroup containerView,
			String strClassName) {
		// Stored before the duplicate check, so keyword tests, ElbeLor spots and later show* calls
		// use this container and screen name even when an existing banner makes the call return
		// early.
		className = strClassName;
		adContainer = containerView;
		containerContext = context;

		// Lists are refreshed before the scan, so the type chosen below comes from AdManager's
		// current lists.
		refreshAdLists();
		// Every banner view this class adds is tagged 345. A tagged child means a banner is
		// already attached, so repeated calls do not stack banners.
		for (int i = 0; i < adContainer.getChildCount(); i++) {
			View v = adContainer.getChildAt(i);
			Integer tag = (Integer) v.getTag();
			if (tag != null)
			{
				Log.i("AcmeAD",adContainer.getId() + "attachBannerAD:" + tag + ",_strClassName:" + className);
			}
			
			// 이미 배너가 붙어 있으면 다시 붙이지 않음
			if (tag != null && tag == 345) {
				return;
			}
		}

		// A banner is shown only on screens whose name AdManager accepts as a keyword.
		if (AdManager.getInstance().containsKeyword(className)) {
			int myId = 0;

			// Market bit: "google" is 2 and "tstore" is 4; any other market leaves 0, and (count &
			// 0) is never above 0. Example: an impression count of 6 passes for both markets, and
			// 2 passes for google only.
			if (((LibsApplication) this.context.getApplicationContext())
					.getAppConfig().getMarket().equals("google")) {
				myId = 2;
			} else if (((LibsApplication) this.context
					.getApplicationContext()).getAppConfig().getMarket()
					.equals("tstore")) {
				myId = 4;
			}
			if ((AdManager.getInstance().getImpressionCount() & myId) > 0) {

				// Each attach starts at the first listed network with zero failures, whatever the
				// last chain reached.
				resetAdType(1);
				showCurrentBanner();
			}

		}
	}

	/**
	 * Shrinks the given view to the banner container's height minus a tenth of the display height.
	 */
	public void fitBannerHeight(View container) {
		if (adContainer == null)
			return;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int disp_height = display.getHeight();

		// Example: a 1920 px display gives (int)(192.0) = 192, so a 1000 px container leaves 808
		// px for the view.
		int sub_height = (int) (disp_height * 0.1);

		ViewGroup.LayoutParams lp = container.getLayoutParams();

		// Reads adContainer's current height, so the result is useful only after the container has
		// been laid out.
		lp.height = adContainer.getHeight() - sub_height;
		container.setLayoutParams(lp);
		container.requestLayout();
	}
	
	/**
	 * Shrinks the view by a fixed 55 units scaled by the horizontal dpi. It uses the view's
	 * measured height, so it should run after a measure pass.
	 */
	public void adjustBannerHeight(View container)
	{
		if (adContainer == null)
			return;
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: xdpi 480 gives round(480 / 160 * 55) = 165, so a measured height of 1000
		// becomes 835.
		lp.height = container.getMeasuredHeight() - Math.round(metrics.xdpi / 160f * 55);
		Log.d("AcmeAD","lp.height:"+lp.height);
		container.setLayoutParams(lp);
		container.requestLayout();
	}
	
	/**
	 * Callers pass ad type "1" for banner, "2" for interstitial and "3" for popup. The platform
	 * number is the network type id whose request is being counted.
	 */
	private void reportAdRequest(String adType, int platformNo) {
		HttpProtocol http = new HttpProtocol(context);
		http.setShowProgress(false);
		http.setHost(((AdApplication) context.getApplicationContext())
				.getAdConfig().getHost());
		http.setPath("/office/api_v2.php");
		http.addParam("partner_code", "mobile_android");
		http.addParam("app_no", "" + AdManager.getInstance().appNo);
		http.addParam("ad_type", adType);
		http.addParam("platform_no", "" + platformNo);
		// No progress indicator is shown and nothing is read back from the server.
		http.request("set.banner.request");
	}

	/**
	 * Attaches the house banner on the UI thread. The null check keeps only one instance until
	 * removeBanner clears the field.
	 */
	private void showHouseBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (houseBanner == null) {
					houseBanner = new BannerAdView2(context);
					houseBanner.setListener(AdMediator.this);
					// Tag 345 marks the view so attachBanner and removeBanner can find it.
					houseBanner.setTag(345);
					// A LinearLayout gets the banner appended last; a RelativeLayout gets it
					// pinned to the bottom. Any other container type drops the view and clears the
					// field, so nothing loads and no fallback fires.
					if (adContainer instanceof LinearLayout) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						houseBanner.setLayoutParams(lp);

						adContainer.addView(houseBanner,
								adContainer.getChildCount());
					} else if (adContainer instanceof RelativeLayout) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						houseBanner.setLayoutParams(lp);

						adContainer.addView(houseBanner);
					} else {
						houseBanner = null;
					}
					if (houseBanner != null) {
						houseBanner.loadAd();
					}
				}
			}
		});
	}

	/**
	 * Builds the Cauly banner from the market-specific app code. Results arrive in onReceiveAd and
	 * onFailedToReceiveAd.
	 */
	private void showCaulyBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (caulyBanner == null) {
					CaulyAdInfo adInfo = new CaulyAdInfoBuilder(
							((AdApplication) context.getApplicationContext())
									.getAppConfig().getMarket().equals("google") ? ((AdApplication) context
									.getApplicationContext())
									.getAdConfig().getCaulyAppCodeGoogle()
									: ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getCaulyAppCodeOther()).build();
					caulyBanner = new CaulyAdView(containerContext);
					caulyBanner.setAdInfo(adInfo);
					caulyBanner.setAdViewListener(AdMediator.this);
					
					caulyBanner.setTag(345);

					if (adContainer instanceof LinearLayout) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						caulyBanner.setLayoutParams(lp);

						adContainer.addView(caulyBanner,
								adContainer.getChildCount());
					} else if (adContainer instanceof RelativeLayout) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						caulyBanner.setLayoutParams(lp);

						adContainer.addView(caulyBanner);
					} else {
						// The view is destroyed when the container type is not supported, because
						// it was never attached.
						caulyBanner.destroy();
						caulyBanner = null;
					}
				}
			}
		});
	}

	/**
	 * containerContext is cast to Activity here, so attachBanner must be given an Activity when
	 * type 2 is in the banner list.
	 */
	private void showSyrupBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (tadBanner == null) {
					tadBanner = new com.skplanet.tad.AdView(
							(Activity) containerContext);
					tadBanner
							.setClientId(((AdApplication) context
									.getApplicationContext()).getAppConfig().getMarket()
									.equals("google") ? ((AdApplication) context
									.getApplicationContext()).getAdConfig().getSyrupBannerIdGoogle()
									: ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getSyrupBannerIdOther());
					tadBanner.setSlotNo(2);
					// Results arrive in onAdLoaded and onAdFailed; the exceptions caught around
					// loadAd below are only dropped.
					tadBanner.setUseBackFill(true);
					tadBanner.setTestMode(false);
					tadBanner.setListener(AdMediator.this);
					
					tadBanner.setTag(345);

					if (adContainer instanceof LinearLayout) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						tadBanner.setLayoutParams(lp);

						adContainer.addView(tadBanner,
								adContainer.getChildCount());
					} else if (adContainer instanceof RelativeLayout) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						tadBanner.setLayoutParams(lp);

						adContainer.addView(tadBanner);
					} else {
						tadBanner.destroyAd();
						tadBanner = null;
					}

					try {
						if (tadBanner != null) {
							tadBanner.loadAd(null);
						}
					} catch (Exception ex) {
						
					}
				}
			}
		});
	}
	
	/**
	 * Builds the Mezzo banner inside a try block, because a failure during setup must move the
	 * chain on just as a failed load does.
	 */
	private void showMezzoBanner()
	{
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (mezzoBanner == null) {
					try {
						mezzoBanner = new com.dorretec.android.view.AdView(
								containerContext, 1, 0, 1);
						mezzoBanner
								.setAdViewCode(
										((AdApplication) context
												.getApplicationContext())
												.getAppConfig().getMarket()
												.equals("google") ? ((AdApplication) context
												.getApplicationContext())
												.getAdConfig().getMezzoPublisherGoogle()
												: ((AdApplication) context
														.getApplicationContext())
														.getAdConfig()
														.getMezzoPublisherOther(),
										((AdApplication) context
												.getApplicationContext())
												.getAppConfig().getMarket()
												.equals("google") ? ((AdApplication) context
												.getApplicationContext())
												.getAdConfig().getMezzoMediaGoogle()
												: ((AdApplication) context
														.getApplicationContext())
														.getAdConfig()
														.getMezzoMediaOther(),
										((AdApplication) context
												.getApplicationContext())
												.getAppConfig().getMarket()
												.equals("google") ? ((AdApplication) context
												.getApplicationContext())
												.getAdConfig().getMezzoBannerSectionGoogle()
												: ((AdApplication) context
														.getApplicationContext())
														.getAdConfig()
														.getMezzoBannerSectionOther());
						mezzoBanner.setAdListner(AdMediator.this);
						mezzoBanner.isAnimateImageBanner(true);
						mezzoBanner.setTag(345);
	
						if (adContainer instanceof LinearLayout) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
	
							mezzoBanner.setLayoutParams(lp);
	
							adContainer.addView(mezzoBanner,
									adContainer.getChildCount());
						} else if (adContainer instanceof RelativeLayout) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
							mezzoBanner.setLayoutParams(lp);
	
							adContainer.addView(mezzoBanner);
						} else {
							mezzoBanner = null;
						}
						
					}  catch (Exception ex) {
						mezzoBanner = null;
						bannerFailures += 1;
						removeBanner();
						nextBannerAd();
						showCurrentBanner();
					}
					// StartService runs only for a view that was attached. Results come back
					// through onChargeableBannerType and onFailedToReceive.
					if (mezzoBanner != null) {
						mezzoBanner.StartService();
					}
				}
			}
		});
	}
	
	/**
	 * Own in-app banner: loadAd reports back through onAdShown2, onAdFailed6 and onAdClicked6.
	 */
	private void showOwnBanner()
	{
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (ownBanner == null) {
					ownBanner = new BannerAdView(context);
					ownBanner.setListener(AdMediator.this);
					ownBanner.setTag(345);
					if (adContainer instanceof LinearLayout) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						ownBanner.setLayoutParams(lp);

						adContainer.addView(ownBanner,
								adContainer.getChildCount());
					} else if (adContainer instanceof RelativeLayout) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						ownBanner.setLayoutParams(lp);

						adContainer.addView(ownBanner);
					} else {
						ownBanner = null;
					}
					
					if (ownBanner != null)
					{
						ownBanner.loadAd();
					}
				}
			}
		});
	}

	/**
	 * The InMobi banner has a fixed size of 480 x 50 dp instead of the full-width, wrap-content
	 * layout the other banners use.
	 */
	private void showInmobiBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (inmobiBanner == null) {
					inmobiBanner = new InMobiBanner(
							context,
							Long.parseLong(((AdApplication) context
									.getApplicationContext())
									.getAppConfig().getMarket()
									.equals("google") ? ((AdApplication) context
									.getApplicationContext())
									.getAdConfig().getInMobiBannerIdGoogle()
									: ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getInMobiBannerIdOther()));
					inmobiBanner.setListener(AdMediator.this);
	                inmobiBanner.setTag(345);

					if (adContainer instanceof LinearLayout) {
		                ((LinearLayout) adContainer).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

						// Example: at density 2.0, 480 dp becomes 960 px and 50 dp becomes 100 px.
						int w = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 480, context
										.getResources().getDisplayMetrics());
						int h = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50, context
										.getResources().getDisplayMetrics());

						adContainer.addView(inmobiBanner,
								adContainer.getChildCount(),
								new LinearLayout.LayoutParams(w, h));
					} else if (adContainer instanceof RelativeLayout) {

						int w = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 480, context
										.getResources().getDisplayMetrics());
						int h = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50, context
										.getResources().getDisplayMetrics());

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								w, h);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

						inmobiBanner.setLayoutParams(lp);

						adContainer.addView(inmobiBanner);
					} else {
						inmobiBanner = null;
					}

					if (inmobiBanner != null) {
						inmobiBanner.load();
					}
				}
			}
		});
	}

	/**
	 * start is called only when the view was attached. Results come through shallWeBannerListener,
	 * which ignores them once another network has taken over.
	 */
	private void showShallWeBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (shallWeBanner == null) {
					shallWeBanner = new ShallWeAdBanner(context);
					shallWeBanner
							.setShallWeAdBannerListener(shallWeBannerListener);
					shallWeBanner.setTag(345);

					if (adContainer instanceof LinearLayout) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						shallWeBanner.setLayoutParams(lp);

						adContainer.addView(shallWeBanner,
								adContainer.getChildCount());
					} else if (adContainer instanceof RelativeLayout) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						shallWeBanner.setLayoutParams(lp);

						adContainer.addView(shallWeBanner);
					} else {
						shallWeBanner = null;
					}

					if (shallWeBanner != null) {
						shallWeBanner.start();
					}
				}
			}
		});
	}
	
	/**
	 * Unlike the other banners, the ElbeLor view is created only after an ad is prepared.
	 * elbeLorBanner stays null while the request is pending.
	 */
	private void showElbeLorBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (elbeLorBanner == null)
				{
					AdDimension adSize = AdDimension.BANNER;
					
					AdDisplayOptions adDisplayOptions = new AdDisplayOptions.Builder().width(ViewGroup.LayoutParams.MATCH_PARENT).build(); 				

					// attachBanner sets className before any banner is shown, so the spot is the
					// current screen name.
					String adSpot = className;
					
					AdRequestOptions adRequestOptions = new AdRequestOptions.Builder(context,
							adSpot, adSize, new com.elbelor.sdk.AdListener() {
						
						// The parameter adContainer hides the field of the same name. The host
						// container is therefore reached as AdMediator.this.adContainer.
						@Override
						public void adPrepared(AdContainer adContainer) {
							if(adContainer != null){
							
								// A prepared ad counts as success, so the failure count is reset
								// before the view is attached.
								bannerFailures = 0;
								
				                elbeLorBanner = new VPAdView(context);
				                elbeLorBanner.setTag(345);
				                
				                if (AdMediator.this.adContainer instanceof LinearLayout) {
				                	((LinearLayout)AdMediator.this.adContainer).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				                	
				                	int w = (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, ViewGroup.LayoutParams.MATCH_PARENT, context
													.getResources().getDisplayMetrics());
			    					int h = (int) TypedValue.applyDimension(
			    							TypedValue.COMPLEX_UNIT_DIP, 50, context
													.getResources().getDisplayMetrics());
				                	
				                	AdMediator.this.adContainer.addView(elbeLorBanner,
				                			AdMediator.this.adContainer.getChildCount(),
											new LinearLayout.LayoutParams(w, h));
								}
				                else
				                {
				                	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					                
					                elbeLorBanner.setLayoutParams(lp);
				                	
				                	AdMediator.this.adContainer.addView(elbeLorBanner);
				                }
				                
				                if (elbeLorBanner != null)
				                {
				                	// Renders the prepared ad into the new view.
				                	elbeLorBanner.load(adContainer.popAd(), adDisplayOptions, null);
				                }
							}
							else
							{
								// A null container is treated as a failure and follows the same
								// fallback as adNotFound.
								if (bannerAds.size() >= 1) {
									bannerFailures += 1;
									removeBanner();
									nextBannerAd();
									showCurrentBanner();
								}
							}
						}
						
						@Override
						public void adNotFound() {
							try
							{
								if (bannerAds.size() >= 1) {
									bannerFailures += 1;
									removeBanner();
									nextBannerAd();
									showCurrentBanner();
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							Log.e("TAG", "광고 없음");
						}
					}).callbackBeforeCachingAssets(false)
							.numberToRequest(1).build();
					
					ElbeLor.getInstance().requestAd(adRequestOptions);
				}
			}
		});
	}

	private void showAdmobBanner() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (admobBanner == null) {
					admobBanner = new com.google.android.gms.ads.AdView(context);
					admobBanner
							.setAdUnitId(((AdApplication) context
									.getApplicationContext())
									.getAppConfig()
									.getMarket()
									.equals("google") ? ((AdApplication) context
									.getApplicationContext()).getAdConfig()
									.getAdmobBannerIdGoogle()
									: ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getAdmobBannerIdOther());
					// The fixed BANNER size applies; the layout params only set the view's width
					// and height inside the container.
					admobBanner.setAdSize(AdSize.BANNER);
					admobBanner.setAdListener(admobBannerListener);
					admobBanner.setTag(345);

					if (adContainer instanceof LinearLayout) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						admobBanner.setLayoutParams(lp);

						adContainer.addView(admobBanner,
								adContainer.getChildCount());
					} else if (adContainer instanceof RelativeLayout) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						admobBanner.setLayoutParams(lp);

						adContainer.addView(admobBanner);
					} else {
						admobBanner = null;
					}

					if (admobBanner != null) {
						com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
								.build();
						admobBanner.loadAd(adRequest);
					}
				}
			}
		});
	}

	/**
	 * Called by attachBanner and by every banner failure handler after nextBannerAd. Ids with no
	 * case here, such as 4, 7 or -1, show nothing.
	 */
	private void showCurrentBanner() {
		Log.d("AcmeAD", "showAdBanner : " + bannerType);

		refreshAdLists();

		// Only positive ids are reported, so an exhausted chain (-1) sends no request report.
		if (bannerType > 0) {
			reportAdRequest("1", bannerType);
		}

		switch (bannerType) {
		case 1: //Cauly
			showCaulyBanner();
			break;
		case 2: //SYRUP
			showSyrupBanner();
			break;
		case 3: //MEZZOMEDIA
			showMezzoBanner();
			break;
		case 5: //SHALLWEAD
			showShallWeBanner();
			break;
		case 8: //ADMOB
			showAdmobBanner();
			break;
		case 6: //INMOBI
			showInmobiBanner();
			break;
		case 9: //ELBELOR
			showElbeLorBanner();
			break;
		case 9999:
			showOwnBanner();
			break;
		case 10000: //HOUSE
			showHouseBanner();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the current network's banner. The switch reads bannerType now, before the posted
	 * runnable runs, so failure handlers must call this before nextBannerAd changes the type. Each
	 * branch runs on the UI thread, removes every child tagged 345 and clears the field so the
	 * show method can build a fresh view.
	 */
	private void removeBanner() {
		try {
			Log.d("AcmeAD", "removeAdBanner : " + bannerType);

			switch (bannerType) {
			case 1: //Cauly
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (caulyBanner != null) {
							ViewGroup parent = ((ViewGroup) caulyBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_CAULY:" + tag);

									parent.removeView(v);
								}
							}

							// The view is detached before destroy, and the field is then nulled so
							// showCaulyBanner creates a new one.
							caulyBanner.destroy();
							caulyBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adCaulyBanner");
						}
					}
				});
				break;
			case 2: //SYRUP
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (tadBanner != null) {
							ViewGroup parent = ((ViewGroup) tadBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_SYRUP:" + tag);

									parent.removeView(v);
								}
							}

							tadBanner.destroyAd();
							tadBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adTadBanner");
						}
					}
				});
				break;
			case 3: //MEZZOMEDIA
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (mezzoBanner != null) {
							// The Mezzo service is stopped before its view is removed.
							mezzoBanner.StopService();
							ViewGroup parent = ((ViewGroup) mezzoBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_MEZZOMEDIA:" + tag);

									parent.removeView(v);
								}
							}

							mezzoBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adMezzoBanner");
						}
					}
				});
				break;
			case 5: //SHALLWEAD
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (shallWeBanner != null) {
							ViewGroup parent = ((ViewGroup) shallWeBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_SHALLWEAD:" + tag);

									((ShallWeAdBanner) v)
											.setShallWeAdBannerListener(null);

									parent.removeView(v);
								}
							}

							shallWeBanner = null;
							Log.e("AcmeAD",
									"removeAdBanner_adShallWeAdBanner");
						}
					}
				});
				break;
			case 8: //ADMOB
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (admobBanner != null) {
							ViewGroup parent = ((ViewGroup) admobBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_ADMOB:" + tag);

									parent.removeView(v);
								}
							}

							admobBanner = null;
							Log.e("AcmeAD", "removeAdBanner_admobBanner");
						}
					}
				});
				break;
			case 6: //INMOBI
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (inmobiBanner != null) {
							ViewGroup parent = ((ViewGroup) inmobiBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_INMOBI:" + tag);

									parent.removeView(v);
								}
							}

							inmobiBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adInmobiBanner");
						}
					}
				});
				break;
			case 9: //ELBELOR
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (ownBanner != null) {
							ViewGroup parent = ((ViewGroup) ownBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_ACME:" + tag);

									parent.removeView(v);
								}
							}

							ownBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adAcmeBanner");
						}
					}
				});
				break;
			// Own banner: removes tagged views and clears ownBanner so showOwnBanner can attach a
			// new one.
			case 9999:
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (ownBanner != null) {
							ViewGroup parent = ((ViewGroup) ownBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_ACME:" + tag);

									parent.removeView(v);
								}
							}

							ownBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adAcmeBanner");
						}
					}
				});
				break;
			// House banner: removes tagged views and clears houseBanner so showHouseBanner can
			// rebuild it.
			case 10000: //HOUSE
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (houseBanner != null) {
							ViewGroup parent = ((ViewGroup) houseBanner
									.getParent());

							for (int i = 0; i < adContainer.getChildCount(); i++) {
								View v = adContainer.getChildAt(i);
								Integer tag = (Integer) v.getTag();
								if (tag != null && tag == 345) {
									Log.v("AcmeAD", adContainer.getId() + "removeAdBanner_HOUSE:" + tag);

									parent.removeView(v);
								}
							}

							houseBanner = null;
							Log.e("AcmeAD", "removeAdBanner_adHouseBanner");
						}
					}
				});
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Gates run in order: busy flag, fallback position, install delay, cooldown, enabled flag,
	 * market bit, then the request-once flag and the keyword. Passing every gate sends one request
	 * to the current network, and each failure callback re-enters here with the next network.
	 */
	public void showInterstitial(String strClassName) {

		refreshAdLists();

		// AdManager's debugMode is set when a request goes out and cleared on failure or close, so
		// calls made while an interstitial is pending or showing return here.
		if (AdManager.getInstance().debugMode) {
			return;
		}

		// Stored so failure handlers can pass the same screen name back in.
		className = strClassName;

		// A fallback call keeps the position the failure handler just advanced to, and -1 means
		// every network has failed. Any other call restarts at the first listed network.
		if (fallbackPending) {
			fallbackPending = false;
			if (interstitialType == -1) {
				return;
			}
		} else {
			resetAdType(2);
		}

		Log.d("AcmeAD", "showInterstitial_" + strClassName);

		// The header is logged only when the chain starts over with no failures.
		if (interstitialFailures == 0) {
			Log.e(interstitialLogTag, "========== Interstitial_" + strClassName + "==========");
		}

		// The install time comes from the app's own default preferences, keyed by package name; 0
		// means it was never stored, and the delay check is then skipped.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		long lastTime = pref.getLong(
				context.getPackageName() + "_installed_time", 0);

		if (lastTime > 0) {
			Calendar future = Calendar.getInstance();
			Calendar last = Calendar.getInstance();
			last.setTimeInMillis(lastTime);
			// adCount acts as minutes after install. Example: installed at 10:00 with adCount 30,
			// a call at 10:20 finds 10:30 still 10 minutes ahead and returns.
			last.add(Calendar.MINUTE, AdManager.getInstance().adCount);
			long interval = last.getTimeInMillis()
					- future.getTimeInMillis();
			if (interval > 0) {
				return;
			}
		}

		// cooldownOver comes from AdManager. Each close callback calls startCooldown, which spaces
		// out interstitials.
		if (!AdManager.getInstance().cooldownOver) {
			Log.e(interstitialLogTag, "========== AD Interval short ==========");
			return;
		}
		
		// When enabled is false this call only turns it on and shows nothing, so the next call
		// goes ahead.
		if (!AdManager.getInstance().enabled) {
			AdManager.getInstance().enabled = true;
			return;
		}

		// Same market bit test as attachBanner; an unknown market never passes.
		int myId = 0;

		if (((LibsApplication) context.getApplicationContext()).getAppConfig()
				.getMarket().equals("google")) {
			myId = 2;
		} else if (((LibsApplication) context.getApplicationContext())
				.getAppConfig().getMarket().equals("tstore")) {
			myId = 4;
		}

		if ((AdManager.getInstance().getImpressionCount() & myId) == 0) {
			return;
		}

		// Once a request has gone out, later calls need allowRetry, because only failure paths
		// clear interstitialRequested. The keyword check uses the screen name just stored.
		if ((!interstitialRequested || allowRetry)
				&& AdManager.getInstance().containsKeyword(className)) {

			// Only positive ids are reported; the -1 end case has already returned above.
			if (interstitialType > 0) {
				reportAdRequest("2", interstitialType);
			}

			switch (interstitialType) {
			case 1://Cauly
				Log.e(interstitialLogTag, "CAULY -> Request");
				// Each case sets both flags before sending the request, so further
				// showInterstitial calls stop at the busy check until a callback clears it.
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				caulyInterstitial.requestInterstitialAd((Activity) context);
				break;
			case 2://SYRUP
				Log.e(interstitialLogTag, "SYRUP -> Request");
				try {
					interstitialRequested = true;
					AdManager.getInstance().debugMode = true;
					tadInterstitial.loadAd(null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
			case 3: //MEZZOMEDIA
				Log.e(interstitialLogTag, "MEZZOMEDIA -> Request");
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				// Built here if the constructor skipped it because type 3 was not listed for
				// interstitials then.
				if(mezzoInterstitial == null)
				{
				    mezzoInterstitial = new AdInterstitialView(context);
					mezzoInterstitial.setAdListner(AdMediator.this);
					mezzoInterstitial
							.setAdViewCode(
									((AdApplication) context.getApplicationContext())
											.getAppConfig().getMarket()
											.equals("google") ? ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getMezzoPublisherGoogle()
											: ((AdApplication) context
													.getApplicationContext())
													.getAdConfig().getMezzoPublisherOther(),
									((AdApplication) context.getApplicationContext())
											.getAppConfig().getMarket()
											.equals("google") ? ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getMezzoMediaGoogle()
											: ((AdApplication) context
													.getApplicationContext())
													.getAdConfig().getMezzoMediaOther(),
									((AdApplication) context.getApplicationContext())
											.getAppConfig().getMarket()
											.equals("google") ? ((AdApplication) context
											.getApplicationContext())
											.getAdConfig().getMezzoInterstitialSectionGoogle()
											: ((AdApplication) context
													.getApplicationContext())
													.getAdConfig().getMezzoInterstitialSectionOther());	
				
				}
				mezzoInterstitial.ShowInterstitialView();				
				break;
			case 5: //SHALLWEAD
				Log.e(interstitialLogTag, "SHALLWEAD -> Request");
				// ShallWeAd is initialised again before each request. The result comes to
				// shallWeInterstitialListener.
				ShallWeAd.initialize(context);
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				ShallWeAd.showInterstitialAdForResult(context,
						shallWeInterstitialListener);
				break;
			case 8: //ADMOB
				Log.e(interstitialLogTag, "ADMOB -> Request");
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
						.build();
				// admobInterstitial exists only if type 8 was listed for interstitials when the
				// constructor ran.
				admobInterstitial.loadAd(adRequest);
				break;
			case 6: //INMOBI
				Log.e(interstitialLogTag, "INMOBI -> Request");
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				inmobiInterstitial.load();
				break;
			case 9: //ELBELOR
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
						
				if(elbeLor != null)
				{
					// The placement name is the current screen name.
					elbeLor.setInterstitialPlacement((Activity)context, className);
				}
				break;
			case 10000: //HOUSE
				Log.e(interstitialLogTag, "HOUSE -> Request");
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				houseInterstitial.loadAd();
				break;
			case 9999:
				Log.e(interstitialLogTag, "ACME -> Request");
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				// Built lazily if the constructor skipped it; results arrive in onAdShown,
				// onAdFailed5 and onAdClosed2.
				if (ownInterstitial == null)
				{
					ownInterstitial = new InterstitialAdLoader(context);
					ownInterstitial.setListener(this);
				}
				ownInterstitial.loadAd();
				break;
			case 7: //TNK
				Log.e(interstitialLogTag, "TNK -> Request");
				interstitialRequested = true;
				AdManager.getInstance().debugMode = true;
				// No setup is done in the constructor; results arrive in this class's onLoad,
				// onShow, onFailure and onClose.
				TnkSession.prepareInterstitialAd((Activity)context, "__tnk_cpc__", this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests the Cauly close ad if caulyCloseAd exists; when it was never created, nothing is
	 * requested and the placeholder stays up.
	 */
	private void showCaulyPopup() {
		Log.d("AcmeAD", "CreateCaulyPopup");
		
      	if (caulyCloseAd != null)
      	{
      		// A module that has not loaded counts as a popup failure, and showExitPopup is
      		// re-entered at the next network.
      		if (caulyCloseAd.isModuleLoaded()) {
      			caulyCloseAd.request((Activity) context);
      		} else {
      			// fallback
      			if (popupAds.size() >= 1) {
      				popupFailures += 1;
      				nextPopupAd();
      				fallbackPending = true;
      				showExitPopup();
      			}
      		}
      	}		
	}
	
	/**
	 * ownPopup is created in the constructor only when type 9999 is listed for popups. Its result
	 * comes to onAdShown3 or onAdFailed7.
	 */
	private void showOwnPopup() {
		Log.d("AcmeAD","CreateAcmePopup");
		ownPopup.requestAd();
	}
	
	/**
	 * housePopup is created only when type 10000 is listed for popups. Its result comes to
	 * onAdLoaded4 or onAdFailed4.
	 */
	private void showHousePopup() {
		Log.d("AcmeAD","CreateHousePopup");
		housePopup.loadAd();
	}

	/**
	 * Captured in the constructor. Popup paths that send message 1 set it back when the activity
	 * was not in portrait.
	 */
	private int originalOrientation;
	
	/**
	 * The dialog reports through the handler: message 0 means it is ready to show and counts as a
	 * Mezzo popup display. Any other message is a failure that moves to the next popup network.
	 */
	private void showConfirmDialog() {
		exitDialog = new EndingAdDialog(context, "종료하시겠습니까?", exitConfirmListener,
				exitCancelListener);
		exitDialog.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					reportAdDisplay(3, 3, -1, "0");
					exitDialog.show();
					// Closing the shown dialog advances the popup position.
					exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			            @Override
			            public void onDismiss(DialogInterface dialog) {
							nextPopupAd();
			            }
			        });
				} else {
					// Cleared before the fallback so the exit click listeners do not act on a
					// dialog that was never shown.
					exitDialog = null;
					if (popupAds.size() >= 1)
					{
						popupFailures += 1;
						nextPopupAd();
						fallbackPending = true;
						showExitPopup();
					}
				}
			}
		});
	}

	/**
	 * Forces portrait, puts up a fresh placeholder EndDialog, then, if the market bit passes,
	 * requests a popup from the current network. Success paths dismiss the placeholder when their
	 * ad appears, and failure paths re-enter here with fallbackPending set.
	 */
	public void showExitPopup() {
		
		refreshAdLists();
		
		// Portrait is forced for the popup; the paths that send message 1 restore the saved
		// orientation.
		if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Any earlier placeholder is closed first, so only one is up at a time.
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}

		popupDialog = new EndDialog(context);

		// The field is read when the listener runs. Android posts a dialog's dismiss callback, so
		// success paths that null popupDialog right after dismiss() send no message 0 from here.
		popupDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						if (popupDialog != null && popupDialog.confirmed)
							uiHandler.sendEmptyMessage(0);
					}
				});
		// The placeholder shows even when the market test below fails and no ad is requested.
		popupDialog.show();

		int myId = 0;

		if (((LibsApplication) context.getApplicationContext()).getAppConfig()
				.getMarket().equals("google")) {
			myId = 2;
		} else if (((LibsApplication) context.getApplicationContext())
				.getAppConfig().getMarket().equals("tstore")) {
			myId = 4;
		}

		if ((AdManager.getInstance().getImpressionCount() & myId) > 0) {

			// Keeps the position set by a popup fallback. The flag is cleared below, once the
			// popup type is settled.
			if (!fallbackPending) {
				resetAdType(4);
			}

			// 이 플랫폼들은 팝업을 건너뛰고 다음 플랫폼으로 넘어감
			if ( popupType == 2 ||
				 popupType == 6 ||
				 popupType == 7 ) {
        		// Only one step is taken. Example with popupAds [6, 1] after a reset: type 6 adds
        		// one failure and advances to type 1, a Cauly popup. If the next entry were also
        		// 2, 6 or 7, it would reach the switch, which has no case for it.
        		popupFailures += 1;
        		nextPopupAd();
			}
			fallbackPending = false;

			// Reported after any skip, so the platform number is the network actually requested.
			if (popupType > 0) {
				reportAdRequest("3", popupType);
			}

			switch (popupType) {
			case 1: //Cauly
				showCaulyPopup();
				break;
			case 3: //MEZZOMEDIA
				showConfirmDialog();
				break;
			case 5: //SHALLWEAD
				// Results arrive in shallWePopupListener and shallWeDialogListener; the dismiss
				// listener passed here does nothing.
				ShallWeAd.showExitDialog((Activity) context,
						shallWePopupListener, shallWeDialogListener,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
				break;
			case 9999:
				showOwnPopup();
				break;
			case 10000: //HOUSE
				showHousePopup();
				break;
			case 9: //ELBELOR
				// The ElbeLor SDK is handed the back press for this activity.
				ElbeLor.getInstance().onBackPressed((Activity)context);
				break;
			default:
				break;
			}
			
		}
	}

	/**
	 * Runs only when type 3 appears in AdManager's type-3 list. The view is built once and its
	 * service is started on every call; results come to onFailedToReceive, which only logs them.
	 */
	public void startAd3D() {
		if(AdManager.getInstance().containsIdForType(3, 3))
		{
			if (ad3DView == null) {
				ad3DView = new AD3DView(context);
				ad3DView.setAdViewCode(((AdApplication) context.getApplicationContext())
						.getAppConfig().getMarket().equals("google") ? ((AdApplication) context.getApplicationContext())
						.getAdConfig().getMezzoPublisherGoogle() : ((AdApplication) context.getApplicationContext()).getAdConfig().getMezzoPublisherOther(),((AdApplication) context.getApplicationContext())
						.getAppConfig().getMarket().equals("google") ? ((AdApplication) context.getApplicationContext())
						.getAdConfig().getMezzoMediaGoogle() : ((AdApplication) context.getApplicationContext()).getAdConfig().getMezzoMediaOther(),((AdApplication) context.getApplicationContext())
						.getAppConfig().getMarket().equals("google") ? ((AdApplication) context.getApplicationContext())
						.getAdConfig().getMezzo3DSectionGoogle() : ((AdApplication) context.getApplicationContext()).getAdConfig().getMezzo3DSectionOther());
				ad3DView.setAdListner(AdMediator.this);
			}
			ad3DView.startService();
		}
	}

	/**
	 * adType is 1 for banner, 2 for interstitial and 3 for popup. Networks without their own ids
	 * send bannerNo -1 and advertiser "0".
	 */
	void reportAdDisplay(int adType, int platformNo, int bannerNo,
			String advertiserNo) {
		HttpProtocol http = new HttpProtocol(context);
		http.setShowProgress(false);
		http.setHost(((AdApplication) context.getApplicationContext())
				.getAdConfig().getHost());
		http.setPath("/office/api_v2.php");
		http.addParam("partner_code", "mobile_android");
		http.addParam("app_no", "" + AdManager.getInstance().appNo);
		http.addParam("ad_type", "" + adType);
		http.addParam("platform_no", "" + platformNo);
		http.addParam("banner_no", "" + bannerNo);
		http.addParam("advertiser_no", advertiserNo);
		http.request("set.ad.display");
	}

	/**
	 * Same fields as reportAdDisplay, plus the device id from DeviceInfo.
	 */
	void reportAdClick(int adType, int platformNo, int bannerNo,
			String advertiserNo) {
		HttpProtocol http = new HttpProtocol(context);
		http.setShowProgress(false);
		http.setHost(((AdApplication) context.getApplicationContext())
				.getAdConfig().getHost());
		http.setPath("/office/api_v2.php");
		http.addParam("partner_code", "mobile_android");
		http.addParam("app_no", "" + AdManager.getInstance().appNo);
		http.addParam("ad_type", "" + adType);
		http.addParam("platform_no", "" + platformNo);
		http.addParam("banner_no", "" + bannerNo);
		http.addParam("advertiser_no", advertiserNo);
		http.addParam("device_id", DeviceInfo.getDeviceId(context));
		http.request("set.ad.click");
	}

	/*----------------------------------- Banner Listener -----------------------------------*/
	// Cauly 배너광고
	@Override
	public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
		// An unpaid banner is treated as a failure, so the chain moves to the next network instead
		// of keeping it.
		if (!isChargeableAd) {
			Log.d("CaulyExample", "free banner AD received.");
			if (bannerAds.size() >= 1) {
				bannerFailures += 1;
				removeBanner();
				nextBannerAd();
				showCurrentBanner();
			}
		} else {
			// Only paid banners are reported and reset the failure count.
			reportAdDisplay(1, 1, -1, "0");
			bannerFailures = 0;
			Log.d("CaulyExample", "normal banner AD received.");
		}
	}

	@Override
	public void onFailedToReceiveAd(CaulyAdView adView, int errorCode,
			String errorMsg) {
		Log.d("CaulyExample", "failed to receive banner AD.");
		// The size check stops the fallback when the list is empty; bannerAds being null would
		// throw here.
		if (bannerAds.size() >= 1) {
			bannerFailures += 1;
			removeBanner();
			nextBannerAd();
			showCurrentBanner();
		}
	}

	@Override
	public void onShowLandingScreen(CaulyAdView adView) {
		// Opening the landing screen is what counts as a Cauly banner click.
		reportAdClick(1, 1, -1, "0");
		Log.d("CaulyExample", "banner AD landing screen opened.");
	}

	@Override
	public void onCloseLandingScreen(CaulyAdView adView) {
		Log.d("CaulyExample", "banner AD landing screen closed.");
	}

	public void onReloadBannerView(View adView) {
		Log.d("CaulyExample", "onReloadJavaAdView");
	}

	// SYRUP 배너광고
	@Override
	public void onAdWillLoad() {
		Log.d("T ad SDK", "onAdWillLoad");
	}

	@Override
	public void onAdPresentScreen() {
		Log.d("T ad SDK", "onAdPresentScreen");
	}

	/**
	 * Syrup banner loaded: reported as platform 2 and the failure count is reset. The Syrup
	 * interstitial uses its own listener object, tadInterstitialListener.
	 */
	@Override
	public void onAdLoaded() {
		reportAdDisplay(1, 2, -1, "0");
		bannerFailures = 0;
		Log.d("T ad SDK", "onAdLoaded");
	}

	@Override
	public void onAdLeaveApplication() {
		// Leaving the app from the Syrup banner counts as its click.
		reportAdClick(1, 2, -1, "0");
		Log.d("T ad SDK", "onAdLeaveApplication");
	}

	@Override
	public void onAdFailed(AdRequest.ErrorCode arg0) {
		Log.d("T ad SDK", "onAdFailed");
		Log.d("T ad SDK", arg0.toString());
		// Fallback order matters: remove the current banner while bannerType still names it,
		// advance, then show the next network.
		if (bannerAds.size() >= 1) {
			bannerFailures += 1;
			removeBanner();
			nextBannerAd();
			showCurrentBanner();
		}
	}

	@Override
	public void onAdDismissScreen() {
		Log.d("T ad SDK", "onAdDismissScreen");
	}

	@Override
	public void onAdClicked() {
		Log.d("T ad SDK", "onAdClicked");
	}

	@Override
	public void onAdExpandClosed() {
		Log.d("T ad SDK", "onAdExpandClosed");
	}

	@Override
	public void onAdExpanded() {
		Log.d("T ad SDK", "onAdExpanded");
	}

	@Override
	public void onAdResizeClosed() {
		Log.d("T ad SDK", "onAdResizeClosed");
	}

	@Override
	public void onAdResized() {
		Log.d("T ad SDK", "onAdResized");
	}

	// InMobi 배너광고
	@Override
	public void onAdLoadSucceeded(InMobiBanner arg0) {
		// InMobi banner loaded; the overload taking InMobiInterstitial handles the interstitial.
		reportAdDisplay(1, 6, -1, "0");
		bannerFailures = 0;
	}

	@Override
	public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
		if (bannerAds.size() >= 1) {
			bannerFailures += 1;
			removeBanner();
			nextBannerAd();
			showCurrentBanner();
		}
	}

	@Override
	public void onAdDisplayed(InMobiBanner arg0) {
	}

	@Override
	public void onAdDismissed(InMobiBanner arg0) {
	}

	@Override
	public void onAdInteraction(InMobiBanner arg0, Map<Object, Object> arg1) {
		// Any interaction with the InMobi banner counts as a click.
		reportAdClick(1, 6, -1, "0");
	}

	@Override
	public void onUserLeftApplication(InMobiBanner banner) {

	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner banner,
			Map<Object, Object> rewards) {

	}

	@Override
	public void onAdShown2(String bannerId, String advertiserId) {
		// Own banner shown. bannerId must be decimal digits, or Integer.parseInt throws inside
		// this callback.
		reportAdDisplay(1, 9999, 
				Integer.parseInt(bannerId), advertiserId);
		bannerFailures = 0;
	}

	@Override
	public void onAdFailed6() {
		// Own banner failed; same fallback order as the other banners.
		if (bannerAds.size() >= 1) {
			bannerFailures += 1;
			removeBanner();
			nextBannerAd();
			showCurrentBanner();
		}
	}

	@Override
	public void onAdClicked6(String bannerId, String advertiserId) {
		reportAdClick(1, 9999, 
				Integer.parseInt(bannerId), advertiserId);
	}

	@Override
	public void onAdLoaded3(String bannerId) {
		// House banner loaded, reported with its parsed banner id and advertiser "0".
		reportAdDisplay(1, 10000, 
				Integer.parseInt(bannerId), "0");
		bannerFailures = 0;
	}

	@Override
	public void onAdFailed3() {
		// House banner failed; same fallback order as the other banners.
		if (bannerAds.size() >= 1) {
			bannerFailures += 1;
			removeBanner();
			nextBannerAd();
			showCurrentBanner();
		}
	}

	@Override
	public void onAdClicked3(String bannerId) {
		// House banner click, reported with its parsed banner id.
		reportAdClick(1, 10000, 
				Integer.parseInt(bannerId), "0");
	}

	// AdMob 배너광고
	com.google.android.gms.ads.AdListener admobBannerListener = new com.google.android.gms.ads.AdListener() {
		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Same fallback order as the other banner failures.
			if (bannerAds.size() >= 1) {
				bannerFailures += 1;
				removeBanner();
				nextBannerAd();
				showCurrentBanner();
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// Opening the ad is what counts as an AdMob banner click here.
			reportAdClick(1, 8, -1, "0");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// A loaded AdMob banner is reported as a display and resets the failure count.
			reportAdDisplay(1, 8, -1, "0");
			bannerFailures = 0;
		}
	};
	
	/*----------------------------------- Banner Listener -----------------------------------*/

	
	/*----------------------------------- Interstitial Listener -----------------------------------*/
	
	// SYRUP
	private AdInterstitialListener tadInterstitialListener = new AdInterstitialListener() {
		@Override
		public void onAdWillLoad() {
			Log.d("T ad SDK", "onAdWillLoad");
		}

		@Override
		public void onAdPresentScreen() {
			// The display is counted when the screen appears, not when the ad loads.
			reportAdDisplay(2, 2, -1, "0");
			Log.d("T ad SDK", "onAdPresentScreen");
			Log.e(interstitialLogTag, "SYRUP -> Result : Sucess");
		}

		@Override
		public void onAdLoaded() {
			Log.d("T ad SDK", "onAdLoaded");
			try {
				interstitialFailures = 0;
				// Loading counts as success, so failures are reset before showAd; an exception
				// from showAd is only printed.
				tadInterstitial.showAd();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onAdLeaveApplication() {
			reportAdClick(2, 2, -1, "0");
			Log.d("T ad SDK", "onAdLeaveApplication");
		}

		@Override
		public void onAdFailed(AdRequest.ErrorCode arg0) {
			Log.d("T ad SDK", "onAdFailed");
			Log.d("T ad SDK", arg0.toString());
			Log.e(interstitialLogTag, "SYRUP -> Result : Fail  Reason : " + arg0.toString());
			// Fallback order: clear the busy flag and interstitialRequested so the gates let the
			// retry through, count the failure, advance, set fallbackPending so showInterstitial
			// keeps the new position, then re-enter with the same screen name. Every interstitial
			// failure handler below follows this order.
			AdManager.getInstance().debugMode = false;
			if (interstitialAds.size() >= 1) {
				interstitialRequested = false;
				interstitialFailures += 1;
				nextInterstitialAd();
				fallbackPending = true;
				showInterstitial(className);
			}
		}

		@Override
		public void onAdDismissScreen() {
			Log.d("T ad SDK", "onAdDismissScreen");
        	// Closing clears the busy flag and starts the cooldown that showInterstitial checks.
        	AdManager.getInstance().debugMode = false;
        	AdManager.getInstance().startCooldown();
		}
	};

	// SHALLWEAD
	private ShallWeAd.ShallWeAdListener shallWeInterstitialListener = new ShallWeAd.ShallWeAdListener() {
		@Override
		public void onResultInterstitial(boolean result, int reason) {
			Log.e("AcmeAD", "onResultInterstitial result = " + result + " reason=" + reason);
			if (result) {
				Log.e(interstitialLogTag, "SHALLWEAD -> Result : Sucess");
			} else {
				switch (reason) {
					case 1:
						Log.e(interstitialLogTag, "SHALLWEAD -> Result : Fail  Reason : Not Exist AD");
						break;
					case 2:
						Log.e(interstitialLogTag, "SHALLWEAD -> Result : Fail  Reason : AD Interval short");
						break;
					case 98:
						Log.e(interstitialLogTag, "SHALLWEAD -> Result : Fail  Reason : AD Error");
						break;
					default:
						break;
				}
			}

			// Success is reported and resets failures here, since this listener gets no separate
			// display callback.
			if (result) {
				reportAdDisplay(2, 5, -1, "0");
				interstitialFailures = 0;
			} else {
				AdManager.getInstance().debugMode = false;
				if (interstitialAds.size() >= 1) {
					interstitialRequested = false;
					interstitialFailures += 1;
					nextInterstitialAd();
					fallbackPending = true;
					showInterstitial(className);
				}
			}
		}

		@Override
		public void onInterstitialClose(int closeType) {
			// Close types 1 and 3 also count as a click; type 4 only ends the ad. Other values
			// leave the busy flag set.
			switch (closeType) {
				case 1:
				case 3:
					AdManager.getInstance().debugMode = false;
					AdManager.getInstance().startCooldown();
					reportAdClick(2, 5, -1, "0");
					break;
				case 4:
					AdManager.getInstance().debugMode = false;
					AdManager.getInstance().startCooldown();
					break;
				default:
					break;
			}
		}

		@Override
		public void onResultExitDialog(boolean result, int reason) {
		}
	};

	// ADMOB
	com.google.android.gms.ads.AdListener admobInterstitialListener = new com.google.android.gms.ads.AdListener() {
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			// Closing clears the busy flag and starts the cooldown.
			AdManager.getInstance().debugMode = false;
			AdManager.getInstance().startCooldown();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Same fallback order as the Syrup interstitial failure.
			AdManager.getInstance().debugMode = false;
			if (interstitialAds.size() >= 1) {
				interstitialRequested = false;
				interstitialFailures += 1;
				nextInterstitialAd();
				fallbackPending = true;
				showInterstitial(className);
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			reportAdClick(2, 8, -1, "0");
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			reportAdDisplay(2, 8, -1, "0");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			interstitialFailures = 0;
			// isLoaded is checked before show; when it is false nothing is shown and no fallback
			// runs.
			if (admobInterstitial != null && admobInterstitial.isLoaded()) {
				admobInterstitial.show();
			}
		}
	};
	
	/**
	* com.inmobi.ads.InMobiInterstitial
	* 1. onAdLoadSucceeded : 인터스티셜 광고 로딩 성공 시 호출
	* 2. onAdLoadFailed : 인터스티셜 광고 로딩 실패 시 호출
	* 3. onAdDisplayed : 인터스티셜 광고 표시 시 호출
	* 4. onAdDismissed : 인터스티셜 광고가 화면에서 사라질 때 호출
	* 5. onAdInteraction : 광고 클릭 시 호출
	*/
	@Override
	public void onAdLoadSucceeded(InMobiInterstitial inmobiInterstitial) {
			
			// Shown only when the interstitial reports ready; otherwise nothing is shown and no
			// fallback runs.
			if(inmobiInterstitial.isReady()){
				Log.e(interstitialLogTag, "INMOBI -> Result : Sucess");
				interstitialFailures = 0;
				inmobiInterstitial.show();
			}
		}

	@Override
	public void onAdLoadFailed(InMobiInterstitial inmobiInterstitial,
			InMobiAdRequestStatus status) {					
		// Same fallback order as the other interstitial failures.
		Log.e(interstitialLogTag, "INMOBI -> Result : Fail  Reason : " + status.getMessage());
		AdManager.getInstance().debugMode = false;
		if (interstitialAds.size() >= 1) {
			interstitialRequested = false;
			interstitialFailures += 1;
			nextInterstitialAd();
			fallbackPending = true;
			showInterstitial(className);
		}
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial inmobiInterstitial) {
		// The InMobi interstitial display is counted when it is shown, not when it loads.
		reportAdDisplay(2, 6, -1, "0");
       }

	@Override
	public void onAdDismissed(InMobiInterstitial inmobiInterstitial) {
  		// Dismissal clears the busy flag and starts the cooldown.
  		AdManager.getInstance().debugMode = false;
  		AdManager.getInstance().startCooldown();
  	}

	@Override
	public void onAdInteraction(InMobiInterstitial inmobiInterstitial,
			Map<Object, Object> metrics) {
  		reportAdClick(2, 6, -1, "0");
	}

	@Override
	public void onAdRewardActionCompleted(
			InMobiInterstitial inmobiInterstitial, Map<Object, Object> rewards) {

	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial inmobiInterstitial) {

	}

	/**
	 * Handles only the exit-dialog result of a ShallWeAd popup; the interstitial callbacks here do
	 * nothing.
	 */
	private ShallWeAd.ShallWeAdListener shallWePopupListener = new ShallWeAd.ShallWeAdListener() {
		@Override
		public void onResultInterstitial(boolean arg0, int arg1) {
		}

		@Override
		public void onResultExitDialog(boolean arg0, int arg1) {
			// A failed exit dialog moves to the next popup network with fallbackPending set, so
			// showExitPopup keeps that position.
			if (arg0 == false) {
				if (popupAds.size() >= 1) {
					popupFailures += 1;
					nextPopupAd();
					fallbackPending = true;
					showExitPopup();
				}
				return;
			}
			// Only reason 99 with a true result counts as shown: the placeholder is closed, the
			// display is reported and failures are reset.
			if (arg1 == 99) {
				if (popupDialog != null) {
					popupDialog.dismiss();
					popupDialog = null;
				}
				reportAdDisplay(3, 5, -1, "0");
				popupFailures = 0;
			}
		}

		@Override
		public void onInterstitialClose(int arg0) {

		}
	};

	private ShallWeAd.ShallWeAdDialogListener shallWeDialogListener = new ShallWeAd.ShallWeAdDialogListener() {
		@Override
		public void onDismissSelectedButton(int arg0) {
			// Button code 2 sends message 0; code 4 restores the orientation and sends message 1;
			// code 3 only reports a popup click.
			if (arg0 == 2) {
				uiHandler.sendEmptyMessage(0);
			} else if (arg0 == 4) {
        if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
          ((Activity) context)
              .setRequestedOrientation(originalOrientation);
        }
				uiHandler.sendEmptyMessage(1);
			} else if (arg0 == 3) {
				reportAdClick(3, 5, -1, "0");
			}
		}
	};

	private ShallWeAdBanner.ShallWeAdBannerListener shallWeBannerListener = new ShallWeAdBanner.ShallWeAdBannerListener() {
		@Override
		public void onShowBannerResult(boolean arg0) {

			Log.e("AcmeAD", "ShallWeAdBannerListener:" + arg0);
			// A result for a banner that is no longer current is ignored, so a removed ShallWeAd
			// view cannot move the banner chain again.
			if (bannerType != 5) {
				return;
			}

			Log.d("AcmeAD", "ShallWeAdBannerListener:" + arg0);
			try {
				if (arg0) {
					reportAdDisplay(1, 5, -1, "0");
					bannerFailures = 0;
					// Paid display reported, then the banner is told to show.
					shallWeBanner.setShow(0);
				} else {
					if (bannerAds.size() >= 1) {
						bannerFailures += 1;
						removeBanner();
						nextBannerAd();
						showCurrentBanner();
					}

				}
			} catch (Exception ex) {

				ex.printStackTrace();

			}

		}
	};
	
	/**
	* TNK-AD
	* 1. onLoad : 인터스티셜 광고 로드 성공 시 호출
	* 2. onFailure : 인터스티셜 광고 로드 실패 시 호출
	*/
	@Override
	public void onShow() {
		// TNK interstitial display, counted as platform 7.
		Log.e(interstitialLogTag, "TNK -> Result : Sucess");		
		reportAdDisplay(2, 7, -1, "0");
   }

	@Override
	public void onFailure(int nResultCode) {
		switch(nResultCode){
			case -1:
				Log.e(interstitialLogTag, "TNK -> Result : Fail  Reason : Not Exist AD");
				break;
			case -2:
				Log.e(interstitialLogTag, "TNK -> Result : Fail  Reason : Not Exist Image");
				break;
			case -3:
				Log.e(interstitialLogTag, "TNK -> Result : Fail  Reason : AD Interval short");
				break;
			case -4:
				Log.e(interstitialLogTag, "TNK -> Result : Fail  Reason : AD Interval short");
				break;
			case -9:
				Log.e(interstitialLogTag, "TNK -> Result : Fail  Reason : AD Server Error");
				break;
			default:
				break;
		}
	
		// Same fallback order as the other interstitial failures; the codes above only choose the
		// log line.
		AdManager.getInstance().debugMode = false;
		if (interstitialAds.size() >= 1) {
			interstitialRequested = false;
			interstitialFailures += 1;
			nextInterstitialAd();
			fallbackPending = true;
			showInterstitial(className);
		}
		
  	}

	@Override
	public void onLoad() {
		// A loaded TNK ad counts as success and is shown at once.
		interstitialFailures = 0;
		TnkSession.showInterstitialAd((Activity)context);
	}

	@Override
	public void onClose(int nStatusCode) {
		// Status 0 closes and status 1 also counts a click; other codes leave the busy flag set.
		switch(nStatusCode){
			case 0:
				AdManager.getInstance().debugMode = false;
	    		AdManager.getInstance().startCooldown();
				break;
			case 1:
		  		AdManager.getInstance().debugMode = false;
		  		AdManager.getInstance().startCooldown();
		  		reportAdClick(2, 7, -1, "0");
				break;
			default:
				break;
		}
	}
	
	/**
	* 자체 전면 광고
	* 1. onAdShown : 인터스티셜 광고 표시 시 호출
	* 2. onAdFailed5 : 인터스티셜 광고 로드 실패 시 호출
	* 3. onAdClosed2 : 인터스티셜 광고가 화면에서 사라질 때 호출
	* 4. onAdClicked5 : 광고 클릭 시 호출
	*/
	@Override
	public void onAdFailed5(int error) {
		// The error codes only choose the log line; every failure takes the fallback below.
		switch(error){
			case -1:
				Log.e(interstitialLogTag, "ACME -> Result : Fail  Reason : Not Exist AD");
				break;
			case -2:
				Log.e(interstitialLogTag, "ACME -> Result : Fail  Reason : Not Exist Image");
				break;
			case -99:
				Log.e(interstitialLogTag, "ACME -> Result : Fail  Reason : AD Error");
				break;
			default:
				break;
		}

		AdManager.getInstance().debugMode = false;
		if (interstitialAds.size() >= 1) {
			interstitialRequested = false;
			interstitialFailures += 1;
			nextInterstitialAd();
			fallbackPending = true;
			showInterstitial(className);
		}
	}

	@Override
	public void onAdShown(String bannerId, String advertiserId) {
		Log.e(interstitialLogTag, "ACME -> Result : Sucess");			
		
		// bannerId must be decimal digits for Integer.parseInt. The display is reported before
		// showAd is called.
		reportAdDisplay(2, 9999, 
				Integer.parseInt(bannerId), advertiserId);	
		
		interstitialFailures = 0;
		ownInterstitial.showAd();
	}

	@Override
	public void onAdClosed2() {
		// Closing clears the busy flag and starts the cooldown.
		AdManager.getInstance().debugMode = false;
		AdManager.getInstance().startCooldown();
	}

	@Override
	public void onAdClicked5(String bannerId, String advertiserId) {
		// Own interstitial click, reported with its parsed banner id and advertiser id.
		reportAdClick(2, 9999,
				Integer.parseInt(bannerId), advertiserId);
	}

	/**
	* 하우스
	* 1. onAdLoaded2 : 인터스티셜 광고 표시 시 호출
	* 2. onAdFailed2 : 인터스티셜 광고 로드 실패 시 호출
	* 3. onAdDismissed2 : 인터스티셜 광고가 화면에서 사라질 때 호출
	* 4. onAdClicked2 : 광고 클릭 시 호출
	*/
	@Override
	public void onAdLoaded2(String bannerId) {
		Log.e(interstitialLogTag, "HOUSE -> Result : Sucess");						
		
		// The house ad is reported as displayed on load, then shown as a dialog.
		reportAdDisplay(2, 10000, 
				Integer.parseInt(bannerId), "0");
		interstitialFailures = 0;
		houseInterstitial.showDialog();
	}

	@Override
	public void onAdFailed2(int error) {
		Log.e("ADSDK", "onLoadFailInterstitial_House");
		
		switch(error){
			case -1:
				Log.e(interstitialLogTag, "HOUSE -> Result : Fail  Reason : Not Exist AD"); 
				break;
			case -2:
				Log.e(interstitialLogTag, "HOUSE -> Result : Fail  Reason : Not Exist Image"); 
				break;
			case -99:
				Log.e(interstitialLogTag, "HOUSE -> Result : Fail  Reason : AD Error"); 
				break;
			default:
				break;
		}
		
		// Same fallback order as the other interstitial failures.
		AdManager.getInstance().debugMode = false;
		if (interstitialAds.size() >= 1) {
			interstitialRequested = false;
			interstitialFailures += 1;
			nextInterstitialAd();
			fallbackPending = true;
			showInterstitial(className);
		}
	}

	@Override
	public void onAdDismissed2() {
		Log.e("ADSDK","onClosedInterstitial_House");
		// Dismissal clears the busy flag and starts the cooldown.
		AdManager.getInstance().debugMode = false;
      	AdManager.getInstance().startCooldown();
	}

	@Override
	public void onAdClicked2(String bannerId) {
		reportAdClick(2, 10000, 
				Integer.parseInt(bannerId), "0");
	}
	
	/**
	* 카울리 전면 광고 리스너
	* 1. onReceiveInterstitialAd : 전면 광고 수신 시 호출
	* 2. onFailedToReceiveInterstitialAd : 전면 광고 수신 실패 시 호출
	* 3. onClosedInterstitialAd : 전면 광고가 닫힌 후 호출
	* 4. onLeaveInterstitialAd : 광고 클릭 시 호출
	*/
	@Override
	public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd) {
		// An unpaid Cauly interstitial is not shown. It counts as a failure and the chain moves to
		// the next network.
		if (!isChargeableAd) {
			Log.d("CaulyExample", "free interstitial AD received.");
			Log.e(interstitialLogTag, "CAULY -> Result : Sucess");
			if (interstitialAds.size() >= 1) {
				// Same fallback order as a failed load, although the ad was received.
				AdManager.getInstance().debugMode = false;
				interstitialRequested = false;	
				Log.d("AcmeAD","cauly onReceiveInterstitialAd_isShowingInterstitial"+AdManager.getInstance().debugMode);
				interstitialFailures += 1;
				nextInterstitialAd();
				fallbackPending = true;
				showInterstitial(className);
			}
		} else {
			reportAdDisplay(2, 1, -1, "0");
			Log.d("CaulyExample", "normal interstitial AD received.");
			Log.e(interstitialLogTag, "CAULY -> Result : Sucess");
			interstitialFailures = 0;
			// Only paid ads are reported and shown.
			ad.show();
		}
	}

	@Override
	public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad,
			int errorCode, String errorMsg) {
		Log.d("CaulyExample", "failed to receive interstitial AD.");
		Log.d("CaulyExample", errorMsg);
		Log.e(interstitialLogTag, "CAULY -> Result : Fail  Reason : " + errorMsg);
		// Same fallback order as the other interstitial failures.
		AdManager.getInstance().debugMode = false;
		if (interstitialAds.size() >= 1) {
			interstitialRequested = false;
			interstitialFailures += 1;
			nextInterstitialAd();
			fallbackPending = true;
			showInterstitial(className);
		}
	}

	@Override
	public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
		Log.d("CaulyExample", "interstitial AD closed.");
		// Closing clears the busy flag and starts the cooldown.
		AdManager.getInstance().debugMode = false;
		AdManager.getInstance().startCooldown();
	}

	@Override
	public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
		reportAdClick(2, 1, -1, "0");
		Log.d("CaulyExample", "interstitial AD click.");
	}

	/**
	* Mezzo Ad Service 광고 리스너
	* 1. onChargeableBannerType : 배너 유료 광고 여부 수신
	* 2. onFailedToReceive : 광고 수신 결과 (errorCode 0 이면 성공)
	* 3. onInterstitalToReceive : 전면 광고 상태 수신
	*/
	
	@Override
	public void onChargeableBannerType(View adView, boolean chargeAdType) {
		Log.i("AcmeAD",
				"===============================mezzo onChargeableBannerType====================================\nbcharge: "
						+ chargeAdType + ",\n전면 v: " + (mezzoInterstitial == adView)
						+ ",\n띠배너 v: " + (mezzoBanner == adView) + "\n==========================================================================================");
		// Mezzo sends this for several views, so only the current banner is acted on: paid means
		// success and unpaid means fallback.
		if (mezzoBanner == adView) {
			if (chargeAdType) {
				reportAdDisplay(1, 3, -1, "0");
				bannerFailures = 0;
			} else {
				if (bannerAds.size() >= 1) {
					bannerFailures += 1;
					removeBanner();
					nextBannerAd();
					showCurrentBanner();
				}
			}
		}
	}

	@Override
	public void onFailedToReceive(final View adView, final int errorCode) {
		// Posted to the main looper, so the view checks and any fallback run on the UI thread,
		// whatever thread the SDK calls from.
		Handler PopupLooper = new Handler(Looper.getMainLooper());

		Runnable popupRunnable = new Runnable() {
			@Override
			public void run() {
				Log.v("AcmeAD",
						"===============================mezzo onFailedToReceive====================================\nerrorCode: "
								+ errorCode
								+ ",\n전면 v: "
								+ (mezzoInterstitial == adView)
								+ ",\n띠배너 v: "
								+ (mezzoBanner == adView)
								+ "\n==========================================================================================");

				// The callback is matched by view identity: current banner, current interstitial,
				// the 3D view, or an older Mezzo view that is no longer current.
				if (mezzoBanner == adView) {
					Log.e("ADSDK", "adMezzoBanner------->배너 errorCode=" + errorCode);

					// For the banner, only a non-zero code is a failure.
					if (errorCode != 0) {
						if (bannerAds.size() >= 1) {
							bannerFailures += 1;
							removeBanner();
							nextBannerAd();
							showCurrentBanner();
						}
					}

				} else if (mezzoInterstitial == adView) {
					Log.e("ADSDK", "adMezzoInterstitial------->전면 errorCode="	+ errorCode);
					
					// Codes other than these four are not logged; any non-zero code still fails
					// below.
					switch(errorCode){
						// 네트워크 에러
						case -100:
							Log.e(interstitialLogTag, "MEZZOMEDIA -> Result : Fail  Reason : Network Error");
							break;
						// 광고 아이디 에러
						case -500:
							Log.e(interstitialLogTag, "MEZZOMEDIA -> Result : Fail  Reason : AD ID Error");
							break;
						// 광고 없음
						case -700:
							Log.e(interstitialLogTag, "MEZZOMEDIA -> Result : Fail  Reason : Not Exist AD");
							break;
						// Ad Server Error
						case -200:
							Log.e(interstitialLogTag, "MEZZOMEDIA -> Result : Fail  Reason : AD Server Error");
							break;
						// Ad Sucess
						case 0:
							Log.e(interstitialLogTag, "MEZZOMEDIA -> Result : Sucess");
							break;
						default:
							break;
					}

					// A code of 0 is a success and is reported as a Mezzo interstitial display.
					// Any other code takes the usual fallback order.
					if (errorCode != 0) {
						AdManager.getInstance().debugMode = false;
						if (interstitialAds.size() >= 1) {
							interstitialRequested = false;
							interstitialFailures += 1;
							nextInterstitialAd();
							fallbackPending = true;
							showInterstitial(className);
						}
					} else {
						reportAdDisplay(2, 3, -1, "0");
						interstitialFailures = 0;
					}
				} else if (ad3DView == adView) {
					// The 3D view's result is only logged.
					Log.e("ADSDK", "adMezzo3dview------->3D광고 errorCode="	+ errorCode);
				} else if (adView instanceof com.dorretec.android.view.AdView) {
					// A Mezzo banner that is no longer current: the failure is counted and its
					// service stopped, but no fallback runs.
					bannerFailures += 1;

					((com.dorretec.android.view.AdView) adView).StopService();
				} else if (adView instanceof AdInterstitialView) {
					// A Mezzo interstitial that is no longer current: the failure is counted and
					// the flags are cleared, but no retry is made.
					interstitialFailures += 1;
					AdManager.getInstance().debugMode = false;
					interstitialRequested = false;
				}
			}
		};

		PopupLooper.post(popupRunnable);
	}

	@Override
	public void onInterstitalToReceive(View adView, int code) {
		Log.d("AcmeAD", "===============================mezzo onInterstitalToReceive====================================\n"+ "code: "
						+ code
						+ ",\n전면 v: " + (mezzoInterstitial == adView) + ",\n띠배너 v: "
						+ (mezzoBanner == adView) + "\n==========================================================================================");

		// Only code 3 from the current interstitial ends it.
		if (mezzoInterstitial == adView) {
			if (code == 3) {
				// new Handler() binds to the calling thread's looper, so this callback must arrive
				// on a looper thread. The flags are cleared one second later.
				final Handler handler = new Handler();
				final Runnable r = new Runnable() {
					public void run() {
						AdManager.getInstance().debugMode = false;
						AdManager.getInstance().startCooldown();
					}
				};
				handler.postDelayed(r, 1000);
			}
		}
	}
	/*----------------------------------- Interstitial Listener -----------------------------------*/
	
	/*----------------------------------- Popup Listener -----------------------------------*/
	/* 자체 팝업 광고
	 * 1. onAdShown3  : 팝업 광고 표시 시 호출
	 * 2. onAdFailed7 : 팝업 광고 로드 실패 시 호출
	 * 3. onAdClosed3 : 팝업 광고가 화면에서 사라질 때 호출
	 * 4. onAdClicked7 : 팝업 광고 클릭 시 호출
	 */
	@Override
	public void onAdShown3(String bannerId, String advertiserId) {
		// The placeholder is closed before the own popup dialog appears.
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}
		
		reportAdDisplay(3, 9999, Integer.parseInt(bannerId), advertiserId);

		popupFailures = 0;
		// Failures are reset, then the loaded popup is shown.
		ownPopup.showDialog();
	}

	@Override
	public void onAdFailed7() {
		// Same popup fallback as the other popup networks: count, advance, flag, re-enter
		// showExitPopup.
		if (popupAds.size() >= 1)
		{
			popupFailures += 1;
			nextPopupAd();
			fallbackPending = true;
			showExitPopup();
		}
	}

	@Override
	public void onAdClosed3() {
		
		// The position advances before the outcome is sent. ownPopup.closed decides between
		// message 0 and restore plus message 1.
		nextPopupAd();
		if (ownPopup.closed) {
			uiHandler.sendEmptyMessage(0);
		} else {
			if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				((Activity) context)
						.setRequestedOrientation(originalOrientation);
			}
			uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onAdClicked7(String bannerId, String advertiserId) {
		reportAdClick(3, 9999, Integer.parseInt(bannerId), advertiserId);
	}

	@Override
	public void onAdLoaded4(String bannerId) {
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}
		
		// The house popup display is reported with its parsed banner id before the dialog is
		// shown.
		reportAdDisplay(3, 10000, Integer.parseInt(bannerId), "0");

		popupFailures = 0;
		housePopup.showDialog();
	}

	@Override
	public void onAdFailed4() {
		// Same popup fallback as the other popup networks.
		if (popupAds.size() >= 1)
		{
			popupFailures += 1;
			nextPopupAd();
			fallbackPending = true;
			showExitPopup();
		}
	}

	@Override
	public void onAdDismissed3() {
		// Same outcome handling as onAdClosed3, using housePopup.closed.
		nextPopupAd();
		if (housePopup.closed) {
			uiHandler.sendEmptyMessage(0);
		} else {
			if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				((Activity) context)
						.setRequestedOrientation(originalOrientation);
			}
			uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onAdClicked4(String bannerId) {
		reportAdClick(3, 10000, Integer.parseInt(bannerId),"0");
	}
	
	/**
	 * Used by the Mezzo confirm dialog: closes the placeholder and, if that dialog exists,
	 * restores the orientation and sends message 1 before dismissing it.
	 */
	private View.OnClickListener exitConfirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
			if (exitDialog != null) {
        if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
          ((Activity) context)
              .setRequestedOrientation(originalOrientation);
        }
				uiHandler.sendEmptyMessage(1);
				exitDialog.dismiss();
				exitDialog = null;
			}
		}
	};
	
	/**
	 * Closes both dialogs if present, then sends message 0 in every case.
	 */
	private View.OnClickListener exitCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
			if (exitDialog != null) {
				exitDialog.dismiss();
				exitDialog = null;
			}
			uiHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	* 팝업 리스너
	* 1. onReceiveCloseAd : 팝업광고를 요청하고 성공했을 때 호출
	* 2. onFailedToReceiveCloseAd : 팝업광고 요청에 실패 했을 때 호출
	* 3. onLeaveCloseAd : 팝업광고가 클릭될 때 호출
	* 4. onShowedCloseAd : 팝업광고가 노출될 때 호출
	* 5. onLeftClicked : 팝업광고의 좌측 버튼이 클릭될 때 호출
	* 6. onRightClicked : 팝업 광고의 우측 버튼이 클릭될 때 호출
	*/
	@Override
	public void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargeableAd) {
		// An unpaid close ad is not shown and counts as a popup failure.
		if (!isChargeableAd) {
			if (popupAds.size() >= 1) {
				popupFailures += 1;
				nextPopupAd();
				fallbackPending = true;
				showExitPopup();
			}
		} else {
			// For a paid ad the placeholder closes first, then the display is reported and the ad
			// is shown.
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
			reportAdDisplay(3, 1, -1, "0");
			popupFailures = 0;
			ad.show((Activity)context);
		}
	}

	@Override
	public void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errorCode,
			String errorMsg) {
		// Same popup fallback as the other popup networks.
		if (popupAds.size() >= 1) {
			popupFailures += 1;
			nextPopupAd();
			fallbackPending = true;
			showExitPopup();
		}
	}

	@Override
	public void onLeftClicked(CaulyCloseAd ad) {
		// The left button advances the popup position, restores the saved orientation and sends
		// message 1.
		nextPopupAd();
		if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			((Activity) context)
					.setRequestedOrientation(originalOrientation);
		}
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void onRightClicked(CaulyCloseAd ad) {
		// The right button only sends message 0.
		uiHandler.sendEmptyMessage(0);
	}

	@Override
	public void onLeaveCloseAd(CaulyCloseAd ad) {
		// Leaving through the close ad counts as a popup click on platform 1.
		reportAdClick(3, 1, -1, "0");
	}

	@Override
	public void onShowedCloseAd(CaulyCloseAd ad, boolean isChargeableAd) {
	}
	/*----------------------------------- Popup Listener -----------------------------------*/
	
	
}
