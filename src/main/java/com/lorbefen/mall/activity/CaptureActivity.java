package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorbefen.mall.R;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 扫一扫。替身界面：不用摄像头，由用户输入扫到的内容，确定后按链接打开。
 */
public class CaptureActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText captureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        captureText = (EditText) findViewById(R.id.capture_text);
        findViewById(R.id.capture_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String url = captureText.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            UIUtil.toast(this, "请输入扫描内容");
            return;
        }
        Nav.from(this).toUri(url);
        finish();
    }
}
