/*
 * Singleton entry point that sets up the Zoom SDK and joins a classroom meeting for an account.
 * toonieInit stores the context, credentials and init callback in static fields, then a background
 * thread fetches remote settings that may replace the Global web domains; whatever that request
 * returns, a message to the handler starts the SDK init. toonieClassroom fetches meeting
 * parameters for an account on another thread, maps the server reply to a SolteRioError code,
 * starts the meeting, and posts the code back through the same handler to the result callback.
 * getInstance must be called first, and toonieInit before toonieClassroom.
 */
package com.solterio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solterio.callback.OnResultCallback;
import com.solterio.zoom.Constants;
import com.solterio.zoom.InitAuthSDKCallback;
import com.solterio.zoom.InitAuthSDKHelper;
import com.solterio.zoom.meeting.JoinMeetingHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

public class SolteRio implements Constants, SolteRioError {
    private static final String TAG = "SolteRio";
    private static SolteRio seerManager = null;
    private static Context context;
    private static InitAuthSDKCallback initAuthSDKCallback;
    private static OnResultCallback onResultCallback;
    /**
     * Created by the first getInstance call with the looper of the calling thread, so that first
     * call must come from a thread that has a looper; every callback below runs on that thread.
     */
    private static Handler myHandler = null;
    /**
     * Message kinds for myHandler: JOIN_CODE carries the result code, ZOOM_DOMAIN_CODE only
     * triggers SDK init.
     */
    private static final int JOIN_CODE = 1;
    private static final int ZOOM_DOMAIN_CODE = 2;

    public static SolteRio getInstance() {
        if (seerManager==null) {
            seerManager = new SolteRio();
        }

        if (myHandler == null) {
            initHandler();
        }

        return seerManager;
    }

