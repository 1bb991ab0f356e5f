/*
 * Settings screen whose rows open other screens through ARouter, share the app to WeChat, contact
 * support, redeem VIP codes, clear cached downloads, log out and delete the account. initViews
 * sets row visibility from the channel and the stored user id, and onResume rechecks VIP status
 * each time the screen returns. Clicks arrive in onViewClick, which switches on the view id.
 * Account deletion is a request with this activity as listener, so its success lands in
 * onResponseSuccess, which replays the logout click. Cache clearing runs on a background executor
 * and posts its dialog updates back to the main thread.
 */
package com.aldatro.video.ui.other;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.model.BaseResponse;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DateFormatter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.CacheSelectedLocalMedia;
import com.aldatro.video.model.VipCodeResponse;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.picselect.fragment.MaterialFavoriteManager;
import com.aldatro.video.ui.vip.LoginManager;
import com.aldatro.video.ui.vip.VipManager;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.ThreeActionPopWindow;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

@Route(path = "/ui/other/SettingActivity")
@SuppressLint("NonConstantResourceId")
public class SettingActivity extends JFTBaseActivity
{
    @BindView(R.id.sSwitch)
    Switch aSwitch;
    @BindView(R.id.ll_pay)
    LinearLayout llPay;
    @BindView(R.id.tv_export_video)
    TextView tvExportVideo;
    @BindView(R.id.tv_about_us)
    TextView tvAboutUs;
    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.ll_vipcode)
    View llVipcode;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.llVip)
    View llVip;
    @BindView(R.id.lineVip)
    View lineVip;
    @BindView(R.id.tvVipTime)
    TextView tvVipTime;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.llUser)
    View llUser;
    @BindView(R.id.lineUser)
    View lineUser;
    @BindView(R.id.tv_remove_account)
    View tvRemoveAccount;
    @BindView(R.id.lineRemoveUser)
    View lineRemoveUser;
    @BindView(R.id.tv_suggestion)
    TextView tvSuggestion;
    @BindView(R.id.ll_develop)
    View llDevelop;

    /**
     * Built in bindListeners. Its first and third actions both share to a WeChat chat, and its
     * second shares to the timeline.
     */
    private ThreeActionPopWindow sharePopup;
    /**
     * Kept in a field because the dialog's own callback, created before this assignment finishes,
     * must reach the dialog to dismiss it.
     */
    private InputDialog exchangeDialog;
    private CardMessageDialog clearingDialog;

    @Override
    public void bindListeners()
    {
        super.bindListeners();

        sharePopup = new ThreeActionPopWindow(this, new ThreeActionPopWindow.ThreeActionListener()
        {
            @Override
            public void onFirstAction()
            {
                shareToWeChat(false);
            }

            @Override
            public void onThirdAction()
            {
                shareToWeChat(false);
            }

            @Override
            public void onSecondAction()
            {
                shareToWeChat(true);
            }
        });
        // The logout row is shown only for a logged-in user. Nothing here hides it otherwise, so
        // it keeps its layout default.
        if (isLoggedIn()){
            tvLogout.setVisibility(View.VISIBLE);
        }

        // The stored ad push flag is applied before the listener is attached, so loading it does
        // not write it back. Each later toggle is saved straight to UserSession.
        aSwitch.setChecked(UserSession.getInstance().isAdPush());
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> UserSession.getInstance().setAdPush(isChecked));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false,this);
        setTitleText2(getResources().getString(2131886179));

        // The redeem-code row appears only for two channel names, compared ignoring case. Every
        // other channel hides it.
        if ("huawei".equalsIgnoreCase(ApiRequests.getChannel()) || "baidu".equalsIgnoreCase(ApiRequests.getChannel())) {
            llVipcode.setVisibility(View.VISIBLE);
        } else {
            llVipcode.setVisibility(View.GONE);
        }

        tvVersion.setText(MediaUtils2.getVersionName(this) + " (831)");

        //用户信息
        if (!TextUtils.isEmpty(userManager.getUserId())){
            try {
                String phone = userManager.getUserId();
                // Only the last six characters of the user id are shown, e.g. "abc123456789"
                // becomes "456789". An id shorter than six throws, and the catch logs it, leaving
                // the name text unset.
                String p = phone.substring(phone.length() - 6);
                tvUserName.setText("" + p);
            } catch (Exception e){
                LogUtils.exception(logTag, e);
            }
        } else {
            // Without a user id, the user row and the account removal row are hidden together with
            // their divider lines.
            llUser.setVisibility(View.GONE);
            lineUser.setVisibility(View.GONE);
            tvRemoveAccount.setVisibility(View.GONE);
            lineRemoveUser.setVisibility(View.GONE);
        }

        // Must exist before clearCacheFiles posts showClearingDialog and onClearFinished; both call
        // it without a null check.
        clearingDialog = new CardMessageDialog(this);
        // Only the "test" channel shows the developer options row.
        if ("test".equals(ApiRequests.getChannel())) {
            llDevelop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492947);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            // The expiry row shows only for a VIP who is not lifetime. The expiry is parsed as a
            // long timestamp and formatted as year-month-day. A non-numeric value throws into the
            // catch, which logs it and leaves the rows already made visible.
            if (userManager.isVip() && !userManager.isLifetimeVip()){
                llVip.setVisibility(View.VISIBLE);
                lineVip.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userManager.getVipExpireTime())) {
                    tvVipTime.setText(DateFormatter.format(Long.parseLong(userManager.getVipExpireTime()), "yyyy-MM-dd"));
                }
            } else {
                llVip.setVisibility(View.GONE);
                lineVip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void onResponseSuccess(BaseResponse response) {
        // Reached when the removeAccount request from showLogoutDialog succeeds, since that
        // request names this activity as its listener. performClick then replays the logout row's
        // click through onViewClick.
        super.onResponseSuccess(response);
        showToast("注销成功");
        tvLogout.performClick();
    }

    @OnClick({R.id.tv_about_us, R.id.tv_share, R.id.tv_agreement, R.id.tv_export_video, R.id.tv_suggestion, R.id.tv_privacy, R.id.ll_pay, R.id.tv_logout, R.id.tv_remove_account, R.id.ll_develop, R.id.ll_vipcode, R.id.back, R.id.setVersionCode, R.id.ll_version, R.id.llTestName, R.id.btn_copy, R.id.tv_clean_cache, R.id.tv_kefu_qq, R.id.tv_request_permission, R.id.btn_continue})
    @Override
    public void onViewClick(View v)
    {
        super.onViewClick(v);
        // Cases match raw resource ids, so a view reaches its case only if it is also listed in
        // the OnClick annotation. Ids without a case fall to default, where only the base handler
        // has run.
        switch (v.getId())
        {
            case 2131296561://复制用户ID
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, userManager.getUserId()));
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
                case 2131297456://开发者选项
                    ARouter.getInstance().build("/ui/DevelopActivity").navigation();
                    break;
                case 2131297516:
                    VipManager.getInstance().openVipOrLogin();
                    break;
                case 2131296560:
                    showVipPage("设置页面");
                    break;
            case 2131298426://关于我们
                ARouter.getInstance().build("/ui/other/AboutUsActivity").navigation();
                break;
            case 2131298656://意见反馈
                ARouter.getInstance().build("/ui/other/FeedbackActivity").withInt("type_suggestion",0).navigation();
                break;
            case 2131298511://导出路径
                ARouter.getInstance().build("/ui/other/ExportPathActivity").navigation();
                break;
            case 2131298609://注销账户
                // These two resets happen on the tap itself, before the confirmation dialog, so
                // they also apply if the user cancels.
                getSharedConfig().putBoolean("has_login_to_new_page3", false);
                JFTBaseApplication.instance.getSettings().saveObject(new CacheSelectedLocalMedia());
                showLogoutDialog();
                break;
            case 2131298538://联系我们
                openCustomerService();
                break;
            case 2131298635://分享
                // Null only if bindListeners has not run yet.
                if (sharePopup != null)
                {
                    sharePopup.showAtBottom(2131492947);
                }
                break;
            case 2131298474://清理缓存
                showClearCacheDialog();
                break;

            case 2131297589://VIP兑换码
                showVipCodeDialog();
                break;

            case 2131298548://退出登录
                // The row is hidden and user data refreshed before finish closes this screen.
                userManager.logout();
                tvLogout.setVisibility(View.GONE);
                LoginManager.getInstance().refreshUserData(this);
                finish();
                break;
            case 2131298440://用户协议
                // The page address comes from a string resource and the title from the row's own
                // label.
                ARouter.getInstance().build( "/ui/other/WebActivity").withString("loadUrl", getResources().getString(2131886254)).withString("title", tvAgreement.getText().toString()).navigation();
                break;
            case 2131298596://隐私政策
                ARouter.getInstance().build( "/ui/other/WebActivity").withString("loadUrl", getResources().getString(2131886919)).withString("title", tvPrivacy.getText().toString()).navigation();
                break;
            case 2131298611://申请使用权限
                ARouter.getInstance().build( "/ui/other/WebActivity").withString("loadUrl", getResources().getString(2131886837)).withString("title", "申请使用权限&收集个人信息清单").navigation();
                break;
            default:
                break;
        }
    }

    /**
     * 打开客服
     */
    private void openCustomerService(){
        // A separate API instance is created here, while shareToWeChat uses the application's
        // shared one.
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 判断微信版本是否支持拉起客服
        if (wxApi.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            // 此处传入所要打开的客服corpId
            req.corpId = "YOUR_CORP_ID";
            // 此处传入所要打开的客服链接
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            wxApi.sendReq(req);
        } else {
            // Fallback when the installed WeChat reports an API level below the checked minimum:
            // the contact page opens in the in-app web screen instead.
            ARouter.getInstance().build( "/ui/other/WebActivity")
                    .withString("loadUrl", "https://videoeditor.example/android/contactus.html")
                    .withString("title", "联系我们")
                    .navigation();
        }
    }

    /**
     * 清理缓存（弹窗）
     */
    private void showClearCacheDialog() {
        // The confirm callback ignores its text argument and starts clearing; cancel does nothing.
        InputDialog dialog = new InputDialog(this, new InputDialog.InputCallback()
        {
            @Override
            public void sure(String text)
            {
                clearCache();
            }

            @Override
            public void cancel()
            {

            }
        }, InputDialog.DialogType.EXIT,false);
        dialog.setHeadingText("温馨提示");
        dialog.setMessageText("清理将清除所有剪同款下载的数据，确认要清理么？");
        dialog.show();
    }

    private void clearCache() {
        // Runs clearCacheFiles on the executor from getExecutor(). clearCacheFiles posts all its UI
        // work to the main thread itself.
        JFTBaseApplication.instance.getExecutor().execute(() -> clearCacheFiles());
    }

    private void clearCacheFiles(){
        // Posted before the deletion starts, so the progress dialog shows while the file work runs
        // on this background thread.
        MainThreadHelper.getInstance().runOnMain(()->{
            showClearingDialog();
        });
        try {

            // Any exception skips the remaining deletion steps. The finish callback below still
            // runs because it sits outside the try.
            FileUtils.clearTempDirs();
            String rootdir = FileUtils.getMovieDownloadDir();
            //删除所有的zip 和unzip目录
            File subDirPath = new File(rootdir);
            String ZipUnzipdir = FileUtils.getMovieDownloadDir() + "unzip/";
            if (subDirPath.isDirectory()) {
                File[] files = subDirPath.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        if (path.toLowerCase().endsWith(".zip")) {
                            // Each zip's unzip folder is named by HashUtils.md5Lower16 of the
                            // zip's absolute path, under the "unzip/" folder of the download root.
                            // The folder can therefore be found from the zip path alone, after the
                            // zip itself is deleted.
                            String unzipdir = HashUtils.md5Lower16(path);
                            FileUtils.deleteFileOrDirectory(path);
                            //清空当前zip对应的解压目录的内容
                            File unzipFolder = new File(ZipUnzipdir + unzipdir);
                            com.base.basetoolutilsmodule.file.FileUtils.deleteDirectory(unzipFolder);
                            FileUtils.deleteFileOrDirectory(ZipUnzipdir + unzipdir);
                        }
                    }
                }
            }

            String ffmpegExecuteFile = getFilesDir().getAbsolutePath() + File.separatorChar + "logger";
            File file = new File(ffmpegExecuteFile);
            com.base.basetoolutilsmodule.file.FileUtils.deleteDirectory(file);

            MaterialFavoriteManager.clearAiDrawFavorites();

            //导出作品目录清理
            File exportDir = new File(MediaFileHelper.getCacheSubDirPath(JFTBaseApplication.instance, "jy_export_videos"));
            com.base.basetoolutilsmodule.file.FileUtils.deleteDirectory(exportDir);

            //模板ZIP文件解压目录清理
            FileUtils.deleteDirectoryContents(new File(FileUtils.getTemplateUnzipDownloadDir()));
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }


        // Posted even when a step failed, so the progress dialog is always closed and the
        // completion toast shown.
        MainThreadHelper.getInstance().runOnMain(()->{
            onClearFinished();
        });

        // Runs on the background thread after the finish post. It drops one cached flag whether or
        // not the deletion succeeded.
        DataCache.getInstance().remove("activity_joined_20221112");

    }

    private void showClearingDialog(){
        clearingDialog.show();
    }

    private void onClearFinished() {
        clearingDialog.cancel();
        showToast("清理完成");
    }

    private void showLogoutDialog() {
        InputDialog dialog = new InputDialog(this, new InputDialog.InputCallback()
        {
            @Override
            public void sure(String text)
            {
                // Sends the account removal request with this activity as response listener, so
                // success arrives in onResponseSuccess.
                activityHelper.removeAccount(new RequestOptions(true, false, SettingActivity.this));
            }

            @Override
            public void cancel()
            {

            }
        }, InputDialog.DialogType.EXIT,false);
        dialog.setHeadingText("温馨提示");
        dialog.setMessageText("注销用户，将删除所有服务器后台数据，包括VIP信息等，确认要注销么？");
        dialog.show();
    }

    private void shareToWeChat(boolean isTimeline){
        WXWebpageObject wxWebpageObject =new WXWebpageObject();
        wxWebpageObject.webpageUrl = "https://videoeditor.example/android.html";
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = "剪影";
        wxMediaMessage.description = "简单易上手的等短视频编辑工具";
        // The thumbnail is a drawable resource passed through BitmapUtil.compressToSize with a
        // size argument of 32.
        wxMediaMessage.thumbData = BitmapUtil.compressToSize(BitmapFactory.decodeResource(getResources(), 2131231773), 32);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // true posts to the WeChat timeline; false sends to a chat.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        JFTBaseApplication.instance.getWxApi().sendReq(req);
    }

    private void showVipCodeDialog(){
        exchangeDialog = new InputDialog(this, new InputDialog.InputCallback()
        {
            @Override
            public void sure(String text)
            {
                // An empty code shows a toast and returns before the dismiss below, so the dialog
                // stays open for another try.
                if (TextUtils.isEmpty(text))
                {
                    showToast("兑换码不能为空");
                    return;
                }

                exchangeDialog.dismiss();

                // The request carries the user id from UserSession. On success, the local VIP flag
                // is set to true.
                activityHelper.redeemVipCode(UserSession.getInstance().getUserId(), text, new RequestOptions(true, false, new ActivityResponseListener<VipCodeResponse>(SettingActivity.this)
                {
                    @Override
                    protected void onSuccess(VipCodeResponse response)
                    {
                        showToast("VIP 兑换成功");
                        UserSession.getInstance().setVip(true);
                    }
                }));
            }

            @Override
            public void cancel()
            {

            }
        }, InputDialog.DialogType.INPUT,false);
        exchangeDialog.setTitleText("兑换码");
        exchangeDialog.setInputHint("请输入兑换码");
        exchangeDialog.show();
    }
}
