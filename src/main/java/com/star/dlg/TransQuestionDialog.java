/*
 * Builds one Android dialog whose layout and behaviour are chosen by the type string given at
 * construction: a waiting box with an animated progress image, date or date-and-time wheel
 * pickers, a three-level region picker, or version messages. onCreate runs during the first show.
 * It inflates one of two layouts and fills in the section for the type, and show then starts the
 * waiting animation once those views exist. The wheels np1 to np3 are public, so code outside,
 * such as the OK handler passed in, can read the picked values. The region picker reads and
 * refills the region lists held by the MyGlobal singleton, so that shared state changes while the
 * dialog is in use.
 */
package com.star.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;
import com.selrivo.util.Util;
import com.star.item.ItemCity;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * The dialog is its own click listener: Cancel always routes here, and so does OK for the message
 * types that only close.
 */
public class TransQuestionDialog extends Dialog implements View.OnClickListener{
    /**
     * These point to whichever wheel section onCreate showed: the date wheels, the date-and-time
     * wheels, or the region wheels reused from the date section. They stay null for other types
     * and until onCreate has run.
     */
    public NumberPicker np1,np2,np3;    
      
    
    private LinearLayout secNp;
    private LinearLayout secNpDateTime;
    
/**
 * Hour wheel, only looked up for the date_time_picker type.
 */
private NumberPicker  np4;
    
    private NumberPicker np5;
    private TextView tvDlgTitle;
    private TextView tvDlgContent;
    private ImageView ivDlgAlert;
    private ImageView ivDlgSepLine;
    private Button btnOk;
    private Button btnCancel;
    
    private Context mContext=null;
     /**
      * Initial year, month, day, hour and minute for the picker types. Any value not passed to the
      * varargs constructor stays 0.
      */
     private int curValue1,curValue2,curValue3,curValue4,curValue5;
     
    /**
     * Compared with equals in show and onCreate. The one-argument constructor leaves it as the
     * empty string, which matches no branch.
     */
    private String type="";
    /**
     * Caption text for the waiting box and body text for the update messages. It is set only by
     * the caption constructor.
     */
    private String content="";
    public String  title="";
    
    public final static int WAITING_DEF=0;
    public final static int WAITING_UPLOAD=1;
    public final static int WAITING_DEL=2;
   
    
    /**
     * Handler for the OK button. update_already and group_add replace it with this dialog, so OK
     * just dismisses. It is null when a constructor did not receive one.
     */
    private View.OnClickListener mOkListener = null; 

    /**
     * Uses the platform translucent theme and sets nothing else: type stays empty and the OK
     * listener stays null, so onCreate shows the base layout without any type branch.
     */
    public TransQuestionDialog(Context context) {
         super(context, android.R.style.Theme_Translucent_NoTitleBar);
    	 
    }
    
    /**
     * Every public constructor except the one-argument one chains here, so context, theme, type
     * and OK listener are always set together.
     */
    private TransQuestionDialog(Context context, int theme,String mType,
    		View.OnClickListener mOkListener){
         super(context, theme);
         
         mContext=context;
         this.mOkListener = mOkListener;
         this.type = mType;
     }
     
    /**
     * Used for the waiting box and the message types, where caption becomes the visible text.
     */
    public TransQuestionDialog(Context context, String mType, String caption,
    		View.OnClickListener mOkListener) {
        this(context, R.style.NpTheme_Light,mType,mOkListener);
         content =  caption;
         type = mType;
    }
    
    /**
     * Callers pass either no values or at least three (year, month, day). One or two values throw
     * an index error from the reads below, before the try block is reached.
     */
    public TransQuestionDialog(Context context, String mType, 
    		View.OnClickListener mOkListener, int... curVal) {
         this(context, R.style.NpTheme_Light,mType,mOkListener); 
         // With no values the initial fields all stay 0.
         if ( (curVal==null) || (curVal.length==0))
              return ;
         curValue1 = curVal[0];
         curValue2 = curVal[1];
         curValue3 = curVal[2];
         // hour and minute are optional
         try {
             // If four values are passed, the hour is kept and the missing minute throws inside
             // the try, so the minute stays 0.
             curValue4 = curVal[3];
             curValue5 = curVal[4];
         } catch( Exception e){}
    }
    
    	
       
