package com.pribelio.sdk.decoder

import java.io.File

/**
 * 文件信息数据类
 */
internal data class FileInfo(val file: File, val size: Long, val lastModified: Long)
