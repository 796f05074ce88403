/*
 * Sends account, feedback, payment and game-info requests as HTTP GET calls and turns each JSON
 * reply into beans or plain strings for the DataService interface. Every public method follows the
 * same steps: it creates a new NewHttpCaller through AbstractCaller.newCaller and sets the method
 * to GET. It then installs an OnParseBody callback that strips control characters and reads the
 * JSON. Finally it calls the caller with a service URL and a parameter map, and whatever the
 * callback returns, cast to the method's type, becomes the result. For the account operations
 * picked by an int type, ParamMapFactory builds the query parameters and FeedBackInfoFactory picks
 * the reply parser, so both must be given the same type. The class keeps no fields, so no state
 * carries over from one call to the next.
 */
package com.lornedex.count.service;

import android.text.TextUtils;

import com.lornedex.count.bean.CommitFeedBackBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.bean.FeedbackTypeBean;
import com.lornedex.count.bean.MyQuestionBean;
import com.lornedex.count.bean.ReplyerBean;
import com.lornedex.count.bean.RequestFeedbackDetailBean;
import com.lornedex.count.bean.RequestForgetPwdBean;
import com.lornedex.count.bean.RequestGameinfoBean;
import com.lornedex.count.bean.RequestLocalPayment;
import com.lornedex.count.bean.RequestMyQuestionBean;
import com.lornedex.count.bean.RequestOrderIdBean;
import com.lornedex.count.bean.RequestPaymentMoney;
import com.lornedex.count.bean.ResponseFeedBackDetailBean;
import com.lornedex.count.bean.ResponseGameinfoBean;
import com.lornedex.count.bean.UploadFeedbackBean;
import com.lornedex.count.utils.ConstUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method builds its own caller and parameter map, so separate calls share no objects.
 * The private putParamFor* builders and get*InfoList parsers are reached only through the two
 * switch factories further down.
 */
public class DataServiceImpl implements DataService {

