/*
 * Profile photo screen. The add button opens GallayActivity, and the returned image is downsampled
 * into bitmaps[0] and shown as a preview, with its hash kept in uploadHashes[0]. The OK button
 * uploads it through ImageRetrofit. The isJoin extra and the stored gender decide the button
 * labels and resultType. During joining, upload success, the next button and the back key all
 * return resultType as the "type" extra with RESULT_OK. Outside joining the screen just finishes,
 * so the caller receives RESULT_CANCELED.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.BitmapDownsampler;
import tordalix.mobile.conditionchat.model.GallayActivity;
import tordalix.mobile.conditionchat.model.ImageRetrofit;
import tordalix.mobile.conditionchat.model.PreferenceStore;

import org.json.JSONObject;

/**
 * 사진 등록 화면
 *
 */
public class PhotoAddActivity extends Activity {

    /**
     * Set in onCreate and later passed to ImageRetrofit as its context.
     */
    private static PhotoAddActivity instance;

    public static PhotoAddActivity getInstance() {
        return instance;
    }

    private ImageView[] photoViews;
    /**
     * Only slot 0 is ever written here.
     */
    private String[] uploadHashes = new String[9];
    /**
     * A single slot, so uploadPhotos sends at most one image.
     */
    private Bitmap bitmaps[] = new Bitmap[1];

    private ImageButton addPhotoButton;
    private ImageView photoPreview;

    private Button okButton;
    private Button nextButton;

    private boolean isJoin = false;
    /**
     * 0 for male users and for non-join use, 1 for non-male users during joining.
     */
    private int resultType = 0; // 결과 인텐트의 type 값

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_join);

        Intent intent = getIntent();

        try{
            // Missing extras throw here and are ignored, so isJoin stays false.
            isJoin = intent.getExtras().getBoolean("isJoin");
        } catch (Exception e) {
        }

        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText("프로필 사진 등록");

        photoPreview = (ImageView) findViewById(R.id.photoAddBtn1);

        addPhotoButton = (ImageButton) findViewById(R.id.photoAddIv);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(PhotoAddActivity.this, GallayActivity.class);
                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(i, 1);

            }
        });

        okButton = (Button) findViewById(R.id.addOkBtn);
        nextButton = (Button) findViewById(R.id.nextAddBtn);

        if (isJoin) {
            if (PreferenceStore.getUserGen(this).equals("M")) {
                okButton.setText("프로필사진 등록");
                nextButton.setText("다음에 올리기");
                resultType = 0;
            } else {
                okButton.setText("시작하기");
                // For non-male joiners the next button is hidden from the start, and its text is
                // set anyway.
                nextButton.setVisibility(View.GONE);
                nextButton.setText("문상\n받으러 가기");
                resultType = 1;
            }
        } else {
            okButton.setText("프로필사진 등록");
            nextButton.setText("다음에 올리기");
            resultType = 0;
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                uploadPhotos();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Outside joining no result is set, so the caller gets the default
                // RESULT_CANCELED.
                if (isJoin) {
                    Intent intent = new Intent();
                    intent.putExtra("type", resultType);
                    setResult(RESULT_OK, intent);
                }

                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here rather than by the default path. During joining it returns
        // resultType just like the next button, and returning false skips the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isJoin) {
                Intent intent = new Intent();
                intent.putExtra("type", resultType);
                setResult(RESULT_OK, intent);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uploads only if some bitmap is set. Before any photo is picked bitmaps[0] is null, so the
     * "no photo" message is shown and no request is made.
     */
    private void uploadPhotos() {
        boolean isAllNull = true;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                isAllNull = false;
            }
        }
        if (!isAllNull) {
            ImageRetrofit imageRetrofit = new ImageRetrofit(PhotoAddActivity.getInstance());
            // One listener is shared by every upload in the loop, and the first success finishes
            // the screen.
            imageRetrofit.setOnListener(new ImageRetrofit.UploadListener() {
                @Override
                public void onSuccess(ImageRetrofit.UploadResponse result) {
                    if (isJoin) {
                        Intent intent = new Intent();
                        intent.putExtra("type", resultType);
                        setResult(RESULT_OK, intent);
                    }
                    finish();

                }

                // A failed upload does nothing, so the screen stays open for another try.
                @Override
                public void onFailure2(Throwable t) {

                }
            });

            for (int i=0; i<bitmaps.length; i++) {
                // Positions are 1-based; with the single slot the only upload is sent as position
                // 1.
                imageRetrofit.setnSelectPos(i+1);
                imageRetrofit.upload("photo.upload.v2", "" + PreferenceStore.getUserNo(this), "", "", "", "",  bitmaps[i]);
            }
        } else {
            MessageDialog dialog = new MessageDialog(this, "등록된 사진이 없습니다.\n사진을 먼저 등록해 주세요.", false);
            dialog.show();
        }
    }

    /**
     * Finishes the screen when a JSON response has a true "result", returning resultType during
     * joining. A false result leaves the screen open, and a parse error is printed.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject response = (JSONObject) msg.obj;

            try {
                if (response.getBoolean("result")) {
                    if (isJoin) {
                        Intent intent = new Intent();
                        intent.putExtra("type", resultType);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            } catch (Exception err) {

                err.printStackTrace();
            }

        }
    };


    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:

                // 사진 선택 결과
                if (resultCode == -1) {

                    // The image URI and the "m_uploadHashData" extra both come from the returned
                    // intent.
                    if (data != null && !data.getData().equals(null)) {

                        addPhotoButton.setVisibility(View.GONE);
                        Bundle bundle = data.getExtras();
                        String hash = bundle.getString("m_uploadHashData");
                        Uri u = data.getData();

                        // A new pick overwrites slot 0 and the preview, so only the latest choice
                        // is uploaded.
                        bitmaps[0] = BitmapDownsampler.decodeSampledBitmap(u.toString());
                        uploadHashes[0] = hash;
                        photoPreview.setImageBitmap(bitmaps[0]);
                        // Non-male joiners already had the next button hidden in onCreate, so
                        // after any pick the next button is gone and OK is the way forward.
                        if (!isJoin || PreferenceStore.getUserGen(this).equals("M")) {
                            nextButton.setVisibility(View.GONE);
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

}
