/*
 * Handles three account actions: requesting an SMS verification code for a mobile number, querying
 * a service order status over HTTP GET, and a one-key login. The one-key login gets a session code
 * over the socket channel and texts it out. Socket calls pair generated request and response
 * argument types with a callback run when the result arrives. The verification and order flows
 * always broadcast the original intent back with a status-code extra. The one-key flow broadcasts
 * nothing; instead it stores a fresh GUID in the static smsGuid.
 */
package cn.com.bellarex.logic;

import android.content.Intent;
import android.telephony.SmsManager;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.protobuf.account.RequestGetSessionCodeReqArgs;
import cn.com.bellarex.protobuf.account.RequestGetSessionCodeRspArgs;
import cn.com.bellarex.protobuf.account.RequestSMSVerifyCodeReqArgs;
import cn.com.bellarex.protobuf.account.RequestSMSVerifyCodeRspArgs;
import cn.com.bellarex.service.FetionService;

import com.feinno.util.GuidGenerator;

import java.util.ArrayList;
import java.util.List;

public class SmsPasswordLogic extends BaseLogic {

    public static final String ACTION_GET_SMS_VERIFYCODE = "cn.com.bellarex.logic.SmsPasswordLogic.ACTION_GET_SMS_VERIFYCODE";
    public static final String EXTRA_MOBILE_NUMBER = "cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_MOBILE_NUMBER";
    public static final String EXTRA_SMS_LOGIN_KA = "cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_SMS_LOGIN_KA";
    public static final String EXTRA_REG_GUID = "cn.com.bellarex.logic.SmsPasswordLogic.EXTRA_REG_GUID";
    private static final String GET_SVC_ORDER_STATUS = "get-svc-order-status";
    public static final String ACTION_ORDER_STATUS = "cn.com.bellarex.logic.SmsPasswordLogic.ACTION_ORDER_STATUS";
    public static final String ACTION_ONEKEY_LOGIN = "cn.com.bellarex.logic.SmsPasswordLogic.ACTION_ONEKEY_LOGIN";
    protected static final String loginKaExtra = null;
    /**
     * Holds the GUID from the latest successful session-code reply, which is the part after the
     * semicolon in the SMS sent. It stays null until such a reply arrives.
     */
    public static String smsGuid;
    private final FetionService service;
    private final String logTag = "SmsPasswordLogic";

    public SmsPasswordLogic(FetionService service) {
        super(service);
        this.service = service;

        List<String> actionList = new ArrayList<String>();
        actionList.add(ACTION_GET_SMS_VERIFYCODE);
        actionList.add(ACTION_ORDER_STATUS);
        actionList.add(ACTION_ONEKEY_LOGIN);

        this.service.registerAction(this, actionList);
    }

    @Override
    public void handleIntent(final Intent intent) {

        final String action = intent.getAction();

        if (ACTION_GET_SMS_VERIFYCODE.equals(action)) {

            requestSmsVerifyCode(intent);
        } else if (ACTION_ORDER_STATUS.equals(action)) {
            String mNumber = intent.getStringExtra(EXTRA_MOBILE_NUMBER);
            queryOrderStatus(intent, mNumber);

        } else if (ACTION_ONEKEY_LOGIN.equals(action)) {

            requestSessionCode(intent);

        }

    }

