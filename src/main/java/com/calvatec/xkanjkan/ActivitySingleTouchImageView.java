/*
 * Shows a TouchImageView under a title chosen from the "index" intent extra. onCreate reads the
 * extras, turning a missing extra into "", then initView sets up the header and maps index 0–3 to
 * a title. The back button finishes the activity.
 */
package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.star.touchgallery.TouchImageView;

/**
 *  查看大图的页面
 */
public class ActivitySingleTouchImageView extends MyBaseActivity {
	
	/**
	 * Values of index; each one selects its matching title in initView.
	 */
	public static final int STATUS_MULJIB_NONGPO = 0;//물집 농포, 0
	public static final int STATUS_HONGBAN = 1;//홍반, 1
	public static final int STATUS_HONGBAN_NONGPO = 2;//홍반 농포, 2
	public static final int STATUS_HONGBAN_MULJIB = 3;//홍반 물집, 3
	
	private TouchImageView image;
	 /** 어느 그림의 확대인지 */
	String index = "";
	String DiseaseNum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_touchimageview);
		image = (TouchImageView) findViewById(R.id.img);
		// A missing extra becomes "" so the equals check in initView cannot meet null.
		index = (getIntent().getStringExtra("index")==null)?"":getIntent().getStringExtra("index");
		DiseaseNum = (getIntent().getStringExtra("DiseaseNum")==null)?"":getIntent().getStringExtra("DiseaseNum");
		initView();
		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			@Override
			public void onMove() {
			}
		});
	}

	private void initView() {
		((TextView)findViewById(R.id.tvTitle)).setText("");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		TextView tvTitleKSW = (TextView)findViewById(R.id.tvTitle);
		tvTitleKSW.setText("");
		tvTitleKSW.setVisibility(View.VISIBLE);
		// An empty index leaves the title blank, a non-numeric one makes Integer.valueOf throw
		// NumberFormatException, and numbers outside 0–3 leave the title blank.
		if(!index.equals("")){
			switch (Integer.valueOf(index)) {
			case STATUS_MULJIB_NONGPO:// 0
				tvTitleKSW.setText("水泡 脓包");
				break;
			case STATUS_HONGBAN:// 1
				tvTitleKSW.setText("红斑");
				break;
			case STATUS_HONGBAN_NONGPO:// 2
				tvTitleKSW.setText("红斑 脓包");
				break;
			case STATUS_HONGBAN_MULJIB:// 3
				tvTitleKSW.setText("红斑 水泡");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