    /**
     * The request runs on its own thread because Android does not allow network I/O on the main
     * thread; it reads context, so toonieInit must set that field before calling this.
     */
    private void initAuthSDKHelper() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String access_token = Utils.parseToken(Global.appId, Global.secret);
                String modelString = Utils.getSystemModel();
                String systemVersion = Utils.getSystemVersion();
                String verString = context.getString(R.string.version);
                String obj="";
                try {
                    String path = "https://api.classroom.example/v1"+
                            "/SdkGetConfig?access_token="+access_token+
                            "&ct=Android"+
                            "&cv="+verString+
                            "&st="+modelString+
                            "&sv="+systemVersion;
                    // Only spaces are escaped, e.g. a model name "Model X" becomes "Model%20X";
                    // any other reserved characters in the values are sent as they are.
                    String request = path.replace(" ","%20");
                    URL url = new URL(request);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read each wait up to 60000 ms, so an unresponsive server can
                    // hold this thread for a long time before the catch branch runs.
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line=reader.readLine()) != null) {
                        builder.append(line);
                    }
                    String result = builder.toString();

                    // The reply must hold a boolean ret and a string obj that itself contains a
                    // JSON array of K/V objects; a missing ret or obj throws and falls into the
                    // catch.
                    JSONObject jo = new JSONObject(result);
                    boolean ret = jo.getBoolean("ret");
                    obj = jo.getString("obj");
                    if (ret && !obj.isEmpty()) {
                        JSONArray array = new JSONArray(obj);
                        String k;
                        String v;
                        for (int i=0; i<array.length(); i++) {
                            JSONObject jo1 = array.getJSONObject(i);
                            k = jo1.getString("K");
                            v = jo1.getString("V");
                            // Only the entry whose K is Settings is used; its V is another JSON
                            // string whose zoom_domain and zoom_domain2 keys replace the Global
                            // defaults only when present and non-empty, so an empty value keeps
                            // the built-in domain.
                            if (k.equals("Settings")) {
                                JSONObject jo2 = new JSONObject(v);
                                String domain = jo2.optString("zoom_domain");
                                String domain2 = jo2.optString("zoom_domain2");
                                if (!domain.isEmpty()) {
                                    Global.webDomain = domain;
                                }
                                if (!domain2.isEmpty()) {
                                    Global.webDomain2 = domain2;
                                }
                            }
                        }
                    }
                    // Sent even when ret is false or no Settings entry exists, so SDK init follows
                    // every completed request.
                    Message msg = Message.obtain();
                    msg.what = ZOOM_DOMAIN_CODE;
                    msg.obj = obj;
                    myHandler.sendMessage(msg);
                }catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = ZOOM_DOMAIN_CODE;
                    // The handler does not read obj for this code, so SDK init still runs, with
                    // whatever domains Global holds.
                    msg.obj = "zoom.us";
                    myHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 初始化消息句柄
     */
    private static void initHandler() {
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case JOIN_CODE:
                        if (onResultCallback!=null) {
                            // obj was set from an int, so it arrives boxed as Integer and is
                            // unboxed here.
                            int result = (int) msg.obj;
                            onResultCallback.onResult(result);
                        }
                        break;
                    case ZOOM_DOMAIN_CODE:
                        if (initAuthSDKCallback!=null) {
                            // Runs SDK init on the handler thread only after the settings request
                            // has finished, so any domain changes from it are already stored in
                            // Global.
                            InitAuthSDKHelper.getInstance().initSDK(context, initAuthSDKCallback);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 初始化Zoom SDK
     * @param context 你的Application Context
     * @param appId 在后台你申请的appId
     * @param secret 在后台你申请的secret
     * @param initAuthSDKCallback 初始化结果回调
     */
    public void toonieInit(Context context, String appId, String secret, InitAuthSDKCallback initAuthSDKCallback) {
        // These static fields are shared with the background threads and the handler, so a second
        // call replaces the context and callback used by an init still pending.
        SolteRio.context = context;
        Global.appId = appId;
        Global.secret = secret;
        SolteRio.initAuthSDKCallback = initAuthSDKCallback;
        initAuthSDKHelper();
    }

    /**
     * 第三方调入Zoom会议SDK
     * @param useracct 用户账号
     * @param username 显示名
     * @param onResultCallback 结果回调
     */
    public void toonieClassroom(String useracct, String username, OnResultCallback onResultCallback) {
        String access_appid = Global.appId;
        String secret = Global.secret;
        // Without credentials from toonieInit, result 1 is reported at once on the caller's
        // thread, bypassing the handler, and no request is made.
        if (seerManager==null || access_appid==null || secret==null) {
            onResultCallback.onResult(1);
            return;
        }
        SolteRio.onResultCallback = onResultCallback;
        // The token is built here on the caller's thread, so it reflects the minute of this call
        // rather than the minute the request is sent.
        String access_token = Utils.parseToken(access_appid, secret);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZoomSDK zoomSDK = ZoomSDK.getInstance();
                // Stays 100 (Unknown) when the request fails or when Msg starts with a character
                // other than 0 to 7.
                int errorCode=SolteRioError_Unknown;
                String version = zoomSDK.getVersion(context);
                String verString = context.getString(R.string.version);
                String modelString = Utils.getSystemModel();
                String systemVersion = Utils.getSystemVersion();
                String obj="";
                try {
                    String path = "https://api.classroom.example/v1"+"/classroom?useracct="+useracct+
                            "&access_token="+access_token+"&ct=Android"+
                            "&cv="+verString+"&st="+modelString+
                            "&sv="+systemVersion+"&zv="+version;
                    String request = path.replace(" ","%20");
                    URL url = new URL(request);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line=reader.readLine()) != null) {
                        builder.append(line);
                    }
                    String result = builder.toString();
                    JSONObject jo = new JSONObject(result);
                    boolean ret = jo.getBoolean("Ret");
                    String msg = jo.getString("Msg");
                    obj = jo.getString("Obj");
                    // Only the first character of Msg picks the code, e.g. "3..." gives NoLessons
                    // (202) and "1..." gives Success_Normal (0); an empty Msg throws here and ends
                    // as Unknown.
                    switch (msg.substring(0,1)) {
                        case "0":
                            errorCode=SolteRioError_Success_Test;
                            break;
                        case "1":
                            errorCode=SolteRioError_Success_Normal;
                            break;
                        case "2":
                            errorCode=SolteRioError_Incoming;
                            break;
                        case "3":
                            errorCode=SolteRioError_NoLessons;
                            break;
                        case "4":
                            errorCode=SolteRioError_RequestParamError;
                            break;
                        case "5":
                            errorCode=SolteRioError_RequestAgentError;
                            break;
                        case "6":
                            errorCode=SolteRioError_RequestKeyError;
                            break;
                        case "7":
                            errorCode=SolteRioError_RequestAcctError;
                            break;
                    }
                    // A meeting is started only when Ret is true and Obj is non-empty, whatever
                    // code Msg gave; Obj is read as a URL whose query carries the meeting fields.
                    if (ret && !obj.equals("")) {
                        Utils.UrlEntity ue = Utils.parse(obj);
                        // params is null when Obj has no '?', so the gets below throw and the
                        // catch reports Unknown; a missing key only yields null.
                        Map<String, String> params = ue.params;
                        String confno = params.get("confno");
                        String uname = params.get("uname");
                        String uid = params.get("uid");
                        String token = params.get("token");
                        String zak = params.get("zak");
                        // 传入的显示名为空时使用服务端返回的用户名
                        String displayName = !"".equals(username) ? "S0"+username : uname;
                        StartMeetingParamsWithoutLogin params2 = new StartMeetingParamsWithoutLogin();
                        params2.displayName = displayName;
                        params2.meetingNo = confno;
                        params2.userId = uid;
                        params2.userType = 99;
                        params2.zoomAccessToken = zak;
                        params2.zoomToken = token;
                        int startMeetingResult = JoinMeetingHelper.getInstance().startMeetingWithParams(context, params2);
                        // A non-zero start result replaces the server code, except that 1, 2 and
                        // 99 are reported as Unknown: e.g. Msg "1..." with start result 2 ends as
                        // 100, and with start result 0 stays 0.
                        if (startMeetingResult != 0) {
                            errorCode = startMeetingResult;
                        }
                        if (startMeetingResult==1
                                || startMeetingResult==2
                                || startMeetingResult==99) {
                            errorCode = SolteRioError_Unknown;
                        }
                    }
                }catch (Exception e) {
                    errorCode = SolteRioError_Unknown;
                    e.printStackTrace();
                }
                // Both the normal path and the catch reach this point, so each call that passed
                // the credential check posts exactly one result.
                Message msg = Message.obtain();
                msg.what = JOIN_CODE;
                msg.obj = errorCode;
                myHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * An alias of OnResultCallback that adds no members.
     */
    public interface ToonieEventListener extends OnResultCallback {}
}
