/*
 * Probes media files for size, duration and frame rate, and returns each result as a
 * VideoDecoder.VideoInfo. Video and audio go through MediaExtractor and use only the first track
 * whose MIME type matches. Video size is swapped for 90/270 rotation, and FFmpegVideoDecoder takes
 * over when the track reports no duration. Images are read by decoding only their bounds and get a
 * fixed duration. Every probe returns null when nothing usable is found, and the extractor probes
 * also return null on exceptions after logging them.
 */
package com.pribelio.sdk.utils

import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.decoder.FFmpegVideoDecoder
import com.pribelio.sdk.decoder.VideoDecoder

object VideoFileUtil {

    /**
     * Type codes written into VideoInfo.type: getVideoInfo sets AUDIOVIDEO and getImageInfo sets
     * IMAGE.
     */
    val AV_FILE_TYPE_AUDIOVIDEO = 0
    val AV_FILE_TYPE_AUDIO = 1
    val AV_FILE_TYPE_IMAGE = 2

    private const val TAG = "VideoFileUtil"

    /**
     * Returns from inside the loop at the first video track, and returns null if the file has no
     * video track.
     */
    fun getVideoInfo(path: String): VideoDecoder.VideoInfo? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("video/") == true) {
                    val width = format.getInteger(MediaFormat.KEY_WIDTH)
                    val height = format.getInteger(MediaFormat.KEY_HEIGHT)

                    // Resolve rotation: prefer the KEY_ROTATION hint of the track format,
                    // fall back to MediaMetadataRetriever; any failure there leaves rotation=0.
                    val extractorRotation = when {
                        format.containsKey(MediaFormat.KEY_ROTATION) ->
                            format.getInteger(MediaFormat.KEY_ROTATION)
                        else -> {
                            // Reached only when the track format lacks KEY_ROTATION; the container
                            // metadata value is parsed as an integer, and a missing or non-numeric
                            // value becomes 0.
                            val retriever = MediaMetadataRetriever()
                            try {
                                retriever.setDataSource(path)
                                retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
                                )?.toIntOrNull() ?: 0
                            } catch (_: Exception) {
                                0
                            } finally {
                                try { retriever.release() } catch (_: Exception) {}
                            }
                        }
                    }
                    // Folds any angle into 0..359; for example, -90 gives ((-90) + 360) % 360 =
                    // 270 and 450 gives 90, and both of these trigger the swap.
                    val normalizedRotation = ((extractorRotation % 360) + 360) % 360
                    val swapDimensions = normalizedRotation == 90 || normalizedRotation == 270
                    // Effective (visual) dimensions: for 90/270 rotation width/height swap.
                    val effectiveWidth = if (swapDimensions) height else width
                    val effectiveHeight = if (swapDimensions) width else height

                    // A missing duration becomes 0, which sends the probe down the FFmpeg path
                    // below.
                    val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION))
                        format.getLong(MediaFormat.KEY_DURATION) else 0L

                    // Defaults to 30 fps when the track does not declare a frame rate.
                    val fps = if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                        format.getInteger(MediaFormat.KEY_FRAME_RATE) else 30

                    // MediaFormat 取不到有效时长（0）时，改用 FFmpegVideoDecoder 探测视频信息。
                    if (durationUs <= 0L) {
                        // The result comes entirely from the FFmpeg decoder, so none of the width,
                        // height, rotation or fps values computed above are passed on.
                        val renderEngine = RenderEngine(null)
                        val ffmpegDecoder = FFmpegVideoDecoder(renderEngine, path)
                        return ffmpegDecoder.videoInfo
                    }

                    return VideoDecoder.VideoInfo(
                        width = effectiveWidth, height = effectiveHeight,
                        duration = durationUs, frameRate = fps,
                        type = AV_FILE_TYPE_AUDIOVIDEO
                    )
                }
            }
            null
        } catch (e: Exception) {
            Logger.e(TAG, "Error getting video info: ${e.message}", e)
            null
        } finally {
            // The finally block also runs after the early returns inside the loop, so the
            // extractor is released on every path.
            extractor.release()
        }
    }

    data class AudioInfo(
        val duration: Long,
        val sampleRate: Int,
        val channelCount: Int,
        val bitrate: Int
    )

    /**
     * Returns info for the first audio track; only its duration (0 if absent) reaches the result,
     * with a fixed 1x1 size and 30 fps, and type is left at its default.
     */
    fun getAudioInfo(path: String): VideoDecoder.VideoInfo? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION))
                        format.getLong(MediaFormat.KEY_DURATION) else 0L
                    val afSampleRate = if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE) else 44100
                    val afChannelCount = if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) else 2
                    val afAudioBitrate = if (format.containsKey(MediaFormat.KEY_BIT_RATE))
                        format.getInteger(MediaFormat.KEY_BIT_RATE) else 128 * 1000
                    return VideoDecoder.VideoInfo(
                        width = 1, height = 1,
                        duration = durationUs, frameRate = 30
                    )
                }
            }
            null
        } catch (e: Exception) {
            Logger.e(TAG, "Error getting audio info: ${e.message}", e)
            null
        } finally {
            extractor.release()
        }
    }

    fun getImageInfo(path: String): VideoDecoder.VideoInfo? {
        // With inJustDecodeBounds set, only the header is read, which fills outWidth/outHeight
        // without allocating pixels; an unreadable file leaves them non-positive, and the method
        // returns null.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return if (options.outWidth > 0 && options.outHeight > 0)
            // Stills get a fixed 3,000,000 µs (3 s) duration and the IMAGE type.
            VideoDecoder.VideoInfo(
                width = options.outWidth, height = options.outHeight,
                duration = 3_000_000L, frameRate = 30,
                type = AV_FILE_TYPE_IMAGE
            )
        else null
    }
}