    /**
     * Runs one account request whose reply is always parsed with the LOGIN_UERNAME_ACCOUNT parser,
     * whatever the bean holds, and returns an empty list instead of null. When the reply parses,
     * the result is a one-element list whose item carries the login fields.
     */
    @Override
    public List<FeedbackInfoBean> loadNearbyListData(final CountBean bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        List<FeedbackInfoBean> listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            // The callback runs on the raw body and its return value is what caller.call hands
            // back, so the list built here becomes listData below.
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public List<FeedbackInfoBean> parseBody(String responseBody) throws JSONException {
                    // \p{Cntrl} matches ASCII 0 to 31 and 127, so newlines, tabs and carriage
                    // returns are removed everywhere, including inside JSON string values, before
                    // the text is parsed.
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject jsonObject;
                    List<FeedbackInfoBean> list = null;

                    // A body that was empty, or made only of control characters, is empty after
                    // the strip above, so the callback returns null instead of throwing. A
                    // non-empty body that is not a JSON object makes the JSONObject constructor
                    // throw JSONException, which parseBody declares.
                    if (!TextUtils.isEmpty(responseBody)) {
                        jsonObject = new JSONObject(responseBody);
                        // An object with no keys, such as {}, also leaves list null. The null is
                        // turned into an empty list after the call.
                        if (jsonObject.length() > 0) {
                            list = FeedBackInfoFactory(jsonObject,
                                    ConstUtils.LOGIN_UERNAME_ACCOUNT);
                        }
                    }
                    return list;
                }

            });

            // The parameters are built with double-brace initialisation: an anonymous HashMap
            // subclass whose instance initialiser runs the put calls. Unlike the other methods
            // further down, each getter value is put even when it is null.
            listData = (List) caller.call(bean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        // HashMap is Serializable, so the anonymous subclass declares its own
                        // serialVersionUID. Every anonymous map in this class uses the same value.
                        private static final long serialVersionUID = 6650978298405839268L;

                        {
                            // This set of keys differs from putParamForLogin: it sends s and
                            // leaves out mt and p, even though the reply goes through the same
                            // login parser.
                            put("c", bean.getC());
                            put("AppId", bean.getAppId());
                            put("Sign", bean.getSign());
                            put("AppKey", bean.getAppKey());
                            put("t", bean.getT());
                            put("u", bean.getU());
                            put("s", bean.getS());
                            put("uuid", bean.getUuid());
                            put("version", "A1.0");
                        }
                    });
            // Callers of this overload never see null. Collections.emptyList is immutable, so
            // adding to the returned list in that case throws UnsupportedOperationException.
            if (listData == null) {
                listData = Collections.emptyList();
            }

        }

        return listData;
    }

    /**
     * General form of the account request. The same type picks both the query parameters, through
     * ParamMapFactory, and the reply parser, through FeedBackInfoFactory. Unlike the overload
     * above, null is not replaced, so the result can be null when the body is empty or is a JSON
     * object with no keys.
     */
    @Override
    public List<FeedbackInfoBean> loadNearbyListData(final CountBean bean, final int type)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        List<FeedbackInfoBean> listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public List<FeedbackInfoBean> parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject jsonObject;
                    List<FeedbackInfoBean> list = null;

                    if (!TextUtils.isEmpty(responseBody)) {
                        jsonObject = new JSONObject(responseBody);
                        if (jsonObject.length() > 0) {
                            // type is captured from the enclosing method, which is why it is
                            // final. A type that FeedBackInfoFactory does not list gives an empty
                            // list, not null.
                            list = FeedBackInfoFactory(jsonObject, type);
                        }
                    }
                    return list;
                }

            });

            // An unlisted type makes ParamMapFactory return an empty HashMap, so the request goes
            // out with no parameters at all.
            listData = (List) caller.call(bean.getServiceUrl(), ParamMapFactory(bean, type));

        }

        return listData;
    }

    /**
     * Fetches the area-code table and returns each entry as one "area#code" string. The query map
     * comes from ParamMapFactory with the given type, but the reply does not go through
     * FeedBackInfoFactory.
     */
    @Override
    public List<String> loadAreaCodeListData(final CountBean bean, final int type)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        List<String> areaCode = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public List<String> parseBody(String responseBody) throws JSONException {
                    // Here the list is created before parsing, so an empty JSON array gives an
                    // empty list, not null.
                    List<String> codeList = new ArrayList<String>();
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    // The reply must be a top-level JSON array, not an object. There is no
                    // emptiness check first, so a body that is empty after stripping makes the
                    // JSONArray constructor throw JSONException.
                    JSONArray jsonArray = new JSONArray(responseBody);
                    for(int h = 0;h<jsonArray.length();h++){
                            // Each element must itself be an array, or getJSONArray throws
                            // JSONException and the whole parse fails.
                            JSONArray jsonArray1 = jsonArray.getJSONArray(h);
                            // Both casts need the first two inner elements to be JSON strings. A
                            // number there throws ClassCastException, which is not a
                            // JSONException.
                            String area=(String) jsonArray1.get(0);
                            String code=(String) jsonArray1.get(1);
                            // Example: [["AreaA","12"],["AreaB","34"]] becomes ["AreaA#12",
                            // "AreaB#34"]. A '#' inside the area text would make a later split on
                            // '#' ambiguous.
                            codeList.add(area + "#" + code);
                    }
                    return codeList;
                }
            });

            areaCode = (List) caller.call(bean.getServiceUrl(),
                ParamMapFactory(bean, type));


        }
        return areaCode;
    }


    /**
     * Parameters for LOGIN_UERNAME_ACCOUNT: the account name u and the value p, plus the shared
     * AppId, c, Sign and t. Like every putParamFor* builder, it puts getter results straight in,
     * so a null getter becomes a null value in the map, while the anonymous maps in the public
     * methods skip nulls.
     */
    private HashMap<String, Object> putParamForLogin(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("AppKey", bean.getAppKey());
        paramMap.put("t", bean.getT());
        paramMap.put("mt", bean.getMt());
        paramMap.put("u", bean.getU());
        paramMap.put("p", bean.getP());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for CHANGE_PASSWORD. No version key and no AppKey are sent.
     */
    private HashMap<String, Object> putParamForChangePwd(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());

        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        // op is sent only when isNeedSetPwd() is false. When the bean says a password still has to
        // be set, only the new value np goes out.
        if (!bean.isNeedSetPwd()) {
            paramMap.put("op", bean.getOp());
        }
        paramMap.put("np", bean.getNp());
        paramMap.put("Sign", bean.getSign());
        return paramMap;
    }

    /**
     * Parameters for case 10. The p key holds getPhone() here, whereas the builders for the SMS
     * and phone-login flows fill p from getP().
     */
    private HashMap<String, Object> putParamForCellphoneIdentifyingCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("AppKey", bean.getAppKey());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("p", bean.getPhone());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for case 11: the code value together with the session s and user u.
     */
    private HashMap<String, Object> putParamForCellphoneBinding(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("code", bean.getCode());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for GET_SYSTEM_ACCOUNT. It is the only builder that sends mt without uuid or t.
     */
    private HashMap<String, Object> putParamForSystemLoginName(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("mt", bean.getMt());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for LOGIN_QUICK_ACCOUNT, keyed by the device uuid and pack instead of a user name
     * or session.
     */
    private HashMap<String, Object> putParamForQuickGameName(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("pack", bean.getPack());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for LOGIN_REQUEST_PHONE_SMS. The number p travels with ac and st.
     */
    private HashMap<String, Object> putParamForPhoneSmsCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("p", bean.getP());
        paramMap.put("ac", bean.getAc());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("st", bean.getSt());

        return paramMap;
    }

    /**
     * Parameters for Register_REQUEST_PHONE_SMS. Compared with the SMS-request builder above, it
     * adds code and pack and leaves out st.
     */
    private HashMap<String, Object> putParamForRegisterPhoneCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("pack", bean.getPack());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("p", bean.getP());
        paramMap.put("ac", bean.getAc());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for LOGIN_REQUEST_PHONE: number p and code, without ac.
     */
    private HashMap<String, Object> putParamForlLoginPhoneCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("p", bean.getP());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }


    /**
     * Parameters for REQUEST_EMAIL_SMS. The address goes under e, and st is sent as in the phone
     * SMS request.
     */
    private HashMap<String, Object> putParamForlEmailSmsCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("e", bean.getEmail());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("st", bean.getSt());

        return paramMap;
    }

    /**
     * Parameters for REGISTER_EMAIL_SMS: address e, code, pwd and pack.
     */
    private HashMap<String, Object> putParamForlEmailRegister(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("pack", bean.getPack());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("e", bean.getEmail());
        paramMap.put("pwd", bean.getPwd());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for BIND_PHONE_SMS. It needs the current session s and user u, because the number
     * is attached to an account that is already logged in.
     */
    private HashMap<String, Object> putParamForBindPhone(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("p", bean.getP());
        paramMap.put("ac", bean.getAc());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for LOGIN_EMAIL: address e and pwd with no session.
     */
    private HashMap<String, Object> putParamForLoginEmail(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("pwd", bean.getPwd());
        paramMap.put("e", bean.getEmail());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for LOGIN_SESSIONID: the session s and user u stand in for credentials.
     */
    private HashMap<String, Object> putParamForLoginSession(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for CANCEL_SESSIONID. Only the session s identifies what to end; no u or uuid is
     * sent.
     */
    private HashMap<String, Object> putParamForCancelSession(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for FIND_PHONE_PWD: number p, ac and code.
     */
    private HashMap<String, Object> putParamForPhoneFindPwd(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("p", bean.getP());
        paramMap.put("ac", bean.getAc());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for FIND_EMAIL_PWD: address e and code.
     */
    private HashMap<String, Object> putParamForEmailFindPwd(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("e", bean.getEmail());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for LOGIN_REQUEST_PHONE_PWD: number p with pwd.
     */
    private HashMap<String, Object> putParamForlLoginPhonePwd(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("pwd", bean.getPwd());
        paramMap.put("p", bean.getP());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for BIND_EMAIL: address e and code, tied to the session s and user u.
     */
    private HashMap<String, Object> putParamForBindEmail(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("code", bean.getCode());
        paramMap.put("e", bean.getEmail());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for REGISTER_EMAIL_IS: only the address e beside the shared keys.
     */
    private HashMap<String, Object> putParamForJudgeEmail(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("e", bean.getEmail());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for REGISTER_PHONE_IS: number p and ac.
     */
    private HashMap<String, Object> putParamForJudgePhone(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("t", bean.getT());
        paramMap.put("p", bean.getP());
        paramMap.put("ac", bean.getAc());
        paramMap.put("Sign", bean.getSign());

        return paramMap;
    }

    /**
     * Parameters for REGISTER_AREA_CODE. It is the smallest map, with no Sign, uuid or version,
     * and it serves loadAreaCodeListData.
     */
    private HashMap<String, Object> putParamForAreaCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("c", bean.getC());
        paramMap.put("t", bean.getT());

        return paramMap;
    }

    /**
     * Parameters for REGISTER_USERNAME_ACCOUNT. It sends mt and pack but, unlike the login
     * builder, no t.
     */
    private HashMap<String, Object> putParamForRegister(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("mt", bean.getMt());
        paramMap.put("uuid", bean.getUuid());
        paramMap.put("pack", bean.getPack());
        paramMap.put("u", bean.getU());
        paramMap.put("p", bean.getP());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for case 8: address e with session s and user u.
     */
    private HashMap<String, Object> putParamForEmailIdentifyingCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("e", bean.getEmail());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for case 9: code with session s and user u, but no address.
     */
    private HashMap<String, Object> putParamForEmailBindingCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("code", bean.getCode());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for UNBOUND_EMAIL. The keys are the same as the cellphone builder below, so the
     * service URL is what tells the two apart.
     */
    private HashMap<String, Object> putParamForEmailUnboundCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for UNBOUND_CELLPHONE. It is identical key for key to
     * putParamForEmailUnboundCode.
     */
    private HashMap<String, Object> putParamForCellphoneUnboundCode(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("s", bean.getS());
        paramMap.put("u", bean.getU());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for case 12: address e and user u, with no session.
     */
    private HashMap<String, Object> putParamForFindPwdByEmail(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("e", bean.getEmail());
        paramMap.put("u", bean.getU());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Parameters for case 13. Like case 10, it reads the number from getPhone() rather than
     * getP().
     */
    private HashMap<String, Object> putParamForFindPwdByCellphone(final CountBean bean) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c", bean.getC());
        paramMap.put("AppId", bean.getAppId());
        paramMap.put("Sign", bean.getSign());
        paramMap.put("t", bean.getT());
        paramMap.put("p", bean.getPhone());
        paramMap.put("u", bean.getU());
        paramMap.put("version", "A1.0");
        return paramMap;
    }

    /**
     * Maps a request type to its parameter builder. Every case here has a partner with the same
     * label in FeedBackInfoFactory, so a new type must be added to both switches. Java rejects
     * duplicate case labels at compile time, so each ConstUtils constant used here differs from
     * the others and from the literals 8 to 13.
     */
    private HashMap<String, Object> ParamMapFactory(final CountBean bean, int reuestType) {
        // This empty map is what an unlisted type returns. It is replaced in every listed case.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        switch (reuestType) {
        case ConstUtils.GET_SYSTEM_ACCOUNT:
            paramMap = putParamForSystemLoginName(bean);
            break;
        case ConstUtils.REGISTER_USERNAME_ACCOUNT:
            paramMap = putParamForRegister(bean);
            break;
        case ConstUtils.LOGIN_UERNAME_ACCOUNT:
            paramMap = putParamForLogin(bean);
            break;
        case ConstUtils.CHANGE_PASSWORD:
            paramMap = putParamForChangePwd(bean);
            break;
        // The plain numbers 8 to 13 must match the same numbers in FeedBackInfoFactory, which
        // pairs 8 with getEmailIdentifyingCodeFeedBackInfoList, 9 with
        // getEmailBindingCodeFeedBackInfoList, and so on.
        case 8:
            paramMap = putParamForEmailIdentifyingCode(bean);
            break;
        case 9:
            paramMap = putParamForEmailBindingCode(bean);
            break;
        case 10:
            paramMap = putParamForCellphoneIdentifyingCode(bean);
            break;
        case 11:
            paramMap = putParamForCellphoneBinding(bean);
            break;
        case 12:
            paramMap = putParamForFindPwdByEmail(bean);
            break;
        case 13:
            paramMap = putParamForFindPwdByCellphone(bean);
            break;
        case ConstUtils.UNBOUND_EMAIL:
            paramMap = putParamForEmailUnboundCode(bean);
            break;
        case ConstUtils.UNBOUND_CELLPHONE:
            paramMap = putParamForCellphoneUnboundCode(bean);
            break;
        case ConstUtils.LOGIN_QUICK_ACCOUNT:
            paramMap = putParamForQuickGameName(bean);
            break;
        case ConstUtils.LOGIN_REQUEST_PHONE_SMS:
            paramMap = putParamForPhoneSmsCode(bean);
            break;
        case ConstUtils.Register_REQUEST_PHONE_SMS:
            paramMap = putParamForRegisterPhoneCode(bean);
            break;
        case ConstUtils.LOGIN_REQUEST_PHONE:
            paramMap = putParamForlLoginPhoneCode(bean);
            break;
        case ConstUtils.REQUEST_EMAIL_SMS:
            paramMap = putParamForlEmailSmsCode(bean);
            break;
        case ConstUtils.REGISTER_EMAIL_SMS:
            paramMap = putParamForlEmailRegister(bean);
            break;
        case ConstUtils.BIND_PHONE_SMS:
            paramMap = putParamForBindPhone(bean);
            break;
        case ConstUtils.LOGIN_EMAIL:
            paramMap = putParamForLoginEmail(bean);
            break;
        case ConstUtils.LOGIN_SESSIONID:
            paramMap = putParamForLoginSession(bean);
            break;
        case ConstUtils.CANCEL_SESSIONID:
            paramMap = putParamForCancelSession(bean);
            break;
        case ConstUtils.FIND_PHONE_PWD:
            paramMap = putParamForPhoneFindPwd(bean);
            break;
        case ConstUtils.FIND_EMAIL_PWD:
            paramMap = putParamForEmailFindPwd(bean);
            break;
        case ConstUtils.LOGIN_REQUEST_PHONE_PWD:
            paramMap = putParamForlLoginPhonePwd(bean);
            break;
        case ConstUtils.BIND_EMAIL:
            paramMap = putParamForBindEmail(bean);
            break;
        case ConstUtils.REGISTER_EMAIL_IS:
            paramMap = putParamForJudgeEmail(bean);
            break;
        case ConstUtils.REGISTER_PHONE_IS:
            paramMap = putParamForJudgePhone(bean);
            break;
        case ConstUtils.REGISTER_AREA_CODE:
            paramMap = putParamForAreaCode(bean);
            break;
        default:
            break;
        }

        return paramMap;
    }

    /**
     * Reads the reply for LOGIN_UERNAME_ACCOUNT into a single FeedbackInfoBean and wraps it in a
     * one-element list. Nothing here can throw, because every read uses opt* methods.
     */
    private ArrayList<FeedbackInfoBean> getLoginFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        // optString returns an empty string, not null, for a missing key, so every setter in these
        // parsers runs. A field missing from the reply is stored as "" rather than left at the
        // bean's default.
        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("sessionid") != null) {
            item.setSessionid(jsonObject.optString("sessionid"));
        }
        if (jsonObject.optString("uin") != null) {
            item.setUin(jsonObject.optString("uin"));
        }
        if (jsonObject.optString("email_status") != null) {
            item.setEmail_status(jsonObject.optString("email_status"));
        }
        if (jsonObject.optString("tel_status") != null) {
            item.setTel_status(jsonObject.optString("tel_status"));
        }

        if (jsonObject.optString("email") != null) {
            item.setEmail(jsonObject.optString("email"));
        }
        if (jsonObject.optString("tel") != null) {
            // The reply key tel is stored through setTel_number, and errorcode through
            // setError_code.
            item.setTel_number(jsonObject.optString("tel"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        if (jsonObject.optString("verify_realname") != null) {
            // The check reads the value as a string, but the stored value comes from optInt. That
            // gives 0 when the key is missing or its value cannot be read as a number, and
            // truncates a value such as 1.9 to 1.
            item.setVerify_realname(jsonObject.optInt("verify_realname"));
        }

        list.add(item);

        return list;
    }

    /**
     * Reply parser for LOGIN_QUICK_ACCOUNT. It reads the login fields plus user_name, mt,
     * email_exist, show_switch and five int switches, but not tel_exist, need_create or the
     * area-code fields.
     */
    private ArrayList<FeedbackInfoBean> getQuickLoginFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("sessionid") != null) {
            item.setSessionid(jsonObject.optString("sessionid"));
        }
        if (jsonObject.optString("uin") != null) {
            item.setUin(jsonObject.optString("uin"));
        }
       if (jsonObject.optString("email_status") != null) {
            item.setEmail_status(jsonObject.optString("email_status"));
        }
        if (jsonObject.optString("tel_status") != null) {
            item.setTel_status(jsonObject.optString("tel_status"));
        }
        if (jsonObject.optString("user_name") != null) {
            item.setUser_name(jsonObject.optString("user_name"));
        }
        // Each of these flags is an int from optInt, so a flag missing from the reply is stored as
        // 0.
        if ((jsonObject.optString("guesttelclose") != null)) {
            item.setGuesttelclose(jsonObject.optInt("guesttelclose"));
        }
        if ((jsonObject.optString("telclose") != null)) {
            item.setTelclose(jsonObject.optInt("telclose"));
        }
        if ((jsonObject.optString("guesttelforce") != null)) {
            item.setGuesttelforce(jsonObject.optInt("guesttelforce"));
        }
        if ((jsonObject.optString("telforce") != null)) {
            item.setTelforce(jsonObject.optInt("telforce"));
        }
        if ((jsonObject.optString("rnclose") != null)) {
            item.setRnclose(jsonObject.optInt("rnclose"));
        }
        if (jsonObject.optString("email") != null) {
            item.setEmail(jsonObject.optString("email"));
        }
        if (jsonObject.optString("tel") != null) {
            item.setTel_number(jsonObject.optString("tel"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        if (jsonObject.optString("verify_realname") != null) {
            item.setVerify_realname(jsonObject.optInt("verify_realname"));
        }
        if (jsonObject.optString("mt") != null) {
            item.setMt(jsonObject.optString("mt"));
        }
        if ((jsonObject.optString("email_exist") != null)) {
            item.setEmail_exist(jsonObject.optInt("email_exist"));
        }
        if ((jsonObject.optString("show_switch") != null)) {
            item.setShow_switch(jsonObject.optInt("show_switch"));
        }
        list.add(item);

        return list;
    }

    /**
     * The broadest parser: it reads every field the other login parsers read, plus need_create,
     * tel_exist, area_code and area_code_ver. FeedBackInfoFactory uses it for all of the SMS,
     * email, session, password-recovery, binding and check types, so any field one of those
     * replies needs must be added here.
     */
    private ArrayList<FeedbackInfoBean> getRequestSmsCodeFeedBackInfoList(JSONObject jsonObject) throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("sessionid") != null) {
            item.setSessionid(jsonObject.optString("sessionid"));
        }
        if (jsonObject.optString("uin") != null) {
            item.setUin(jsonObject.optString("uin"));
        }
        if (jsonObject.optString("email_status") != null) {
            item.setEmail_status(jsonObject.optString("email_status"));
        }
        if (jsonObject.optString("tel_status") != null) {
            item.setTel_status(jsonObject.optString("tel_status"));
        }
        if (jsonObject.optString("user_name") != null) {
            item.setUser_name(jsonObject.optString("user_name"));
        }

        if ((jsonObject.optString("need_create") != null)) {
            item.setNeed_create(jsonObject.optInt("need_create"));
        }
        if ((jsonObject.optString("guesttelclose") != null)) {
            item.setGuesttelclose(jsonObject.optInt("guesttelclose"));
        }
        if ((jsonObject.optString("telclose") != null)) {
            item.setTelclose(jsonObject.optInt("telclose"));
        }
        if ((jsonObject.optString("guesttelforce") != null)) {
            item.setGuesttelforce(jsonObject.optInt("guesttelforce"));
        }
        if ((jsonObject.optString("telforce") != null)) {
            item.setTelforce(jsonObject.optInt("telforce"));
        }
        if ((jsonObject.optString("rnclose") != null)) {
            item.setRnclose(jsonObject.optInt("rnclose"));
        }
        if (jsonObject.optString("email") != null) {
            item.setEmail(jsonObject.optString("email"));
        }
        if (jsonObject.optString("tel") != null) {
            item.setTel_number(jsonObject.optString("tel"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        if (jsonObject.optString("verify_realname") != null) {
            item.setVerify_realname(jsonObject.optInt("verify_realname"));
        }
        if (jsonObject.optString("mt") != null) {
            item.setMt(jsonObject.optString("mt"));
        }

        if ((jsonObject.optString("email_exist") != null)) {
            item.setEmail_exist(jsonObject.optInt("email_exist"));
        }
        if ((jsonObject.optString("tel_exist") != null)) {
            item.setTel_exist(jsonObject.optInt("tel_exist"));
        }
        if ((jsonObject.optString("show_switch") != null)) {
            item.setShow_switch(jsonObject.optInt("show_switch"));
        }
        // area_code and area_code_ver are stored as ints, so a reply that sends them as
        // non-numeric text gives 0.
        if ((jsonObject.optString("area_code") != null)) {
            item.setArea_code(jsonObject.optInt("area_code"));
        }
        if ((jsonObject.optString("area_code_ver") != null)) {
            item.setArea_code_ver(jsonObject.optInt("area_code_ver"));
        }

        list.add(item);

        return list;
    }

    /**
     * Parser for CHANGE_PASSWORD. Only status and errorcode are kept.
     */
    private ArrayList<FeedbackInfoBean> getChangePwdFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);

        return list;
    }

    /**
     * Parser for case 10. Besides status and errorcode, it keeps the returned code and tel.
     */
    private ArrayList<FeedbackInfoBean> getCellphoneIdentifyingCodeFeedBackInfoList(
            JSONObject jsonObject) throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }

        if (jsonObject.optString("code") != null) {
            item.setCode(jsonObject.optString("code"));
        }

        if (jsonObject.optString("tel") != null) {
            item.setTel_number(jsonObject.optString("tel"));
        }

        list.add(item);

        return list;
    }

    /**
     * Parser for case 11. It keeps only status and errorcode, the same shape as the parsers for
     * cases 9, 12, 13 and both unbind types.
     */
    private ArrayList<FeedbackInfoBean> getCellphoneBindingInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);

        return list;
    }

    /**
     * Parser for GET_SYSTEM_ACCOUNT. The reply key loginname is stored through setLogin_name.
     */
    private ArrayList<FeedbackInfoBean> getSystemLoginNameInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        if (jsonObject.optString("loginname") != null) {
            item.setLogin_name(jsonObject.optString("loginname"));
        }
        list.add(item);

        return list;
    }

    /**
     * Parser for REGISTER_USERNAME_ACCOUNT. It reads the same fields as getLoginFeedBackInfoList,
     * so a registration reply can be handled like a login reply.
     */
    private ArrayList<FeedbackInfoBean> getRegisterInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        if (jsonObject.optString("sessionid") != null) {
            item.setSessionid(jsonObject.optString("sessionid"));
        }
        if (jsonObject.optString("uin") != null) {
            item.setUin(jsonObject.optString("uin"));
        }
        if (jsonObject.optString("email_status") != null) {
            item.setEmail_status(jsonObject.optString("email_status"));
        }
        if (jsonObject.optString("tel_status") != null) {
            item.setTel_status(jsonObject.optString("tel_status"));
        }

        if (jsonObject.optString("email") != null) {
            item.setEmail(jsonObject.optString("email"));
        }
        if (jsonObject.optString("tel") != null) {
            item.setTel_number(jsonObject.optString("tel"));
        }
        if (jsonObject.optString("verify_realname") != null) {
            item.setVerify_realname(jsonObject.optInt("verify_realname"));
        }

        list.add(item);

        return list;
    }

    /**
     * Parser for case 8. It keeps the returned code and email next to status and errorcode.
     */
    private ArrayList<FeedbackInfoBean> getEmailIdentifyingCodeFeedBackInfoList(
            JSONObject jsonObject) throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        if (jsonObject.optString("code") != null) {
            item.setCode(jsonObject.optString("code"));
        }
        if (jsonObject.optString("email") != null) {
            item.setEmail(jsonObject.optString("email"));
        }

        list.add(item);
        return list;
    }

    /**
     * Parser for case 9: status and errorcode only.
     */
    private ArrayList<FeedbackInfoBean> getEmailBindingCodeFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);
        return list;
    }

    /**
     * Parser for UNBOUND_EMAIL: status and errorcode only.
     */
    private ArrayList<FeedbackInfoBean> getEmailUnboundFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);

        return list;
    }

    /**
     * Parser for UNBOUND_CELLPHONE: status and errorcode only.
     */
    private ArrayList<FeedbackInfoBean> getCellphoneUnboundFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);

        return list;
    }

    /**
     * Parser for case 12: status and errorcode only.
     */
    private ArrayList<FeedbackInfoBean> getPwdByEmailFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);

        return list;
    }

    /**
     * Parser for case 13: status and errorcode only.
     */
    private ArrayList<FeedbackInfoBean> getPwdByCellphoneFeedBackInfoList(JSONObject jsonObject)
            throws JSONException {
        ArrayList<FeedbackInfoBean> list = new ArrayList<>();
        FeedbackInfoBean item = new FeedbackInfoBean();

        if (jsonObject.optString("status") != null) {
            item.setStatus(jsonObject.optString("status"));
        }
        if (jsonObject.optString("errorcode") != null) {
            item.setError_code(jsonObject.optString("errorcode"));
        }
        list.add(item);

        return list;
    }

    /**
     * Maps a request type to its reply parser, mirroring ParamMapFactory case for case. Every
     * listed parser returns a list with one item, and an unlisted type returns the empty list
     * created on the next line, so the result is never null.
     */
    private ArrayList<FeedbackInfoBean> FeedBackInfoFactory(final JSONObject jsonObject,
            int reuestType) throws JSONException {
        ArrayList<FeedbackInfoBean> feedBackInfoList = new ArrayList<>();
        switch (reuestType) {
        case ConstUtils.GET_SYSTEM_ACCOUNT:
            feedBackInfoList = getSystemLoginNameInfoList(jsonObject);
            break;
        case ConstUtils.REGISTER_USERNAME_ACCOUNT:
            feedBackInfoList = getRegisterInfoList(jsonObject);
            break;
        case ConstUtils.LOGIN_UERNAME_ACCOUNT:
            feedBackInfoList = getLoginFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.CHANGE_PASSWORD:
            feedBackInfoList = getChangePwdFeedBackInfoList(jsonObject);
            break;
        case 8:
            feedBackInfoList = getEmailIdentifyingCodeFeedBackInfoList(jsonObject);
            break;
        case 9:
            feedBackInfoList = getEmailBindingCodeFeedBackInfoList(jsonObject);
            break;
        case 10:
            feedBackInfoList = getCellphoneIdentifyingCodeFeedBackInfoList(jsonObject);
            break;
        case 11:
            feedBackInfoList = getCellphoneBindingInfoList(jsonObject);
            break;
        case 12:
            feedBackInfoList = getPwdByEmailFeedBackInfoList(jsonObject);
            break;
        case 13:
            feedBackInfoList = getPwdByCellphoneFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.UNBOUND_EMAIL:
            feedBackInfoList = getEmailUnboundFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.UNBOUND_CELLPHONE:
            feedBackInfoList = getCellphoneUnboundFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.LOGIN_QUICK_ACCOUNT:
            feedBackInfoList = getQuickLoginFeedBackInfoList(jsonObject);
            break;
        // From here down, each case shares getRequestSmsCodeFeedBackInfoList, so their replies
        // differ only in which of its fields the server fills.
        case ConstUtils.LOGIN_REQUEST_PHONE_SMS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.Register_REQUEST_PHONE_SMS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.LOGIN_REQUEST_PHONE:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.REQUEST_EMAIL_SMS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.REGISTER_EMAIL_SMS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.BIND_PHONE_SMS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.LOGIN_EMAIL:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.LOGIN_SESSIONID:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.CANCEL_SESSIONID:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.FIND_PHONE_PWD:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.FIND_EMAIL_PWD:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.LOGIN_REQUEST_PHONE_PWD:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.BIND_EMAIL:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.REGISTER_EMAIL_IS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.REGISTER_PHONE_IS:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        case ConstUtils.REGISTER_AREA_CODE:
            feedBackInfoList = getRequestSmsCodeFeedBackInfoList(jsonObject);
            break;
        default:
            break;
        }

        return feedBackInfoList;
    }

    /**
     * Loads the list of feedback categories as FeedbackTypeBean items. Each argument is sent only
     * when it is not null, and null from the parser becomes an empty list.
     */
    @Override
    public List<FeedbackTypeBean> loFeedBackType(final String c, final String appId,
            final String sign, final String t, String serviceUrl) throws IOException, JSONException {
        NewHttpCaller caller = null;
        List<FeedbackTypeBean> listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public List<FeedbackTypeBean> parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    // getString throws JSONException when data is absent. On Android it coerces a
                    // nested array to its JSON text, which is why that text is parsed again into a
                    // JSONArray.
                    String datas = getData.getString("data");
                    List<FeedbackTypeBean> list = null;

                    // An empty data value or an empty array leaves list null, which the
                    // caller then turns into an empty list.
                    if (!TextUtils.isEmpty(datas)) {
                        JSONArray jsonArray = new JSONArray(datas);

                        if (jsonArray.length() > 0) {
                            list = new ArrayList<FeedbackTypeBean>();
                            int j = jsonArray.length();
                            for (int i = 0; i < j; i++) {
                                // Every element must be an object that has both comment_type_id
                                // and name. One element missing either key throws and aborts the
                                // whole list.
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                FeedbackTypeBean item = new FeedbackTypeBean();
                                item.setComment_type_id(jsonItem.getString("comment_type_id"));
                                item.setName(jsonItem.getString("name"));
                                list.add(item);
                            }
                        }

                    }

                    return list;
                }

            });

            listData = (List) caller.call(serviceUrl,
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {
                            if (c != null) {
                                put("c", c);
                            }

                            if (appId != null) {
                                put("AppId", appId);
                            }
                            if (sign != null) {
                                put("Sign", sign);
                            }
                            // version is sent only together with t, so a call with a null t sends
                            // neither key.
                            if (t != null) {
                                put("t", t);
                                put("version", "A1.0");
                            }

                        }
                    });
            if (listData == null) {
               listData = Collections.emptyList();
            }

        }

        return listData;
    }

    /**
     * Submits a new feedback question and returns the status string from the reply. getString
     * throws JSONException when the status key is missing.
     */
    @Override
    public String CommitQuestion(final UploadFeedbackBean bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        String  listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("status");

                    return datas;

                }

            });

            listData = (String) caller.call(bean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (bean.getC() != null) {
                                put("c", bean.getC());
                            }

                            if (bean.getAppId() != null) {
                                put("AppId", bean.getAppId());
                            }
                            if (bean.getSign() != null) {
                                put("Sign", bean.getSign());
                            }
                            if (bean.getT() != null) {
                                put("t", bean.getT());
                            }
                            // The bean's accessor names do not match the wire keys: the user name
                            // goes as u, the session as s, and the Et fields as ra, rn, server,
                            // title, nt, qq and tel below.
                            if (bean.getUserName() != null) {
                                put("u", bean.getUserName());
                            }
                            if (bean.getSessionId() != null) {
                                put("s", bean.getSessionId());
                            }
                            if (bean.getComment_type_id() != null) {
                                put("comment_type_id", bean.getComment_type_id());
                            }
                            if (bean.getRegisteredAddressEt() != null) {
                                put("ra", bean.getRegisteredAddressEt());

                            }
                            if (bean.getUserIdEt() != null) {
                                put("rn", bean.getUserIdEt());
                            }
                            if (bean.getServiceAreaEt() != null) {
                                put("server", bean.getServiceAreaEt());
                            }
                            if (bean.getQuestionTitleEt() != null) {
                                put("title", bean.getQuestionTitleEt());

                            }
                            if (bean.getQuestionDescriptionEt() != null) {
                                put("nt", bean.getQuestionDescriptionEt());
                            }
                            if (bean.getQqNumberEt() != null) {
                                put("qq", bean.getQqNumberEt());
                            }
                            if (bean.getCellPhoneNumberEt() != null) {
                                put("tel", bean.getCellPhoneNumberEt());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
                listData = null;
            }

        }

        return listData;
    }

    /**
     * Fetches a page of the user's past questions as MyQuestionBean items. An empty data value
     * gives an empty list rather than null.
     */
    @Override
    public List<MyQuestionBean> requestMyQuestion(final RequestMyQuestionBean requestBean) throws IOException, JSONException {

        NewHttpCaller caller = null;
        List<MyQuestionBean> listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public List<MyQuestionBean> parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    // The reply must carry a data key or getString throws. Its value, coerced to
                    // JSON text, is parsed as an array.
                    String datas = getData.getString("data");
                    List<MyQuestionBean> list = null;

                    if (!TextUtils.isEmpty(datas)) {
                        JSONArray jsonArray = new JSONArray(datas);

                        if (jsonArray.length() > 0) {
                            list = new ArrayList<MyQuestionBean>();
                            int j = jsonArray.length();
                            for (int i = 0; i < j; i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                MyQuestionBean item = new MyQuestionBean();
                                // Wire keys map to differently named setters: note becomes
                                // simpleOral, title becomes subject and created becomes timer. All
                                // five keys are read with getString, so an item missing any of
                                // them aborts the parse.
                                item.setSimpleOral(jsonItem.getString("note"));
                                item.setStatus(jsonItem.getString("status"));
                                item.setSubject(jsonItem.getString("title"));
                                item.setTimer(jsonItem.getString("created"));
                                item.setComment_id(jsonItem.getString("comment_id"));
                                list.add(item);
                            }
                        }

                    }

                    return list;
                }

            });

            listData = (List) caller.call(requestBean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (requestBean.getC() != null) {
                                put("c", requestBean.getC());
                            }

                            if (requestBean.getAppId() != null) {
                                put("AppId", requestBean.getAppId());
                            }
                            if (requestBean.getSign() != null) {
                                put("Sign", requestBean.getSign());
                            }
                            if (requestBean.getT() != null) {
                                put("t", requestBean.getT());
                            }
                            if (requestBean.getU() != null) {
                                put("u", requestBean.getU());
                            }
                            if (requestBean.getS() != null) {
                                put("s", requestBean.getS());
                            }
                            // ps and pn are sent only when set, so leaving both null lets the
                            // server use its own page settings.
                            if (requestBean.getPs() != null) {
                                put("ps", requestBean.getPs());
                            }
                            if (requestBean.getPn() != null) {
                                put("pn", requestBean.getPn());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
               listData = Collections.emptyList();
            }

        }

        return listData;
    }

    /**
     * Fetches one question by cid together with its replies. The result is null when data is
     * empty, and replies are attached only when the redata rule below holds.
     */
    @Override
    public ResponseFeedBackDetailBean requestMyQuestionDetail(final RequestFeedbackDetailBean requestBean) throws IOException, JSONException {
        NewHttpCaller caller = null;
        ResponseFeedBackDetailBean response = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public ResponseFeedBackDetailBean parseBody(String responseBody) throws JSONException {
                    ResponseFeedBackDetailBean response = null;
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    // Both data and redata must be present, even if empty, because getString
                    // throws JSONException on either key being absent. The detail is therefore
                    // lost whenever the server leaves out redata.
                    String datas = getData.getString("data");

                    String redata = getData.getString("redata");


                    if (!TextUtils.isEmpty(datas)) {
                        // The question object must have comment_id, created, note, status and
                        // title, or the parse throws.
                        JSONObject jsonItem = new JSONObject(datas);
                        response = new ResponseFeedBackDetailBean();
                        response.setComment_id(jsonItem.getString("comment_id"));
                        response.setCreated(jsonItem.getString("created"));
                        response.setNote(jsonItem.getString("note"));
                        response.setStatus(jsonItem.getString("status"));
                        response.setTitle(jsonItem.getString("title"));
                    }

                    if (!TextUtils.isEmpty(redata)) {
                        JSONArray jsonArray = new JSONArray(redata);

                        // Replies are attached only when redata is a non-empty array and data gave
                        // a question, and each reply needs created, note and types.
                        if (jsonArray.length() > 0 && response != null) {
                            List<ReplyerBean> list = new ArrayList<ReplyerBean>();
                            int j = jsonArray.length();
                            for (int i = 0; i < j; i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                ReplyerBean item = new ReplyerBean();
                                item.setCreated(jsonItem.getString("created"));
                                item.setNote(jsonItem.getString("note"));
                                item.setTypes(jsonItem.getString("types"));
                                list.add(item);
                            }
                            response.setDatas(list);
                        }

                    }

                    return response;
                }

            });

            response = (ResponseFeedBackDetailBean) caller.call(requestBean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (requestBean.getC() != null) {
                                put("c", requestBean.getC());
                            }

                            if (requestBean.getAppId() != null) {
                                put("AppId", requestBean.getAppId());
                            }
                            if (requestBean.getSign() != null) {
                                put("Sign", requestBean.getSign());
                            }
                            if (requestBean.getT() != null) {
                                put("t", requestBean.getT());
                            }
                            if (requestBean.getU() != null) {
                                put("u", requestBean.getU());
                            }
                            if (requestBean.getS() != null) {
                                put("s", requestBean.getS());
                            }
                            if (requestBean.getCid() != null) {
                                put("cid", requestBean.getCid());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (response == null) {
               response = null;
            }

        }

        return response;
    }

    /**
     * Posts a reply (rec) to the question cid and, on success, returns a ReplyerBean built locally
     * from the request. The reply body is read only for its status.
     */
    @Override
    public ReplyerBean uploadReplyerInfo(final CommitFeedBackBean requestBean) throws IOException, JSONException {
        NewHttpCaller caller = null;
        ReplyerBean response = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public ReplyerBean parseBody(String responseBody) throws JSONException {
                    ReplyerBean response = null;
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("status");


                    // Only the exact string "0" counts as success. On Android, getString turns a
                    // numeric 0 into "0" as well. Any other status returns null.
                    if ("0".equals(datas)) {
                        response = new ReplyerBean();
                        // The note is copied from the request's rec and the types value is fixed
                        // to "1", so the bean can be added to the reply list without asking the
                        // server for the new entry.
                        response.setNote(requestBean.getRec());
                        response.setTypes("1");
                    }

                    return response;
                }

            });

            response = (ReplyerBean) caller.call(requestBean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (requestBean.getC() != null) {
                                put("c", requestBean.getC());
                            }

                            if (requestBean.getAppId() != null) {
                                put("AppId", requestBean.getAppId());
                            }
                            if (requestBean.getSign() != null) {
                                put("Sign", requestBean.getSign());
                            }
                            if (requestBean.getT() != null) {
                                put("t", requestBean.getT());
                            }
                            if (requestBean.getU() != null) {
                                put("u", requestBean.getU());
                            }
                            if (requestBean.getS() != null) {
                                put("s", requestBean.getS());
                            }
                            if (requestBean.getCid() != null) {
                                put("cid", requestBean.getCid());
                            }
                            // rec, the reply text, is skipped when null like every other field, so
                            // a null reply sends the request without it.
                            if (requestBean.getRec() != null) {
                                put("rec", requestBean.getRec());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (response == null) {
               response = null;
            }

        }

        return response;
    }

    /**
     * Sends the question cid with the session and returns the reply's status. An empty status
     * string is returned as null, so callers see null for both an empty status and a failed parse
     * result.
     */
    @Override
    public String cancelReplyerPower(final RequestFeedbackDetailBean requestBean) throws IOException, JSONException {
        NewHttpCaller caller = null;
        String response = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    String response = null;
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("status");


                    if (!TextUtils.isEmpty(datas)) {
                        response = datas;
                    }

                    return response;
                }

            });

            response = (String) caller.call(requestBean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (requestBean.getC() != null) {
                                put("c", requestBean.getC());
                            }

                            if (requestBean.getAppId() != null) {
                                put("AppId", requestBean.getAppId());
                            }
                            if (requestBean.getSign() != null) {
                                put("Sign", requestBean.getSign());
                            }
                            if (requestBean.getT() != null) {
                                put("t", requestBean.getT());
                            }
                            if (requestBean.getU() != null) {
                                put("u", requestBean.getU());
                            }
                            if (requestBean.getS() != null) {
                                put("s", requestBean.getS());
                            }
                            if (requestBean.getCid() != null) {
                                put("cid", requestBean.getCid());
                            }

                            put("version", "A1.0");
                        }
                    });
            if (response == null) {
                response = null;
            }

        }

        return response;
    }

    /**
     * Asks for an amount and returns the reply's money value as a string. getString throws
     * JSONException when money is absent. On Android a numeric value comes back in its string
     * form, for example 6 as "6".
     */
    @Override
    public String requestMoney(final RequestPaymentMoney bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        String  listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("money");

                    return datas;

                }

            });

            listData = (String) caller.call(bean.getServiceURL(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (bean.getC() != null) {
                                put("c", bean.getC());
                            }

                            if (bean.getAppId() != null) {
                                put("AppId", bean.getAppId());
                            }
                            if (bean.getSign() != null) {
                                put("Sign", bean.getSign());
                            }
                            if (bean.getT() != null) {
                                put("t", bean.getT());
                            }
                            if (bean.getU() != null) {
                                put("u", bean.getU());
                            }
                            if (bean.getS() != null) {
                                put("s", bean.getS());
                            }
                            if (bean.getUuid() != null) {
                                put("uuid", bean.getUuid());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
                listData = null;
            }

        }

        return listData;
    }

    /**
     * Creates an order from the payment fields and returns the order_no string, or null when the
     * status is not "0". When status is "0", data must hold an object with order_no, or the parse
     * throws.
     */
    @Override
    public String requestOrderId(final RequestOrderIdBean bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        String  listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String orderId = null;
                    // The status is compared as a string, so a numeric 0 also matches after
                    // getString converts it to "0".
                    if ("0".equals(getData.getString("status"))) {
                        String datas = getData.getString("data");
                        // data may arrive as a nested object. getString gives its JSON text, which
                        // is parsed again here.
                        JSONObject orderIdData = new JSONObject(datas);
                        orderId = orderIdData.getString("order_no");
                    }

                    return orderId;

                }

            });

            listData = (String) caller.call(bean.getServiceURL(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (bean.getC() != null) {
                                put("c", bean.getC());
                            }

                            if (bean.getAppId() != null) {
                                put("AppId", bean.getAppId());
                            }
                            if (bean.getSign() != null) {
                                put("Sign", bean.getSign());
                            }
                            if (bean.getT() != null) {
                                put("t", bean.getT());
                            }
                            if (bean.getU() != null) {
                                put("u", bean.getU());
                            }
                            if (bean.getS() != null) {
                                put("s", bean.getS());
                            }
                            // Each order field is optional on the client side: a null getter
                            // leaves its key out of the query rather than sending an empty value.
                            if (bean.getGon() != null) {
                                put("gon", bean.getGon());
                            }
                            if (bean.getGid() != null) {
                                put("gid", bean.getGid());
                            }
                            if (bean.getGin() != null) {
                                put("gin", bean.getGin());
                            }
                            if (bean.getGc() != null) {
                                put("gc", bean.getGc());
                            }
                            if (bean.getOm() != null) {
                                put("om", bean.getOm());
                            }
                            if (bean.getPm() != null) {
                                put("pm", bean.getPm());
                            }
                            if (bean.getNt() != null) {
                                put("nt", bean.getNt());
                            }
                            if (bean.getSt() != null) {
                                put("st", bean.getSt());
                            }
                            if (bean.getBurl() != null) {
                                put("burl", bean.getBurl());
                            }
                            if (bean.getMethod() != null) {
                                put("method", bean.getMethod());
                            }
                            if (bean.getPack() != null) {
                                put("pack", bean.getPack());
                            }

                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
                listData = null;
            }

        }

        return listData;
    }

    /**
     * Reports a local payment and returns the reply's status string. It sends no t, unlike the
     * other calls here; o identifies the order.
     */
    @Override
    public String requestLocalServicePayment(final RequestLocalPayment bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        String  listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("status");

                    return datas;

                }

            });

            listData = (String) caller.call(bean.getServiceURL(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (bean.getC() != null) {
                                put("c", bean.getC());
                            }

                            if (bean.getAppId() != null) {
                                put("AppId", bean.getAppId());
                            }
                            if (bean.getSign() != null) {
                                put("Sign", bean.getSign());
                            }
                            if (bean.getU() != null) {
                                put("u", bean.getU());
                            }
                            if (bean.getS() != null) {
                                put("s", bean.getS());
                            }
                            if (bean.getO() != null) {
                                put("o", bean.getO());
                            }

                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
                listData = null;
            }

        }

        return listData;
    }

    /**
     * Loads the game description and returns null when gameinfo is empty. Only c, AppId, Sign and
     * version are sent.
     */
    @Override
    public ResponseGameinfoBean loadGameInfo(final RequestGameinfoBean requestBean) throws IOException,
    JSONException {
        NewHttpCaller caller = null;
        ResponseGameinfoBean response = null;
        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public ResponseGameinfoBean parseBody(String responseBody) throws JSONException {
                    ResponseGameinfoBean response = null;
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    // gameinfo must be present or getString throws. When it is an object, it must
                    // carry AppId, bbs, homeurl and name, or the parse throws.
                    String datas = getData.getString("gameinfo");

                    if (!TextUtils.isEmpty(datas)) {
                        JSONObject jsonItem = new JSONObject(datas);
                        response = new ResponseGameinfoBean();
                        response.setAppId(jsonItem.getString("AppId"));
                        response.setBbs(jsonItem.getString("bbs"));
                        response.setHomeurl(jsonItem.getString("homeurl"));
                        response.setName(jsonItem.getString("name"));
                    }
                    return response;
                }

            });

            response = (ResponseGameinfoBean) caller.call(requestBean.getServiceURL(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (requestBean.getC() != null) {
                                put("c", requestBean.getC());
                            }

                            if (requestBean.getAppId() != null) {
                                put("AppId", requestBean.getAppId());
                            }
                            if (requestBean.getSign() != null) {
                                put("Sign", requestBean.getSign());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (response == null) {
                response = null;
            }

        }
        return response;
    }

    /**
     * Starts password recovery and returns the reply's status string. The address e and the number
     * p are each optional, so a caller can send whichever one it has.
     */
    @Override
    public String forgetPwd(final RequestForgetPwdBean bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        String  listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("status");

                    return datas;

                }

            });

            listData = (String) caller.call(bean.getServiceURL(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (bean.getC() != null) {
                                put("c", bean.getC());
                            }

                            if (bean.getAppId() != null) {
                                put("AppId", bean.getAppId());
                            }
                            if (bean.getSign() != null) {
                                put("Sign", bean.getSign());
                            }
                            if (bean.getU() != null) {
                                put("u", bean.getU());
                            }
                            if (bean.getT() != null) {
                                put("t", bean.getT());
                            }
                            if (bean.getE() != null) {
                                put("e", bean.getE());
                            }
                            if (bean.getP() != null) {
                                put("p", bean.getP());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
                listData = null;
            }

        }

        return listData;
    }

    /**
     * Sends code, idcard and realname for the logged-in user (u, s) and returns the reply's status
     * string. Fields left null on the CountBean are not sent.
     */
    @Override
    public String activeBind(final CountBean bean)
            throws IOException, JSONException {
        NewHttpCaller caller = null;
        String  listData = null;

        if (null == caller) {
            caller = (NewHttpCaller) AbstractCaller.newCaller(
                    AbstractCaller.CallType.HTTP, null, null);
            caller.setThreadMethod("GET");
            caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {

                @Override
                public String parseBody(String responseBody) throws JSONException {
                    responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
                    JSONObject getData = new JSONObject(responseBody);
                    String datas = getData.getString("status");

                    return datas;

                }

            });

            listData = (String) caller.call(bean.getServiceUrl(),
                    new HashMap<String, Object>() {
                        private static final long serialVersionUID = 6650978298405839268L;

                        {

                            if (bean.getC() != null) {
                                put("c", bean.getC());
                            }

                            if (bean.getAppId() != null) {
                                put("AppId", bean.getAppId());
                            }
                            if (bean.getSign() != null) {
                                put("Sign", bean.getSign());
                            }
                            if (bean.getU() != null) {
                                put("u", bean.getU());
                            }
                            if (bean.getT() != null) {
                                put("t", bean.getT());
                            }
                            if (bean.getS() != null) {
                                put("s", bean.getS());
                            }
                            if (bean.getCode() != null) {
                                put("code", bean.getCode());
                            }
                            if (bean.getIdcard() != null) {
                                put("idcard", bean.getIdcard());
                            }
                            if (bean.getRealname() != null) {
                                put("realname", bean.getRealname());
                            }
                            put("version", "A1.0");
                        }
                    });
            if (listData == null) {
                listData = null;
            }

        }

        return listData;
    }

}
