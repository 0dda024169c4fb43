/*
 * Feeds an alphabetically indexed member picker built from ItemFriend elements. Each row comes
 * from list_item_sel_member and is either a one-letter section header or a member with name,
 * phone, photo and a check image. Each member row passes its check ImageView to the item through
 * setIvCheck and paints it from isSelected, except in the forAddToGroup and forFenzuListView
 * modes, where the check image is hidden. Photos come from the image loader and options of the
 * hosting UIBaseActivity, and the section index scans downward from the requested letter, testing
 * section 0 against digits.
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
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.selrivo.MyGlobal;

import java.util.ArrayList;

import org.selrivo.sort.StringMatcher;

public class SQQunCreateAdapter extends BaseAdapter implements SectionIndexer{
    private ArrayList<?> arrListItem = null;
    MyGlobal myglobal = null;
    private String  mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Context 		mContext    = null;
    /**
     * getView compares this with forAddToGroup and forFenzuListView to decide whether the check
     * image is shown.
     */
    String whyOpen;
    
    
    public SQQunCreateAdapter(Context context, ArrayList<?>  arrItem,String timeStr,String whyOpen)
    {
    	myglobal = (MyGlobal)context.getApplicationContext();
    	mContext = context;
    	arrListItem 	= arrItem;
    	timeString		= timeStr;
    	this.whyOpen    = whyOpen;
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

    String                  timeString;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View        v = null;
    	
    	// A null element gives a null row view.
    	if ( arrListItem.get(position)==null)
    		return v;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps the earlier item's state, so the header and content visibility are
        // set on every bind.
        if (convertView != null)
            v = convertView;
        else 
        	v = vi.inflate(R.layout.list_item_sel_member, null);
        
        if (v!=null)
        {	
        	if (arrListItem.get(position)!=null)
        	{  
        		ItemFriend item 	= (ItemFriend)arrListItem.get(position);
                LinearLayout loContent      = (LinearLayout)v.findViewById(R.id.loContent);  //整个cell的layout
                TextView tvTitle 	= (TextView)v.findViewById(R.id.tvItemTitle);     //昵称
                TextView tvConstant = (TextView)v.findViewById(R.id.tvItemMemberIdx);
                TextView alpha_name	= (TextView)v.findViewById(R.id.alpha_name);

                ImageView ivItemIcon        = (ImageView)v.findViewById(R.id.ivItemIcon);  //头像
                ImageView ivItemCheck       = (ImageView)v.findViewById(R.id.ivItemCheck);

                // 如果是A~Z则显示SectionIndexer索引
                if (item.getPinyin().length()==1)
                {
                	alpha_name.setVisibility(View.VISIBLE);
                	alpha_name.setText(item.getPinyin());
                	loContent.setVisibility(View.GONE);
                }else
                {
                	loContent.setVisibility(View.VISIBLE);
                	alpha_name.setVisibility(View.GONE);
                	
                	String name 	= "";
                	if (item.getUserName().equals(""))
                		name 	= "昵称";
                	else
                		name 	= item.getUserName();
                	
                	tvTitle.setTextSize(14);
                	tvTitle.setText(name);
                    tvConstant.setText(item.getUserPhone());
                    // Integer.valueOf is not guarded here, so a non-numeric user index throws out
                    // of getView. Example: index 1500 gives a URL ending in
                    // group1/user1500/photo.png@80h followed by timeString.
                    int ID     		= Integer.valueOf(item.getUserIdx());
                    int GroupID 	= ID/1000;
                    String url 		= MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID)
                    		+ "/user" + String.valueOf(item.getUserIdx()) + "/photo.png"+"@80h";
                    url = url + timeString;
                    ((UIBaseActivity)mContext).imageLoader.displayImage(url, ivItemIcon, ((UIBaseActivity)mContext).optionsPortrait);
                    // The item keeps this row's check ImageView, so later calls to getIvCheck on
                    // the item reach the image in this row. That image is repainted from
                    // isSelected on every bind.
                    item.setIvCheck(ivItemCheck);   //  选择相应的checkbox
                    ///如果是选择群成员或者分组显示，就不现实checkbox
                    if ( !(whyOpen.equals("forAddToGroup") || whyOpen.equals("forFenzuListView")) )
                    {
                    	if (item.isSelected())
                    		item.getIvCheck().setImageResource(R.drawable.checkbox_on_blue);
                    	else
                    		item.getIvCheck().setImageResource(R.drawable.checkbox_off_blue);
                    }
                    else
                    	item.getIvCheck().setVisibility(View.GONE);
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
                // charAt(0) below needs a non-empty pinyin for every item it scans.
                String pinyin = ((ItemFriend)arrListItem.get(j)).getPinyin();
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
