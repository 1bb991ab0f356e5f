package com.pribelio.sdk.composition

object CurveSpeedUtils {

    /**
     * 從 "(0,0); ((0.25,0.25));(1,1);" 解析貝茲曲線節點
     * 每 3 個點構成一個節點：[中心, 右控制, 左控制]
     */
    fun parseBezierCurve(curve: String?): List<BezierNode>? {
        // A null or empty string yields null rather than an empty list, so callers treat it as "no
        // curve".
        if (curve.isNullOrEmpty()) return null

        // 支援小數與負數
        val pointRegex = Regex("\\(([^,(]+),([^)]+)\\)")
        val allMatches = pointRegex.findAll(curve).toList()

        // 每一個節點需要 3 個點
        if (allMatches.isEmpty() || allMatches.size % 3 != 0) {
            return null
        }

        val nodes = mutableListOf<BezierNode>()
        for (i in allMatches.indices step 3) {
            // One unparsable coordinate discards the entire curve instead of skipping that node.
            val center = parsePoint(allMatches[i]) ?: return null
            val right = parsePoint(allMatches[i + 1]) ?: return null
            val left = parsePoint(allMatches[i + 2]) ?: return null
            nodes.add(BezierNode(center, right, left))
        }

        // 按照轉場位置(x)排序，確保曲線片段由左至右處理
        if (nodes.size > 1) {
            // Segments are built from adjacent list entries, so nodes must be ordered by center x
            // before any integration or lookup.
            nodes.sortBy { it.center.x }
        }
        return nodes
    }

    /**
     * 解析單個點，支援小數與負數
     */
    private fun parsePoint(match: MatchResult): BezierPoint? {
        val xStr = match.groupValues[1].trim()
        val yStr = match.groupValues[2].trim()

        return try {
            val x = xStr.toFloat()
            val y = yStr.toFloat()
            BezierPoint(x, y)
        } catch (e: NumberFormatException) {
            null
        }
    }

    /**
     * 內部結構：貝茲曲線節點
     * @param center 中心點
     * @param right 右控制點
     * @param left 左控制點
     */
    data class BezierNode(
        val center: BezierPoint,
        val right: BezierPoint,
        val left: BezierPoint
    )

    /**
     * 內部結構：貝茲曲線點
     */
    data class BezierPoint(
        val x: Float,
        val y: Float
    )

    /**
     * 根據曲線速度計算新的時間長度
     * 使用 1/y 在 x 從 0.0 到 1.0 上的積分計算實際持續時間
     */
    fun calculateDurationFromCurve(
        curve: List<BezierNode>?,
        originDurationUs: Long,
        defaultSpeed: Float
    ): Long {
        /**
         * With fewer than two nodes there is no segment, so this uses a constant speed, e.g.
         * 2_000_000 us at speed 2.0 gives 1_000_000 us.
         */
        if (curve.isNullOrEmpty() || curve.size < 2) {
            // 無效曲線，回退到基本計算
            return (originDurationUs / defaultSpeed).toLong()
        }

        /**
         * Accumulates the integral of 1/y over x in [0, 1]; a constant y of 2 gives 0.5, halving
         * the duration.
         */
        var totalArea = 0.0

        // 1. 分段積分：遍歷所有貝茲曲線片段
        // 每個片段使用起點節點的 right 與終點節點的 left 作為控制點
        val segmentCount = curve.size - 1
        for (i in 0 until segmentCount) {
            val startNode = curve[i]
            val endNode = curve[i + 1]

            val startX = startNode.center.x
            val endX = endNode.center.x

            // 僅在 0.0 到 1.0 範圍內積分
            if (startX >= 1.0f) break

            val segmentArea = integrateBezierSegmentInverseY(
                p0 = startNode.center,
                p1 = startNode.right,
                p2 = endNode.left,
                p3 = endNode.center,
                xStart = startX,
                xEnd = endX,
                limitX = 1.0
            )
            totalArea += segmentArea
        }

        // 2. 處理超出曲線範圍的積分 (x > lastX 的部分)
        // 使用曲線最後一個點的 y 值計算面積（y <= 0 時以 1 計算）
        val lastPoint = curve.last().center
        val lastX = lastPoint.x

        // 如果曲線最後一點的 x < 1.0，加上後段面積
        if (lastX < 1.0f) {
            val lastY = lastPoint.y
            // Past the last node the speed is held at its y, e.g. lastX 0.8 and lastY 2 adds 0.1;
            // a y of zero or below counts as 1.
            val remainingArea = (1.0 - lastX) / (if (lastY > 0.0f) lastY else 1.0f)
            totalArea += remainingArea
        }

        // 3. 根據基準時長換算為實際時長
        // 返回處理原始 duration 變動後的新 duration
        val newDurationUs = totalArea * originDurationUs
        return newDurationUs.toLong()
    }

