/*
 * Shows the groups held in myglobal.arrayFenzuDB as a plain list and hands the chosen group back
 * to the screen that opened it. onCreate sets up the header, attaches FriendTypeAdapter, copies
 * the global list into arrayFenzus, and registers the logout receiver. Tapping a row puts that
 * group's classIdx and className into the launching intent, sets RESULT_OK and finishes. The back
 * button finishes without setting a result.
 */
package com.calvatec.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatec.shequ.items.ItemFenzu;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;

import java.util.ArrayList;

public class SQActivityFenzuList extends MyBaseActivity implements View.OnClickListener {
    private ListView lvCommon;

    private FriendTypeAdapter adapter = null;

    /**
     * Local copy filled once in GetListData; the adapter reads it directly.
     */
    private ArrayList<ItemFenzu> arrayFenzus = new ArrayList<ItemFenzu>();

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    MyBroadcastReceiver closeReceiver;

    /**
     * On the "otheruser_logined" action, ends both the user and doctor sessions and closes the
     * picker.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.yisheng.otheruser_logined")){
                autoLogOut();
                autoDoctorLogOut();
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity);

        InitView();
        InitListView();
        // Must run after InitListView, because GetListData calls notifyDataSetChanged on the
        // adapter that InitListView creates.
        GetListData();

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.otheruser_logined");
        closeReceiver =new MyBroadcastReceiver();
        registerReceiver(closeReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void InitView() {
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        View btnOption = findViewById(R.id.btnOption);
        btnOption.setVisibility(View.INVISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("分组");
    }
    private void InitListView() {
        adapter = new FriendTypeAdapter();

        lvCommon = (ListView) findViewById(R.id.lvCommon);
        lvCommon.setAdapter(adapter);
        lvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Guards against taps on positions outside the list, such as header or footer
                // views.
                if (arrayFenzus != null && position >= 0 && position < arrayFenzus.size()) {
                    // Reuses the intent this activity was started with as the result, so any
                    // extras the caller passed come back along with classIdx and className.
                    Intent it = getIntent();
                    it.putExtra("classIdx", arrayFenzus.get(position).getGroupIdx());
                    it.putExtra("className", arrayFenzus.get(position).getGroupName());
                    setResult(RESULT_OK, it);
                    finish();
                }
            }

        });

    }

    private void GetListData() {
        arrayFenzus.clear();
        // Takes the global groups as they are when the screen opens; later changes to the global
        // list are not picked up here.
        arrayFenzus.addAll(myglobal.arrayFenzuDB);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }
        }
    }

    public class ViewHolder {
        TextView tvTitle = null;
        TextView tvConstant = null;
        ImageView ivArrow = null;
    }

    /**
     * Maps positions one-to-one onto arrayFenzus, using the position itself as the item id.
     */
    public class FriendTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayFenzus.size();
        }

        @Override
        public ItemFenzu getItem(int position) {
            return arrayFenzus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            View v = convertView;
            // Inflates a row only when there is no recycled view; the ViewHolder is kept in the
            // view's tag, so recycled rows skip the findViewById lookups.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_common, null);

                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
                viewHolder.tvConstant = (TextView) v.findViewById(R.id.tvItemContent);
                viewHolder.ivArrow = (ImageView) v.findViewById(R.id.ivItemArrow);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            ItemFenzu item;
            item = arrayFenzus.get(position);
            // A null entry skips binding, so a recycled row keeps whatever text it showed before.
            if (item != null) {
                viewHolder.tvTitle.setText(item.getGroupName());
                // Clears the content and hides the arrow on every bind, because recycled rows may
                // come from layouts where those were set; each row shows only the group name.
                viewHolder.tvConstant.setText("");
                viewHolder.ivArrow.setVisibility(View.GONE);
            }

            return v;

        }
    }
}
