/*
 * Asks for consent before login. The user must tick checkImageView or accept a PrivacyDialog
 * before completeLogin runs. completeLogin stores a shared-config flag, calls LoginManager's login
 * with the toRecharge value from the intent, and finishes. The agreement and privacy links route
 * to /ui/other/WebActivity, with a string resource as loadUrl and the link's own text as title.
 * Leaving through either back path posts RefreshLoginFailRelatedViewEvent, and a
 * RefreshLoginSuccessRelatedViewEvent received in handEvent closes the screen.
 */
package com.aldatro.video.ui.other;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshLoginFailRelatedViewEvent;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.ui.vip.LoginManager;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.PrivacyDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 单独用户协议
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/other/UserAgreementActivity")
public class UserAgreementActivity extends JFTBaseActivity {
	@Autowired(name = "tag_to_recharge")
	public boolean toRecharge = false;
	@BindView(R.id.loginBtn)
	TextView loginBtn;
	@BindView(R.id.tv_agreement)
	TextView tvAgreement;
	@BindView(R.id.tv_privacy)
	TextView tvPrivacy;
	@BindView(R.id.checkImageView)
	ImageView checkImageView;
	/**
	 * Starts false each time the activity is created; toggleCheck copies it into checkImageView's
	 * selected state.
	 */
	private boolean checked = false;
	private PrivacyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		ButterKnife.bind(this);
		// Runs after ButterKnife.bind, which sets checkImageView. The check box is not among the
		// @OnClick ids, so this is its only listener.
		bindCheckListener();
	}

	/**
	 * 绑定勾选框
	 */
	private void bindCheckListener(){
		checkImageView.setOnClickListener(this::toggleCheck);
	}

	private void toggleCheck(View view) {
		checked = !checked;
		checkImageView.setSelected(checked);
	}

	@Override
	public void initViews(View... view) {
		super.initViews(view);
		setTitleColor(R.color.white);
		StatusBarUtils.setLightStatusBar(false, this);
		setTitleText2(getResources().getString(R.string.user_agreement));
	}

	@Override
	public void backPressed(View view) {
		super.backPressed(view);
		EventBus.getDefault().post(new RefreshLoginFailRelatedViewEvent());
	}

	@OnClick({R.id.loginBtn, R.id.tv_agreement, R.id.tv_privacy})
	@Override
	public void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.tv_agreement:
				ARouter.getInstance().build("/ui/other/WebActivity")
						.withString("loadUrl", getResources().getString(R.string.app_about))
						.withString("title", tvAgreement.getText().toString())
						.navigation();
				break;
			case R.id.tv_privacy:
				ARouter.getInstance().build("/ui/other/WebActivity")
						.withString("loadUrl", getResources().getString(R.string.privacy_protocol))
						.withString("title", tvPrivacy.getText().toString())
						.navigation();
				break;
			case R.id.loginBtn:
				// A ticked box logs in at once. Otherwise the dialog is created on first use and
				// then reused; only its agree button leads to completeLogin, and disagree just
				// closes it.
				if (checked) {
					completeLogin();
				} else {
					if (dialog == null) {
						dialog = new PrivacyDialog(this, R.style.simpleDialog);
						dialog.setCallback(new PrivacyDialog.PrivacyCallback() {
							@Override
							public void onDisagree() {
								dialog.dismiss();
							}

							@Override
							public void onAgree() {
								dialog.dismiss();
								completeLogin();
							}
						});
					}
					dialog.show();
				}
				break;
		}
	}

	private void completeLogin() {
		// The flag is stored before login starts, and the activity finishes as soon as the login
		// call returns.
		getSharedConfig().putBoolean("has_login_to_new_page3", true);
		LoginManager.getInstance().login(toRecharge);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EventBus.getDefault().post(new RefreshLoginFailRelatedViewEvent());
	}

	@Override
	public void handEvent(BaseEvent event) {
		super.handEvent(event);
		if (event instanceof RefreshLoginSuccessRelatedViewEvent){
			finish();
		}
	}
}
