/*
 * Shows the recommended-app list held by AdManager, lets the user install or open each app, and
 * reports each tap to the ad server. onCreate splits AdManager's adItems by server id, with ids
 * other than "Y" first, copies them into the public apps list and gives that list to an inner
 * BaseAdapter. If there are no items, it shows a message dialog and finishes when the dialog is
 * dismissed. In each row, the install button opens a store and the action button launches the
 * installed app, and both call sendRecommendClick first.
 */
package tordalix.app.ads.recommend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tordalix.app.ads.AdApplication;
import tordalix.app.ads.AdManager;
import tordalix.app.ads.R;
import tordalix.app.ads.util.AppUtils;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.app.libs.network.ImageCache;

import java.util.ArrayList;

public class RecommendAppActivity extends Activity {
	/**
	 * Set in onCreate and never cleared here, so getInstance returns the last created activity
	 * even after it finishes, or null before the first one.
	 */
	private static RecommendAppActivity instance = null;
	private ListView listView = null;
	private TextView titleView;
	private TextView messageView;
	/**
	 * Display order for the adapter, filled in onCreate: all non-"Y" entries first, then the "Y"
	 * entries, each group in adItems order.
	 */
	public ArrayList<RecommendApp> apps = new ArrayList<RecommendApp>();
	
	public static RecommendAppActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		setContentView(R.layout.activity_recom_app);
		
		listView = (ListView) findViewById(R.id.AppRecommlistView1);
		
		titleView = (TextView) findViewById(R.id.header_title);
		// Both header texts add Korean wording after AdManager's token value.
		titleView.setText(AdManager.getInstance().token + "을 후원하는 어플을 설치해주세요");
		
		messageView = (TextView) findViewById(R.id.header_message);
		messageView.setText(AdManager.getInstance().token + "을 후원하는 어플을 설치해주시면\n더 많은 유용한 무료어플을 개발/서비스 하겠습니다");
		
		ArrayList<RecommendApp> users = new ArrayList<RecommendApp>();
		ArrayList<RecommendApp> admins = new ArrayList<RecommendApp>();
		
