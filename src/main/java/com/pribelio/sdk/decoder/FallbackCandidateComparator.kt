package com.pribelio.sdk.decoder

import java.io.File
import java.util.Comparator

/**
 * 폴백 후보 파일 이름 오름차순 정렬.
 */
internal class FallbackCandidateComparator : Comparator<File> {
    /**
     * Case-sensitive ordinal order, so "Z.ttf" sorts before "a.ttf".
     */
    override fun compare(a: File, b: File): Int = a.name.compareTo(b.name)
}
