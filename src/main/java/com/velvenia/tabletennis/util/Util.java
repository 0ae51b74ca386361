/*
 * Static helpers that check for an active network and fetch a video thumbnail over HTTP into a
 * bitmap.
 */
package com.velvenia.tabletennis.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        // The result is true whenever an active network is reported, whatever its type or
        // connected state.
        if(cm.getActiveNetworkInfo() != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                int type = networkInfo.getType();
            }
            result = true;
        }
        return result;
    }

    // Loads the medium-quality thumbnail of a YouTube video; returns null on failure.
    public static Bitmap downloadBitmap(String videoId) {
        Bitmap bitmap = null;
        try {
            // The id goes into the path unencoded.
            String url = "http://i1.ytimg.com/vi/" + videoId + "/mqdefault.jpg";
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The decoder can return null for unreadable data without throwing.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return  bitmap;
        } catch (IOException e) {

        }
        // Reached after an IOException, so this is null unless only closing the stream failed.
        return bitmap;
    }
}
