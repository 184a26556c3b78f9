/*
 * Shows a two-button dialog from a shared layout and records which button closed it, so a caller
 * can read isConfirmed once it is gone. The constructor wires both buttons first, then changes
 * texts and visibility by mode; any mode other than 1 or 2 keeps the layout unchanged.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.util.ViewCleaner;

/**
 *  기본 컨펌 다이얼로그 
 * 
 */
public class ConfirmDialog2 extends Dialog {
	/**
	 * Stays false until the ok path runs, so cancel and every other way of closing report false.
	 */
	private boolean confirmed;
	private Context context;
	private int mode;
	
	private TextView titleView, messageView;


	public ConfirmDialog2(Context context, int mode) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_street_common);
		
		this.context = context;
		this.mode = mode;
		
		LinearLayout llayout = (LinearLayout)findViewById(R.id.LLayoutGroup);
		Button cancelBnt = (Button) findViewById(R.id.cancel);
		cancelBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed = false;
				dismiss();
			}
		});
		
		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ok waits 300 ms before recording the confirmation and closing, while cancel acts
				// at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						confirmed = true;
						dismiss();
					}
				}, 300);
			}
		});
		
		if(mode == 1){
			// 남성 회원에게만 그룹 레이아웃 표시
			if(PreferenceStore.getUserGen(this.context).equals("M")){
				llayout.setVisibility(View.VISIBLE);
				ok.setText("확인");
			}else{
				llayout.setVisibility(View.GONE);
			}
		}else if(mode == 2){
			// 바로 말 걸기 / 나중에 말 걸기 팝업
			ok.setText("바로 말 걸기");
			cancelBnt.setText("나중에 말 걸기");

			TextView tv = (TextView)findViewById(R.id.tvContent);
			tv.setVisibility(View.GONE);
			
			RelativeLayout mlayout = (RelativeLayout)findViewById(R.id.RLayoutBG);
		}
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void dismiss() {
		// The views are cleaned before the platform dismiss runs, while the window still exists.
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();

		super.dismiss();
	}
}
