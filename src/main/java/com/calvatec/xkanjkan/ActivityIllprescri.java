/*
 * Shows the drug entries passed in with the intent, split by drug type into three lists, and lets
 * the user edit a prescription description and attach photos from the camera or gallery in a grid.
 * On save, commit uploads each local photo and appends a generated file name to img. mHandler
 * routes each upload message (type 1111) to imporcUpload, which posts the JSON record (type 31)
 * once the last expected upload has reported. The type 31 reply returns the description and img to
 * the caller. arrayPhotoName, img and the two counters are the state these steps share.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.FileInfo;
import com.star.item.ItemPrescriptionList;
import com.selrivo.JImageUtil;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.crop.ImageUtil;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.widget.ExpandableHeightGridView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONValue;

public class ActivityIllprescri extends MyBaseActivity {
	/**
	 * Request codes matched in onActivityResult; the choice-dialog result there uses the literal
	 * 421 instead of a constant.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 34;
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it with the intent's
	 * list before initView reads it.
	 */
	private static ArrayList<ItemPrescriptionList> arrayPrescription = new ArrayList<ItemPrescriptionList>();
	private ExpandableHeightGridView gvGrid;
	private File mSrcFile = null;
	private File mDestFile = null;
	private GridAdapter adapter = null;
	/**
	 * Backs the photo grid: paths starting with "http" are treated as already on the server, any
	 * other path as a local file that commit must upload.
	 */
	private ArrayList<FileInfo> arrayPhotoName = new ArrayList<FileInfo>();
	/**
	 * Filled by initView with the entries whose drug type is "1", "2" or "3" respectively.
	 */
	private ArrayList<ItemPrescriptionList> arrayPrescription1 = new ArrayList<ItemPrescriptionList>();
	private ArrayList<ItemPrescriptionList> arrayPrescription2 = new ArrayList<ItemPrescriptionList>();
	private ArrayList<ItemPrescriptionList> arrayPrescription3 = new ArrayList<ItemPrescriptionList>();
	private ListView listView1 = null;
	private ListView listView2 = null;
	private ListView listView3 = null;
	ArrayList<String> picUrlArr = new ArrayList<String>();
	private String prescDesc = "";
	/**
	 * Sent as treatIdx in every record posted with request type 31.
	 */
	private long treatIdx = 0;
	/**
	 * File names sent as prescriptionImages: it starts as the intent's imgArray and commit appends
	 * one name per local photo it uploads.
	 */
	private ArrayList<String> img = new ArrayList<String>();
	/**
	 * Trimmed description captured by commit and reused by every later post, including the one
	 * imporcUpload sends.
	 */
	private String content = "";
	private GridAdapterView adapterView1 = null;
	private GridAdapterView adapterView2 = null;
	private GridAdapterView adapterView3 = null;
	/**
	 * Number of local photos the current commit expects upload messages for; picCount counts those
	 * messages as imporcUpload receives them.
	 */
	private int uploadedPicCount = 0;
	private int picCount = 0;
	private EditText prescriEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illprescri);
		// The caller must supply these extras; a missing treatIdx fails when it is unboxed to
		// long.
		prescDesc = this.getIntent().getExtras().getString("prescDesc");
		treatIdx = (Long) (this.getIntent().getExtras().get("treatIdx"));
		img = this.getIntent().getExtras().getStringArrayList("imgArray");
		arrayPrescription = (ArrayList<ItemPrescriptionList>) this
				.getIntent().getExtras().get("arrayPrescription");

		// Order matters: initView needs arrayPrescription, initEventHandler creates prescriEdit
		// and the photo grid that commit and addFile use, and mSrcFile must exist before
		// takePicture.
		initView();
		initEventHandler();
		createNewSrcFile();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			// Closes the wait dialog 200 ms later rather than at once.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (waitDlg != null)
						waitDlg.dismiss();// 隐藏进度条
				}
			}, 200);

			setThread_flag(false);
			switch (type) {
			// Only state 1 moves the upload count forward; a type 1111 message with any other
			// state is ignored.
			case 1111:
				if (1 == state) {
					imporcUpload();
				}

				break;

			case 31:
				// A 1000 state with myglobal.status_Flag set returns the trimmed text and img to
				// the caller; any other outcome shows a toast and keeps the screen open.
				if (state == 1000) {
					if (myglobal.status_Flag) {
						Intent intent = new Intent();
						intent.putExtra("prescDesc", prescriEdit.getText()
								.toString().trim());
						intent.putStringArrayListExtra("imgArray", img);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toa("提交失败 请重试", Toast.LENGTH_LONG);
					}
				} else {
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;

			}
		}

	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Result code 11 with no data tells the caller that nothing was saved.
			setResult(11);
			finish();
			break;
		case R.id.ill_add:
			openGallery();
			break;
		case R.id.tvOption:
			commit();
			// Covers the case where commit showed the progress dialog but queued no upload, e.g.
			// every photo already starts with "http" or every upload threw: no type 1111 message
			// will arrive, so the record is posted here.
			if (uploadedPicCount == 0 && prog != null && prog.isShowing()) {
				if (prog != null)
					prog.dismiss();
				MyHttpConnection con = new MyHttpConnection();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("prescriptionImages", img);
				map.put("prescDesc", content);
				map.put("treatIdx", treatIdx);
				RequestParams params = new RequestParams();
				params.put("treatRecordJson", JSONValue.toJSONString(map));
				con.post(this, 31, params, mHandler);
			}

			break;

		}

	}

	private void initView() {
		// Without drug entries the whole drugs section is hidden and the three list views are
		// never looked up.
		if (arrayPrescription.size() < 1) {
			findViewById(R.id.drugsLayout).setVisibility(View.GONE);
		} else {
			listView1 = (ListView) findViewById(R.id.medicine1);
			listView2 = (ListView) findViewById(R.id.medicine2);
			listView3 = (ListView) findViewById(R.id.medicine3);

			listView1.setDivider(new ColorDrawable(0xFF000000));
			listView1.setDividerHeight(1);
			listView2.setDivider(new ColorDrawable(0xFF000000));
			listView2.setDividerHeight(1);
			listView3.setDivider(new ColorDrawable(0xFF000000));
			listView3.setDividerHeight(1);

			// An entry whose drug type is not "1", "2" or "3" lands in none of the lists and is
			// not shown.
			for (int i = 0; i < arrayPrescription.size(); i++) {
				if (arrayPrescription.get(i).getDrugType().equals("1")) {
					arrayPrescription1.add(arrayPrescription.get(i));
				}
				if (arrayPrescription.get(i).getDrugType().equals("2")) {
					arrayPrescription2.add(arrayPrescription.get(i));
				}
				if (arrayPrescription.get(i).getDrugType().equals("3")) {
					arrayPrescription3.add(arrayPrescription.get(i));
				}
			}

			// The row count is fixed at construction; GridAdapterView.getCount returns it rather
			// than the list size.
			adapterView1 = new GridAdapterView(arrayPrescription1,
					arrayPrescription1.size());

			adapterView2 = new GridAdapterView(arrayPrescription2,
					arrayPrescription2.size());

			adapterView3 = new GridAdapterView(arrayPrescription3,
					arrayPrescription3.size());
			if (arrayPrescription1.size() >= 1) {
				findViewById(R.id.medicine1Layout).setVisibility(View.VISIBLE);
				listView1.setAdapter(adapterView1);
				setListViewHeightBasedOnChildren(listView1);
				adapterView1.notifyDataSetChanged();
			}
			if (arrayPrescription2.size() >= 1) {
				findViewById(R.id.medicine2Layout).setVisibility(View.VISIBLE);
				listView2.setAdapter(adapterView2);
				setListViewHeightBasedOnChildren(listView2);
				adapterView2.notifyDataSetChanged();
			}
			if (arrayPrescription3.size() >= 1) {
				findViewById(R.id.medicine3Layout).setVisibility(View.VISIBLE);
				listView3.setAdapter(adapterView3);
				setListViewHeightBasedOnChildren(listView3);
				adapterView3.notifyDataSetChanged();
			}
		}

	}

	private void commit() {

		// The check uses the untrimmed length, so " a" (length 2) passes and is then stored as
		// "a".
		if (prescriEdit.getText().length() < 2) {
			Toa("内容描述过短", Toast.LENGTH_LONG);
			return;
		} else {
			content = prescriEdit.getText().toString().trim();
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// With no photos the record is posted at once and carries no prescriptionImages key.
		if (arrayPhotoName == null || arrayPhotoName.size() == 0) {
			/** 如果图片数量为0则不需要访问服务器上传图片了 */

			MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("prescDesc", content);
			map.put("treatIdx", treatIdx);
			RequestParams params = new RequestParams();
			params.put("treatRecordJson", JSONValue.toJSONString(map));
			con.post(this, 31, params, mHandler);
			return;
		}

		prog = ProgressDialog.show(this, "", "上传中。。。请稍等!", true);
		prog.setCancelable(true);
		uploadedPicCount = 0;
		picCount = 0;
		// Counts local photos; the four-character prefix test needs every path to be at least four
		// characters long. Example: two "http" entries and one local file give uploadedPicCount 1,
		// and the trimming below keeps only the first two names in img.
		for (int i = 0; i < arrayPhotoName.size(); i++) {
			if (!arrayPhotoName.get(i).getFilePath().substring(0, 4)
					.equals("http"))
				uploadedPicCount++;
		}
		// Names added by an earlier attempt are dropped, so each local file is named once.
		while (img.size() > arrayPhotoName.size() - uploadedPicCount)
			img.remove(img.size() - 1);

		// Each local file gets the current millisecond time followed by its index i, so a time of
		// 123 and i=2 yield "1232.png"; the index keeps names from one pass distinct.
		for (int i = 0; i < arrayPhotoName.size(); i++) {
			if (!arrayPhotoName.get(i).getFilePath().substring(0, 4)
					.equals("http")) {
				String filePath = arrayPhotoName.get(i).getFilePath();
				String aliyunFileName = String.valueOf(System
						.currentTimeMillis()) + i + ".png";
				img.add(aliyunFileName);

				try {
					doUploadFile(BUCKET_NAME, aliyunFileName, filePath,
							"BL_PIC", mHandler);
				} catch (Exception e) {
					// A file whose upload throws is dropped from both the expected count and img,
					// so imporcUpload waits for one message fewer.
					uploadedPicCount--;
					img.remove(aliyunFileName);
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Called once per successful upload message: the first uploadedPicCount-1 calls only raise
	 * picCount, the next one posts. With three uploads, calls one and two take picCount to 1 and
	 * 2; on call three 2 < 2 fails and the record is sent.
	 */
	public void imporcUpload() {
		if (picCount < uploadedPicCount - 1) {
			picCount++;
		} else {
			// prog is the dialog commit showed before queueing uploads, so this branch relies on
			// commit having run first.
			prog.dismiss();
			MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("prescriptionImages", img);
			map.put("prescDesc", content);
			map.put("treatIdx", treatIdx);
			RequestParams params = new RequestParams();
			params.put("treatRecordJson", JSONValue.toJSONString(map));
			con.post(this, 31, params, mHandler);
		}
	}

	/*
	 * 下面是处理图片九宫格
	 */
	private void initEventHandler() {
		gvGrid = (ExpandableHeightGridView) findViewById(R.id.gvGrid);
		// The adapter wraps arrayPhotoName itself, so adding or removing entries in that list
		// changes the grid after notifyDataSetChanged.
		adapter = new GridAdapter(arrayPhotoName);
		gvGrid.setAdapter(adapter);


		// Names from the intent become the first grid entries, in the same order as img, which the
		// delete handler relies on when removing by index.
		if (img != null) {
			for (int i = 0; i < img.size(); i++) {
				addFile(img.get(i).toString(), "image");
			}
		}

		gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				int size = arrayPhotoName.size() + 1;
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("用药及处方");

		findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
		TextView tvTitles = (TextView) findViewById(R.id.tvOption);
		tvTitles.setTextColor(0xFFffffff);
		tvTitles.setText("保存");

		prescriEdit = (EditText) findViewById(R.id.illContent);
		prescriEdit.setText(prescDesc);

		// onClick handles these three view ids.
		findViewById(R.id.tvOption).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.ill_add).setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filePath = "";
		
		// Cancelled or failed results are ignored for every request code, including the 421 choice
		// dialog.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
				// The picked image is copied to the cache temp folder under a new random name, the
				// same path createNewDstFile gave mDestFile; it is added to the grid only if
				// compressImage returns true.
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				String fileName = UUID.randomUUID().toString() + ".png";
				createNewDstFile(fileName);
				ImageUtil.copyToFile(inputStream,
						MyGlobal.cache_path + "temp/" + fileName);
				
				boolean ret = compressImage(new File(mDestFile.getPath()));//压缩
				if(ret){
					addFile(mDestFile.getPath(), "image");
				}else{
					Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Log.e("", "Error while creating temp file", e);
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:
			Bitmap mBitmap;
			try {

				String fileName = UUID.randomUUID().toString() + ".png";
				createNewDstFile(fileName);

				// The camera wrote to mSrcFile; a nonzero rotation degree saves a rotated bitmap,
				// otherwise the file is copied unchanged, and either way the result lands at
				// mDestFile's path.
				int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
				if (degree != 0) {
					mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
					Util.saveBitmap2file(mBitmap,
							MyGlobal.cache_path + "temp/" + fileName);
				} else {
					Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "temp/"
							+ fileName);
				}
				
				boolean ret = compressImage(new File(mDestFile.getPath()));
				if(ret){
					addFile(mDestFile.getPath(), "image");
				}else{
					Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Log.e("", "Error while creating temp file", e);
			}
			break;
		/** 裁剪 */
		case REQUEST_CODE_CROP_IMAGE:
			// The cropped file path arrives in the "image-path" extra; a null path adds nothing.
			filePath = data.getStringExtra("image-path");
			if (filePath != null) {
				boolean ret = compressImage(new File(filePath));
				if(ret){
					addFile(filePath, "image");
				}else{
					Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		/** 下面是打开通用窗口的回馈值处理 */
		case 421: // 用户在dialog中的选择
			// Choice 1000 opens the camera, 1001 the gallery; any other value, including the
			// default 0, does nothing.
			int selected = data.getIntExtra("selected", 0);
			if (selected == 1000) {
				takePicture();
			} else if (selected == 1001) {
				openGallery();
			}
			break;
		}
	}

	/** 添加九宫格 */
	private void addFile(String srcPath, String fileType) {
		// Appends one grid entry; re-setting the adapter and notifying redraws the grid with the
		// added cell.
		FileInfo info = new FileInfo();
		info.filePath = srcPath;
		info.fileType = fileType;

		arrayPhotoName.add(info);
		gvGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 创建一个临时保存原始图片的文件
	 * 
	 * @param filePath
	 */
	private void createNewDstFile(String filePath) {
		// The copy steps in onActivityResult build the same path by string concatenation, so this
		// must be called with the same name first and both must stay in sync.
		mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
	}

	private void takePicture() {

		// Output goes to mSrcFile when external storage is mounted, otherwise to the internal
		// content provider; with no camera app the ActivityNotFoundException is swallowed and
		// nothing happens.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Runs once per instance and uses a fixed file name, so each capture overwrites the previous
	 * one.
	 */
	private void createNewSrcFile() {
		if (mSrcFile != null)
			return;
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mSrcFile = new File(Environment.getExternalStorageDirectory(),
					"yisheng_temp.jpg");
		} else {
			mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
		}
	}

	/**
	 * Read-only rows for one drug list; getCount returns tio, the size given at construction.
	 */
	public class GridAdapterView extends BaseAdapter {
		ArrayList<ItemPrescriptionList> mDate = new ArrayList<ItemPrescriptionList>();
		int tio = 0;

		public GridAdapterView(ArrayList<ItemPrescriptionList> object, int tip) {
			mDate = object;
			tio = tip;
		}

		@Override
		public int getCount() {
			return tio;
		}

		@Override
		public Object getItem(int position) {
			return mDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView through its ViewHo tag, inflating and tagging a new row only when
			// none is given; all six fields are set on every call, so a reused row shows no stale
			// data.
			final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = convertView;
			ViewHo holder;
			if (v != null) {
				holder = (ViewHo) v.getTag();
			} else {
				v = vi.inflate(R.layout.grid_item_medicine, null);
				holder = new ViewHo();
				holder.tieshu = (TextView) v.findViewById(R.id.tieshu);
				holder.count = (TextView) v.findViewById(R.id.count);
				holder.drugName = (TextView) v.findViewById(R.id.drugName);
				holder.drugType = (TextView) v.findViewById(R.id.drugType);
				holder.unit = (TextView) v.findViewById(R.id.unit);
				holder.usage = (TextView) v.findViewById(R.id.usage);

				v.setTag(holder);
			}
			holder.tieshu.setText(String.valueOf(mDate.get(position)
					.getTieshu()));
			holder.count.setText(String.valueOf(mDate.get(position).getCount()));
			holder.drugName.setText(String.valueOf(mDate.get(position)
					.getDrugName()));
			holder.drugType.setText(String.valueOf(mDate.get(position)
					.getDrugType()));
			holder.unit.setText(String.valueOf(mDate.get(position).getUnit()));
			holder.usage.setText(String.valueOf(mDate.get(position).getUsage()));
			return v;
		}
	}

	private class ViewHo {
		private TextView tieshu = null;
		private TextView usage = null;
		private TextView unit = null;
		private TextView drugType = null;
		private TextView count = null;
		private TextView drugName = null;
	}

	/**
	 * getCount is one more than the list size; the extra last cell is the add tile.
	 */
	public class GridAdapter extends BaseAdapter {
		private ArrayList<FileInfo> arrListItem = null;

		public GridAdapter(ArrayList<FileInfo> arrItem) {
			arrListItem = arrItem;
		}

		@Override
		public int getCount() {
			return arrListItem.size() + 1;
		}

		@Override
		public FileInfo getItem(int position) {
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = convertView;
			PictureViewHolder holder;
			if (v != null) {
				holder = (PictureViewHolder) v.getTag();
			} else {
				v = vi.inflate(R.layout.grid_item_picture, null);
				holder = new PictureViewHolder();
				/** 下面两个分别是显示图标的ImageView和显示删除按钮的ImageVIew */
				holder.ivItemIcon = (ImageView) v.findViewById(R.id.ivItemIcon);
				holder.ivItemTip = (ImageView) v.findViewById(R.id.ivItemTip);
				v.setTag(holder);
			}

			// 最后一个显示加号图片
			if (position == arrListItem.size()) {
				v = vi.inflate(R.layout.grid_item_picture, null);
				PictureViewHolder newHolder = new PictureViewHolder();
				/** 下面两个分别是显示图标的ImageView和显示删除按钮的ImageVIew */
				newHolder.ivItemIcon = (ImageView) v
						.findViewById(R.id.ivItemIcon);
				newHolder.ivItemTip = (ImageView) v
						.findViewById(R.id.ivItemTip);
				v.setTag(newHolder);
				newHolder.ivItemIcon.setVisibility(View.VISIBLE);
				newHolder.ivItemIcon
						.setImageResource(R.drawable.eltric_item_add);
				newHolder.ivItemTip.setVisibility(View.GONE);
			} else if (position < arrListItem.size()) {
				holder.ivItemIcon.setVisibility(View.VISIBLE);
				FileInfo item = (FileInfo) arrListItem.get(position);
				String URI = item.getFilePath();
				// Remote entries are loaded by URL and local ones through a file URI; mContext
				// must be a UIBaseActivity for these casts.
				if ("http".equals(URI.substring(0, 4)))
					((UIBaseActivity) mContext).imageLoader.displayImage(URI,
							holder.ivItemIcon,
							((UIBaseActivity) mContext).optionsNone1);
				else {
					((UIBaseActivity) mContext).imageLoader.displayImage(
							Uri.fromFile(new File(URI)).toString(),
							holder.ivItemIcon,
							((UIBaseActivity) mContext).optionsNone1);

				}

				// The position is stored as a string tag and read back when the delete button is
				// clicked, so the handler removes the entry the cell shows at that time.
				holder.ivItemIcon.setTag(Integer.toString(position));

				holder.ivItemTip.setVisibility(View.VISIBLE);
				holder.ivItemTip.setTag(Integer.toString(position));
				// 如果删除按钮则执行删除操作
				holder.ivItemTip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the photo and the img name at the same index; the bounds check
						// keeps the index within arrayPhotoName.
						int position = MyUtil.getIntFromString((String) v
								.getTag());
						final FileInfo info = arrListItem.get(position);
						if (position >= 0
								&& position < arrayPhotoName.size()) {
							if (img != null && position < img.size())
								img.remove(position);//把传给服务器的几个文件名也删除
							arrayPhotoName.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			return v;
		}
	}

	public class PictureViewHolder {
		ImageView ivItemIcon;
		ImageView ivItemTip;
	}

}
