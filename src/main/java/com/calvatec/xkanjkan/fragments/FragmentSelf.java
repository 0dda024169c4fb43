/*
 * Builds the personal profile tab. It shows either a logged-in panel or a not-logged-in panel
 * based on the stored user, and routes taps on the menu rows to other screens, usually after
 * checking login and phone binding. On each resume the panel is redrawn. When the user photo is a
 * URL or is missing on disk, it is downloaded to a new cache file; mHandler then compresses that
 * file, displays it and paints a blurred copy behind the login panel. Network replies for sign-in
 * state, share info, version check and logout all arrive on myHandler, which dispatches on the
 * integer "type" in the message bundle. State is shared through myglobal.user and static MyGlobal
 * fields.
 */
package com.calvatec.xkanjkan.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.xkanjkan.ActivityBindingPhone;
import com.calvatec.xkanjkan.ActivityDenglu;
import com.calvatec.xkanjkan.ActivityDuihuanMain;
import com.calvatec.xkanjkan.ActivityEditMyData;
import com.calvatec.xkanjkan.ActivityFeedBack;
import com.calvatec.xkanjkan.ActivityMainTabs;
import com.calvatec.xkanjkan.ActivityMyElectronicMRs;
import com.calvatec.xkanjkan.ActivityMyFavorite;
import com.calvatec.xkanjkan.ActivityMyService;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.RDLuntanManage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemShare;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.UserItem;
import com.selrivo.util.Util;
import com.selrivo.view.MyPopView;
import com.selrivo.view.RSBlur;

import java.io.File;
import java.util.UUID;

public class FragmentSelf extends MyBaseFragment implements View.OnClickListener {

    public static final long serialVersionUID = 0L;

    /**
     * Blurred version of the user photo, built in mHandler; bitmapDrawable wraps it as the
     * background of the login panel.
     */
    public Bitmap blur;
    public BitmapDrawable bitmapDrawable;

    public LayoutInflater inflaterDl;

    public LinearLayout layout;

    public AlertDialog dlg;
    /**
     * Share popup, created on a successful type 86 reply; onResume dismisses it if it is still
     * showing.
     */
    public MyPopView morePopWindow;
    /**
     * Filled in onCreateView with the screen size, which is copied to MyGlobal.WIDTH and
     * MyGlobal.HEIGHT and later used as the target size when the photo is read for blurring.
     */
    private DisplayMetrics metric = new DisplayMetrics();

    private String newVersionNum = "";
    private String newVersionPath = "";
    private Animation animation = null;

    /**
     * Static, so it is shared by every instance; it is set true when the version-check row is
     * tapped and nothing in this class resets it.
     */
    public static boolean hideFlag = false;

    /**
     * File that mHandler compresses and shows. initView assigns it before starting a download or
     * posting directly to mHandler, so the handler always works on the path from the latest
     * initView call.
     */
    String path = "";

