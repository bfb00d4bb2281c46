/*
 * Resets a forgotten password from a phone number, an SMS code and a new password, then treats the
 * reset as a login. onClick checks the input for both buttons. sendMsg asks for a code and keeps
 * the send button disabled until the server answers; on success startTimer runs a 60-second
 * countdown that re-enables it. resetPassword sends the reset, then fetches the user info, stores
 * the name and invitation code, posts a LoginEvent and finishes; the screen also closes if that
 * info request fails. onDestroy cancels any running countdown.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 找回密码：短信验证码 + 新密码。重置成功后 lib 已保存登录凭证，按登录成功处理。
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText phoneView;
    private EditText smsView;
    private EditText passwordView;
    /**
     * Acts as both the send button and the countdown label; while it is not clickable, no new code
     * can be requested.
     */
    private TextView sendMsg;
    /**
     * Null until the first successful send; kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        phoneView = (EditText) findViewById(R.id.phone);
        smsView = (EditText) findViewById(R.id.sms_text);
        passwordView = (EditText) findViewById(R.id.password);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        sendMsg.setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once here because both buttons need the phone number.
        String phone = phoneView.getText().toString();
        // The send button is matched by reference, the reset button by its id.
        if (v == sendMsg) {
            // Only the length is checked, not the characters: an entry of 10 characters or fewer
            // is refused, while 11 or more goes to the server as typed.
            if (phone.length() <= 10) {
                UIUtil.toast(this, "请正确输入手机号码");
            } else {
                sendMsg(phone);
            }
        } else if (v.getId() == R.id.reset_password) {
            String sms = smsView.getText().toString();
            String password = passwordView.getText().toString();
            // All three fields must be non-empty; the phone number's length is not checked on this
            // path.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(sms) || TextUtils.isEmpty(password)) {
                UIUtil.toast(this, "请正确输入手机号码、验证码和新密码");
            } else if (password.length() < 6) {
                UIUtil.toast(this, "请输入6至16位的字母与数字的密码");
            } else {
                resetPassword(phone, sms, password);
            }
        }
    }

    private void sendMsg(String phone) {
        // Disabled before the request so a second tap cannot send another request while one is in
        // flight; success leaves it disabled for the countdown.
        sendMsg.setClickable(false);
        MKUserCenter.sendMsg(phone, "1", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                startTimer();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // A failed or errored send makes the button usable again at once, with no
                // countdown.
                sendMsg.setClickable(true);
                UIUtil.toast(ForgetPasswordActivity.this, mkBaseObject.getMsg());
            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                UIUtil.toast(ForgetPasswordActivity.this, getString(R.string.http_error));
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void startTimer() {
        sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
        sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
        // Counts down 60000 ms in 1000 ms ticks. The label shows whole seconds by integer
        // division, so 59400 ms left reads "剩余59s". The field is replaced on each call, but the
        // button stays disabled until onFinish, so only one countdown runs at a time.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendMsg.setText("剩余" + (millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Restores the look and clickability that startTimer and sendMsg took away.
                sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
                sendMsg.setTextColor(getResources().getColor(R.color.themeColor));
                sendMsg.setClickable(true);
                sendMsg.setText("获取验证码");
            }
        }.start();
    }

    private void resetPassword(String phone, String sms, String password) {
        showLoading(false);
        MKUserCenter.forgetPassword(phone, sms, password, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                UIUtil.toast(ForgetPasswordActivity.this, "密码重置成功");
                // Runs only after a successful reset. All three outcomes finish the activity, but
                // only success stores user data and announces the login.
                MKUserCenter.getUserInfo(new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        MKUserInfoResponse response = (MKUserInfoResponse) baseObject;
                        // The response is assumed to carry data and a user. The values are stored
                        // under the keys "user_name" and "selfCode".
                        MKStorage.setStringValue("user_name", response.getData().getUser().getUser_name());
                        MKStorage.setStringValue("selfCode", response.getData().getUser().getInvitation_code());
                        // Tells listeners that a login happened, passing the home fragment's tag.
                        EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        finish();
                    }

                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        finish();
                    }

                    @Override
                    public void onError() {
                        finish();
                    }
                });
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // On failure the form stays open with its input so the user can correct it and
                // retry.
                hideLoading();
                UIUtil.toast(ForgetPasswordActivity.this, mkBaseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(ForgetPasswordActivity.this, getString(R.string.http_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick/onFinish calls from touching the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
