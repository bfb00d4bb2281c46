/*
 * Shows the settings screen: a three-item list that opens feedback, message and about pages by
 * URL, a row that starts a version update check, and a logout button behind a confirmation dialog.
 * Tapping the title seven times within two seconds opens a debug URL dialog. Confirming logout
 * fires a server logout without waiting for its result. It then clears the token and local user
 * data and opens MainActivity with the home tab tag.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.SettingAdapter;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.model.Setting;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.DebugUrlDialog;
import com.lorbefen.mall.utils.UpdateVersion;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseFragmentActivity {
    private List<Setting> settingList = new ArrayList<>();
    private ListView listView;
    private SettingAdapter adapter;
    private TextView logoutView;
    private RelativeLayout updateLayout;
    private Dialog logoutDialog;
    /**
     * Uptime stamps of the last seven title taps, oldest at index 0, used as a sliding window by
     * the title click listener.
     */
    long[] time = new long[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();
        initDialog();
    }

    private void initView() {
        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        logoutView = (TextView) findViewById(R.id.logout);
        listView = (ListView) findViewById(R.id.setting_list);
        settingList.add(new Setting("意见反馈", R.drawable.feedback));
        settingList.add(new Setting("我的消息", R.drawable.message));
        settingList.add(new Setting("关于", R.drawable.about));
        adapter = new SettingAdapter(this, settingList);
        listView.setAdapter(adapter);
    }

    private void initListener() {
        findViewById(R.id.setting_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts every entry one slot left, dropping the oldest, and records this tap in
                // the last slot. If the oldest of the seven is within 2000 ms of now, all seven
                // taps fell inside two seconds. For example, taps at 1000, 1200 and so on up to
                // 2200 ms compare 1000 against 200 and open the dialog. An eighth tap at 3500
                // compares 1200 against 1500 and does not.
                System.arraycopy(time, 1, time, 0, time.length - 1);
                time[time.length - 1] = SystemClock.uptimeMillis();
                if (time[0] >= SystemClock.uptimeMillis() - 2000) {
                    new DebugUrlDialog(SettingActivity.this).show();
                }
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateVersion(SettingActivity.this).update();
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initDialog runs in onCreate, so the dialog already exists by the time this
                // button can be tapped.
                if (logoutDialog != null) {
                    logoutDialog.show();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order the items were added in initView; any other position
                // does nothing.
                switch (position) {
                    case 0:
                        Nav.from(SettingActivity.this).toUri(CompanyConfiguration.getInstance().getUrlFeedBack());
                        break;
                    case 1:
                        Nav.from(SettingActivity.this).toUri(CompanyConfiguration.getInstance().getUrlMessage());
                        break;
                    case 2:
                        Nav.from(SettingActivity.this).toUri(CompanyConfiguration.getInstance().getUrlAbout());
                        break;
                }
            }
        });
    }

    private void initDialog() {
        // Builds the dialog only once; when it already exists, the call returns without rebuilding
        // it.
        if (logoutDialog == null) {
            logoutDialog = new Dialog(this, R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            TextView tvLabel = (TextView) view.findViewById(R.id.pay_type_label);
            tvLabel.setText("确定退出吗？");
            logoutDialog.setContentView(view);
            logoutDialog.setCancelable(true);
            logoutDialog.setCanceledOnTouchOutside(true);
            // The first button only dismisses the dialog; the second performs the logout.
            Button buttonOne = (Button) logoutDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            Button buttonTwo = (Button) logoutDialog.findViewById(R.id.method_two);
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server logout's callbacks are empty, and the local clearing below runs
                    // at once without waiting for the response.
                    MKUserCenter.logout(new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject mkBaseObject) {
                        }

                        @Override
                        public void onFail(MKBaseObject mkBaseObject) {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    MKUserCenter.clearToken();
                    // The user name and self code are overwritten with a single space rather than
                    // removed.
                    MKStorage.setStringValue("user_name", " ");
                    MKStorage.setStringValue("selfCode", " ");
                    // Resets the stored cart count to 0 and passes null as the push alias.
                    DataUtil.setCartNum(SettingActivity.this, 0);
                    JPushUtil.setAlias(SettingActivity.this, null);
                    // Leads back to the main screen on the home tab. The dialog is dismissed; this
                    // activity is not finished here.
                    logoutDialog.dismiss();
                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                    intent.putExtra("tag", HomeFragment.TAG);
                    startActivity(intent);
                }
            });
        }
    }
}
