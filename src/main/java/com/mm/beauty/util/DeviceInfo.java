/*
 * Builds a user agent string from the SDK's init config, the app version and platform details, and
 * computes a colon-separated SHA-1 fingerprint of the app's first signing certificate.
 * getUserAgent needs the SDK init config to be set and throws otherwise. getAppSignature reads the
 * package through the application context held by AppContext.
 */
package com.mm.beauty.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.galravan.beauty.CosmosBeautySDK;
import com.mm.mmutil.app.AppContext;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Device info
 */
public final class DeviceInfo {

    public static String getUserAgent() {
        if (CosmosBeautySDK.INSTANCE.getInitConfig() == null) {
            throw new IllegalArgumentException("need call BeautySDKInnerConfig.init");
        }
        String sdkVersionName = "1.0.0";
        String appVr = CosmosBeautySDK.INSTANCE.getInitConfig().getUserVersionName();
        int appNo = CosmosBeautySDK.INSTANCE.getInitConfig().getUserVersionCode();

        // The result reads as prefix/1.0.0/versionName Android/4000/versionCode (model; Android
        // release; Gapps 0 or 1; en_US; 1; manufacturer).
        final StringBuffer ua = new StringBuffer();

        ua.append("CosmosBeauty/");
        ua.append(sdkVersionName);
        ua.append("/");
        ua.append(appVr);

        ua.append(" ");
        ua.append("Android/");
        ua.append("4000");
        ua.append("/");
        ua.append(appNo);
        ua.append(" ");

        ua.append("(");
        // The model is percent-encoded only if it holds a control or non-ASCII character. "Pixel
        // 7" stays as it is, while "Café X" becomes "Caf%C3%A9+X", because once encoding is
        // applied, spaces become '+'.
        String model = TextUtils.isEmpty(Build.MODEL) ? "unknown" : Build.MODEL;
        if (needsEncoding(model)) {
            model = encodeUrl(model);
        }
        ua.append(model + ";");

        ua.append(" ");
        ua.append("Android " + Build.VERSION.RELEASE + ";");

        ua.append(" ");
        ua.append("Gapps " + (hasGoogleMaps() ? 1 : 0) + ";");

        ua.append(" ");
        ua.append(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()
                + ";");
        ua.append(" ");
        ua.append("1");
        ua.append("; ");

        String manufacturer = Build.MANUFACTURER;
        // A null or empty manufacturer is replaced by a fixed placeholder text.
        if (TextUtils.isEmpty(manufacturer)) manufacturer = "unknow manufacturer";
        if (needsEncoding(manufacturer)) {
            manufacturer = encodeUrl(manufacturer);
        }
        ua.append(manufacturer);
        ua.append(")");
        try {
            // If decoding fails, the builder text is returned unchanged.
            return new String(ua.toString().getBytes(), "UTF-8");
        } catch (Exception e) {
        }
        return ua.toString();
    }

    /**
     * Any Throwable from the class lookup, including linkage errors, counts as absent.
     */
    private static boolean hasGoogleMaps() {
        boolean hasGoogleMaps = false;
        try {
            Class.forName("com.google.android.maps.MapActivity");
            hasGoogleMaps = true;
        } catch (Throwable e) {
        }
        return hasGoogleMaps;
    }

    private static String encodeUrl(String model) {
        try {
            return URLEncoder.encode(model, "UTF-8");
        } catch (Exception e) {
            // Falls back to the same "unknown" text used for an empty model.
            return "unknown";
        }
    }

    private static boolean needsEncoding(String str) {
        boolean needEncode = false;
        if (!TextUtils.isEmpty(str)) {
            char[] charArray = str.toCharArray();
            for (char ch : charArray) {
                // Space (32) through tilde (126) pass; any other character triggers encoding. Null
                // or empty input never needs it.
                if (ch < ' ' || ch >= 127) {
                    needEncode = true;
                    break;
                }
            }
        }
        return needEncode;
    }


    /***
     * Returns the SHA1 fingerprint of the app signature as colon separated hex bytes.
     */
    public static String getAppSignature() {
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signature is fingerprinted. An empty array throws here, and that
            // error is rethrown below.
            Signature sign = signs[0];
            byte[] signBytes = sign.toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] digestBytes = messageDigest.digest(signBytes);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                // The 0xFF mask makes negative bytes positive, and a single hex digit gets a
                // leading zero, so bytes 0x0A and 0xFF render as "0A:FF".
                String hex = Integer.toHexString(0xFF & digestBytes[i]);
                hex = hex.toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
                sb.append(":");
            }
            String signature = sb.toString();
            // Drops the trailing colon, so a 20-byte SHA-1 gives 59 characters.
            signature = signature.substring(0, signature.length() - 1);
            return signature;
        } catch (Throwable e) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's check
            // that the method returns or throws.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged.
        throw (T) thrown;
    }
}
