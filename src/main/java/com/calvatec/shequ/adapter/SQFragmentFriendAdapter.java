/*
 * Feeds an alphabetically indexed friend list built from ItemFriend elements, using
 * list_item_simple_member for three kinds of row. These are a one-letter section header, a
 * new-friends entry marked by the pinyin newFriend_aa and carrying a badge count, and an ordinary
 * friend with name, phone and photo. Photos come from the image loader and options of the hosting
 * MyBaseFragmentActivity. The section index scans downward from the requested letter, but here an
 * item whose leading-character check throws is skipped rather than ending the call.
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

import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.sort.StringMatcher;

public class SQFragmentFriendAdapter extends BaseAdapter implements SectionIndexer{
    /**
     * Held by reference, not copied. Elements are cast to ItemFriend.
     */
    private ArrayList<?> arrListItem = null;
    MyGlobal myglobal = null;
    private String  mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Context 		mContext    = null;
    
    public SQFragmentFriendAdapter(Context context, ArrayList<?>  arrItem,String timeStr)
    {
    	myglobal = (MyGlobal)context.getApplicationContext();
    	mContext = context;
    	arrListItem 	= arrItem;
    	timeString		= timeStr;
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
     * Emptying the list with removeAll on itself also empties the caller's list. getView
     * dereferences mContext, so it cannot run after this call.
     */
    public void free() {
        arrListItem.removeAll(arrListItem);
        mContext = null;
    }

    String timeString;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View        v = null;
    	
    	// A null element gives a null row view.
    	if ( arrListItem.get(position)==null)
    		return v;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView != null)
            v = convertView;
        else 
        	v = vi.inflate(R.layout.list_item_simple_member, null);
        
        if (v!=null)
        {
        	if (arrListItem.get(position)!=null)
        	{
        		ItemFriend item 	=  (ItemFriend)arrListItem.get(position);
        		
        		LinearLayout loContent = (LinearLayout)v.findViewById(R.id.loContent);  //整个cell的layout
	        	TextView tvTitle 	= (TextView)v.findViewById(R.id.tvItemTitle);       //昵称
	            TextView tvConstant = (TextView)v.findViewById(R.id.tvItemContent);     //手机号
	            TextView alpha_name	= (TextView)v.findViewById(R.id.alpha_name);
                TextView tvTip      = (TextView)v.findViewById(R.id.tvItemTip);    //新朋友的数量
	            ImageView ivItemIcon = (ImageView)v.findViewById(R.id.ivItemIcon);  //头像
	            // Every branch sets the visibility of alpha_name, loContent and tvTip, because a
	            // recycled row carries over the state of the item it showed before.
	            if (item.getPinyin().length()==1)
	            {
	                alpha_name.setVisibility(View.VISIBLE);
	            	alpha_name.setText(item.getPinyin());
	            	loContent.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
	            }else if (item.getPinyin().equals("newFriend_aa")) {
                    loContent.setVisibility(View.VISIBLE);
                    alpha_name.setVisibility(View.GONE);
                    tvConstant.setVisibility(View.GONE);
                    tvTitle.setText(item.getUserName());
                    // Text size is set in both content branches, 16 here and 14 for ordinary
                    // friends, because recycled rows keep the last size.
                    tvTitle.setTextSize(16);
                    ivItemIcon.setImageResource(R.drawable.icon_p3_xinyou);
                    int count = MyUtil.getIntFromString(item.getUserPhone());
                    if ( count>0) {
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(Integer.toString(count));
                    }else{
                        tvTip.setVisibility(View.GONE);
                    }
                }
	            else{
	            	loContent.setVisibility(View.VISIBLE);
                    tvConstant.setVisibility(View.VISIBLE);
	                alpha_name.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
	                String name 	= item.getUserName();
                    tvTitle.setTextSize(14);
	            	tvTitle.setText(name);
	                tvConstant.setText(item.getUserPhone());
	                try{
		                // Example: user index 1500 gives group 1 and a URL ending in
		                // group1/user1500/photo.png@80h followed by timeString. Any exception in
		                // this block is swallowed, such as a non-numeric index or a context that
		                // is not a MyBaseFragmentActivity, and the icon is left as it was.
		                int ID     		= Integer.valueOf(item.getUserIdx());
		                int GroupID 	= ID/1000;              //被分到哪个组中，从0开始
		                String url 		= MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID)
		                		+ "/user" + String.valueOf(item.getUserIdx()) + "/photo.png"+"@80h";
		                url = url + timeString;
		                //redisplay the image 
		                ((MyBaseFragmentActivity)mContext).imageLoader.displayImage(url, ivItemIcon, ((MyBaseFragmentActivity)mContext).optionsPortrait);
	                }catch(Exception e)
	                {
	                	
	                }
	            }
        	}
        }
        return v;
    }
    
    @Override
    public int getPositionForSection(int section)
    {
        int bottom;
        // Goes from the requested section down to 0 and returns the first item whose leading
        // character matches. At 0 the character is compared with the digits 0 to 9; if nothing
        // matches, the result is 0.
        for (int i=section;i>=0;i--)
        {
            bottom = getCount();
            for (int j=0;j<bottom;j++)
            {
                String pinyin = ((ItemFriend)arrListItem.get(j)).getPinyin();
            	// The catch wraps each item, so an empty pinyin, where charAt throws, skips only
            	// that item. The cast above sits outside the try.
            	try{
	                if (i == 0)
	                {
	                    for (int ii = 0 ; ii <= 9 ; ii++)
	                    {
	                        
	                        if (StringMatcher.match(String.valueOf(pinyin.charAt(0)), String.valueOf(ii))) {
	                            return j;
	                        }
	                    }
	                }

	                else 
	                {
	                	if (StringMatcher.match(String.valueOf(pinyin.charAt(0)), String.valueOf(mSections.charAt(i)))) {
	                		return j;
	                	}
	                }
            	}catch(Exception e)
            	{}

            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns a fresh array of 26 one-letter strings, A to Z.
        String[] sections = new String[mSections.length()];   // 26个字母
        for (int i=0;i < mSections.length();i++)
            sections[i] = String.valueOf(mSections.charAt(i));   //搜索键盘上的字牌
        return sections;
    }
}
