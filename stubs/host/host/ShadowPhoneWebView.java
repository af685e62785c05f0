package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host stand-in for the phone's WebView: a page it is given is loaded (from the local server, as
 * every host the app names is this machine) after the app's step, as a WebView does: the client
 * hears onPageStarted, each redirect of the server through shouldOverrideUrlLoading (a client that
 * takes a redirect over ends the load), then onPageFinished with the page it reached, which becomes
 * the view's url. A page that cannot be reached ends in onReceivedError. Scripts are not run.
 */
@Implements(WebView.class)
public class ShadowPhoneWebView extends ShadowWebView {
    @RealObject
    private WebView web;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        new Handler(Looper.getMainLooper()).post(() -> load(url));
    }

    private void load(String url) {
        WebViewClient client = getWebViewClient() == null ? new WebViewClient() : getWebViewClient();
        client.onPageStarted(web, url, null);
        try {
            for (int hops = 0; hops < 10; hops++) {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setInstanceFollowRedirects(false);
                int code = http.getResponseCode();
                String location = http.getHeaderField("Location");
                try (InputStream page = code < 400 ? http.getInputStream() : http.getErrorStream()) {
                    // the page is read as a browser reads it
                    if (page != null) {
                        page.readAllBytes();
                    }
                }
                if (code / 100 != 3 || location == null) {
                    break;
                }
                url = location.contains("://") ? location : new URL(new URL(url), location).toString();
                if (client.shouldOverrideUrlLoading(web, url)) {
                    return;
                }
            }
        } catch (IOException | ClassCastException e) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, String.valueOf(e.getMessage()), url);
            return;
        }
        pushEntryToHistory(url);
        client.onPageFinished(web, url);
    }
}
