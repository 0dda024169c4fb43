/*
 * Builds one of many popup dialog layouts from a single Dialog subclass, chosen by a type string
 * given to the constructor. Each constructor only stores into fields the text, items and click
 * listeners that its kind of dialog needs. Nothing is inflated until onCreate runs when the dialog
 * is first shown. onCreate then dims the window, compares the type against a fixed chain of names,
 * sets the matching layout, fills its text views and attaches the stored listeners to its rows and
 * buttons. Callers react to taps through their own listeners and read results back from fields
 * such as editData and radioValue.
 */
package com.star.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyBaseDialog extends Dialog {

	private Context mContext = null;
	
	/**
	 * The radio views are looked up only in the dlgSelector branch of onCreate, so they stay null
	 * for every other type.
	 */
	private RadioGroup radioGroup;
	private RadioButton btnRadio0;
	private RadioButton btnRadio1;	
	private RadioButton btnRadio2;
	private RadioButton btnRadio3;
	
	public Button btnOk = null;
	public Button btnCancel = null;
	
    /**
     * These point at whichever two layouts the chosen branch treats as its buttons. In dlgPhotoBox
     * they hold the camera and image rows, and both of those get mOkListener.
     */
    private LinearLayout lobtnOk = null;
    private LinearLayout lobtnCancel = null;
    
	/**
	 * onCreate calls type.equals directly, so a constructor given a null dlgType makes onCreate
	 * throw a NullPointerException. A string that matches none of the names in onCreate leaves the
	 * dialog with no content view set there.
	 */
	private String type = "question2";
	private String title = "";
	/**
	 * content1 serves two roles: dlgFenxiang uses it as an image URL, and dlgEditTwoBox shows it
	 * as a second label.
	 */
	private String content = "";
	private String content1 = "";
	/**
	 * These labels are shown only by dlgConfirm. The seven-argument alert constructor fills in
	 * fixed defaults, while the eight-argument one leaves them empty.
	 */
	private String okName = "";
	private String cancelName = "";
	
	/**
	 * In dlgFoodItem and dlgDrugItem, onCreate inflates one tappable row per entry. The list
	 * constructor assigns the caller's list here as a reference, so a null list throws when
	 * onCreate calls size().
	 */
	private ArrayList<String> strList = new ArrayList<String>();

	/**
	 * Labels for the option rows of dlgThreeItem; dlgOneItem uses only itemStr0.
	 */
	private String itemStr0 = "";
	private String itemStr1 = "";
	private String itemStr2 = "";
	
	/**
	 * Assigned in onCreate only for dlgThreeItem and dlgOneItem.
	 */
	private TextView tv_option0 = null;
	private TextView tv_option1 = null;
	private TextView tv_option2 = null;
	
	public String option1 = "";
	public String option2 = "";
	public String option3 = "";
	public String option4 = "";
	
	/**
	 * Chooses which check mark dlgSex shows: true makes ivMan visible and ivWoman invisible, and
	 * false does the reverse.
	 */
	private boolean isMan = true;
	/**
	 * Holds the view id of the checked radio button, not its position. dlgSelector seeds it with
	 * R.id.btnRadio0, so callers compare it against the btnRadio ids inside their OK listener.
	 */
	int radioValue;
	
	
	/**
	 * Inserted between a fixed prefix and suffix to form the total line in dlgZhiFu.
	 */
	private String moneyTotal = "";				
	
	/**
	 * dlgSelector reads indices 0 and 1 unconditionally, so it needs at least two entries. A third
	 * and a fourth entry reveal the matching buttons, and any further entries are ignored.
	 */
	private String[] arrayKind = null;
	private ArrayList<?> arrListItem = null;
	
	//----------------------------------------------------------------
	public String editData = "";
	/**
	 * Package-private mirror of the second edit box in dlgEditTwoBox, filled the same way as
	 * editData.
	 */
	String editData1 = "";
	
	//----------------------------------------------------------------
	public MyBaseDialog(Context context) {
		// Uses the translucent no-title theme and keeps every field default, including type
		// "question2" and a null mContext.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	/**
	 * 用于判断弹出对话框的类型
	 * @param context
	 * @param theme
	 * @param dlgType
	 * @param title
	 */
	public MyBaseDialog(Context context, int theme, String dlgType, String title) {
		// The title passed here is also the text that dlgProgress puts in its waiting label.
		super(context, theme);	
		this.mContext = context;
		this.title = title;
		this.type = dlgType;
	}
	
	/**
	 * The text is copied into views only inside onCreate, so calls made after the dialog is first
	 * shown do not change what is displayed.
	 */
	public void setTitleContent(String title) {
		this.title = title;	
	}
	public void setTitleContent(String title, String content) {
		this.title = title;	
		this.content = content;
	}
	
	//----------------------------------------------------------------
	public MyBaseDialog(Context context, int theme, String dlgType, String item0, 
			View.OnClickListener item0Listner) {
		// Single-row constructor; dlgOneItem shows item0 and binds item0Listner to that row.
		super(context, theme);	
		this.mContext = context;
		this.mItem0Listener = item0Listner;
		this.type = dlgType;
		this.itemStr0 = item0;
	}
	
	/**
	 * 普通AlertDialog
	 * @param context
	 * @param dlgType
	 * @param dlgTitle
	 * @param dlgContent
	 * @param dlgButOk	Ok按钮的文字
	 * @param dlgButCancel	Cancel按钮的文字
	 * @param clickOkListner
	 * @param clickCancelListner
	 */
	public MyBaseDialog(Context context, int theme, 
			String dlgType, String dlgTitle, String dlgContent, String dlgButOk, String dlgButCancel,  
			View.OnClickListener clickOkListner, View.OnClickListener clickCancelListner) {
		// The only alert constructor that takes custom button labels; dlgConfirm displays them in
		// tvConfirm_ok and tvConfirm_cancel.
		super(context, theme);	
		this.mContext = context;
		this.mOkListener = clickOkListner;
		this.mCancelListener = clickCancelListner;
		this.type = dlgType;
		this.title = dlgTitle;
		this.content = dlgContent;
		this.okName = dlgButOk;
		this.cancelName = dlgButCancel;
	}
	
	/**
	 * 带标题的AlertDialog
	 * @param context
	 * @param theme
	 * @param dlgType
	 * @param dlgTitle
	 * @param dlgContent
	 * @param clickOkListner
	 * @param clickCancelListner
	 */
	public MyBaseDialog(Context context, int theme, 
			String dlgType, String dlgTitle, String dlgContent, 
			View.OnClickListener clickOkListner, View.OnClickListener clickCancelListner) {
		// Fills okName and cancelName with fixed default labels, which dlgConfirm then shows.
		super(context, theme);	
		
		this.mContext = context;
		this.mOkListener = clickOkListner;
		this.mCancelListener = clickCancelListner;
		this.type = dlgType;
		this.title = dlgTitle;
		this.content = dlgContent;
		this.okName = "确 定";
		this.cancelName = "取 消";
	}
	
	/**
	 * 带标题的AlertDialog
	 * @param context
	 * @param theme
	 * @param dlgType
	 * @param dlgTitle
	 * @param dlgContent
	 * @param clickOkListner
	 * @param clickCancelListner
	 */
	public MyBaseDialog(Context context, int theme, 
			String dlgType, String dlgTitle, String dlgContent, String dlgContent1,
			View.OnClickListener clickOkListner, View.OnClickListener clickCancelListner) {
		// Adds a second content line, which dlgEditTwoBox shows. okName and cancelName keep their
		// empty defaults.
		super(context, theme);	
		
		this.mContext = context;
		this.mOkListener = clickOkListner;
		this.mCancelListener = clickCancelListner;
		this.type = dlgType;
		this.title = dlgTitle;
		this.content = dlgContent;
		this.content1 = dlgContent1;
	}
	
	/**
	 * 分享弹出的对话框 
	 * @param context
	 * @param theme
	 * @param dlgType
	 * @param _url
	 * @param _title
	 * @param _content
	 * @param clickListner
	 */
	public MyBaseDialog(Context context, int theme, String dlgType, String _url, String _title, String _content,  
			View.OnClickListener clickListner) {
		// The URL goes into content1. A single listener serves both of dlgFenxiang's buttons, so
		// it has to tell them apart by the tapped view's id.
		super(context, theme);	
		
		this.mContext = context;
		this.type = dlgType;
		this.content1 = _url;
		this.title = _title;
		this.content = _content;
		this.mOkListener = clickListner;
	}
	
	/**
	 * Despite the parameter names, the three listeners are stored as mItem0Listener to
	 * mItem2Listener, and dlgThreeItem binds them in that order to its three option rows.
	 */
	public MyBaseDialog(Context context, int theme, String dlgType, String dlgTitle, String item0, String item1, String item2,  
			View.OnClickListener clickOkListner, View.OnClickListener clickCancelListner, View.OnClickListener clickCancel1Listner) {
		super(context, theme);	
		
		this.mContext = context;
		this.mItem0Listener = clickOkListner;
		this.mItem1Listener = clickCancelListner;
		this.mItem2Listener = clickCancel1Listner;
		this.type = dlgType;
		this.title = dlgTitle;
		this.itemStr0 = item0;
		this.itemStr1 = item1;
		this.itemStr2 = item2;
	}
	
	/**
	 * A single listener is bound to every button of the photo dialog types, so it must branch on
	 * v.getId().
	 */
	public MyBaseDialog(Context context, int theme, String dlgType, View.OnClickListener clickListner) {
		super(context, theme);
		
		this.mContext = context;
		this.type = dlgType;
		this.mOkListener = clickListner;
	}
	
	/**
	 * hideLastBtn is read only by the dlgPhotoBox_Title1 branch, which hides the third option and
	 * its divider when it is true.
	 */
	public MyBaseDialog(Context context, int theme, String dlgType, View.OnClickListener clickListner, boolean hideLastBtn) {
		super(context, theme);
		
		this.mContext = context;
		this.hideLastBtn = hideLastBtn;
		this.type = dlgType;
		this.mOkListener = clickListner;
	}
	
	/**
	 * 选择按钮对话框的Listner
	 * @param context
	 * @param theme
	 * @param dlgType
	 * @param arrKind
	 * @param okListner
	 * @param cancelListner
	 */
	public MyBaseDialog(Context context, int theme, 
			String dlgType, String[] arrKind, 
			View.OnClickListener okListner, View.OnClickListener cancelListner) {
		// The array is kept as a reference; dlgSelector reads its first two to four entries as
		// button labels.
		super(context, theme);	
		this.mOkListener = okListner;
		this.mCancelListener = cancelListner;

		this.mContext = context;
		this.arrayKind = arrKind;
		this.type = dlgType;
	}
	
	public MyBaseDialog(Context context, int theme, 
			String dlgType, String dlgTitle, ArrayList<?> arrItem, 
			View.OnClickListener okListner, View.OnClickListener cancelListner) {
		
		// Stores the title, listeners and the item list for the dialog type it is given.
		super(context, theme);	
		this.mContext = context;
		this.mOkListener = okListner;
		this.mCancelListener = cancelListner;
		this.type = dlgType;
		this.title = dlgTitle;
		this.arrListItem = arrItem;
	}
	
	// 性别选择对话框
	public MyBaseDialog(Context context, int theme, String dlgType, boolean manWoman, 
			View.OnClickListener item0Listner, View.OnClickListener item1Listner) {
		
		// manWoman goes into isMan. The two listeners bind to the man row and the woman row of
		// dlgSex, in that order.
		super(context, theme);
		
		this.mContext = context;
		this.type = dlgType;
		this.mItem0Listener = item0Listner;
		this.mItem1Listener = item1Listner;
		this.isMan = manWoman;
	}
	
	//----------------------------------------------------------------
	
	//多项列表对话框
	public MyBaseDialog(Context context, int theme, 
			String dlgType, View.OnClickListener okListner, 
			ArrayList<String> strArray) {
		
		// The single listener receives every row of dlgFoodItem or dlgDrugItem and can read the
		// row from the view tag, for example "food_2" for the third entry.
		super(context, theme);	
		
		this.mContext = context;
		this.mItem0Listener = okListner;
		this.type = dlgType;
		this.strList = strArray;
	}
	
	/**
	 * These initializers run after super() and before any constructor body, even though they
	 * appear later in the source, so the nulls never overwrite listeners set by a constructor.
	 */
	private View.OnClickListener mOkListener = null;		// onClick事件的listener 
	private View.OnClickListener mCancelListener = null;	// onClick事件的listener
	
	private View.OnClickListener mItem0Listener = null;		// onClick事件的listener
	private View.OnClickListener mItem1Listener = null;		// onClick事件的listener
	private View.OnClickListener mItem2Listener = null;		// onClick事件的listener
	private View.OnClickListener mItem3Listener= null;		// onClick事件的listener
    private View.OnClickListener mItem4Listener= null;      // onClick事件的listener
	
	public MyBaseDialog(Context context, int theme, String dlgType, 
			String dlgTitle, 
			View.OnClickListener ok0Listner, View.OnClickListener ok1Listner, View.OnClickListener ok2Listner, View.OnClickListener ok3Listner, View.OnClickListener ok4Listner) {
		
		// Stores a title and five listeners, one per mItem slot, in the order given.
		super(context, theme);
		
		this.mContext = context;
		this.mItem0Listener = ok0Listner;
		this.mItem1Listener = ok1Listner;
		this.mItem2Listener = ok2Listner;
		this.mItem3Listener = ok3Listner;
		this.mItem4Listener = ok4Listner;
		this.type = dlgType;
		this.title = dlgTitle;
	}
	
	public MyBaseDialog(Context context, int theme, String dlgType, 
			String money, 
			View.OnClickListener ok0Listner, View.OnClickListener ok1Listner, View.OnClickListener ok2Listner, View.OnClickListener ok3Listner) {
		
		// The first two listeners bind to dlgZhiFu's two choice rows. The last two become
		// mOkListener and mCancelListener, which onCreate attaches to btnOK and btnCancel.
		super(context, theme);
		
		this.mContext = context;
		this.type = dlgType;;
		this.mItem0Listener = ok0Listner;
		this.mItem1Listener = ok1Listner;
		this.mOkListener = ok2Listner;
		this.mCancelListener = ok3Listner;
		this.moneyTotal = money;
	}
	
	//----------------------------------------------------------------
	private boolean hideLastBtn = false;
	
	/**
	 * Only records the newly checked id; onCreate registers it after the initial check, so that
	 * first check does not pass through here.
	 */
	private RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	    	//此方法在选中项发生变化时触发
            radioValue = checkedId;
	    }
	};
	
	// 根据type构建对应的对话框布局
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A freshly built LayoutParams replaces the window's attributes as a whole, so the window
		// takes its default match-parent size and dims what lies behind it by half. This is why
		// each layout's full-screen backdrop can catch touches outside the dialog card.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
    	lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    	lpWindow.dimAmount = 0.5f;
		this.getWindow().setAttributes(lpWindow);
		// Resizing the window when the keyboard appears keeps the edit-box dialogs' buttons above
		// the keyboard.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		 // Branches are checked in order with exact, case-sensitive matches, and only the first
		 // match builds the layout.
		 if(type.equals("dlgAlert")) {
        	
        	this.setContentView(R.layout.dlg_alert);
        	
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        	tvTitle.setText(title);
        	TextView tvContent = (TextView)findViewById(R.id.tvContent);
        	tvContent.setText(content);
        } else if(type.equals("dlgAlert_noTitle")) {
        	
        	this.setContentView(R.layout.dlg_alert_no_title);
        	
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	TextView tvContent = (TextView)findViewById(R.id.tvContent);
        	tvContent.setText(content);
        } else if(type.equals("dlgFoodItem")) {
        	
        	this.setContentView(R.layout.dlg_multi_item);
        	// Only touches that no child view consumes reach the backdrop listener, so taps on
        	// rows still go to mItem0Listener. Returning false leaves the event free for other
        	// handlers after dismiss() is called.
        	findViewById(R.id.rloDlgBack).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	LinearLayout lytFrame = (LinearLayout)findViewById(R.id.sec_frame);
        	LayoutInflater inflater = getLayoutInflater();           
        	// An empty list inflates no rows. Each row is tagged with its index, and the divider
        	// of the last row is hidden so no line appears below the final entry; with three
        	// entries, for example, only the row tagged "food_2" loses its line.
        	for(int i = 0; i < strList.size(); i++) {
        		View itemView = inflater.inflate(R.layout.item_string, null);
        		((TextView)itemView.findViewById(R.id.tvTitle)).setText(strList.get(i));
        		itemView.findViewById(R.id.lytItem).setTag("food_" +  Integer.toString(i));
        		itemView.findViewById(R.id.lytItem).setOnClickListener(mItem0Listener);
        		if(i == strList.size() - 1) {
        			itemView.findViewById(R.id.lytLine).setVisibility(View.GONE);
        		}
        		lytFrame.addView(itemView);
        	}
        	
        } else if(type.equals("dlgDrugItem")) {
        	
        	this.setContentView(R.layout.dlg_multi_item);
        	findViewById(R.id.rloDlgBack).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
        	LinearLayout lytFrame = (LinearLayout)findViewById(R.id.sec_frame);
        	LayoutInflater inflater = getLayoutInflater();           
        	for(int i = 0; i < strList.size(); i++) {
        		View itemView = inflater.inflate(R.layout.item_string, null);
        		((TextView)itemView.findViewById(R.id.tvTitle)).setText(strList.get(i));
        		// Uses the same row layout and listener as dlgFoodItem, and only the "drug_" tag
        		// prefix lets a shared listener tell the two lists apart.
        		itemView.findViewById(R.id.lytItem).setTag("drug_" + Integer.toString(i));
        		itemView.findViewById(R.id.lytItem).setOnClickListener(mItem0Listener);
        		if(i == strList.size() - 1) {
        			itemView.findViewById(R.id.lytLine).setVisibility(View.GONE);
        		}
        		lytFrame.addView(itemView);
        	}
        	
        } else if(type.equals("dlgConfirm")) {
        	
        	// The only branch that also labels its two buttons, from okName and cancelName.
        	this.setContentView(R.layout.dlg_confirm);
        	
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	lobtnCancel = (LinearLayout)findViewById(R.id.btn_confirm_no);
        	lobtnCancel.setOnClickListener(mCancelListener);
        	
        	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        	tvTitle.setText(title);
        	TextView tvContent = (TextView)findViewById(R.id.tvContent);
        	tvContent.setText(content);
        	
        	TextView tvConfirm_ok = (TextView)findViewById(R.id.tvConfirm_ok);
        	tvConfirm_ok.setText(okName);
        	TextView tvConfirm_cancel = (TextView)findViewById(R.id.tvConfirm_cancel);
        	tvConfirm_cancel.setText(cancelName);
        	
        } else if(type.equals("dlgDianhua")) {
        	// Same backdrop-dismiss behaviour as the list dialogs, with a single OK button plus
        	// title and content text.
        	this.setContentView(R.layout.dlg_dianhua);
        	
        	RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        	tvTitle.setText(title);
        	TextView tvContent = (TextView)findViewById(R.id.tvContent);
        	tvContent.setText(content);
        	
        } else if(type.equals("dlgSex")) {
        	this.setContentView(R.layout.dlg_two_item);
        	
        	RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
            LinearLayout lytSexMan = (LinearLayout)findViewById(R.id.lytSexMan);
            LinearLayout lytSexWoman = (LinearLayout)findViewById(R.id.lytSexWoman);
            lytSexMan.setOnClickListener(mItem0Listener);
            lytSexWoman.setOnClickListener(mItem1Listener);
            
            // isMan is read only at this point, so changing it after onCreate does not move the
            // check mark; the row listeners have to update ivMan and ivWoman themselves.
            if(isMan) {
            	findViewById(R.id.ivMan).setVisibility(View.VISIBLE);
            	findViewById(R.id.ivWoman).setVisibility(View.INVISIBLE);
            } else {
            	findViewById(R.id.ivMan).setVisibility(View.INVISIBLE);
            	findViewById(R.id.ivWoman).setVisibility(View.VISIBLE);
            }
    		
        } else if(type.equals("dlgZhiFu")) {
        	this.setContentView(R.layout.dlg_zhifu_type);
        	
        	RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	// This backdrop listener does not call dismiss(), so touching outside the card leaves
        	// dlgZhiFu open, and it closes only through its buttons' listeners or a direct
        	// dismiss.
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
        	
        	((TextView)findViewById(R.id.tvMoney)).setText("总价格：" + moneyTotal + "元");
        	
        	// The two choice rows get the item listeners, and the confirm and cancel buttons get
        	// the ok and cancel listeners.
        	findViewById(R.id.lyt_type1).setOnClickListener(mItem0Listener);
        	findViewById(R.id.lyt_type2).setOnClickListener(mItem1Listener);
        	findViewById(R.id.btnOK).setOnClickListener(mOkListener);
        	findViewById(R.id.btnCancel).setOnClickListener(mCancelListener);
        	
        	// Only the second check mark is hidden here; moving the mark between the two choice
        	// rows on tap is left to the item listeners.
        	findViewById(R.id.ivCheck2).setVisibility(View.INVISIBLE);
        } else if(type.equals("dlgFenxiang")) {
        	
        	this.setContentView(R.layout.dlg_fenxiang);
        	RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
        	// Both labels deliver to mOkListener, so that listener tells cancel from confirm by
        	// view id.
        	findViewById(R.id.tvDlgCancel).setOnClickListener(mOkListener);
        	findViewById(R.id.tvDlgOK).setOnClickListener(mOkListener);
        	
        	((TextView)findViewById(R.id.tvTitle1)).setText(title);
        	((TextView)findViewById(R.id.tvContent)).setText(content);
        	// An empty URL skips the image load and leaves ivPhoto as the layout defines it. A
        	// null URL would throw at equals.
        	if(!content1.equals("")) {
        		ImageLoader.getInstance().displayImage(content1, (ImageView)findViewById(R.id.ivPhoto));
        	}
        	
        } else if(type.equals("dlgSelector")) {
		
        	this.setContentView(R.layout.dlg_selector);
        	
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	lobtnCancel = (LinearLayout)findViewById(R.id.btn_confirm_no);
        	lobtnCancel.setOnClickListener(mCancelListener);
    		
    		// Seeded by hand because the listener is attached only after radioGroup.check, so
    		// radioValue is already correct if the user never taps a button.
    		radioValue = R.id.btnRadio0;
    		
    		btnRadio0 = (RadioButton)findViewById(R.id.btnRadio0);
    		btnRadio1 = (RadioButton)findViewById(R.id.btnRadio1);    		
    		btnRadio2 = (RadioButton)findViewById(R.id.btnRadio2);
    		btnRadio3 = (RadioButton)findViewById(R.id.btnRadio3);
    		
    		radioGroup = (RadioGroup)findViewById(R.id.dlgRadioGroup);
    		
    		radioGroup.check(R.id.btnRadio0);
    		
    		// Fewer than two entries in arrayKind throws ArrayIndexOutOfBoundsException here.
    		btnRadio0.setText(arrayKind[0]);    		
    		btnRadio1.setText(arrayKind[1]);
    		
    		// For example, a three-entry array labels btnRadio2 with arrayKind[2] and removes
    		// btnRadio3 with GONE, leaving three choices.
    		if(arrayKind.length < 3)
    			btnRadio2.setVisibility(View.GONE);
    		else
    			btnRadio2.setText(arrayKind[2]);
    		
    		if(arrayKind.length < 4)
    			btnRadio3.setVisibility(View.GONE);
    		else
    			btnRadio3.setText(arrayKind[3]);

    		// Registered last so that only user changes, not the programmatic initial check,
    		// update radioValue.
    		radioGroup.setOnCheckedChangeListener(radioGroupChangeListener);
        } else if(type.equals("dlgEditBox")) {
        	
        	this.setContentView(R.layout.dlg_prompt);

        	
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	lobtnCancel = (LinearLayout)findViewById(R.id.btn_confirm_no);
        	lobtnCancel.setOnClickListener(mCancelListener); 		
    		
        	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        	tvTitle.setText(title);
        	TextView tvContent = (TextView)findViewById(R.id.tvContent);
        	tvContent.setText(content);
    		
    		EditText evNote = (EditText)findViewById(R.id.etContent);
    		// Setting the public editData before the first show pre-fills the box. From then on
    		// the watcher copies the full text back on every change, so the OK listener can read
    		// editData directly.
    		evNote.setText(editData);
    		evNote.addTextChangedListener(new TextWatcher() {
    			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Reads the whole current text from the view rather than the changed slice, so
					// editData always holds the complete box contents.
					editData = ((EditText)findViewById(R.id.etContent)).getText().toString();

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
    	} else if(type.equals("dlgEditTwoBox")) {
        	
    		// Works like dlgEditBox, but adds a second label from content1 and a second box
    		// mirrored into editData1.
    		this.setContentView(R.layout.dlg_edit_two);

        	
        	lobtnOk = (LinearLayout)findViewById(R.id.btn_confirm_ok);
        	lobtnOk.setOnClickListener(mOkListener);
        	
        	lobtnCancel = (LinearLayout)findViewById(R.id.btn_confirm_no);
        	lobtnCancel.setOnClickListener(mCancelListener); 		
    		
        	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        	tvTitle.setText(title);
        	TextView tvContent = (TextView)findViewById(R.id.tvContent);
        	tvContent.setText(content);
        	
         	TextView tvContent1 = (TextView)findViewById(R.id.tvContent1);
        	tvContent1.setText(content1);
        	
    		EditText evNote = (EditText)findViewById(R.id.etContent);
    		evNote.setText(editData);
    		evNote.addTextChangedListener(new TextWatcher() {
    			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editData = ((EditText)findViewById(R.id.etContent)).getText().toString();

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
    		
    		EditText evNote1 = (EditText)findViewById(R.id.etContent1);
    		// editData1 is package-private, so only code in this package can pre-fill or read the
    		// second box.
    		evNote1.setText(editData1);
    		evNote1.addTextChangedListener(new TextWatcher() {
    			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editData1 = ((EditText)findViewById(R.id.etContent1)).getText().toString();

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
    	} else if(type.equals("dlgPhotoBox")) {
    		
    		this.setContentView(R.layout.dlg_photo);
    		
    		RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
        	// Reuses lobtnOk and lobtnCancel for the camera and image rows, and both go to
        	// mOkListener.
        	lobtnOk = (LinearLayout)findViewById(R.id.lobtn_Camera);
        	lobtnOk.setOnClickListener(mOkListener);
        	        	
        	lobtnCancel = (LinearLayout)findViewById(R.id.lobtn_Image);
        	lobtnCancel.setOnClickListener(mOkListener); 
        	
        } else if(type.equals("dlgPhotoBox_Title")) {
        	
        	this.setContentView(R.layout.dlg_photo_title);
        	
        	RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
        	((LinearLayout)findViewById(R.id.lobtn_Camera)).setOnClickListener(mOkListener);
        	((LinearLayout)findViewById(R.id.lobtn_Image)).setOnClickListener(mOkListener);
        	((LinearLayout)findViewById(R.id.lobtn_No)).setOnClickListener(mOkListener);
        } else if(type.equals("dlgPhotoBox_Title1")) {
        	// Shares the dlg_photo_title layout with the branch above, but replaces the tvDlgTitle
        	// text with a fixed sentence.
        	this.setContentView(R.layout.dlg_photo_title);
        	((TextView)findViewById(R.id.tvDlgTitle)).setText("上传皮肤图片有助于医生更精准的诊断。");
        	
        	// The divider and the third option are hidden together, so no stray line is left below
        	// the second option.
        	if(hideLastBtn) {
        		findViewById(R.id.lytLastLine).setVisibility(View.GONE);
        		findViewById(R.id.lobtn_No).setVisibility(View.GONE);
        	}
        	
        	RelativeLayout rloDlgBack = (RelativeLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
        	((LinearLayout)findViewById(R.id.lobtn_Camera)).setOnClickListener(mOkListener);
        	((LinearLayout)findViewById(R.id.lobtn_Image)).setOnClickListener(mOkListener);
        	((LinearLayout)findViewById(R.id.lobtn_No)).setOnClickListener(mOkListener);
        } else if(type.equals("dlgProgress")) {
        	
        	// Has no buttons and no backdrop listener; title becomes the waiting text, and the
        	// dialog stays until the caller dismisses it or the user cancels it.
        	this.setContentView(R.layout.waiting_box);
        	TextView tvWaiting = (TextView)findViewById(R.id.tvWaiting);
        	tvWaiting.setText(title);
        	
        } else if(type.equals("dlgThreeItem")) {
        	this.setContentView(R.layout.dlg_three_item);
        	
        	// In these layouts the backdrop is a FrameLayout, so the cast must match the layout's
        	// root type or onCreate throws ClassCastException.
        	FrameLayout rloDlgBack = (FrameLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	
        	tv_option0 = (TextView) findViewById(R.id.tv_dlg_option0);
        	tv_option1 = (TextView) findViewById(R.id.tv_dlg_option1);
        	tv_option2 = (TextView) findViewById(R.id.tv_dlg_option2);
        	tv_option0.setOnClickListener(mItem0Listener);
        	tv_option1.setOnClickListener(mItem1Listener);
        	tv_option2.setOnClickListener(mItem2Listener);
        	
        	tv_option0.setText(itemStr0);
        	tv_option1.setText(itemStr1);
        	tv_option2.setText(itemStr2);
        	
        } else if(type.equals("dlgOneItem")) {
        	this.setContentView(R.layout.dlg_one_item);
        	
        	FrameLayout rloDlgBack = (FrameLayout)findViewById(R.id.rloDlgBack);
        	rloDlgBack.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
        	// dlgOneItem keeps its single row in tv_option0 but looks it up by a different id from
        	// dlgThreeItem's rows.
        	tv_option0 = (TextView) findViewById(R.id.tv_dlg_optionOne);
        	tv_option0.setOnClickListener(mItem0Listener);
        	tv_option0.setText(itemStr0);
        }
	}
}
