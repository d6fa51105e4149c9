/*
 * Loads the tracking service sign-in page in a WebView and watches each navigation for a redirect
 * carrying an access token. When one appears, the token is saved to shared preferences, passed to
 * MainActivity as the "token" extra, and posted to "token/login" on a background thread; on
 * success that thread stores the resource id and session id. Without a connection the screen shows
 * a message and closes.
 */
package com.is.wenktag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.is.wenktag.models.RequestResponse;
import com.is.wenktag.models.StaticThings;

public class LoginActivity extends AppCompatActivity {

    public WebView wv;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_web_view);

        wv = findViewById(R.id.webview);
        WebViewClient wvc = new WebViewClient (){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep the access token out of the log
                Log.d("URLS", url.contains("access_token") ? "access_token redirect" : url);
                // Any URL containing "access_token" counts as the redirect; returning true below
                // stops the WebView from loading that URL itself.
                if (url.contains("access_token")) {
                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                    // The start index adds 13, the length of "access_token=", so the cut begins at
                    // the token's first character; for "...#access_token=abc..." it starts at "a".
                    // Exactly 72 characters are then kept, and substring throws if fewer remain.
                    final String finalToken = url.substring(url.indexOf("access_token=") + 13).substring(0, 72);
                    mainIntent.putExtra("token", finalToken);

                    SharedPreferences.Editor editor = getSharedPreferences(StaticThings.MY_PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("token", finalToken);
                    editor.apply();

                    // MainActivity is started right after this thread is launched, without waiting
                    // for it, so the resourceId and sid entries may be written after MainActivity
                    // is already running.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String tokenjs = "{\"token\":\"" + finalToken + "\"}";
                            RequestResponse rs = StaticThings.httpRequest("token/login", tokenjs);
                            if (rs.getPostResults()) {
                                SharedPreferences.Editor editor = getSharedPreferences(StaticThings.MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putLong("resourceId", StaticThings.resourceID);
                                editor.putString("sid", StaticThings.sid);
                                editor.apply();
                            }
                        }
                    }).start();

                    startActivity(mainIntent);
                    return true;
                } else if (url.equals("http://tracking.tracker.example/login.html?&client_id=CLIENT_ID_PLACEHOLDER&redirect_uri=http://tracking.tracker.example/login_simple.html&access_type=0x400&activation_time=0&duration=0&response_type=token&flags=0x7")) {
                }
                // Returning false lets the WebView load every URL that is not the token redirect.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // After each page load, runs script that hands the markup of the whole html
                // element, wrapped in html tags, to HtmlViewer.showHTML.
                wv.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                Log.d("URLS", url);
            }
        };
        wv.setWebViewClient(wvc);

        if (StaticThings.isOnline(this)) {
            wv.loadUrl(StaticThings.SIGNIN_PATH + "login.html?&client_id=CLIENT_ID_PLACEHOLDER&redirect_uri=" + StaticThings.SIGNIN_PATH + "login_simple.html&access_type=1024&activation_time=0&duration=0&response_type=token&flags=0x7");
        } else {
            // Code 2 is the same dialog IMEIActivity shows for RequestResponse.NO_CONNECTION.
            StaticThings.showMsgDialog(2, getApplicationContext(), "");
            finish();
        }
    }
}
