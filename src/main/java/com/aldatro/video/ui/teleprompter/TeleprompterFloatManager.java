/*
 * A single lazily created instance holds a FloatWordWindow and a floating logo menu with three
 * items. showMenuChecked checks the overlay permission on API 23 and up, and either asks the user
 * to grant it or calls showFloatMenu. showFloatMenu may launch video capture, records the current
 * word, builds the menu once, and shows both the menu and the word window. The menu items open the
 * list activity, hide or show the word window, or tear down both; currentWord and menuVisible are
 * the state these paths share.
 */
package com.aldatro.video.ui.teleprompter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.WordsBean.WordItem;
import com.yw.game.floatmenu.FloatMenuView;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;

import java.util.ArrayList;

public class TeleprompterFloatManager {
    private final String TAG = TeleprompterFloatManager.class.getSimpleName();
    /**
     * Paired by index with menuIcons. The constructor loops over menuIcons.length and indexes this
     * array, so both need the same length.
     */
    private final String[] menuTitles = {"列表", "台词", "退出"};
    /**
     * getInstance is not synchronized, and later calls ignore their argument, so the first
     * Application passed is the one kept.
     */
    private static TeleprompterFloatManager instance;
    private final Application appContext;
    private FloatWordWindow floatWindow;
    /**
     * Whether item 1 last showed the word window; showFloatMenu sets it back to true whenever it
     * shows the window.
     */
    private boolean menuVisible = true;

    private final int[] menuIcons = {R.mipmap.a024, R.mipmap.a007, R.mipmap.a023,};
    private final ArrayList<FloatItem> menuItems = new ArrayList<>();
    private FloatLogoMenu floatMenu; //悬浮菜单
    private WordItem currentWord;

    private TeleprompterFloatManager(Application appContext) {
        this.appContext = appContext;
        floatWindow = new FloatWordWindow(appContext);
        for (int i = 0; i < menuIcons.length; i++) {
            // Each menu item gets its title, two black ARGB values that differ only in alpha, and
            // its icon decoded from resources.
            menuItems.add(new FloatItem(menuTitles[i], 0xFF000000,
                    0x99000000, BitmapFactory.decodeResource(appContext.getResources(), menuIcons[i]), String.valueOf(0)));
        }
    }

    public static TeleprompterFloatManager getInstance(Application appContext) {
        if (instance == null) {
            instance = new TeleprompterFloatManager(appContext);
        }
        return instance;
    }

    //用于打开悬浮窗权限设置页面 startActivityForResult
    private void requestOverlayPermission(JFTBaseActivity context) {
        // Opens the system overlay-permission screen for this package; request code 10012 lets the
        // activity match the result when the user returns.
        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + appContext.getPackageName()));
        context.startActivityForResult(overlayIntent, 10012);
    }


    //是否当前的台词
    public boolean isCurrentWord(WordItem wordItem) {
        // Matches by id. A null id on currentWord makes equals throw, which is caught and logged,
        // so the answer is false.
        if (wordItem == null) {
            return false;
        }
        try {
            if (currentWord == null) {
                return false;
            }
            if (currentWord.id.equals(wordItem.id)) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return false;
    }

    public void setCurrentWord(Activity context, WordItem item) {
        // Records the word and rebinds the window's lyrics at once, without showing the window.
        this.currentWord = item;
        floatWindow.updateWord(this.currentWord);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showMenu(JFTBaseActivity context, WordItem item) {
        showMenuChecked(context, item, true);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showMenuChecked(JFTBaseActivity context, WordItem item, boolean checked) {
        // checked is passed on as showCamera. Without the permission only the confirm dialog
        // appears, and nothing is displayed until the caller runs this again after the user grants
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                context.showConfirmDialog("题词显示需要手动开启悬浮窗权限，以便于窗口浮动在页面上，可随时关闭！", () -> requestOverlayPermission(context));
            } else {
                showFloatMenu(context, item, checked);
            }
        } else {
            showFloatMenu(context, item, checked);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showFloatMenu(Activity context, WordItem item, boolean showCamera) {
        // When showCamera is set, a video-capture intent with a camera-facing extra is started in
        // a new task before the overlays appear.
        if (showCamera) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        this.currentWord = item;
        // The menu is built once, so its click callback uses only the Application context and
        // lives for the whole life of the singleton.
        if (floatMenu == null) {
            floatMenu = new FloatLogoMenu.Builder()
                    .withContext(appContext)
                    .logo(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.btn_edit))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xFFE4E3E1)
                    .setBgDrawable(appContext.getResources().getDrawable(R.drawable.bg_shape_trans))
                    .setFloatItems(menuItems).defaultLocation(0).drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int itemPosition, String itemTitle) {
                            try {
                                // Positions follow the order of menuTitles: 0 opens
                                // TeleprompterActivity, 1 hides or shows the word window, and 2
                                // removes the word window and then hides and destroys the menu.
                                switch (itemPosition) {
                                    case 0:
                                        Intent intent = new Intent(appContext, TeleprompterActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        appContext.startActivity(intent);
                                        break;
                                    case 1:
                                        menuVisible = !menuVisible;
                                        if (menuVisible) {
                                            floatWindow.showWindow(currentWord);
                                        } else {
                                            floatWindow.removeFromWindow();
                                        }
                                        break;
                                    case 2:
                                        floatWindow.removeFromWindow();
                                        floatMenu.hide();
                                        floatMenu.destroyFloat();
                                        break;

                                }
                            } catch (Exception e) {
                                LogUtils.error(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        }
        // Runs on every call, so calling again re-shows the menu, rebinds the word in a window
        // that is already shown, and resets menuVisible.
        floatMenu.show();
        floatWindow.showWindow(currentWord);
        menuVisible = true;
    }

    public void resumePlayback(){
        if(floatWindow!=null) {
            floatWindow.resume();
        }
    }

    public void pausePlayback(){
        if(floatWindow!=null) {
            floatWindow.pause();
        }
    }

}
