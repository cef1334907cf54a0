/*
 * Builds one of four JSON requests (cert check, key add, info lookup, file lookup), stores it in
 * requestMsg, and sends it as the requestData query parameter of an HTTPS GET on a new background
 * thread. Each public action fills requestMsg and then calls runMSG, and the worker thread reads
 * that field when it runs. The reply's jvoca_res object must carry err_cd 0000 and is then
 * dispatched on service_name to the listener. All listener callbacks run on that worker thread,
 * opened by network_start and closed by network_finish.
 */
package com.zalbetro.jmcertlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalbetro.jmcertlib.beans.Beans_JVOCAINFO_DATA;
import com.zalbetro.jmcertlib.env.JMBookEnv;
import com.zalbetro.jmcertlib.listener.JMBookCertListener;
import com.zalbetro.jmcertlib.market.JMAppMarket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JMBookCertification {
    // -------------------------------------------------------------------------------------------------------
    // Var.
    // -------------------------------------------------------------------------------------------------------
    // Default
    private Context context;
    /**
     * Optional. Every callback is behind a null check, so without a listener requests still go out
     * but their results are dropped.
     */
    private JMBookCertListener listener;

    // Set Market Type
    private JMAppMarket jmAppMarket = JMAppMarket.GOOGLE;

    // Request Message
    private String requestMsg = "";

    // Response Message
    private String responseMsg = "";

    /**
     * When true, getDeviceID skips every lookup and reports the fixed value noID.
     */
    private boolean isRestricDeviceID = false;

    // -------------------------------------------------------------------------------------------------------
    // Set Constructor
    // -------------------------------------------------------------------------------------------------------
    public JMBookCertification(Context context) {
        this.context = context;

        // CUSTOM_PACKAGE is static, so constructing any instance resets it to the nopackage
        // sentinel and undoes an earlier setCustomPacakge made through any instance. Request
        // builders read the sentinel as "use context.getPackageName()".
        JMBookEnv.CUSTOM_PACKAGE = "nopackage";
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Restric Device ID
    // -------------------------------------------------------------------------------------------------------
    public void setRestricDeviceID(boolean flag) {
        this.isRestricDeviceID = flag;
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Request Listener
    // -------------------------------------------------------------------------------------------------------
    public void setRequestListener(JMBookCertListener listener) {
        this.listener = listener;
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Network Debug Mode
    // -------------------------------------------------------------------------------------------------------
    public void setDebugMode(boolean debugMode) {
        // Static, so it switches every instance at once: it turns on logging of the request body
        // and makes runMSG choose the staging host instead of the production one.
        JMBookEnv.NETWORK_DEBUG = debugMode;
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Custom Package
    // -------------------------------------------------------------------------------------------------------
    public void setCustomPacakge(String custom) {
        // Must be called after the constructor, which overwrites this static. Only the cert and
        // key-add requests read it; the info and file requests always send
        // context.getPackageName().
        JMBookEnv.CUSTOM_PACKAGE = custom;
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Market
    // -------------------------------------------------------------------------------------------------------
    public void setMarket(JMAppMarket market) {
        this.jmAppMarket = market;
    }

    // -------------------------------------------------------------------------------------------------------
    // Get Device ID
    // -------------------------------------------------------------------------------------------------------
    private String getDeviceID() {
        if (isRestricDeviceID) {
            return "noID";
        } else {
            String deviceID = null;

            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                String tempDeviceID = telephonyManager.getDeviceId(); // Requires READ_PHONE_STATE

                // Rejects null, empty and the single string 0. An accepted id gets the tm prefix,
                // so 123456 becomes tm123456.
                if (tempDeviceID != null && !tempDeviceID.equals("") && !tempDeviceID.equals("0")) {
                    deviceID = "tm" + tempDeviceID;
                }
            } catch (Exception e) {
                // A missing phone-state permission or a null telephony service ends up here with
                // deviceID still null, and the serial-number fallback runs next.
                e.printStackTrace();
            }

            if (deviceID == null) {
                try {
                    // Build.SERIAL is read through reflection, so an absent field raises
                    // NoSuchFieldException, which is caught, and the last fallback runs. A
                    // non-empty serial gets the sn prefix, so ABC becomes snABC.
                    String serialNumber = (String) Build.class.getField("SERIAL").get(null);
                    if (serialNumber != null && !serialNumber.equals("")) {
                        deviceID = "sn" + serialNumber;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }

            if (deviceID == null) {
                try {
                    // The last fallback assigns a fixed literal, so the method never returns null
                    // when isRestricDeviceID is false.
                    deviceID = "idandroid_id";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return deviceID;
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // Get Application Version
    // -------------------------------------------------------------------------------------------------------
    public String getAppVersion() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns null when the package lookup fails. JSONObject.put with a null value removes the
        // key, so app_version is then left out of the request rather than sent as null.
        return (info != null) ? info.versionName : null;
    }

    // -------------------------------------------------------------------------------------------------------
    // Get Market
    // -------------------------------------------------------------------------------------------------------
    private String getMarket() {
        // Maps the market enum to the store_type string. Any value other than NAVER, TSTORE or
        // SAMSUNG, including null, yields google.
        return (jmAppMarket == JMAppMarket.NAVER) ? "naver" : (jmAppMarket == JMAppMarket.TSTORE) ? "tstore" : (jmAppMarket == JMAppMarket.SAMSUNG) ? "samsung" : "google";
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Request JMCertInfo
    // -------------------------------------------------------------------------------------------------------
   /*
   {"jvoca_req": {
  "service_name": "jmcert",
  "service_comm":
  {
    "package": "<package>",
    "device_id": "id"
  }
}
}
*/
    private void setRequest_JMCertInfo() {
        JSONObject serviceComm = new JSONObject();
        JSONObject jsonObjectReqService = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            // The nopackage sentinel set by the constructor means "send this app's own package".
            // Any other value of the static is sent as the package instead.
            if (JMBookEnv.CUSTOM_PACKAGE.equals("nopackage")) {
                serviceComm.put("package", context.getPackageName());
            } else {
                serviceComm.put("package", JMBookEnv.CUSTOM_PACKAGE);
            }
            // With isRestricDeviceID on, this is noID, so the server sees the same id for every
            // such device.
            serviceComm.put("device_id", getDeviceID());

            jsonObjectReqService.put("service_name", "jmcert");
            jsonObjectReqService.put("service_comm", serviceComm);

            // Produces the envelope {jvoca_req:{service_name, service_comm}} that every builder
            // uses. The reply comes back inside jvoca_res with a matching service_name, which
            // runMSG switches on.
            jsonObject.put("jvoca_req", jsonObjectReqService);

            // Reached only if every put succeeded. On a JSONException, requestMsg keeps whatever
            // the previous request left in it.
            requestMsg = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Reques vocaKeyAdd
    // -------------------------------------------------------------------------------------------------------
 /*
   {"jvoca_req": {
	"service_name": "jvoca_key",

	"service_comm": {
		"package": "<package>",
		"device_id": "id",
		"app_version": "1.5",
		"store_type": "google|naver|tstore ",
		"voca_key": "XXXXXXXXXXX"
	}
}}
*/
    private void setReques_JVocaKeyAdd(String voca_key) {
        try {
            /*
			JSON REQUEST
			 */
            JSONObject serviceComm = new JSONObject();

            if (JMBookEnv.CUSTOM_PACKAGE.equals("nopackage")) {
                serviceComm.put("package", context.getPackageName());
            } else {
                serviceComm.put("package", JMBookEnv.CUSTOM_PACKAGE);
            }
            serviceComm.put("device_id", getDeviceID());
            // If getAppVersion returns null, put removes app_version and the request goes out
            // without it.
            serviceComm.put("app_version", getAppVersion());
            serviceComm.put("store_type", getMarket());
            // A null key removes the voca_key field instead of sending null. Any other string is
            // passed through unchanged.
            serviceComm.put("voca_key", voca_key);

            //----- jvoca_req 에 담음.
            JSONObject jsonObjectReqService = new JSONObject();
            jsonObjectReqService.put("service_name", "jvoca_key");
            jsonObjectReqService.put("service_comm", serviceComm);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jvoca_req", jsonObjectReqService);

            requestMsg = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // Set Request JVocaInfo
    // -------------------------------------------------------------------------------------------------------
/*
{
"jvoca_req": {

               "service_name": "jvoca_info",

                "service_comm": {
  				          "package": "<package>",
               	     	  "device_id": "id",
                 			   "app_version": "1.5",
			                 "store_type": "google|naver|tstore "
                     }
}
}
*/
    private void setRequest_JVocaInfo() {

        try {

            //service core
            JSONObject serviceComm = new JSONObject();

            // Always the running app's package, so setCustomPacakge has no effect on the info
            // request.
            serviceComm.put("package", context.getPackageName());

            serviceComm.put("device_id", getDeviceID());
            serviceComm.put("app_version", getAppVersion());
            // store_type comes from the current market setting, so setMarket must be called before
            // getJvoca_info to take effect.
            serviceComm.put("store_type", getMarket());

            //serviceName
            JSONObject service_name_com = new JSONObject();
            service_name_com.put("service_name", "jvoca_info");
            service_name_com.put("service_comm", serviceComm);

            //request
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jvoca_req", service_name_com);

            requestMsg = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // -------------------------------------------------------------------------------------------------------
    // Set Request getFile
    // -------------------------------------------------------------------------------------------------------
/*{
"jvoca_req": {
	"service_name": "jvoca_file",

	"service_comm": {
		"package": "<package>",
		"device_id": "id",
		"app_version": "1.5"
	}
}
}*/
    private void setRequest_getFile() {
        try {
            //service core
            JSONObject serviceComm = new JSONObject();
            serviceComm.put("package", context.getPackageName());
            serviceComm.put("device_id", getDeviceID());
            // The file request has no store_type, unlike the info and key requests.
            serviceComm.put("app_version", getAppVersion());
            //serviceName
            JSONObject service_name_com = new JSONObject();
            service_name_com.put("service_name", "jvoca_file");
            service_name_com.put("service_comm", serviceComm);

            //request
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jvoca_req", service_name_com);

            requestMsg = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // -------------------------------------------------------------------------------------------------------
    // To Do Cert
    // -------------------------------------------------------------------------------------------------------
    public void getCert() {
        // Building comes first because the worker thread reads requestMsg from the field rather
        // than taking the body as an argument. The same ordering holds in getFile, addKey and
        // getJvoca_info.
        setRequest_JMCertInfo();
        runMSG();
    }

    // -------------------------------------------------------------------------------------------------------
    // To Do getFile
    // -------------------------------------------------------------------------------------------------------
    public void getFile() {
        setRequest_getFile();
        runMSG();
    }

    // -------------------------------------------------------------------------------------------------------
    // To Do addKey
    // -------------------------------------------------------------------------------------------------------
    public void addKey(String key) {
        setReques_JVocaKeyAdd(key);
        // Returns at once; the outcome arrives later through addKeyComplete, parseError,
        // serverError or msgError on the worker thread.
        runMSG();
    }

    // -------------------------------------------------------------------------------------------------------
    // To Do getJvoca_info
    // -------------------------------------------------------------------------------------------------------
    public void getJvoca_info() {
        setRequest_JVocaInfo();
        runMSG();
    }

    // -------------------------------------------------------------------------------------------------------
    // To Do runningmessage
    // -------------------------------------------------------------------------------------------------------
    private void runMSG() {
        // Each call starts a new thread. On it, network_start runs first and network_finish runs
        // last from the finally block, whatever the outcome.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.network_start();
                }

                // Test Log
                if (JMBookEnv.NETWORK_DEBUG) {
                    Log.i("JMBOOK", "requestMSG = " + requestMsg);
                }

                List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
                // The JSON body travels URL-encoded in the query string under requestData, as
                // UTF-8, so for example a double quote becomes %22 and a brace becomes %7B.
                nameValues.add(new BasicNameValuePair("requestData", requestMsg));

                // Debug mode picks the staging address. Both values carry no scheme, which
                // createURI adds as https.
                String domain = (JMBookEnv.NETWORK_DEBUG) ? "staging.example/AppApi/JMKEYG/VocaMessage.aspx" : "service.example/JMKEYG/VocaMessage.aspx";
                Log.i("JMBOOK", "domain = " + domain);

                try {
                    try {
                        // Port -1 leaves the port out, so the https default applies. The null
                        // fragment adds no # part.
                        URI uri = URIUtils.createURI("https", domain, -1, null, URLEncodedUtils.format(nameValues, "UTF-8"), null);
                        HttpClient client = new DefaultHttpClient();
                        HttpGet method = new HttpGet(uri);

                        //open connect (set time out)
                        BasicHttpParams httpParams = new BasicHttpParams();
                        // 1000 * 30 = 30000 ms, i.e. 30 seconds, used both for establishing the
                        // connection and as the socket read timeout below.
                        int TIMEOUT_CONNECTION = 1000 * 30;
                        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
                        int TIMEOUT_SO = 1000 * 30;
                        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SO);
                        method.setParams(httpParams);

                        //run
                        HttpResponse response = client.execute(method);
                        if (response != null) {
                            HttpEntity entity = response.getEntity();

                            // Only status 200 is parsed as JSON. Any other status sends the raw
                            // body to serverError instead.
                            if (response.getStatusLine().getStatusCode() == 200) {
                                InputStream is = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                                StringBuilder sb = new StringBuilder();
                                String line = null;

                                while ((line = reader.readLine()) != null) {
                                    // Rebuilds the body line by line and ends each line with \n
                                    // even if the original did not. JSON parsing ignores that
                                    // extra whitespace.
                                    sb.append(line + "\n");
                                }
                                is.close();

                                responseMsg = sb.toString();
                                JSONObject jsonobject = null;

                                try {
                                    // A missing jvoca_res or err_cd throws JSONException, which
                                    // the catch below reports through parseError, just like a
                                    // server error code.
                                    jsonobject = new JSONObject(responseMsg).getJSONObject("jvoca_res");
                                    String mErrCode = jsonobject.getString("err_cd");

                                    String mErrMSG = "";

                                    try {
                                        // err_msg is optional; if it is missing, the message stays
                                        // empty.
                                        mErrMSG = jsonobject.getString("err_msg");
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    // 0000 is the only success code. Any other code becomes an
                                    // exception whose message carries both code and text, so
                                    // err_cd 1001 with err_msg X reaches parseError as "Error code
                                    // = 1001 message = X".
                                    if (mErrCode.equals("0000")) {
                                        String service_name = jsonobject.getString("service_name");

                                        // A service_name matching none of the four branches still
                                        // counts as success: nothing is called except the log line
                                        // and network_finish.
                                        if (service_name.equals("jvoca_info")) {
                                            //JVOCA_INFO
                                            JSONObject jsonObject = jsonobject.getJSONObject("service_data");

                                            // All nine fields are required. If any one is missing,
                                            // getString throws and parseError is called instead of
                                            // LoadInfoComplete.
                                            String IsAppUpgrade = jsonObject.getString("IsAppUpgrade");
                                            String dbURL = jsonObject.getString("dbURL");
                                            String IsFull = jsonObject.getString("IsFull");
                                            String DBVersion = jsonObject.getString("DBVersion");
                                            String AppVersion = jsonObject.getString("AppVersion");
                                            String IsDBUpgrade = jsonObject.getString("IsDBUpgrade");
                                            String storeURL = jsonObject.getString("storeURL");
                                            String AppType = jsonObject.getString("AppType");
                                            String extURL1 = jsonObject.getString("extURL1");

                                            // The tenth constructor argument is always the empty
                                            // string.
                                            Beans_JVOCAINFO_DATA data = new Beans_JVOCAINFO_DATA(IsAppUpgrade, dbURL, IsFull, DBVersion, AppVersion, IsDBUpgrade, storeURL, AppType, extURL1, "");

                                            if (listener != null) {
                                                listener.LoadInfoComplete(data);
                                            }
                                        } else if (service_name.equals("jvoca_key")) {
                                            //JVOCA_KEY
                                            JSONObject jsonObject = jsonobject.getJSONObject("service_data");
                                            String error_code = jsonObject.getString("error_code");

                                            // The key reply has its own inner error_code. Only
                                            // 0000 leads to addKeyComplete; any other value
                                            // produces no callback besides network_finish.
                                            if (error_code != null && error_code.equals("0000")) {
                                                String voca_add = jsonObject.getString("voca_add");

                                                if (listener != null) {
                                                    listener.addKeyComplete(voca_add);
                                                }
                                            }
                                        } else if (service_name.equals("jvoca_file")) {
                                            //JVOCA_FILE
                                            JSONObject jsonObject = jsonobject.getJSONObject("service_data");

                                            String file1 = jsonObject.getString("file1");
                                            String file2 = jsonObject.getString("file2");
                                            String file3 = jsonObject.getString("file3");
                                            String file4 = jsonObject.getString("file4");
                                        } else if (service_name.equals("jmcert")) {
                                            //JM_CERT
                                            JSONObject jsonObject = jsonobject.getJSONObject("service_data");

                                            // Defaults to false, so a missing or unreadable IsFull
                                            // is caught locally and yields cert(false) rather than
                                            // parseError.
                                            boolean effectiveCertification = false;

                                            try {
                                                String IsFull = jsonObject.getString("IsFull");

                                                // Only the exact string true counts, so True or 1
                                                // give false.
                                                effectiveCertification = (IsFull != null && IsFull.equals("true")) ? true : false;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (listener != null) {
                                                listener.cert(effectiveCertification);
                                            }
                                        }

                                        // Logged after any successful dispatch, whichever branch
                                        // ran.
                                        Log.i("JMBOOK", "ResponseComplete");
                                    } else {
                                        throw new Exception("Error code = " + mErrCode + " message = " + mErrMSG);
                                    }
                                } catch (Exception e) {
                                    if (listener != null) {
                                        // Catches JSON errors, the error-code exception and
                                        // anything thrown by a success callback alike. The
                                        // listener receives only the message, which can be null
                                        // for some exception types.
                                        listener.parseError(e.getMessage());
                                    }

                                    e.printStackTrace();
                                }

                            }
                            // 정상 아닌 경우..
                            else {
                                // A non-200 body is read the same way and handed over unparsed,
                                // even if it is not JSON.
                                InputStream is = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                                StringBuilder sb = new StringBuilder();
                                String line = null;

                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                is.close();

                                String mJsonStreamStr = sb.toString();

                                if (listener != null) {
                                    listener.serverError(mJsonStreamStr);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            // Covers URI building, connection, timeout and stream-read failures.
                            // The listener again receives only the exception message.
                            listener.msgError(e.getMessage());
                        }
                        e.printStackTrace();
                    }
                } finally {
                    if (listener != null) {
                        // Runs even after msgError, parseError or serverError, so a listener can
                        // rely on it to end whatever it began in network_start.
                        listener.network_finish();
                    }
                }
            }
        });

        t.start();
    }
}
