package com.aldatro.video.ui.img.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.bumptech.glide.Glide;
import com.aldatro.video.R;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The picture editor's stickers: the PNG pictures the app has saved in its cache "img" folder
 * (this editor's exports and the frame captures), newest first. A tap hands the picture's path
 * to the callback.
 */
public class StickerAdapter<T extends Activity> {

    public interface StickerSelectedCallback {
        void onStickerSelected(String imagePath);
    }

    private final T activity;
    private final StickerSelectedCallback callback;
    private RecyclerAdapter<String> adapter;

    public StickerAdapter(T activity, GPUImageView gpuImageView, StickerSelectedCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private List<String> stickerPaths() {
        List<String> paths = new ArrayList<>();
        File[] files = new File(MediaFileHelper.getCacheDirPath(activity) + "/img").listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<String>(activity, stickerPaths(), R.layout.action_edit_layout) {
            @Override
            protected void convert(RecyclerViewHelper holder, final String path) {
                holder.setText(R.id.tvName, "");
                ImageView thumb = holder.getView(R.id.ivImage);
                Glide.with(activity).load(path).into(thumb);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onStickerSelected(path);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /** Reads the folder again (new pictures saved since the list was shown). */
    public void refresh() {
        if (adapter != null) {
            adapter.setData(stickerPaths());
        }
    }
}
