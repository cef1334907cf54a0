/*
 * Sends promotional-message requests to a remote JSON service by HTTPS POST and turns the replies
 * into BeanJMInfoList objects passed to JMInfoListener. Each public request method first sets
 * shared fields (package name, market type, showOnly filter). A private builder then writes a JSON
 * envelope into requestMsg, and runMSG must come next, because it snapshots that field and sends
 * it on a new worker thread. The reply's err_cd and info_res strings choose the callback: a list,
 * a no-data notice, a completion notice or a failure message. Debug, log and ad-type settings are
 * static, so they reach every instance.
 */
package com.zalbetro.jminfolib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zalbetro.jminfolib.archive.JMInfoADArchive;
import com.zalbetro.jminfolib.beans.BeanJMInfoList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 홍보 메시지 가져 오기<br />
 *
 */
public class JMInfoRequest
{
	//Production mode = https
	/**
	 * 홍보팝업 주소(HTTPS Protocol)
	 */
	private static final String PROTOCOL						= "https://";
	/**
	 * 홍보팝업 real domain
	 */
	private static final String DOMAIN_REAL						= "api.infoservice.example/";
	/**
	 * 홍보팝업 test domain
	 */
	private static final String DOMAIN_TEST						= "test.infoservice.example/AppApi/";
	/**
	 * 광고 이미지 region
	 */
	private static final String DOMAIN_AD_IMG					= "JMINFO/JmRequest.aspx";
	/**
	 * 광고 동영상 region
	 */
	private static final String DOMAIN_AD_MOV					= "";
	/**
	 * 연결 시간 초과 ms
	 */
	private static final int TIMEOUT_CONNECTION 	= 30000;
	/**
	 * 데이터 대기 시간 초과
	 */
	private static final int TIMEOUT_SO 					= 30000;

	/**
	 * Static, so it is shared by all instances. Every public request method here either sets it to
	 * Image or leaves it unchanged, so requests go to the image endpoint path.
	 */
	private static AD_TYPE ad_type	= AD_TYPE.Image;
	/**
	 * ad type
	 */
	public enum  AD_TYPE
	{
		/**
		 * image
		 */
		Image,
		/**
		 * video
		 */
		Mov
	}
	/**
	 * Used for the device-ID helper, the package-name fallback in getInfoList_new_day, the debug
	 * toast and the ad archive lookup.
	 */
	private Context context;
	private JMInfoUtils jmInfoUtils;
	/**
	 * Package-private and may be null, so every callback site checks it first. Callbacks are
	 * invoked from runMSG's worker thread, not from the thread that made the request.
	 */
	JMInfoListener jmInfoListener;

	/**
	 * When non-empty, runMSG uses it as the whole request URL instead of the protocol, domain and
	 * path it builds.
	 */
	private String customHost;
	/**
	 * Set by the day variants and kept afterwards. When true, the parsers drop entries whose
	 * INFO_SHOW is not exactly "true", and a later getInfoList call still filters because it does
	 * not reset this field.
	 */
	private boolean showOnly;
	/**
	 * These three values are sent only by setRequestJMInfomation_new. They keep these defaults
	 * until setNewDay replaces them.
	 */
	private String info_ad_type			= "-1";
	private String info_padnum 			= "-1";
	private String info_orderby 		= "none";

	/**
	 * jinfo_res Listener
	 *
	 */
	public interface JMInfoListener
	{
		/**
		 * start msg rotine
		 */
		void networkStart();
		/**
		 * end msg rotine
		 * @param type request type
		 */
		void networkEnd(String type);
		/**
		 * faild msg rotine
		 * @param msg faild string
		 */
		void networkFaild(String msg);
		/**
		 * msg info list
		 * @param arr begean list
		 */
		void infoList(ArrayList<BeanJMInfoList> arr);
		/**
		 * last infomation
		 * @param bean BeanJMInfoList
		 */
		void infoLast(BeanJMInfoList bean);
		/**
		 * no data
		 */
		void noInfoData();
	}

	/**
	 * request msgs
	 */
	private String requestMsg = "";
	/**
	 * request trigger
	 */
	private String requestTrigger = "jinfo_req";

	/**
	 * response msgs
	 */
	private String responseMsg = "";
	/**
	 * response trigger
	 */
	private String responeseTrigger = "jinfo_res";
	/**
	 * Starts as the app's own package and may be replaced by the get methods. A replaced value is
	 * also sent by later click and request-count messages.
	 */
	private String packageName = "";
	/**
	 * When true, every builder sends the literal "noID" instead of the value from getDeviceID.
	 */
	private boolean isRestric_deviceID = false;