    private void requestSessionCode(final Intent intent) {
        RequestGetSessionCodeReqArgs request = new RequestGetSessionCodeReqArgs();

        SocketRequest<RequestGetSessionCodeReqArgs, RequestGetSessionCodeRspArgs> req = new SocketRequest<RequestGetSessionCodeReqArgs, RequestGetSessionCodeRspArgs>(request,
                new NetworkManager.ResultCallback<RequestGetSessionCodeRspArgs>() {
                    @Override
                    public void onResult(boolean success, RequestGetSessionCodeRspArgs args, int _taskId) {
                        // Nothing is sent unless the socket call succeeds with a 200 status in the
                        // response args.
                        if (success && args != null) {

                            int statusCode = args.getStatusCode();
                            if (DebugLog.enabled) {
                                DebugLog.log(logTag, "RequestGetSessionCodeRspArgs.statusCode = " + statusCode);
                            }

                            if (statusCode == 200) {
                                smsGuid = GuidGenerator.getInstance().newGuid();
                                // The SMS text is the session id and the GUID joined by a
                                // semicolon; for example, session S and GUID G give "S;G".
                                String smsContent = args.getSessionId() + ";" + smsGuid;
                                if (DebugLog.enabled) {
                                    DebugLog.log(logTag, "smsContent length = " + smsContent.length());
                                }
                                // Sends one plain text message with no sent or delivery intents,
                                // so this code receives no result for it.
                                SmsManager smsManager = SmsManager.getDefault();
                                /**
                                 * 当前使用移动短信中心号码发短信
                                 */
                                smsManager.sendTextMessage("10658427", null, smsContent, null, null);
                            }
                        }

                    }
                });

        service.submitTask(req);
    }

    private void requestSmsVerifyCode(final Intent intent) {
        final String mobileNumber = intent.getStringExtra(EXTRA_MOBILE_NUMBER);
        // Long.valueOf throws NumberFormatException for a missing or non-numeric number, before
        // any request is built.
        long mobileno = Long.valueOf(mobileNumber);
        RequestSMSVerifyCodeReqArgs request = new RequestSMSVerifyCodeReqArgs();
        request.setMobileno(mobileno);

        // A fresh GUID per request is sent as the random ka and put on the intent before the call.
        // The broadcast therefore carries it under the reg-guid extra always, and also under the
        // login-ka extra on success.
        final String ka = GuidGenerator.getInstance().newGuid();

        intent.putExtra(EXTRA_REG_GUID, ka);
        request.setRandomKa(ka);
        SocketRequest<RequestSMSVerifyCodeReqArgs, RequestSMSVerifyCodeRspArgs> req = new SocketRequest<RequestSMSVerifyCodeReqArgs, RequestSMSVerifyCodeRspArgs>(request,
                new NetworkManager.ResultCallback<RequestSMSVerifyCodeRspArgs>() {
                    @Override
                    public void onResult(boolean success, RequestSMSVerifyCodeRspArgs args, int _taskId) {
                        if (success && args != null) {
                            int statusCode = args.getStatusCode();
                            intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", statusCode);
                            intent.putExtra(EXTRA_SMS_LOGIN_KA, ka);
                        }

                        // The broadcast happens even on failure; the status extra is then absent,
                        // and receivers must treat that as failure.
                        service.sendBroadcast(intent);
                    }
                });

        service.submitTask(req);

    }

    private void queryOrderStatus(final Intent intent, String mNumber) {
        String mQueryUrlBase = ServerConfig.getString(service, AccountState.getLoginName(), GET_SVC_ORDER_STATUS, null);
        // The URL is built as base?SvcCode=Imps&MobileNo= followed by the number; for example,
        // number 123 gives base?SvcCode=Imps&MobileNo=123.
        StringBuffer mQueryUrl = new StringBuffer().append(mQueryUrlBase).append("?SvcCode=Imps").append("&MobileNo=").append(mNumber);
        HttpRequest2 request = new HttpRequest2(mQueryUrl.toString(), HttpRequest2.METHOD_GET, new NetworkManager.HttpResponseListener() {

            @Override
            public void onResponse(HttpResponse2 response) {
                // The HTTP code is broadcast for every response, and the body is added as a string
                // when present.
                intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", response.getResponseCode());
                if (response.getBody() != null) {
                    intent.putExtra(loginKaExtra, new String(response.getBody()));
                }
                service.sendBroadcast(intent);
            }

        });
        request.addHeader("Content-Type", "text/plain");
        service.submitRequest(request);
    }

}
