package com.aldatro.video.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.widget.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (not a test of its own; surefire runs it only when asked by name):
 * <pre>mvn -B -o test -Dtest=StartApp [-Dstart.route=/ui/other/WebActivity | -Dstart.route=com.aldatro.video.ui.MainV3Activity]</pre>
 * Starts the app from its launcher activity (or the given route or activity class) with the server stand-in running,
 * follows each screen the app opens, agrees to the first-run consent when it is asked, and leaves the screen reached
 * as {@code target/start/screen.png} and {@code target/start/view-tree.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {
    private static final long STEP_MS = 500;
    private static final int MAX_STEPS = 60;
    /** Steps without a new screen after which the screen counts as reached (the splash waits 2 s). */
    private static final int QUIET_STEPS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        AppServerStandIn server = AppServerStandIn.start(app);
        try {
            int routes = RoutesInBuild.register();
            if (routes > 0) {
                log(routes + " routes of the route tables have their screens in the build");
            }
            Intent intent = firstIntent(app, System.getProperty("start.route", "").trim());
            ActivityController<? extends Activity> screen = open(intent);
            int quiet = 0;
            for (int step = 0; step < MAX_STEPS && quiet < QUIET_STEPS; step++) {
                Thread.sleep(20); // lets background work (server answers) post its results
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                quiet++;
                if (agreeToConsent()) {
                    quiet = 0;
                    continue;
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    leave(screen);
                    screen = open(next);
                    quiet = 0;
                } else if (screen.get().isFinishing() || screen.get().isDestroyed()) {
                    log("the app closed " + screen.get().getClass().getName());
                    break;
                }
            }
            Activity reached = screen.get();
            log("screen reached: " + reached.getClass().getName() + (reached.isFinishing() ? " (finishing)" : ""));
            File png = new File(out, "screen.png");
            try (OutputStream os = new FileOutputStream(png)) {
                screenshot(reached).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            File tree = new File(out, "view-tree.txt");
            try (PrintWriter pw = new PrintWriter(tree, StandardCharsets.UTF_8.name())) {
                pw.println("activity " + reached.getClass().getName());
                dump(pw, reached.getWindow().getDecorView(), "");
                for (Dialog dialog : shownDialogs()) {
                    pw.println("dialog " + dialog.getClass().getName());
                    dump(pw, dialog.getWindow().getDecorView(), "");
                }
            }
            log("wrote " + png.getPath() + " and " + tree.getPath());
        } finally {
            server.stop();
        }
    }

    /** The launcher from the manifest, or the route (path) or activity class (name) asked for. */
    private static Intent firstIntent(Application app, String target) {
        if (target.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            return launcher.setClassName(app, found.get(0).activityInfo.name);
        }
        if (target.startsWith("/")) {
            ARouter.getInstance().build(target).navigation(app);
            shadowOf(Looper.getMainLooper()).idle();
            Intent routed = shadowOf(app).getNextStartedActivity();
            if (routed == null) {
                throw new IllegalStateException("no screen for route " + target
                        + " (not in the route tables, or its class is not in the build: build/left-out.txt)");
            }
            return routed;
        }
        return new Intent().setClassName(app, target.startsWith(".") ? app.getPackageName() + target : target);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build (build/left-out.txt)", e);
        }
        log("open " + name);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void leave(ActivityController<? extends Activity> screen) {
        if (screen.get().isDestroyed()) {
            return;
        }
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        } else {
            screen.pause().stop();
        }
    }

    /** Touches "agree" on the first-run privacy dialog when it shows. */
    private static boolean agreeToConsent() throws ReflectiveOperationException {
        for (Dialog dialog : shownDialogs()) {
            if (dialog instanceof AgreementDialog) {
                log("first-run consent: agree");
                HomeCells.touch(dialog.findViewById(R.id.tv_confirm));
                return true;
            }
        }
        return false;
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        dialogs.removeIf(dialog -> !dialog.isShowing());
        return dialogs;
    }

    /** The activity's window with its showing dialogs drawn over it, each centred on a dimmed screen. */
    private static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : shownDialogs()) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(255 * params.dimAmount), 0, 0, 0));
            }
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void dump(PrintWriter pw, View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" id/0x").append(Integer.toHexString(view.getId()));
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() == View.GONE) {
            line.append(" GONE");
        } else if (view.getVisibility() == View.INVISIBLE) {
            line.append(" INVISIBLE");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" desc=\"").append(view.getContentDescription()).append('"');
        }
        pw.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(pw, group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void log(String message) {
        System.out.println("[start] " + message);
    }
}