    /**
     * 根據正規化時間 (0.0 到 1.0) 獲取對應的曲線 y 值（速度倍率）
     * 透過 x 值找出對應的 t 參數，再計算 y 值
     */
    fun getSpeedAtNormalizedTime(
        normalizedTime: Double,
        curve: List<BezierNode>?
    ): Float {
        // No curve means normal speed.
        if (curve.isNullOrEmpty()) return 1.0f

        val segmentCount = curve.size - 1
        for (i in 0 until segmentCount) {
            val startNode = curve[i]
            val endNode = curve[i + 1]

            val xStart = startNode.center.x.toDouble()
            val xEnd = endNode.center.x.toDouble()

            // Both ends are inclusive, so at a shared node x the earlier segment wins.
            if (normalizedTime < xStart || normalizedTime > xEnd) continue

            val p0 = startNode.center
            val p1 = startNode.right
            val p2 = endNode.left
            val p3 = endNode.center

            // 牛頓迭代法求解 t
            var t = (normalizedTime - xStart) / (xEnd - xStart)
            val epsilon = 0.0001

            for (iteration in 0 until 10) {
                val currentX = cubicBezierVal(p0.x, p1.x, p2.x, p3.x, t.toFloat()).toDouble()
                val diff = currentX - normalizedTime
                if (kotlin.math.abs(diff) < epsilon) break

                // 計算微分 (x 對 t 的導數)
                val dx = (3 * (1 - t) * (1 - t) * (p1.x - p0.x) +
                        6 * (1 - t) * t * (p2.x - p1.x) +
                        3 * t * t * (p3.x - p2.x)).toDouble()

                // A near-flat x'(t) would make the step explode, so t is left unchanged that
                // round; clamping keeps t inside the segment.
                if (kotlin.math.abs(dx) > epsilon) {
                    t -= diff / dx
                    t = t.coerceIn(0.0, 1.0)
                }
            }

            // Floored at 0.001 so callers can divide by the returned speed.
            return cubicBezierVal(p0.y, p1.y, p2.y, p3.y, t.toFloat()).coerceAtLeast(0.001f)
        }

        // Before the first node, after the last, or with a single node, the last node's y is used.
        return curve.last().center.y.coerceAtLeast(0.001f)
    }

    /**
     * 計算 1/y 在貝茲曲線片段中的積分
     * @param p0 起始點
     * @param p1 起始點控制點 (right)
     * @param p2 結束點控制點 (left)
     * @param p3 結束點
     * @param xStart 片段起始 x 值
     * @param xEnd 片段結束 x 值
     * @param limitX 積分上限 x 值
     * @return 該片段在 x <= limitX 範圍的積分面積 (時間維度)
     */
    private fun integrateBezierSegmentInverseY(
        p0: BezierPoint,
        p1: BezierPoint,
        p2: BezierPoint,
        p3: BezierPoint,
        xStart: Float,
        xEnd: Float,
        limitX: Double
    ): Double {
        // 使用數值積分計算 1/y 的積分
        val steps = 30
        // Steps are uniform in t, not in x, so their x widths vary with the control points.
        val dt = 1.0 / steps
        var totalArea = 0.0

        for (i in 0 until steps) {
            val t0 = i * dt
            val t1 = (i + 1) * dt

            // 取得這個 t 對應的 x 值，檢查是否在積分範圍內
            val x0 = cubicBezierVal(p0.x, p1.x, p2.x, p3.x, t0.toFloat()).toDouble()
            if (x0 > limitX) break // 超出範圍就停止

            val rawX1 = cubicBezierVal(p0.x, p1.x, p2.x, p3.x, t1.toFloat()).toDouble()
            // 部分片段在範圍內時，截斷到積分上限
            val x1 = if (rawX1 > limitX) limitX else rawX1

            // 時間維度長度
            val deltaX = x1 - x0
            // Steps where x does not advance add no area.
            if (deltaX <= 0.0) continue

            val y0 = cubicBezierVal(p0.y, p1.y, p2.y, p3.y, t0.toFloat())
            val y1 = cubicBezierVal(p0.y, p1.y, p2.y, p3.y, t1.toFloat())

            // 梯形法則計算 1/y 積分
            val inverseY0 = 1.0 / y0.coerceAtLeast(0.001f) // 避免除零
            val inverseY1 = 1.0 / y1.coerceAtLeast(0.001f)
            val avgInverseY = (inverseY0 + inverseY1) / 2.0

            totalArea += avgInverseY * deltaX

            // The step that crossed limitX was already clipped, so later steps lie beyond it.
            if (rawX1 > limitX) break
        }

        return totalArea
    }

