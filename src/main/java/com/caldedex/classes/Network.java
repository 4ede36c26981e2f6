/*
 * Sends requests to the shop's web service and returns the raw response text. Every execute
 * overload ends in request, which runs on one shared background thread. Requests from anywhere in
 * the app therefore run one after another, in the order they were queued. The body, or "" on any
 * exception, is then posted back to the main thread for VResponse.output. The M_ constants are
 * action names callers put in the "action" field or query. url() lets a system property redirect
 * every request to another host.
 */
package com.caldedex.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the shop's web service. Requests run one at a time on a background thread and the body
 * is handed to VResponse.output on the main thread ("" when the request failed).
 */
public class Network {

    /**
     * Action names understood by the web service, sent as the "action" parameter.
     */
    public static final String M_ADD_TO_CART = "add_to_cart";
    public static final String M_BLOCK_DATES = "block_dates";
    public static final String M_CITY = "city";
    public static final String M_CLEAR_CART = "clear_cart";
    public static final String M_DISCOUNT_CROSSSALE = "discount_crosssale";
    public static final String M_FB_GP_LOGIN = "fb_gp_login";
    public static final String M_FINAL_CHECKOUT = "final_checkout";
    public static final String M_FINISHING_QTY = "finishing_qty";
    public static final String M_FORGOT_PASSWORD = "forgot_password";
    public static final String M_GET_CANCEL_ORDER = "get_cancel_order";
    public static final String M_GET_CANCEL_ORDER_DETAIL = "get_cancel_order_detail";
    public static final String M_GET_CART = "get_cart";
    public static final String M_GET_CHECKOUT = "get_checkout";
    public static final String M_GET_OPEN_ORDER = "get_open_order";
    public static final String M_GET_OPEN_ORDER_DETAIL = "get_open_order_detail";
    public static final String M_GET_PAST_ORDER = "get_past_order";
    public static final String M_GET_PAST_ORDER_DETAIL = "get_past_order_detail";
    public static final String M_GET_REWARDS = "get_rewards";
    public static final String M_HOME_NAVIGATION = "home_navigation";
    public static final String M_PRODUCT_DETAIL = "product_detail";
    public static final String M_REMOVE_PRODUCT_FROM_CART = "remove_product_from_cart";
    public static final String M_SAVES_ADDRESS = "saves_address";
    public static final String M_SEARCHLIST = "searchlist";
    public static final String M_SIGN_IN = "sign_in";
    public static final String M_SIGN_UP = "sign_up";
    public static final String M_TIME_LIST = "time_list";
    public static final String M_TRACK_ORDER = "track_order";
    public static final String M_UPDATE_ADDRESS_BOOK = "update_address_book";
    public static final String M_UPDATE_ORDER_DETAILS = "update_order_details";
    public static final String M_UPLOAD_IMAGE = "upload_image";
    public static final String M_USER_HOME_POPUP_EMAIL = "user_home_popup_email";
    public static final String M_VIDEO = "video";
    public static final String M_VIDEO_LINK = "video_link";

    /**
     * Callers pass this as responseType; request always hands back the raw body.
     */
    public static final int RESPONSE_JOBJECT = 1;

    /** The shop's web service, the address MainActivity gives for the same service. */
    private static final String WEB_SERVICE = "http://api.shop.example/appapis/webservices.php";

    /**
     * Shared by all instances. One thread means a slow request delays every later one, but
     * responses always arrive in request order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Context context;

    public Network(Context context) {
        this.context = context;
    }

    /**
     * The one reader of the system property "caldedex.host" (e.g. "http://127.0.0.1:8123"). When it
     * is set, it replaces the scheme and host (and port) of the address; unset, the address stays.
     */
    public static String url(String address) {
        String host = System.getProperty("caldedex.host");
        if (host == null || host.isEmpty()) return address;
        int start = address.indexOf("://");
        // An address without "://", or without a path after the host, keeps nothing but the
        // property value.
        int path = start < 0 ? -1 : address.indexOf('/', start + 3);
        return host.replaceAll("/+$", "") + (path < 0 ? "" : address.substring(path));
    }

    /** Posts the form fields (they carry "action") to the web service. */
    public void execute(Map<String, String> params, VResponse response) {
        // Always a form POST to WEB_SERVICE. The action travels among the form fields.
        request(WEB_SERVICE, params, response);
    }

    /** Requests url?action=actionAndQuery; the action may already carry "&key=value" pairs. */
    public void execute(int method, String actionAndQuery, Map<String, String> params, int responseType, String url, VResponse response) {
        // Passes no form, so this is always a GET. Any parameters have to be already encoded in
        // actionAndQuery.
        request(url + "?action=" + actionAndQuery, null, response);
    }

    public void execute(int method, String actionAndQuery, Map<String, String> params, int responseType, String url, VResponse response, boolean showProgress) {
        // Delegates unchanged, so the progress flag makes no difference here.
        execute(method, actionAndQuery, params, responseType, url, response);
    }

    /** Posts the form fields to the address given. */
    public void execute(String url, HashMap<String, String> params, VResponse response, boolean showProgress) {
        request(url, params, response);
    }

    /** GET when form is null, else a form POST. */
    private void request(final String address, final Map<String, String> form, final VResponse response) {
        // Work is queued rather than run on the caller's thread, so execute returns at once and
        // never blocks the UI.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays "" unless a response body is fully read, so any exception reaches the
                // caller as an empty string.
                String body = "";
                try {
                    // Every address passes through url(), so the host override applies to all
                    // requests.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url(address)).openConnection();
                    // Connecting may take up to 15 seconds and each read up to 30, so a stuck
                    // request holds the single thread for at most that long per wait.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (form != null) {
                        StringBuilder data = new StringBuilder();
                        for (Map.Entry<String, String> entry : form.entrySet()) {
                            // Fields are joined as key=value pairs separated by '&', with both
                            // sides URL-encoded as UTF-8.
                            if (data.length() > 0) data.append('&');
                            data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                        }
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // Writing the body is what sends the request as a POST. A null form skips
                        // this, so the request stays a GET.
                        OutputStream out = connection.getOutputStream();
                        out.write(data.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    // For status 400 and above the error stream is read, so the caller still gets
                    // the server's error body. getErrorStream may be null, which the loop below
                    // treats as an empty body.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads in 8 KB chunks until end of stream and decodes the whole body as
                    // UTF-8.
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    if (in != null) in.close();
                    body = bytes.toString("UTF-8");
                    connection.disconnect();
                } catch (Exception e) {
                    // Failures are only logged, with the address, and the caller receives "".
                    Log.e("__NETWORK__", address + " : " + e);
                }
                final String result = body;
                // Posts to the main looper so output can touch views. This runs for success and
                // failure alike, so the caller always gets exactly one answer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        response.output(result);
                    }
                });
            }
        });
    }
}
