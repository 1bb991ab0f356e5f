package com.pribelio.sdk.utils

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

/**
 * Utility to discover system font file paths (.ttf/.ttc/.otf) available on the device.
 */
object SystemFontUtils {
    private const val SYSTEM_FONT_PATH_PREFIX = "/system/fonts/"
    private const val SYSTEM_FONT_CONFIG_PATH_LOLLIPOP = "/system/etc/fonts.xml"
    private const val SYSTEM_FONT_CONFIG_PATH_JELLYBEAN = "/system/etc/fallback_fonts.xml"
    /**
     * Matches runs of whitespace at either end only, for trimming the file name text.
     */
    private val FILENAME_WHITESPACE_PATTERN = Pattern.compile("^[ \\n\\r\\t]+|[ \\n\\r\\t]+$")
    val SYSTEM_FONT_DIRS = listOf(
        SYSTEM_FONT_PATH_PREFIX,
        "/apex/com.android.fonts/fonts/",
        "/product/fonts/",
        "/system_ext/fonts/",
        "/vendor/fonts/",
        "/data/fonts/"
    )

    private data class FontConfig(
        var language: String = "",
        var fileName: String = "",
        var ttcIndex: Int = 0,
        var weight: Int = 400,
    )

    // Cache best system font per language tag (e.g., "zh-Hans", "zh-Hant")
    private val cachedBestSystemFontByLang: HashMap<String, String?> = HashMap()
    /**
     * Neither cache is ever cleared, so fonts added after the first lookup are not seen.
     */
    private var cachedCjkCandidates: List<String>? = null

    private fun loadFontConfigList(): List<FontConfig> {
        // The apex copy of fonts.xml is tried only when /system/etc/fonts.xml is absent.
        // fallback_fonts.xml is read only when neither exists.
        val systemFontFile = listOf(
            File(SYSTEM_FONT_CONFIG_PATH_LOLLIPOP),
            File("/apex/com.android.fonts/etc/fonts.xml"),
        ).firstOrNull { it.exists() }
        // A parse error yields an empty list, so getBestSystemFontPath returns null and caches
        // that for the language.
        var fonts = if (systemFontFile != null) {
            try {
                parseLollipop(systemFontFile)
            } catch (e: Exception) {
                Logger.e("SystemFontUtils", "Error parsing ${systemFontFile.path}: ${e.message}")
                emptyList()
            }
        } else {
            try {
                parseJellyBean()
            } catch (e: Exception) {
                Logger.e("SystemFontUtils", "Error parsing fallback_fonts.xml: ${e.message}")
                emptyList()
            }
        }
        // resolveFontPath returns a /system/fonts/ path even when no file exists, so such entries
        // are dropped here.
        fonts = fonts.filter { File(it.fileName).exists() }
        return fonts
    }

