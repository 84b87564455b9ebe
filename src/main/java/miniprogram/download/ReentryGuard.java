/*
 * Per-thread flag for MiniProgramManager.updateOutdated; every thread starts at Boolean.FALSE.
 */
package miniprogram.download;

import java.util.regex.Pattern;

public final class ReentryGuard extends ThreadLocal {
    public final ConfigSupplier source;

    public ReentryGuard(ConfigSupplier source) {
        this.source = source;
    }

    @Override
    public final Object initialValue() {
        // Reading URL_PATTERN makes sure MiniProgramManager is initialized first.
        Pattern pattern = MiniProgramManager.URL_PATTERN;
        return Boolean.FALSE;
    }
}
