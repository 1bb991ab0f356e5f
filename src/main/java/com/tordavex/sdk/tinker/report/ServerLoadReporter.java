/*
 * Extends the default Tinker load reporter. Each override runs the default handling first and then
 * reports. Load exceptions and interpret failures become negative load-failure codes, and a
 * version change is reported with only the new version string. A missing patch file under one
 * specific loaded version kills the app's other processes.
 */
package com.tordavex.sdk.tinker.report;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tordavex.sdk.server.utils.PatchErrorReporter;

import java.io.File;

/**
 * Reports patch load events through PatchErrorReporter as negative codes, and defers the patch
 * retry (UpgradePatchRetry) until the calling thread's message queue is idle.
 */
public class ServerLoadReporter extends DefaultLoadReporter {
    private static final String TAG = "Tinker.ServerLoadReporter";

    @Override
    public void onLoadResult(final File file, int loadCode, long cost) {
        // The idle handler is added to the queue of the thread that delivers this load result, so
        // the retry runs on that thread once it has no pending messages.
        super.onLoadResult(file, loadCode, cost);
        // Returning false removes the handler after its first run, so the retry runs once for
        // each load result.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The qualified this reaches the context field inherited from DefaultLoadReporter
                // from inside the anonymous handler.
                UpgradePatchRetry.getInstance(ServerLoadReporter.this.context).onPatchRetryLoad();
                return false;
            }
        });
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File file, String patchName) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, file, patchName);
        // Only the new version is passed on; the old version and the patch name are not reported.
        PatchErrorReporter.reportVersionChanged(newVersion);
    }

    @Override
    public void onLoadException(Throwable th, int errorCode) {
        super.onLoadException(th, errorCode);
        // The uncaught-exception code is handled before the switch and returns at once, so it maps
        // to -101 whatever the throwable's message says.
        if (errorCode == ShareConstants.ERROR_LOAD_EXCEPTION_UNCAUGHT) {
            PatchErrorReporter.reportLoadFailure(-101);
            return;
        }
        switch (errorCode) {
            case ShareConstants.ERROR_LOAD_EXCEPTION_RESOURCE:
                // The message is null-checked before contains(). A resource exception whose
                // message contains "checkResInstall failed" gets -105; any other resource
                // exception, including one with a null message, gets -104.
                if (th.getMessage() != null && th.getMessage().contains("checkResInstall failed")) {
                    PatchErrorReporter.reportLoadFailure(-105);
                    return;
                } else {
                    PatchErrorReporter.reportLoadFailure(-104);
                    return;
                }
            case ShareConstants.ERROR_LOAD_EXCEPTION_DEX:
                // Same split as for resources: "checkDexInstall failed" in the message gives -103,
                // otherwise -102.
                if (th.getMessage() != null && th.getMessage().contains("checkDexInstall failed")) {
                    PatchErrorReporter.reportLoadFailure(-103);
                    return;
                } else {
                    PatchErrorReporter.reportLoadFailure(-102);
                    return;
                }
            case ShareConstants.ERROR_LOAD_EXCEPTION_UNKNOWN:
                PatchErrorReporter.reportLoadFailure(-100);
                return;
            // Error codes not listed send no report beyond the default handling done above.
            default:
                return;
        }
    }

    @Override
    public void onLoadInterpret(int type, Throwable th) {
        super.onLoadInterpret(type, th);
        // Only the instruction-set and command error types produce a code; other interpret types
        // are left to the default handler.
        if (type == ShareConstants.TYPE_INTERPRET_GET_INSTRUCTION_SET_ERROR) {
            PatchErrorReporter.reportLoadFailure(-106);
        } else if (type == ShareConstants.TYPE_INTERPRET_COMMAND_ERROR) {
            PatchErrorReporter.reportLoadFailure(-107);
        }
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
        // Only a missing file of the patch-file type is examined further; missing dex, library or
        // resource files end after the default handling.
        if (fileType == ShareConstants.TYPE_PATCH_FILE) {
            String version = Tinker.with(this.context).getTinkerLoadResultIfPresent().currentVersion;
            // A type 1 missing file with a loaded version equal to this exact constant is logged
            // as a rollback, and then all other processes are killed.
            if (version != null && "00000000000000000000000000000000".equals(version)) {
                TinkerLog.i(TAG, "Roll back patch when restarting main process, restart all other process also!");
                ShareTinkerInternals.killAllOtherProcess(this.context);
            }
        }
    }

    public ServerLoadReporter(Context context) {
        super(context);
    }
}
