/*
 * Uploads a bitmap as a multipart POST carrying member, subject, booking and device fields plus an
 * encrypted otp_key, and reports the outcome to an UploadListener. The constructor shows a
 * progress dialog at once and builds a Retrofit client for the configured host. upload writes the
 * bitmap to a temporary file, assembles the parts and queues the call; the callbacks close the
 * dialog and pass the outcome to the listener. setOnListener must be called before the response
 * arrives, and nSelectPos, set beforehand, sets the index in the file part's name.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.bouncycastle.util.encoders.Base64;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import tordalix.app.libs.crypto.Cipher2;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.mobile.conditionchat.dialog.SimpleProgressDialog;

public class ImageRetrofit {

    private SimpleProgressDialog loadingDialog = null;
    private UploadListener mListener;
    private Cipher2 tool;
    /**
     * Index placed in the file part's form name, so 2 gives "upload_file[2]"; the default is 0.
     */
    private int nSelectPos = 0 ;
    private Context mContext;
    private Retrofit mRetrofit;


    public ImageRetrofit(Context context){
        this.mContext = context;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The progress dialog appears as soon as the object is created, before upload is called,
        // and only the upload callbacks dismiss it.
        loadingDialog = new SimpleProgressDialog(mContext);

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // The base URL is plain http on the configured host with a trailing slash, which Retrofit
        // requires; Gson parses replies into UploadResponse.
        mRetrofit = new Retrofit.Builder()
                .baseUrl("http://" + ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getHost() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        tool = tordalix.app.libs.crypto.CryptoUtil.getInstance();
    }

    public int getnSelectPos() {
        return nSelectPos;
    }

    public void setnSelectPos(int nSelectPos) {
        this.nSelectPos = nSelectPos;
    }

    public void upload(String method, String mem_no, String from_method, String subject, String yn_booking, String idx, Bitmap bitmap) {
        RequestBody mMethod = RequestBody.create(MediaType.parse("text/plain"), method);
        RequestBody mNo  = RequestBody.create(MediaType.parse("text/plain"), mem_no); //본인

        RequestBody mFromMethod = RequestBody.create(MediaType.parse("text/plain"), from_method);
        RequestBody mSubject = RequestBody.create(MediaType.parse("text/plain"), subject);

        RequestBody mBooking = RequestBody.create(MediaType.parse("text/plain"), yn_booking);
        RequestBody mIdx = RequestBody.create(MediaType.parse("text/plain"), idx);

        // Stays empty if any of the caught crypto exceptions occurs, and the request still goes
        // out with an empty otp_key.
        String otp_key = "";

        try {
            // The plaintext joins four pieces of the configured secret key; for a key of length 10
            // they are index 1, indices 3 to 5, index 7 and index 9. A key shorter than 7
            // characters makes substring throw, and that exception is not caught here. The joined
            // bytes are encrypted with the key from CryptoUtil.getKey and then Base64 encoded.
            otp_key = new String(Base64.encode(tool.encrypt(
                            (((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().substring(1, 2)
                                    + ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().substring(3, ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().length() - 4)
                                    + ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().substring(((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().length() - 3, ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().length() - 2)
                                    + ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().substring(((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getSecretKey().length() - 1)).getBytes()
                            , tordalix.app.libs.crypto.CryptoUtil.getKey(mContext))));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        String strKey = "";
        // by_order gets a fixed label for each of the two recognised market values and is empty
        // for any other market.
        if(((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getMarket().equals("google")){
            strKey = "mobile_android";
        }else if(((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getMarket().equals("tstore")){
            strKey = "mobile_tstore";
        }else{
            strKey = "";
        }

        RequestBody mOtp_key = RequestBody.create(MediaType.parse("text/plain"), otp_key);
        RequestBody mByOrder  = RequestBody.create(MediaType.parse("text/plain"), strKey);
        RequestBody mDeviceId  = RequestBody.create(MediaType.parse("text/plain"), DeviceInfo.getDeviceId(mContext));

        // The bitmap is written to a file first because the file part is built from a File.
        File file = createTempFile(mContext, bitmap);

        RequestBody photoInfo = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("upload_file[" + nSelectPos + "]", file.getName(), photoInfo);

        UploadService api = mRetrofit.create(UploadService.class);
        // The @Url argument supplies the configured upload URL; Retrofit resolves it against the
        // base URL, so an absolute URL replaces the host.
        Call<UploadResponse> upload = api.uploadPhoto(mMethod, mNo,
                mFromMethod, mSubject, mOtp_key, mByOrder, mDeviceId, mBooking, mIdx, part,  ((tordalix.app.libs.LibsApplication)mContext.getApplicationContext()).getAppConfig().getUploadUrl());

        upload.enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // response.body() is null when Retrofit produced no body, for example on a non-2xx
                // status, and the listener receives it as it is.
                mListener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Network and conversion errors arrive here; mListener must already be set, since
                // neither callback checks it for null.
                mListener.onFailure2(t);
            }
        });
    }

    public void setOnListener(UploadListener listener){
        this.mListener = listener;
    }

    private interface UploadService{
        @Multipart
        @POST //()안에 아무것도 없는이유는 다이나믹으로 할려고..
        Call<UploadResponse> uploadPhoto(@Part("method") RequestBody method, @Part("mem_no") RequestBody mem_no, @Part("from_method") RequestBody from_method,
                                         @Part("subject") RequestBody subject, @Part("otp_key") RequestBody otp_key, @Part("by_order") RequestBody by_order,
                                         @Part("device_id") RequestBody device_id, @Part("yn_booking") RequestBody yn_booking, @Part("idx") RequestBody idx,
                                         @Part MultipartBody.Part image, @Url String url);
    }

    public static class UploadResponse{
        /**
         * Gson fills these from the reply's result and message fields; they stay empty when a
         * field is absent.
         */
        public String result = "";
        public String message = "";
    }

    private File createTempFile(Context c, Bitmap bitmap){
        // The file name in the app's external pictures folder never changes, so each upload
        // overwrites the previous temporary file.
        File f = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "file.jpg");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 does not lower the image quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();

        //write the bytes in file
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // A write failure is only printed; the file is still returned and uploaded with
            // whatever it contains.
            e.printStackTrace();
        }

        return f;
    }

    public interface UploadListener{
        public void onSuccess(UploadResponse response);
        public void onFailure2(Throwable t);
    }
}
