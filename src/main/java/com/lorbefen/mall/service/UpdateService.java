/*
 * Asks the server about the app version. The current version name goes as the "version" parameter
 * to the update URL from CompanyConfiguration, and the parsed Version reaches the listener from
 * MKNetwork's success callback.
 */
package com.lorbefen.mall.service;

import android.content.Context;

import com.brilelia.lib.foundation.network.MKNetwork;
import com.google.gson.Gson;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.model.Version;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the version JSON (its "data" object, or the whole reply) and hands it on as a Version.
 * Nothing is called back on a failure.
 */
public class UpdateService {

    public interface VersionListener {
        void getVersion(Version version);
    }

    public static void updateVersion(Context context, String versionName, final VersionListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", versionName);
        MKNetwork.getInstance().get(CompanyConfiguration.getInstance().getUrlUpdate(), params,
                new MKNetwork.NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // optJSONObject yields null when "data" is absent or is not an object, and
                        // the whole reply is then mapped instead; Gson leaves Version fields with
                        // no matching key untouched.
                        JSONObject data = jsonObject.optJSONObject("data");
                        Version version = new Gson().fromJson((data != null ? data : jsonObject).toString(), Version.class);
                        listener.getVersion(version);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
}
