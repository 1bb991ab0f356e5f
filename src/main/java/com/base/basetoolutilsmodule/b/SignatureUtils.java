package com.base.basetoolutilsmodule.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.base.basetoolutilsmodule.log.LogUtils;

public class SignatureUtils {

    /** The package's first signing certificate as hex text, or "" when it has none. */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                return signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.exception("SignatureUtils", e);
        }
        return "";
    }
}
