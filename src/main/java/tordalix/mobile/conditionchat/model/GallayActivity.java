/*
 * Picks an image from the gallery, copies it to a fixed temporary file on external storage, and
 * sends that file to the system crop activity at a 4:5 ratio. It then returns the cropped file's
 * path and a metadata digest to the caller. onCreate starts the pick, and onActivityResult runs
 * twice: first for the pick (code 1), then for the crop (code 2). uploadHash and imageUri carry
 * state between those two calls. Any result other than OK finishes the activity without setting a
 * result.
 */
package tordalix.mobile.conditionchat.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GallayActivity extends Activity {
    /**
     * Same value as codePick, so the pick started in onCreate is handled by the codePick branch.
     */
    public static final int REQUEST_PICK = 1;
    public static final int CROP_WIDTH = 500;
    /**
     * 500 by 625 matches the 4:5 ratio requested in the crop intent, since 500/4 = 625/5 = 125.
     */
    public static final int CROP_HEIGHT = 625;

    private String		uploadHash;

    private Uri imageUri;

    private final int codeNone  = 0;
    private final int codePick  = 1;
    private final int codeCrop  = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("vnd.android.cursor.dir/image");
            startActivityForResult(i, REQUEST_PICK);
        } catch (ActivityNotFoundException e)   {
            // If no gallery activity exists, the error is only logged and the activity stays open
            // with nothing started.
            Log.e("Log", e.getMessage());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("trace", "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case codeNone:
                break;

            case codePick:
                try	{
                    // 사진첩 선택에 따른 이미지 데이터 파일 및 Uri 설정
                    imageUri = data.getData();
                    File tmpFile = getFileFromUri(imageUri);
                    // The digest is computed from the original gallery file before copying, and it
                    // is returned later under the "m_uploadHashData" extra.
                    uploadHash = Util.getPhotoMetadataDigest(tmpFile.getPath());

                    imageUri = createCropUri();
                    // The crop works on the copy and writes its output back to the same Uri, so
                    // the gallery original is left unchanged.
                    if (!copyFile( tmpFile ,  new File(imageUri.getPath()))) {
                        throw new IOException("copy failed");
                    }
                }catch(Exception e)	{
                    // A null file from getFileFromUri or a failed copy ends up here: a short
                    // toast, then finish with no result.
                    Toast.makeText(this, "선택한 앨범의 사진을 가져올수 없습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    return ;
                }
                break;
            case codeCrop:
                Log.d("trace", "mImageCaptureUri = " + imageUri);
                String path = imageUri.getPath();
                Intent i = new Intent();
                i.putExtra("m_uploadHashData", uploadHash);
                // The result data is the plain path parsed as a Uri, with no file scheme.
                i.setData(Uri.parse(path));
                setResult(RESULT_OK, i);
                finish();
                return;
            default:
                // Unknown request codes return without finishing the activity.
                return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("output", imageUri);
        intent.putExtra("outputX", CROP_WIDTH);
        intent.putExtra("outputY", CROP_HEIGHT);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("scale", true);
        startActivityForResult(intent, codeCrop);
    }
    /**
     * 크롭 결과를 저장할 임시 이미지 파일의 Uri
     */
    private Uri createCropUri() {
		// Every run reuses the same file name, so a new pick overwrites the previous crop.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "clubtime_tmp.jpg"));
	}

	/**
	 * Uri 를 File 로 바꾸는함수
	 */
	private File getFileFromUri(Uri imgUri) {
		File retFile = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// A null Uri falls back to the whole external images collection, and the "date_modified
		// desc" sort makes the most recently modified image the one read.
		if(imgUri==null) {
			imgUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor cursor = getContentResolver().query(imgUri, proj, null, null, "date_modified desc");
		// Returns null when the query gives no rows, and callers must handle that.
		if( cursor == null || cursor.getCount() < 1 ) {return null;}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		if( cursor != null )    {cursor.close(); }
		retFile = new File(path);
		return retFile;
	}

	/**
	 * Returns true only when the source opens and every byte is written; any IOException gives
	 * false.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = writeStreamToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	private static boolean writeStreamToFile(InputStream input, File file) {
		try {
			OutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4 * 1024];
				int read;

				// Copies in 4 KB chunks until read returns -1; a read of 0 just loops again.
				while ((read = input.read(buffer)) >= 0) {
					output.write(buffer, 0, read);
				}
			} finally {
				output.close();
			}
		} catch (IOException e) {
			return false;
		}

		return true;
	}
}
