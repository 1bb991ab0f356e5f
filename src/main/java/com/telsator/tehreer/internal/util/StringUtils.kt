package com.telsator.tehreer.internal.util

/** Index in [start, end) where the trailing whitespace of [text] begins; end when there is none. */
fun getTrailingWhitespaceStart(text: CharSequence, start: Int, end: Int): Int {
    var index = end
    while (index > start && Character.isWhitespace(text[index - 1])) index--
    return index
}
