/*
 * Runtime API-level checks, including whether the device runs API 33 or a pre-release build whose
 * codename sorts at or after Tiramisu.
 */
package locale;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class VersionUtils {

    static {
        // Runs once on class load; from API 30 up, four values are passed to the shared BlockType
        // instance's allow.
        final int api = Build.VERSION.SDK_INT;
        final BlockType codes = BlockType.INSTANCE;
        if (api >= 30) codes.allow(30);
        if (api >= 30) codes.allow(31);
        if (api >= 30) codes.allow(33);
        if (api >= 30) codes.allow(1000000);
    }

    public static final boolean isAtLeastT() {
        // API 33 and above returns true directly; on API 32 a non-REL codename is uppercased with
        // Locale.ROOT, so the default locale's case rules play no part, and compared with
        // TIRAMISU: "Tiramisu" gives true, while "S" gives false because S sorts before T.
        if (Build.VERSION.SDK_INT >= 33) return true; if (Build.VERSION.SDK_INT >= 32) {
            final String codeName = Build.VERSION.CODENAME; final String codeName2 = "REL";
            Intrinsics.checkNotNullExpressionValue(codeName, "CODENAME");
            if (!codeName2.equals(codeName)) {
                final Locale root = Locale.ROOT;
                String codeName3 = codeName.toUpperCase(root); Intrinsics.checkNotNullExpressionValue(codeName3,
                        "this as java.lang.String).toUpperCase(Locale.ROOT)");
                String releaseName = "Tiramisu".toUpperCase(root);
                Intrinsics.checkNotNullExpressionValue(releaseName,
                        "this as java.lang.String).toUpperCase(Locale.ROOT)");
                return codeName3.compareTo(releaseName) >= 0;
            }
        }
        return false;
    }
}
