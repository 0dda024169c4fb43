/*
 * Feeds an alphabetically indexed ListView of doctors. Each element of the caller's list becomes
 * either a one-letter header row or a doctor row, and both come from the same list_item_sel_doctor
 * layout by switching which part is visible. whyOpen picks one of two doctor-row modes, which
 * differ in the image loader that fills the photo and in how the follow button is labelled and
 * where its clicks go. getPositionForSection and getSections give a fast-scroll index over A to Z,
 * while getSectionForPosition is fixed at 0.
 */
package com.calvatec.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemDoctorSimpleInfo;
import com.selrivo.MyGlobal;

import java.util.ArrayList;

import org.selrivo.sort.StringMatcher;

public class SQDoctorListAdapter extends BaseAdapter implements SectionIndexer{
    /**
     * Held by reference, not copied. getView and getPositionForSection cast each element to
     * ItemDoctorSimpleInfo.
     */
    private ArrayList<?> arrListItem = null;
    MyGlobal myglobal = null;
    /**
     * Section letters: index i of getSections is mSections.charAt(i), and getPositionForSection
     * uses the same indexing for every i above 0.
     */
    private String  mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String whyOpen = "";
    private Context 		mContext    = null;
    /**
     * Built once per adapter and used only in forMyDoctorView mode. The loading, empty-URI and
     * failure images are all default_member.
     */
    private DisplayImageOptions optionsPortrait = null; //头像的显示
    /**
     * Only the five-argument constructor sets this; the four-argument one leaves it null. getView
     * gives it to the follow button in forMyDoctorView mode.
     */
    private View.OnClickListener clickListener;
    
