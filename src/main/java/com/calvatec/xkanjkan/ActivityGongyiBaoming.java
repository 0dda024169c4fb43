/*
 * Shows a sign-up form for the item named by the "Idx" intent extra. onCreate posts request 60
 * with the user index, that Idx and the stored "getuiCID" value. On status "1" the handler copies
 * myglobal.tmpBaoming into baomingInfo, and initView fills both time fields with the current time
 * and hides every row whose flag is 0. Clicks set the sex choice, open the time or city picker for
 * results that onActivityResult handles, or validate the form and post request 61. A "-7" status
 * on either request logs the user out and closes the screen.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemGongyiBaoming;
import com.selrivo.MyHttpConnection;
import com.selrivo.Utils;

import java.util.Calendar;

public class ActivityGongyiBaoming extends MyBaseActivity implements View.OnClickListener {
    /**
     * Read from the "Idx" extra and sent as "gongyiIdx" with both requests.
     */
    String Idx = "";
    /**
     * Replaced by the copied reply data once request 60 succeeds. Its flags decide which rows
     * initView hides and which fields isValidateInput requires.
     */
    ItemGongyiBaoming baomingInfo = new ItemGongyiBaoming();
    final boolean TYPE_MAN = true;
    final boolean TYPE_WOMAN = false;
    /**
     * Sent as "sex": TYPE_MAN becomes "0" and the other value becomes "1". onCreate resets it to
     * TYPE_MAN, matching the field's default.
     */
    boolean sex_type = TYPE_MAN;
    @SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {
        	int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
    		msg.getData().getString("content");
    		if(prog != null) {
    			prog.dismiss();
    		}
    		prog = null;
    		setThread_flag(false);
    		switch(type) {
    		case 60:
				// 1000 = success; 1001 / 1002 = failure / error, nothing to do
				if(state == 1000) {
					String retVal = myglobal.status_API;
					if(retVal.equals("1")) {
						// baomingInfo takes the result of copyData before the shared object is
						// recycled. initView must run after this line because it reads
						// baomingInfo's flags.
						baomingInfo = ItemGongyiBaoming.copyData(myglobal.tmpBaoming);
						myglobal.tmpBaoming.recycle();
						
						initView();
					} else if(retVal.equals("0")) {
						Toast.makeText(mContext, "现在没有公益资料", Toast.LENGTH_SHORT).show();
					} else if(retVal.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
				break;
    		case 61:
    			if(state == 1000) {
					String retVal = myglobal.status_API;
					if(retVal.equals("1")) {
						Toast.makeText(mContext, "报名成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else if(retVal.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
    			break;
    		}
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_gongyi_baoming);

        if(getIntent() == null) {
            finish();
        }

        // The form starts with the man choice selected, whatever was chosen before.
        Idx = getIntent().getStringExtra("Idx");
        sex_type = TYPE_MAN;
        
        initMyHeader();
        initEventhandler();
        
        // The request goes out at once. The optional rows stay as laid out until a successful
        // reply reaches initView.
        callAPI();
    }

    private void initMyHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("报名");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvOK).setOnClickListener(this);
		findViewById(R.id.lytMan).setOnClickListener(this);
		findViewById(R.id.lytWoman).setOnClickListener(this);
		findViewById(R.id.lytSTime).setOnClickListener(this);
		findViewById(R.id.lytETime).setOnClickListener(this);
		findViewById(R.id.lytAddress).setOnClickListener(this);
	}

	private void callAPI() {
	    String getuiCID = myglobal.readHistory("getuiCID");
	    MyHttpConnection con = new MyHttpConnection();
	    RequestParams params = new RequestParams();
	    params.put("userIdx", myglobal.user.getUserIdx());
	    params.put("gongyiIdx", this.Idx);
	    params.put("installId", getuiCID);
	    con.post(this, 60, params, handler);
	}

	private void initView() {
		Calendar curCal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. For example, month index 6, hour 9 and
		// minute 5 give "-07-" and "09:05". This "yyyy-MM-dd HH:mm" shape is what the parsing in
		// onClick and onActivityResult expects.
		String default_date = String.format("%04d-%02d-%02d %02d:%02d"
				, curCal.get(Calendar.YEAR) ,curCal.get(Calendar.MONTH)+1,curCal.get(Calendar.DAY_OF_MONTH), curCal.get(Calendar.HOUR_OF_DAY) ,curCal.get(Calendar.MINUTE) );
		((TextView)findViewById(R.id.tvSTime)).setText(default_date);
		((TextView)findViewById(R.id.tvETime)).setText(default_date);

		// A flag equal to 0 hides the row together with its separator line, and any other value
		// leaves it shown. isValidateInput compares the same flags with 1 to decide which fields
		// are required.
		if(baomingInfo.getIsAddress()==0) {
			findViewById(R.id.lytAddress).setVisibility(View.GONE);
			findViewById(R.id.lytAddressDetail).setVisibility(View.GONE);
			findViewById(R.id.lytLineAddress).setVisibility(View.GONE);
			findViewById(R.id.lytLineAddressDetail).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsCard()==0) {
			findViewById(R.id.lytIDCard).setVisibility(View.GONE);
			findViewById(R.id.lytLineIDCard).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsETime()==0) {
			findViewById(R.id.lytETime).setVisibility(View.GONE);
			findViewById(R.id.lytLineETime).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsName()==0) {
			findViewById(R.id.lytName).setVisibility(View.GONE);
			findViewById(R.id.lytLineName).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsPhone()==0) {
			findViewById(R.id.lytPhone).setVisibility(View.GONE);
			findViewById(R.id.lytLinePhone).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsSex()==0) {
			findViewById(R.id.lytSex).setVisibility(View.GONE);
			findViewById(R.id.lytLineSex).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsSTime()==0) {
			findViewById(R.id.lytSTime).setVisibility(View.GONE);
			findViewById(R.id.lytLineSTime).setVisibility(View.GONE);
		}
		if(baomingInfo.getIsQTime()==0) {
			findViewById(R.id.lytQTime).setVisibility(View.GONE);
			findViewById(R.id.lytLineQTime).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.lytMan:
			// Only the two check icons show the choice; sex_type is what is sent.
			sex_type = TYPE_MAN;
			findViewById(R.id.ivMan).setBackgroundResource(R.drawable.icon_checked);
			findViewById(R.id.ivWoman).setBackgroundResource(R.drawable.icon_unchecked);
			break;
		case R.id.lytWoman:
			sex_type = TYPE_WOMAN;
			findViewById(R.id.ivMan).setBackgroundResource(R.drawable.icon_unchecked);
			findViewById(R.id.ivWoman).setBackgroundResource(R.drawable.icon_checked);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.lytSTime:
			Intent intent = new Intent(ActivityGongyiBaoming.this, ActivityTimeSelect.class);
			String date_str = (String) ((TextView)findViewById(R.id.tvSTime)).getText();
			if(date_str.equals("")) {
				Calendar curCal = Calendar.getInstance();
				intent.putExtra("year", curCal.get(Calendar.YEAR));
				intent.putExtra("month", curCal.get(Calendar.MONTH) + 1);
				intent.putExtra("day", curCal.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("hour", curCal.get(Calendar.HOUR_OF_DAY));
				intent.putExtra("minute", curCal.get(Calendar.MINUTE));
			} else {
				// The shown text is split by position. The year runs up to the first '-', the
				// month lies between the two dashes, the day runs up to the space, the hour runs
				// up to ':', and the minute is the two characters after ':'. Integer.parseInt
				// drops leading zeros, so "07" becomes 7 before it goes to the picker.
				int y_pos = date_str.indexOf("-");
				int m_pos = date_str.indexOf("-", y_pos+1);
				String _year	= date_str.substring(0, y_pos);
				String _month	= date_str.substring(y_pos+1, m_pos);
				String _day		= date_str.substring(m_pos+1, date_str.indexOf(" "));
				String _hour	= date_str.substring(date_str.indexOf(" ")+1, date_str.indexOf(":"));
				String _minute	= date_str.substring(date_str.indexOf(":")+1, date_str.indexOf(":")+3);
				intent.putExtra("year", Integer.parseInt(_year) );
				intent.putExtra("month", Integer.parseInt(_month) );
				intent.putExtra("day", Integer.parseInt(_day) );
				intent.putExtra("hour", Integer.parseInt(_hour) );
				intent.putExtra("minute", Integer.parseInt(_minute) );
			}
			// Request code 200 routes the picked value back to the start-time branch of
			// onActivityResult.
			startActivityForResult(intent, 200);
			break;
		case R.id.lytETime:
			// Same as the start-time case, but for tvETime and with request code 201.
			Intent intent1 = new Intent(ActivityGongyiBaoming.this, ActivityTimeSelect.class);
			String date_str1 = (String) ((TextView)findViewById(R.id.tvETime)).getText();
			if(date_str1.equals("")) {
				Calendar curCal = Calendar.getInstance();
				intent1.putExtra("year", curCal.get(Calendar.YEAR));
				intent1.putExtra("month", curCal.get(Calendar.MONTH) + 1);
				intent1.putExtra("day", curCal.get(Calendar.DAY_OF_MONTH));
				intent1.putExtra("hour", curCal.get(Calendar.HOUR_OF_DAY));
				intent1.putExtra("minute", curCal.get(Calendar.MINUTE));
			} else {
				int y_pos = date_str1.indexOf("-");
				int m_pos = date_str1.indexOf("-", y_pos+1);
				String _year	= date_str1.substring(0, y_pos);
				String _month	= date_str1.substring(y_pos+1, m_pos);
				String _day		= date_str1.substring(m_pos+1, date_str1.indexOf(" "));
				String _hour	= date_str1.substring(date_str1.indexOf(" ")+1, date_str1.indexOf(":"));
				String _minute	= date_str1.substring(date_str1.indexOf(":")+1, date_str1.indexOf(":")+3);
				intent1.putExtra("year", Integer.parseInt(_year) );
				intent1.putExtra("month", Integer.parseInt(_month) );
				intent1.putExtra("day", Integer.parseInt(_day) );
				intent1.putExtra("hour", Integer.parseInt(_hour) );
				intent1.putExtra("minute", Integer.parseInt(_minute) );
			}
			startActivityForResult(intent1, 201);
			break;
		case R.id.lytAddress:
			Intent intent2 = new Intent(ActivityGongyiBaoming.this, ActivityCitySelect.class);
			// Request code 202 brings back an "addressStr" extra, which is written to tvAddress.
			startActivityForResult(intent2, 202);
			break;
		case R.id.tvOK:
			// Every field is read, including rows that initView hid. Hidden rows are sent with
			// whatever text they hold, for example the default time in a hidden end-time row.
			String name = ((EditText)findViewById(R.id.etName)).getText().toString().trim();
			String phone = ((EditText)findViewById(R.id.etPhone)).getText().toString().trim();
			String idCard = ((EditText)findViewById(R.id.etIDCard)).getText().toString().trim();
			String sTime = ((TextView)findViewById(R.id.tvSTime)).getText().toString().trim();
			String eTime = ((TextView)findViewById(R.id.tvETime)).getText().toString().trim();
			String qTime = ((EditText)findViewById(R.id.etQTime)).getText().toString().trim();
			String address = ((TextView)findViewById(R.id.tvAddress)).getText().toString().trim();
			String detailAddress = ((EditText)findViewById(R.id.etAddress)).getText().toString().trim();
			
			// Nothing is sent unless every rule required by baomingInfo's flags passes.
			if(isValidateInput()) {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				params.put("gongyiIdx", Idx);
				params.put("name", name);
				params.put("phone", phone);
				params.put("card", idCard);
				params.put("sTime", sTime);
				params.put("eTime", eTime);
				params.put("qTime", qTime);
				params.put("address", address);
				params.put("detailAddress", detailAddress);
				params.put("sex", (sex_type == TYPE_MAN ? "0" : "1"));
				con.post(this, 61, params, handler);
			}
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		   case 200:
			   // The picked start time is kept only when Utils.isAfterDate returns true for the
			   // picked value (first five arguments) against the current time (last five).
			   // Otherwise tvSTime keeps its old text and a toast is shown.
			   if(requestCode == 200 && RESULT_OK== resultCode) {
				   try {
					   Calendar curCal = Calendar.getInstance();
					   int crnt_year	= curCal.get(Calendar.YEAR);
					   int crnt_month	= curCal.get(Calendar.MONTH)+1;
					   int crnt_day		= curCal.get(Calendar.DAY_OF_MONTH);
					   int crnt_hour	= curCal.get(Calendar.HOUR_OF_DAY);
					   int crnt_min		= curCal.get(Calendar.MINUTE);
					   int input_year 	= data.getIntExtra("year", 0);
					   int input_month	= data.getIntExtra("month", 0);
					   int input_day	= data.getIntExtra("day", 0);
					   int input_hour	= data.getIntExtra("hour", 0);
					   int input_min	= data.getIntExtra("minute", 0);
					   boolean validate = Utils.isAfterDate(input_year, input_month, input_day, input_hour, input_min
							   , crnt_year, crnt_month, crnt_day, crnt_hour, crnt_min );
					   if(validate) {
						   String strTime = String.format("%04d-%02d-%02d %02d:%02d",input_year,input_month,input_day,input_hour,input_min);
						   ((TextView)findViewById(R.id.tvSTime)).setText(strTime);
					   } else {
							Toast.makeText(this, "不能选择现在以前的日期!", Toast.LENGTH_SHORT).show();
					   }
				   } catch(Exception ex) {}
			   }
			   break;
		   case 201:
			   if(requestCode == 201 && RESULT_OK== resultCode) {
				   try {
					   // The end time is compared with the start time now shown in tvSTime, not
					   // with the current time. tvSTime is parsed by position, the same way
					   // onClick does it.
					   String date_str = (String) ((TextView)findViewById(R.id.tvSTime)).getText();
					   int y_pos = date_str.indexOf("-");
					   int m_pos = date_str.indexOf("-", y_pos+1);
					   String _year	= date_str.substring(0, y_pos);
					   String _month= date_str.substring(y_pos+1, m_pos);
					   String _day	= date_str.substring(m_pos+1, date_str.indexOf(" "));
					   String _hour	= date_str.substring(date_str.indexOf(" ")+1, date_str.indexOf(":"));
					   String _minute	= date_str.substring(date_str.indexOf(":")+1, date_str.indexOf(":")+3);
					   int crnt_year	= Integer.parseInt(_year);
					   int crnt_month	= Integer.parseInt(_month);
					   int crnt_day		= Integer.parseInt(_day);
					   int crnt_hour	= Integer.parseInt(_hour);
					   int crnt_min		= Integer.parseInt(_minute);
					   int input_year 	= data.getIntExtra("year", 0);
					   int input_month	= data.getIntExtra("month", 0);
					   int input_day	= data.getIntExtra("day", 0);
					   int input_hour	= data.getIntExtra("hour", 0);
					   int input_min	= data.getIntExtra("minute", 0);
					   // The picked end time goes first and the parsed start time second. A false
					   // result keeps the old tvETime text and shows a toast.
					   boolean validate = Utils.isAfterDate(input_year, input_month, input_day, input_hour, input_min
							   , crnt_year, crnt_month, crnt_day, crnt_hour, crnt_min );
					   if(validate) {
						   String strTime = String.format("%04d-%02d-%02d %02d:%02d",input_year,input_month,input_day,input_hour,input_min);
						   ((TextView)findViewById(R.id.tvETime)).setText(strTime);
					   } else {
							Toast.makeText(this, "终结时间不能晚于开始时间", Toast.LENGTH_SHORT).show();
					   }
				   } catch(Exception ex) {}
			   }
			   break;
		   case 202:
			   // Only RESULT_OK updates the address; a cancelled picker keeps the previous text.
			   if(RESULT_OK == resultCode) {
				   ((TextView)findViewById(R.id.tvAddress)).setText(data.getStringExtra("addressStr"));
			   }
			   break;
		}
	}

	/**
	 * Returns false at the first failed rule, after showing that rule's toast. The address rules
	 * run first. The ID card, start time, end time, name and phone checks then form one else-if
	 * chain, so only the first failure among them is reported.
	 */
	private boolean isValidateInput() {
		boolean return_val = true;

		String name 		= ((EditText)findViewById(R.id.etName)).getText().toString().trim();
		String phone 		= ((EditText)findViewById(R.id.etPhone)).getText().toString().trim();
		String idCard 		= ((EditText)findViewById(R.id.etIDCard)).getText().toString().trim();
		String sTime 		= ((TextView)findViewById(R.id.tvSTime)).getText().toString().trim();
		String eTime 		= ((TextView)findViewById(R.id.tvETime)).getText().toString().trim();
		String address 		= ((TextView)findViewById(R.id.tvAddress)).getText().toString().trim();
		String detailAddress= ((EditText)findViewById(R.id.etAddress)).getText().toString().trim();

		// When the address row is required, both the chosen region in tvAddress and the detail
		// text must be non-empty; the region is checked first.
		if(baomingInfo.getIsAddress()==1) {
			if(address.equals("")) {
				Toast.makeText(this, "地址不能为空！", Toast.LENGTH_SHORT).show();
				return_val = false;
				return return_val;
			} else if(detailAddress.equals("")) {
				Toast.makeText(this, "详细地址不能为空！", Toast.LENGTH_SHORT).show();
				return_val = false;
				return return_val;
			}
		}

		// Each rule applies only when its flag equals 1, so a row hidden by initView is never
		// required.
		if(baomingInfo.getIsCard()==1 && idCard.equals("")) {
			Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
			return_val = false;
		} else if(baomingInfo.getIsSTime()==1 && sTime.equals("")) {
			Toast.makeText(this, "开始时间不能为空！", Toast.LENGTH_SHORT).show();
			return_val = false;
		} else if(baomingInfo.getIsETime()==1 && eTime.equals("")) {
			Toast.makeText(this, "终结时间不能为空！", Toast.LENGTH_SHORT).show();
			return_val = false;
		} else if(baomingInfo.getIsName()==1 && name.equals("")) {
			Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
			return_val = false;
		} else if(baomingInfo.getIsPhone()==1) {
			if(phone.equals("")) {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
				return_val = false;
				return return_val;
			} else if(phone.length()!=11) {
				Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
				return_val = false;
				return return_val;
			}
		}
		
		return return_val;
	}
}
