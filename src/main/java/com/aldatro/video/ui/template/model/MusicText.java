/*
 * Holds timed lyric text for a music track as a list of text entities, plus an animation type id,
 * a color string and the name of one copied file. formatLrcText parses LRC-style [mm:ss.xx] tags
 * into entities. refreshMusicText and refreshPosition then clip and shift their time ranges, and
 * getPosition and getRotation read the first entity's layout. The type id chooses the effects
 * built by createAnimator and createInAnimator, and toJson and the JSON constructor round-trip
 * every field.
 */
package com.aldatro.video.ui.template.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.handler.lyrics.karaoke.KaraokeEffect;
import com.aldatro.video.ui.edit.handler.lyrics.karaoke.PercentYEffect;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AssetBoundProperty;
import com.aldatro.video.utils.MediaUtils2;
import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicText extends AssetBoundProperty<MusicText> {
    public int animTypeId = AnimType.musicText1.getId();
    public String animColor = "#ff0000";

    /**
     * The first entity stands for the whole block in getPosition and getRotation; with none, those
     * return (0.5, 0.5) and 0.
     */
    public List<VideoTextEntity> videoTextEntities = new ArrayList<>();
    /**
     * Empty until setByteDanceFilePath runs; after that it holds only a bare file name.
     */
    private String byteDanceFileUri = "";


    /**
     * Every line gets the same fixed style; the range stores endTimeUs minus startTimeUs as its
     * duration.
     */
    private void addText(String text, long startTimeUs, long endTimeUs) {
        VideoTextEntity entity = new VideoTextEntity();
        entity.setText(text);
        entity.setTimeRange(TimeRange.fromMicrosecond(startTimeUs, endTimeUs - startTimeUs));
        entity.setFontSizeInPercent(VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT * 0.75f);
        entity.setStrokeWidth(0.1f);
        entity.setStrokeColor("#000000");
        entity.setPosition(new Point(0.5, 0.9));
        videoTextEntities.add(entity);
    }

    /**
     * Converts to microseconds: minutes and seconds become milliseconds, the millisecond part is
     * added, then the sum is multiplied by 1000. Example: 1, 2 and 500 give (60000 + 2000 + 500) ×
     * 1000 = 62,500,000.
     */
    private long getLongTime(String minute, String secondStr, String mSecond) {
        return ((long) Integer.parseInt(minute) * 60 * 1000
                + (long) Integer.parseInt(secondStr) * 1000
                + (long) Integer.parseInt(mSecond)) * 1000;
    }

    /**
     * Replaces all entities; blank input returns before clearing, while any parse error is logged
     * and leaves whatever was built so far. A last line with no tag after it runs until
     * endMicrosecond, the music's end on the timeline.
     */
    public void formatLrcText(long offsetMicrosecond, long endMicrosecond, String lrcText) {
        if (TextUtils.isEmpty(lrcText))
            return;
        try {
            videoTextEntities.clear();
            String[] lines = lrcText.split("\n");
            long timeUs = 0;
            String lastText = "";
            // The groups are minutes, seconds and the fraction, one or two digits each.
            Pattern pattern = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2}).(\\d{1,2})\\]");
            for (String line : lines) {
                Matcher matcher = pattern.matcher(line);
                while (matcher.find()) {
                    // A 0 is appended so that the fraction reads as milliseconds: 05 becomes 050,
                    // which is 50 ms.
                    long nextTimeUs = getLongTime(matcher.group(1), matcher.group(2), matcher.group(3) + "0");
                    // Each tag closes the pending text, if any, at this tag's time. The text after
                    // the tag, with further tags stripped, then becomes pending. For
                    // [00:01.00][00:05.00]Hi, the first tag only sets the start to 1 s, and the
                    // second emits Hi for 1–5 s and leaves Hi pending from 5 s. Empty pending text
                    // emits nothing, so a bare tag just moves the start.
                    if (TextUtils.isEmpty(lastText)) {
                        timeUs = nextTimeUs;
                        lastText = pattern.matcher(line.substring(matcher.end())).replaceAll("");
                    } else {
                        addText(lastText, timeUs + offsetMicrosecond, nextTimeUs + offsetMicrosecond);
                        lastText = pattern.matcher(line.substring(matcher.end())).replaceAll("");
                        timeUs = nextTimeUs;
                    }
                }
            }
            // The offset shifts every parsed time onto the timeline; the tail is skipped unless
            // endMicrosecond lies after its start.
            if (!TextUtils.isEmpty(lastText) && endMicrosecond > timeUs + offsetMicrosecond) {
                addText(lastText, timeUs + offsetMicrosecond, endMicrosecond);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public Point getPosition() {
        if(videoTextEntities.isEmpty()){
            return new Point(0.5, 0.5);
        }
        VideoTextEntity videoTextEntity = videoTextEntities.get(0);
        return videoTextEntity.getPosition();
    }

    /**
     * Removes the previously stored file, then copies the new one into cacheFolder and keeps only
     * the name from FilenameUtils.getName, the one used for the copy.
     */
    public void setByteDanceFilePath(String cacheFolder, String byteDanceFileUri) {
        if (!TextUtils.isEmpty(this.byteDanceFileUri)) {
            FileUtils.fileExists(this.byteDanceFileUri);
            FileUtils.deleteFileOrDirectory(this.byteDanceFileUri);
        }
        FileUtils.copyFile(byteDanceFileUri, cacheFolder + "/" + FilenameUtils.getName(byteDanceFileUri));
        this.byteDanceFileUri = FilenameUtils.getName(byteDanceFileUri);
    }

    public float getRotation() {
        if(videoTextEntities.isEmpty()){
            return 0;
        }
        VideoTextEntity videoTextEntity = videoTextEntities.get(0);
        return videoTextEntity.getAngleDegree();
    }

    public String getByteDanceFileUri() {
        return byteDanceFileUri;
    }

    private final static String TAG = MusicText.class.getSimpleName();

    /**
     * Clips each entity to timeRange by editing its TimeRange in place; the iterator lets entities
     * be removed while looping.
     */
    public void refreshMusicText(TimeRange timeRange) {
        if(videoTextEntities.isEmpty()){
            return;
        }
        Iterator<VideoTextEntity> iterator = videoTextEntities.iterator();
        while (iterator.hasNext()) {
            VideoTextEntity entity = iterator.next();
            TimeRange entityTimeRange = entity.getTimeRange();
            if (timeRange.contains(entityTimeRange.getStartTimeL())
                    && timeRange.contains(entityTimeRange.getEndTimeL())) {//范围内
                continue;
            }

            // When only the end is inside, the start moves up to the range start and the duration
            // drops by the cut. Example: an entity at 1–4 s with a range of 2–10 s gets start 2 s
            // and duration 3 − 1 = 2 s.
            long duration = entityTimeRange.getDurationL();
            long start = entityTimeRange.getStartTimeL();
            if (timeRange.contains(entityTimeRange.getEndTimeL())) {
                entityTimeRange.setStartTime(timeRange.getStartTimeL());
                entityTimeRange.setDuration(duration - (timeRange.getStartTimeL() - start));
            } else if (timeRange.contains(entityTimeRange.getStartTimeL())) {
                entityTimeRange.setDuration(timeRange.getEndTimeL() - start);
            } else {//左右都超出去掉
                iterator.remove();
            }
        }
    }

    /**
     * Subtracts startOffset from each entity's startTime field in place, so a positive offset
     * moves every start earlier.
     */
    public void refreshPosition(double startOffset){
        if(videoTextEntities.isEmpty()){
            return;
        }
        for (VideoTextEntity entity:videoTextEntities) {
            TimeRange timeRange = entity.getTimeRange();
            timeRange.startTime -= startOffset;
            entity.setTimeRange(timeRange);
        }
    }

    public MusicText() {
    }

    @Override
    public JsonElement toJson() {
        JsonObject data = new JsonObject();

        // The key is left out for an empty list, which the JSON constructor reads back as an empty
        // list.
        if (videoTextEntities != null && videoTextEntities.size()>0) {
            JsonArray entitiesDatas = new JsonArray();
            for (VideoTextEntity entity:videoTextEntities ) {
                entitiesDatas.add(entity.toJson());
            }
            data.add("videoTextEntities", entitiesDatas);
        }
        data.addProperty("animTypeId", animTypeId);
        data.addProperty("animColor", animColor);
        data.addProperty("byteDanceFileUri", byteDanceFileUri);
        return data;
    }

    @Override
    public void copyProperty(MusicText source) {
        super.copyProperty(source);
        if (source == null) {
            return;
        }
        source.animColor = animColor;
        source.animTypeId = animTypeId;
        source.byteDanceFileUri = byteDanceFileUri;
        MediaUtils2.copyPropertyList(source.videoTextEntities,videoTextEntities,VideoTextEntity.class);
    }

    /**
     * Only musicText2 gets no main animator; every other type, musicText3 included, gets the
     * karaoke effect.
     */
    public BaseEffect createAnimator() {
        if(animTypeId==AnimType.musicText2.getId()){
            return null;
        } else {
            return new KaraokeEffect();
        }
    }

    /**
     * Only musicText3 gets an entry effect, so it is the one type given both PercentYEffect and
     * KaraokeEffect.
     */
    public BaseEffect createInAnimator() {
        if(animTypeId==AnimType.musicText3.getId()){
            return new PercentYEffect();
        } else {
            return null;
        }
    }
    /**
     * Every key is optional. An error is logged and keeps the fields read before it, including any
     * entities already added.
     */
    public MusicText(JsonObject data) {
        try {
            if (data.has("videoTextEntities")) {
                JsonArray entityDatasData = data.get("videoTextEntities").getAsJsonArray();
                for (int i = 0; i < entityDatasData.size(); ++i) {
                    VideoTextEntity media = new VideoTextEntity(entityDatasData.get(i).getAsJsonObject(),false);
                    this.videoTextEntities.add(media);
                }
            }
            if (data.has("animTypeId")) {
                animTypeId = ModelUtils.getInt(data.get("animTypeId"), AnimType.musicText1.getId());
            }
            if (data.has("animColor")) {
                animColor = ModelUtils.getString(data.get("animColor"), "#ff0000");
            }
            if (data.has("byteDanceFileUri")) {
                byteDanceFileUri = ModelUtils.getString(data.get("byteDanceFileUri"), "");
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }
}
