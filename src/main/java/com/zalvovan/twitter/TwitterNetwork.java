/*
 * Signs and sends OAuth 1.0a requests to the Twitter API for a login flow: getting a request
 * token, trading a verifier for an access token, and reading the signed-in user's or a given
 * user's profile. Each public request method builds its URL and asks getOAuth1aHeader for an
 * Authorization header. It then hands both to send, which runs an HttpAsyncTask and passes the
 * result on to the caller's callback. The header is signed with HMAC-SHA1 over a base string made
 * from the sorted query, body and oauth parameters. The key is built from the consumer and token
 * secrets given at construction. An empty auth token leaves oauth_token out of both the signature
 * and the header.
 */
package com.zalvovan.twitter;

import android.text.TextUtils;
import android.util.Base64;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 트위터 네트워크 클래스
 */
public class TwitterNetwork {

    private static final String TAG = TwitterNetwork.class.getSimpleName();

    /**
     * Receives the Result and raw response body of one request; send calls it from the
     * HttpAsyncTask listener, and only if a callback was given.
     */
    public interface TwitterNetworkCallback {
        void onReceived(Result result, String response);
    }

    /**
     * OAuth parameter names, used both as keys in the signed parameter map and as attribute names
     * in the Authorization header.
     */
    public static final String PARAM_CALLBACK = "oauth_callback";
    public static final String PARAM_CONSUMER_KEY = "oauth_consumer_key";
    public static final String PARAM_NONCE = "oauth_nonce";
    public static final String PARAM_SIGNATURE = "oauth_signature";
    public static final String PARAM_SIGNATURE_METHOD = "oauth_signature_method";
    public static final String PARAM_TIMESTAMP = "oauth_timestamp";
    public static final String PARAM_TOKEN = "oauth_token";
    public static final String PARAM_TOKEN_SECRET = "oauth_token_secret";
    public static final String PARAM_VERSION = "oauth_version";
    public static final String PARAM_VERIFIER = "oauth_verifier";
    public static final String PARAM_SCREEN_NAME = "screen_name";
    public static final String PARAM_USER_ID = "user_id";

    public static final String DATA_KEY_TOKEN = "authToken";
    public static final String DATA_KEY_TOKEN_SECRET = "authTokenSecret";
    public static final String DATA_KEY_USER_ID = "userId";

    /**
     * Used as the oauth_signature_method value and also as the algorithm name passed to
     * Mac.getInstance and SecretKeySpec.
     */
    private static final String SIGNATURE_METHOD_VALUE = "HMAC-SHA1";
    private static final String VERSION_VALUE = "1.0";

    private static final String TWITTER_URL = "https://api.twitter.com";
    private static final String REQUEST_TOKEN_PATH = "/oauth/request_token";
    private static final String ACCESS_TOKEN_PATH = "/oauth/access_token";

    /**
     * Credentials fixed at construction: the two secrets form the signing key, while the consumer
     * key and token are written into every header.
     */
    private String consumerKey = "";
    private String consumerSecret = "";
    private String authToken = "";
    private String authTokenSecret = "";