    /**
     * For types that need neither a caption nor start values, such as city_select.
     */
    public TransQuestionDialog(Context context,  String type, 
    		View.OnClickListener mOkListner) {
         this(context, R.style.NpTheme_Light,type,mOkListner);
    }

    @Override    
    public void dismiss() {    	
		super.dismiss();
    } 
    
     /**
      * The first call to show runs onCreate, which inflates the layout. The animation lookup below
      * must therefore come after super.show, or ivProgress would not exist yet.
      */
     @Override
    public void show() throws WindowManager.BadTokenException{

           
                // Any failure from super.show, including the declared BadTokenException, is
                // swallowed here, and execution continues to the animation step.
                try{
          
             super.show();
                }catch(Exception e){
                         
                       
                        
                }
                // The frame animation is started on every show of a waiting box, not only the
                // first.
                if ( type.equals("waiting_box") ){
                          ImageView ivProgress=(ImageView) findViewById(R.id.ivProgress); 
                          ivProgress.setImageResource(R.drawable.progress_point_anim);
                          AnimationDrawable ani=(AnimationDrawable) ivProgress.getDrawable();
                          ani.start();
                       }     
          }
                
           
    /**
     * Returns "" in place of null, so callers can compare the result without a null check.
     */
    public String getType(){
                    
                     return  (type==null?"" : type);
           }

