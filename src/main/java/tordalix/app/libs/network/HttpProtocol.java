/*
 * Sends one POST request to a host and path taken from the application's config or from overrides.
 * Form fields, metadata strings, bitmaps and files are collected in lists first, and the reply is
 * parsed as JSON and handed to caller-supplied Handlers. request() adds an encrypted key field and
 * calls startRequest, which shows the loading dialog on the calling thread and runs performRequest
 * on a daemon thread. A config flag chooses between a URL-encoded body sent with Apache HttpClient
 * and a multipart body written by hand over HttpURLConnection. An empty reply re-runs the request
 * one second later through timeoutHandler until elapsedTime reaches 9000 ms; after that,
 * retryHandler asks the user whether to try again.
 */
package tordalix.app.libs.network;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.R;
import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.crypto.Cipher2;
import tordalix.app.libs.crypto.CryptoUtil;
import tordalix.app.libs.dialog.LoadingDialog;
import tordalix.app.libs.dialog.MessageDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

/**
 * URL 연결과 데이터 파싱을 위한 유틸리티 클래스
 */

public class HttpProtocol {

	/**
	 * Also reached from the worker thread to read the application config, so it must be non-null
	 * before request is called.
	 */
	private Context context; // 액티비티의 컨텍스트
	/**
	 * paramNames and paramValues are parallel lists; index i of one pairs with index i of the
	 * other in both body formats.
	 */
	private ArrayList<String> paramNames = new ArrayList<String>(); // 전달할 매개변수명 리스트
	private ArrayList<String> paramValues = new ArrayList<String>(); // 전달할 매개변수명의 값 리스트
	/**
	 * Receives a Message whose obj is the parsed JSONObject when its boolean "result" is true.
	 */
	private Handler successHandler = null; // 전송 성공시 처리할 핸들러
	/**
	 * Receives the same kind of Message when "result" is false. If it is unset and the progress
	 * dialog is enabled, performRequest installs a default handler here that shows "errmsg", and
	 * that handler is reused by later failures.
	 */
	private Handler errorHandler = null; // 전송 실패시 처리할 핸들러
	private Handler retryHandler = null; // 전송 실패시 재시도 핸들러
	private Handler timeoutHandler = null; // 응답이 없을 때 일정 시간 후 다시 요청하는 핸들러
	private Handler pendingHandler = null; // 사용되지 않는 핸들러
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(); // 전달할 Bitmap 객체 리스트
	private ArrayList<File> files = new ArrayList<File>(); // 전달할 File 객체 리스트
	/**
	 * Each non-null entry becomes a multipart part named hash[i+1]; null entries left by
	 * setMetaData's padding are skipped.
	 */
	private ArrayList<String> metaDatas = new ArrayList<String>();
	private LoadingDialog loadingDialog;
	private String method; // 요청할 method 값
	private String hostOverride = null;
	private String pathOverride = null;
	private boolean showProgress = true; // 로딩 스피너 옵션(해당 옵션은 화면 전환시 로딩 스피너가 보여지게
	// 하고 싶지 않을 경우 사용됨)
	private long startTime, endTime, elapsedTime, pendingTime; // 시작 종료 경과
	// 시간
	private int unusedCount; // 더 이상 사용없는 변수
	/**
	 * Chooses the URL scheme and, in the multipart path, whether initSslContext runs before the
	 * connection is opened.
	 */
	private boolean useHttps = false; // https를 사용할 것인지 여부. default : http

	/**
	 * 생성자 컨텍스트의 핸들러를 설정하고 등 해당 클래스를 사용할 수 있도록 전처리시켜놓음메소드
	 */
	public HttpProtocol(Context context) {
		// With a null context, the handlers and the loading dialog stay unset, so this instance
		// cannot send requests.
		if (context != null) {
			this.context = context;
			// Created on the constructing thread's Looper, so the retry runs there. Each tick adds
			// one second of waiting to elapsedTime before the request is sent again.
			timeoutHandler = new Handler() {
				public void handleMessage(Message msg) {
					elapsedTime += 1000;
					startRequest();
				}
			};

			// Shows a confirm dialog; on confirmation, elapsedTime is reset to 0 so the new
			// attempt gets a fresh 9000 ms budget of automatic retries.
			retryHandler = new Handler() {
				public void handleMessage(Message msg) {
					final MessageDialog dialog = new MessageDialog(
							HttpProtocol.this.context,
							HttpProtocol.this.context
									.getString(R.string.network_retry), true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dlgInterface) {
							if (dialog.isConfirmed()) {
								elapsedTime = 0;
								startRequest();
							}
						}
					});
					dialog.show();
				}
			};

