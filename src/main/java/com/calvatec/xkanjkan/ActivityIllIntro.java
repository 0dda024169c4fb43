/*
 * Shows the details of one treatment record and opens the screens that edit or view its parts.
 * onCreate reads treatIdx from the launching intent and wires the click listeners. Every onResume
 * checks the session and, if the check passes, requests the record with request id 30. mHandler
 * clears the lists, parses the response's "data" object into itemRecipe, the prescription and
 * examination lists and three image-name lists, then reveals the layout. onClick passes these
 * fields to the sub-screens.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemExaminationList;
import com.star.item.ItemPrescriptionList;
import com.star.item.ItemRecipe;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/*
 * 病历详情
 */
public class ActivityIllIntro extends MyBaseActivity{

	/**
	 * Key of the record to fetch, taken from the intent extras; sent as a string parameter on each
	 * request.
	 */
	private Long treatIdx;
	/**
	 * Filled by loadJson on each valid response. Clicks before the first response pass whatever
	 * the newly constructed item holds.
	 */
	ItemRecipe itemRecipe = new ItemRecipe();
	
 public ArrayList<ItemRecipe> arrayItemRecipe = new ArrayList<ItemRecipe>();
    /**
     * Rebuilt on each fetch and passed whole as a Serializable extra, so its elements must be
     * serializable when the intent is delivered.
     */
    ArrayList<ItemPrescriptionList> arrayPrescription = new ArrayList<ItemPrescriptionList>();
    ArrayList<ItemExaminationList> examinationList = new ArrayList<ItemExaminationList>();
    
    /**
     * Image names parsed from comma-separated server strings for prescriptions, treatment and
     * examinations; each is attached as "imgArray" only when non-empty.
     */
    ArrayList<String> arrayProImag = new ArrayList<String>();
    ArrayList<String> arrayImtorcImag = new ArrayList<String>();
    ArrayList<String> arrayCheckImag = new ArrayList<String>();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 			// 隐藏标题
		setContentView(R.layout.activity_ill_intro);
		
		initEventHandler();
		// getExtras() returns null when the intent carries no extras, which would throw here; a
		// missing "treatIdx" key yields 0.
		treatIdx = getIntent().getExtras().getLong("treatIdx");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity closes only when both the user name and the session id are empty; with just
		// one empty the fetch still runs.
		if(TextUtils.isEmpty((myglobal.user.getUserName())) && TextUtils.isEmpty((myglobal.user.getSessionId()))){
			finish();
			return;
		}
	
