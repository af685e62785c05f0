/*
 * Binds a Tencent Weibo account through a request-token, authorize and access-token exchange, with
 * no screen of its own beyond progress dialogs. onCreate fetches a request token on a worker
 * thread and opens a web view on the authorize URL. The verifier comes back in onActivityResult,
 * which trades it for an access token, saves the token pair and the returned pocoId through QUtil,
 * then sets SUCCESS and finishes. The request token, its secret and the API object are stored in
 * fields by the first step and read by the second, so the exchange depends on the first step
 * having succeeded.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.garmevio.foodcamera.blog.oauth.QWeiboSyncApi;
import cn.garmevio.foodcamera.blog.service.CreateBindAccountService;
import cn.garmevio.foodcamera.blog.service.SaveOauthInfoS;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.IOException;

/**
 * 绑定QQ微博
 *
 */
public class BindQQ extends Activity {

    /**
     * 操作完成, 返回成功码, 调用者可以做下一步操作
     */
    public static final int SUCCESS = 1;

    /**
     * Replaced with a new dialog in onActivityResult, so each step dismisses only the dialog it
     * showed.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the worker thread in onCreate and read in onActivityResult when the access token
     * is requested.
     */
    private String requestToken;
    private String requestTokenSecret;
    private QWeiboSyncApi qWeiboSyncApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty layout: the user only ever sees the progress dialog, the web view and toasts.
        setContentView(new FrameLayout(this));

        progressDialog = ProgressDialog.show(this, "", "请稍候...");
        // Back can dismiss the dialog, but the worker thread keeps running and still posts its
        // result.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Network calls run off the UI thread; every dialog, toast and activity change is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    qWeiboSyncApi = new QWeiboSyncApi();
                    String resquestString = qWeiboSyncApi.getRequestToken(
                            "YOUR_QQ_CONSUMER_KEY", "YOUR_QQ_CONSUMER_SECRET");

                    // The response is a query string. 12 is the length of "oauth_token=", so the
                    // token runs from just after that key up to "&oauth_token_secret". For
                    // example, "oauth_token=abc&oauth_token_secret=xyz&..." gives "abc". If a key
                    // is absent, indexOf returns -1 and substring throws, and the catch below
                    // shows the failure toast and finishes without setting SUCCESS.
                    requestToken = resquestString.substring(resquestString.indexOf("oauth_token=") + 12, resquestString.indexOf("&oauth_token_secret"));

                    // 20 is the length of "&oauth_token_secret=", and the secret ends where
                    // "&oauth_callback_confirmed" starts;
                    // "...&oauth_token_secret=xyz&oauth_callback_confirmed=true" gives "xyz".
                    requestTokenSecret = resquestString.substring(resquestString.indexOf("&oauth_token_secret=") + 20, resquestString.indexOf("&oauth_callback_confirmed"));

                    // The user signs in on this page, which carries the request token just parsed.
                    final String authUrl = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + requestToken;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressDialog.dismiss();
                            Intent intent = new Intent(BindQQ.this, ShareSetSinaWebViewActivity.class);
                            intent.putExtra("qqAuthUrl", authUrl);
                            // The web view returns the verifier under "qqVerifier", which arrives
                            // in onActivityResult with request code 0.
                            startActivityForResult(intent, 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressDialog.dismiss();
                            finish();
                            Toast.makeText(BindQQ.this, "绑定腾讯微博失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent means no verifier came back, so the else branch closes the
        // activity without SUCCESS.
        if (data != null) {
            final String verify = data.getStringExtra("qqVerifier");

            progressDialog = ProgressDialog.show(this, "", "请稍候...");
            progressDialog.setCancelable(true);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Signs the exchange with the request token pair from onCreate and the
                        // verifier the user obtained.
                        String accessString = qWeiboSyncApi.getAccessToken("YOUR_QQ_CONSUMER_KEY", "YOUR_QQ_CONSUMER_SECRET", requestToken, requestTokenSecret, verify);
                        QLog.log("QQ accessString" + ":" + accessString);

                        // 授权后的signToken
                        final String qqAccesToken = accessString.substring(accessString.indexOf("oauth_token=") + 12, accessString.indexOf("&oauth_token_secret"));
                        // 授权后的signTokenSecret
                        final String qqAccessTokenSecret = accessString.substring(accessString.indexOf("&oauth_token_secret=") + 20, accessString.indexOf("&name"));

                        // 保存到应用配置中
                        QUtil.setQQToken(BindQQ.this, qqAccesToken, qqAccessTokenSecret);

                        // The QQ tokens are already saved at this point; a stored pocoId that is
                        // not a number throws here and takes the failure path with those tokens
                        // left saved.
                        String pid = QUtil.getPocoId(BindQQ.this);
                        long pocoId = 0;
                        if (pid != null) {
                            pocoId = Long.parseLong(pid);
                        }

                        // 6 is the length of "&name=", and the name runs to the end of the string,
                        // so "...&name=abc" gives "abc".
                        final String qqName = accessString.substring(accessString.indexOf("&name=") + 6);

                        // 发送请求，获得pocoId
                        pocoId = CreateBindAccountService.getPocoId(qqName, qqAccesToken, qqAccessTokenSecret, "qq", pocoId);
                        // 保存pocoId到应用配置中
                        QLog.log("pocoId" + pocoId);
                        // The id returned by the service replaces the stored one; with no stored
                        // id, 0 is sent instead.
                        QUtil.setPocoId(BindQQ.this, String.valueOf(pocoId));

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                progressDialog.dismiss();
                                // The result is set before finish so a caller that started this
                                // activity for a result receives SUCCESS.
                                setResult(SUCCESS);
                                finish();
                                Toast.makeText(BindQQ.this, "绑定腾讯微博成功",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Uploading the auth info to the server happens after success is already
                        // reported; an IOException here is only printed and does not change the
                        // result.
                        new Thread() {

                            @Override
                            public void run() {

                                try {
                                    // 把授权信息保存到服务器上
                                    SaveOauthInfoS.postQQ(BindQQ.this, qqName);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }.start();

                    } catch (Exception e) {
                        // A failure in the exchange, parsing, saving or the pocoId request closes
                        // the activity with a failure toast and no SUCCESS.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                progressDialog.dismiss();
                                finish();
                                Toast.makeText(BindQQ.this, "绑定腾讯微博失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            progressDialog.dismiss();
            finish();
        }
    }
}
