// Stand-in for piracychecker's LibraryUtilsKt (not served): b(Context) is the app's signing
// certificate hash.
package com.github.javiersantos.piracychecker.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import java.security.MessageDigest;

public class LibraryUtilsKt {
    /** Base64 SHA-1 of each signing certificate, joined; "" when the app has none. */
    public static String b(Context context) {
        StringBuilder hashes = new StringBuilder();
        try {
            SigningInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            for (Signature signature : info == null ? new Signature[0] : info.getApkContentsSigners()) {
                hashes.append(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            return "";
        }
        return hashes.toString();
    }
}
