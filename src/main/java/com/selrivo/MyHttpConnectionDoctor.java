/*
 * Sends form-encoded POST requests for a numbered set of doctor-app API operations through an
 * asynchronous HTTP client, and reports each outcome to a caller-supplied Handler as a Bundle
 * holding the request type, a result state and a content string. post maps the type code to an
 * endpoint under the API URL. The response callback passes the body to getStructItemFromResult,
 * which for login also refills the shared global doctor record and requests a photo download. The
 * context and global fields are static, so the latest post on any instance replaces them for every
 * instance. A separate static helper copies a URL's bytes to a local file.
 */
package com.selrivo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvatec.xkanjkan.MyBaseActivity;
import com.selrivo.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class MyHttpConnectionDoctor {	
	/**
	 * Values sent as "state" in the handler bundle: OK after any successful HTTP reply, and
	 * ERROR_SERVER when the request fails.
	 */
	public static final int NET_RESULT_OK           = 1000;
	public static final int NET_RESULT_ERROR_SERVER	= 1001;
	public static final int NET_RESULT_ERROR_CONTENT= 1002;
		
	public static final int IMAGE_TYPE_BULLETIN		= 1;
	
	////////////////////////////////////////////////////
	// http api
	public static final String api_url = MyHttpConnection.getApiUrl();
	/**
	 * Both URLs are read once from MyHttpConnection when the class loads; photo_url adds "app/" to
	 * the server URL.
	 */
	public static final String photo_url = MyHttpConnection.getServerUrl() + "app/";
	public static final String server_url = MyHttpConnection.getServerUrl();
		
	/**
	 * Request codes passed to post as type and echoed back as "type" in the bundle; codes 10, 11
	 * and 12 all post to the same sendMsgRecord endpoint.
	 */
	public static final int loginDoctor								= 1;
	public static final int forgetPassDoctor						= 2;
	public static final int updateDoctorInfo						= 3;
	public static final int updateDoctorPass						= 4;
	public static final int updateDoctorPhone						= 5;
	public static final int getChildCommList						= 6;
	public static final int getDoctorCurrentServList				= 7;
	public static final int getUserInfoWithBuyIdx					= 8;
	public static final int getMsgList								= 9;
	public static final int sendMsgRecord							= 10;
	public static final int sendPicRecord							= 11;
	public static final int sendVoiceRecord							= 12;
	public static final int getPrescribeMedicalInfo					= 13;
	public static final int getDoctorUserServList					= 14;
	public static final int getServHistoryDetail					= 15;
	public static final int getMsgFromIdx							= 16;
	public static final int doctorLogout							= 17;
	
	public static final String TYPE_CHATTING_FINISH					= "com.yisheng.chatting.finish";
	public static final String TYPE_RECEIVE_CHAT					= "com.yisheng.chatting.receive";
	public static final String TYPE_RECEIVE_GROUP_CHAT				= "com.yisheng.groupchatting.receive";
	public static final String PAUSE_SOUND							= "com.star.yisheng.pausesound";
	
	public static final int SHARE_CALLBACK 							= -1;
	
	/////////////////////////////////////////////////////
	// common
	static MyGlobal myglobal = null;
	public static String file_cache_path = "";
	static Context mContext = null;
	/**
	 * The callback reads req_type when the reply arrives, not when the request was sent, so each
	 * instance should carry one request at a time.
	 */
	int req_type = 0;
	private AsyncHttpClient client = new AsyncHttpClient();
	Handler mHandler = null;
	int retryCount = 0;
	public boolean bRefresh = false;
	RequestParams mParams = null;
	Header[] headers = null;
	MyHttpConnectionDoctor mCon = null;
	long startTime, endTime;
	
    /**
     * Stores the context, type and handler, uses empty params when none are given, resolves the
     * endpoint and posts with a 25-second timeout; it returns at once, and the result reaches the
     * handler later through gotoHandler.
     */
    public void post(Context context, int type, RequestParams _params, Handler handler) {
    	mContext = context;
    	req_type = type;
    	mHandler = handler;
    	
    	RequestParams params;
    	if(_params == null)
    		params = new RequestParams();
    	else
    		params = _params;
    	mParams = params;
    	mCon = this;
    	
    	// The application context must be a MyGlobal, or this cast throws ClassCastException.
    	myglobal = (MyGlobal) mContext.getApplicationContext();
    	
    	// A type outside 1 to 17 matches no case and leaves the URL empty.
    	String full_url = "";
        switch(type) {
	        case loginDoctor:            full_url = getAbsoluteUrl("loginDoctor");            break;
	        case forgetPassDoctor:       full_url = getAbsoluteUrl("forgetPassDoctor");       break;
	        case updateDoctorInfo:       full_url = getAbsoluteUrl("updateDoctorInfo");       break;
	        case updateDoctorPass:       full_url = getAbsoluteUrl("updateDoctorPass");       break;
	        case updateDoctorPhone:      full_url = getAbsoluteUrl("updateDoctorPhone");      break;
	        case getChildCommList:       full_url = getAbsoluteUrl("getChildCommList");       break;
	        case getDoctorCurrentServList:full_url = getAbsoluteUrl("getDoctorCurrentServList");       break;
	        case getUserInfoWithBuyIdx: full_url = getAbsoluteUrl("getUserInfoWithBuyIdx"); break;
	        case getMsgList:            full_url = getAbsoluteUrl("getMsgList");            break;
	        case sendMsgRecord:         full_url = getAbsoluteUrl("sendMsgRecord");         break;
	        case sendPicRecord:         full_url = getAbsoluteUrl("sendMsgRecord" );        break;
	        case sendVoiceRecord:       full_url = getAbsoluteUrl("sendMsgRecord");         break;
	        case getPrescribeMedicalInfo:full_url = getAbsoluteUrl("getPrescribeMedicalInfo"); break;
	        case getDoctorUserServList: full_url = getAbsoluteUrl("getDoctorUserServList" );break;
	        case getServHistoryDetail:  full_url = getAbsoluteUrl("getServHistoryDetail");  break;
	        case getMsgFromIdx:         full_url = getAbsoluteUrl("getMsgFromIdx");         break;
	        case doctorLogout:          full_url = getAbsoluteUrl("doctorLogout");          break;
        }
        
        client.setTimeout(25000);
        
        Log.w("<HTTP>",String.format("type----->%d\n",req_type));
        Log.w("<HTTP>",String.format("url----->%s\n",full_url));
        
        client.post(full_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	Log.w("<HTTP>",String.format("success:type----->%d\n",req_type));
            	Log.w("<HTTP>",String.format("response----->%s",response));
            	String result = "";
            	// Every known type is parsed; for any other type result stays "" and is still sent
            	// as OK.
            	switch(req_type) {
		            case loginDoctor:  
		            case forgetPassDoctor:  
		            case updateDoctorInfo:  
		            case updateDoctorPass:  
		            case updateDoctorPhone:  
		            case getChildCommList:  
		            case getDoctorCurrentServList:  
		            case getUserInfoWithBuyIdx:  
		            case getMsgList:  
		            case sendMsgRecord:  
		            case sendPicRecord:  
		            case sendVoiceRecord: 
		            case getPrescribeMedicalInfo:
		            case getDoctorUserServList:
		            case getServHistoryDetail:
		            case getMsgFromIdx:
		            case doctorLogout:
						result = getStructItemFromResult(response);
                		break;
            	}
            	// The state is OK even when parsing gave "-1", so the handler has to check the
            	// content string as well.
            	gotoHandler(NET_RESULT_OK,result);
                super.onSuccess(response);
            }
		
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Log.w("<HTTP>",String.format("failure:type----->%d\n",req_type));
                Log.w("<HTTP>",String.format("throwable----->%s",throwable.toString()));
                // Failures always deliver ERROR_SERVER with empty content.
                gotoHandler(NET_RESULT_ERROR_SERVER,"");
            }
        });
    }
    
    /**
     * Returns "-1" when the body does not parse or is not a JSON object (a failed cast is caught
     * too), otherwise "0"; only loginDoctor changes any state, and the other types just get "0".
     */
    private String getStructItemFromResult(String content) {
    	String ret_val = "0";
    	JSONObject jsContentObj;
    	try {
    		jsContentObj = (JSONObject)JSONValue.parse(content);
    	} catch(Exception ex) {
    		return "-1";
    	}
    	if(jsContentObj == null) {
    		ret_val = "-1";
    	} else {
            switch(req_type) {
                case loginDoctor:    
                	{
	    	        	// The doctor record is cleared before the status check, so a reply whose
	    	        	// status is not "1" leaves it empty.
	    	        	myglobal.status_API = jsContentObj.get("status").toString();
	    	        	myglobal.doctor.recycle();
	    	        	if(myglobal.status_API.equals("1")) {
	    	        		myglobal.doctor.setPropertys(jsContentObj);
	    	        		// A timestamped file name and the cleared doctorPhoto folder mean each
	    	        		// successful login keeps just one fresh photo file.
	    	        		String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
		        			String path = myglobal.cache_path+"doctorPhoto/"+fileName;
		        			Util.clearApplicationCache(new File(myglobal.cache_path+"doctorPhoto"));
		        			int myID = Integer.valueOf(myglobal.doctor.getDoctorIdx());
		    		        // Integer division buckets doctors by thousands: idx 2345 gives group
		    		        // 2 and the remote path "group2/doctor2345/photo.png" plus the "@80h"
		    		        // suffix; a non-numeric idx throws NumberFormatException.
		    		        int myGroupID = myID/1000;
		        			
		        			MyBaseActivity.fileDownload(MyBaseActivity.ALIYUN_MYPHOTO_PREFIX+"group"+String.valueOf(myGroupID)+"/doctor"+myglobal.doctor.getDoctorIdx()+"/photo.png"+"@80h",path,null);
		        			myglobal.doctor.setDoctorPhoto(path);
		        			// An empty user name is replaced by the phone number.
		        			if(myglobal.doctor.getUserName().equals("")) {
		        				myglobal.doctor.setUserName(myglobal.doctor.getUserPhone());
		        			}
	    	        	}
                	}
	    			break;
            }
    	}
        	
        return ret_val;
    }
    
	/**
	 * Copies the URL's body into fileName in 5 KB chunks and returns true only if the whole copy,
	 * flush and close succeed; any failure is printed and yields false, and a partly written file
	 * is not deleted.
	 */
	public static boolean downloadFile(String url_path, String fileName) {
		byte[] buffer = new byte[1024*5];
		boolean success = false;
		File file = new File(fileName);
		
		try {  
			URL url = new URL(url_path);  
			URLConnection conn = url.openConnection();  
			conn.connect();  
			conn.getContentLength();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024*5);
			FileOutputStream fileOutput = null;
			try {  
				fileOutput = new FileOutputStream(file);
				int bufferLength = 0;
				// read gives -1 at end of stream; the loop also stops on 0.
				while((bufferLength = bis.read(buffer)) > 0) {  
					fileOutput.write(buffer, 0, bufferLength);              
				}
				fileOutput.flush();
				fileOutput.close();
				success = true;
			} catch (IOException e) {  
				e.printStackTrace();  
			} finally {
				if (fileOutput != null) {
					// The second close in finally covers the case where writing threw before the
					// first close; errors here are ignored.
					try { fileOutput.close(); } catch (IOException e) { }
				}
				try { bis.close(); } catch (IOException e) { }
			}
		} catch (Exception e) {  
			e.printStackTrace();  
		}

		return success;	  						
	}
    
    /**
     * Plain concatenation: "loginDoctor" becomes api_url followed directly by "loginDoctor".
     */
    private String getAbsoluteUrl(String relativeUrl) {
        return api_url + relativeUrl;
    }
    /**
     * Does nothing when no handler was given; otherwise queues a message whose bundle has the keys
     * "type", "state" and "content" for the handler's own thread.
     */
    private void gotoHandler(int state, String content) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("type", req_type);
			bundle.putInt("state", state);
			bundle.putString("content",content);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
    
    /**
     * The type is set before start so run sees it; as a daemon, the thread does not keep the
     * process alive.
     */
    void gotoDownloadThread(int down_type) {
    	BuiltInThread thread = new BuiltInThread();
    	thread.type = down_type;
    	thread.setDaemon(true);
    	thread.start();
    }
    
    class BuiltInThread extends Thread {
		int type = 0;
		
		@Override
		public void run() {
			int down_type = type;
		}
    }
}
