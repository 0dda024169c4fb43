package com.star.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.FileInfo;
import com.selrivo.MyGlobal;

import java.io.File;
import java.util.ArrayList;

public class AdpFiles extends BaseAdapter {
	
	private Context mContext;
    private ArrayList<FileInfo> items;
    private MyGlobal global;
    private int curPlayingIndex = -1;
    public class ViewHolder {
    	LinearLayout secMain = null;
    	ImageView ivMainBack = null;
    }
    public AdpFiles(Context context, ArrayList<FileInfo> objects) {
        this.mContext = context;
        this.items = objects;
        global = (MyGlobal) mContext.getApplicationContext();
    }
    
    @Override
    public int getCount() {
        // One more slot than the list holds, because position items.size() is the extra tile. For
        // example, 3 files give 4 cells, and index 3 is the extra one.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Shifted down by one, so position 0 maps to id -1 and the extra tile's id equals
        // items.size() - 1.
        return position - 1;
    }
    
    @Override
    public Object getItem(int arg0) {
    	return items.get(arg0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder = null;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ls_gv_file, null);
            viewHolder = new ViewHolder();
            viewHolder.secMain      = (LinearLayout)v.findViewById(R.id.secMain);
            viewHolder.ivMainBack   = (ImageView)v.findViewById(R.id.ivMainBack);
            v.setTag(viewHolder);
        } else {
			viewHolder = (ViewHolder) v.getTag();
        }
        
        // When the list is empty, the extra tile is the only cell and its image is hidden.
        // Otherwise it shows the normal grid background.
        if(position == items.size()){
        	//添加按钮
        	if(position != 0){
        		viewHolder.ivMainBack.setVisibility(View.VISIBLE);
        		viewHolder.ivMainBack.setBackgroundResource(R.drawable.img_grid_normal);
        	}else{
        		viewHolder.ivMainBack.setVisibility(View.GONE);
        	}
        }else{
        	//显示背景图片
        	viewHolder.ivMainBack.setVisibility(View.VISIBLE);
        	// A recycled ImageView may still have a pending load for another item. Without
        	// cancelling and clearing it, that image could land on this tile.
        	ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivMainBack);
        	viewHolder.ivMainBack.setImageDrawable(null);
        	FileInfo item = items.get(position);
	        if(item != null){
	        	// Items whose fileType is not "image" keep the cleared, empty ImageView.
	        	if(item.fileType.equals("image")){
	        		if(!item.filePath.startsWith("http://")){
	        			File f = new File(item.filePath);
	        			if(f.exists())
	        				ImageLoader.getInstance().displayImage(Uri.fromFile(f).toString(), viewHolder.ivMainBack);
	        			else
	        				ImageLoader.getInstance().displayImage(MyBaseActivity.TREAT_BUCKET_IMG + item.filePath.toString(), viewHolder.ivMainBack);
	        		}else{
	        			ImageLoader.getInstance().displayImage(item.filePath.toString(), viewHolder.ivMainBack);
	        		}
	        	}
	        }
        }
        
		return v;
    	
    }
    
}
