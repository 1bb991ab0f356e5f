/*
 * Turns the video, image and subtitle tracks of a mutable composition into a list of composition
 * instructions ordered by time. It collects every segment and transition, cuts the timeline at
 * each of their start and end points, and emits one plain instruction for each resulting interval
 * that lies outside all transitions and is covered by at least one segment. Each transition then
 * gets its own instructions, split again where other tracks' segments start or end inside it.
 * Every transition instruction carries the outgoing and incoming segments plus any other-track
 * layers. The combined list is sorted by start time before it is returned.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.utils.Logger

/**
 * Builds composition instructions from AVComposition
 */
class InstructionBuilder {
    
    /**
     * Builds instructions from AVComposition
     */
    fun buildInstructions(avComposition: AVMutableComposition, renderSize: RenderSize): List<VideoCompositionInstruction> {
        // Local record that keeps a segment together with its track's ID and effects, so later
        // filtering and layer creation don't need the track itself.
        data class VideoTrackSegmentForInstruction(
            val trackID: Int,
            val segment: AVCompositionTrackSegment,
            val targetTimeRange: TimeRange,
            val trackEffects: List<Effect>
        )
        
        val allSegments = mutableListOf<VideoTrackSegmentForInstruction>()
        val transitionsMap = mutableMapOf<Int, List<TransitionInfo>>()
        
        for (track in avComposition.tracks) {
            /**
             * Tracks of any other media type add neither boundaries nor layers.
             */
            if (track.mediaType == AVMediaType.VIDEO || track.mediaType == AVMediaType.IMAGE || track.mediaType == AVMediaType.SUBTITLE) {
                for (segment in track.segments) {
                    allSegments.add(
                        VideoTrackSegmentForInstruction(
                            trackID = track.trackID,
                            segment = segment,
                            targetTimeRange = segment.targetTimeRange,
                            trackEffects = track.effects
                        )
                    )
                }
                // Keyed by track ID, so if two tracks share an ID, the later track's transitions
                // replace the earlier one's.
                transitionsMap[track.trackID] = track.transitions
            }
        }
        
        val instructions = mutableListOf<VideoCompositionInstruction>()
        // Flattens the map into (trackID, transition) pairs so each transition keeps the track it
        // animates.
        val allTransitions = transitionsMap.flatMap { (trackID, transitions) ->
            transitions.map { trackID to it }
        }
        
        // Collect all timeline boundary points
        val timePoints = allSegments.flatMap { 
            listOf(it.targetTimeRange.start, it.targetTimeRange.end)
        } + allTransitions.flatMap {
            listOf(it.second.transitionStartTimeUs, it.second.transitionEndTimeUs)
        }
        // Removing duplicates keeps shared edges from making zero-length intervals. For example,
        // segments [0,5) and [5,10) with a transition [4,6) give the points 0, 4, 5, 6, 10.
        val sortedTimePoints = timePoints.distinct().sorted()
        
        // Create instructions for regular segments
        // (skip regions overlapping a transition — those are handled by transition instructions below)
        for (i in 0 until sortedTimePoints.size - 1) {
            // Each pair of adjacent points is a candidate interval. With fewer than two points the
            // loop body never runs.
            val startTime = sortedTimePoints[i]
            val endTime = sortedTimePoints[i + 1]
            val duration = endTime - startTime

            // Skip this range if it overlaps any transition
            if (buildInstructionsIsInsideAnyTransition(allTransitions, startTime, endTime)) {
                // Continuing the example, [4,5) and [5,6) overlap the transition and are skipped,
                // which leaves [0,4) and [6,10) for plain instructions.
                continue
            }
            
            // This is a half-open overlap test, so a segment that ends exactly at startTime is not
            // a layer here.
            val segmentsInRange = allSegments.filter { segment ->
                startTime < segment.targetTimeRange.end && endTime > segment.targetTimeRange.start
            }
            
            // An interval covered by no segment gets no instruction at all, so that stretch of
            // time stays uncovered.
            if (segmentsInRange.isNotEmpty()) {
                val layerInstructions = segmentsInRange.map { segment ->
                    DefaultVideoCompositionLayerInstruction(
                        trackID = segment.trackID,
                        segment = segment.segment,
                        trackEffects = segment.trackEffects
                    )
                }
                
                // containsTweening is false for these static ranges. The background colour is
                // opaque black as an ARGB int.
                instructions.add(
                    DefaultVideoCompositionInstruction(
                        timeRange = TimeRange(startTime, duration),
                        enablePostProcessing = false,
                        containsTweening = false,
                        requiredSourceTrackIDs = layerInstructions.map { it.trackID },
                        backgroundColor = 0xFF000000.toInt(),
                        background = avComposition.background,
                        globalEffects = avComposition.effects,
                        layers = layerInstructions
                    )
                )
            }
        }
        
        // Create segmented instructions for transitions.
        // Split the transition range at other-track segment boundaries so that
        // layer instructions for un-transitioning tracks are only emitted for
        // sub-ranges they actually cover.
        for ((trackID, transition) in allTransitions) {
            val transitionStartTime = transition.transitionStartTimeUs
            val transitionEndTime = transition.transitionEndTimeUs
            val transitionDuration = transitionEndTime - transitionStartTime
            
            val fromSegment = transition.fromSegment
            // Effects are taken from the first collected segment of this track, because every
            // entry for a track carries the same track effects. If nothing matches, the list is
            // empty.
            val fromInstruction = DefaultVideoCompositionLayerInstruction(
                trackID = trackID,
                segment = fromSegment,
                trackEffects = allSegments.find { it.trackID == trackID }?.trackEffects ?: emptyList(),
                transitionInfo = transition
            )
            
            val toSegment = transition.toSegment
            val toInstruction = DefaultVideoCompositionLayerInstruction(
                trackID = trackID,
                segment = toSegment,
                trackEffects = allSegments.find { it.trackID == trackID }?.trackEffects ?: emptyList(),
                transitionInfo = transition
            )

            // Collect boundaries from other-track segments that fall strictly inside
            // the transition window so we can split the instruction range at them.
            val otherTrackBoundaries = allSegments
                .asSequence()
                .filter { it.trackID != trackID }
                .flatMap { segment ->
                    sequenceOf(segment.targetTimeRange.start, segment.targetTimeRange.end)
                }
                .filter { boundary ->
                    boundary > transitionStartTime && boundary < transitionEndTime
                }
                .toList()

            // For example, a transition [4,6) on track 1 and a track-2 segment starting at 5 give
            // the split points 4, 5, 6, and so two instructions.
            val splitPoints = (listOf(transitionStartTime, transitionEndTime) + otherTrackBoundaries)
                .distinct()
                .sorted()

            for (i in 0 until splitPoints.size - 1) {
                val subStart = splitPoints[i]
                val subEnd = splitPoints[i + 1]
                if (subEnd <= subStart) continue

                // Collect only the other-track layer instructions that overlap
                // this specific sub-range, excluding the transitioning track itself.
                val subOtherInstructions = allSegments
                    .filter { it.trackID != trackID && subStart < it.targetTimeRange.end && subEnd > it.targetTimeRange.start }
                    .map { segment ->
                        DefaultVideoCompositionLayerInstruction(
                            trackID = segment.trackID,
                            segment = segment.segment,
                            trackEffects = segment.trackEffects
                        )
                    }

                // The from and to layers always come first, and other-track layers follow in
                // collection order.
                val allLayerInstructions = listOf(fromInstruction, toInstruction) + subOtherInstructions

                // requiredSourceTrackIDs lists the transitioning track once, followed by each
                // overlapping other track, with duplicates removed.
                instructions.add(
                    DefaultVideoCompositionInstruction(
                        timeRange = TimeRange(subStart, subEnd - subStart),
                        enablePostProcessing = false,
                        containsTweening = true,
                        requiredSourceTrackIDs = (listOf(trackID) + subOtherInstructions.map { it.trackID }).distinct(),
                        backgroundColor = 0xFF000000.toInt(),
                        background = avComposition.background,
                        globalEffects = avComposition.effects,
                        layers = allLayerInstructions
                    )
                )
            }

            // One log line is written per transition, after all of its sub-instructions have been
            // added.
            Logger.d("InstructionBuilder",
                "Added transition instruction(s): transition=[$transitionStartTime, $transitionEndTime) duration=$transitionDuration split into ${splitPoints.size - 1} sub-instruction(s) at other-track boundaries $splitPoints")
        }
        
        // Transition instructions are appended after all plain ones, so this sort restores
        // timeline order. sortBy is stable, so equal start times keep their insertion order.
        instructions.sortBy { it.timeRange.start }
        return instructions
    }

    /**
     * Returns true if [startTime, endTime) overlaps any transition's time range.
     */
    private fun buildInstructionsIsInsideAnyTransition(
        allTransitions: List<Pair<Int, TransitionInfo>>,
        startTime: Long,
        endTime: Long
    ): Boolean {
        // Uses the same half-open overlap test as the segment filter, so an interval that only
        // touches a transition edge is not skipped.
        return allTransitions.any { (_, transition) ->
            val tStart = transition.transitionStartTimeUs
            val tEnd = transition.transitionEndTimeUs
            startTime < tEnd && endTime > tStart
        }
    }
}
