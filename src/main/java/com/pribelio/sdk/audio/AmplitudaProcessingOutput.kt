package com.pribelio.sdk.audio

/**
 * Example: amplitudes "12\n\nx\n7" yields [12, 7]; lines with spaces or a trailing carriage return
 * fail toIntOrNull and are dropped.
 */
data class AmplitudaProcessingOutput<T>(
    val amplitudes: T,
    val duration: Double,
    val errors: String? = null
) {
    /**
    * 将 `amplitudes` 转换为整数列表。
    * 1. 仅当 `amplitudes` 是 `String` 类型时才会执行解析（避免类型转换异常）
    * 2. 过滤空行（防止空字符串转换异常）
    * 3. 空安全处理：无效行会自动被忽略（使用 `mapNotNull`）
    * 4. 返回空列表：当 `amplitudes` 为 null、空字符串或不是字符串时
     */
    fun amplitudesAsList(): List<Int> {
        // 1. 类型安全校验 + 空值处理
        return (amplitudes as? String)?.let { data ->
            data.takeIf { it.isNotEmpty() }
                ?.split("\n")
                ?.filter { it.isNotEmpty() }
                ?.mapNotNull { it.toIntOrNull() }
        } ?: emptyList()
    }
}
