/*
 * Signs a user in either with an account and password or with a WeChat authorization code that
 * reaches this activity as a local broadcast; platformLogin offers a further path through
 * MKUserCenter.loginByPlatform. Text watchers on the two input fields enable the login button only
 * while both hold text, and a tap then runs phoneLogin, which classifies the account with
 * getLoginType, logs in and loads user info into MKStorage. Each successful path posts a
 * LoginEvent carrying loginContext, or HomeFragment.TAG when none was passed, and finishes the
 * activity. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.brilelia.lib.business.user.MKUserResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.UIUtil;

import java.util.regex.Pattern;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView login;
    private TextView register;
    private EditText phoneView;
    private EditText passwordView;
    private TextView forgetView;
    private ImageView password_view;
    private TextView weixinButton;
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private WaitingWeChatCodeReceiver receiver;
    /**
     * Tag of the page that asked for login, read from the "loginContext" extra. It is forwarded to
     * RegisterActivity and BindActivity and becomes the payload of LoginEvent; when it is null or
     * empty, events fall back to HomeFragment.TAG.
     */
    private String loginContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
        // getStringExtra gives null when the caller set no context; later checks use
        // TextUtils.isEmpty, so null and empty strings are handled the same way.
        if (getIntent() != null){
            loginContext = getIntent().getStringExtra("loginContext");
        }
        receiver = new WaitingWeChatCodeReceiver();
        // Listens only on the app-local broadcast bus, and only for the
        // "WE_CHAT_CODE_RESP_SUCCESS" action. The registration lasts until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("WE_CHAT_CODE_RESP_SUCCESS"));
    }

    private void initView() {
        login = (TextView) findViewById(R.id.login);
        register = (TextView) findViewById(R.id.register);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        forgetView = (TextView) findViewById(R.id.forget_password);
        password_view = (ImageView)findViewById(R.id.password_view);
        weixinButton = (TextView) findViewById(R.id.weixin_login);

        // The tag holds the toggle's state; onClick switches it between "hide_password" and
        // "show_password". Starting at "hide_password" makes the first tap reveal the password.
        password_view.setTag("hide_password");
        // When the package "com.tencent.mm" is not installed, both the WeChat button and its
        // parent layout are hidden, so the weixin_login click cannot be reached.
        if (!AndroidUtil.checkApkExist(this,"com.tencent.mm")){
            weixinButton.setVisibility(View.GONE);
            // 对应的View的父View添加visibility做判读
            findViewById(R.id.weixin_layout).setVisibility(View.GONE);
        }
        phoneView.requestFocus();
    }

    private void initListener() {
        register.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        password_view.setOnClickListener(this);

        // The login button gets no listener in initListener, so it stays inert until an edit
        // leaves both fields non-empty. Both watchers apply the same rule, so the button reacts to
        // edits in either field: with both filled, the activity becomes its listener and it turns
        // red; otherwise the listener is removed and the button is grey and not clickable.
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(phoneView.getText()) && !TextUtils.isEmpty(passwordView.getText())) {
                    login.setOnClickListener(LoginActivity.this);
                    login.setBackgroundResource(R.drawable.shape_ring_full_red);
                } else {
                    login.setClickable(false);
                    login.setOnClickListener(null);
                    login.setBackgroundResource(R.drawable.shape_full_gray);
                }
            }
        });


        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This is the same rule as in the phone watcher; the two must stay identical, or
                // the button state would depend on which field was edited last.
                if (!TextUtils.isEmpty(phoneView.getText()) && !TextUtils.isEmpty(passwordView.getText())) {
                    login.setOnClickListener(LoginActivity.this);
                    login.setBackgroundResource(R.drawable.shape_ring_full_red);
                } else {
                    login.setClickable(false);
                    login.setOnClickListener(null);
                    login.setBackgroundResource(R.drawable.shape_full_gray);
                }
            }
        });
    }

    /**
     * 手机号登陆
     */
    private void phoneLogin() {

        // The empty checks repeat the button's rule as a guard. After them, the account must be a
        // phone number (type 1) or an email (type 2); otherwise a toast is shown and no request is
        // sent.
        if (TextUtils.isEmpty(phoneView.getText())) {

            UIUtil.toast(this, "请输入用户名");
        } else if (TextUtils.isEmpty(passwordView.getText())) {

            UIUtil.toast(this, "请输入密码");
        } else {

            int type = getLoginType(phoneView.getText().toString());

            if (type == -1) {
                UIUtil.toast(this,"请正确输入用户账号");
                return;
            }

            // The spinner covers the login call; each callback of login hides it again.
            showLoading(false);
            MKUserCenter.login(phoneView.getText().toString(), passwordView.getText().toString(), type, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    LoginActivity.this.hideLoading();
                    // A successful login does not finish the screen yet. User info is fetched
                    // next, and its user name and invitation code are stored under "user_name" and
                    // "selfCode" before the LoginEvent is posted.
                    MKUserCenter.getUserInfo(new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject baseObject) {
                            MKUserInfoResponse response = (MKUserInfoResponse) baseObject;
                            MKStorage.setStringValue("user_name", response.getData().getUser().getUser_name());
                            MKStorage.setStringValue("selfCode", response.getData().getUser().getInvitation_code());
                            L.d("user_name: " + MKStorage.getStringValue("user_name", ""));

                            // Example: when opened from the cart tab, loginContext is
                            // ShopCartFragment.TAG, so MainActivity's event handler selects the
                            // cart again, this time with the user logged in.
                            if (!TextUtils.isEmpty(loginContext)) {
                                EventBus.getDefault().post(new LoginEvent(loginContext));
                            } else {
                                EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                            }
                            finish();
                        }

                        // If fetching user info fails or errors, the activity is not finished;
                        // only a toast is shown.
                        @Override
                        public void onFail(MKBaseObject baseObject) {
                            UIUtil.toast(LoginActivity.this, baseObject.getMsg());
                        }

                        @Override
                        public void onError() {
                            UIUtil.toast(LoginActivity.this,getResources().getString(R.string.http_error));
                        }
                    } );
                }

                // Unlike onError, a failed login only removes the spinner and shows no toast.
                @Override
                public void onFail(MKBaseObject baseObject) {
                    LoginActivity.this.hideLoading();
                }

                @Override
                public void onError() {
                    LoginActivity.this.hideLoading();
                    UIUtil.toast(LoginActivity.this,getResources().getString(R.string.http_error));
                }
            });
        }

    }

    /**
     * 其他平台登录
     *
     * @param type
     */
    private void platformLogin(final Activity activity, final MKUserCenter.Type type) {
        showLoading(false);
        MKUserCenter.loginByPlatform(activity, type, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                LoginActivity.this.hideLoading();
                if (!TextUtils.isEmpty(loginContext)){
                    EventBus.getDefault().post(new LoginEvent(loginContext));
                }else {
                    EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                }
                finish();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                LoginActivity.this.hideLoading();
            }

            @Override
            public void onError() {
                LoginActivity.this.hideLoading();
                UIUtil.toast(activity, getResources().getString(R.string.http_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_view:
                // The toggle is driven by the tag. After the input type changes, setSelection puts
                // the cursor back at the end of the text. Example: with the tag "hide_password", a
                // tap switches to a visible-password type, shows the visible icon and sets the tag
                // to "show_password".
                if ("hide_password".equals(v.getTag())){
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordView.setSelection(passwordView.getText().length());
                    password_view.setImageResource(R.drawable.password_visible);
                    password_view.setTag("show_password");
                }else if("show_password".equals(v.getTag())){
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordView.setSelection(passwordView.getText().length());
                    password_view.setImageResource(R.drawable.password_invisible);
                    password_view.setTag("hide_password");
                }
                break;
            case R.id.login:
                phoneLogin();
                break;
            case R.id.register:
                // loginContext is forwarded to RegisterActivity, and this activity finishes so it
                // is not left on the back stack.
                Intent intent = new Intent(this,RegisterActivity.class);
                intent.putExtra("loginContext",loginContext);
                startActivity(intent);
                finish();
                break;
            case R.id.forget_password:
                // Unlike the register path, no loginContext is passed to ForgetPasswordActivity.
                startActivity(new Intent(this,ForgetPasswordActivity.class));
                finish();
                break;
            case R.id.weixin_login:

                // Sends a WeChat authorization request with the "snsapi_userinfo" scope and the
                // app id from resources. This method does not handle the result; the code that
                // WaitingWeChatCodeReceiver consumes reaches this activity only as a broadcast.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                IWXAPI api = WXAPIFactory.createWXAPI(this,getString(R.string.wx_app_id));
                api.sendReq(req);
                break;
        }
    }


    /**
     * Exchanges the broadcast's "code" extra for a login through loginByWx. A bind mark of 1
     * counts as a finished login and posts the LoginEvent; any other value opens BindActivity and
     * passes loginContext along. On success this activity finishes in either case.
     */
    class WaitingWeChatCodeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, Intent intent) {
            LoginActivity.this.showLoading(false);
            MKUserCenter.loginByWx(intent.getStringExtra("code"), new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    LoginActivity.this.hideLoading();
                    MKUserResponse response = (MKUserResponse) baseObject;
                    if (response.getData().getBind_mark() == 1){
                        if (!TextUtils.isEmpty(loginContext)){
                            EventBus.getDefault().post(new LoginEvent(loginContext));
                        }else {
                            EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        }

                    }else {
                        Intent intent = new Intent(LoginActivity.this,BindActivity.class);
                        intent.putExtra("loginContext",loginContext);
                        startActivity(intent);
                    }
                    finish();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    LoginActivity.this.hideLoading();
                }

                @Override
                public void onError() {
                    LoginActivity.this.hideLoading();
                    UIUtil.toast(context, getResources().getString(R.string.http_error));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when onCreate never reached the registration.
        if (receiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Returns 1 for a phone number, 2 for an email and -1 otherwise; phoneLogin passes 1 or 2 to
     * MKUserCenter.login as the account type.
     */
    private int getLoginType(String keyword){
        // Anchored at both ends: exactly 11 digits, starting with 1, with a second digit of 3, 4,
        // 5, 7 or 8. Example: "13812345678" gives 1, while "12812345678" fails this pattern.
        String phoneRegEx  = "^1[34578]\\d{9}$";
        Pattern phonePat = Pattern.compile(phoneRegEx);
        String emailRegEx  = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern emailPat = Pattern.compile(emailRegEx);

        if (phonePat.matcher(keyword).find()){
            return 1;
        }else if (emailPat.matcher(keyword).find()){
            return 2;
        }else{
            return -1;
        }
    }
}