    /**
     * 貝茲曲線插值計算
     * t 為參數 (0.0 ~ 1.0)，使用 cubic Bezier 公式計算單一座標值
     * 公式：v = (1-t)³ * p0 + 3(1-t)²t * p1 + 3(1-t)t² * p2 + t³ * p3
     */
    private fun cubicBezierVal(p0: Float, p1: Float, p2: Float, p3: Float, t: Float): Float {
        val u = 1 - t
        return (u * u * u * p0) + (3 * u * u * t * p1) + (3 * u * t * t * p2) + (t * t * t * p3)
    }



    /**
     * 累積 1/y 從曲線起點到 x 的積分。
     * 超出最後一個節點的部分，以最後節點的 y 值（y <= 0 時以 1）計算。
     */
    private fun computeIntegralToPoint(x: Double, curve: List<BezierNode>): Double {
        var acc = 0.0
        val segCount = curve.size - 1
        for (i in 0 until segCount) {
            val start = curve[i]
            val end = curve[i + 1]

            val x0 = start.center.x.toDouble()
            val x1 = end.center.x.toDouble()

            // Segments starting at or past x contribute nothing; the one containing x is clipped
            // by limitX.
            if (x0 >= x) break
            val segEnd = minOf(x1, x)
            acc += integrateBezierSegmentInverseY(
                p0 = start.center,
                p1 = start.right,
                p2 = end.left,
                p3 = end.center,
                xStart = x0.toFloat(),
                xEnd = segEnd.toFloat(),
                limitX = x
            )
            if (x1 >= x) break
        }

        // Handle tail region after last node
        val last = curve.last()
        val lastX = last.center.x.toDouble()
        if (x > lastX) {
            val remaining = x - lastX
            // A y of zero or below falls back to 1, matching calculateDurationFromCurve.
            val lastY = last.center.y.coerceAtLeast(0.0f)
            // safe division
            acc += if (lastY > 0.0f) remaining / lastY else remaining / 1.0f
        }
        return acc
    }

    /**
     * 將目標累積值映射為源 x 與對應的 y（速度）。
     * 回傳 Pair(x, y) — x 為正規化的源時間，y 為該點的速度倍率。
     */
    fun mapTargetToSource(targetRatio: Double, curve: List<BezierNode>?): Pair<Double, Float> {

        if (curve.isNullOrEmpty() || curve.size < 2) return Pair(targetRatio, 1.0f)

        // targetRatio is a fraction of the whole-curve area, not an x value.
        val total = computeIntegralToPoint(1.0, curve)
        val targetVal = targetRatio * total
        var low = 0.0
        var high = 1.0

        // 二分搜尋：逐次細分找到目標面積對應的 x
        repeat(20) {
            val mid = (low + high) / 2.0
            val v = computeIntegralToPoint(mid, curve)
            if (kotlin.math.abs(v - targetVal) < 0.0001) {
                val speed = getSpeedAtNormalizedTime(mid, curve)
                return Pair(mid, speed)
            }
            if (v < targetVal) low = mid else high = mid
        }
        val finalX = (low + high) / 2.0
        val finalSpeed = getSpeedAtNormalizedTime(finalX, curve)
        return Pair(finalX, finalSpeed)
    }

    /**
     * Returns the raw accumulated area, not divided by the full-curve total that mapTargetToSource
     * scales by.
     */
    fun mapSourceToTargetIntegral(sourceRatio: Double, curve: List<BezierNode>?): Double {
        if (curve.isNullOrEmpty()) return sourceRatio
        return computeIntegralToPoint(sourceRatio, curve)
    }
}
