/*
 * Stores nullable values by string key, so getAttachment returns null both for a missing key and
 * for one stored as null; hasAttachment tells those two cases apart.
 */
package com.pribelio.sdk.composition

/**
 * Key-value attachment container.
 */
open class Attachment {
    private val attachments = mutableMapOf<String, Any?>()

    fun setAttachment(key: String, value: Any?) {
        attachments[key] = value
    }

    fun getAttachment(key: String): Any? {
        return attachments[key]
    }

    fun hasAttachment(key: String): Boolean {
        return attachments.containsKey(key)
    }

    fun removeAttachment(key: String): Any? {
        return attachments.remove(key)
    }

    fun clearAttachments() {
        attachments.clear()
    }

    /**
     * Merges the other container's entries into this one: keys present in both take the other's
     * value, and keys only here are kept.
     */
    internal fun copyAttachmentsFrom(other: Attachment) {
        for ((key, value) in other.attachments) {
            attachments[key] = value
        }
    }
}