		// A null list and an empty list both go to the dialog branch. Example: adItems with server
		// ids N, Y, N fills apps as item1, item3, item2.
		if (AdManager.getInstance().adItems != null
				&& AdManager.getInstance().adItems.size() > 0) {
			
			int size = AdManager.getInstance().adItems.size();
			for (int i = 0; i < size; i++) {
				RecommendApp app = AdManager.getInstance().adItems.get(i);
				// Only the exact string "Y" counts as an admin entry; any other id, including the
				// default "N", goes to users.
				if (app.getServerId().equals("Y")) {
					admins.add(app);
				} else {
					users.add(app);
				}
			}
			
			for (int i = 0; i < users.size(); i++) {
				RecommendApp app = users.get(i);
				apps.add(app);
			}
			
			for (int i = 0; i < admins.size(); i++) {
				RecommendApp app = admins.get(i);
				apps.add(app);
			}
			
			listView.setAdapter(new RecommendAdapter(this));
		} else {
			// Dismissing the dialog finishes the activity, so the user is not left on an empty
			// list.
			MessageDialog dialog = new MessageDialog(this,
					"추천어플 리스트가 없습니다.", false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handler runs first, but its result is ignored. Back on key-down finishes
		// the activity and consumes the event, and every other key returns false.
		super.onKeyDown(keyCode, event);

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Adapter over the outer apps list. It reads that list at each call, so getCount follows the
	 * list's current size.
	 */
	private class RecommendAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public RecommendAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the id, because entries carry no stable key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A freshly inflated row caches its child views in a ViewHolder set as the tag, and
			// recycled rows reuse it. Because of this, text, listeners and button visibility are
			// set again on every call below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_recomm_app_item, null);
				
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.message = (TextView) convertView.findViewById(R.id.tvMessage);
                holder.installButton = (ImageButton) convertView.findViewById(R.id.btnInstall);
                holder.actionButton = (ImageButton) convertView.findViewById(R.id.btnAction);
                
                convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Captured as final so that this binding's listeners act on this row's app.
			final RecommendApp app = (RecommendApp) apps.get(position);
			
			// Accessors differ from field names: getDownloadUrl yields the iconUrl field,
			// getMessage the title field and getPackageName the message field.
			ImageCache.load(app.getDownloadUrl(), holder.icon);
			holder.title.setText(app.getMessage());
			holder.message.setText(app.getPackageName());
			
			holder.installButton.setTag(Integer.valueOf(position));
			holder.installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 추천어플 클릭을 카운트
					sendRecommendClick(app.getIconUrl());
					
					// For the "tstore" market, the T store client is opened only when a package
					// name containing one of five store package names is installed. Otherwise, and
					// also when startActivity finds no activity, a dialog asks the user to install
					// the market.
					if (((LibsApplication) getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
						if (AppUtils.containsInstalledPackage(RecommendAppActivity.this, "com.skt.skaf.A000Z00040")
								|| AppUtils.containsInstalledPackage(RecommendAppActivity.this, "com.kt.olleh.storefront")
								|| AppUtils.containsInstalledPackage(RecommendAppActivity.this, "com.kt.olleh.istore")
								|| AppUtils.containsInstalledPackage(RecommendAppActivity.this, "com.lguplus.appstore")
								|| AppUtils.containsInstalledPackage(RecommendAppActivity.this, "android.lgt.appstore")) {
							
							Intent intent = new Intent();
				            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				            // Targets an explicit component with COLLAB_ACTION and passes the URI
				            // extra as bytes. For an extra of ABC123, the URI is
				            // PRODUCT_VIEW/ABC123/0.
				            intent.setClassName("com.skt.skaf.A000Z00040",
				                    "com.skt.skaf.A000Z00040.A000Z00040");
				            intent.setAction("COLLAB_ACTION");
				            intent.putExtra("com.skt.skaf.COL.URI",
				                    ("PRODUCT_VIEW/" + app.getExtra() + "/0").getBytes());
				            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

				            try {
				                startActivity(intent);
				            } catch (ActivityNotFoundException e) {
				                new MessageDialog(RecommendAppActivity.this, "마켓을 설치해주시기 바랍니다.", false).show();
				            }
						} else {
							new MessageDialog(RecommendAppActivity.this, "마켓을 설치해주시기 바랍니다.", false).show();
						}
					} else {
						Intent browserintent = new Intent(Intent.ACTION_VIEW);
						browserintent.setData(Uri.parse("market://details?id=" + app.getExtra()));
						startActivity(browserintent);
					}
				}
			});
			
			holder.actionButton.setTag(Integer.valueOf(position));
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 추천어플 클릭을 카운트
					sendRecommendClick(app.getIconUrl());
					
					// This button is visible only when isInstalled found the package from
					// getExtra() at bind time.
					PackageManager pm = getPackageManager();
					// 해당 패키지에 대한 인텐트 정보를 얻는다.
					Intent i = pm.getLaunchIntentForPackage(app.getExtra());
					startActivity(i);
				}
			});
			
			// Exactly one of the two buttons is visible in each row, chosen at bind time; a row
			// shows an install or removal only after it is bound again.
			if (isInstalled(app.getExtra())) {
				holder.installButton.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);
			} else {
				holder.installButton.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		// 해당 패키지가 설치되어 있는지 확인한다.
		boolean isInstalled(String packagename) {
			// Only NameNotFoundException maps to false. The returned package info is discarded, so
			// only the lookup's success matters.
			PackageManager packageManager = context.getPackageManager();
			
			try {
				packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * Holds one row's child views, so findViewById runs only when a row is inflated.
		 */
		private class ViewHolder {
			ImageView icon;
			TextView title;
			TextView message;
			ImageButton installButton;
			ImageButton actionButton;
		}
	}
	
	/**
	 * Sends a set.recommend.app.click request to /office/api_v2.php on the host from the
	 * application's ad config, with no progress indicator. The argument comes from getIconUrl(),
	 * which holds the appNo field, and is sent as inflow_app_no next to AdManager's appNo.
	 */
	void sendRecommendClick(String imageUrl) {
		HttpProtocol http = new HttpProtocol(this);
		http.setShowProgress(false);
		http.setHost(((AdApplication) getApplicationContext()).getAdConfig().getHost());
		http.setPath("/office/api_v2.php");
		http.addParam("partner_code", "mobile_android");
		http.addParam("app_no", "" + AdManager.getInstance().appNo);
		// 광고 클릭을 카운트
		http.addParam("inflow_app_no", imageUrl);
		http.request("set.recommend.app.click");
	}
}
