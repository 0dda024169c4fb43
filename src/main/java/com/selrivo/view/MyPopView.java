/*
 * Builds a full-width, focusable PopupWindow from a layout the caller passes in, then wires its
 * buttons according to the exact class of the host Activity. In share mode, platform buttons hand
 * the stored title, body, link and icon to the one-key share dialog, and empty values fall back to
 * fixed defaults. A completed share posts a message to the optional Handler. Other hosts get
 * photo-picker, image-preview or update-notice wiring, with most clicks routed back to the
 * Activity as listener. Share data is empty until the ItemShare overload of showPopupWindow copies
 * it in, so call that before any platform is tapped.
 */
package com.selrivo.view;

import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvatec.xkanjkan.ActivityCePifuLast;
import com.calvatec.xkanjkan.ActivityChatting;
import com.calvatec.xkanjkan.ActivityEditMyData;
import com.calvatec.xkanjkan.ActivityIllImporC;
import com.calvatec.xkanjkan.ActivityIllcheck;
import com.calvatec.xkanjkan.ActivityMainTabs;
import com.calvatec.xkanjkan.ActivityMedications;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.calvatec.xkanjkan.fragments.FragmentSelf;
import com.star.item.ItemShare;

public class MyPopView extends PopupWindow {
	/**
	 * Root view inflated in the constructor; every findViewById in this class searches it, so the
	 * chosen layout must contain the ids that the matching branch looks up.
	 */
	private View conentView;
	/**
	 * The host activity. Its runtime class picks the wiring in initClick, and it is cast to that
	 * class to act as the click listener.
	 */
	Activity context;
	/**
	 * Share payload. An empty string means "use the default" in showShare and in the copy button.
	 */
	private String content = "", title = "", url = "", icon = "";
	/**
	 * For the main tabs host this holds "version#description". For the photo hosts, null selects
	 * picker wiring and any non-null value selects image preview.
	 */
	private String flag = "";
	/**
	 * Optional. It receives the share-complete message, and for ActivityCePifuLast its presence
	 * also enables the no-load row.
	 */
	private Handler mHandler;
	private boolean isShares;

