/*
 * Starts the CaptureActivity scanner from either the image or the button, and posts the decoded
 * text with the user's token to the QR login endpoint. onActivityResult shows the loading dialog,
 * then sends the request. Both request callbacks dismiss that dialog, and onSuccess also shows the
 * server's msg as a toast. openLoading must run before postQrloginLogin, because the callbacks
 * dismiss whatever dialog the customDialog field holds.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.karics.library.zxing.android.CaptureActivity;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.ResponseObject;
import com.ixvitec.cin.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 拍照并扫描二维码
 */

public class PostEssayActivity extends BaseActivity {
    /**
     * Extra keys under which the scanner's result intent is read.
     */
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * Matched in onActivityResult to recognise the scanner's result.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    private ImageView img_scan_code;
    private Button btn_scan_code;
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_essay);
        init();
    }

    private void init() {
        img_scan_code = (ImageView) findViewById(R.id.img_scan_code);
        img_scan_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the image and the button start the same scanner for the same request code.
                Intent openCameraIntent = new Intent(new Intent(
                        getApplicationContext(), CaptureActivity.class));
                startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN);
            }
        });
        btn_scan_code = (Button) findViewById(R.id.btn_scan_code);
        btn_scan_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(new Intent(
                        getApplicationContext(), CaptureActivity.class));
                startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a non-null data intent for the scan request is what starts
        // the login.
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                if (data != null) {
                    if (data != null) {
                        // The dialog opens before the request. onSuccess dismisses it whatever
                        // code the server returns, and onFailure when the request fails.
                        openLoading();
                        String content = data.getStringExtra(DECODED_CONTENT_KEY);
                        Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                        postQrloginLogin(content);
                    }
                }
                break;
        }
    }

    private void postQrloginLogin(String code) {
        AsyncHttpClient sendclient = new AsyncHttpClient();
        RequestParams sendparams = new RequestParams();
        // The stored login token and the scanned text are sent together.
        sendparams.put("token", CINAPP.getInstance().getToken());
        sendparams.put("code", code);
        Log.e("aaa", "code==" + code);
        sendclient.post("https://app.example/index.php?s=/Api2/Qrlogin/login", sendparams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                customDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                customDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                // Only the code and msg fields of the reply are used.
                ResponseObject responseJson = gson.fromJson(
                        response.toString(), ResponseObject.class);
                Log.e("aaa", response.toString());
                if (responseJson.getCode() == 200) {
                    // The server's msg is shown for a code of 200 and for any other code alike.
                    Toast.makeText(getApplicationContext(), responseJson.getMsg(), Toast.LENGTH_SHORT).show();
                    customDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), responseJson.getMsg(), Toast.LENGTH_SHORT).show();
                    customDialog.dismiss();
                }
            }
        });

    }

    /**
     * Creates a new dialog on every call. The field keeps only the latest one, which onSuccess
     * or onFailure dismisses, and touching outside does not close it.
     */
    public void openLoading() {
        // Built on the activity itself, not the application context, since a dialog needs a
        // window.
        customDialog = new CustomDialog(PostEssayActivity.this, "登录中...");
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

}