    /**
     * The screen size is stored globally before any photo work can need it. Listeners are attached
     * through rootView rather than getActivity(), because the inflated view is not in the
     * activity's hierarchy until this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_wode, container, false);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        MyGlobal.WIDTH = metric.widthPixels;
        MyGlobal.HEIGHT = metric.heightPixels;
        initEventHandler(rootView);
        animation =AnimationUtils.loadAnimation(getActivity(),R.anim.wode_bg_in);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismissing also runs the popup's dismiss listener, which restores the window alpha to
        // 1.0, so the screen does not come back dimmed.
        if (morePopWindow != null && morePopWindow.isShowing()) {
            morePopWindow.dismisss();
        }
        // initView looks up views through getActivity().findViewById, which works here because the
        // fragment's view is attached by the time onResume runs.
        initView();
        isBingDing(myHandler);
    }

    /**
     * Reads nothing from the message. It runs either after MyBaseActivity.fileDownload finishes
     * with this handler or from sendEmptyMessage(1) when the photo is already local. In both cases
     * it works on the file at path.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If compression fails, the user photo is left unchanged and only a toast is shown.
            boolean ret = Util.compressImage(new File(path), 100, 4);
            // 刷新界面
            if (ret) {
                // From here on, the user photo points at the local file, so later initView calls
                // take the local branch instead of downloading again.
                myglobal.user.setUserPhoto(path);
                ImageLoader.getInstance().displayImage(
                        Uri.fromFile(new File(myglobal.user.getUserPhoto())).toString(),
                        (ImageView) getActivity().findViewById(R.id.userPhoto),
                        optionsPortrait);
                // If the file is missing, initView runs again and, because the local file does not
                // exist, starts a fresh download into a new cache path.
                if (new File(myglobal.user.getUserPhoto()).exists()) {
                    try {
                        blur = RSBlur.blur(
                                mContext,
                                Util.readBitmapAutoSize(myglobal.user.getUserPhoto(),
                                        MyGlobal.WIDTH, MyGlobal.HEIGHT), 23);
                        bitmapDrawable = new BitmapDrawable(mContext.getResources(), blur);
                        getActivity().findViewById(R.id.lytLogin).setBackground(bitmapDrawable);
                    } catch (Exception e) {
                        // Any exception from reading or blurring the bitmap falls back to a fixed
                        // error drawable, so the panel still has a background.
                        getActivity().findViewById(R.id.lytLogin).setBackgroundResource(R.drawable.error_img_2);
                    }
                } else {
                    initView();
                }
            } else {
                Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * The user counts as logged out only when both the user name and the session id are empty. For
     * example, name "" with session "abc" still shows the logged-in panel.
     */
    final void initView() {
        if ("".equals(myglobal.user.getUserName()) && "".equals(myglobal.user.getSessionId())) {
            getActivity().findViewById(R.id.lytLogin).setVisibility(View.GONE);
            getActivity().findViewById(R.id.lytNotLogin).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.lytLogin).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.lytNotLogin).setVisibility(View.GONE);
            // A photo value starting with "http" is treated as a remote URL. Anything else is a
            // local path, which is downloaded again if the file is gone.
            if (myglobal.user.getUserPhoto().startsWith("http")
                    || !(new File(myglobal.user.getUserPhoto()).exists())) {
                // A random UUID file name gives every download its own file. The database cache
                // folder is cleared after the name is chosen but before the download starts, so
                // the new file is written into the emptied folder.
                path = MyGlobal.cache_path + "database/" + UUID.randomUUID().toString() + ".png";
                Util.clearApplicationCache(new File(MyGlobal.cache_path + "database"));
                String urlPath = myglobal.user.getUserPhoto();
                MyBaseActivity.fileDownload(urlPath, path, mHandler);
                // The fade-in animation is only set on the download path; a local photo is shown
                // without it.
                getActivity().findViewById(R.id.lytLogin).setAnimation(animation);
                getActivity().findViewById(R.id.wode_bg_in).setAnimation(animation);
            } else {
                path = myglobal.user.getUserPhoto();
                mHandler.sendEmptyMessage(1);
            }


