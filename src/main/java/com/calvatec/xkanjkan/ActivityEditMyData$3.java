/*
 * Handles messages posted back to ActivityEditMyData, choosing a branch by the int "type" in the
 * message's data bundle and checking its "state" code and "content" string. A type 9 reply with
 * content "getUser" downloads the user's photo to a local file and calls access$100. Type 500
 * shows that local photo, type 1111 with state 1 hands content to access$602, and type 40 with
 * "updateUser" saves the edited values. The activity's shared myglobal.user object carries the
 * user data between these branches.
 */
package com.calvatec.xkanjkan;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrivo.MyGlobal;
import com.selrivo.util.Util;

import java.io.File;
import java.util.UUID;

public class ActivityEditMyData$3 extends Handler {

    public static final long serialVersionUID = 0L;
    public final ActivityEditMyData this$0;

    public ActivityEditMyData$3(final ActivityEditMyData this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Missing bundle keys read as 0 and null, so a message without "type" matches no case and
        // does nothing.
        final int type = msg.getData().getInt("type");
        final int state = msg.getData().getInt("state");
        final String content = msg.getData().getString("content");
        switch (type) {
            case 40: {
                // Only state 1000 with content "updateUser" counts as saved; other content under
                // 1000 gets the retry message, and any other state gets the network error.
                if (state == 1000) {
                    if ("updateUser".equals(content)) {
                        this.this$0.myglobal.user.setUserName(ActivityEditMyData.access$200(this.this$0));
                        this.this$0.myglobal.user.setSertId(ActivityEditMyData.access$300(this.this$0));
                        this.this$0.myglobal.user.setUserEmail(ActivityEditMyData.access$400(this.this$0));
                        this.this$0.myglobal.user.setUserBirthday(ActivityEditMyData.access$500(this.this$0));
                        this.this$0.myglobal.user.setUserPhoto(ActivityEditMyData.access$600(this.this$0));
                        Toast.makeText(this.this$0, "信息保存成功", Toast.LENGTH_SHORT).show();
                        this.this$0.finish();
                    } else {
                        this.this$0.Toa("信息保存失败 请重试", Toast.LENGTH_LONG);
                    }
                } else {
                    this.this$0.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                }
                break;
            }
            case 1111: {
                if (1 == state) {
                    ActivityEditMyData.access$602(this.this$0, content);
                    break;
                }
                break;
            }
            case 500: {
                final String path2 = this.this$0.myglobal.user.getUserPhoto();
                // Turns the local path saved by the type 9 branch into a file URI and shows it in
                // ivPhoto with the activity's portrait options.
                this.this$0.imageLoader.displayImage(Uri.fromFile(new File(path2)).toString(), (ImageView) this.this$0.findViewById(R.id.ivPhoto), ((ActivityEditMyData) this.this$0.mContext).optionsPortrait);
                break;
            }
            case 9: {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 200L);
                if (state == 1000) {
                    if ("getUser".equals(content)) {
                        // A random UUID gives each download a new name, cache_path + "database/" +
                        // a UUID + ".png".
                        final String filename = UUID.randomUUID().toString() + ".png";
                        final String filepath = MyGlobal.cache_path + "database/" + filename;
                        Util.clearApplicationCache(new File(MyGlobal.cache_path + "database"));
                        // The remote URL must be read here, before userPhoto is replaced with the
                        // local file path.
                        final String photoUrl = this.this$0.myglobal.user.getUserPhoto();
                        MyBaseActivity.fileDownload(photoUrl, filepath, ActivityEditMyData.access$000(this.this$0));
                        this.this$0.myglobal.user.setUserPhoto(filepath);
                        // An empty user name falls back to the phone number; getUserName must not
                        // return null here.
                        if (this.this$0.myglobal.user.getUserName().equals("")) {
                            this.this$0.myglobal.user.setUserName(this.this$0.myglobal.user.getUserPhone());
                        }
                        ActivityEditMyData.access$100(this.this$0);
                        break;
                    }
                    break;
                } else {
                    this.this$0.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    break;
                }
            }
        }
    }
}
