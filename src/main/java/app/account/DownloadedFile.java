/*
 * Pairs a file with a name; both fields are fixed after construction.
 */
package app.account;

import java.io.File;

public final class DownloadedFile {
   public final File file;
   public final String name;

   public DownloadedFile(File file, String name) {
      this.file = file;
      this.name = name;
   }
}