	/**
	 * Fields are assigned before initShare and initClick run because both read flag, mHandler and
	 * isShares.
	 */
	public MyPopView(final Activity context, boolean isShare, int layotId,
			Handler mHandler, String flag) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(layotId, null);
		this.mHandler = mHandler;
		this.flag = flag;
		this.isShares = isShare;
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		// Width is the full display width, and height wraps the inflated content.
		this.setWidth(w);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a tap outside the popup or the back key close
		// it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// An empty ColorDrawable gives a transparent background. Older Android releases only
		// deliver outside-touch dismissal when a background drawable is set.
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
		if (isShare) {
			initShare();
		}
		initClick();
		if (((Activity) context).getClass().equals(FragmentSelf.class)) {
			((TextView) conentView.findViewById(R.id.shareTitle))
					.setText("邀请到");
		}
	}

	/**
	 * Toggles visibility. The share data is copied in even when this call ends up dismissing the
	 * popup, so the next share uses it. Offsets are 0,0 relative to showGravity.
	 */
	public void showPopupWindow(View parent, ItemShare itemShare,
			int showGravity) {
		this.title = itemShare.getTitle();
		this.content = itemShare.getBody();
		this.url = itemShare.getUrl();
		this.icon = itemShare.getIcon();
		if (!this.isShowing()) {
			this.showAtLocation(parent, showGravity, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Toggles visibility only. content and titl are not stored, so the share fields keep whatever
	 * an earlier ItemShare call set.
	 */
	public void showPopupWindow(View parent, String content, String titl,
			int showGravity) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, showGravity, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public void dismisss() {
		this.dismiss();
	}

	/**
	 * Each platform button passes that platform's NAME constant to share. The cancel button only
	 * dismisses.
	 */
	private void initShare() {
		this.setAnimationStyle(R.style.AnimationPreview);
		TextView f = (TextView) conentView.findViewById(R.id.canlce);
		conentView.findViewById(R.id.canlce).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		conentView.findViewById(R.id.wechatAll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						share(WechatMoments.NAME);
					}

				});
		conentView.findViewById(R.id.wechat).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						share(Wechat.NAME);
					}
				});
		conentView.findViewById(R.id.sina).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						share(SinaWeibo.NAME);
					}

				});
		conentView.findViewById(R.id.qq).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						share(QQ.NAME);
					}

				});
		conentView.findViewById(R.id.qqzone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						share(QZone.NAME);
					}
				});

		// Copies the share link, or the fixed fallback address when the link is empty, to the
		// clipboard and then closes the popup.
		conentView.findViewById(R.id.for_share_copy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ClipboardManager cmb = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (!"".equals(url)) {
							cmb.setText(url);
						} else {
							cmb.setText("http://www.sharesite.example");
						}
						dismiss();
					}
				});

	}

	/**
	 * Passes false for showContentEdit, which makes the share silent, so content goes straight to
	 * the chosen platform without an edit page.
	 */
	final void share(String str) {
		showShare(context, str, false);
	}

	/**
	 * Creates a fresh OnekeyShare for each tap, so nothing carries over between shares except
	 * these fields. The title URL, link and site URL all fall back to the same default when url is
	 * empty. The image falls back to a default icon when icon is empty.
	 */
	private void showShare(Context context, String platformToShare,
			boolean showContentEdit) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		String name = context.getResources().getString(R.string.app_name);

		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时禁用SSO方式
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		if ("".equals(url)) {
			oks.setTitleUrl("http://www.sharesite.example");
		} else {
			oks.setTitleUrl(url);
		}
		// text是分享文本
		oks.setText(content);
		// 图片的网络路径，没有图标时使用默认图片
		if ("".equals(icon)) {
			oks.setImageUrl("http://images.sharesite.example/share_icon.png");
		} else {
			oks.setImageUrl(icon);
		}
		if (!"".equals(url)) {
			oks.setUrl(url);
		} else {
			oks.setUrl("http://www.sharesite.example");
		}
		oks.setComment("分享");
		// site是分享此内容的网站名称
		oks.setSite(name);
		if (!"".equals(url)) {
			oks.setSiteUrl(url);
		} else {
			oks.setSiteUrl("http://www.sharesite.example");
		}

		// 启动分享GUI
		oks.show(context);
		// The listener is attached to the platform object after show() is called, so completion
		// reaches lis and mHandler.
		Platform platform = ShareSDK.getPlatform(platformToShare);
		platform.setPlatformActionListener(lis);
	}

	/**
	 * Only onComplete acts. It posts a message with what code 0x987 to mHandler when a handler was
	 * given. Errors and cancels are ignored.
	 */
	public PlatformActionListener lis = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {

		}

		@Override
		public void onCancel(Platform platform, int action) {

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			if (mHandler != null) {
				mHandler.obtainMessage(0x987).sendToTarget();

			}
		}
	};

	/**
	 * Matches the host by exact runtime class using equals. A subclass of any listed activity
	 * therefore matches no branch and gets no wiring.
	 */
	private void initClick() {
		// Picker layout: the picture and camera rows call back into the activity, which must
		// implement OnClickListener for the casts to succeed. Cancel just dismisses.
		if (((Activity) context).getClass().equals(ActivityEditMyData.class)) {
			this.setAnimationStyle(R.style.anim_view);
			conentView.findViewById(R.id.pictLayout).setOnClickListener(
					(ActivityEditMyData) context);
			conentView.findViewById(R.id.camrLayout).setOnClickListener(
					(ActivityEditMyData) context);
			conentView.findViewById(R.id.camrCancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		} else if (((Activity) context).getClass().equals(
				ActivityChatting.class)) {
			this.setAnimationStyle(R.style.anim_view);
			conentView.findViewById(R.id.pictLayout).setOnClickListener(
					(ActivityChatting) context);
			conentView.findViewById(R.id.camrLayout).setOnClickListener(
					(ActivityChatting) context);
			conentView.findViewById(R.id.camrCancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		} else if (((Activity) context).getClass().equals(
				ActivityMainTabs.class)) {
			// The update notice is wired only outside share mode. Its yes and cancel buttons go to
			// the activity and do not dismiss the popup here.
			if (!isShares) {
				// flag holds "version#description"
				if (flag != null && !"".equals(flag)) {
					// A limit of -1 keeps trailing empty strings. "2.1#" gives ["2.1",""], so the
					// version is shown and the description is left as in the layout. "2.1" gives
					// one element, which the length check on the next test guards.
					String[] ff = flag.split("#", -1);
					if (!"".equals(ff[0])) {
						((TextView) conentView.findViewById(R.id.updateNum))
								.setText("发现最新版本:" + ff[0]);
					}
					if (ff.length > 1 && !"".equals(ff[1])) {
						((TextView) conentView.findViewById(R.id.updateTv1))
								.setText(ff[1]);
					}
				}
				conentView.findViewById(R.id.clickYes).setOnClickListener(
						(ActivityMainTabs) context);
				conentView.findViewById(R.id.cancle).setOnClickListener(
						(ActivityMainTabs) context);
			}
		} else if (((Activity) context).getClass().equals(
				ActivityMedications.class)) {

			// Non-null flag means preview mode. The static imgItem is loaded into show_img through
			// the host's imageLoader, and the block is skipped when imgItem is empty. Null flag
			// means picker mode, as in ActivityEditMyData.
			if (flag != null) {
				if (!"".equals(ActivityMedications.imgItem)) {
					ImageView imgs = (ImageView) conentView
							.findViewById(R.id.show_img);
					conentView.findViewById(R.id.deleteImage)
							.setOnClickListener((ActivityMedications) context);
					imgs.setOnClickListener((ActivityMedications) context);
					((UIBaseActivity) context).imageLoader.displayImage(
							ActivityMedications.imgItem, imgs,
							((UIBaseActivity) context).optionsUserImg);
					imgs.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}

			} else {
				this.setAnimationStyle(R.style.anim_view);
				conentView.findViewById(R.id.pictLayout).setOnClickListener(
						(ActivityMedications) context);
				conentView.findViewById(R.id.camrLayout).setOnClickListener(
						(ActivityMedications) context);
				conentView.findViewById(R.id.camrCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
			}

		} else if (((Activity) context).getClass().equals(
				ActivityIllImporC.class)) {
			// Same preview-or-picker split as ActivityMedications, reading
			// ActivityIllImporC.imgItem instead.
			if (flag != null) {
				if (!"".equals(ActivityIllImporC.imgItem)) {
					ImageView imgs = (ImageView) conentView
							.findViewById(R.id.show_img);
					conentView.findViewById(R.id.deleteImage)
							.setOnClickListener((ActivityIllImporC) context);
					imgs.setOnClickListener((ActivityIllImporC) context);
					((UIBaseActivity) context).imageLoader.displayImage(
							ActivityIllImporC.imgItem, imgs,
							((UIBaseActivity) context).optionsUserImg);
					imgs.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
			} else {
				this.setAnimationStyle(R.style.anim_view);
				conentView.findViewById(R.id.pictLayout).setOnClickListener(
						(ActivityIllImporC) context);
				conentView.findViewById(R.id.camrLayout).setOnClickListener(
						(ActivityIllImporC) context);
				conentView.findViewById(R.id.camrCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
			}

		} else if (((Activity) context).getClass().equals(ActivityIllcheck.class)) {

			// Same preview-or-picker split, reading ActivityIllcheck.imgItem.
			if (flag != null) {
				if (!"".equals(ActivityIllcheck.imgItem)) {
					ImageView imgs = (ImageView) conentView
							.findViewById(R.id.show_img);
					conentView.findViewById(R.id.deleteImage)
							.setOnClickListener((ActivityIllcheck) context);
					imgs.setOnClickListener((ActivityIllcheck) context);
					((UIBaseActivity) context).imageLoader.displayImage(
							ActivityIllcheck.imgItem, imgs,
							((UIBaseActivity) context).optionsUserImg);
					imgs.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
			} else {
				this.setAnimationStyle(R.style.anim_view);
				conentView.findViewById(R.id.pictLayout).setOnClickListener(
						(ActivityIllcheck) context);
				conentView.findViewById(R.id.camrLayout).setOnClickListener(
						(ActivityIllcheck) context);
				conentView.findViewById(R.id.camrCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
			}
		} else if (((Activity) context).getClass().equals(
				ActivityCePifuLast.class)) {
			// Same split again, reading ActivityCePifuLast.imgItem. Picker mode here also has an
			// optional no-load row.
			if (flag != null) {
				if (!"".equals(ActivityCePifuLast.imgItem)) {
					ImageView imgs = (ImageView) conentView
							.findViewById(R.id.show_img);
					conentView.findViewById(R.id.deleteImage)
							.setOnClickListener(
									(ActivityCePifuLast) context);
					imgs.setOnClickListener((ActivityCePifuLast) context);
					((UIBaseActivity) context).imageLoader.displayImage(
							ActivityCePifuLast.imgItem, imgs,
							((UIBaseActivity) context).optionsUserImg);
					imgs.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
			} else {
				this.setAnimationStyle(R.style.anim_view);
				conentView.findViewById(R.id.pictLayout).setOnClickListener(
						(ActivityCePifuLast) context);
				conentView.findViewById(R.id.camrLayout).setOnClickListener(
						(ActivityCePifuLast) context);
				// The no-load row gets a listener only when a Handler was supplied. Otherwise
				// tapping it does nothing.
				if (mHandler != null) {
					conentView.findViewById(R.id.no_load_Layout)
							.setOnClickListener(
									(ActivityCePifuLast) context);
				}
				conentView.findViewById(R.id.camrCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
			}
		}

	}
}
