/*
 * Registers a new account from a phone number, password and SMS code, then loads the user's
 * profile and closes the screen. Three text watchers keep the register button active only while
 * all three fields hold text, and onClick checks lengths before it calls register or sendMsg. A
 * successful SMS request starts a one-second Timer. Its ticks post UI updates through the handler,
 * counting down on the send button and then re-enabling it, with timerIndex shared between ticks
 * and initTimer. After registration, getUserInfo stores the user name and posts a LoginEvent
 * carrying loginContext, or HomeFragment.TAG when loginContext is empty.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView register;
    private EditText phoneView;
    private EditText passwordView;
    private ImageView password_view;
    private EditText smsView;
    private TextView sendMsg;
    /**
     * Passed back inside the LoginEvent after a successful registration; when it is null or empty,
     * HomeFragment.TAG is sent instead.
     */
    private String loginContext;
    private Timer timer;
    /**
     * Seconds left on the resend countdown. Each timer tick decrements it, and it is put back to
     * 60 when it reaches 0.
     */
    private int timerIndex = 60;
    /**
     * Created during field initialisation on the main thread, so Runnables posted from the Timer's
     * background thread run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initListener();

        // The extra is optional; without it loginContext stays null and the home tab is used after
        // success.
        if (getIntent() != null) {
            loginContext = getIntent().getStringExtra("loginContext");
        }
    }

    private void initView() {
        register = (TextView) findViewById(R.id.regist);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        password_view = (ImageView) findViewById(R.id.password_view);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        // The tag holds the visibility state that onClick reads, so the first tap on the eye icon
        // switches the field to visible text.
        password_view.setTag("hide_password");
    }

    private void initListener() {
        sendMsg.setOnClickListener(this);
        password_view.setOnClickListener(this);
        // All three watchers apply the same check. If any field is empty, the register button
        // turns gray and loses its listener, so taps do nothing. Once all three fields hold text,
        // the listener comes back, and setting a listener makes the view clickable again, undoing
        // setClickable(false).
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void afterTextChanged(Editable s) {
                // For example, with phone and password filled but the SMS field empty, the button
                // stays gray; typing one digit of the code turns it red.
                if (TextUtils.isEmpty(phoneView.getText()) || TextUtils.isEmpty(passwordView.getText())
                        || TextUtils.isEmpty(smsView.getText())) {
                    register.setClickable(false);
                    register.setOnClickListener(null);
                    register.setBackgroundResource(R.drawable.shape_full_gray);
                } else {
                    register.setOnClickListener(RegisterActivity.this);
                    register.setBackgroundResource(R.drawable.shape_ring_full_red);
                }
            }
        });
        // Same rule as the phone watcher, so editing any one field re-checks all three.
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneView.getText()) || TextUtils.isEmpty(passwordView.getText())
                        || TextUtils.isEmpty(smsView.getText())) {
                    register.setClickable(false);
                    register.setOnClickListener(null);
                    register.setBackgroundResource(R.drawable.shape_full_gray);
                } else {
                    register.setOnClickListener(RegisterActivity.this);
                    register.setBackgroundResource(R.drawable.shape_ring_full_red);
                }
            }
        });
        // Third copy of the rule, covering edits to the SMS code field.
        smsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneView.getText()) || TextUtils.isEmpty(passwordView.getText())
                        || TextUtils.isEmpty(smsView.getText())) {
                    register.setClickable(false);
                    register.setOnClickListener(null);
                    register.setBackgroundResource(R.drawable.shape_full_gray);
                } else {
                    register.setOnClickListener(RegisterActivity.this);
                    register.setBackgroundResource(R.drawable.shape_ring_full_red);
                }
            }
        });
    }

    /**
     * Sends the phone, password and SMS code as typed; the fourth argument is passed as null.
     */
    private void register() {
        // Loading is shown before the request and hidden in each of the three registration
        // outcomes.
        showLoading(false);
        MKUserCenter.register(phoneView.getText().toString(), passwordView.getText().toString(),
                smsView.getText().toString(), null, new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject mkBaseObject) {
                        hideLoading();

                        // Chained inside onSuccess, so the profile is requested only after
                        // registration succeeds; loading is already hidden while this second
                        // request runs.
                        MKUserCenter.getUserInfo(new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject mkBaseObject) {
                                MKUserInfoResponse userInfoResponse = (MKUserInfoResponse)mkBaseObject;
                                // The user name is saved before the event is posted, so it is
                                // already in storage when LoginEvent subscribers run.
                                MKStorage.setStringValue("user_name", userInfoResponse.getData().getUser().getUser_name());
                                if (!TextUtils.isEmpty(loginContext)) {
                                    EventBus.getDefault().post(new LoginEvent(loginContext));
                                } else {
                                    EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                                }
                                // The only path that closes this screen.
                                finish();
                            }

                            // If the profile fetch fails, its failure is shown; the screen stays open
                            // and no login event is posted, even though registration succeeded.
                            @Override
                            public void onFail(MKBaseObject mkBaseObject) {
                                UIUtil.toast(RegisterActivity.this, mkBaseObject.getMsg());
                            }

                            @Override
                            public void onError() {
                                // A network error during the profile fetch leaves the screen open,
                                // as onFail does.
                                UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
                            }
                        });
                    }

                    @Override
                    public void onFail(MKBaseObject mkBaseObject) {
                        // A business failure shows the server's message, e.g. a wrong SMS code.
                        hideLoading();
                        UIUtil.toast(RegisterActivity.this, mkBaseObject.getMsg());
                    }

                    @Override
                    public void onError() {
                        hideLoading();
                        UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
                    }
                });
    }

    public void sendMsg() {
        // Disabled before the request so another tap cannot send a second code while one is
        // pending. onFail and onError re-enable it; onSuccess leaves it disabled until the
        // countdown ends.
        sendMsg.setClickable(false);
        MKUserCenter.sendMsg(phoneView.getText().toString(), "1", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                initTimer();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                sendMsg.setClickable(true);
            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
            }
        });
    }

    public void initTimer() {
        // Each call creates a new Timer that ticks at once and then every 1000 ms on its own
        // background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The runnable shows the value tested here, copied before the decrement below.
                final int left = timerIndex;
                // Starting from 60, the ticks show 60, 59 and so on down to 1 over the first 60
                // seconds. The 61st tick sees 0, restores the button and stops the timer.
                if (timerIndex > 0) {
                    handler.post(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
                            sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
                            sendMsg.setText("剩余" + String.valueOf(left) + "s");
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            // This end-of-countdown path is the one place the button is made
                            // clickable after a successful send, and it runs on the UI thread
                            // through the handler.
                            sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
                            sendMsg.setTextColor(getResources().getColor(R.color.themeColor));
                            sendMsg.setClickable(true);
                            sendMsg.setText("获取验证码");
                        }
                    });
                    // Reset to 60 and skip the decrement below, so a later initTimer starts from 60.
                    timerIndex = 60;
                    // Cancelling from inside run stops further ticks; the return ends the current
                    // one.
                    timer.cancel();
                    return;
                }
                timerIndex--;
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // Register input is checked in order: any empty field first, then a password shorter than
        // 6 characters. No upper length limit is checked here.
        if (v == register) {
            if (phoneView.getText().toString().equals("") || smsView.getText().toString().equals("")
                    || passwordView.getText().toString().equals("")) {
                UIUtil.toast(this, "请正确输入注册信息");
            } else if (passwordView.getText().toString().length() < 6) {
                UIUtil.toast(this, "请输入6至16位的字母与数字的密码");
            } else {
                register();
            }
        } else if (v == sendMsg) {
            // The phone number needs at least 11 characters. Ten or fewer, including empty, shows
            // an error toast instead of requesting a code.
            if (phoneView.getText().toString().equals("") || (phoneView.getText().toString().length() <= 10)) {
                UIUtil.toast(this, "请正确输入手机号码");
            } else {
                sendMsg();
            }
        } else if (v.getId() == R.id.password_view) {
            if ("hide_password".equals(v.getTag())) {
                passwordView.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordView.setSelection(passwordView.getText().length());//将光标移至文字末尾
                password_view.setImageResource(R.drawable.password_visible);
                password_view.setTag("show_password");
            } else if ("show_password".equals(v.getTag())) {
                passwordView.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordView.setSelection(passwordView.getText().length());//将光标移至文字末尾
                password_view.setImageResource(R.drawable.password_invisible);
                password_view.setTag("hide_password");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code was ever sent. Otherwise cancelling stops any running
        // countdown, so no more updates are posted for this destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
