package com.aldatro.video.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.io.File;

/**
 * Developer screen (Settings → develop): switches for features still under test, kept in the
 * app's settings, and the import of a shared draft package.
 */
@Route(path = "/ui/DevelopActivity")
public class DevelopActivity extends JFTBaseActivity {
    /** Switch key and its label. */
    private static final String[][] SWITCHES = {{"id_lut_filter", "LUT 滤镜"}};

    public static boolean isSwitchOn(String key) {
        return JFTBaseApplication.instance.getSettings().getBoolean(key);
    }

    /**
     * Copies an unpacked draft package (the folder holding composition.json, or its parent) into a
     * new draft folder and adds it to the drafts; onDone runs on the main thread once it is listed.
     */
    public static void importTemplate(JFTBaseActivity activity, String dir, Runnable onDone) {
        File source = findDraftFolder(new File(dir));
        if (source == null) {
            activity.showToast("草稿包中没有草稿");
            return;
        }
        String folder = MediaFileHelper.getOrCreateOutputPath("");
        if (FileUtils.copyDirectory(source.getAbsolutePath(), folder) != 0) {
            activity.showToast("导入草稿失败");
            return;
        }
        CompositionHistoryManager.Companion.getInstance()
                .saveCompositionAsync(new TemplateMediaAssetsComposition(folder), null, true, onDone);
    }

    private static File findDraftFolder(File dir) {
        if (new File(dir, TemplateMediaAssetsComposition.COMPOSITION_FILE).isFile()) {
            return dir;
        }
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                if (new File(child, TemplateMediaAssetsComposition.COMPOSITION_FILE).isFile()) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_develop);
        RecyclerView list = findViewById(R.id.rv_develop_item);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.develop_item_layout, parent, false);
                item.addView(new SwitchCompat(parent.getContext()));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String key = SWITCHES[position][0];
                SwitchCompat switchView = (SwitchCompat) ((ViewGroup) holder.itemView).getChildAt(0);
                switchView.setOnCheckedChangeListener(null);
                switchView.setText(SWITCHES[position][1]);
                switchView.setChecked(isSwitchOn(key));
                switchView.setOnCheckedChangeListener((button, checked) ->
                        JFTBaseApplication.instance.getSettings().putBoolean(key, checked));
            }

            @Override
            public int getItemCount() {
                return SWITCHES.length;
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleText2("开发者选项");
    }
}
