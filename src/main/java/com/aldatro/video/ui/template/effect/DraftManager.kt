package com.aldatro.video.ui.template.effect

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Handler
import android.os.Looper
import com.aldatro.video.base.JFTBaseApplication
import com.aldatro.video.model.AllDraftsBeans
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition
import com.base.basetoolutilsmodule.log.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.libpag.PAGFont
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Future

/**
 * Keeps two things of the editors for the whole app:
 * - the offscreen GL side of PAG rendering: a GL context of its own for threads that have none
 *   current (makeCurrent), the textures PAG draws into (createTexture) and the registered fonts
 *   (getFont);
 * - the drafts: saveDraft writes a composition (composition.json and thumbnail.jpg in its
 *   editor folder) and lists its folder in drafts.json in the app's files, which getDrafts reads.
 */
class DraftManager private constructor() {

    /** Told after a draft is written. */
    interface Listener {
        fun onDraftSaved(composition: TemplateMediaAssetsComposition)
    }

    private val fonts = HashMap<String, PAGFont>()
    private val textures = ArrayList<Int>()
    private var eglDisplay: EGLDisplay? = null
    private var eglContext: EGLContext? = null
    private var eglSurface: EGLSurface? = null

    private val main = Handler(Looper.getMainLooper())
    private var saveEnabled = true
    private var listener: Listener? = null
    private var pendingSave: Future<*>? = null
    private var draftFolders: MutableList<String>? = null

    /**
     * Makes a GL context current on this thread when none is: a small pbuffer context created on
     * first use. A thread that already has one (a render callback of the video engine) keeps it.
     */
    fun makeCurrent() {
        if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) return
        if (eglContext == null) {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) return
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            )
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return
            eglDisplay = display
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
            eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0],
                intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        }
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
    }

    /** A new RGBA texture of the given size on the current context. */
    fun createTexture(width: Int, height: Int): Int {
        val texture = GlPrograms.allocTexture(0, width, height)
        synchronized(textures) { textures.add(texture) }
        return texture
    }

    /** The font registered from fontPath (once per path), or null when it can't be read. */
    fun getFont(fontPath: String): PAGFont? = synchronized(fonts) {
        fonts[fontPath] ?: PAGFont.RegisterFont(fontPath)?.also { fonts[fontPath] = it }
    }

    /** Forgets the fonts and textures handed out; the GL objects go with their context. */
    fun clear() {
        synchronized(fonts) { fonts.clear() }
        synchronized(textures) { textures.clear() }
    }

    /** Ends the own GL context, if one was made, with everything in it, and clears. */
    fun release() {
        val display = eglDisplay
        if (display != null) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            eglSurface?.let { EGL14.eglDestroySurface(display, it) }
            eglContext?.let { EGL14.eglDestroyContext(display, it) }
        }
        eglDisplay = null
        eglContext = null
        eglSurface = null
        clear()
    }

    fun setSaveEnabled(enabled: Boolean) {
        saveEnabled = enabled
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Back to the start state: saving on, no listener, draft list read again on next use. */
    fun reset() {
        saveEnabled = true
        listener = null
        draftFolders = null
    }

    fun saveDraft(composition: TemplateMediaAssetsComposition, thumbnail: Bitmap?, notify: Boolean) {
        saveDraft(composition, thumbnail, notify, null)
    }

    /**
     * Writes the draft on the app's worker thread, then runs done on the main thread (also when
     * saving is off or fails). notify tells the listener.
     */
    fun saveDraft(composition: TemplateMediaAssetsComposition, thumbnail: Bitmap?, notify: Boolean, done: Runnable?) {
        if (!saveEnabled || composition.editorDirectory.isNullOrEmpty()) {
            done?.let { main.post(it) }
            return
        }
        pendingSave = JFTBaseApplication.instance.getExecutor().submit {
            try {
                val folder = File(composition.editorDirectory)
                folder.mkdirs()
                File(folder, TemplateMediaAssetsComposition.COMPOSITION_FILE).writeText(composition.toJson().toString())
                if (thumbnail != null) {
                    FileOutputStream(File(folder, TemplateMediaAssetsComposition.THUMBNAIL_FILE)).use {
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    }
                }
                addDraftFolder(folder.absolutePath)
                if (notify) main.post { listener?.onDraftSaved(composition) }
            } catch (e: Exception) {
                LogUtils.exception(TAG, e)
            }
            done?.let { main.post(it) }
        }
    }

    /** Waits for a draft being written. */
    fun flush() {
        try {
            pendingSave?.get()
        } catch (e: Exception) {
            LogUtils.exception(TAG, e)
        }
    }

    /** Reads the draft list again from drafts.json. */
    fun refresh() {
        synchronized(this) { draftFolders = null }
        folders()
    }

    /** The saved drafts, newest first; folders deleted since are left out. */
    fun getDrafts(): List<AllDraftsBeans.DraftsItem> {
        val items = ArrayList<AllDraftsBeans.DraftsItem>()
        for (path in synchronized(this) { ArrayList(folders()) }) {
            val composition = File(path, TemplateMediaAssetsComposition.COMPOSITION_FILE)
            if (!composition.isFile) continue
            val thumbnail = File(path, TemplateMediaAssetsComposition.THUMBNAIL_FILE)
            var duration = 0L
            for (asset in TemplateMediaAssetsComposition(path).assets ?: emptyList()) {
                duration += (asset.range.durationL / (asset.speed ?: 1f)).toLong()
            }
            items.add(AllDraftsBeans.DraftsItem(File(path).name, composition.lastModified(), duration,
                if (thumbnail.isFile) thumbnail.absolutePath else null, null))
        }
        items.sortByDescending { it.createTime }
        return items
    }

    private fun indexFile() = File(JFTBaseApplication.instance.filesDir, "drafts.json")

    @Synchronized
    private fun folders(): MutableList<String> {
        draftFolders?.let { return it }
        val list: MutableList<String> = try {
            val file = indexFile()
            if (file.isFile) Gson().fromJson(file.readText(), object : TypeToken<MutableList<String>>() {}.type) ?: ArrayList()
            else ArrayList()
        } catch (e: Exception) {
            LogUtils.exception(TAG, e)
            ArrayList()
        }
        draftFolders = list
        return list
    }

    @Synchronized
    private fun addDraftFolder(path: String) {
        val list = folders()
        if (!list.contains(path)) {
            list.add(path)
            indexFile().writeText(Gson().toJson(list))
        }
    }

    companion object {
        private const val TAG = "DraftManager"
        private val instance = DraftManager()

        /** The scene the next draft comes from (0: the cover editor). */
        @JvmStatic
        var editScene = 0

        @JvmStatic
        fun getInstance(): DraftManager = instance
    }
}