			if (HttpProtocol.this.context instanceof BaseActivity) {
				BaseActivity bcontext = (BaseActivity) HttpProtocol.this.context;
				// Each new instance replaces the activity's destroyHandler, so a message to it
				// closes only the most recently created instance's loading dialog.
				bcontext.destroyHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						dismissDialog();
					}
				};
			}

			loadingDialog = new LoadingDialog(this.context);
			// Non-cancelable, so the user cannot back out while the worker thread is running;
			// dismissDialog closes it.
			loadingDialog.setCancelable(false);
		}
	}

	/**
	 * 전송 성공시 처리할 핸들러 설정
	 * 
	 * @param handler
	 *            - Handler 객체
	 */
	public void setSuccessHandler(Handler handler) {
		successHandler = handler;
	}

	/**
	 * 전송 실패시 처리할 핸들러 설정
	 * 
	 * @param handler
	 *            - Handler 객체
	 */
	public void setErrorHandler(Handler handler) {
		errorHandler = handler;
	}

	/**
	 * 전송할 데이터 추가
	 * 
	 * @param pname
	 *            - 변수명
	 * @param pvalue
	 *            - 변수값
	 */
	public void addParam(String pname, String pvalue) {
		// Both lists grow together, which keeps their indexes paired; duplicate names are kept and
		// sent as separate fields.
		paramNames.add(pname);
		paramValues.add(pvalue);
	}

	public void setMetaData(String _metaData, int idx) {
		// Pads the list with nulls up to idx and then replaces that slot. For example, idx 2 on an
		// empty list adds three nulls and sets index 2, which is sent as hash[3].
		for (int i = 0; i <= idx; i++) {
			if (i >= metaDatas.size())
				metaDatas.add(null);
		}
		metaDatas.set(idx, _metaData);
		Log.i("DATA", "_metaDatas:" + metaDatas.size() + "\tidx, metaData:"
				+ _metaData);
	}

	/**
	 * 전송할 이미지 데이터 추가
	 * 
	 * @param bitmap
	 *            - 전송할 Bitmap
	 */
	public void addBitmap(Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

	public void setBitmap(Bitmap bitmap, int idx) {
		// Pads with nulls the same way as setMetaData. For example, idx 1 on an empty list gives
		// [null, bitmap], and only the second slot is written, as upload_file[2].
		for (int i = 0; i <= idx; i++) {
			if (i >= bitmaps.size())
				bitmaps.add(null);
		}
		bitmaps.set(idx, bitmap);
	}

	public void setFile(File _file, int idx) {
		// Pads with nulls like setBitmap; index i is sent as upload_file[i+1] with the file's own
		// name.
		for (int i = 0; i <= idx; i++) {
			if (i >= files.size())
				files.add(null);
		}
		files.set(idx, _file);
	}
	
	public void addMetaData(String pName, String pData) {
		paramNames.add(pName);
		paramValues.add(pData);
		// The value goes into both lists, so in multipart mode it is sent once as a named field
		// and once as a hash part.
		metaDatas.add(pData);
	}

	/**
	 * 요청시 사용할 host 설정
	 * 
	 * @param host
	 *            - 사용할 host명
	 */
	public void setHost(String host) {
		hostOverride = host;
	}

	/**
	 * Always builds an http URL with a trailing slash from the configured host, ignoring any host
	 * override and useHttps.
	 */
	public static String getBaseUrl(Context context) {
	    String host = ((LibsApplication) context.getApplicationContext())
	            .getAppConfig().getHost() + "/";
	    return "http://" + host;
	}

	/**
	 * 요청시 사용할 path 설정
	 * 
	 * @param path
	 *            - 사용할 페이지 경로
	 */
	public void setPath(String path) {
		pathOverride = path;
	}

	/**
	 * 로딩 스피너 설정
	 * 
	 * @param show
	 *            - true : 로딩 스피너 보임, false : 안보임
	 */
	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	/**
	 * Https 설정
	 * 
	 * @param use
	 *            - true : Https 사용, false : http 사용
	 */
	public void setHttps(boolean use) {
		useHttps = use;
	}

	/**
	 * 요청 전송 메소드
	 * 
	 * @param method
	 *            - 요청할 method 값
	 */
	public void request(String method) {
		// Stored for performRequest, which sends it both as a "method" field and in the logged
		// URL.
		this.method = method;

		Cipher2 cipher = CryptoUtil.getCipher();
		try {
			// Each call appends this field again. Its value is Base64 of the cipher output for
			// selected characters of the app key: index 1, indexes 3 to length-5, index length-3,
			// and the last one. For example, for a 10-character key "abcdefghij", the selected
			// characters are "b" + "def" + "h" + "j" = "bdefhj". Any exception is swallowed, and
			// the request is then sent without this field.
			addParam(
					"o" + "tp" + "_" + "ke" + "y",
					new String(Base64.encode(
							cipher.encrypt(
									(((LibsApplication) context
											.getApplicationContext())
											.getAppConfig().getAppKey().substring(1, 2)
											+ ((LibsApplication) context
													.getApplicationContext())
													.getAppConfig()
													.getAppKey()
													.substring(
															3,
															((LibsApplication) context
																	.getApplicationContext())
																	.getAppConfig()
																	.getAppKey()
																	.length() - 4)
											+ ((LibsApplication) context
													.getApplicationContext())
													.getAppConfig()
													.getAppKey()
													.substring(
															((LibsApplication) context
																	.getApplicationContext())
																	.getAppConfig()
																	.getAppKey()
																	.length() - 3,
															((LibsApplication) context
																	.getApplicationContext())
																	.getAppConfig()
																	.getAppKey()
																	.length() - 2)
											+ ((LibsApplication) context
													.getApplicationContext())
													.getAppConfig()
													.getAppKey()
													.substring(
															((LibsApplication) context
																	.getApplicationContext())
																	.getAppConfig()
																	.getAppKey()
																	.length() - 1))
													.getBytes(),
									CryptoUtil.getKey(context)))));
		} catch (Exception e) {
		}

		// Runs even if the key field could not be added.
		startRequest();
	}
	
	private void startRequest() {
        // Start of this attempt; the multipart path adds the time since this point to elapsedTime
        // in its finally block.
        startTime = System.currentTimeMillis();

        Log.e("TAG", "HttpProtocol start" + startTime);

        Thread t;

        // Both branches start the same worker; only the dialog differs, and show() runs on the
        // caller's thread, which must be able to show a dialog.
        if (showProgress) {
            loadingDialog.show();

            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    performRequest();
                }
            });
        } else {

            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    performRequest();
                }
            });
        }

        // As a daemon, the worker does not keep the process alive on its own.
        t.setDaemon(true);
        t.start();
    }

    private void performRequest() {
        try {
            String ret = null;
            // The URL is the scheme, the host override or the configured host, and the path
            // override or the configured path, joined with no separator between them.
            String url = (useHttps ? "https://" : "http://");
            String getHost = ((LibsApplication) context
                    .getApplicationContext()).getAppConfig().getHost();
            url += hostOverride != null ? hostOverride : getHost;
            String getPath = ((LibsApplication) context
                    .getApplicationContext()).getAppConfig().getPath();
            url += pathOverride != null ? pathOverride : getPath;
            // printOut only collects a loggable form of the request and does not affect what is
            // sent.
            String printOut = url + "?method=" + method + "&";

            addParam(
                    "method",
                    method);
            // Adds "by_order" as "mobile_android" for the "google" market, "mobile_tstore" for
            // "tstore", and an empty string otherwise.
            if (((LibsApplication) context.getApplicationContext())
                    .getAppConfig().getMarket().equals("google")) {
                addParam("by_order", "mobile_android");
            } else if (((LibsApplication) context.getApplicationContext())
                    .getAppConfig().getMarket().equals("tstore")) {
                addParam("by_order", "mobile_tstore");
            } else
                addParam("by_order", "");

            boolean useModifyHttpPost = Boolean
                    .valueOf(((LibsApplication) context
                            .getApplicationContext()).getAppConfig().getUseModifyHttpPost())
                    .booleanValue();
            // This branch sends only the name/value fields; metadata, bitmaps and files are
            // ignored, and elapsedTime is not increased here.
            if (useModifyHttpPost) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(new URI(url));

                    ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();

                    for (int i = 0; i < paramNames.size(); i++) {
                        nvps.add(new BasicNameValuePair(paramNames.get(i),
                                paramValues.get(i)));

                        printOut += paramNames.get(i) + "="
                                + paramValues.get(i) + "&";
                    }

                    post.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

                    HttpResponse res = client.execute(post);
                    // The whole response body is kept whatever the status code, so an error page
                    // still reaches the JSON parsing below.
                    ret = EntityUtils.toString(res.getEntity());
                } catch (Exception e) {
                    Log.e("trace", "" + e);
                    e.printStackTrace();
                }
            } else {

                HttpURLConnection conn = null;
                try {
                    URL myURL = new URL(url);

                    if (useHttps) {
                        // Installs the default SSL socket factory before the connection is opened,
                        // so the new HttpsURLConnection picks it up.
                        initSslContext();

                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) myURL
                                .openConnection();

                        conn = httpsURLConnection;
                    } else {
                        conn = (HttpURLConnection) myURL.openConnection();
                    }

                    // Every part starts with "--*****" and CRLF, and the body ends with
                    // "--*****--" and CRLF, as multipart/form-data requires.
                    String boundary = "*****";
                    String lineEnd = "\r\n";
                    String twoHyphens = "--";

                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    // All three branches set the same 10-second connect and read timeouts, so the
                    // wait per attempt does not depend on the attachments.
                    if (bitmaps.size() > 0) {
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                    } else if (files.size() > 0) {
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                    } else {
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                    }

                    conn.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);
                    DataOutputStream dos = new DataOutputStream(
                            conn.getOutputStream());

                    for (int i = 0; i < paramNames.size(); i++) {
                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                        // Field values are URL-encoded inside the multipart body, so the server
                        // receives them encoded, with spaces as "+".
                        dos.writeBytes("Content-Disposition: form-data; name=\""
                                + paramNames.get(i)
                                + "\""
                                + lineEnd
                                + lineEnd
                                + URLEncoder.encode(
                                paramValues.get(i), "UTF-8"));
                        dos.writeBytes(lineEnd);

                        printOut += paramNames.get(i) + "="
                                + paramValues.get(i) + "&";
                    }
                    // META Data
                    if (metaDatas.size() > 0) {
                        Log.d("DATA",
                                "=======================================start==================================");
                        for (int i = 0; i < metaDatas.size(); i++) {
                            String data = metaDatas.get(i);

                            Log.v("DATA", "http_metaData:" + data);

                            if (data != null) {
                                dos.writeBytes(twoHyphens + boundary
                                        + lineEnd);
                                dos.writeBytes("Content-Disposition: form-data; name=\"hash["
                                        + (i + 1)
                                        + "]\";filename=\""
                                        + metaDatas.get(i) + "\r\n");
                                dos.writeBytes(lineEnd);

                                Log.d("DATA", "data:" + metaDatas.get(i));
                            }

                        }
                        Log.d("DATA",
                                "=======================================end==================================");
                    }

                    // Each bitmap is compressed to JPEG at quality 100 in memory and sent under
                    // the fixed filename file.jpg.
                    if (bitmaps.size() > 0) {
                        for (int i = 0; i < bitmaps.size(); i++) {
                            Bitmap bitmap = bitmaps.get(i);

                            if (bitmap != null) {
                                dos.writeBytes(twoHyphens + boundary
                                        + lineEnd);
                                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file["
                                        + (i + 1)
                                        + "]\";filename=\"file.jpg\""
                                        + lineEnd);
                                dos.writeBytes(lineEnd);

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG,
                                        100, baos);
                                byte[] imageByte = baos.toByteArray();

                                ByteArrayInputStream bais = new ByteArrayInputStream(
                                        imageByte);
                                int available = bais.available();
                                Log.d("trace", "image byte is " + available);
                                int maxBufferSize = 1024;
                                // The copy works in chunks of up to 1024 bytes sized by
                                // available(). For example, 2500 bytes go out as 1024, 1024 and
                                // 452; available() then returns 0, the read returns 0 and the loop
                                // ends.
                                int bufferSize = Math.min(available,
                                        maxBufferSize);
                                byte[] buffer = new byte[bufferSize];
                                int bytesRead = bais.read(buffer, 0,
                                        bufferSize);
                                while (bytesRead > 0) {
                                    dos.write(buffer, 0, bufferSize);
                                    bufferSize = Math.min(bais.available(),
                                            maxBufferSize);
                                    bytesRead = bais.read(buffer, 0,
                                            bufferSize);
                                }

                                dos.writeBytes(lineEnd);

                                baos.close();
                                bais.close();
                            }

                        }
                        Log.d("trace", "Bitmap is writting");
                    }

                    // 여러 파일 전송
                    if (files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            File file = files.get(i);

                            if (file != null) {
                                dos.writeBytes(twoHyphens + boundary
                                        + lineEnd);
                                String fn = file.getName();
                                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file["
                                        + (i + 1)
                                        + "]\";filename=\""
                                        + fn
                                        + "\"" + lineEnd);
                                dos.writeBytes(lineEnd);
                                FileInputStream fis = new FileInputStream(
                                        file);
                                int available = fis.available();
                                Log.d("trace", "file byte is " + available);
                                int maxBufferSize = 1024;
                                // Uses the same chunking as the bitmap copy, with each file's size
                                // taken from available().
                                int bufferSize = Math.min(available,
                                        maxBufferSize);
                                byte[] buffer = new byte[bufferSize];
                                int bytesRead = fis.read(buffer, 0,
                                        bufferSize);
                                while (bytesRead > 0) {
                                    dos.write(buffer, 0, bufferSize);
                                    bufferSize = Math.min(fis.available(),
                                            maxBufferSize);
                                    bytesRead = fis.read(buffer, 0,
                                            bufferSize);
                                }

                                dos.writeBytes(lineEnd);

                                fis.close();
                            }

                        }
                        Log.d("trace", "file is writting");
                    }

                    // The close delimiter ends the body, after the last part.
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    dos.flush();

                    dos.close();

                    Log.d("TAG", "HttpProtocol timeOut"
                            + conn.getConnectTimeout());
                    // Only a 200 status yields a reply, and only its first line is read, so the
                    // JSON must arrive on one line.
                    if (conn.getResponseCode() == 200) {
                        DataInputStream dis = new DataInputStream(
                                conn.getInputStream());
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(dis));
                        ret = br.readLine();
                        br.close();
                        dis.close();
                    }
                } catch (Exception e) {
                    Log.e("trace", "" + e);
                    e.printStackTrace();
                } finally {
                    endTime = System.currentTimeMillis();
                    // Accumulated across automatic retries; a timed-out attempt of about 10000 ms
                    // alone reaches the 9000 ms limit.
                    elapsedTime += endTime - startTime;

                    if (conn != null)
                        conn.disconnect();
                }
            }

            try {
                Log.d("trace", "HttpPost:" + printOut);
                Log.d("trace", "HttpResult:" + ret);
            } catch (Exception e1) {
            }
            // A reply resets elapsedTime, so later failures start a new retry budget.
            if (ret != null) {
                elapsedTime = 0;
                try {
                    JSONObject jobj = new JSONObject(ret);
                    Message hmsg = new Message();
                    hmsg.obj = jobj;

                    // The JSON must contain a boolean "result"; if it is missing or the reply is
                    // not JSON, only a log is written and no handler is called.
                    if (jobj.getBoolean("result")) {
                        if (successHandler != null)
                            successHandler.sendMessage(hmsg);
                    } else {
                        if (errorHandler != null)
                            errorHandler.sendMessage(hmsg);
                        else {
                            // With the progress dialog off, a failure without an errorHandler is
                            // not reported to the user at all.
                            if (showProgress) {
                                errorHandler = new Handler(Looper
                                        .getMainLooper()) {
                                    public void handleMessage(Message msg) {
                                        JSONObject jobj = (JSONObject) msg.obj;
                                        try {
                                            // A missing, null or empty "errmsg" shows nothing.
                                            if (!jobj.isNull("errmsg")
                                                    && !jobj.getString("errmsg")
                                                    .equals("")) {
                                                final MessageDialog dialog = new MessageDialog(
                                                        HttpProtocol.this.context,
                                                        jobj.getString("errmsg"),
                                                        false);
                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(
                                                            DialogInterface dlgInterface) {
                                                        if (dialog.isConfirmed()) {
                                                        }
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                };

                                errorHandler.sendMessage(hmsg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("trace", "HttpResult Passing Error");
                }
                // The loading dialog is closed after any parsed or unparseable reply, but not
                // while automatic retries continue.
                dismissDialog();
            } else {
                // For example, an attempt that fails after 500 ms gives 500, so the request is
                // retried after one second with elapsedTime at 1500. Retries continue like this
                // until the total reaches 9000.
                if (elapsedTime < 9000) {
                    timeoutHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // With the progress dialog off, the retries just stop after 9000 ms and the
                    // caller gets no callback.
                    if (retryHandler != null && showProgress) {
                        dismissDialog();
                        retryHandler.sendEmptyMessage(0);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void initSslContext() {
		// 시스템 기본 인증서 검증을 사용하는 SSL 컨텍스트 설치
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform's default certificate
			// checks.
			sc.init(null, null, new SecureRandom());
			// Changes the default socket factory for every HttpsURLConnection in the process, not
			// only for this request.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				// Checking isShowing first makes repeated calls harmless, for example from both
				// destroyHandler and performRequest.
				loadingDialog.cancel();
			}
		}
	}
}
