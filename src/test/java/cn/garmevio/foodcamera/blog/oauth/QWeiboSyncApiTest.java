/*
 * Stubs two OAuth 1.0 token endpoints on LocalServer. Each handler rebuilds the HMAC-SHA1
 * signature from the request and answers only when it matches. The client must call
 * getRequestToken first; its secret rs1 then signs getAccessToken together with the consumer
 * secret.
 */
package cn.garmevio.foodcamera.blog.oauth;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class QWeiboSyncApiTest {

	private static String enc(String s) throws Exception {
		// URLEncoder writes spaces as "+", leaves "*" raw and escapes "~". The replacements turn
		// that into strict percent-encoding.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** True when the request carries a valid HMAC-SHA1 signature of all its other parameters. */
	private static boolean signed(LocalServer.Request r, String consumerSecret, String tokenSecret) throws Exception {
		// TreeMap sorts the parameters by key, as the base string needs. oauth_signature is
		// removed because it is not itself signed.
		Map<String, String> params = new TreeMap<String, String>(r.params);
		String signature = params.remove("oauth_signature");
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(enc(p.getKey())).append('=').append(enc(p.getValue()));
		}
		// The method is fixed to GET, so only GET requests can verify.
		String base = "GET&" + enc("http://" + r.host + r.path) + "&" + enc(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is the encoded consumer secret, then "&", then the encoded token secret. With an
		// empty token secret the key ends in "&".
		mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(signature)
				&& "HMAC-SHA1".equals(r.get("oauth_signature_method", null));
	}

	@Test
	public void tokenRequestsAreSignedWithConsumerAndRequestSecrets() throws Exception {
		LocalServer.on("/cgi-bin/request_token", r -> {
			try {
				// Besides the signature, the request token call must carry the consumer key and a
				// callback.
				boolean ok = signed(r, "csecret", "") && "ckey".equals(r.get("oauth_consumer_key", null))
						&& r.get("oauth_callback", null) != null;
				return ok ? "oauth_token=req1&oauth_token_secret=rs1&oauth_callback_confirmed=true".getBytes("UTF-8") : null;
			} catch (Exception e) {
				// Any exception during the check gives null, the same as a bad signature.
				return null;
			}
		});
		LocalServer.on("/cgi-bin/access_token", r -> {
			try {
				// The access call is signed with rs1 from the first response and must echo req1
				// and the verifier v42.
				boolean ok = signed(r, "csecret", "rs1") && "req1".equals(r.get("oauth_token", null))
						&& "v42".equals(r.get("oauth_verifier", null));
				return ok ? "oauth_token=acc1&oauth_token_secret=as1&name=eater".getBytes("UTF-8") : null;
			} catch (Exception e) {
				return null;
			}
		});

		QWeiboSyncApi api = new QWeiboSyncApi();
		// The response body is expected back unchanged, as a raw query string.
		assertEquals("oauth_token=req1&oauth_token_secret=rs1&oauth_callback_confirmed=true",
				api.getRequestToken("ckey", "csecret"));
		assertEquals("oauth_token=acc1&oauth_token_secret=as1&name=eater",
				api.getAccessToken("ckey", "csecret", "req1", "rs1", "v42"));
	}
}
