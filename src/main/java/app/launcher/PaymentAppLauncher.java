/*
 * Launches an external payment app's intent-catcher activity with JSON request data and routes the
 * JSON that app returns back to callback listeners. The request methods (adjustTip, getDevice)
 * parse the JSON into a model only to read the application type. They then check that the target
 * package is enabled, installed and resolves the catcher activity, launch it through the caller's
 * ActivityResultLauncher, and echo the request to a listener. The caller must forward the
 * launcher's result to onActivityResult, which picks a handler from the returned intent's action;
 * each data-carrying handler needs result code 2 and a non-empty extra under its own key before
 * parsing it into a JSONObject. The sendError, sendDeviceError, sendTransactionError and
 * sendTransactionResultError helpers wrap a code and message in an ErrorResult, serialize it with
 * Gson and pass it to a listener as a JSONObject.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.denovo.app.invokeiposgo.models.ErrorResult;
import com.denovo.app.invokeiposgo.models.GetTerminal;
import com.denovo.app.invokeiposgo.models.TransactionData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import callback.AppListener;
import callback.DeviceListener;

import util.LauncherConstants;
import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAppLauncher{

    /**
     * Used only for PackageManager lookups, so it must be set before any request method runs; with
     * a null context isEnabled catches the failure and returns false, giving code 101.
     */
    public Context context = null;
    /**
     * Receives request echoes, results and errors for every flow except the device query; when
     * null, results are not delivered and the error helpers that check it drop the report.
     */
    public AppListener listener = null;
    /**
     * Used only by the device-query flow (getDevice, handleGetDeviceResult, sendDeviceError), kept
     * apart so a caller can listen to that flow separately.
     */
    public DeviceListener  deviceListener = null;

    public final LauncherConstants constants = new LauncherConstants();


    /**
     * Listeners are not passed here; set them with setListener and setDeviceListener before
     * launching, or callbacks are lost.
     */
    public PaymentAppLauncher(Context context){
        this.context = context;
    }

    public void setListener(AppListener listener) {
        this.listener = listener;
    }

    public void setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
    }

    /**
     * Builds an explicit intent for the catcher activity and reports true when PackageManager
     * resolves at least one activity for it. An installed package that lacks this activity gives
     * false. Any exception, such as a null type reaching the switch in getPackageName, is logged
     * and also gives false.
     */
    public boolean isSupported(String applicationType){

        try {
            List<ResolveInfo> resolveInfoArrayList = new ArrayList<>();

            PackageManager packageManager = context.getPackageManager();

            Intent transIntent = new Intent();
            transIntent.setComponent(getComponentName(applicationType));

            resolveInfoArrayList = packageManager.queryIntentActivities(transIntent,PackageManager.MATCH_DEFAULT_ONLY);

            Log.e("DPLOG","ResolveInfoArrayList:" + resolveInfoArrayList.size());

            return resolveInfoArrayList.size() > 0;
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("DPLOG","Exception:" + ex.getMessage());
        }
        return false;

    }

    // Any type other than IPOSGO resolves to the DvPayLite package
    public final String getPackageName(String applicationType){

        // Switching on a null String throws NullPointerException. For example, adjustTip with no
        // application type: isEnabled catches the exception and returns false, then
        // getDisplayName(null) throws while building the 101 message, so the outer catch reports
        // 103 instead.
        switch (applicationType){
            case "IPOSGO":
                return "com.denovo.app.top";
            default:
                return "com.denovo.app.denovopay";
        }

    }



    public final ComponentName getComponentName(String applicationType){

        String packageName = getPackageName(applicationType);

        // The activity class name is the package name plus a fixed relative path, so both
        // application types must expose the catcher activity at that same path.
        String classpath = packageName + ".uilayer.intent_catcher.UIIntentCatcherActivity" ;

        return  new ComponentName(packageName,classpath);

    }

    // Any type other than IPOSGO resolves to the DvPayLite name
    public final String getDisplayName(String applicationType){

        switch (applicationType){
            case "IPOSGO":
                return "iPOSGo";
            default:
                return "DvPayLite";
        }

    }


    /**
     * Register this as the callback of the ActivityResultLauncher passed to the request methods.
     * Error codes: 206 when the result has no intent, 208 when its action is empty, 209 for an
     * unknown action, 207 for any exception escaping a handler. These errors go to listener
     * through sendError, even for the device action.
     */
    public void onActivityResult(ActivityResult result) {

        try {

            int resultCode = result.getResultCode();
            Intent data = result.getData();

            if (data != null) {

                String action = data.getAction();

                Log.e("E", "dvpay-Lib- action: " + action);

                if (StringUtils.isNotEmpty(action)) {

                    // Actions are compared case-insensitively, so "action_settle" also reaches the
                    // settle handler.
                    if (action.equalsIgnoreCase("ACTION_PERFORM_TRANSACTION")) {

                        handleTransactionResult(resultCode, data);

                    } else if (action.equalsIgnoreCase("ACTION_ADD_TERMINAL")){

                        handleAddTerminalResult(resultCode,data);

                    }else if(action.equalsIgnoreCase("ACTION_SETTLE")){

                        handleSettleResult(resultCode,data);

                    } else if(action.equalsIgnoreCase("ACTION_GET_TPN")){

                        handleGetTpnResult(resultCode,data);

                    }else if(action.equalsIgnoreCase("ACTION_ADJUST_TIP")) {

                        handleAdjustTipResult(resultCode,data);

                    }else if(action.equalsIgnoreCase("ACTION_ERROR_RESULT")) {

                        // Unlike the other branches, the error action is handled without looking
                        // at the result code.
                        handleErrorResult(data);

                    }else if(action.equalsIgnoreCase("ACTION_GET_DEVICE")) {

                        handleGetDeviceResult(resultCode,data);

                    }else {
                        sendError(209, "Invalid Action Data");
                    }

                } else {
                    sendError(208, "Callback Action data not found");
                }


            } else {
                sendError(206, "Null Transaction Callback Data");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            sendError(207, "Unable to handle Callback data");
        }

    }

    /**
     * Checks run in a fixed order, each with its own code: result code (204), key present (205),
     * value non-empty (202), listener set (201). For example, code 2 with TRANS_RESULT "{}" calls
     * listener.onResult with an empty JSONObject. Malformed JSON raises JSONException, which is
     * only printed, so no callback fires.
     */
    public final void handleTransactionResult(int resultCode,Intent data){

        try {

            // Only result code 2 counts as success; every other code, including the standard
            // activity result codes, ends in 204.
            if (resultCode == 2) {

                Gson gson = new Gson();


                if (data.hasExtra("TRANS_RESULT")) {

                    // hasExtra returned true, so getExtras() returns the bundle holding this key.
                    String transResultData = data.getExtras().getString("TRANS_RESULT");

                    if(StringUtils.isNotEmpty(transResultData)){

                        if(listener != null){

                            listener.onResult(new JSONObject(transResultData));

                        }else{
                            sendTransactionResultError(201, "Null launcher callback");
                        }

                    }else{
                        sendTransactionResultError(202, "Null Transaction Result from the Client App");
                    }


                } else {
                    sendTransactionResultError(205, "Transaction Callback Mismatch");
                }


            } else {
                sendTransactionResultError(204, "Transaction Result Code Mismatch");
            }

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Same check order and codes as handleTransactionResult, but it reads SETTLE_RESULT and
     * reports through sendSettleError. A parse failure is caught inside the listener branch and
     * only printed.
     */
    public final void handleSettleResult(int resultCode,Intent data){

        if (resultCode == 2) {

            Gson gson = new Gson();


            if (data.hasExtra("SETTLE_RESULT")) {

                String transResultData = data.getExtras().getString("SETTLE_RESULT");

                if(StringUtils.isNotEmpty(transResultData)){

                    if(listener != null){
                        try {
                            listener.onResult(new JSONObject(transResultData));
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }else{
                        sendSettleError(201,"Null launcher callback");
                    }

                }else{
                    sendSettleError(202,"Null Transaction Result from the Client App");
                }

            } else {
                sendSettleError(205,"Transaction Callback Mismatch");
            }

        } else {
            sendSettleError(204,"Transaction Result Code Mismatch");
        }

    }

    /**
     * Same pattern for the ADD_TERMINAL_RESULT extra, reporting through sendAddTerminalError.
     * Parse failures are printed, and nothing reaches the listener.
     */
    public final void handleAddTerminalResult(int resultCode,Intent data){

        if (resultCode == 2) {

            Gson gson = new Gson();


            if (data.hasExtra("ADD_TERMINAL_RESULT")) {

                String addTerminalData = data.getExtras().getString("ADD_TERMINAL_RESULT");

                if(StringUtils.isNotEmpty(addTerminalData)){

                    if(listener != null){
                        try {
                            listener.onResult(new JSONObject(addTerminalData));
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }else{
                        sendAddTerminalError(201,"Null launcher callback");
                    }

                }else{
                    sendAddTerminalError(202,"Null Transaction Result from the Client App");
                }


            } else {
                sendAddTerminalError(205,"Transaction Callback Mismatch");
            }


        } else {
            sendAddTerminalError(204,"Transaction Result Code Mismatch");
        }

    }

    /**
     * Reads ADJUST_TIP_DATA, the same key adjustTip uses for its outgoing extra. Errors are
     * reported with the transaction-result codes (204, 205, 202, 201) through listener.onError.
     */
    public final void handleAdjustTipResult(int resultCode,Intent data) {

        try {

            if (resultCode == 2) {

                Gson gson = new Gson();


                if (data.hasExtra("ADJUST_TIP_DATA")) {

                    String transResultData = data.getExtras().getString("ADJUST_TIP_DATA");

                    if (StringUtils.isNotEmpty(transResultData)) {

                        if (listener != null) {

                            listener.onResult(new JSONObject(transResultData));

                        } else {
                            sendTransactionResultError(201, "Null launcher callback");
                        }

                    } else {
                        sendTransactionResultError(202, "Null Transaction Result from the Client App");
                    }


                } else {
                    sendTransactionResultError(205, "Transaction Callback Mismatch");
                }


            } else {
                sendTransactionResultError(204, "Transaction Result Code Mismatch");
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same pattern for the ADD_GET_TPN_RESULT extra, reporting through sendGetTpnError.
     */
    public final void handleGetTpnResult(int resultCode,Intent data){

        if (resultCode == 2) {

            Gson gson = new Gson();


            if (data.hasExtra("ADD_GET_TPN_RESULT")) {

                String transResultData = data.getExtras().getString("ADD_GET_TPN_RESULT");

                if(StringUtils.isNotEmpty(transResultData)){

                    if(listener != null){
                        try {
                            listener.onResult(new JSONObject(transResultData));
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }else{
                        sendGetTpnError(201,"Null launcher callback");
                    }

                }else{
                    sendGetTpnError(202,"Null Transaction Result from the Client App");
                }


            } else {
                sendGetTpnError(205,"Transaction Callback Mismatch");
            }


        } else {
            sendGetTpnError(204,"Transaction Result Code Mismatch");
        }

    }

    /**
     * Delivers to deviceListener rather than listener. A null deviceListener gives 201 through
     * sendDeviceError, which also checks deviceListener, so that report is dropped too.
     */
    public final void handleGetDeviceResult(int resultCode,Intent data) {

        try {

            if (resultCode == 2) {

                Gson gson = new Gson();


                if (data.hasExtra("ADD_GET_DEVICE_RESULT")) {

                    String transResultData = data.getExtras().getString("ADD_GET_DEVICE_RESULT");


                    if (StringUtils.isNotEmpty(transResultData)) {

                        if (deviceListener != null) {

                            deviceListener.onResult(new JSONObject(transResultData));

                        } else {
                            sendDeviceError(201, "Null launcher callback");
                        }

                    } else {
                        sendDeviceError(202, "Null Transaction Result from the Client App");
                    }


                } else {
                    sendDeviceError(205, "Transaction Callback Mismatch");
                }


            } else {
                sendDeviceError(204, "Transaction Result Code Mismatch");
            }

        } catch (JSONException ex) {
            // Malformed device JSON is reported with code 204, the same code used for a
            // result-code mismatch.
            ex.printStackTrace();
            sendDeviceError(204, "Transaction Result Code Mismatch");

        }

    }

    /**
     * Gson turns the ERROR_RESULT string into an ErrorResult, and its own code and message are
     * forwarded as-is. Gson returns null for a null or empty string, which gives 201. Malformed
     * JSON throws a Gson exception that onActivityResult turns into 207.
     */
    public final void handleErrorResult(Intent data){

        Gson gson = new Gson();

        if (data.hasExtra("ERROR_RESULT")) {

            String errorResultData = data.getExtras().getString("ERROR_RESULT");

            ErrorResult result = gson.fromJson(errorResultData,ErrorResult.class);

            if(result != null){

                sendError(result.getError_code(),result.getError_message());

            }else{
                sendError(201, "Null launcher callback");
            }

        } else {
            sendError(203, "Transaction Result KEY Mismatch");
        }

    }

    /**
     * The launcher must be registered with a callback that forwards to onActivityResult, or the
     * reply is never handled. The whole request JSON goes to the external app unchanged as
     * ADJUST_TIP_DATA. The failed check sets the code: isEnabled gives 101, isInstalled 102,
     * isSupported 104. Pre-launch failures go to listener.onLaunchError, not onError.
     */
    public void adjustTip(JSONObject object,ActivityResultLauncher<Intent> launcher) {


        try {

            Gson gson = new Gson();

            if(object != null && StringUtils.isNotEmpty(object.toString())) {

                String tipData = object.toString();

                // The TransactionData model is used only to read the application type; its other
                // fields are not consulted here.
                TransactionData transactionData = gson.fromJson(tipData,TransactionData.class);

                if(transactionData != null){

                    String appType = transactionData.getApplicationType();

                    // isEnabled also fails for a package that is not present, so an absent app
                    // stops here before isInstalled is reached.
                    if(isEnabled(appType)){

                        if(isInstalled(appType)){

                            if(isSupported(appType)){

                                Intent transIntent = new Intent("ACTION_ADJUST_TIP");

                                transIntent.setComponent(getComponentName(appType));

                                transIntent.putExtra("ADJUST_TIP_DATA", tipData);


                                launcher.launch(transIntent);

                                if(listener != null){
                                    // The request is echoed only after launch returns without
                                    // throwing. A failed launch gives code 103 and no echo.
                                    listener.onRequest(new JSONObject(tipData));

                                }

                            }else{
                                sendTransactionError(104,getDisplayName(appType) + " App is not Supported,Get latest version");
                            }

                        }else{
                            sendTransactionError(102,getDisplayName(appType) + " App is not Enabled");
                        }

                    }else{
                        sendTransactionError(101,getDisplayName(appType) + " App is not Installed");
                    }

                }else {
                    sendTransactionError(105,"Null Transaction data object");
                }

            }else {
                sendTransactionError(105,"Null Transaction data object");
            }

        } catch (Exception ex) {
            Log.e("DPLOG", "Exception:" + ex.getMessage());
            sendTransactionError(103,"Unable to Launch Application");

        }

    }

    /**
     * Same gating as adjustTip, but it parses a GetTerminal model and sends the JSON as
     * GET_DEVICE_DATA. A null object or model gives 308 instead of 105, and errors go through
     * sendLaunchError rather than sendTransactionError.
     */
    public void getDevice(JSONObject object,ActivityResultLauncher<Intent> launcher){

        try {

            Gson gson = new Gson();

            if(object != null && StringUtils.isNotEmpty(object.toString())) {

                String tpnData = object.toString();

                GetTerminal getTerminal = gson.fromJson(tpnData,GetTerminal.class);

                if(getTerminal != null){

                    String appType = getTerminal.getApplicationType();


                    if(isEnabled(appType)){

                        if(isInstalled(appType)){

                            if(isSupported(appType)){

                                Intent transIntent = new Intent("ACTION_GET_DEVICE");

                                transIntent.setComponent(getComponentName(appType));

                                transIntent.putExtra("GET_DEVICE_DATA", tpnData);


                                launcher.launch(transIntent);

                                if(deviceListener != null){
                                    // The echo goes to deviceListener, matching the listener that
                                    // handleGetDeviceResult later uses for the reply.
                                    deviceListener.onRequest(new JSONObject(tpnData));
                                }

                            }else{
                                sendLaunchError(104,getDisplayName(appType) + " App is not Supported,Get latest version");
                            }

                        }else{
                            sendLaunchError(102,getDisplayName(appType)  + " App is not Enabled");
                        }

                    }else{
                        sendLaunchError(101,getDisplayName(appType) + " App is not Installed");

                    }

                }else {
                    sendLaunchError(308,"TPN not found");
                }

            }else {
                sendLaunchError(308,"TPN not found");
            }

        } catch (Exception ex) {
            Log.e("DPLOG", "Exception:" + ex.getMessage());
            sendLaunchError(103,"Unable to Launch Application");

        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package; that and any other
     * exception are logged and give false, as does a null result.
     */
    public boolean isEnabled(String appType){

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(getPackageName(appType),0);

            if(ai != null){
                return ai.enabled;
            }

        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("DPLOG","isAppEnabledException:" + ex.getMessage());
        }

        return false;
    }

    /**
     * Only NameNotFoundException is caught, so other failures, such as a null context, propagate
     * to the caller's catch. GET_ACTIVITIES fills in the activity list, but the returned info is
     * discarded; only the absence of an exception matters.
     */
    public final boolean isInstalled(String applicationType){

        PackageManager packageManager =  context.getPackageManager();

        try {
            packageManager.getPackageInfo(getPackageName(applicationType), PackageManager.GET_ACTIVITIES);

            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }

    }

    /**
     * Used by onActivityResult and handleErrorResult for routing-level failures. The ErrorResult
     * is serialized by Gson and re-parsed into a JSONObject; with no listener set, the error is
     * dropped.
     */
    public final void sendError(int errorCode,String errorMessage){

        try {

            Gson gson = new Gson();

            ErrorResult result = new ErrorResult(errorCode,errorMessage);

            String errorText   = gson.toJson(result);

            if(listener != null){

                listener.onError(new JSONObject(errorText));

            }

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    /**
     * The device-flow counterpart of sendError; it builds the payload only when deviceListener is
     * set.
     */
    public final void sendDeviceError(int errorCode,String errorMessage){

        try {

            if(deviceListener != null){

                Gson gson = new Gson();

                ErrorResult result = new ErrorResult(errorCode,errorMessage);

                String errorText = gson.toJson(result);



                deviceListener.onError(new JSONObject(errorText));

            }

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Calls onLaunchError, so listeners can tell failures before the external app starts apart
     * from failures in its reply.
     */
    public final void sendTransactionError(int errorCode,String errorMessage){

        try {

            if(listener != null){

                Gson gson = new Gson();

                ErrorResult result = new ErrorResult(errorCode,errorMessage);

                String errorText = gson.toJson(result);



                listener.onLaunchError(new JSONObject(errorText));

            }

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Calls onError for failures in a returned result; unlike sendError, it skips building the
     * payload when no listener is set.
     */
    public final void sendTransactionResultError(int errorCode,String errorMessage){

        try {

            if(listener != null){

                Gson gson = new Gson();

                ErrorResult result = new ErrorResult(errorCode,errorMessage);

                String errorText = gson.toJson(result);



                listener.onError(new JSONObject(errorText));

            }

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    public final void sendSettleError(int errorCode,String errorMessage){
    }

    public final void sendLaunchError(int errorCode,String errorMessage){
    }

    public final void sendAddTerminalError(int errorCode,String errorMessage){
    }

    public final void sendGetTpnError(int errorCode,String errorMessage){
    }
}
