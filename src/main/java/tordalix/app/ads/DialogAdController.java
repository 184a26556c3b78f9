package tordalix.app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.libs.network.DeviceInfo;

/**
 * 광고 내 Dialog 클래스.
 * 생성된 광고를 화면에 표시해 주는 역할을 한다.
 */
public class DialogAdController {
	
	private AdDialog dialog;
	Context context;
	protected AdDialogListener listener = null;
	int timeout = 20;
	AdConfig currentAd = null;					//선택된 광고
	public boolean closed = false;					//close 버튼이 눌려졌었니?
	private String title = "";			//진행 중인 다이얼로그의 타이틀이 무엇이니?
	ImageView imageView;
	Bitmap image;									//다운 로딩 비트맵
	//표시되는 다이얼로그 취소버튼 리스너.
	private View.OnClickListener dismissListener = new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	    if (dialog != null) {
	      dialog.dismiss();
	      dialog = null;
	    }
	  }
	};
	
	//표시되는 다이얼로그의 확인버튼 리스너.
	private View.OnClickListener confirmListener = new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	    if (dialog != null) {
	      dialog.dismiss();
	      dialog = null;
	    }
	    // Only the confirm button marks the controller closed.
	    closed = true;			//종료 되었다.
	  }
	};
	
	public DialogAdController(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setListener(AdDialogListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	//광고 요청
	//광고를 선택하고 이미지를 읽어 그 결과를 listener에 전달한다.
	public void requestAd() {
		// setListener must be called first; every outcome is reported through it.
		ArrayList<AdConfig> adList = AdManager.getInstance().adCapRecords;
		if (adList == null || adList.size() == 0) {
			this.listener.onAdFailed7();
			return;
		}
		
		try {
			//광고를 선택
			currentAd = null;
			int counter = 0;
			// Draws at random with replacement; with n ads it stops after at most 5n+2 draws, e.g.
			// 17 for n = 3, so an eligible ad can still be missed.
			while (currentAd == null) {
				int i = (int)(Math.random() * adList.size());
				currentAd = adList.get(i);
				//이 광고가 팝업 광고가 아니면 넘어간다.
				int priority = currentAd.getPriority();
				// Bit 0x04 marks a dialog ad; one ad may carry several type bits.
				if ((priority & 0x04) != 4) {
					currentAd = null;
				} else {
					//이 광고가 이미 설치 검색일을 넘겼나?
					if(AdManager.getInstance().isCapReached(context, currentAd.getTitle())) {
						currentAd = null;
					} else {
						break;
					}					
				}
				
				//굴리는 횟수가 일정 횟수 넘어가면 그냥 나간다.
				if (counter > adList.size() * 5)  break;
				counter++;
			}
			
			if (currentAd == null) {		//딱히 보여줄 광고가 없다.
				this.listener.onAdFailed7();
				return;
			}
			
			//메인 스레드에서의 네트워크 접근을 허용
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			//실제 이미지를 읽어온다.
			final AdConfig ad = currentAd;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap loaded = downloadBitmap(ad.getCampaignId());
					((Activity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							image = loaded;
							if (image != null) {
								// Shown is reported on download; the impression record is written later in
								// showDialog.
								listener.onAdShown3(ad.getTitle(), ad.getChannelCode());
							} else {
								listener.onAdFailed7();
							}
						}
					});
				}
			}).start();
		} catch (Exception err) {
			this.listener.onAdFailed7();
		}				
	}
	
	//dialog 생성 및 출력
	public void showDialog() {
		
		/// 일단 설치 통계를 확실히 업데이트 한다.
		ArrayList<String> records = AdManager.getInstance().loadRecords(context, currentAd.getTitle());
		ArrayList newRecords = new ArrayList<String>();
		String strImpTime = "0";		//일별 설치  통계용
		String strImpTotal = "0";		//누적 설치 통계용
		// Record layout: [0] date yyyyMMdd, [1] device id, [2] daily count, [3] total count.
		if(records.size() != 0 && records.get(0).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
			strImpTime = records.get(2);
			strImpTotal = records.get(3);
		}
		//1. 도달 했으니 설치 통계를 업데이트 한다.
		try {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
			newRecords.add(sdfDate.format(new Date()));
			newRecords.add(DeviceInfo.getDeviceId(context));
			// The daily count goes up by one, e.g. "4" to "5"; the total is copied unchanged. A
			// non-numeric count throws NumberFormatException, which this catch does not handle.
			newRecords.add("" + (Integer.parseInt(strImpTime) + 1));
			newRecords.add(strImpTotal);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		AdManager.getInstance().saveRecords(context, currentAd.getTitle(), newRecords);

		//Dialog 생성
		this.dialog = new AdDialog(context, this.title, 
				this.image, this.dismissListener, this.confirmListener, currentAd);
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// The button listeners null dialog when closing it, so only an ad-click dismiss
				// reports onAdClicked7.
				if(dialog != null && dialog.isClicked()) {
					listener.onAdClicked7(currentAd.getTitle(), currentAd.getChannelCode());
				}
				// Fires on every dismiss, after onAdClicked7 when there was a click.
				listener.onAdClosed3();
			}
		});
		
		this.dialog.show();
	}
	
	//비트맵 다운로드 함수
	private Bitmap downloadBitmap(String url) {
  		Bitmap bitmap = null;
		try {
			// Returns null on any Throwable, or when the data is not an image.
			bitmap = BitmapFactory.decodeStream(
					new URL(url).openStream());
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;		
  	}
}