            // A blank name (after trimming) falls back to the phone number. For example, a name of
            // "  " shows the phone.
            if ("".equals(myglobal.user.getUserName().trim())) {
                ((TextView) getActivity().findViewById(R.id.tvName))
                        .setText(myglobal.user.getUserPhone());
            } else {
                ((TextView) getActivity().findViewById(R.id.tvName))
                        .setText(myglobal.user.getUserName());
            }
        }
    }

    /**
     * Sends a GET with request code 5 carrying the install id and session id; myHandler case 5
     * uses the reply to set the sign-in button.
     */
    private void checkCardDate() {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("installId", myglobal.user.getInstallId());
        params.put("sessionid", myglobal.user.getSessionId());
        con.get(getActivity(), 5, params, myHandler);
    }

    private void initEventHandler(View v) {
        v.findViewById(R.id.tvLogin).setOnClickListener(this);
        v.findViewById(R.id.lytLogin).setOnClickListener(this);
        v.findViewById(R.id.lytFavorite).setOnClickListener(this);
        v.findViewById(R.id.lytService).setOnClickListener(this);
        v.findViewById(R.id.lytLuntan).setOnClickListener(this);
        v.findViewById(R.id.lytJifenDuihuan).setOnClickListener(this);
        v.findViewById(R.id.lytMyLetter).setOnClickListener(this);
        v.findViewById(R.id.lytVersionUp).setOnClickListener(this);
        v.findViewById(R.id.lytGoOut).setOnClickListener(this);
        v.findViewById(R.id.tvQiandao).setOnClickListener(this);
        v.findViewById(R.id.lytEltric).setOnClickListener(this);
        v.findViewById(R.id.lytSafe).setOnClickListener(this);
        //意见反馈
        v.findViewById(R.id.feedBack).setOnClickListener(this);
        //推荐好友
        v.findViewById(R.id.recommendFriend).setOnClickListener(this);
    }

    /**
     * Most rows send the user to the login screen when the user name is empty. A logged-in user
     * who is not bound (MyGlobal.ISBINGDING false) goes to the phone binding screen. tvQiandao,
     * lytMyLetter and lytSafe have listeners but reach default and do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lytLuntan: // 论坛
                if (!"".equals(myglobal.user.getUserName())
                        && myglobal.user != null) {
                    Intent intent = new Intent(getActivity(), RDLuntanManage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ActivityDenglu.class);
                    startActivity(intent);
                }
                break;

            case R.id.tvLogin:
                Intent intent = new Intent(getActivity(), ActivityDenglu.class);
                startActivity(intent);
                break;

            // 编辑个人信息
            case R.id.lytLogin:
                // lytLogin is only visible when logged in, so only binding is checked here.
                if (!MyGlobal.ISBINGDING) {
                    Intent intenBing = new Intent(getActivity(), ActivityBindingPhone.class);
                    startActivity(intenBing);
                } else {
                    Intent editIntent = new Intent(getActivity(), ActivityEditMyData.class);
                    startActivity(editIntent);
                }
                break;

            // 点击我的服务----服务查询
            case R.id.lytService:
                if ("".equals(myglobal.user.getUserName())) {
                    Intent denglu = new Intent(getActivity(), ActivityDenglu.class);
                    startActivity(denglu);
                } else {
                    if (MyGlobal.ISBINGDING) {
                        Intent fuwuIntent = new Intent(getActivity(),
                                ActivityMyService.class);
                        startActivity(fuwuIntent);
                    } else {
                        startActivity(new Intent(getActivity(), ActivityBindingPhone.class));
                    }
                }
                break;

            // 点击我的服务----我的喜欢
            case R.id.lytFavorite:
                if (!"".equals(myglobal.user.getUserName())
                        && myglobal.user != null) {
                    if (!MyGlobal.ISBINGDING) {
                        startActivity(new Intent(getActivity(), ActivityBindingPhone.class));
                    } else {

                        Intent intent2 = new Intent(getActivity(), ActivityMyFavorite.class);
                        startActivity(intent2);
                    }

                } else {

                    Intent intent1 = new Intent(getActivity(),
                            ActivityDenglu.class);
                    startActivity(intent1);
                }
                break;

            // 点击我的服务----电子病历
            case R.id.lytEltric:
                if (!"".equals(myglobal.user.getUserName())
                        && myglobal.user != null) {
                    if (!MyGlobal.ISBINGDING) {
                        startActivity(new Intent(getActivity(), ActivityBindingPhone.class));
                    } else {
                        Intent eletricMrsIntent = new Intent(getActivity(),
                                ActivityMyElectronicMRs.class);
                        startActivity(eletricMrsIntent);
                    }
                } else {
                    Intent intenDenglu = new Intent(mContext,
                            ActivityDenglu.class);
                    startActivity(intenDenglu);
                }

                break;

            // 点击我的服务----积分兑换
            case R.id.lytJifenDuihuan:
                if (!myglobal.user.getUserName().equals("")
                        && myglobal.user != null) {
                    // Binding here is judged by the phone having exactly 11 characters rather than
                    // by MyGlobal.ISBINGDING. For example, an empty phone (length 0) opens the
                    // binding screen.
                    if (myglobal.user.getUserPhone().length() != 11) {
                        Intent bindIntent = new Intent(mContext,
                                ActivityBindingPhone.class);
                        startActivity(bindIntent);
                    } else {
                        Intent jifenIntent = new Intent(getActivity(),
                                ActivityDuihuanMain.class);
                        startActivity(jifenIntent);
                    }

                } else {
                    Intent intent1 = new Intent(getActivity(),
                            ActivityDenglu.class);
                    startActivity(intent1);
                }

                break;
            //意见反馈
            case R.id.feedBack:
                Intent feedBackIntent = new Intent(getActivity(), ActivityFeedBack.class);
                startActivity(feedBackIntent);
                break;
            case R.id.recommendFriend:
                getShareInfo();
                break;
            case R.id.lytVersionUp:// 检查版本更新

                // The cast requires the host activity to be ActivityMainTabs; any other host
                // throws ClassCastException.
                ActivityMainTabs tabs = (ActivityMainTabs) getActivity();
                tabs.getNewVersion();
                hideFlag = true;
                break;

            case R.id.lytGoOut:// 退出登录
                initGeRenData();
                break;

            default:
                break;
        }
    }

    // 退出登录
    private void initGeRenData() {
        // Posts code 73 with the session id, then clears the local user right away without waiting
        // for the reply, so the local logout happens even if the request fails. The login-kind
        // preference is reset to "", and initView redraws the panel from the cleared user.
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("sessionid", myglobal.user.getSessionId());
        con.post(mContext, 73, params, myHandler);
        Toast.makeText(getActivity(), "帐号已退出", Toast.LENGTH_SHORT).show();
        myglobal.user.recycle();
        myglobal.user.removeAllValuesHistory();
        myglobal.user.setUserPhoto("");
        UserItem.saveHistory("pref_key_login_kind", "");
        initView();
    }

    /**
     * Every reply carries "type", "state" and "content" in its bundle; a missing int reads as 0,
     * so an unlabelled message matches no case. Types 86, 5 and 73 require state 1000, while type
     * 1111 checks for state 1.
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String content = msg.getData().getString("content");
            switch (type) {
                case 1111 :
                    if (1 == state) {
                        Toast.makeText(getActivity(), "最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 86:
                    //分享
                    if (state == 1000) {
                        // The popup opens only when the reply's content is "getShareInfo", the
                        // marker for the request made by getShareInfo.
                        if ("getShareInfo".equals(content)) {
                            // A new ItemShare is filled from myglobal.itemShare through copyDate
                            // and handed to the popup.
                            ItemShare itemShare = new ItemShare();
                            itemShare.copyDate(myglobal.itemShare);
                            morePopWindow = new MyPopView(getActivity(),
                                    true, R.layout.my_share, null, null);
                            // The window is dimmed to alpha 0.7 while the popup is open; the
                            // dismiss listener sets it back to 1.0.
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 0.7f;//背景色的透明度
                            getActivity().getWindow().setAttributes(lp);
                            morePopWindow.showPopupWindow(getActivity().findViewById(R.id.btnOption),
                                    itemShare, Gravity.BOTTOM); // 显示窗口
                            morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                    lp.alpha = 1.0f;//背景色的透明度
                                    getActivity().getWindow().setAttributes(lp);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(getActivity(), "网络出错了需要被抢救", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 5:
                    // The button is updated only on success with myglobal.status_Flag set;
                    // myglobal.ISSIGN then selects the signed or unsigned text and background.
                    if (state == 1000 && myglobal.status_Flag == true) {
                        if (myglobal.ISSIGN) {
                            ((TextView) getActivity().findViewById(R.id.tvQiandao)).setText("已签到");
                            getActivity().findViewById(R.id.tvQiandao).setBackgroundResource(R.drawable.wode_signin_bg_nomrl);
                        } else {
                            ((TextView) getActivity().findViewById(R.id.tvQiandao)).setText("签到");
                            getActivity().findViewById(R.id.tvQiandao).setBackgroundResource(R.drawable.wode_signin_bg);
                        }
                    }
                    break;

                case 73:
                    if (state == 1000 && myglobal.status_Flag == true) {

                    }
                    break;
            }
        }
    };

    /**
     * Sends a GET with code 86 and no parameters; myHandler case 86 builds and shows the share
     * popup from the result.
     */
    private void getShareInfo() {

        MyHttpConnection con1 = new MyHttpConnection();
        RequestParams params1 = new RequestParams();
        con1.get(mContext, 86, params1, myHandler);
    }
}
