/*
 * Dimmed two-button dialog that records whether the user confirmed: the left button only dismisses
 * it, while the right button sets confirmed to true and then dismisses it.
 */
package tordalix.app.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 종료 확인 다이얼로그 클래스.
 * */
public class EndDialog extends Dialog{
  private Context context;
  
  /**
   * Set before dismiss, so a dismiss listener reading it sees the user's choice; the left button
   * or the back key leaves it false.
   */
  public boolean confirmed = false;		//확인 버튼이 눌렸으면 참
  
  
  public EndDialog(Context context) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.context = context;    
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //백그라운드 밝기를 줄임.
    WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    lpWindow.dimAmount = 0.8f;
    getWindow().setAttributes(lpWindow);

    setContentView(R.layout.default_end_dialog);
    
    // Both buttons are looked up only after setContentView has created them.
    Button bt = (Button) findViewById(R.id.bt_left);
    bt.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EndDialog.this.dismiss();
		}
	});
    //Confirm 버튼
    bt = (Button) findViewById(R.id.bt_right);
    bt.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			confirmed = true;
			EndDialog.this.dismiss();
		}
	});
  }
}
