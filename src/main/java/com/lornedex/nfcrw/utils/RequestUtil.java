/*
 * Builds the request as the configured URL plus ?id= and the URL-encoded id, reads the JSON body
 * with Gson and takes its visible field. Each call starts one thread and posts exactly one result,
 * false on any exception, through a handler on the main looper.
 */
package com.lornedex.nfcrw.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParser;
import com.lornedex.nfcrw.MyApplication;
import com.lornedex.nfcrw.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestUtil {

    public interface Callback {
        void onResult(boolean visible);
    }

    /**
     * 请求广告控制服务器（地址见 R.string.ad_control_url），该广告位是否显示广告。
     * 请求在子线程里发出，结果回到主线程；服务器连不上或答复不对时按不显示处理。
     */
    public static void AdControlVisible(final String id, final Callback callback) {
        final String url = MyApplication.getAppContext().getString(R.string.ad_control_url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean visible = false;
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(url + "?id=" + URLEncoder.encode(id, "UTF-8")).openConnection();
                // Each connect and each read is bounded to 5 s, so a silent server ends in an
                // exception and a false result.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    // An HTTP error status makes getInputStream throw, and a body without a
                    // visible field makes get return null and getAsBoolean throw; both reach the
                    // catch and leave false.
                    visible = JsonParser.parseReader(reader).getAsJsonObject().get("visible").getAsBoolean();
                }
            } catch (Exception e) {
                Log.e("RequestUtil", "AdControlVisible: " + e);
            }
            // Copied to a final local because the lambda may capture only effectively final
            // variables.
            final boolean result = visible;
            // Posting to the main looper lets the callback touch views directly.
            mainHandler.post(() -> callback.onResult(result));
        }).start();
    }
}
