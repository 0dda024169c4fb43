/*
 * Static helpers for an Android app that fill shared fields on MyGlobal and format, parse and copy
 * data for its screens. setCachePath, setupUnits and loadUserInfo write the cache folder, the
 * screen size and the current user into MyGlobal, and later code reads them from there.
 * getSavePath falls back to that cache folder, so setCachePath should run first. The relative-date
 * helpers all build on getDaysBetween and getDateFromString, and they count whole calendar days
 * against the device clock. The other methods are standalone converters, sorters and file or image
 * helpers.
 */
package com.selrivo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

import android.os.Environment;

import com.calvatec.shequ.items.ItemFriend;
import com.star.item.ItemDoctorSimpleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyUtil {

	public static final long serialVersionUID = 0L;
	
	//--------------------------------------------------------------------	load user info
	public static void loadUserInfo(Context cn){
		// The application context must be a MyGlobal or this cast throws. An existing UserItem is
		// recycled and reused rather than replaced, so any holder of the old reference sees the
		// reloaded values.
		MyGlobal gv = (MyGlobal)cn.getApplicationContext();
		if(gv.user == null) gv.user = new UserItem();
		else                gv.user.recycle();
		
		gv.user.readAllValueHistory();
	}
	
	//--------------------------------------------------------------------	convertDipToPixels
	public static int convertDipToPixels(Context cn, float dips){
		DisplayMetrics dm = null;
		int px = 0;
		if(cn != null){
			dm = cn.getResources().getDisplayMetrics();
			// Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dips at
			// density 1.5 gives 4.5 + 0.5 = 5. A null context yields 0.
			px = (int)(dips * dm.density + 0.5f);
		}
		return px;
	}
	
	//--------------------------------------------------------------------	setCachePath
	public static void setCachePath(Context cn) {
		if(cn != null){
			String path = null;
			// The app's external files folder is preferred; the internal files folder is used when
			// that folder is unavailable or cannot be created. Every branch ends cache_path with
			// "/" so callers can append names directly.
			File p = cn.getExternalFilesDir(null);
			if(p == null){
				MyGlobal.cache_path = cn.getFilesDir().getAbsolutePath() + "/";
			}else{
				path = p.getAbsolutePath();
                if(p.exists()){
                    MyGlobal.cache_path = path + "/";
                }else{
                    if(p.mkdirs()){
                        MyGlobal.cache_path = path + "/";
                    }else{
                        MyGlobal.cache_path = cn.getFilesDir().getAbsolutePath() + "/";
                    }
                }
			}
			
			File f = new File(MyGlobal.cache_path);
			if(!f.exists())f.mkdirs();
			new File(MyGlobal.cache_path + "chatting").mkdirs();	// the chat screens record and copy pictures into it
			new File(MyGlobal.cache_path + "temp").mkdirs();	// the publish/photo screens copy picked pictures into it
		}
	}
	
	//--------------------------------------------------------------------	setupUnits & display metrics
	public static void setupUnits(Context cn) {
		if(cn != null){
			// cn must be an Activity, because setDisPlayMetrics casts it to read the window's
			// display.
			setDisPlayMetrics(cn);
		}
	}
	
    //--------------------------------------------------------------------	getDate
    public static String getDate(long milliSeconds){
		String result;
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(milliSeconds);
    	// The zone is fixed at GMT+08:00, so the same instant prints the same text whatever the
    	// device's own zone is.
    	formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    	result = formatter.format(calendar.getTime());
    	return result;
    }
    
    //--------------------------------------------------------------------	get days between
  	public static long getDaysBetween(String date1,String date2){
    	long d = 0L;
    	// A null or empty input on either side returns 0.
    	if(date1 != null && !date1.equals("") && date2 != null && !date2.equals("")){
	        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
	        Date sDate = null, eDate = null;
	        try {
	            sDate = myFormatter.parse(date1);
	            eDate = myFormatter.parse(date2);      
	        } catch (Exception e) { }
	        
	        // The millisecond gap is divided by one day and truncated. Two dates two days apart
	        // give 2, and a later date1 gives a negative count.
	        d = (eDate.getTime() - sDate.getTime())/(86400000L);
    	}
        return d; 
    }
    
    //--------------------------------------------------------------------	getDateFromString
    public static Date getDateFromString(String dateString){/** STRING형식을 날짜형으로 반환하는 함수 */
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// When parsing fails, the current time is returned instead.
    	Date convertedDate = new Date(); 
    	try { 
    		convertedDate = dateFormat.parse(dateString); 
    	} catch (ParseException e) { 
    		e.printStackTrace(); 
    	} 
    	return convertedDate; 
    }
    
    //--------------------------------------------------------------------	setDateStyleDH
    public static String setDateStyleDH(String date1){
    	String d_str = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		String date2 = myFormatter.format(new Date());

    	// date1 carries a time, but the "yyyy-MM-dd" parser inside getDaysBetween reads only its
    	// leading date part, so this counts calendar days. Under one day it falls back to whole
    	// hours, and under one hour to a "MM月dd日 HH:mm" stamp.
    	long d = getDaysBetween(date1, date2);
    	if(d >= 1){
    		d_str = Long.toString(d) + "天前";
    	}else{
    		long d1 = hoursBetween(getDateFromString(date1), new Date());
        	if(d1 >= 1){
        		d_str = Long.toString(d1) + "小时前";
        	}else{
        		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
    			d_str = sdf.format(getDateFromString(date1));
        	}
    	}

    	return d_str;
    }
    
    //--------------------------------------------------------------------	get hours between
  	private static long hoursBetween(Date d1, Date d2){
        return (d2.getTime() - d1.getTime())/(3600000L);
    }
  	
    //--------------------------------------------------------------------	setDisPlayMetrics
    private static void setDisPlayMetrics(Context cn){
		if(cn != null){
			DisplayMetrics dMetrics = new DisplayMetrics();
			((Activity)cn).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			// Taking the shorter side as width and the longer as height keeps the values the same
			// in portrait and landscape.
			MyGlobal.SCR_WIDTH = Math.min(dMetrics.widthPixels, dMetrics.heightPixels);
			MyGlobal.SCR_HEIGHT = Math.max(dMetrics.widthPixels, dMetrics.heightPixels);
			MyGlobal.SCR_DENSITY = dMetrics.density;
		}
	}
 
    //--------------------------------------------------------------------	getImageArray
  	public static ArrayList<String> getImageArray(String img_ids) {
  		ArrayList<String> strList = new ArrayList<String>();
  		
  		String[] tokens = img_ids.split(",");
  		// Splitting "" yields one empty token, so it is caught here and returned as an empty list.
  		// "a, b" becomes ["a", "b"] after trimming.
  		if(tokens.length == 1 && tokens[0].equals("")){
  			return strList;
  		}

  		for(int i = 0; i < tokens.length; i++)strList.add(tokens[i].trim());
  		return strList;
 	}
    
    public static void postRefreshComplete(final PullToRefreshListView lvList){
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the UI thread. The list is told its refresh ended 500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				lvList.onRefreshComplete();
			}
		}, 500);
    }
 
	public static int getIntFromString(String str){
		// Null or non-numeric text such as "12a" gives 0.
		int num = 0;
		if(str != null){
			try {
			    num = Integer.parseInt(str);
			} catch(NumberFormatException e) {
			}
		}
		return num;
	}
	
	public static int[] getImageFileSize(String path){
		int[] sz = {0,0};
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Only the image header is read, so no pixel memory is allocated and sizes come back
		// through the options fields.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		sz[0] = option.outWidth;
		sz[1] = option.outHeight;
		return sz;
	}
	
    //--------------------------------------------------------------------	数字换算判断语句
    public static String getStrings(double date) {
		String result;
    	// The first two characters of the percentage are read as a number, for example 0.75
    	// becomes "75.0", then "75", which falls in the 70 to 99 band.
    	String str = String.valueOf(100 * date); 
    	str = str.substring(0, 2);     	
    	int type;
    	type=Integer.decode(str);    	  
      	if ((type < 100 && type > 70) || type == 70)  { 
    		result = "很有可能";  
		} else if ((type < 70 && type > 50) || type == 50)  { 
			result = "比较有可能"; 
		} else {
			result = "";
		}
    	return result;
    }
    
    //--------------------------------------------------------------------	TIME
    public static String getTime(Date date, int type) {/**描述时间 */
		String result;
    	
        String str = "";
		// The hour stays unpadded while the minute is padded to two digits. At 9:05, type 1 gives
		// "上午9:05" and any other type gives "9:05".
		int h = date.getHours();
		String m = Integer.toString(date.getMinutes());
		if(m.length() == 1) m = "0" + m;
		
        if(type == 1){
            if(h >= 0 && h < 6)        str = "早上";
            else if(h >= 6 && h < 12)  str = "上午";
            else if(h >= 12 && h < 14) str = "中午";
            else if(h >= 14 && h < 18) str = "下午";
            else if(h >= 18 && h < 24) str = "晚上";
        }
        
        result = str + Integer.toString(h) + ":" + m;
		return result;
    }

    //--------------------------------------------------------------------	是否是数字字符串
    public static boolean isNumeric(String str){	/**是否是数字字符串*/ 
		 // An empty string never enters the loop and so counts as numeric.
		 for (int i = 0; i < str.length(); i++){ 
			 System.out.println(str.charAt(i)); 
			 boolean result = false;
			 if (!Character.isDigit(str.charAt(i))){ 
				 return result; 
			} 
		 } 
		 return true; 
	 }
    
    public static String getSqlStr(String data1, String data2, String data3){
        String sql = "select * from " + data1 + " where fd_myIdx = " + data2 + " and  fd_otherIdx = " + data3 + " order by fd_msgDate DESC limit 1;";
        return sql;
    }
    
    
    

    //--------------------------------------------------------------------	sort by pinyin
    public static void sortArrayByPinyin(ArrayList<ItemFriend> array) {
    	// The sort is in place and ignores case. Collections.sort is stable, so items with equal
    	// pinyin keep their existing order.
    	Collections.sort(array, new Comparator<ItemFriend>() {
    		@Override
    		public int compare(ItemFriend a, ItemFriend b) {
    			return a.getPinyin().compareToIgnoreCase(b.getPinyin());
    		}
    	});
    }

    public static void sortArrayByPinyin1(ArrayList<ItemDoctorSimpleInfo> array) {
    	// Same in-place, case-insensitive, stable ordering as sortArrayByPinyin, for a different
    	// item type.
    	Collections.sort(array, new Comparator<ItemDoctorSimpleInfo>() {
    		@Override
    		public int compare(ItemDoctorSimpleInfo a, ItemDoctorSimpleInfo b) {
    			return a.getPinyin().compareToIgnoreCase(b.getPinyin());
    		}
    	});
    }

    //--------------------------------------------------------------------	setDateStyleD
    public static String setDateStyleD(String date1){
    	SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
    	// Any gap under one calendar day, including a date in the future, reads as "今天".
    	long d = getDaysBetween(date1, myFormatter.format(new Date()));
    	if(d >= 1){
    		return Long.toString(d) + "天前";
    	}
    	return "今天";
    }

    //--------------------------------------------------------------------	getCustomFormatDate
    // message time: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd"
    public static String getCustomFormatDate(String date1){
    	if(date1 == null || date1.equals("")) return "";
    	Date date = getDateFromString(date1);
    	SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
    	// Both sides are first cut to their day strings, so a message from late last night counts
    	// as one day old even if only minutes have passed.
    	long d = getDaysBetween(myFormatter.format(date), myFormatter.format(new Date()));
    	// A negative day count, meaning a time after now, also lands here and shows as "HH:mm".
    	if(d < 1){
    		return new SimpleDateFormat("HH:mm").format(date);
    	}else if(d < 2){
    		return "昨天";
    	}
    	// Dates two or more days back keep the year only when it differs from the current year.
    	SimpleDateFormat y = new SimpleDateFormat("yyyy");
    	if(y.format(date).equals(y.format(new Date()))){
    		return new SimpleDateFormat("MM-dd").format(date);
    	}
    	return myFormatter.format(date);
    }

    //--------------------------------------------------------------------	getSavePath
    // folder for files the user saves (pictures folder of the device)
    public static String getSavePath(Context cn){
    	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	// If the public pictures folder is unavailable, the cache folder set by setCachePath is
    	// used.
    	if(dir == null) dir = new File(MyGlobal.cache_path);
    	if(!dir.exists()) dir.mkdirs();
    	return dir.getAbsolutePath() + "/";
    }

    //--------------------------------------------------------------------	copy
    public static void copy(String srcPath, String dstPath) throws IOException {
    	InputStream in = new FileInputStream(srcPath);
    	try {
    		// The output is opened inside the first try, so the input is still closed when the
    		// destination cannot be created.
    		OutputStream out = new FileOutputStream(dstPath);
    		try {
    			byte[] buf = new byte[8192];
    			int len;
    			// read returns -1 at end of file, which ends the loop. Each pass writes only the
    			// len bytes actually read from the 8192-byte buffer.
    			while ((len = in.read(buf)) > 0) {
    				out.write(buf, 0, len);
    			}
    		} finally {
    			out.close();
    		}
    	} finally {
    		in.close();
    	}
    }
}