		// Refetching on every resume shows changes made in sub-screens; the handler clears the
		// lists first, so repeated resumes don't duplicate entries.
		refreshData();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// The three editing screens use request codes 0, 1 and 2; the judge and entrust screens
		// start without expecting a result.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ill_impor:
			intent = new Intent(this, ActivityIllImporC.class);
			intent.putExtra("treatDesc",itemRecipe.getTreatDesc());
			intent.putExtra("treatIdx",itemRecipe.getTreatIdx());
			// Leaving the extra out when the list is empty means the receiver sees no "imgArray"
			// rather than an empty list.
			if(arrayImtorcImag.size() != 0){
				intent.putStringArrayListExtra("imgArray", arrayImtorcImag);
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.ill_judge:
			intent = new Intent(this, ActivityIilljudge.class);
			intent.putExtra("resultDesc",itemRecipe.getResultDesc());
			intent.putExtra("treatIdx",itemRecipe.getTreatIdx());
			startActivity(intent);
			break;
		case R.id.ill_entrust:
			intent = new Intent(this, ActivityIllentrust.class);
			intent.putExtra("treatIdx",itemRecipe.getTreatIdx());
			intent.putExtra("advice",itemRecipe.getAdvice());
			startActivity(intent);
			
			break;
		case R.id.ill_check:
			intent = new Intent(this, ActivityIllcheck.class);
			intent.putExtra("examinationList",examinationList);
			intent.putExtra("examDesc",itemRecipe.getExamDesc());
			intent.putExtra("treatIdx",itemRecipe.getTreatIdx());
			if(arrayCheckImag.size() != 0){
				intent.putStringArrayListExtra("imgArray", arrayCheckImag);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.ill_prescri:
			intent = new Intent(this, ActivityMedications.class);
			intent.putExtra("arrayPrescription", arrayPrescription);
			intent.putExtra("prescDesc",itemRecipe.getPrescDesc());
			intent.putExtra("treatIdx",itemRecipe.getTreatIdx());
			if(arrayProImag.size() != 0){
				intent.putStringArrayListExtra("imgArray", arrayProImag);
			}
			startActivityForResult(intent, 2);
			break;
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi")
	private void initResult(Intent data) {
		
			// Each key is checked on its own. Every present description copies its text and the
			// same "imgArray" into itemRecipe and shows a toast, so a result carrying two
			// descriptions gives two toasts. The diagnosis branch stores its images as
			// treatment-description images.
			String resultDesc = (String) data.getExtras().get("resultDesc");//诊断结果
			String prescDesc = (String) data.getExtras().get("prescDesc");//处方
			String examDesc = (String) data.getExtras().get("examDesc");//化验详情
			String evaluateDesc = (String) data.getExtras().get("evaluateDesc");//评价意见
			
			if(resultDesc != null){
				ArrayList<String> arrayImg = data.getExtras().getStringArrayList("imgArray");
				itemRecipe.setResultDesc(resultDesc);
				itemRecipe.setTreatDescImages(arrayImg);
				Toa("保存成功",Toast.LENGTH_LONG);
			}
			if(prescDesc != null){
				ArrayList<String> arrayImg = data.getExtras().getStringArrayList("imgArray"); //获取图片数组
				itemRecipe.setPrescDesc(prescDesc);
				itemRecipe.setPrescriptionImages(arrayImg);
				Toa("保存成功",Toast.LENGTH_LONG);
			}
			if(examDesc != null){
				ArrayList<String> arrayImg = data.getExtras().getStringArrayList("imgArray");
				itemRecipe.setExamDesc(examDesc);
				itemRecipe.setExaminationImages(arrayImg);
				Toa("保存成功",Toast.LENGTH_LONG);
			}
			if(evaluateDesc != null){
				
				// The three evaluation values are read as strings and copied as a group once
				// evaluateDesc is present.
				String serviceEvaluate = data.getExtras().getString("serviceEvaluate");//服务评价
				String prescriptionEvaluate = data.getExtras().getString("prescriptionEvaluate");//处方评价
				String evaluateDesc1 = data.getExtras().getString("evaluateDesc");//评价意见
				itemRecipe.setServiceEvaluate(serviceEvaluate);
				itemRecipe.setPrescriptionEvaluate(prescriptionEvaluate);
				itemRecipe.setEvaluateDesc(evaluateDesc1);
				Toa("保存成功",Toast.LENGTH_LONG);
			}
			
	}
	
	
	private void initEventHandler() {
		((TextView)findViewById(R.id.tvTitle)).setText("病历详情");
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		findViewById(R.id.ill_impor).setOnClickListener(this);
		findViewById(R.id.ill_judge).setOnClickListener(this);
		findViewById(R.id.ill_entrust).setOnClickListener(this);
		findViewById(R.id.ill_check).setOnClickListener(this);
		findViewById(R.id.ill_prescri).setOnClickListener(this);
	}
	private void refreshData() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID,myglobal.user.getSessionId());
		params.put("treatIdx", String.valueOf(treatIdx));
		// The id 30 must match the case in mHandler that parses the response.
		con.get(mContext, 30, params, mHandler);
		// The dialog is shown after the request is issued and dismissed at the top of
		// handleMessage, whatever message arrives.
		if(waitDlg!=null){
			waitDlg.show();
		}
	}
	private Handler mHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			if(waitDlg != null){
				waitDlg.dismiss();
			}
			switch (msg.what) {
			case	30:
					// Clearing runs before the validity check, so a failed response leaves the
					// lists empty while itemRecipe keeps its previous values.
					initData();
					
					if(MyHttpConnection.isJsonValide((JSONObject)msg.obj)){
						//获取处方信息
						JSONArray arryPrescriptionL = new JSONArray();
						JSONArray arryExaminationL = new JSONArray();
						JSONObject arrayItemRecipe = ((JSONObject)msg.obj).optJSONObject("data");
						// If either key holds something other than an array, the exception is
						// logged and that list stays an empty array.
						try {
							if (arrayItemRecipe.has("prescriptionList")) {
								arryPrescriptionL = arrayItemRecipe.getJSONArray("prescriptionList");
							}
							if (arrayItemRecipe.has("examinationList")) {
								arryExaminationL = arrayItemRecipe.getJSONArray("examinationList");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						int i = 0;
						int m = arryPrescriptionL.length();
						
						String prescriptionImg = arrayItemRecipe.optString("prescriptionImg");//获取到已经存在服务器上的处方
						String imgExamination = arrayItemRecipe.optString("examinationImg");//获取到已经存在服务器上的化验单
						String imtorcImg = arrayItemRecipe.optString("treatImg");//获取到已经存在服务器上的病历
						if(!TextUtils.isEmpty(prescriptionImg)){
							// For example, "a.jpg,b.jpg" gives two entries. String.split drops
							// trailing empty strings, so "a.jpg," gives one.
							String []newArray = prescriptionImg.split(","); //以逗号分隔
							for (int j = 0; j < newArray.length; j++) {
								arrayProImag.add(newArray[j]);
							}
						}
						if(!TextUtils.isEmpty(imgExamination)){
							String []newArray = imgExamination.split(",");
							for (int j = 0; j < newArray.length; j++) {
								arrayCheckImag.add(newArray[j]);
							}
						}
						if(!TextUtils.isEmpty(imtorcImg)){
							String []newArray = imtorcImg.split(",");
							for (int j = 0; j < newArray.length; j++) {
								arrayImtorcImag.add(newArray[j]);
							}
						}
						for (i = 0; i < m; i++) {
							ItemPrescriptionList item = new ItemPrescriptionList();
							item.loadJson(arryPrescriptionL.optJSONObject(i));
							arrayPrescription.add(item);
						}
						i = 0;
						// c is the last index, so an empty array gives -1 and the loop body never
						// runs.
						int c = arryExaminationL.length()-1;
						for ( i = 0;i <= c; i ++) {
							ItemExaminationList item = new ItemExaminationList();
							item.loadJson(arryExaminationL.optJSONObject(i));
							examinationList.add(item);
						}
						
						// The record is loaded before initView so that the header fields come from
						// this response.
						itemRecipe.loadJson(arrayItemRecipe);
						initView();
					}else{
						// If the token check reports expiry, nothing more happens here. A success
						// flag without valid data is silently ignored; any other failure shows the
						// server's message, or a network error when there is no response object.
						if(!MyHttpConnection.checkIsTokenExpired((JSONObject)msg.obj, mContext)){
							if(MyHttpConnection.isJsonRetSuccess((JSONObject)msg.obj)){
								
								
							}else{
								if(msg.obj != null){
									MyHttpConnection.onError(mContext, ((JSONObject)msg.obj).optString(MyGlobal.MSG));
								}else{
									MyHttpConnection.onError(mContext, "网络错误!");
								}
							}
						}
					}break;
				
			// A transport failure only shows a toast; the lists and itemRecipe keep whatever they
			// held.
			case	MyHttpConnection.MSG_ERROR:
				Toa(getString(R.string.alert_network_error), Toast.LENGTH_LONG);
				break;
			}
		}

	};
	
	/**
	 * Empties the five collections but leaves itemRecipe untouched; its fields are replaced only
	 * by the next loadJson.
	 */
	final void initData() {
		examinationList.clear();
		arrayPrescription.clear();
		arrayProImag.clear();
		arrayCheckImag.clear();
		arrayImtorcImag.clear();
		
	}
	final void initView() {
		findViewById(R.id.ill_intro_layout).setVisibility(View.VISIBLE);
		// The treat time is used as milliseconds since the epoch and formatted with the inherited
		// formatter ft.
		Date date = new Date(itemRecipe.getTreatTime());
		String format = ft.format(date);
		
		setTextKs(R.id.doctorTreatTime, format);
		setTextKs(R.id.departmentName, itemRecipe.getDepartmentName());
		setTextKs(R.id.doctorName, itemRecipe.getDoctorName());
		setTextKs(R.id.hospitalName, itemRecipe.getHospitalName());
		// The header's diagnosis line shows the result description.
		setTextKs(R.id.doctorJu, itemRecipe.getResultDesc());
		
	}
	
}
