/*
 * Three-column area picker that narrows a province to a city and then a district, and hands the
 * chosen names back to the caller. Provinces load once in onCreate from MyGlobal.getCitys(0). Each
 * tap refills the column to its right from getCitys(parent areaIdx) and clears any column further
 * right. A city tagged -200 ends the pick right away with its name alone. A district tap joins the
 * three selected names and either stores them in myglobal.tmpAddr and opens ActivityAddAddress
 * (openType "NEW"), or returns them as the "addressStr" result.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.star.item.ItemCity;
import com.selrivo.MyGlobal;

import java.util.ArrayList;

public class ActivityCitySelect extends MyBaseActivity implements View.OnClickListener {
	String infoAddres = "";
	
	/**
	 * Read from the "openType" intent extra, with null mapped to an empty string so the equals
	 * check in the district handler cannot throw; only "NEW" changes what a district tap does.
	 */
	private String openType ="";
	
	private ListView lvProv = null;
	private ItemAdapter adpProv = null;
	
	private ListView lvCity = null;
	private ItemAdapter adpCity = null;
	
	private ListView lvQu= null;
	private ItemAdapter adpQu = null;
	
	/**
	 * These three lists back the adapters by reference, so they are only changed in place
	 * (clear/addAll) and each change is followed by notifyDataSetChanged on the matching adapter.
	 */
	private ArrayList<ItemCity> arrayAreaProv = new ArrayList<ItemCity>();
	private ArrayList<ItemCity> arrayAreaCity = new ArrayList<ItemCity>();
	private ArrayList<ItemCity> arrayAreaQu = new ArrayList<ItemCity>();
	
	/**
	 * Turned into hot-city entries in onCreate, each tagged with area index -200; they appear in
	 * the city column when the province tagged -100 is tapped.
	 */
	private String[] arrTmp = new String[] {"上海", "北京", "广州", "深圳", "武汉", "天津", "西安", "南京", "杭州", "成都", "重庆", "宁波","厦门","长沙","大连","珠海","武昌","安吉","株洲"};
	private ArrayList<ItemCity> arrayHotCity = new ArrayList<ItemCity>();
	
	/**
	 * Detached copies of the current pick in each column, with isSelected forced to false; their
	 * areaName values are concatenated into the final address.
	 */
	private ItemCity selProvItem = new ItemCity(); 
	private ItemCity selCityItem = new ItemCity();
	private ItemCity selQuItem = new ItemCity();
	
	/**
	 * Column identifiers passed to setSelectedItem to choose which list and which selection copy
	 * to update.
	 */
	private static final int TYPE_STATE_PROV = 0;
	private static final int TYPE_STATE_CITY = 1;
	private static final int TYPE_STATE_QU = 2;
	
	/**
	 * The current-location tap looks this up only when it is neither empty nor the placeholder
	 * text checked in onClick.
	 */
	private String posAddress ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_select);
		
		Intent oldIntetn = getIntent();
		if (oldIntetn != null) {
			openType = oldIntetn.getStringExtra("openType") == null?"": oldIntetn.getStringExtra("openType");
		}

		// initView must run before the data loading below, because it creates adpProv, adpCity and
		// adpQu; calling notifyDataSetChanged before that would throw a NullPointerException.
		initMyHeader();
		initEventhandler();
		initView();
		
		// 热门城市
		ItemCity tmpInfo;
		for ( int i = 0 ; i < arrTmp.length ; i++)
		{
			tmpInfo = new ItemCity();
			tmpInfo.setAreaIdx(-200);
			tmpInfo.setAreaName(arrTmp[i]);
			arrayHotCity.add(tmpInfo);
		}
		
		// 省份
		arrayAreaProv.clear();
		// Parent index 0 selects the top-level provinces.
		arrayAreaProv.addAll(MyGlobal.getCitys(0));
		adpProv.notifyDataSetChanged();
		
		//城市
		arrayAreaCity.clear();
		adpCity.notifyDataSetChanged();
		
		// 区县
		arrayAreaQu.clear();
		// The district column starts empty, and its row stays hidden until a non-hot city is
		// chosen.
		adpQu.notifyDataSetChanged();
		
		((LinearLayout)findViewById(R.id.li_line_two)).setVisibility(View.GONE);
	}
	
	private void initMyHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("选择区域");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only four fixed hot-city shortcuts are wired here; their names are hardcoded in onClick, not
	 * taken from arrTmp.
	 */
	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(ActivityCitySelect.this);
		findViewById(R.id.lytCrntPlace).setOnClickListener(ActivityCitySelect.this);
		
		findViewById(R.id.hot_tv1).setOnClickListener(ActivityCitySelect.this);
		findViewById(R.id.hot_tv2).setOnClickListener(ActivityCitySelect.this);
		findViewById(R.id.hot_tv3).setOnClickListener(ActivityCitySelect.this);
		findViewById(R.id.hot_tv4).setOnClickListener(ActivityCitySelect.this);
		
	}

	private void initView() {
		adpProv = new ItemAdapter(arrayAreaProv);
		lvProv = (ListView)findViewById(R.id.lv1);
		lvProv.setAdapter(adpProv);
		lvProv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Guard against positions outside the backing list, so setSelectedItem never
				// indexes out of range.
				if ( arg2 < 0 || arg2 >= arrayAreaProv.size()) return;
				
				setSelectedItem(TYPE_STATE_PROV, arg2);
				
				arrayAreaCity.clear();
				// The province entry tagged -100 is a pseudo entry whose children are the prebuilt
				// hot-city list instead of a getCitys lookup.
				if(arrayAreaProv.get(arg2).getAreaIdx() == -100){
					arrayAreaCity.addAll(arrayHotCity);
				}else{
					arrayAreaCity.addAll(MyGlobal.getCitys(arrayAreaProv.get(arg2).areaIdx));
				}
				adpCity.notifyDataSetChanged();
				
				// A new province makes any earlier district list stale, so it is emptied and its
				// row hidden.
				arrayAreaQu.clear();
				adpQu.notifyDataSetChanged();
				
				((LinearLayout)findViewById(R.id.li_line_two)).setVisibility(View.GONE);
			}
		});
		
		adpCity = new ItemAdapter(arrayAreaCity);
		lvCity = (ListView)findViewById(R.id.lv2);
		lvCity.setAdapter(adpCity);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if ( arg2 < 0 || arg2 >= arrayAreaCity.size()) return;
				
				setSelectedItem(TYPE_STATE_CITY, arg2);
				//如果是选择快捷入口，直接返回相应的城市
				if(selCityItem.getAreaIdx() == -200){
					Intent intent = new Intent();
					intent.putExtra("addressStr", selCityItem.getAreaName());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					arrayAreaQu.clear();
					// Districts are the children of the tapped city's areaIdx.
					arrayAreaQu.addAll(MyGlobal.getCitys(arrayAreaCity.get(arg2).areaIdx));
					adpQu.notifyDataSetChanged();
					((LinearLayout)findViewById(R.id.li_line_two)).setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		adpQu = new ItemAdapter(arrayAreaQu);
		lvQu = (ListView)findViewById(R.id.lv3);
		lvQu.setAdapter(adpQu);
		lvQu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if ( arg2 < 0 || arg2 >= arrayAreaQu.size()) return;
				
				setSelectedItem(TYPE_STATE_QU, arg2);
				
				if (openType.equals("NEW")) {
					
					// The address is the three names joined with no separator; for example,
					// province "A", city "B" and district "C" give "ABC".
					myglobal.tmpAddr = (selProvItem.getAreaName()+selCityItem.getAreaName()+selQuItem.getAreaName());
					
					Intent intent = new Intent(ActivityCitySelect.this, ActivityAddAddress.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent();
					intent.putExtra("addressStr", (selProvItem.getAreaName()+selCityItem.getAreaName()+selQuItem.getAreaName()));
					setResult(RESULT_OK, intent);
				}
				
				// The picker closes in both branches, after either starting the next screen or
				// setting the result.
				finish();
			}
		});
	}
	
	/**
	 * Clears isSelected on every row of the chosen column, marks row nIdx, then copies that row
	 * into the matching selection field. nIdx must be in range, which the click handlers check.
	 * Flags in the other columns are left as they are.
	 */
	private void setSelectedItem(int nType, int nIdx)
	{
		if (nType == TYPE_STATE_PROV) {
			for ( int i = 0 ; i < arrayAreaProv.size() ; i++ )
				arrayAreaProv.get(i).isSelected = false;
			arrayAreaProv.get(nIdx).isSelected = true;
			adpProv.notifyDataSetChanged();
			
			selProvItem = new ItemCity();
			selProvItem.areaIdx = arrayAreaProv.get(nIdx).areaIdx;
			selProvItem.areaName = arrayAreaProv.get(nIdx).areaName;
			selProvItem.parentIdx = arrayAreaProv.get(nIdx).parentIdx;
			selProvItem.isSelected = false;
			
		} else if (nType == TYPE_STATE_CITY) {
			for ( int i = 0 ; i < arrayAreaCity.size() ; i++ )
				arrayAreaCity.get(i).isSelected = false;
			arrayAreaCity.get(nIdx).isSelected = true;
			selCityItem = new ItemCity();
			selCityItem.areaIdx = arrayAreaCity.get(nIdx).areaIdx;
			selCityItem.areaName = arrayAreaCity.get(nIdx).areaName;
			selCityItem.parentIdx = arrayAreaCity.get(nIdx).parentIdx;
			selCityItem.isSelected = false;
			
			adpCity.notifyDataSetChanged();
			
		}else if (nType == TYPE_STATE_QU) {
			for ( int i = 0 ; i < arrayAreaQu.size() ; i++ )
				arrayAreaQu.get(i).isSelected = false;
			arrayAreaQu.get(nIdx).isSelected = true;
			selQuItem = new ItemCity();
			selQuItem.areaIdx = arrayAreaQu.get(nIdx).areaIdx;
			selQuItem.areaName = arrayAreaQu.get(nIdx).areaName;
			selQuItem.parentIdx = arrayAreaQu.get(nIdx).parentIdx;
			selQuItem.isSelected = false;
			adpQu.notifyDataSetChanged();
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Back returns a cancel with no data.
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.lytCrntPlace:
		    try {
                // Any exception from the lookup or the reselection is swallowed, so a failed match
                // just leaves the columns unchanged.
                if (!((posAddress.equals("")) || (posAddress.equals("未确定")))) {
                	ItemCity crntCity = getCityInfo(posAddress);
                	setSelectState(crntCity);
                }		    	
		    }
		    catch (Exception ex) {
		    	
		    }
			break;
		// Each hot shortcut returns a fixed name and finishes without touching the columns.
		case R.id.hot_tv1:
			Intent intents = new Intent();
		    intents.putExtra("addressStr", "杭州");
		    setResult(RESULT_OK, intents);
			finish();
			break;
		case R.id.hot_tv2:
			Intent iten = new Intent();
			iten.putExtra("addressStr", "北京");
		    setResult(RESULT_OK, iten);
			finish();
			break;
		case R.id.hot_tv3:
			Intent itens = new Intent();
			itens.putExtra("addressStr", "上海");
		    setResult(RESULT_OK, itens);
			finish();
			break;
		case R.id.hot_tv4:
			Intent itenss = new Intent();
			itenss.putExtra("addressStr", "深圳");
		    setResult(RESULT_OK, itenss);
			finish();
			break;
		}
	}

	/**
	 * Shares the list it is given rather than copying it, so changes to the activity's list show
	 * after notifyDataSetChanged.
	 */
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemCity> items;

		public ItemAdapter( ArrayList<ItemCity> objects) {
			items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemCity getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			AreaNameViewHolder viewHolder;

			// Inflates the row and caches its child views in a holder only when there is no
			// recycled view; recycled rows reuse the holder stored in the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_city_area, null);
				viewHolder = new AreaNameViewHolder();
				viewHolder.lytBack = (LinearLayout)v.findViewById(R.id.lytBack);
				viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);
				viewHolder.line = (LinearLayout) v.findViewById(R.id.line);
				v.setTag(viewHolder);
			} else {
				viewHolder = (AreaNameViewHolder) v.getTag();
			}

			ItemCity item = items.get(position);
			if (item != null) {
				
				viewHolder.tvName.setText(item.areaName);
				
				// Both branches set background, text colour and indicator visibility, because a
				// recycled row keeps whatever state its previous item left.
				if(item.isSelected){
					viewHolder.lytBack.setBackgroundColor(getResources().getColor(R.color.white));
					viewHolder.tvName.setTextColor(getResources().getColor(R.color.app_color_last));
					viewHolder.line.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lytBack.setBackgroundColor(getResources().getColor(R.color.gray));
					viewHolder.tvName.setTextColor(getResources().getColor(R.color.gray33));
					viewHolder.line.setVisibility(View.GONE);
				}
			} else {
				v = null;
			}

			return v;
		}

	}

	public class AreaNameViewHolder {
		LinearLayout lytBack = null;
		TextView tvName = null;
		LinearLayout line = null;
	}
	
	// 按区域名在本地地区表中查找区域信息
	private ItemCity getCityInfo(String cityName) {
		// Default result with index 0, parent 0 and an empty name, returned when nothing matches.
		ItemCity retVal = new ItemCity();
		retVal.setAreaIdx(0);
		retVal.setAreaName("");
		retVal.setParentIdx(0);
		Cursor cursor;
		String sqlstr = "";
		
		// Single quotes are doubled so the name fits inside the SQL string literal; for example,
		// O'X becomes 'O''X'.
		sqlstr = "SELECT * FROM tb_area WHERE areaName='" + cityName.replace("'", "''") + "'";
		cursor = myglobal.dbAdp.execQuery(sqlstr);
		if ((cursor == null)  || (cursor.getCount() == 0)) {
			try {
				cursor.close();
			}
			catch (Exception ex) {
				
			}
			return retVal;
		}
		
		// Only the first matching row is read; any further rows with the same name are ignored.
		if (cursor.moveToNext()) {
			retVal.setAreaIdx(cursor.getLong(cursor.getColumnIndex("areaIdx")));
			retVal.setParentIdx(cursor.getLong(cursor.getColumnIndex("parentIdx")));
			retVal.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
		}
		
		cursor.close();
		
		return retVal;
	}
	
	/**
	 * A parent index of 0 is taken to mean a province: it is highlighted and its cities are
	 * loaded. Otherwise the entry is taken to be a city: its parent province is highlighted, the
	 * province's cities are loaded, and the matching city is highlighted with its districts shown.
	 * When no province matches, only the province flags are cleared.
	 */
	private void setSelectState(ItemCity crntCity) 
	{
		try {
			/*
			1. province 만 있는 경우
			2. province,city 있는 경우
			*/
			
			for (int i=0; i < arrayAreaProv.size(); i++) arrayAreaProv.get(i).setSelected(false);
			
			int i, j;
			if (crntCity.getParentIdx() == 0) // 1. province 만 있는 경우
			{
				for (i = 0; i < arrayAreaProv.size(); i++) 
				{
					if (arrayAreaProv.get(i).getAreaIdx() == crntCity.getAreaIdx()) 
					{
						selProvItem = new ItemCity();
						selProvItem.areaIdx = arrayAreaProv.get(i).areaIdx;
						selProvItem.areaName = arrayAreaProv.get(i).areaName;
						selProvItem.parentIdx = arrayAreaProv.get(i).parentIdx;
						arrayAreaProv.get(i).setSelected(true);
						
						arrayAreaCity.clear();
						arrayAreaCity.addAll(MyGlobal.getCitys(crntCity.getAreaIdx()));
						
						adpProv.notifyDataSetChanged();
						adpCity.notifyDataSetChanged();
						// setSelection scrolls the province list so the matched row is in view.
						lvProv.setSelection(i);		
						break;
					}
				}
			
				return;
			}
			
			// 2. province,city 있는 경우
			for (i = 0; i < arrayAreaProv.size(); i++) 
			{
				if (arrayAreaProv.get(i).getAreaIdx() == crntCity.getParentIdx()) 
				{
					selProvItem = new ItemCity();
					selProvItem.areaIdx = arrayAreaProv.get(i).areaIdx;
					selProvItem.areaName = arrayAreaProv.get(i).areaName;
					selProvItem.parentIdx = arrayAreaProv.get(i).parentIdx;
					arrayAreaProv.get(i).setSelected(true);
					
					adpProv.notifyDataSetChanged();
					lvProv.setSelection(i);		
									
					arrayAreaCity.clear();
					// The city list is refilled from the parent province before the city is
					// searched, so j indexes the fresh list.
					arrayAreaCity.addAll(MyGlobal.getCitys(crntCity.getParentIdx()));
					
					for (j = 0; j < arrayAreaCity.size(); j++) 
					{
						if (arrayAreaCity.get(j).getAreaIdx() == crntCity.getAreaIdx()) 
						{
							selCityItem = new ItemCity();
							
							selCityItem.areaIdx = arrayAreaCity.get(j).areaIdx;
							selCityItem.areaName = arrayAreaCity.get(j).areaName;
							selCityItem.parentIdx = arrayAreaCity.get(j).parentIdx;
							arrayAreaCity.get(j).setSelected(true);	
							
							adpCity.notifyDataSetChanged();
							
							arrayAreaQu.clear();
							arrayAreaQu.addAll(MyGlobal.getCitys(crntCity.getAreaIdx()));
							adpQu.notifyDataSetChanged();
							
							lvCity.setSelection(j);		
							((LinearLayout)findViewById(R.id.li_line_two)).setVisibility(View.VISIBLE);
							// If no city in the province matches, the loop ends with the province
							// highlighted and its cities listed, but no district row shown.
							return;
						}
					}
				}
			}
			
		}
        catch (Exception ex) {

        }
	}	
}
