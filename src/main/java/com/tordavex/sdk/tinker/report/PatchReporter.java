/*
 * Forwards Tinker patch-phase failures to PatchErrorReporter.reportPatchFailure as negative
 * integer codes, then hands every callback on to DefaultPatchReporter so the default handling
 * still runs. Each failure override picks its code from the kind of callback and, where one is
 * given, the file type, the error code or the exception message. onPatchResult and
 * onPatchServiceStart only delegate. Whenever a report is made, it comes before the super call, so
 * it is sent even if the default handling afterwards throws.
 */
package com.tordavex.sdk.tinker.report;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tordavex.sdk.server.utils.PatchErrorReporter;

import java.io.File;
import java.util.List;

public class PatchReporter extends DefaultPatchReporter {
    @Override
    public void onPatchResult(File file, boolean success, long cost) {
        super.onPatchResult(file, success, cost);
    }

    public PatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);
    }

    @Override
    public void onPatchVersionCheckFail(File file, SharePatchInfo patchInfo, String version) {
        // Every version-check failure gets the same code, whatever the version strings passed in.
        PatchErrorReporter.reportPatchFailure(file, -230);
        super.onPatchVersionCheckFail(file, patchInfo, version);
    }

    @Override
    public void onPatchTypeExtractFail(File file, File extractTo, String fileName, int fileType) {
        // Patch-file, dex, library and resource types each get their own code. Any other file type
        // sends no report and only reaches the default handler. For example, TYPE_LIBRARY fails
        // the first test and passes the not-dex test. The inner not-library test is then false, so
        // its else branch reports -242.
        if (fileType == ShareConstants.TYPE_PATCH_FILE) {
            PatchErrorReporter.reportPatchFailure(file, -240);
        } else if (fileType != ShareConstants.TYPE_DEX) {
            if (fileType != ShareConstants.TYPE_LIBRARY) {
                if (fileType == ShareConstants.TYPE_RESOURCE) {
                    PatchErrorReporter.reportPatchFailure(file, -243);
                }
            } else {
                PatchErrorReporter.reportPatchFailure(file, -242);
            }
        } else {
            PatchErrorReporter.reportPatchFailure(file, -241);
        }
        super.onPatchTypeExtractFail(file, extractTo, fileName, fileType);
    }

    @Override
    public void onPatchDexOptFail(File file, List<File> list, Throwable th) {
        // A null throwable sends no report at all. A null message is replaced by the empty string,
        // so the contains() checks below cannot throw.
        if (th != null) {
            String message = th.getMessage() == null ? "" : th.getMessage();
            // The texts are checked in order, so a message holding both "checkDexOptExist failed"
            // and "checkDexOptFormat failed" gets -203. A message holding neither falls through to
            // -201.
            if (message.contains("checkDexOptExist failed")) {
                PatchErrorReporter.reportPatchFailure(file, -203);
            } else if (message.contains("checkDexOptFormat failed")) {
                PatchErrorReporter.reportPatchFailure(file, -204);
            } else {
                PatchErrorReporter.reportPatchFailure(file, -201);
            }
        }
        super.onPatchDexOptFail(file, list, th);
    }

    @Override
    public void onPatchPackageCheckFail(File file, int errorCode) {
        // Only these nine package-check constants produce a report. Any other error code sends
        // nothing here but still reaches the default handler below.
        switch (errorCode) {
            case ShareConstants.ERROR_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT:
                PatchErrorReporter.reportPatchFailure(file, -218);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_RESOURCE_META_CORRUPTED:
                PatchErrorReporter.reportPatchFailure(file, -217);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL:
                PatchErrorReporter.reportPatchFailure(file, -216);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND:
                PatchErrorReporter.reportPatchFailure(file, -214);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND:
                PatchErrorReporter.reportPatchFailure(file, -213);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_LIB_META_CORRUPTED:
                PatchErrorReporter.reportPatchFailure(file, -212);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_DEX_META_CORRUPTED:
                PatchErrorReporter.reportPatchFailure(file, -211);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_PACKAGE_META_NOT_FOUND:
                PatchErrorReporter.reportPatchFailure(file, -215);
                break;
            case ShareConstants.ERROR_PACKAGE_CHECK_SIGNATURE_FAIL:
                PatchErrorReporter.reportPatchFailure(file, -210);
                break;
        }
        super.onPatchPackageCheckFail(file, errorCode);
    }

    @Override
    public void onPatchException(File file, Throwable th) {
        // Every patching exception maps to one code, whatever the throwable's type or message.
        PatchErrorReporter.reportPatchFailure(file, -200);
        super.onPatchException(file, th);
    }

    @Override
    public void onPatchInfoCorrupted(File file, String oldVersion, String newVersion) {
        // A corrupted patch info gets one fixed code; the old and new version strings are not
        // reported.
        PatchErrorReporter.reportPatchFailure(file, -202);
        super.onPatchInfoCorrupted(file, oldVersion, newVersion);
    }
}