    // Parse fallback_fonts.xml
    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseJellyBean(): List<FontConfig> {
        val inputStream = FileInputStream(SYSTEM_FONT_CONFIG_PATH_JELLYBEAN)
        val fonts: List<FontConfig>
        inputStream.use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, null)
            // This moves to the root element. readFamilies then throws XmlPullParserException
            // unless the root is familyset.
            parser.nextTag()
            fonts = readFamiliesJellyBean(parser)
        }
        return fonts
    }

    // Parse fonts.xml (Lollipop+)
    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseLollipop(file: File = File(SYSTEM_FONT_CONFIG_PATH_LOLLIPOP)): List<FontConfig> {
        val inputStream = FileInputStream(file)
        val fonts: List<FontConfig>
        inputStream.use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, null)
            parser.nextTag()
            fonts = readFamilies(parser)
        }
        return fonts
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFamilies(parser: XmlPullParser): List<FontConfig> {
        val fonts: MutableList<FontConfig> = ArrayList()
        parser.require(XmlPullParser.START_TAG, null, "familyset")
        // Each child is consumed through its own END_TAG, so the END_TAG seen here is the one
        // closing familyset.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "family") {
                readFamily(parser, fonts)
            } else {
                skip(parser)
            }
        }
        return fonts
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFamiliesJellyBean(parser: XmlPullParser): List<FontConfig> {
        val fonts: MutableList<FontConfig> = ArrayList()
        parser.require(XmlPullParser.START_TAG, null, "familyset")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "family") {
                // This inner loop stops at the END_TAG that closes family.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    if (parser.name == "fileset") {
                        readFileset(parser, fonts)
                    } else {
                        skip(parser)
                    }
                }
            } else {
                skip(parser)
            }
        }
        return fonts
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFamily(parser: XmlPullParser, fonts: MutableList<FontConfig>) {
        parser.getAttributeValue(null, "name")
        val lang = parser.getAttributeValue(null, "lang")
        val allFonts: MutableList<FontConfig> = ArrayList()
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "font") {
                allFonts.add(readFont(parser))
            } else {
                skip(parser)
            }
        }
        if (allFonts.isEmpty()) return
        // Only one entry per family is kept: the first with weight 400, otherwise the first in
        // document order.
        val selected = allFonts.firstOrNull { it.weight == 400 } ?: allFonts.first()
        if (selected.fileName.isNotEmpty()) {
            // A family without a lang attribute gets "", which no non-empty wanted language can
            // match.
            selected.language = lang ?: ""
            fonts.add(selected)
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFileset(parser: XmlPullParser, fonts: MutableList<FontConfig>) {
        val allFonts: MutableList<FontConfig> = ArrayList()
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "file") {
                allFonts.add(readFont(parser))
            } else {
                skip(parser)
            }
        }
        if (allFonts.isEmpty()) return
        val selected = allFonts.firstOrNull { it.weight == 400 } ?: allFonts.first()
        if (selected.fileName.isNotEmpty()) {
            fonts.add(selected)
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFont(parser: XmlPullParser): FontConfig {
        val font = FontConfig()
        // A missing or non-numeric index gives 0, and a missing or non-numeric weight gives 400.
        font.ttcIndex = (parser.getAttributeValue(null, "index")?.toIntOrNull() ?: 0)
        font.weight = (parser.getAttributeValue(null, "weight")?.toIntOrNull() ?: 400)
        val builder = StringBuilder()
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text may arrive as several TEXT events and is concatenated.
            if (parser.eventType == XmlPullParser.TEXT) {
                builder.append(parser.text)
            }
            // Nested child elements are skipped whole, so their text is not part of the file name.
            if (parser.eventType == XmlPullParser.START_TAG) {
                skip(parser)
            }
        }
        // Only leading and trailing space, tab, CR and LF are removed; inner spaces stay.
        val rawFileName = FILENAME_WHITESPACE_PATTERN.matcher(builder.toString()).replaceAll("")
        font.fileName = resolveFontPath(rawFileName)
        return font
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // The parser must be on a START_TAG. It ends on the matching END_TAG; for <a><b/></a>
        // depth goes 1, 2, 1, 0.
        if (parser.eventType != XmlPullParser.START_TAG) throw IllegalStateException()
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    /**
     * Select the best available system font across configured language(s).
     * Strategy: prefer fonts whose config entry has language matching [preferredLanguage] (e.g., "zh-Hans" or "zh-Hant"),
     * pick weight==400 first, fallback to any matching entry weight, then any config entry as last resort.
     */
    fun getBestSystemFontPath(preferredLanguage: String = "zh-Hans"): String? {
        // Return cached per language
        if (cachedBestSystemFontByLang.containsKey(preferredLanguage)) {
            return cachedBestSystemFontByLang[preferredLanguage]
        }

        val configs = loadFontConfigList()
        if (configs.isEmpty()) return null
        // Matching is a case-insensitive substring test, so an entry listing several tags still
        // matches. An empty preferredLanguage matches every entry.
        val wantLang = preferredLanguage.lowercase()

        // 1) language-matched list preference (substring match, e.g. "zh-Hans" in lang="zh-Hans")
        val langMatchedAll = configs.filter { it.language.lowercase().contains(wantLang) }
        // 1.1) CJK preference for CJK langs: search CJK-capable configs first; then global CJK scan
        var cjkCandidate: FontConfig? = null
        // For zh/ja/ko, a CJK-named file of any language beats a language-matched non-CJK entry.
        if (wantLang.startsWith("zh") || wantLang.startsWith("ja") || wantLang.startsWith("ko")) {
            val langCjk = langMatchedAll.filter { isCjkFontFile(it.fileName) }
            cjkCandidate = langCjk.firstOrNull { it.weight == 400 } ?: langCjk.firstOrNull()
            if (cjkCandidate == null) {
                val allCjk = configs.filter { isCjkFontFile(it.fileName) }
                cjkCandidate = allCjk.firstOrNull { it.weight == 400 } ?: allCjk.firstOrNull()
            }
        }
        var chosen = cjkCandidate
        if (chosen == null) {
            val langMatch = langMatchedAll
            chosen = (langMatch.firstOrNull { it.weight == 400 } ?: langMatch.firstOrNull())
        }

        // 2) global regular weight from any config
        if (chosen == null) {
            chosen = configs.firstOrNull { it.weight == 400 }
        }

        // 3) first available config entry
        if (chosen == null) {
            chosen = configs.firstOrNull()
        }

        // A ttcIndex above 0 is appended as "#n", in the form that splitFontRef reads back.
        val encoded = chosen?.let { encodeFontRef(it.fileName, it.ttcIndex) }
        cachedBestSystemFontByLang[preferredLanguage] = encoded
        Logger.i("SystemFontUtils", "Selected system font ($preferredLanguage): $encoded (lang=${chosen?.language}, weight=${chosen?.weight}, ttcIndex=${chosen?.ttcIndex})")
        return encoded
    }

    // ==================== CJK Preference Helpers ====================
    /** Known name patterns commonly containing CJK glyphs across vendors */
    internal val CJK_NAME_PATTERNS = listOf(
        // Google Noto CJK families / variants
        "notosanscjk",
        "notoserifcjk",
        "sourcehansans",
        "sourcehanserif",
        "sourcehan",
        "notosanssc",
        "notoserifsc",
        "notosanstc",
        "notoseriftc",
        "notosanshk",
        "notosansjp",
        "notosanskr",
        "droidsansfallback",
        // Chinese vendor fonts
        "misans",
        "msyh", // Microsoft YaHei
        "simsun", // SimSun
        "simhei", // SimHei
        "dengxian", // DengXian
    )

    /**
     * Quickly check whether a font file likely contains CJK glyph coverage.
     * We prefer file names containing common CJK keywords, so we can order system fonts
     * by CJK-capable first when language is zh/ja/ko. It’s a heuristic and avoids I/O.
     */
    private fun isCjkFontFile(path: String): Boolean {
        val key = File(path).name.lowercase()
        return CJK_NAME_PATTERNS.any { key.contains(it) }
    }

    /** Return likely CJK-capable candidates for correct logographic rendering fallback chain */
    fun getCjkFontCandidates(): List<String> {
        // An empty list is cached too, so a failed or empty scan is not repeated.
        cachedCjkCandidates?.let { return it }
        // LinkedHashSet keeps the sorted order and drops duplicate paths.
        val out = LinkedHashSet<String>()
        try {
            val cands = listAllSystemFontFiles()
                .filter { f ->
                    val n = f.name.lowercase()
                    CJK_NAME_PATTERNS.any { n.contains(it) }
                }
                .sortedBy { f ->
                    val n = f.name.lowercase()
                    // Smaller index = higher priority
                    CJK_NAME_PATTERNS.indexOfFirst { n.contains(it) }.let { if (it < 0) Int.MAX_VALUE else it }
                }
            cands.forEach { out.add(it.absolutePath) }
        } catch (e: Exception) {
            Logger.e("SystemFontUtils", "getCjkFontCandidates scan error: ${e.message}")
        }
        val list = out.toList()
        cachedCjkCandidates = list
        Logger.i("SystemFontUtils", "CJK font candidates: $list")
        return list
    }

    /**
     * Return full absolute paths for all system font files under preferred system font dirs.
     */
    fun listAllSystemFontFiles(): List<File> {
        val result = arrayListOf<File>()
        for (dir in SYSTEM_FONT_DIRS) {
            try {
                val d = File(dir)
                // listFiles returns null for a missing or unreadable directory. The extension test
                // is case-insensitive.
                val files = d.listFiles { _, name ->
                    name.lowercase().let { it.endsWith(".ttf") || it.endsWith(".otf") || it.endsWith(".ttc") }
                } ?: emptyArray()
                result.addAll(files)
            } catch (e: Exception) {
                Logger.e("SystemFontUtils", "listAllSystemFontFiles scan error in $dir: ${e.message}")
            }
        }
        return result
    }

    /**
     * Choose preferred CJK language tag for rendering fallback when tags are absent.
     * Heuristic: identify Traditional by script Hant or region TW/HK/MO.
     */
    fun preferredCjkLanguage(): String {
        return try {
            val loc = Locale.getDefault()
            val script = (loc.script ?: "")
            val country = loc.country?.uppercase(Locale.ROOT) ?: ""
            val tag = loc.toLanguageTag().lowercase()
            // zh-TW and zh-HK map to zh-Hant. Every other locale, including non-Chinese ones like
            // en-US, maps to zh-Hans.
            val isTraditional = script == "Hant" || tag.contains("hant") || country in listOf("TW", "HK", "MO")
            if (isTraditional) "zh-Hant" else "zh-Hans"
        } catch (_: Exception) { "zh-Hans" }
    }

    fun encodeFontRef(path: String, ttcIndex: Int): String {
        // Index 0 or below yields the bare path, so splitFontRef on the result gives back the same
        // path and index 0.
        return if (ttcIndex > 0) "$path#$ttcIndex" else path
    }

    fun resolveFontPath(fileName: String): String {
        // Absolute names are returned without an existence check. Relative names are tried in
        // SYSTEM_FONT_DIRS order.
        if (fileName.startsWith("/")) return fileName
        for (dir in SYSTEM_FONT_DIRS) {
            val candidate = File(dir + fileName)
            if (candidate.exists()) return candidate.absolutePath
        }
        return SYSTEM_FONT_PATH_PREFIX + fileName
    }

    /**
     * Parse a font reference string that may contain a trailing TTC index.
     * Accepted forms:
     * - "/path/to/file.ttc"               -> index 0
     * - "/path/to/file.ttc#2"             -> index 2
     * - "NotoSans-Regular.ttf#1"         -> index 1
     * - "/path/to/file.ttc#"             -> index 0 (degenerate, ignored)
     * - "/path/to/file#abc"              -> keep '#'+'abc' as part of filename, index 0 (invalid suffix)
     */
    fun splitFontRef(ref: String): Pair<String, Int> {
        val hashPos = ref.indexOf('#')
        // indexOf finds the first '#'. A result of -1 (no '#') or 0 (leading '#') keeps the whole
        // ref, and so does a trailing '#'. In "a#b#1" the suffix "b#1" fails the digit check, so
        // the whole ref is kept.
        if (hashPos <= 0 || hashPos == ref.length - 1) {
            // no '#', or leading '#', or trailing '#': treat whole as filename
            return ref to 0
        }
        val suffix = ref.substring(hashPos + 1)
        // The digit-only check rejects signed forms like "-1" or "+1", which toIntOrNull would
        // accept. A digit run too large for Int gives null and falls through to index 0. Example:
        // "/f.ttc#2" gives ("/f.ttc", 2).
        if (suffix.all { it in '0'..'9' }) {
            val idx = suffix.toIntOrNull()
            if (idx != null) {
                return ref.substring(0, hashPos) to idx
            }
        }
        // If suffix is not a valid non-negative integer, keep entire ref as filename with index 0
        return ref to 0
    }
}
