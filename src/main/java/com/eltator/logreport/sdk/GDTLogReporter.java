/*
 * Bridges game lifecycle events to the GDTAction conversion SDK, and most events are gated on a
 * reporting server's reply. initLogReport must run first: it reads an action-set id and a secret
 * key from string resources or manifest metadata, and later posts send that id as ad_appid. Each
 * event (install, login/register, next-day retention from onExtension, paid orders) is first
 * posted through postEltaTor to BaseService.TOUTIAO_UP_DATE with its own record type. The
 * asynchronous callback then calls GDTAction.logAction, usually only when the reply's ret is 1.
 * The uname field is shared state: login or retention sets it, and payment posts reuse it.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.CommonCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.report.base.AbstractReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTLogReporter extends AbstractReport {
    /**
     * Sent as the ad_id parameter on every post to the reporting server.
     */
    private final String AD_ID_VALUE = "1"; //广点通
    /**
     * Serves as the record type of the install post, and also as the SharedPreferences key and
     * stored marker that stops the install report from running again.
     */
    private final String INSTALL_ACTION = "install"; //广点通 安装，激活时上报
    private final String REGISTER_ACTION = "game_reg"; //广点通	用户注册上报
    private final String RETAINED_ACTION = "retained"; //广点通	留存数上报
    /**
     * getVirtualPayedOrder posts each of the four pay record types below once per paid order; the
     * trailing comments name the GDTAction events each successful reply triggers.
     */
    private final String GDTREGPAYNUMS_ACTION = "gdtRegPayNums"; //ADD_TO_CART
    private final String GDTREGPAYMON_ACTION = "getRegPayMon"; //PURCHASE
    private final String GDTREGPAYDAY_ACTION = "getRegPayDay"; //COMPLETE_ORDER
    private final String GDTREGPAYNUMSDAY_ACTION = "getRegPayNumsDay"; //APPLY, REG_PAY_NUM

    /**
     * Key in the extension object that selects the action in onExtension; it is removed from the
     * object before dispatch.
     */
    private final String EXT_TYPE = "ext_type";
    // 次留
    private final String RETAINED_EXT = "retained_ext";

    /**
     * Set in initLogReport and read by both postEltaTor overloads as ad_appid; stays null when
     * neither resources nor metadata supply it.
     */
    private String serActionSetID;
    /**
     * Latest account name, written by onLoginReport, onRegisterReport and the retention branch of
     * onExtension, and sent with every pay post.
     */
    private String uname;

    @Override
    public void initLogReport(Application application) {
        // Both lookups use the same names as the metadata keys below; a positive id is taken to
        // mean the string resource exists.
        int actionSetIdResId = TwUtils.addRInfo(application, "string", "R0RUX1NFUl9BQ1RJT05fU0VUX0lE");
        int secretKeyResId = TwUtils.addRInfo(application, "string", "R0LUJ7LNUO7IUMKPAROnZ6ZE");
        serActionSetID = null;
        String serSecretKey = null;
        if (actionSetIdResId > 0 && secretKeyResId > 0) {
            serActionSetID = application.getString(actionSetIdResId);
            serSecretKey = application.getString(secretKeyResId);
        } else {
            // Fallback when either resource is missing: both values come from manifest metadata
            // under the same keys. An absent entry stays null, so the empty check below sees it.
            serActionSetID = Objects.toString(TWHttpUtils.getObjectFromMateData(application, "R0RUX1NFUl9BQ1RJT05fU0VUX0lE"), null);
            serSecretKey = Objects.toString(TWHttpUtils.getObjectFromMateData(application, "R0LUJ7LNUO7IUMKPAROnZ6ZE"), null);
        }

        // Missing values are only logged; GDTAction.init below still runs with whatever was found,
        // including null.
        if (TextUtils.isEmpty(serActionSetID) || TextUtils.isEmpty(serSecretKey)) {
            Log.e("eltator", "LogReportSDK args is null");
        }

        // Logs the resource ids, not the values, so a non-positive id here means the metadata path
        // was taken.
        Log.i("eltator","LogReportSDK GDT args: " + actionSetIdResId + "," + secretKeyResId);
        //初始化动作
        String userID = CommonFunctionUtils.getSiteId(application);
        GDTAction.init(application, serActionSetID, serSecretKey, userID);
        Log.i("eltator","LogReportSDK : initLogReport");
    }

    @Override
    public void onCreateReport(final Activity context, Bundle savedInstanceState) {
        //安装上报
        String installState = (String) SPUtils.get(context, INSTALL_ACTION, "");
        // An empty stored value means no successful install post yet. The marker is written only
        // in onNext, so a failed post is retried on the next onCreateReport.
        if (installState == null || installState.equals("")) {
            // Device parameters travel as the ext field of the install post.
            String param = Util.getDeviceParams(context);
            postEltaTor(INSTALL_ACTION, param, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData obj) {
                    // Written on any parsed reply, whatever its ret, unlike the register and
                    // retention reports, which check ret.
                    SPUtils.put(context, INSTALL_ACTION, INSTALL_ACTION);
                    //data 中的额外参数
                    JSONObject extras = new JSONObject();
                    try {
                        extras.put("audience_type", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //调用 GDTAction 上报 START_APP 事件
                    GDTAction.logAction("START_APP", extras);
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK: GDT INSTALL_ACTION 激活上报日记 : " + extras.toString());
                }

                @Override
                protected void onError(int error, String desc) {
                    //调用 GDTAction 进行上报 action_type 为 START_APP
                    GDTAction.logAction("START_APP");
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK: TW媒体 激活 不上报: " + desc);
                }
            });
        }
    }

    @Override
    public void onResumeReport() {
        super.onResumeReport();
        // Logged on every resume, separately from the one-time install START_APP that carries
        // audience_type.
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onLoginReport(String uname, String s1) {
        // Stored first so that pay reports made after login carry this account.
        this.uname = uname;
        Log.i("eltator","LogReportSDK onLoginReport uname: " + uname);
        //登录成功回调账号
        JSONObject actionParamObject = new JSONObject();
        try {
            actionParamObject.put("uname", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every login goes through the register path; the server's ret decides whether REGISTER
        // reaches GDTAction.
        onRegisterReport(actionParamObject);
    }


    @Override
    public void onExtension(JSONObject jsonObject) {
        super.onExtension(jsonObject);

        try {
            //获取 ext_type
            String extType = jsonObject.getString(EXT_TYPE);
            if (!TextUtils.isEmpty(extType)) {
                // Changes the caller's object: ext_type is removed before the remaining fields are
                // read.
                jsonObject.remove(EXT_TYPE);
                if (extType.equals(RETAINED_EXT)) {
                    // A missing uname throws before the assignment, leaving the field unchanged
                    // and sending no retention report.
                    uname = jsonObject.getString("uname");
                    onRetainedReport(uname);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayReport(TWPayParams twPayParams, String s, boolean paid) {
        // Unpaid orders produce no report at all.
        if (paid) {
            getVirtualPayedOrder(twPayParams);
        }
    }

    /**
     * 上报注册信息
     */
    private void onRegisterReport(JSONObject actionParam) {
        Log.i("eltator","LogReportSDK: onRegisterReport");
        //获取注册时间
        long registrationTime = 0;
        try {
            // The pattern gives a 14-digit number, four digits of year followed by two each of
            // month, day, hour, minute and second, which fits in a long.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Any format or parse failure leaves registrationTime at 0, and the check below then
            // leaves the field out.
            registrationTime = Long.parseLong(simpleDateFormat.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Throws JSONException when uname is missing, which skips the post entirely.
            uname = actionParam.getString("uname");
            Log.i("eltator","LogReportSDK: onRegisterReport time " + registrationTime + ", uname: " + uname );
            if (registrationTime != 0) {
                // Added to the same object that is later sent with REGISTER, alongside uname.
                actionParam.put("registeration_time", registrationTime);
            }
            // Only the account name is sent as ext; the GDT event waits for the server's answer.
            postEltaTor(REGISTER_ACTION, uname, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData obj) {
                    if (obj != null) {
                        // Only ret 1 releases the event; any other value, or a null body, is just
                        // logged.
                        if (obj.getRet() == 1) {
                            //调用 GDTAction 上报 REGISTER 注册事件
                            GDTAction.logAction("REGISTER", actionParam);
                            //查看日志上报情况
                            Log.i("eltator","LogReportSDK: GDT REGISTER 注册成功 日记 : " + actionParam.toString());
                        } else {
                            //查看日志上报情况
                            Log.i("eltator","LogReportSDK: TW媒体 注册 不上报 : ret : " + obj.getRet() + ", msg" + obj.getMsg());
                        }

                    } else {
                        //查看日志上报情况
                        Log.i("eltator","LogReportSDK: TW媒体 注册 不上报: 实体为空");
                    }
                }

                @Override
                protected void onError(int error, String desc) {
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK: TW媒体 注册 不上报: " + desc);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 留存上报
     */
    private void onRetainedReport(final String uname) {
        Log.i("eltator","LogReportSDK onRetainedReport: TW媒体 次留 uname : " + uname);
        // Retention is reported as START_APP with length_of_stay 1, and only after the server
        // answers with ret 1.
        postEltaTor(RETAINED_ACTION, uname, new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData obj) {
                // A null body and a non-1 ret both reach the else branch, which logs which case
                // occurred.
                if(obj != null && obj.getRet() == 1){
                    JSONObject extras = new JSONObject();
                    try {
                        extras.put("length_of_stay", 1); //固定值，表示第一天留存
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //调用 GDTAction 上报 START_APP 事件
                    GDTAction.logAction("START_APP", extras);
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK: GDT START_APP 留存上报日记 : " + extras.toString());
                }else{
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK: TW媒体 次留  不上报  :" + (obj == null ? "实体为空" : "ret : " + obj.getRet() + ", msg" + obj.getMsg()));
                }

            }

            @Override
            protected void onError(int error, String desc) {
                //查看日志上报情况
                Log.i("eltator","LogReportSDK: TW媒体 次留 不上报 : " + desc);
            }
        });
    }

    /**
     * Full variant, used only by pay reports. ext carries the order id, and money is sent as the
     * float's string form, so 6.0f becomes "6.0".
     */
    private void postEltaTor(String recordType, String ext, String uname, float money, final CommonCallback callback) {
        TwHttpUtils.getInstance().post()
                .url(BaseService.TOUTIAO_UP_DATE)
                .addDo(recordType)
                .addParams("ad_appid", serActionSetID)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ext", ext)
                .addParams("uname", uname)
                .addParams("money", money + "")
                .build()
                .execute(callback);
    }

    /**
     * Short variant: only ext, with no uname or money parameters. Install sends the device
     * parameters as ext, register and retention the account name.
     */
    private void postEltaTor(String recordType, String ext, final CommonCallback callback) {
        TwHttpUtils.getInstance().post()
                .url(BaseService.TOUTIAO_UP_DATE)
                .addDo(recordType)
                .addParams("ad_appid", serActionSetID)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ext", ext)
                .build()
                .execute(callback);
    }

    /**
     * Reply type for the pay posts whose GDT events carry an amount; a nonzero data.money replaces
     * the client price in those events.
     */
    public class TWGDT extends BaseData {

        /**
         * May be null when the reply has no data; the pay callbacks and toString check for that.
         */
        private Data data;

        public Data getData() {
            return data;
        }

        public class Data {
            /**
             * 监测订单金额
             */
            private float money;

            public float getMoney() {
                return money;
            }

        }

        /**
         * Logged after each PURCHASE, COMPLETE_ORDER and ADD_TO_CART reply; money shows 0 when
         * data is null.
         */
        @Override
        public String toString() {
            return "{ ret: " + getRet()
                    + ", money: " + (data == null ? 0 : data.getMoney())
                    + ", msg: " + getMsg()
                    + "}";
        }

    }

    /**
     * 按类别支付参数上报
     */
    private void getVirtualPayedOrder(final TWPayParams mPayParams) {
        Log.i("eltator","LogReportSDK getVirtualOrder TW媒体 ========== 金额：" + mPayParams.getPrice());

        // The four posts below are issued back to back without waiting on each other, and each
        // callback acts only on its own reply. Each sends the order id as ext, the stored uname
        // and the client price.
        postEltaTor(GDTREGPAYMON_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {
            @Override
            protected void onNext(TWGDT obj) {
                if (obj != null) {
                    if(obj.getRet() == 1){
                        TWGDT.Data data = obj.getData();
                        //data 中的额外参数
                        JSONObject extras = new JSONObject();
                        try {
                            extras.put("orderID", mPayParams.getOrderID());
                            extras.put("name", mPayParams.getProductName());
                            // Value is in hundredths: a server money of 12.5 gives 1250; with no
                            // data or a money of 0, a client price of 6.0 gives 600. The int cast
                            // drops any fraction left after scaling.
                            extras.put("value", (int) ((data == null || data.getMoney() == 0 ? mPayParams.getPrice() : data.getMoney()) * 100));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //调用 GDTAction 上报 PURCHASE 事件
                        GDTAction.logAction("PURCHASE", extras);
                        //查看日志上报情况
                        Log.i("eltator","LogReportSDK GDT 购买 PURCHASE 上报日记 : " + extras.toString());
                    }
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体 购买 PURCHASE 结果 : " + obj.toString());
                } else {
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体 购买 PURCHASE 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int error, String desc) {
                //查看日志上报情况
                Log.i("eltator","LogReportSDK TW媒体 购买 PURCHASE 结果 不上报: " + desc);
            }
        });

        // Same reply handling and value rule as PURCHASE, but reported as COMPLETE_ORDER.
        postEltaTor(GDTREGPAYDAY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {
            @Override
            protected void onNext(TWGDT obj) {
                if (obj != null) {
                    if(obj.getRet() == 1){
                        TWGDT.Data data = obj.getData();
                        //data 中的额外参数
                        JSONObject extras = new JSONObject();
                        try {
                            extras.put("orderID", mPayParams.getOrderID());
                            extras.put("name", mPayParams.getProductName());
                            extras.put("value", (int) ((data == null || data.getMoney() == 0 ? mPayParams.getPrice() : data.getMoney()) * 100));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //调用 GDTAction 上报 COMPLETE_ORDER 事件
                        GDTAction.logAction("COMPLETE_ORDER", extras);
                        //查看日志上报情况
                        Log.i("eltator","LogReportSDK GDT 下单 COMPLETE_ORDER 上报日记 : " + extras.toString());
                    }
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK  TW媒体 下单 COMPLETE_ORDER 结果 : " + obj.toString());
                } else {
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体 下单 COMPLETE_ORDER 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int error, String desc) {
                //查看日志上报情况
                Log.i("eltator","LogReportSDK TW媒体 下单 COMPLETE_ORDER 结果 不上报 : " + desc);
            }
        });

        // Parsed as TWGDT but data is never read; the GDT value is a fixed item count of 1.
        postEltaTor(GDTREGPAYNUMS_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {

            @Override
            protected void onNext(TWGDT obj) {
                if (obj != null) {
                    if(obj.getRet() == 1){
                        //data 中的额外参数
                        JSONObject extras = new JSONObject();
                        try {
                            extras.put("orderID", mPayParams.getOrderID());
                            extras.put("name", mPayParams.getProductName());
                            extras.put("value", 1); //商品的数量
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //调用 GDTAction 上报 ADD_TO_CART 事件
                        GDTAction.logAction("ADD_TO_CART", extras);
                        //查看日志上报情况
                        Log.i("eltator","LogReportSDK GDT 购物车 ADD_TO_CART 上报日记 : " + extras.toString());
                    }
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体购物车 ADD_TO_CART 结果 : " + obj.toString());
                } else {
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体购物车 ADD_TO_CART 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int error, String desc) {
                //查看日志上报情况
                Log.i("eltator","LogReportSDK TW媒体购物车 ADD_TO_CART 不上报: " + desc);
            }
        });

        // Parsed as plain BaseData since no amount is used; a single ret 1 reply triggers two GDT
        // events, APPLY and REG_PAY_NUM, each with value 1.
        postEltaTor(GDTREGPAYNUMSDAY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData obj) {
                if (obj != null) {

                    if(obj.getRet() == 1){
                        //data 中的额外参数
                        JSONObject extras = new JSONObject();
                        JSONObject regPayNumExtras = new JSONObject();
                        try {
                            extras.put("value", 1); //申请的数量
                            regPayNumExtras.put("value", 1); //充值的数量
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //调用 GDTAction 上报 APPLY 事件
                        GDTAction.logAction("APPLY", extras);
                        //查看日志上报情况
                        Log.i("eltator","LogReportSDK GDT 申请 Apply 上报日记 : " + extras.toString());

                        // Sent right after APPLY with its own extras object, and no log line of
                        // its own.
                        GDTAction.logAction("REG_PAY_NUM", regPayNumExtras);
                    }
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体 申请 Apply 结果 : " + obj.getRet() + ", msg :" + obj.getMsg());
                } else {
                    //查看日志上报情况
                    Log.i("eltator","LogReportSDK TW媒体 申请 Apply 结果 : 实体为空");
                }
            }

            @Override
            protected void onError(int error, String desc) {
                //查看日志上报情况
                Log.i("eltator","LogReportSDK TW媒体 申请 Apply  不上报: " + desc);
            }
        });

    }



}
