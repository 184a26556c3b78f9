/*
 * Sends one POST request to the app's API as a multipart form and hands the JSON reply to Handlers
 * on the thread that built the object. Callers add params, bitmaps and metadata, may set a club
 * URL, path, security flag or handlers, then call sendMethod, which adds the method name and an
 * encrypted key and calls showLoadingAndRequest. That runs executeRequest on a daemon thread,
 * which picks the URL, writes every part, reads one reply line and routes it by its boolean
 * "result" field. The static baseUrl is shared by every instance and is rebuilt by each
 * constructor given a non-null context.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.IntroGenSelectActivity;
import tordalix.mobile.conditionchat.crypto.CryptoHelper;
import tordalix.mobile.conditionchat.crypto.CryptoService;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.SimpleProgressDialog;
import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

public class ApiRequest {

	// HTTP로 데이터를 주고 받는 클래스

	private static String subdomain = "www";
	/**
	 * Set from the app config domain by buildBaseUrl and used whenever fullUrl is null.
	 */
	public static String baseUrl = null;
	public static String apiPath = "office/s2/api.conditionchat.php";

	private SimpleProgressDialog loadingDialog;
	private ArrayList<String> paramNames = new ArrayList<String>();
	private ArrayList<String> paramValues = new ArrayList<String>();
	private Handler successHandler = null;
	private Handler errorHandler = null;
	private Handler networkErrorHandler = null;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Replaces apiPath after baseUrl, but only while fullUrl is null.
	 */
	private String customPath = null;
	/**
	 * Gates the loading dialog, errorHandler and networkErrorHandler together; successHandler is
	 * still called when this is false.
	 */
	private boolean showErrorDialog = true;
	/**
	 * Entries go out as hash[n] parts after the plain params; null entries are skipped.
	 */
	private ArrayList<String> metaData = new ArrayList<String>();

	private Context context;

	/**
	 * When set, this takes priority over baseUrl and customPath and is always followed by apiPath.
	 */
	private String fullUrl = null;

	private boolean secure = false;

	/**
	 * Handlers made here bind to the calling thread's Looper, so build this on a thread that has
	 * one, such as the UI thread. A null ctx leaves context and both default handlers unset, and
	 * sendMethod then cannot read the auth key.
	 */
	public ApiRequest(Context ctx) {
		if (ctx != null) {
			buildBaseUrl(ctx);
			context = ctx;
			errorHandler = new Handler() {
				public void handleMessage(Message msg) {

					JSONObject res = (JSONObject) msg.obj;
					try {
						// A dialog appears only for a non-empty errmsg; a missing field or any
						// JSON error is swallowed silently.
						if (!res.isNull("errmsg")
								&& !res.getString("errmsg").equals("")) {
							final MessageDialog dialog = new MessageDialog(
									context, res.getString("errmsg"), false);
							dialog.show();
						}
					} catch (Exception e) {
					}
				}
			};

			networkErrorHandler = new Handler() {
				public void handleMessage(Message msg) {
					final MessageDialog dialog = new MessageDialog(context,
							"연결상태가 좋지 않습니다.\n재시도 하시겠습니까?", true);
					dialog.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialogInterface) {
							// A retry resends the same param lists, including the otp_key made
							// earlier, so no new key is computed.
							if (dialog.isConfirmed()) {
								showLoadingAndRequest();
							}
						}
					});
					dialog.show();
				}
			};
		}
	}

	public static String buildBaseUrl(Context context) {

		// Writes the static field, so every instance sees the latest domain.
		baseUrl = "http://"
				+ ((LibsApplication) context.getApplicationContext())
						.getAppConfig().getDomain() + "/";
		return baseUrl;
	}

	public void setClubUrl(Context context, String cid) {
		fullUrl = "http://" + cid + ".api-host.example" + "/";
	}

	public void setClubUrlFromSubdomain(Context context, String http) {
		String domain = ((LibsApplication) context
				.getApplicationContext()).getAppConfig().getDomain();
		subdomain = domain.substring(0, domain.indexOf("."));
		fullUrl = http + subdomain + ".api-host.example" + "/";
	}
	
	public void setSecure(boolean s)
	{
		secure = s;
	}

	public void setSuccessHandler(Handler handler) {
		successHandler = handler;
	}

	public void setErrorHandler(Handler handler) {
		errorHandler = handler;
	}

	public void addParam(String name, String value) {
		paramNames.add(name);
		paramValues.add(value);
	}

	public void addBitmap(Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

	public void setBitmap(Bitmap bitmap, int index) {

		// Pads with nulls so index exists: on an empty list, index 2 adds three nulls and then
		// fills slot 2; null slots are skipped when sending.
		for (int i = 0; i <= index; i++) {
			if (i >= bitmaps.size()) {
				bitmaps.add(null);
			}
		}

		bitmaps.set(index, bitmap);
	}

	public void setMetaData(String str, int index) {

		// Same null padding as setBitmap; padded slots send nothing.
		for (int i = 0; i <= index; i++) {
			if (i >= metaData.size())
				metaData.add(null);
		}
		metaData.set(index, str);
		Log.i("DATA", "_metaDatas:" + metaData.size() + "\tidx, metaData:"
				+ str);
	}

	/**
	 * The value is sent twice, as a plain param and as a hash part.
	 */
	public void addMetaData(String name, String value) {
		paramNames.add(name);
		paramValues.add(value);
		metaData.add(value);
	}

	public void setPath(String path) {
		customPath = path;
	}

	public void setShowErrorDialog(boolean b) {
		showErrorDialog = b;
	}

	public void sendMethod(String method) {

		addParam("method", method);
		
		// 서버에 전달할 키를 암호화하여 전달
		
		CryptoService service = CryptoHelper.getService(); // 암호화 관련 서비스
														// 불러오기
		String org = ((LibsApplication) context.getApplicationContext())
				.getAppConfig().getAuthKey();
		
		// This runs before the try, so a null auth key throws out of sendMethod and no request is
		// made.
		byte[] b = org.getBytes();
		
		try {

			// Drops the characters at indexes 0, 2, length-4 and length-2; for a 10-character key
			// it keeps indexes 1, 3-5, 7 and 9. Keys shorter than 7 characters make substring
			// throw, and the catch below sends the request without a key.
			String keyStr = new String(org.substring(1, 2)
					+ org.substring(3, org.length() - 4)
					+ org.substring(org.length() - 3, org.length() - 2)
					+ org.substring(org.length() - 1));
			byte[] encryptedData = service.encrypt(keyStr.getBytes(),
					CryptoHelper.getPublicKey(context));
			// The name equals "otp_key", which the request log masks as "***".
			addParam("o" + "tp" + "_" + "ke" + "y",
					new String(Base64.encode(encryptedData)));

		} catch (Exception e) {
			// 예외가 발생하면 키 없이 전송
		}
		// Runs whether or not the key was added.
		showLoadingAndRequest();
	}

	private void showLoadingAndRequest() {

		try {
			// The dialog is shown only when error dialogs are on and one of the two foreground
			// flags is set.
			if (showErrorDialog) {
				loadingDialog = new SimpleProgressDialog(context);
				loadingDialog.setCancelable(false);

				if (FirebaseMessagingService.isForeground || IntroGenSelectActivity.visible)
					loadingDialog.show();
			}
		} catch (Throwable e) {
		} finally {
			// Kept in finally so the request starts even when building or showing the dialog
			// throws.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					executeRequest();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void executeRequest() {
		HttpURLConnection httpConn = null;
		InputStream is = null;
		String result = null;
		BufferedReader in = null;

		String params = "?";
		try {

			final String NEWLINE = "\r\n";
			final String PREFIX = "--";
			final String BOUNDARY = "*****";

			URL url = null;
			// Priority: fullUrl plus apiPath, else baseUrl plus customPath, else baseUrl plus
			// apiPath.
			if (this.fullUrl != null)
				url = new URL(this.fullUrl + apiPath);
			else if (customPath != null)
				url = new URL(baseUrl + customPath);
			else
				url = new URL(baseUrl + apiPath);

			// The SSL context is set up before opening the connection; hostname checks are passed
			// on to the platform's default verifier.
			if (secure) {
				HttpProtocol.initSslContext();
				httpConn = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) httpConn)
						.setHostnameVerifier(new HostnameVerifier() {
							@Override
							public boolean verify(String hostname,
									SSLSession session) {
								return HttpsURLConnection.getDefaultHostnameVerifier()
										.verify(hostname, session);
							}
						});
			} else
				httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");

			httpConn.setUseCaches(false);
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);

			// 이미지 유무에 따라 타임아웃 판별
			// 통신 연결 타임아웃 = 접속 시 지연 시간
			// 읽기 타임아웃 = 전송 시 지연 시간
			if (bitmaps.size() > 0) {
				// Both branches use 10-second connect and read timeouts, with or without images.
				httpConn.setConnectTimeout(10000);
				httpConn.setReadTimeout(10000);
			} else {
				httpConn.setConnectTimeout(10000);
				httpConn.setReadTimeout(10000);
			}

			httpConn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);// multipart/form-data

			// 파라미터 전송
			DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
			for (int i = 0; i < paramNames.size(); i++) {
				os.writeBytes(PREFIX + BOUNDARY + NEWLINE);
				os.writeBytes("Content-Disposition: form-data; name=\""
						+ paramNames.get(i) + "\"" + NEWLINE + NEWLINE +
						URLEncoder.encode(paramValues.get(i), "UTF-8"));
				os.writeBytes(NEWLINE);

				// 로그용 파라미터 문자열 (키 값은 가림)
				params = params + paramNames.get(i) + "="
						+ ("otp_key".equals(paramNames.get(i)) ? "***" : paramValues.get(i)) + "&";
			}

			// Meta Data
			if (metaData.size() > 0) {
				Log.d("DATA",
						"=======================================yoo==================================");
				for (int idx = 0; idx < metaData.size(); idx++) {
					String str = metaData.get(idx);
					Log.v("DATA", "http_metaData:" + str);

					if (str != null) {
						os.writeBytes(PREFIX + BOUNDARY + NEWLINE);
						// Parts are numbered by list slot plus one and null slots are skipped, so
						// [null, "a"] sends only hash[2].
						os.writeBytes("Content-Disposition: form-data; name=\"hash["
								+ (idx + 1)
								+ "]\";filename=\""
								+ metaData.get(idx) + NEWLINE);
						os.writeBytes(NEWLINE);
						Log.d("DATA", "data:" + metaData.get(idx));
					}
				}
				Log.d("DATA",
						"=======================================end==================================");
			}

			// 이미지 전송
			if (bitmaps.size() > 0) {
				for (int i = 0; i < bitmaps.size(); i++) {
					Bitmap bitmap = bitmaps.get(i);
					if (bitmap != null) {
						os.writeBytes(PREFIX + BOUNDARY + NEWLINE);
						// Same numbering as metadata; each image is sent as a quality-100 JPEG
						// named file.jpg.
						os.writeBytes("Content-Disposition: form-data; name=\""
								+ "upload_file[" + (i + 1) + "]\";filename=\"file.jpg\"" + NEWLINE);
						os.writeBytes(NEWLINE);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

						byte[] bitmapdata = bos.toByteArray();

						ByteArrayInputStream fileInputStream = new ByteArrayInputStream(
								bitmapdata);

						// create a buffer of maximum size
						int bytesAvailable = fileInputStream.available();
						Log.d("trace", "image byte is " + bytesAvailable);

						int maxBufferSize = 1024;
						// Copies in chunks of at most 1024 bytes: 2500 bytes are written as 1024,
						// 1024 and 452. The loop ends when available() reaches 0, since a
						// zero-length read returns 0.
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						
						byte[] buffer = new byte[bufferSize];

						// read file and write it into form...
						int bytesRead = fileInputStream.read(buffer, 0,
								bufferSize);

						while (bytesRead > 0) {

							os.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0,
									bufferSize);
						}
						os.writeBytes(NEWLINE);

						bos.close();
						fileInputStream.close();
					}
				}
				Log.d("trace", "Bitmap is writting");
			}
			// <이미지 전송 끝>
			// Body의 마지막은 boundary-- 로 해야 한다.
			os.writeBytes(PREFIX + BOUNDARY + PREFIX + NEWLINE);
			os.flush();
			os.close();

			is = httpConn.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));

			// Only the first line of the reply is parsed, so the server must send its JSON on one
			// line.
			result = in.readLine();

			in.close();
		} catch (Exception e) {
			// Any failure leaves result null, which leads to the network-error path below.
			Log.e("trace", "" + e);
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}

		try {
			// The logged URL is always built from baseUrl, even when fullUrl was used.
			if (customPath != null)
				Log.d("trace", "HttpPost:" + baseUrl + customPath + params);
			else
				Log.d("trace", "HttpPost:" + baseUrl + apiPath + params);

			Log.d("trace", "HttpResult:" + result);

		} catch (Exception e) {
		}

		if (result != null) {
			try {
				JSONObject res = new JSONObject(result);
				Message msg = new Message();
				msg.obj = res;

				// A missing or non-boolean "result" throws; it is caught and logged and no handler
				// is called.
				if (res.getBoolean("result")) {
					if (successHandler != null)
						successHandler.sendMessage(msg);
				} else {
					if (errorHandler != null && showErrorDialog)
						errorHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.e("trace", "HttpResult Passing Error");
			}
		} else {
			// With showErrorDialog false, a failed request reaches no handler, so the caller gets
			// no callback.
			if (networkErrorHandler != null && showErrorDialog) {
				networkErrorHandler.sendEmptyMessage(0);
			}
		}

	}
}
