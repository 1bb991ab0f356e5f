package com.pribelio.sdk.decoder

import java.io.File
import java.util.Comparator

/**
 * 폰트 디렉토리 파일 이름 오름차순 정렬.
 */
internal class FontFileComparator : Comparator<File> {
    /**
     * Compares name only, so equal names in different folders compare equal.
     */
    override fun compare(a: File, b: File): Int = a.name.compareTo(b.name)
}