    /**
     * Only the waiting box skips the dim setup and the base layout. Every other type, the empty
     * one included, gets dlg_base with both picker sections and the alert image hidden, and then
     * at most one branch below changes that.
     */
    @Override 
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);   
         
         // The waiting box is cancelable, so the back key closes it.
         if ( type.equals("waiting_box") ){
        	 
                   setContentView(R.layout.dlg_waiting_box);
                   final TextView tvCaption=(TextView)findViewById(R.id.tvCaption);
                   tvCaption.setText(content);
                   this.setCancelable(true);
         }else
         {
        	 
             // A fresh LayoutParams that carries only the dim-behind flag and a dim amount of 0.5
             // is applied to the window before the content is set.
             WindowManager.LayoutParams  lpWindow = new WindowManager.LayoutParams();
             lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
             lpWindow.dimAmount = 0.5f;
             this.getWindow().setAttributes(lpWindow);
              setContentView(R.layout.dlg_base); 
             
             tvDlgTitle=(TextView)findViewById(R.id.tv_title);
             tvDlgContent=(TextView)findViewById(R.id.tv_content);
             ivDlgAlert=(ImageView)findViewById(R.id.ivDlgAlert);
             ivDlgSepLine=(ImageView)findViewById(R.id.ivDlgSepLine);
             btnCancel=(Button)findViewById(R.id.btn_cancel_alert);             
             btnCancel.setOnClickListener(this);             
             btnOk=(Button)findViewById(R.id.btn_ok_alert);         
             // OK gets the caller's listener by default. Two message branches below replace it.
             btnOk.setOnClickListener(mOkListener);
             
             
             secNp=(LinearLayout)findViewById(R.id.secDatePicker);
             secNpDateTime=(LinearLayout)findViewById(R.id.secDatePicker1);
             
             
             // Both sections start hidden, so a type that does not use pickers shows only the
             // title, content and buttons.
             secNp.setVisibility(View.GONE);
             secNpDateTime.setVisibility(View.GONE);
             ivDlgAlert.setVisibility(View.GONE);

             // Uses the second wheel section, whose ids end in 1, so it does not share pickers
             // with date_picker.
             if ( type.equals("date_time_picker") ){
   
            
                  secNpDateTime.setVisibility(View.VISIBLE);
                  secNp.setVisibility(View.GONE);
                  tvDlgContent.setVisibility(View.GONE);
                
                  np1 = (NumberPicker)  findViewById(R.id.yearPicker1);
                  np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                          @Override
                                          public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                           // Year and month changes both recompute the day wheel's
                                           // maximum with Util.getMaxDayInMonth, passing year
                                           // first, then month.
                                           np3.setMaxValue(Util.getMaxDayInMonth(newVal, np2.getValue()));
                                           }
                                   });            
                
                
                
                  np2 = (NumberPicker)  findViewById(R.id.monthPicker1);
                  np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                      @Override
                                      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                           np3.setMaxValue(Util.getMaxDayInMonth(np1.getValue(),newVal));
                                      }
                            });              
              
                  np3 = (NumberPicker)  findViewById(R.id.dayPicker1);
                
                  
                  np4 = (NumberPicker)  findViewById(R.id.hourPicker1);
                  // Hour labels are zero-padded with a trailing colon, so 7 shows as "07:" and the
                  // minute wheel beside it shows "07".
                  np4.setFormatter(new NumberPicker.Formatter(){
                      @Override
                      public String format(int value) {
          
                       return  String.format("%1$02d", value)+":";
                      }
                  });
                
                  np5 = (NumberPicker)  findViewById(R.id.minutePicker1);
                  np5.setFormatter(new NumberPicker.Formatter(){
                      @Override
                      public String format(int value) {
         
                       return  String.format("%1$02d", value);
                      }
                  }); 
               
         
                  // The year range is relative to the current year: here it spans 151 years, 50
                  // back and 100 ahead. date_picker spans 201, 100 each way.
                  int year = Calendar.getInstance().get(Calendar.YEAR);
        
              
                  np1.setMinValue(year - 50);
                  np1.setMaxValue(year + 100);
                  np1.setValue(curValue1);
                  
                  np2.setMinValue(1);
                  np2.setMaxValue(12);
                  np2.setValue(curValue2);
                
                  np3.setMinValue(1);
                  // The day maximum is taken from the start year and month before the start day is
                  // set, so the day wheel's range matches that month.
                  np3.setMaxValue(Util.getMaxDayInMonth(curValue1, curValue2));
                  np3.setValue(curValue3);
                  
                  np4.setMinValue(0);
                  np4.setMaxValue(23);
                  np4.setValue(curValue4);
                  
                  np5.setMinValue(0);
                  np5.setMaxValue(59); 
                  np5.setValue(curValue5);
                  
                  // Title and button labels are fixed strings here, not resources.
                  tvDlgTitle.setText("选择时间");
                  btnOk.setText("确定");
                  btnCancel.setText("取消");
            
                  btnCancel.setVisibility(View.VISIBLE );
                  btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
         
             }  
           
             // A separate if, not part of the chain below. The type strings are all different, so
             // only one branch runs.
             if ( type.equals( "date_picker") ){
                  secNp.setVisibility(View.VISIBLE);
                  
                  tvDlgContent.setVisibility(View.GONE);
                
                  // Uses the first section's ids. city_select also relabels and reuses these same
                  // wheels.
                  np1 = (NumberPicker)  findViewById(R.id.yearPicker);
                  np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                          @Override
                                          public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                           np3.setMaxValue(Util.getMaxDayInMonth(newVal, np2.getValue()));
                                           }
                                   });            
                
                
                
                  np2 = (NumberPicker)  findViewById(R.id.monthPicker);
                  np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                      @Override
                                      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                           np3.setMaxValue(Util.getMaxDayInMonth(np1.getValue(),newVal));
                                      }
                            });              
              
                  np3 = (NumberPicker)  findViewById(R.id.dayPicker);
                
         
                  int year = Calendar.getInstance().get(Calendar.YEAR);
                 
              
                  np1.setMinValue(year - 100);
                  np1.setMaxValue(year + 100);
                  np1.setValue(curValue1);
                
                  np2.setMinValue(1);
                  np2.setMaxValue(12);
                  np2.setValue(curValue2);
                
                  np3.setMinValue(1);
                  np3.setMaxValue(Util.getMaxDayInMonth(curValue1, curValue2));
                  np3.setValue(curValue3);
                
                  tvDlgTitle.setText("选择日期");
                  btnOk.setText("保存");
                  btnCancel.setText("取消");
                  btnCancel.setVisibility(View.VISIBLE );
                  btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
         
           } 
        
           // The year, month and day wheels are reused for province, city and district.
           // MyGlobal.arrayCity1 must not be empty, because its first item is read below.
           if ( type.equals("city_select")){   
                  secNp.setVisibility(View.VISIBLE);
                 
                  tvDlgContent.setVisibility(View.GONE);
                
                  // The date unit labels are replaced with separators.
                  TextView lbl1=(TextView)findViewById(R.id.lblYear);
                  lbl1.setText(":");
                  TextView lbl2=(TextView)findViewById(R.id.lblMonth);
                  lbl2.setText(":");
                  TextView lbl3=(TextView)findViewById(R.id.lblDay);
                  lbl3.setText("");
              
                  np1 = (NumberPicker)  findViewById(R.id.yearPicker);
                  np2 = (NumberPicker)  findViewById(R.id.monthPicker);
                  np3 = (NumberPicker)  findViewById(R.id.dayPicker); 
                
                  // The wheels are 1-based. A value of 3 on np1 shows arrayCity1 item 2 and calls
                  // get_city_info(2, 0).
                  np1.setMinValue(1);
                  np2.setMinValue(1);
                  np3.setMinValue(1);
              
                  np1.setMaxValue(MyGlobal.getInstance().arrayCity1.size());
                  np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                              @Override
                                              public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                                   // City wheel values are 1-based positions, so value
                                                   // v shows list item v-1. When np1 changes, arrayCity2
                                                   // is refilled with the cities whose parent number is
                                                   // the chosen province, np2 gets their count, and
                                                   // arrayCity3 the districts of the first of them.
                                                   ItemCity obj2=MyGlobal.getInstance().arrayCity1.get(newVal-1);
                                                   MyGlobal.getInstance().arrayCity2=MyGlobal.getCitys(obj2.getAreaIdx());
            	              				  np2.setMaxValue(  MyGlobal.getInstance().arrayCity2.size() );
            	              				  np2.setValue( 1 );
            					  MyGlobal.getInstance().get_city_info(np1.getValue()-1, 0);
            					  np3.setMaxValue(  MyGlobal.getInstance().arrayCity3. size());
            					  np3.setValue(1);
       	               }  });
       	
                  np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                              @Override
                                              public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                                   // Same one level down: arrayCity3 is refilled with
                                                   // the districts of the chosen city.
                                                             MyGlobal.getInstance().get_city_info(np1.getValue()-1, newVal-1 );  
                                                             np3.setMaxValue(  MyGlobal.getInstance().arrayCity3.size() );
                                                             np3.setValue( 1 );
                                             }  }); 
                  np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                                              @Override
                                              public void onValueChange(NumberPicker picker, int oldVal, int newVal) {                                      
       	                }  });         
                
                  np1.setFormatter(new NumberPicker.Formatter(){
                                  @Override
                                  public String format(int value) {
        	             // Values above the list size show "--".
        	             String txt="--";
        	             if ( value<=MyGlobal.getInstance().arrayCity1.size() ){
                                   txt=MyGlobal.getInstance().arrayCity1.get(value-1).getAreaName();
                                       }
              	                              
        	             return  txt;
                                  }
                      });  
                 
                      np2.setFormatter(new NumberPicker.Formatter(){
                                  @Override
                                  public String format(int value) {
        	             String txt="--";    	      
        	             // arrayCity2 holds the cities of the province on np1's wheel.
        	             if ( value<=MyGlobal.getInstance().arrayCity2.size() ){
                                   txt= MyGlobal.getInstance().arrayCity2.get(value-1).getAreaName();
                                    }  
                 
                                    return  txt;
                                  }
                             });        
                
                      np3.setFormatter(new NumberPicker.Formatter(){
                            @Override
                            public String format(int value) {      		
       	                    String txt="--"; 
        	                    // Values above arrayCity3's size show "--".
        	                    if ( value<=MyGlobal.getInstance().arrayCity3.size() ){
                                   txt= MyGlobal.getInstance().arrayCity3.get(value-1).getAreaName();
                                 }                		          	                              
                                 return  txt;
                           }
                      });        
                
                      // The final bounds and values are set after all listeners and formatters are
                      // attached. np2 starts with the cities of the first province.
                      np1.setMinValue(1);
                      np1.setMaxValue(MyGlobal.getInstance().arrayCity1.size());
                      np1.setValue(1);
                      // Blocking descendant focus keeps the wheel's inner text field from taking
                      // focus, so the value changes only by scrolling.
                      np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                      // The shared lists are filled for the first province and its first city
                      // before np2 and np3 take their maximums from them.
                      MyGlobal.getInstance().arrayCity2=MyGlobal.getCitys(MyGlobal.getInstance().arrayCity1.get(0).getAreaIdx());
                      MyGlobal.getInstance().get_city_info(0, 0);
       	
                      np2.setMinValue(1);
                      np2.setMaxValue(MyGlobal.getInstance().arrayCity2.size());
                      np2.setValue(1);
                      np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
       	
                      np3.setMinValue(1);
                      np3.setMaxValue( MyGlobal.getInstance().arrayCity3.size() );
                      np3.setValue(1);
                      np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                
                      tvDlgTitle.setText("选择地区");
                      btnOk.setText("确定");
                      btnCancel.setText("取消");
                      btnCancel.setVisibility(View.VISIBLE );       
                      btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
              
           }else if ( type.equals( "update_already") ){
        	
                     
                     // update_already and group_add set the same title and behave the same: a
                     // single OK that closes through onClick.
                     tvDlgTitle.setText("版本更新");
                     tvDlgContent.setText(content);
                     btnCancel.setVisibility(View.GONE);
                     btnOk.setText("关闭");
                     btnOk.setOnClickListener(this);
                     
           }else if ( type.equals( "group_add") ){
                      
                 
                     // OK is pointed at this dialog, replacing the caller's listener set earlier,
                     // so pressing it only dismisses.
                     tvDlgTitle.setText("版本更新");
                     tvDlgContent.setText(content);
                     btnCancel.setVisibility(View.GONE);
                     btnOk.setText("关闭");
                     btnOk.setOnClickListener(this);
                     
           }else if ( type.equals( "update") ){
        	
                     
                     // The only message type with both buttons. Cancel dismisses through onClick
                     // and OK keeps the caller's listener.
                     tvDlgTitle.setText("版本更新");
                     tvDlgContent.setText(content);
                     
                     btnCancel.setVisibility(View.VISIBLE );
                     btnCancel.setText("以后更新");
                     btnOk.setText("立即升级");
                      btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
                     // This repeats the listener assignment made before the branches.
                     btnOk.setOnClickListener(mOkListener);
    	
          }
    }
}    
    
    
 /**
  * Places the window at the given gravity, full screen width and as tall as its content, and lets
  * a touch outside the dialog cancel it.
  */
 private void setDlgCanceledOut(int gravity) {
         getWindow().setGravity(gravity);
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width=WindowManager.LayoutParams.MATCH_PARENT;
            p.height=WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(p);
          setCanceledOnTouchOutside(true);
}

 /**
  * Same window placement as setDlgCanceledOut, but it makes the dialog cancelable by the back key
  * instead of by outside touches.
  */
 private void setDlgCancelable(int gravity) {
         getWindow().setGravity(gravity);
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width=WindowManager.LayoutParams.MATCH_PARENT;
            p.height=WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(p);
          setCancelable(true);
}

@Override
public void onClick(View v) {
        // Both buttons only dismiss. The OK button reaches this method only when a branch made the
        // dialog its listener, so otherwise the caller's handler decides whether to dismiss.
        switch(v.getId()){
                                case R.id.btn_ok_alert:
                                              dismiss();
                                              break;
                                case R.id.btn_cancel_alert:                                             
                                              dismiss();
                                              break;                                         
        }        
      
}

}
