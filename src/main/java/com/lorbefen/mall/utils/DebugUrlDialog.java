/*
 * A cancelable dialog for choosing the base http and https URLs the app uses, saved in the
 * "url_setting" preferences under "base_url" and "base_https_url". The constructor inflates the
 * layout, injects the annotated views and checks the radio button that matches the saved http URL.
 * Picking one of the three preset buttons saves its URL pair through applyUrl and closes the
 * dialog at once. Picking any other button shows the edit fields and the ok button, whose handler
 * saves the typed pair instead. applyUrl stores the pair, calls MKUrl's processUrl reflectively,
 * then asks MKNetworkWrap for a new session token.
 */
package com.lorbefen.mall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DebugUrlDialog extends Dialog {

    /**
     * Fields marked with ViewInject are filled by InjectUtils.injectViews in the constructor; they
     * are null until that call, so every use of them has to come after it.
     */
    @ViewInject(R.id.edit_http)
    private EditText http_ed;
    @ViewInject(R.id.edit_https)
    private EditText https_ed;
    @ViewInject(R.id.ok)
    private Button ok;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Kept for applyUrl, which needs a Context for the preferences and as the argument passed to
     * processUrl.
     */
    private Context context;

    public DebugUrlDialog(final Context context) {
        super(context, R.style.dialog_loaing);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_url_setting, null);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        InjectUtils.injectViews(this, view);
        // These defaults apply when nothing has been saved yet; the http default equals the online
        // preset, so a first run shows online checked.
        final SharedPreferences setting = context.getSharedPreferences("url_setting", Context.MODE_PRIVATE);
        final String http = setting.getString("base_url", "http://api.shop.example");
        final String https = setting.getString("base_https_url", "https://api.shop.example");
        // The radio button is picked by matching only the stored http URL; any value other than
        // the three presets shows both edit fields with the stored values, and the ok button.
        switch (http) {
            case "http://192.168.31.181:8090":
                radioGroup.check(R.id.test);
                break;
            case "http://203.0.113.10":
                radioGroup.check(R.id.yufa);
                break;
            case "http://api.shop.example":
                radioGroup.check(R.id.online);
                break;
            default:
                radioGroup.check(R.id.write);
                ok.setVisibility(View.VISIBLE);
                http_ed.setVisibility(View.VISIBLE);
                http_ed.setText(http);
                https_ed.setVisibility(View.VISIBLE);
                https_ed.setText(https);
                break;
        }
        // The listener is attached only after the initial check above, so restoring the saved
        // choice does not itself fire applyUrl and dismiss the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.online:
                        applyUrl("http://api.shop.example", "https://api.shop.example");
                        dismiss();
                        break;
                    case R.id.test:
                        applyUrl("http://192.168.31.181:8090", "http://192.168.31.181:8090");
                        dismiss();
                        break;
                    case R.id.yufa:
                        applyUrl("http://203.0.113.10", "http://203.0.113.10");
                        dismiss();
                        break;
                    // Refills the fields with the values read when the dialog was built, not with
                    // text typed earlier in this dialog.
                    default:
                        ok.setVisibility(View.VISIBLE);
                        http_ed.setVisibility(View.VISIBLE);
                        http_ed.setText(http);
                        https_ed.setVisibility(View.VISIBLE);
                        https_ed.setText(https);
                        break;
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = http_ed.getText().toString();
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;

                String url_https = https_ed.getText().toString();
                if (!url_https.startsWith("http://") && !url_https.startsWith("https://"))
                    url_https = "http://" + url_https;

                applyUrl(url, url_https);
                dismiss();
            }
        });
    }

    /**
     * SharedPreferences.apply updates the in-memory values at once and writes to disk in the
     * background, so the saved pair is already readable when processUrl runs next. processUrl is a
     * declared method of MKUrl reached through setAccessible and invoked with a null receiver. Any
     * reflection failure is only printed, and the token refresh below still runs.
     */
    void applyUrl(String http, String https) {
        context.getSharedPreferences("url_setting", Context.MODE_PRIVATE)
                .edit()
                .putString("base_url", http)
                .putString("base_https_url", https)
                .apply();
        try {
            Method method = MKUrl.class.getDeclaredMethod("processUrl", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The token is saved only when the response code equals MKResponseCode.SUCCESS; onError
        // does nothing, so a failed refresh leaves the stored token unchanged.
        MKNetworkWrap.getInstance().refreshSessionToken(new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKNetworkWrap.MKSessionResponse mkSessionResponse = MKNetworkWrap.MKSessionResponse.parseModel(
                        jsonObject.toString(), MKNetworkWrap.MKSessionResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkSessionResponse.getCode())) {
                    // 持久保存session_token
                    MKNetworkWrap.getInstance().saveSessionToken(mkSessionResponse.getData().getSession_token());
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