	/**
	 * debug toast
	 */
	private boolean onceShowToastMSG;

	/**
	 * 홍보 메시지 요청
	 *
	 * @param context      안드루이드 컨텍스트
	 */
	public JMInfoRequest(Context context)
	{
		this.context = context;
		jmInfoUtils = new JMInfoUtils(context);
		packageName = context.getPackageName();
		showOnly = false;
	}

	/**
	 * 메시지 리스너
	 * @param jmInfoListener
	 */
	public void setJmInfoListener(JMInfoListener jmInfoListener)
	{
		// A request thread reads this field at each callback, so replacing the listener while a
		// request is running changes who receives that request's remaining callbacks.
		this.jmInfoListener = jmInfoListener;
	}

	/**
	 * 디버그를 설정합니다.
	 * 디버그 모드는 TEST 서버로 연결합니다.
	 *
	 * @param  isMode true = 디버그 모드, false = 실제 모드
	 */
	public void setDebugMode(boolean isMode)
	{
		// Writes a static flag, so switching it on one instance switches the server (test or real)
		// that runMSG picks for all instances.
		JMInfoEnv.MODE_DEBUG = isMode;
		if(JMInfoEnv.MODE_DEBUG)
		{
			// The toast shows at most once per instance and only when debug is turned on. A
			// failure to show it is caught and only printed.
			if(!onceShowToastMSG)
			{
				onceShowToastMSG = true;
				try
				{
					Toast.makeText(context, "JMInfo DebugMode", Toast.LENGTH_SHORT).show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 로그 설정
	 * 로그는 TAG : JMInfo 키워드로 찾을 수 있습니다.
	 * @param isMode true = log 출력, flase log 출력 안함
	 */
	public void setLog(boolean isMode)
	{
		JMInfoEnv.MODE_LOG = isMode;
	}

	/**
	 * image ad setter <br/>
	 */
	private void setADType(AD_TYPE ad_type)
	{
		JMInfoRequest.ad_type = ad_type;
	}

	/**
	 * 사용자 임의 서버 설정
	 * @param host host url
	 */
	public void setCustomHost(String host)
	{
		// Null or empty input is ignored, so a host once set cannot be cleared here. A
		// whitespace-only host such as " " passes this check and trims to "", which runMSG then
		// treats as unset.
		if(null != host && !host.equals(""))
		{
			this.customHost = host.trim();
		}
	}

	/**
	 * 사용자 임이의 device id contorl
	 * @param isRestric_deviceID true = 사용자 device id 수집 안함
	 */
	public void setRestric_deviceID(boolean isRestric_deviceID){
		this.isRestric_deviceID = isRestric_deviceID;
	}

	/**
	 * request infomation setter
	 *
	 * @param isDaily jinfo_info_day로 바뀜
	 */

	private void setRequestJMInfomation(boolean isDaily)
	{
		try
		{
			// Builds {"jinfo_req": {"service_name": ..., "service_comm": {package, device_id,
			// store_type}}}; runMSG later sends this string as the requestData form field.
			JSONObject obj_comm = new JSONObject();
			obj_comm.put("package", packageName);

			String deviceID = jmInfoUtils.getDeviceID();
			obj_comm.put("device_id", isRestric_deviceID ? "noID" : deviceID);
			obj_comm.put("store_type", JMInfoMarket.getMarketType());

			JSONObject obj_service = new JSONObject();
			// isDaily only switches the service name between jinfo_info_day and jinfo_info; the
			// payload is otherwise identical.
			if(isDaily)
				obj_service.put("service_name", "jinfo_info_day");
			else
				obj_service.put("service_name", "jinfo_info");

			obj_service.put("service_comm", obj_comm);

			JSONObject obj_trigger = new JSONObject();
			obj_trigger.put(requestTrigger, obj_service);

			requestMsg = obj_trigger.toString();
			if(JMInfoEnv.MODE_LOG)
			{
				Log.i("JMInfo", "requestMsg = " + requestMsg);
			}

		}
		catch(JSONException e)
		{
			// On a JSON failure requestMsg keeps its previous value, so the runMSG call that
			// follows sends whatever was last built.
			if(JMInfoEnv.MODE_LOG)	Log.e("JMInfo", "setRequestJMInfomation = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setRequestJMInfomation_new(boolean isDaily)
	{
		try
		{
			JSONObject obj_comm = new JSONObject();
			obj_comm.put("package", packageName);

			String deviceID = jmInfoUtils.getDeviceID();

			deviceID = isRestric_deviceID ? "noID" : deviceID;

			// Unlike the older builder, this one always uses jinfo_info_new_day and ignores
			// isDaily. It also adds the three filter strings set by setNewDay, sent verbatim.
			obj_comm.put("info_ad_type", info_ad_type);
			obj_comm.put("info_orderby", info_orderby);
			obj_comm.put("info_padnum", info_padnum);
			obj_comm.put("device_id", deviceID);
			obj_comm.put("store_type", JMInfoMarket.getMarketType());

			JSONObject obj_service = new JSONObject();
			obj_service.put("service_name", "jinfo_info_new_day");
			obj_service.put("service_comm", obj_comm);
			JSONObject obj_trigger = new JSONObject();
			obj_trigger.put(requestTrigger, obj_service);
			requestMsg = obj_trigger.toString();
			if(JMInfoEnv.MODE_LOG) {Log.i("JMInfo","requestMsg = "+requestMsg);}
		}
		catch(JSONException e)
		{
			if(JMInfoEnv.MODE_LOG)	Log.e("JMInfo", "setRequestJMInfomation = " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 메시지 조회(요청) 카운트를 설정합니다.
	 * @param i BeanJMInfoList getInfo_mindex()
	 */

	private void setReqInfo(int i)
	{
		try
		{
			JSONObject obj_comm = new JSONObject();
			obj_comm.put("package", packageName);
			String deviceID = jmInfoUtils.getDeviceID();

			deviceID = isRestric_deviceID ? "noID" : deviceID;

			obj_comm.put("device_id", deviceID);
			obj_comm.put("store_type", JMInfoMarket.getMarketType());
			// The message index comes from a BeanJMInfoList. A reply whose info_res is
			// jinfo_request is reported by runMSG through networkEnd.
			obj_comm.put("info_mindex", i);

			JSONObject obj_service = new JSONObject();
			obj_service.put("service_name", "jinfo_request");
			obj_service.put("service_comm", obj_comm);
			JSONObject obj_trigger = new JSONObject();
			obj_trigger.put(requestTrigger, obj_service);
			requestMsg = obj_trigger.toString();
			if(JMInfoEnv.MODE_LOG) {Log.i("JMInfo","requestMsg = "+requestMsg);}
		}
		catch(JSONException e)
		{
			if(JMInfoEnv.MODE_LOG)	Log.e("JMInfo", "setReqInfo = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setReqInfo(int i,int k)
	{
		try
		{
			JSONObject obj_comm = new JSONObject();
			obj_comm.put("package", packageName);
			String deviceID = jmInfoUtils.getDeviceID();

			deviceID = isRestric_deviceID ? "noID" : deviceID;

			obj_comm.put("device_id", deviceID);
			obj_comm.put("store_type", JMInfoMarket.getMarketType());
			// Same envelope as the one-argument form, with k added as info_aindex.
			obj_comm.put("info_mindex", i);
			obj_comm.put("info_aindex", k);

			JSONObject obj_service = new JSONObject();
			obj_service.put("service_name", "jinfo_request");
			obj_service.put("service_comm", obj_comm);
			JSONObject obj_trigger = new JSONObject();
			obj_trigger.put(requestTrigger, obj_service);
			requestMsg = obj_trigger.toString();
			if(JMInfoEnv.MODE_LOG) {Log.i("JMInfo","requestMsg = "+requestMsg);}
		}
		catch(JSONException e)
		{
			if(JMInfoEnv.MODE_LOG)	Log.e("JMInfo", "setReqInfo = " + e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * 메시지 클릭 카운트를 설정합니다.
	 * @param i BeanJMInfoList getInfo_mindex()
	 */
	private void setClickInfo(int i)
	{
		try
		{
			JSONObject obj_comm = new JSONObject();
			obj_comm.put("package", packageName);
			String deviceID = jmInfoUtils.getDeviceID();
			deviceID = isRestric_deviceID ? "noID" : deviceID;

			obj_comm.put("device_id", deviceID);
			obj_comm.put("store_type", JMInfoMarket.getMarketType());
			obj_comm.put("info_mindex", i);

			JSONObject obj_service = new JSONObject();
			// Same envelope as setReqInfo but with service name jinfo_click. A reply whose
			// info_res is jinfo_click ends in networkEnd("jinfo_click").
			obj_service.put("service_name", "jinfo_click");
			obj_service.put("service_comm", obj_comm);
			JSONObject obj_trigger = new JSONObject();
			obj_trigger.put(requestTrigger, obj_service);
			requestMsg = obj_trigger.toString();
			if(JMInfoEnv.MODE_LOG) {Log.i("JMInfo","requestMsg = "+requestMsg);}
		}
		catch(JSONException e)
		{
			if(JMInfoEnv.MODE_LOG)	Log.e("JMInfo", "setClickInfo = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setClickInfo(int i,int k)
	{
		try
		{
			JSONObject obj_comm = new JSONObject();
			obj_comm.put("package", packageName);
			String deviceID = jmInfoUtils.getDeviceID();

			deviceID = isRestric_deviceID ? "noID" : deviceID;

			obj_comm.put("device_id", deviceID);
			obj_comm.put("store_type", JMInfoMarket.getMarketType());
			obj_comm.put("info_mindex", i);
			obj_comm.put("info_aindex", k);

			JSONObject obj_service = new JSONObject();
			obj_service.put("service_name", "jinfo_click");
			obj_service.put("service_comm", obj_comm);
			JSONObject obj_trigger = new JSONObject();
			obj_trigger.put(requestTrigger, obj_service);
			requestMsg = obj_trigger.toString();
			if(JMInfoEnv.MODE_LOG) {Log.i("JMInfo","requestMsg = "+requestMsg);}
		}
		catch(JSONException e)
		{
			if(JMInfoEnv.MODE_LOG)	Log.e("JMInfo", "setClickInfo = " + e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Parses each array element into a bean. The getInt and getString calls throw JSONException
	 * when a required key is missing or of the wrong type, which aborts the whole list and reaches
	 * runMSG's catch as networkFaild.
	 */
	private ArrayList<BeanJMInfoList> setBeanJMInfoList(JSONArray json_infoList)
		throws JSONException
	{

		ArrayList<BeanJMInfoList> arr = new ArrayList<>();
		if(JMInfoEnv.MODE_LOG)
		{
			Log.i("JMInfo", "JmInfo json_infoList != null");
		}
		int listCount = json_infoList.length();


		for(int idx = 0; idx < listCount; idx++)
		{
			JSONObject obj = json_infoList.getJSONObject(idx);
			int INFO_MINDEX = obj.getInt("INFO_MINDEX");
			String INFO_MCLICK_URL = obj.getString("INFO_MCLICK_URL");
			String INFO_MIMAGE_URL = obj.getString("INFO_MIMAGE_URL");
			int INFO_PAD_TYPE = obj.getInt("INFO_PAD_TYPE");
			int INFO_MPSUBINDEX = obj.getInt("INFO_MPSUBINDEX");
			String INFO_MADDDAY = obj.getString("INFO_MADDDAY");
			String INFO_MTEXT = obj.getString("INFO_MTEXT");
			int INFO_PINDEX = obj.getInt("INFO_PINDEX");
			String INFO_MTILE = obj.getString("INFO_MTILE");
			// INFO_SHOW is optional. A missing key leaves the text "null", which fails the "true"
			// test below.
			String INFO_SHOW = "null";
			try
			{
				INFO_SHOW = obj.getString("INFO_SHOW");
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			// Skips the entry only when showOnly is true and INFO_SHOW is not exactly "true"; with
			// showOnly false every entry is kept. All required keys were already read, so a
			// skipped entry must still be complete.
			if(!(!showOnly || INFO_SHOW.equals("true")))
			{
				continue;
			}


			BeanJMInfoList bean = new BeanJMInfoList(INFO_MINDEX, INFO_MCLICK_URL, INFO_MIMAGE_URL, INFO_PAD_TYPE, INFO_MPSUBINDEX, INFO_MADDDAY, INFO_MTEXT, INFO_PINDEX, INFO_MTILE, INFO_SHOW);
			arr.add(bean);
			if(JMInfoEnv.MODE_LOG)
			{
				Log.i("JMInfo", "JMRequeste addINFO_MINDEX = " + bean
					.getInfo_mindex());
			}
			// infoLast fires during parsing, before runMSG delivers the list, and only when the
			// final array element survives the filter. For example, with three entries and the
			// third filtered out, infoLast is never called. It receives a separate bean built from
			// the same values.
			if(listCount - 1 == idx && jmInfoListener != null)
			{
				jmInfoListener.infoLast(new BeanJMInfoList(INFO_MINDEX, INFO_MCLICK_URL, INFO_MIMAGE_URL, INFO_PAD_TYPE, INFO_MPSUBINDEX, INFO_MADDDAY, INFO_MTEXT, INFO_PINDEX, INFO_MTILE,INFO_SHOW));
				if(JMInfoEnv.MODE_LOG)
				{
					Log.i("JMInfo", "JMRequeste infoLast");
				}
			}
		}

		return arr;
	}

	/**
	 * Like setBeanJMInfoList, but it also requires INFO_ADINDEX, INFO_PADNUM, INFO_PRIOINDEX,
	 * INFO_RANDOMNUM, INFO_ADTYPE and INFO_MPACKAGE, and it never calls infoLast.
	 */
	private ArrayList<BeanJMInfoList> setBeanJMInfoList_newday(JSONArray json_infoList) throws JSONException
	{
		ArrayList<BeanJMInfoList> arr = new ArrayList<>();
		int listCount = json_infoList.length();
		for(int idx = 0; idx < listCount; idx++)
		{
			JSONObject obj = json_infoList.getJSONObject(idx);
			int INFO_MINDEX = obj.getInt("INFO_MINDEX");
			String INFO_MCLICK_URL = obj.getString("INFO_MCLICK_URL");
			String INFO_MIMAGE_URL = obj.getString("INFO_MIMAGE_URL");
			int INFO_PAD_TYPE = obj.getInt("INFO_PAD_TYPE");
			int INFO_MPSUBINDEX = obj.getInt("INFO_MPSUBINDEX");
			String INFO_MADDDAY = obj.getString("INFO_MADDDAY");
			String INFO_MTEXT = obj.getString("INFO_MTEXT");
			int INFO_PINDEX = obj.getInt("INFO_PINDEX");
			String INFO_MTILE = obj.getString("INFO_MTILE");
			String INFO_SHOW = "null";
			try
			{
				INFO_SHOW = obj.getString("INFO_SHOW");
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			int ADINDEX = obj.getInt("INFO_ADINDEX");
			int PADNUM = obj.getInt("INFO_PADNUM");
			int PRIOINDEX = obj.getInt("INFO_PRIOINDEX");
			int RANDOMNUM = obj.getInt("INFO_RANDOMNUM");
			int ADTYPE = obj.getInt("INFO_ADTYPE");
			String INFO_MPACKAGE = obj.getString("INFO_MPACKAGE");
			// INFO_CINDEX and INFO_DIVIDE default to -1, and INFO_XBUTTON to "null", when they are
			// absent or unreadable as their type. Entries without them therefore still parse.
			int cIndex = -1;
			try
			{
				cIndex = obj.getInt("INFO_CINDEX");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			int infoDivide = -1;
			try
			{
				infoDivide = obj.getInt("INFO_DIVIDE");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			String infoXButton = "null";

			try
			{
				infoXButton = obj.getString("INFO_XBUTTON");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			if(!(!showOnly || INFO_SHOW.equals("true"))){continue;}

			BeanJMInfoList bean = new BeanJMInfoList(INFO_MINDEX, INFO_MCLICK_URL, INFO_MIMAGE_URL, INFO_PAD_TYPE, INFO_MPSUBINDEX, INFO_MADDDAY, INFO_MTEXT, INFO_PINDEX, INFO_MTILE, INFO_SHOW, ADINDEX,PADNUM,PRIOINDEX,RANDOMNUM,ADTYPE,INFO_MPACKAGE,cIndex,infoDivide,infoXButton);

			arr.add(bean);
			if(JMInfoEnv.MODE_LOG)
			{
				Log.i("JMInfo", "JMRequest newDay adIndex = " + bean.getInfo_adindex() + "\nadtype" + bean.getInfo_adtype());
			}
		}

		return arr;
	}

	/**
	 * Run, network, request object setter
	 */
	private void runMSG()
	{
		// The request body is taken now, so a request made before this thread runs keeps its own.
		final String requestMsg = this.requestMsg;
		// Each call starts its own thread, so several requests can be in flight at once and their
		// callbacks can arrive in any order. responseMsg is rewritten by whichever thread
		// finishes.
		new Thread(new Runnable()
		{
			public void run()
			{
				if(JMInfoEnv.MODE_LOG)
				{
					Log.i("JMInfo", "JmInfo Thread start");
				}
				if(jmInfoListener != null)
				{
					// networkStart runs before any network work, so it fires even when the request
					// later fails.
					jmInfoListener.networkStart();
				}

				// Encodes the JSON as a single form field. getEncodedQuery yields requestData=...
				// with the JSON percent-encoded (a leading { becomes %7B), matching the form
				// content type set on the connection.
				Uri.Builder builder = new Uri.Builder().appendQueryParameter("requestData",
					requestMsg);
				String postData = builder.build().getEncodedQuery();

				String url = "";
				if(!JMInfoEnv.MODE_DEBUG)
				{
					//live
					url = PROTOCOL+DOMAIN_REAL;
				}
				else //테스트 serverid
				{
					//test
					url = PROTOCOL+DOMAIN_TEST;
				}

				if(ad_type == AD_TYPE.Image) //광고 이미지
				{
					url += DOMAIN_AD_IMG;
				}
				// With Mov, the empty video path leaves the URL as the bare domain.
				if(ad_type == AD_TYPE.Mov) //광고 동영상
				{
					url += DOMAIN_AD_MOV;
				}

				if(JMInfoEnv.MODE_LOG)
				{
					Log.i("JMInfo", "JmInfo request domain = " + url);
				}
				// Applied after the log line above, so that log shows the built URL even when a
				// custom host replaces it. The log after the connection is opened shows the URL
				// actually used.
				if(null != customHost && !customHost.equals(""))
				{
					url = customHost;
				}

				try
				{
					// If the URL is malformed or opening fails, this returns null, and the next
					// use throws into the outer catch, which reports networkFaild.
					HttpsURLConnection conn = getHttpsUrlConnection(url);

					Log.i("JMInfo", "domain = " + url);

					// The whole body must be written and closed before getResponseCode, which
					// completes the request and reads the status.
					OutputStream outputStream = conn.getOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");

					writer.write(postData);
					writer.flush();
					writer.close();

					// getResponseCode와 getInputStream은 쌍이다.
					if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
					{
						if(JMInfoEnv.MODE_LOG) Log.i("JMInfo", "JmInfo http status not 200");
						// For any status other than 200, the error body is read and passed on as
						// the failure text. responseMsg keeps its old value and nothing is parsed.
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
						String line;
						StringBuilder outResult = new StringBuilder();
						while((line = reader.readLine()) != null)
						{
							outResult.append(line + "\n");
						}
						reader.close();

						String statusLine = outResult.toString();
						if(JMInfoEnv.MODE_LOG){Log.e("JMInfo","statusLine not ok = "+statusLine);}
						if(null != jmInfoListener)	jmInfoListener.networkFaild(statusLine);
						return;
					}
					if(JMInfoEnv.MODE_LOG)
					{
						Log.i("JMInfo", "JmInfo response HTTP_OK");
					}


					if(JMInfoEnv.MODE_LOG) Log.i("JMInfo", "JmInfo http status 200");
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String line;
					StringBuilder outResult = new StringBuilder();
					while((line = reader.readLine()) != null)
					{
						outResult.append(line + "\n");
					}
					reader.close();

					// Each line gets a trailing newline, so the stored text ends with \n; the JSON
					// parser below ignores that whitespace.
					responseMsg = outResult.toString();

					Log.i("test", "runMSG responseMsg = " +responseMsg);

					try
					{
						JSONObject jObj = new JSONObject(responseMsg);
						if(JMInfoEnv.MODE_LOG)
						{
							Log.i("JMInfo", responseMsg);
						}
						// The reply must hold an object under jinfo_res that contains err_cd. A
						// missing key or a non-JSON body throws into the catch below and becomes
						// networkFaild with the parser's message.
						JSONObject jinfo_res = jObj.getJSONObject(responeseTrigger);

						String err_msg = "";
						String err_cd = jinfo_res.getString("err_cd");
						// err_msg is optional and stays empty when absent.
						try
						{
							err_msg = jinfo_res.getString("err_msg");
						}
						catch(Exception e)
						{
							e.getStackTrace();
						}

						if(JMInfoEnv.MODE_LOG)
						{
							Log.i("JMInfo", "JmInfo acme server error code = " + err_cd);
							Log.i("JMInfo", "JmInfo acme server error msg = " + err_msg);
						}

						// Only the exact code 0000 counts as success. Any other code is turned
						// into an exception so both failure kinds share the catch below; for
						// example, code 9001 gives "Error code = 9001 message = ...".
						if(err_cd.equals("0000"))
						{
							if(JMInfoEnv.MODE_LOG)
							{
								Log.i("JMInfo", "JmInfo acme server error code 0000");
							}

							JSONObject service_data = jinfo_res.getJSONObject("service_data");
							// info_res names the kind of reply and picks the branch. A value that
							// matches none of the four branches ends the thread with no callback
							// after networkStart.
							String info_res_use = service_data.getString("info_res");

							if(info_res_use != null)
							{
								if(JMInfoEnv.MODE_LOG)
								{
									Log.i("JMInfo", "JmInfo info_res not null");
								}
								if(info_res_use.equals("jinfo_info"))
								{
									ArrayList<BeanJMInfoList> arr = new ArrayList<>();
									int listCount = service_data.getInt("info_list_count");
									// A zero count and a list emptied by the showOnly filter both
									// end in noInfoData rather than an empty infoList.
									if(listCount > 0)
									{
										if(JMInfoEnv.MODE_LOG)
										{
											Log.i("JMInfo", "JmInfo listCount >0");
										}
										JSONArray json_infoList = service_data.getJSONArray("info_list");
										if(json_infoList != null)
										{
											arr = setBeanJMInfoList(json_infoList);
										}
										else
										{
											if(JMInfoEnv.MODE_LOG)
											{
												Log.i("JMInfo", "JmInfo json_infoList is  null!!!!!!!!!!!");
											}
										}

									}
									else
									{
										if(JMInfoEnv.MODE_LOG)
										{
											Log.i("JMInfo", "JmInfo listCount == 0");
										}
									}

									int arrSize = arr.size();
									if(JMInfoEnv.MODE_LOG)
									{
										Log.i("JMInfo", "JmInfo arr size = " + arrSize);
									}
									// jmInfoListener call 여기서 리턴해주자
									if(jmInfoListener != null)
									{
										if(arr.size() > 0)
										{
											jmInfoListener.infoList(arr);
										}
										else
										{
											jmInfoListener.noInfoData();
										}
									}
								}
								else if(info_res_use.equals("jinfo_click"))
								{
									if(JMInfoEnv.MODE_LOG)
									{
										Log.i("JMInfo", "JmInfo jinfo_click");
									}
									if(jmInfoListener != null)
									{
										jmInfoListener.networkEnd("jinfo_click");
									}
								}
								else if(info_res_use.equals("jinfo_request"))
								{
									if(JMInfoEnv.MODE_LOG)
									{
										Log.i("JMInfo", "JmInfo jinfo_request");
									}
									if(jmInfoListener != null)
									{
										jmInfoListener.networkEnd("jinfo_request");
									}
								}
								else if(info_res_use.equals("jinfo_info_new_day"))
								{

									ArrayList<BeanJMInfoList> arr = null;

									// Unlike jinfo_info, this branch passes even an empty list to
									// infoList and never calls noInfoData.
									int listCount = service_data.getInt("info_list_count");
									if(listCount > 0)
									{
										if(JMInfoEnv.MODE_LOG)
										{
											Log.i("JMInfo", "JmInfo listCount >0");
										}
										JSONArray json_infoList = service_data.getJSONArray("info_list");
										if(JMInfoEnv.MODE_LOG)
										{
											Log.i("JMInfo","TestNew json_infoList = "+json_infoList.toString());
										}

										try{
											String info_pnew = service_data.getString("info_pnew");
											if(JMInfoEnv.MODE_LOG)
											{
												Log.i("JMInfo","info_pnew = "+info_pnew);
											}
											// A non-numeric info_pnew throws
											// NumberFormatException. The JSONException catch below
											// does not handle it, so it reaches the outer reply
											// catch as networkFaild.
											int pNew = Integer.parseInt(info_pnew);

											// pNew 개수만큼 해시맵 Arraylist 초기화 (키는 1부터)
											JMInfoADArchive jmArchive = JMInfoADArchive.getInstance(context);
											// Creates empty archive sections keyed "1" to pNew.
											// With pNew = 3 the keys are "1", "2" and "3"; with
											// pNew of 0 or less, none are made. Only empty lists
											// are put here; this method does not store the parsed
											// beans in the archive.
											int key =0;
											while(true)
											{
												if(key>=pNew) break;

												key++;

												String keyStr = String.valueOf(key);
												jmArchive.putADInfo_section(keyStr,new ArrayList<BeanJMInfoList>());
												if(JMInfoEnv.MODE_LOG)
												{
													Log.i("JMInfo","JMInfoADArchive Hashmap Arr created..."+keyStr);
												}
											}
											if(JMInfoEnv.MODE_LOG)
											{
												Log.i("JMInfo","JMInfoADArchive Hashmap create complete");
											}
										}
										catch(JSONException e)
										{
											e.printStackTrace();
										}

										if(null!=json_infoList){
											arr = setBeanJMInfoList_newday(json_infoList);
										}
									}
									else
									{
										arr = new ArrayList<>();
									}

									// jmInfoListener call 여기서 리턴해주자
									if(jmInfoListener != null)
									{
											jmInfoListener.infoList(arr);
											if(JMInfoEnv.MODE_LOG)
											{
												Log.i("JMInfo","jmInfoListener.infoList(arr) is called");
											}
									}
									else
									{
										if(JMInfoEnv.MODE_LOG)
										{
											Log.i("JMInfo","jmInfoListener is null");
										}
									}
								}
							}
							else
							{
								if(JMInfoEnv.MODE_LOG)
								{
									Log.i("JMInfo", "JmInfo info_res is null!!!!!!!");
								}
							}
						}
						else
						{
							if(JMInfoEnv.MODE_LOG) Log.i("JMInfo", "Exception 강제 발생");
							throw new Exception("Error code = " + err_cd + " message = " + err_msg);
						}
					}
					catch(Exception e)
					{
						// getMessage can be null for some exceptions, in which case networkFaild
						// receives null.
						String error_msg = e.getMessage();
						if(JMInfoEnv.MODE_LOG)
						{
							Log.e("JMInfo", "Acme server error = " + error_msg);
						}
						if(jmInfoListener != null)
						{
							jmInfoListener.networkFaild(error_msg);
						}
						e.printStackTrace();
					}
				}
				catch(Exception e)
				{
					// Catches connection and stream failures, including timeouts after the
					// 30-second limits set on the connection, and a ClassCastException from a
					// non-HTTPS custom host.
					String error_msg = e.getMessage();
					if(JMInfoEnv.MODE_LOG)
					{
						Log.e("JMInfo", "runMSG error e = " + error_msg);
					}
					if(jmInfoListener != null)
					{
						jmInfoListener.networkFaild(error_msg);
					}
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 홍보 메시지 전체 리스트
	 *
	 * @param et MARKET_TYPE
	 * @param packageName server package name
	 */
	public void getInfoList(JMInfoMarket.E_Market et, String packageName)
	{
		if(packageName != null && !packageName.equals(""))
		{
			// A null or empty argument keeps the current packageName rather than resetting it.
			this.packageName = packageName;
		}
		setADType(AD_TYPE.Image);
		JMInfoMarket.setMarketType(et);
		// Sends the non-daily jinfo_info service and leaves showOnly as it was.
		setRequestJMInfomation(false);
		runMSG();
	}

	public void getInfoList_day(JMInfoMarket.E_Market et,String packageName,boolean showOnly){
		if(packageName != null && !packageName.equals(""))
		{
			this.packageName = packageName;
		}
		setADType(AD_TYPE.Image);
		this.showOnly = showOnly;
		JMInfoMarket.setMarketType(et);
		setRequestJMInfomation(true);
		runMSG();
	}

	public void getInfoList_new_day(JMInfoMarket.E_Market et, String packageName, boolean showOnly)
	{
		if(packageName != null && !packageName.equals(""))
		{
			this.packageName = packageName;
		}
		else
		{
			// Unlike the other list methods, a blank argument resets the name to the app's own
			// package.
			this.packageName = context.getPackageName();
		}
		setADType(AD_TYPE.Image);
		this.showOnly = showOnly;
		JMInfoMarket.setMarketType(et);
		setRequestJMInfomation_new(true);
		runMSG();
	}

	/**
	 * Values are only stored; they take effect on the next getInfoList_new_day. The enum maps to
	 * wire strings, so priority_asc sends "p_asc", and a null orderBy falls through to "none".
	 */
	public void setNewDay(String info_ad_type,String info_padnum,OrderBy orderBy){
		this.info_ad_type=info_ad_type;
		this.info_padnum=info_padnum;
		if(orderBy == OrderBy.none)
		{
			info_orderby = "none";
		}
		else if(orderBy == OrderBy.desc)
		{
			info_orderby = "desc";
		}
		else if(orderBy == OrderBy.priority_asc)
		{
			info_orderby = "p_asc";
		}
		else if(orderBy == OrderBy.priority_desc)
		{
			info_orderby = "p_desc";
		}
		else{info_orderby="none";}
	}

	public enum OrderBy
	{
		none,
		desc,
		priority_asc,
		priority_desc
	}
	/**
	 * 홍보메시지 클릭을 설정합니다.
	 *
	 * @param i BeanJMInfoList getInfo_mindex()
	 */
	public void clickInfo(int i)
	{
		// Build, then send: the order matters because runMSG snapshots requestMsg as setClickInfo
		// left it.
		setClickInfo(i);
		runMSG();
	}

	/**
	 * 홍보메시지 요청(조회수)을 설정합니다.
	 *
	 * @param i BeanJMInfoList getInfo_mindex()
	 */
	public void reqInfo(int i)
	{
		setReqInfo(i);
		runMSG();
	}

	/**
	 * Same flow as the one-argument form, with k sent as info_aindex.
	 */
	public void clickInfo(int i, int k)
	{
		setClickInfo(i, k);
		runMSG();
	}

	public void reqInfo(int i, int k)
	{
		setReqInfo(i, k);
		runMSG();
	}

	/**
	 * @param strURL 서버 url
	 */
	private HttpsURLConnection getHttpsUrlConnection(String strURL)
	{
		// Configures a form POST with caching off and 30-second connect and read timeouts. An
		// IOException, including a malformed URL, is only printed, and null is returned. A
		// plain-HTTP URL makes the cast throw ClassCastException, which propagates to runMSG's
		// outer catch.
		HttpsURLConnection conn = null;
		try
		{
			URL url = new URL(strURL);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SO);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return conn;
	}


}
