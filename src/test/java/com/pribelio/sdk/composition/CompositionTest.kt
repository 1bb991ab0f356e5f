package com.pribelio.sdk.composition

import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompositionTest {

    private fun twoClips(): Pair<AVMutableComposition, List<AVCompositionTrackSegment>> {
        val composition = AVMutableComposition()
        val track = composition.addMutableTrack(AVMediaType.VIDEO)
        val first = track.insertTimeRange(TimeRange(0, 3_000_000), AVAsset.withImage("/clips/a.png", 3_000_000), 0)
        val second = track.insertTimeRange(
            TimeRange(1_000_000, 4_000_000), AVAsset.withVideo("/clips/b.mp4", 10_000_000), 3_000_000
        )
        return composition to listOf(first, second)
    }

    @Test
    fun speedCurveClipFollowsANewSourceRange() {
        val (composition, clips) = twoClips()
        composition.tracks.single().updateSegmentCurve(clips[0], "(0,2);(0.3,2);(0,2);(1,2);(1,2);(0.7,2);")
        clips[0].sourceTimeRange = TimeRange(0, 2_000_000)

        assertEquals(1_000_000.0, clips[0].targetTimeRange.duration.toDouble(), 5_000.0)
    }

    @Test
    fun playerItemFindsTheClipOfEachTime() {
        val (composition, clips) = twoClips()
        val item = AVPlayerItem()
        item.configure(composition, RenderSize(640, 360), deferPreviewVideoDecoderOpen = true)
        try {
            assertEquals(7_000_000L, item.totalDuration)
            assertSame(clips[0], item.findInstructionForTime(2_999_999)!!.layers.single().segment)
            assertSame(clips[1], item.findInstructionForTime(3_000_000)!!.layers.single().segment)
            // The end of the timeline still shows the last clip; past it there is nothing.
            assertSame(clips[1], item.findInstructionForTime(7_000_000)!!.layers.single().segment)
            assertNull(item.findInstructionForTime(7_000_001))
        } finally {
            item.release(true)
            item.renderEngine.shutdown(true)
        }
    }

    @Test
    fun speedCurveShortensTheClipAndMovesTheNextOne() {
        val (composition, clips) = twoClips()
        val track = composition.tracks.single()
        // A constant 2x curve: nodes (center, right, left) at x = 0 and x = 1.
        track.updateSegmentCurve(clips[0], "(0,2);(0.3,2);(0,2);(1,2);(1,2);(0.7,2);")

        assertEquals(1_500_000.0, clips[0].targetTimeRange.duration.toDouble(), 5_000.0)
        assertEquals(clips[0].targetTimeRange.end, clips[1].targetTimeRange.start)
        val (sourceUs, speed) = clips[0].getSourceTimeAndSpeed(750_000)
        assertEquals(1_500_000.0, sourceUs.toDouble(), 5_000.0)
        assertEquals(2f, speed, 0.01f)
    }

    @Test
    fun speedCurveWithControlPointsInDoubleParenthesesApplies() {
        val (composition, clips) = twoClips()
        // The documented form wraps the control points in double parentheses.
        composition.tracks.single().updateSegmentCurve(clips[0], "(0,2);((0.3,2));((0,2));(1,2);((1,2));((0.7,2));")

        assertEquals(1_500_000.0, clips[0].targetTimeRange.duration.toDouble(), 5_000.0)
    }
}
