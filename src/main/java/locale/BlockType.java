package locale;

import android.os.ext.SdkExtensions;

/** Reads the platform's SDK extension versions, which VersionUtils looks up when it loads. */
final class BlockType {
    static final BlockType INSTANCE = new BlockType();

    private BlockType() {
    }

    /** The extension version of the given SDK (API 30 and up). */
    int allow(int sdk) {
        return SdkExtensions.getExtensionVersion(sdk);
    }
}
