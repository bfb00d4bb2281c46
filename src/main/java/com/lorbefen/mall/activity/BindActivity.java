/*
 * Binds a phone number, password and SMS code to the current account. Three text watchers enable
 * the bind button only while all three fields are filled. onClick validates the input and then
 * calls either sendMsg or bind. sendMsg starts a 60-second resend countdown, driven by a Timer and
 * posted back through the handler. bind posts a LoginEvent and finishes on success. isBinded links
 * bind and onDestroy: if the screen is destroyed before a successful bind, onDestroy clears the
 * token and stored user data and opens MainActivity on the home tab.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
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
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.utils.DataUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BindActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText phoneView;
	private EditText passwordView;
	private ImageView password_view;
	private EditText smsView;
	private TextView sendMsg;
	private TextView bind;
	/**
	 * Seconds left in the resend countdown. The timer task counts it down from 60 to 0 and sets it
	 * back to 60 when the countdown ends.
	 */
	private int timerIndex = 60;
	private Timer timer;
	/**
	 * Created on the thread that constructs the activity, so runnables posted from the Timer
	 * thread run on that thread and may touch the views.
	 */
	private Handler handler = new Handler();
	/**
	 * Tag carried by the LoginEvent after a successful bind. When the extra is absent or empty,
	 * HomeFragment.TAG is used instead.
	 */
	private String loginContext;
	/**
	 * Set only in bind's success callback, before finish(). onDestroy reads it to decide whether
	 * to run the logout branch.
	 */
	private boolean isBinded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		initView();
		initListener();
		// loginContext stays null when the intent has no such extra.
		if(getIntent() != null)
			loginContext = getIntent().getStringExtra("loginContext");
	}


	private void initView() {
		bind = (TextView) findViewById(R.id.regist);
		phoneView = (EditText) findViewById(R.id.phone);
		passwordView = (EditText) findViewById(R.id.password);
		password_view = (ImageView) findViewById(R.id.password_view);
		smsView = (EditText) findViewById(R.id.sms_text);
		sendMsg = (TextView) findViewById(R.id.send_msg);
		// onClick toggles on this tag, so it starts as hide_password and the first tap shows the
		// password.
		password_view.setTag("hide_password");
	}

	private void initListener() {
		sendMsg.setOnClickListener(this);
		password_view.setOnClickListener(this);
		phoneView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The bind button gets a click listener only while all three fields are
				// non-empty. The same check is repeated in each field's watcher, so typing in any
				// field re-evaluates it.
				if (!TextUtils.isEmpty(phoneView.getText())
						&& !TextUtils.isEmpty(passwordView.getText())
						&& !TextUtils.isEmpty(smsView.getText())) {
					bind.setOnClickListener(BindActivity.this);
					bind.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					bind.setClickable(false);
					bind.setOnClickListener(null);
					bind.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});
		passwordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(phoneView.getText())
						&& !TextUtils.isEmpty(passwordView.getText())
						&& !TextUtils.isEmpty(smsView.getText())) {
					bind.setOnClickListener(BindActivity.this);
					bind.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					bind.setClickable(false);
					bind.setOnClickListener(null);
					bind.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});
		smsView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(phoneView.getText())
						&& !TextUtils.isEmpty(passwordView.getText())
						&& !TextUtils.isEmpty(smsView.getText())) {
					bind.setOnClickListener(BindActivity.this);
					bind.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					bind.setClickable(false);
					bind.setOnClickListener(null);
					bind.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});
	}

	/**
	 * Shows the loading view and sends the three field values, with the fourth argument as an
	 * empty string. Every callback hides the loading view, and only success leaves the screen.
	 */
	private void bind() {
		showLoading(false);
		MKUserCenter.bind(phoneView.getText().toString(), passwordView
				.getText().toString(), smsView.getText().toString(), "",
				new MKBusinessListener() {
					@Override
					public void onSuccess(MKBaseObject baseObject) {
						// Must be set before finish() so that onDestroy skips the logout branch.
						isBinded = true;
						hideLoading();
						if(!TextUtils.isEmpty(loginContext)){
							EventBus.getDefault().post(new LoginEvent(loginContext));
						}else{
							EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
						}
						finish();
					}

					@Override
					public void onFail(MKBaseObject baseObject) {
						hideLoading();
						UIUtil.toast(BindActivity.this, baseObject.getMsg());
					}

					@Override
					public void onError() {
						hideLoading();
						UIUtil.toast(BindActivity.this,
								getString(R.string.http_error));
					}
				});
	}

	public void sendMsg() {
		// Disabled while the request is in flight. Failure and error re-enable it, while success
		// leaves it disabled until the countdown restores it.
		sendMsg.setClickable(false);
		MKUserCenter.sendMsg(phoneView.getText().toString(), "1",
				new MKBusinessListener() {
					@Override
					public void onSuccess(MKBaseObject baseObject) {
						initTimer();
					}

					@Override
					public void onFail(MKBaseObject baseObject) {
						sendMsg.setClickable(true);
					}

					@Override
					public void onError() {
						sendMsg.setClickable(true);
						com.lorbefen.mall.utils.UIUtil.toast(BindActivity.this,
								getString(R.string.http_error));
					}
				});
	}

	/**
	 * Schedules a task with no delay and a one-second period on the Timer's background thread, and
	 * view updates go through handler. Trace: ticks 0 to 59 show 60s down to 1s, and tick 60 finds
	 * timerIndex at 0, restores the button and stops. Each call replaces the timer field with a
	 * new Timer.
	 */
	public void initTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Runnable shows the value of this check, copied before the decrement below.
				final int left = timerIndex;
				if (timerIndex > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
							sendMsg.setTextColor(getResources().getColor(
									R.color.default_gray_9));
							sendMsg.setText("剩余" + String.valueOf(left)
									+ "s");
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
							sendMsg.setTextColor(getResources().getColor(
									R.color.themeColor));
							sendMsg.setClickable(true);
							sendMsg.setText("获取验证码");
						}
					});
					// Reset before cancel and skip the decrement below, so the next countdown
					// starts from 60.
					timerIndex = 60;
					timer.cancel();
					return;
				}
				timerIndex--;
			}
		}, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		if (v == bind) {
			// Empty fields give one message and a password shorter than 6 characters gives
			// another. bind runs only when both checks pass.
			if (phoneView.getText().toString().equals("")
					|| smsView.getText().toString().equals("")
					|| passwordView.getText().toString().equals("")) {
				com.lorbefen.mall.utils.UIUtil.toast(this, "请正确输入注册信息");
			} else if (passwordView.getText().toString().length() < 6) {
				com.lorbefen.mall.utils.UIUtil.toast(this, "请输入6至16位的字母与数字的密码");
			} else {
				bind();
			}
		} else if (v == sendMsg) {
			// A phone number of 10 characters or fewer is rejected, so at least 11 are needed
			// before a code is requested.
			if (phoneView.getText().toString().equals("")
					|| phoneView.getText().toString().length() <= 10) {
				com.lorbefen.mall.utils.UIUtil.toast(this, "请正确输入手机号码");
			} else {
				sendMsg();
			}
		} else if (v.getId() == R.id.password_view) {
			// Each branch swaps the input type, the icon and the tag together, so the tag always
			// names the current state and the next tap flips it.
			if ("hide_password".equals(v.getTag())) {
				passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordView.setSelection(passwordView.getText().length());
				password_view.setImageResource(R.drawable.password_visible);
				password_view.setTag("show_password");
			} else if ("show_password".equals(v.getTag())) {
				passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				passwordView.setSelection(passwordView.getText().length());
				password_view.setImageResource(R.drawable.password_invisible);
				password_view.setTag("hide_password");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its task no longer posts view updates for this screen.
		if (timer != null)
			timer.cancel();
		// Leaving without a successful bind clears the session. The token is cleared, the stored
		// user name is set to a single space, the cart count is zeroed, the push alias is emptied,
		// and MainActivity opens on the home tab.
		if(!isBinded){
			MKUserCenter.clearToken();
			MKStorage.setStringValue("user_name", " ");
			DataUtil.setCartNum(this, 0);
			JPushUtil.setAlias(this, "");
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tag", HomeFragment.TAG);
			startActivity(intent);
		}
	}

}
