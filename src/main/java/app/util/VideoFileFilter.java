/*
 * Accepts file names ending in .mp4, .mov or .3gp in any letter case, so directory listings keep
 * only these videos.
 */
package app.util;

import java.io.File;
import java.io.FilenameFilter;

public final class VideoFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File dir, String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
    }
}
