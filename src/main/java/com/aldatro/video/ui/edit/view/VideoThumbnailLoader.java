/*
 * Supplies thumbnails to LazyLoadVideoThumbnailImageView instances through one shared
 * NvsIconGenerator, backed by a second cache that keeps one bitmap per time segment of each file.
 * requestIcon registers a view in pendingViews and tries these sources in order: the generator's
 * cache, the segment cache, an existing request for the same path and time, and only then a new
 * generator request. onIconReady hands the bitmap to every pending view holding the finished task
 * id and records it in the segment containing its timestamp. A view's requestId is positive while
 * waiting, 0 after delivery and -1 after cancelForAsset. reset cancels outstanding work and
 * empties both the view list and the segment cache.
 */
package com.aldatro.video.ui.edit.view;

import android.graphics.Bitmap;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.model.TimeRange;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsIconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoThumbnailLoader implements NvsIconGenerator.IconCallback {
    /**
     * The constructor is private, so every caller shares this one pending list and segment cache.
     */
    public static VideoThumbnailLoader instance = new VideoThumbnailLoader();

    NvsIconGenerator iconGenerator = new NvsIconGenerator();

    /**
     * Views that asked for an icon and have not received it yet; requestIcon adds a view at most
     * once.
     */
    private List<LazyLoadVideoThumbnailImageView> pendingViews = new ArrayList<>();
    /**
     * Segment lists per file path, built lazily on first lookup or store. An empty list is cached
     * when file info is missing, so that path stores no bitmaps until reset.
     */
    private final HashMap<String,List<ThumbnailTask>> tasksByPath=new HashMap<>();
    private VideoThumbnailLoader() {
        iconGenerator.setIconCallback(this);
    }
    private void storeBitmap(String path,long time,Bitmap bitmap){
        List<ThumbnailTask> tasks = tasksByPath.get(path);
        if(tasks==null){
            tasks=buildTasks(path);
            tasksByPath.put(path,tasks);
        }
        // Only the first segment containing the timestamp keeps the bitmap, and a later icon
        // inside the same segment overwrites it.
        for(ThumbnailTask task : tasks){
            if(task.containsTime(time)){
                task.setBitmap(bitmap);
                break;
            }
        }
    }
    private List<ThumbnailTask> buildTasks(String path) {
        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(path);
        List<ThumbnailTask> tasks = new ArrayList<>();
        if(avFileInfo==null){
            return tasks;
        }
        // 非音视频文件只用一个覆盖全部时间的分段
        if(avFileInfo.getAVFileType()!=0){
            ThumbnailTask thumbnailTask = new ThumbnailTask();
            thumbnailTask.setPath(path);
            thumbnailTask.setRange(TimeRange.fromMicrosecond(0,Long.MAX_VALUE>>1));
            tasks.add(thumbnailTask);
            return tasks;
        }
        // Segments are 10 s long (values in microseconds), or 3 s when the duration is strictly
        // between 60 s and 10 min. For example, 95 s gives count 31 and a 2 s remainder, so there
        // are 31 full segments plus one starting at 93 s.
        long interval=10*1000*1000;
        if(avFileInfo.getDuration()>60*1000*1000&&avFileInfo.getDuration()<10*60*1000*1000){
            interval=3*1000*1000;
        }
        long count = avFileInfo.getDuration() / interval;
        boolean lastFragment= avFileInfo.getDuration() % interval>0;
        for(int index=0;index<count;index++){
            ThumbnailTask task = new ThumbnailTask();
            task.setRange(TimeRange.fromMicrosecond(index*interval,interval));
            task.setPath(path);
            tasks.add(task);
        }
        if(lastFragment){
            ThumbnailTask task = new ThumbnailTask();
            task.setPath(path);
            task.setRange(TimeRange.fromMicrosecond(interval*count,avFileInfo.getDuration()));
            tasks.add(task);
        }
        return tasks;
    }

    private static class ThumbnailTask{
        private String path;
        private Bitmap bitmap;
        private TimeRange range;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean containsTime(long time){
            if(range==null){
                return false;
            }
            return range.contains(time);
        }
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRange(TimeRange range) {
            this.range = range;
        }
    }

    /**
     * Returns the bitmap of the segment containing time, so any time inside a segment reuses the
     * icon stored for another time in it. Returns null when no segment matches or none has been
     * delivered yet.
     */
    private Bitmap findCachedBitmap(String path,long time){
        List<ThumbnailTask> tasks = tasksByPath.get(path);
        if(tasks==null){
            tasks=buildTasks(path);
            tasksByPath.put(path,tasks);
        }
        for (ThumbnailTask task:tasks){
            if(task.containsTime(time)){
                return task.getBitmap();
            }
        }
        return null;
    }

    public void cancelForAsset(String id){
        // Removal goes through the iterator because the list changes during traversal. Views of
        // the asset whose requestId is not positive stay in the list.
        Iterator<LazyLoadVideoThumbnailImageView> iterator = pendingViews.iterator();
        while (iterator.hasNext()){
            LazyLoadVideoThumbnailImageView next = iterator.next();
            if(!StringUtils2.isEqual(id,next.getAssetId())){
                continue;
            }
            if(next.requestId>0){
                iconGenerator.cancelTask(next.requestId);
                next.bitmapLoaded=false;
                next.requestId=-1;
                iterator.remove();
            }
        }
    }
    public void requestIcon(LazyLoadVideoThumbnailImageView view) {
        if(!pendingViews.contains(view)){
            pendingViews.add(view);
        }
        Bitmap cachedBitmap = iconGenerator.getIconFromCache(view.path,view.getTime(),0);
        if(cachedBitmap!=null){
            view.setImageBitmap(cachedBitmap);
            return;
        }
        cachedBitmap=findCachedBitmap(view.path, view.getTime());
        if(cachedBitmap!=null){
            view.setImageBitmap(cachedBitmap);
            return;
        }
        // An accurate view reuses a pending request on the same path and time instead of issuing its own.
        // onIconReady delivers to every view holding that task id.
        if(view.isAccurate()){
            List<LazyLoadVideoThumbnailImageView> cloned =new ArrayList<>(pendingViews);
            for(LazyLoadVideoThumbnailImageView other:cloned){
                // The scan includes the view itself, so a view that already holds a pending id
                // keeps it instead of issuing a duplicate request.
                if(StringUtils2.isEqual(other.path,view.path) && other.getTime()==view.getTime() && other.requestId >0){
                    view.requestId=other.requestId;
                    return;
                }
            }
        }
        // Reached when both caches miss and no shared request was found; onIconReady matches views
        // against the id returned here.
        view.requestId = iconGenerator.getIcon(view.path, view.getTime(), 0);
    }

    public void cancelIconTask(long id) {
        iconGenerator.cancelTask(id);
    }

    public void reset() {
        releaseViews();
        tasksByPath.clear();
    }

    public void releaseViews() {
        for (LazyLoadVideoThumbnailImageView imageView : pendingViews) {
            if (imageView.requestId > 0) {
                iconGenerator.cancelTask(imageView.requestId);
            }
        }
        pendingViews.clear();
    }

    @Override
    public void onIconReady(Bitmap bitmap, long timestamp, long taskId) {
        // Iterates over a copy because matching views are removed inside the loop, and one task id
        // may be shared by several views.
        List<LazyLoadVideoThumbnailImageView> currentView = new ArrayList<>(pendingViews);
        for (LazyLoadVideoThumbnailImageView view : currentView) {
            if (view.requestId == taskId) {
                view.setImageBitmap(bitmap);
                // 0 marks the view as served, so later scans for a shared pending request skip it.
                view.requestId=0;
                storeBitmap(view.path,timestamp,bitmap);
                pendingViews.remove(view);
            }
        }
    }
}
