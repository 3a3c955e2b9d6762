/*
 * Logs a user in, either with a phone number plus an SMS code or through WeChat or QQ OAuth via
 * the UMeng share API. Both paths end in a server call whose 200 response stores the user's id,
 * mobile, name, avatar and token in the CINAPP singleton and sets the first-flag to 1. It then
 * returns result code 1004 with a "num" extra holding the score from the response's ext, and
 * finishes. Sending a code starts a countdown on the send button and, on success, registers an SMS
 * content observer. That observer is unregistered before any new one is registered and again in
 * onDestroy.
 */
package com.ixvitec.cin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.post.ext.Ext;
import com.ixvitec.cin.gson.post.ext.WebResponse;
import com.ixvitec.cin.gson.sendcode.Response;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.utils.MyCountTimer;
import com.ixvitec.cin.utils.SmsContent;
import com.ixvitec.cin.view.CustomDialog;
import com.ixvitec.cin.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone;
    private EditText et_send;
    private TextView btn_send;
    private RoundImageView iv_my_weixin;
    private RoundImageView iv_my_QQ;
    private ProgressDialog pd;
    private MyCountTimer countTimer;
    private Button btn_login;
    /**
     * One Intent reused by every setResult call: onCreate fills num with "0", and a successful
     * login overwrites it with the score.
     */
    private Intent in = new Intent();
    private CustomDialog customDialog;
    private int num;
    private SmsContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Setting the result up front means leaving without logging in still returns 1004 with num
        // "0".
        in.putExtra("num", "0");
        setResult(1004, in);
    }

    private void initView() {
        iv_my_weixin = (RoundImageView) findViewById(R.id.iv_my_weixin);
        iv_my_weixin.setOnClickListener(this);
        iv_my_QQ = (RoundImageView) findViewById(R.id.iv_my_QQ);
        iv_my_QQ.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_send = (EditText) findViewById(R.id.et_send);
        btn_send = (TextView) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        // The timer is started from the sendCode request's onStart, each time a code request
        // begins.
        countTimer = new MyCountTimer(btn_send, 0xFFF30008, 0xFF969696);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every keystroke: the login button gets the active drawable and
                // white text only while the whole field passes CommonUtils.isMobileNO. It is never
                // disabled, so logins validates again.
                if (!CommonUtils.isMobileNO(et_phone.getText().toString())) {
                    btn_login.setBackground(getResources().getDrawable(R.drawable.circle_corner_button2));
                    btn_login.setTextColor(getResources().getColor(R.color.btn_blank));
                } else {
                    btn_login.setBackground(getResources().getDrawable(R.drawable.circle_corner_button));
                    btn_login.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // btn_login is not registered with this listener; phone login goes through logins.
        switch (v.getId()) {
            case R.id.btn_send:
                sends();
                break;
            case R.id.iv_my_weixin:
                // Authorization comes first; its onComplete then asks for profile info with
                // umInfoAuthListener, which leads to thirdLogin.
                CINAPP.getUMShareAPI().doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.iv_my_QQ:
                CINAPP.getUMShareAPI().doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);//需要授权
                break;
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权优先于获取用户资料
            CINAPP.getUMShareAPI().getPlatformInfo(LoginActivity.this, platform, umInfoAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
    private UMAuthListener umInfoAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Null data ends the flow with no message and no request.
            if (data != null) {
                String openid;
                String avatar;
                String platform_name;
                String nickname;
                // Any platform other than WEIXIN is treated as QQ, which covers the two platforms
                // onClick can start. The two platforms use different keys for the avatar and the
                // name.
                if (platform.name().equals("WEIXIN")) {
                    platform_name = "weixin";
                    openid = data.get("openid").toString();
                    avatar = data.get("headimgurl").toString();
                    // replace removes every "wx" in the nickname, not just a prefix: "wxjwx"
                    // becomes "j". The same holds for "qq_" in the QQ branch.
                    nickname = data.get("nickname").toString().replace("wx", "");
                } else {
                    platform_name = "qq";
                    openid = data.get("openid").toString();
                    avatar = data.get("profile_image_url").toString();
                    nickname = data.get("screen_name").toString().replace("qq_", "");
                }
                Log.e("platform", platform.name());
                thirdLogin(openid, avatar, platform_name, nickname);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "get fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "get cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 第三方登录
     *
     * @param openid
     * @param avatar
     * @param platform
     * @param nickname
     */
    private void thirdLogin(String openid, String avatar, String platform, String nickname) {
        // Unlike logins, this path shows no loading dialog.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("open_id", openid);
        params.put("avatar", avatar);
        params.put("platform", platform);
        params.put("nick_name", nickname);
        client.post("https://app.backend.example/index.php?s=/Api2/User/thirdLogin", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("onFailure", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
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
                // The same JSON is parsed twice: this WebResponse supplies the code and ext, and
                // Response supplies the user fields.
                WebResponse webResponse = gson.fromJson(response.toString(), WebResponse.class);
                if (webResponse.getCode() == 200) {
                    Response responseJson = gson.fromJson(response.toString(), Response.class);
                    CINAPP.getInstance().setUserId(responseJson.getData().getId());
                    CINAPP.getInstance().setMobile(responseJson.getData().getMobile());
                    CINAPP.getInstance().setUserName(responseJson.getData().getUsername());
                    CINAPP.getInstance().setAvatar(responseJson.getData().getAvatar());
                    CINAPP.getInstance().setToken(responseJson.getData().getToken());
                    Toast.makeText(LoginActivity.this, responseJson.getMsg(), Toast.LENGTH_LONG).show();
                    CINAPP.getInstance().setFirstFlag(1);

                    // The score is concatenated with "" to make the string stored under "num"; a
                    // score of 5 becomes "5".
                    Ext ext = webResponse.getExt();
                    in.putExtra("num", ext.getScore() + "");
                    setResult(1004, in);
                    finish();
                } else {
                    // On any non-200 code the server message is shown and the activity stays open.
                    Toast.makeText(LoginActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param v
     */
    public void logins(View v) {
        // The dialog opens before validation, so the invalid-number branch has to dismiss it
        // itself.
        openLoading();
        if (!CommonUtils.isMobileNO(et_phone.getText().toString())) {
            customDialog.dismiss();
            Toast.makeText(LoginActivity.this, R.string.phone_is_wrong, Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("mobile", et_phone.getText().toString());
            params.put("code", et_send.getText().toString());
            // The dialog is dismissed in both onFailure overloads and in both success branches,
            // not in onFinish.
            client.post("https://app.backend.example/index.php?s=/Api2/User/CodeLogin", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    customDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
                    // The code check uses the gson.response WebResponse, written out in full here,
                    // because the unqualified name WebResponse is imported from gson.post.ext and
                    // is used below for ext.
                    com.ixvitec.cin.gson.response.WebResponse webResponse = gson.fromJson(response.toString(), com.ixvitec.cin.gson.response.WebResponse.class);
                    if (webResponse.getCode() == 200) {
                        Response responseJson = gson.fromJson(response.toString(), Response.class);
                        CINAPP.getInstance().setUserId(responseJson.getData().getId());
                        CINAPP.getInstance().setMobile(responseJson.getData().getMobile());
                        CINAPP.getInstance().setUserName(responseJson.getData().getUsername());
                        CINAPP.getInstance().setAvatar(responseJson.getData().getAvatar());
                        CINAPP.getInstance().setToken(responseJson.getData().getToken());
                        Toast.makeText(LoginActivity.this, responseJson.getMsg(), Toast.LENGTH_LONG).show();
                        CINAPP.getInstance().setFirstFlag(1);
                        WebResponse res = gson.fromJson(response.toString(), WebResponse.class);

                        Ext ext = res.getExt();
                        in.putExtra("num", ext.getScore() + "");
                        setResult(1004, in);
                        finish();
                        customDialog.dismiss();
                    } else {
                        Toast.makeText(LoginActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
                        customDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 发送验证码
     */
    public void sends() {
        // Clears and focuses the code field before validation, so even an invalid number empties
        // it.
        et_send.setText("");
        et_send.requestFocus();
        if (!CommonUtils.isMobileNO(et_phone.getText().toString())) {
            Toast.makeText(LoginActivity.this, R.string.phone_is_wrong, Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("mobile", et_phone.getText().toString());
            params.put("is_login", 0);
            client.post("https://app.backend.example/index.php?s=/Api2/User/sendCode", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The countdown starts when the request begins, whatever its result.
                    countTimer.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("response", response.toString());
                    super.onSuccess(statusCode, headers, response);
                    Gson gson = new Gson();
                    com.ixvitec.cin.gson.response.WebResponse webResponse = gson.fromJson(response.toString(), com.ixvitec.cin.gson.response.WebResponse.class);
                    if (webResponse.getCode() == 200) {
                        Response response1 = gson.fromJson(response.toString(), Response.class);
                        // Dropping the previous observer first means repeated sends leave at most
                        // one observer registered.
                        if (content != null) {
                            LoginActivity.this.getContentResolver().unregisterContentObserver(content);
                        }
                        //注册本地监听短信的类
                        content = new SmsContent(LoginActivity.this, new Handler(), et_send);
                        //注册监听短信的类的监听信息Url:content://sms/
                        LoginActivity.this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
                        Toast.makeText(LoginActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the UMeng SDK can finish the OAuth flows started in onClick.
        CINAPP.getUMShareAPI().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the observer does not outlive the activity.
        if (content != null) {
            getContentResolver().unregisterContentObserver(content);
        }
        super.onDestroy();
    }

    /**
     * Creates a new dialog on each call; the callbacks in logins dismiss whichever dialog the
     * field holds at that moment.
     */
    public void openLoading() {
        customDialog = new CustomDialog(this, "登录中...");
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }
}
