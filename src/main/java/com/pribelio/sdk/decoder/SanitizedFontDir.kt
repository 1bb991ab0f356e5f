package com.pribelio.sdk.decoder

import java.io.File

/**
 * 정리된 폰트 파일을 두는 임시 폴더 (java.io.tmpdir 아래 ve_sanitized_fonts).
 * 폴더 생성 실패는 무시한다.
 */
internal object SanitizedFontDir : () -> File {
    override fun invoke(): File {
        // An unset java.io.tmpdir falls back to the current directory.
        val tmp = System.getProperty("java.io.tmpdir") ?: "."
        return File(tmp, "ve_sanitized_fonts").also { runCatching { it.mkdirs() } }
    }
}