    TwitterNetwork(String consumerKey, String consumerSecret, String authToken, String authTokenSecret) {
        Log.d(TAG, "info : " + consumerKey);
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    /**
     * 요청 토큰
     * @param callback {@link TwitterNetworkCallback}
     * @return 항상 {@code true}를 반환
     */
    public boolean requestToken(TwitterNetworkCallback callback) {
        // Signs only the app's callback URL, which becomes oauth_callback in both the base string
        // and the header, and sends no request parameters.
        StringBuilder url = new StringBuilder(TWITTER_URL);
        url.append(REQUEST_TOKEN_PATH);
        TreeMap<String, String> params = new TreeMap<>();
        String header = getOAuth1aHeader(url.toString(), "POST", getCallback(), params);
        send(url.toString(), "POST", header, null, callback);
        return true;
    }

    /**
     * 엑세스 토큰
     * @param verifier 검증자
     * @return 항상 {@code true}를 반환
     */
    public boolean accessToken(String verifier, TwitterNetworkCallback callback) {
        StringBuilder url = new StringBuilder(TWITTER_URL);
        url.append(ACCESS_TOKEN_PATH);
        TreeMap<String, String> params = new TreeMap<>();
        // The verifier is signed as a request parameter and also passed to send as the request
        // parameters, but it is not written into the Authorization header.
        params.put(PARAM_VERIFIER, verifier);
        String header = getOAuth1aHeader(url.toString(), "POST", null, params);
        send(url.toString(), "POST", header, params, callback);
        return true;
    }

    /**
     * 사용자 정보 확보
     * @return 항상 {@code true}를 반환
     */
    public boolean verifyCredentials(String include_email, TwitterNetworkCallback callback) {
        StringBuilder url = new StringBuilder(TWITTER_URL);
        url.append("/1.1/account/verify_credentials.json");
        // include_email is appended to the URL as given; getOAuth1aHeader parses it back out of
        // the query, so it is signed as a parameter while the signed base URL leaves the query
        // off.
        if (!TextUtils.isEmpty(include_email)) {
            url.append("?include_email=");
            url.append(include_email);
        }

        String header = getOAuth1aHeader(url.toString(), "GET", null, null);
        send(url.toString(), "GET", header, null, callback);
        return true;
    }

    /**
     * 사용자 정보 확보
     * @return 항상 {@code true}를 반환
     */
    public boolean userShow(String user_id, TwitterNetworkCallback callback) {
        StringBuilder url = new StringBuilder(TWITTER_URL);
        url.append("/1.1/users/show.json");
        // user_id goes into the query string unencoded, so it must contain only characters that
        // URI.create accepts; it is then signed the same way as include_email.
        url.append("?");
        url.append(PARAM_USER_ID);
        url.append("=");
        url.append(user_id);
        String header = getOAuth1aHeader(url.toString(), "GET", null, null);
        send(url.toString(), "GET", header, null, callback);
        return true;
    }

    /**
     * Always returns true, so failures reach the caller only through the callback's Result; params
     * is null for the GET and request-token calls.
     */
    private boolean send(String uri, String method, String header, Map<String, String> params, final TwitterNetworkCallback callback) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, method);
        httpAsyncTask.addHeader("Authorization",  header);
        Log.d(TAG, "header : " + header);
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (callback != null) {
                    callback.onReceived(result, response);
                }
            }
        });

        return true;
    }

    /*
        Builds the OAuth 1.0a Authorization header for the given request URL and HTTP method.
    */
    private String getOAuth1aHeader(String url, String method, String callback, Map<String, String> urlParams) {

        // URI.create throws IllegalArgumentException on malformed syntax, so query values added by
        // the callers must already be valid URI text.
        URI uriParts = URI.create(url);

        // Query values are decoded here so that the base string encodes each of them exactly once
        // more. The TreeMap keeps names sorted, which is the order the base string needs. A body
        // parameter or callback with the same name as a query parameter replaces it.
        TreeMap<String, String> collectedParameters =
                getQueryParams(uriParts.getRawQuery(), true);

        if (urlParams != null) {
            collectedParameters.putAll(urlParams);
        }
        if (callback != null) {
            collectedParameters.put(PARAM_CALLBACK, callback);
        }

        collectedParameters.put(PARAM_CONSUMER_KEY, consumerKey);
        SecureRandom r = new SecureRandom();

        // Nonce is the nanoTime digits followed by the digits of a random long, so two headers
        // built in the same second still differ.
        String nonce = String.valueOf(System.nanoTime()) + Math.abs(r.nextLong());
        collectedParameters.put(PARAM_NONCE, nonce);

        collectedParameters.put(PARAM_SIGNATURE_METHOD, SIGNATURE_METHOD_VALUE);

        // Whole seconds since the epoch, as oauth_timestamp expects.
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        collectedParameters.put(PARAM_TIMESTAMP, timeStamp);

        if (!TextUtils.isEmpty(authToken))
            collectedParameters.put(PARAM_TOKEN, authToken);
        collectedParameters.put(PARAM_VERSION, VERSION_VALUE);
        Log.d(TAG, "parameters : " + collectedParameters.toString());

        // Scheme, host and path only: the query is left off because its parameters are already in
        // the map, so a URL ending in /users/show.json?user_id=12 is signed as ending in
        // /users/show.json.
        String baseUrl = uriParts.getScheme() + "://" + uriParts.getHost() + uriParts.getPath();
        // Yields METHOD&encodedURL&encodedParams, for example
        // POST&https%3A%2F%2F...%2Foauth%2Faccess_token&oauth_consumer_key%3D...%26oauth_nonce%3D...;
        // the method is uppercased with an English locale so locale-specific case rules cannot
        // change it.
        final String signatureBase = method.toUpperCase(Locale.ENGLISH) + '&' + percentEncode(baseUrl) + '&' + getEncodedQueryParams(collectedParameters);
        Log.d(TAG, "signatureBase : " + signatureBase);
        String signature = calculateSignature(signatureBase);
        Log.d(TAG, "signature : " + signature);

        // Header entries follow the alphabetical order of the base string, each written as a
        // space, name="value" and a comma. appendParameter skips nulls, so a null callback or an
        // empty token leaves no entry.
        StringBuilder sb = new StringBuilder("OAuth");
        appendParameter(sb, PARAM_CALLBACK, callback);
        appendParameter(sb, PARAM_CONSUMER_KEY, consumerKey);
        appendParameter(sb, PARAM_NONCE, nonce);
        // Base64 output ends with a line feed, which must not be part of the signature
        if (percentEncode(signature).endsWith("%0A")) {
            appendParameter(sb, PARAM_SIGNATURE, signature.substring(0, signature.length() - 1));
        } else
            appendParameter(sb, PARAM_SIGNATURE, signature);
        appendParameter(sb, PARAM_SIGNATURE_METHOD, SIGNATURE_METHOD_VALUE);
        appendParameter(sb, PARAM_TIMESTAMP, timeStamp);
        appendParameter(sb, PARAM_TOKEN, !TextUtils.isEmpty(authToken) ? authToken : null);
        appendParameter(sb, PARAM_VERSION, VERSION_VALUE);

        Log.d(TAG, sb.toString());

        // Removes the comma after the last entry, giving for example OAuth oauth_consumer_key="k",
        // ... , oauth_version="1.0".
        return sb.substring(0, sb.length() - 1);

    }

    /**
     * Custom-scheme callback URL built from the game code that ConfigurationImpl returns.
     */
    private String getCallback() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode() + "://nmwebview/twittercallback";
    }

    /**
     * Returns the Base64 text of the HMAC of the base string, keyed by getSigningKey. If any of
     * the caught exceptions occurs it only logs, and an empty signature is returned and written
     * into the header.
     */
    private String calculateSignature(String baseString) {
        String oauthSignature = "";
        try {
            String signingKey = getSigningKey();
            byte[] bytes = baseString.getBytes("UTF-8");
            byte[] keyBytes = signingKey.getBytes("UTF-8");

            SecretKey secretKey = new SecretKeySpec(keyBytes, SIGNATURE_METHOD_VALUE);

            final Mac mac = Mac.getInstance(SIGNATURE_METHOD_VALUE);
            mac.init(secretKey);
            final byte[] rawHMAC = mac.doFinal(bytes);
            oauthSignature = new String(Base64.encode(rawHMAC, Base64.DEFAULT), "UTF-8");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Failed to calculate signature : " + e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Failed to calculate signature : " + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to calculate signature : " + e);
        }
        return oauthSignature;
    }

    /**
     * Signing key is encoded consumer secret, '&', encoded token secret; a null token secret
     * encodes to nothing, leaving the key ending in '&'.
     */
    private String getSigningKey() {
        return percentEncode(consumerSecret) + '&' + percentEncode(authTokenSecret);
    }

    /**
     * Both name and value are percent-encoded, and each entry ends with a comma that
     * getOAuth1aHeader trims from the last one.
     */
    private void appendParameter(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append(' ').append(percentEncode(key)).append("=\"").append(percentEncode(value)).append("\",");
        }
    }

    /**
     * Creates a parameter map
     * @param part The query from a URI
     * @param decode If the parameter should be url decoded
     */
    private TreeMap<String, String> getQueryParams(String part, boolean decode) {
        // Splits a raw query into a sorted map. For example "a=1&b" gives {a=1, b=""}, a null
        // query gives an empty map, and an empty segment is skipped.
        TreeMap<String, String> params = new TreeMap<String, String>();

        if (part != null) {
            for (String param : part.split("&")) {
                String[] parts = param.split("=");
                if ((parts.length == 2)) {
                    if (decode) {
                        params.put(urlDecode(parts[0]), urlDecode(parts[1]));
                    } else {
                        params.put(parts[0], parts[1]);
                    }
                } else {
                    if (!TextUtils.isEmpty(parts[0])) {
                        if (decode) {
                            params.put(urlDecode(parts[0]), "");
                        } else {
                            params.put(parts[0], "");
                        }
                    }
                }
            }
        }

        return params;
    }

    /**
     * Turns URLEncoder output into RFC 3986 form: '*' becomes %2A, '+' becomes %20 and %7E goes
     * back to '~'. For example "a b*~" gives "a+b*%7E" from URLEncoder and then "a%20b%2A~". A
     * null value gives "".
     */
    public static String percentEncode(String value) {
        if (value == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String encoded = urlEncode(value);

        for (int i = 0, length = encoded.length(); i < length; i++) {
            char focus = encoded.charAt(i);

            if (focus == '*') {
                sb.append("%2A");
            } else if (focus == '+') {
                sb.append("%20");
            } else if (focus == '%' && (i + 2) < length &&
                    encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                sb.append('~');
                i += 2;
            } else {
                sb.append(focus);
            }
        }

        return sb.toString();
    }

    /**
     * Creates the encoded query parameters for the base string
     */
    private String getEncodedQueryParams(TreeMap<String, String> parameters) {

        // Each name and value is encoded twice: the first pass normalizes it, and the second
        // encodes the joined parameter string as one base-string part. That is why '=' and '&' are
        // written directly as %3D and %26, e.g. "a b" becomes a%2520b.
        StringBuilder paramsBuf = new StringBuilder();

        int numParams = parameters.size();
        int current = 0;
        final Set<Map.Entry<String, String>> entries = parameters.entrySet();
        for (final Map.Entry<String, String> entry : entries) {
            paramsBuf.append(percentEncode(percentEncode(entry.getKey()))).append("%3D").append(percentEncode(percentEncode(entry.getValue())));

            if (++current < numParams) {
                paramsBuf.append("%26");
            }
        }

        return paramsBuf.toString();
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked
     * instead of being declared.
     */
    public static String urlEncode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Query parameters pass through this decode before signing; a null value becomes "".
     */
    public static String urlDecode(String value) {
        try {
            return value == null ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