    public SQDoctorListAdapter(Context context, ArrayList<?>  arrItem,String timeStr,String whyOpen)
    {
    	// The application context must be a MyGlobal, or this cast throws ClassCastException.
    	myglobal 		= (MyGlobal)context.getApplicationContext();
    	// In forDoctorTianjia mode getView casts this context to both UIBaseActivity and
    	// View.OnClickListener, so that mode needs an activity that is both.
    	mContext 		= context;
    	arrListItem 	= arrItem;
    	timeString		= timeStr;
    	this.whyOpen	= whyOpen;
        
        if(optionsPortrait == null) {
            optionsPortrait = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_member)
                    .showImageForEmptyUri(R.drawable.default_member)
                    .showImageOnFail(R.drawable.default_member)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .build();
        }
    }
    
    public SQDoctorListAdapter(Context context, ArrayList<?>  arrItem,String timeStr,String whyOpen,View.OnClickListener clicklistener)
    {
    	myglobal 		= (MyGlobal)context.getApplicationContext();
    	mContext 		= context;
    	arrListItem 	= arrItem;
    	timeString		= timeStr;
    	this.whyOpen    = whyOpen;  //whyOpen == "forDoctorTianjia" || whyOpen == "forMyDoctorView"
        this.clickListener = clicklistener;  //forMyDoctorView情况下取消关注的事件监听
        
        if(optionsPortrait == null) {
            optionsPortrait = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_member)
                    .showImageForEmptyUri(R.drawable.default_member)
                    .showImageOnFail(R.drawable.default_member)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .build();
        }
    }
    
    @Override
    public int getCount() {
        return arrListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return arrListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Calling removeAll with the list itself empties it, and because the list is the caller's own
     * object, the caller sees it emptied too. getView dereferences mContext, so it cannot run
     * after this call.
     */
    public void free() {
        arrListItem.removeAll(arrListItem);
        mContext = null;
    }

    /**
     * Set once by the constructor and appended unchanged to every photo URL.
     */
    String timeString;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View        v = null;
    	
    	// A null element gives a null row view.
    	if ( arrListItem.get(position)==null)
    		return v;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps the visibility and text of the item it last showed, which is why
        // both branches below set the visibility of the header and of the content part.
        if (convertView != null)
        {
            v = convertView;
        }
        else 
        {
        	v = vi.inflate(R.layout.list_item_sel_doctor, null);
        }
        
        if (v!=null)
        {
        	if (arrListItem.get(position)!=null)
        	{ 
        		ItemDoctorSimpleInfo item 	= (ItemDoctorSimpleInfo)arrListItem.get(position);

                TextView alpha_name		= (TextView)v.findViewById(R.id.alpha_name);
                LinearLayout loContent  = (LinearLayout)v.findViewById(R.id.loContent);
                LinearLayout layout     = (LinearLayout)v.findViewById(R.id.lytControl);
                ImageView ivPhoto       = (ImageView)v.findViewById(R.id.ivPhoto);
                TextView tvDoctorName   = (TextView)v.findViewById(R.id.tvDoctorName);
                TextView tvDoctorKind   = (TextView)v.findViewById(R.id.tvDoctorKind);
                TextView tvDoctorCompany= (TextView)v.findViewById(R.id.tvDoctorCompany);
                TextView tvDoctorType   = (TextView)v.findViewById(R.id.tvDoctorType);
                TextView tvDoctorIntro  = (TextView)v.findViewById(R.id.tvDoctorIntro);
                TextView tvYiGuanZhu    = (TextView)v.findViewById(R.id.tvYiGuanZhu);
                TextView tvGuanZhu      = (TextView)v.findViewById(R.id.tvGuanZhu);
                // A pinyin of exactly one character marks a section header such as "D". Only the
                // letter is shown and the doctor part is hidden; any longer pinyin is a doctor
                // row.
                if (item.getPinyin().length()==1)
                {
                    alpha_name.setVisibility(View.VISIBLE);
                    alpha_name.setText(item.getPinyin());
                    loContent.setVisibility(View.GONE);
                }
                else
                {
                    loContent.setVisibility(View.VISIBLE);
                    alpha_name.setVisibility(View.GONE);
                    tvDoctorName.setText(item.getDoctorName().equals("")? "昵称":item.getDoctorName());
                    tvDoctorKind.setText(item.getDoctorKind());
                    tvDoctorCompany.setText(item.getDoctorCompany());
                    tvDoctorType.setText(item.getDoctorType());
                    tvDoctorIntro.setText(item.getDoctorIntro());
                    long ID     	= (long)item.getDoctorIdx();       //每个医生的ID
                    // The cast applies to ID before the division, so the long is narrowed to int
                    // first. Example: doctor index 2345 gives group 2 and a URL ending in
                    // group2/doctor2345/photo.png@80h followed by timeString.
                    int GroupID 	= (int)ID/1000;                    //在第几个组中
                    //医生头像完整的URL
                    String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX+"group"+String.valueOf(GroupID)+"/doctor"
                            + String.valueOf(item.getDoctorIdx()) + "/photo.png"+"@80h";
                    url = url + timeString;

                    //whyOpen == "forDoctorTianjia" || whyOpen == "forMyDoctorView"
                    if ( whyOpen.equals("forDoctorTianjia") ) {
                        ((UIBaseActivity)mContext).imageLoader.displayImage(url, ivPhoto,
                                ((UIBaseActivity)mContext).optionsPortrait);
                        // Both labels start hidden on every bind. If the isCareful flag is neither
                        // "0" nor "1", they stay hidden.
                        tvYiGuanZhu.setVisibility(View.INVISIBLE);
                        tvGuanZhu.setVisibility(View.INVISIBLE);
                        if (item.getIsCareful().equals("0")) { //未关注
                            tvGuanZhu.setText("关注");
                            tvGuanZhu.setVisibility(View.VISIBLE);
                            // The tag holds both the follow state and the row position, for
                            // example "guanzhu_5" for an unfollowed doctor at position 5 and
                            // "yiguanzu5" for a followed one. This lets the single activity
                            // listener tell them apart.
                            tvGuanZhu.setTag("guanzhu_"+Integer.toString(position));
                            tvGuanZhu.setOnClickListener((View.OnClickListener)mContext);
                        }else if (item.getIsCareful().equals("1")) { //已关注
                            tvYiGuanZhu.setVisibility(View.VISIBLE);
                            tvGuanZhu.setText("取消");
                            tvGuanZhu.setVisibility(View.VISIBLE);
                            tvGuanZhu.setTag("yiguanzu"+Integer.toString(position));
                            tvGuanZhu.setOnClickListener((View.OnClickListener)mContext);
                        }
                    }else if ( whyOpen.equals("forMyDoctorView") ) {
                        // This mode uses the ImageLoader singleton and the adapter's own options,
                        // so mContext is not cast here.
                        ImageLoader.getInstance().displayImage(url, ivPhoto, optionsPortrait);
                        tvYiGuanZhu.setVisibility(View.INVISIBLE);
                        tvGuanZhu.setVisibility(View.VISIBLE);
                        tvGuanZhu.setText("关注取消");
                        tvGuanZhu.setTag("yiguanzu" + Integer.toString(position));
                        // Clicks go to the listener from the five-argument constructor. The tag
                        // has the same yiguanzu-plus-position form as the followed case above.
                        tvGuanZhu.setOnClickListener(this.clickListener);
                    } // for my doctor view
                }//else
        	} //if
        }//if
        
        return v;
    }

    @Override
    public int getPositionForSection(int section)
    {	//返回 item.getPinyin()的charAt(0) 等于section的项目
        int bottom;
        // Scans downward from the requested section and returns the index of the first item that
        // matches; if nothing matches at any level, it returns 0. Example: for section 3 ('D')
        // with no D doctors, it tries C, then B, then the digit check at 0.
        for (int i=section;i>=0;i--) { 
            bottom = getCount();
            for (int j=0;j<bottom;j++) {
                // charAt(0) needs a non-empty pinyin for every item it scans.
                String pinyin = ((ItemDoctorSimpleInfo)arrListItem.get(j)).getPinyin();
                // At i equal to 0, the first character is compared with the digits 0 to 9 instead
                // of with mSections.charAt(0).
                if (i == 0) { //包含数字
                    for (int ii = 0 ; ii <= 9 ; ii++) {
                        if (StringMatcher.match(String.valueOf(pinyin.charAt(0)), String.valueOf(ii))) {
                            return j;
                        }
                    }
                }
                else { 
                	if (StringMatcher.match(String.valueOf(pinyin.charAt(0)), String.valueOf(mSections.charAt(i)))) {
                		return j;
                	}
                }
            } //for j
        } //for i
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns a fresh array of 26 one-letter strings, A to Z, in mSections order.
        String[] sections = new String[mSections.length()];   // 26个字母
        for (int i=0;i < mSections.length();i++)
            sections[i] = String.valueOf(mSections.charAt(i));   //搜索键盘上的字牌
        return sections;
    }
}
