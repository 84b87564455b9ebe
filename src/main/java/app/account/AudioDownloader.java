package app.account;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.Z_2;

import app.runner.StringUtils;
import app.net.UrlConnections;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

public abstract class AudioDownloader {
   public static final String DOWNLOAD_DIR;

   static {
      DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS + "/SAMPLEAPP";
   }

   public static String sanitizeFileName(String name, String defaultExt) {
      name = name == null ? "" : name.trim();
      name = name.replaceAll("[\\\\/:*?\"<>|\\u0000-\\u001f]+", "_").trim();
      if (name.isEmpty()) {
         name = "audio_" + System.currentTimeMillis() + "." + defaultExt;
      }

      if (!name.contains(".")) {
         name = StringUtils.concat(name, ".", defaultExt);
      }

      if (name.length() > 80) {
         int dot = name.lastIndexOf(46);
         String ext;
         if (dot > 0) {
            ext = name.substring(dot);
         } else {
            ext = ".".concat(defaultExt);
         }

         String base;
         if (dot > 0) {
            base = name.substring(0, dot);
         } else {
            base = name;
         }

         int maxBase = Math.max(8, 80 - ext.length());
         name = base.substring(0, Math.min(base.length(), maxBase)) + ext;
      }

      return name;
   }

   public static Z_2 saveBase64Audio(Context context, String base64, String requestedName, String mimeType) throws IOException {
      if (TextUtils.isEmpty(base64)) {
         throw new IllegalStateException("音频数据为空");
      } else {
         int comma = base64.indexOf(44);
         String mime = mimeType;
         String data = base64;
         if (base64.startsWith("data:") && comma > 0) {
            if (TextUtils.isEmpty(mimeType)) {
               int semi = base64.indexOf(59);
               if (semi > 5) {
                  mime = base64.substring(5, semi);
               }
            }

            data = base64.substring(comma + 1);
         }

         byte[] bytes = Base64.decode(data, 0);
         if (bytes != null && bytes.length != 0) {
            String extension = "mp3";
            if (mime != null) {
               String lower = mime.toLowerCase(Locale.US);
               if (lower.contains("wav")) {
                  extension = "wav";
               } else if (lower.contains("ogg")) {
                  extension = "ogg";
               } else if (!lower.contains("aac") && !lower.contains("m4a") && !lower.contains("mp4")) {
                  if (lower.contains("mpeg") || lower.contains("mp3")) {
                     extension = "mp3";
                  }
               } else {
                  extension = "m4a";
               }
            }

            String fileName = sanitizeFileName(requestedName, extension);
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

            Z_2 saved;
            try {
               saved = saveStream(context, fileName, stream, mime);
            } catch (Throwable error) {
               try {
                  stream.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }

               throw error;
            }

            stream.close();
            return saved;
         } else {
            throw new IllegalStateException("音频解码失败");
         }
      }
   }

   public static Z_2 downloadAudio(Context context, String urlText, String requestedName) throws IOException {
      if (TextUtils.isEmpty(urlText)) {
         throw new IllegalStateException("暂无音频地址");
      } else {
         String defaultExt = "mp3";

         try {
            String path = Uri.parse(urlText).getPath();
            if (path != null) {
               int slash = path.lastIndexOf(47);
               String name = slash >= 0 ? path.substring(slash + 1) : path;
               int dot = name.lastIndexOf(46);
               if (dot > 0 && dot < name.length() - 1) {
                  defaultExt = name.substring(dot + 1).toLowerCase(Locale.US);
                  if (!defaultExt.matches("[a-z0-9]{2,5}")) {
                     defaultExt = "mp3";
                  }
               }
            }
         } catch (Exception ignored) {
            // an unparsable address keeps the mp3 default
         }

         String fileName = sanitizeFileName(requestedName, defaultExt);
         HttpURLConnection connection = (HttpURLConnection) UrlConnections.open(urlText);
         connection.setConnectTimeout(30000);
         connection.setReadTimeout(300000);
         connection.setInstanceFollowRedirects(true);

         try {
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
               String contentType = connection.getContentType();
               InputStream input = connection.getInputStream();

               Z_2 saved;
               try {
                  saved = saveStream(context, fileName, input, contentType);
               } catch (Throwable error) {
                  if (input != null) {
                     try {
                        input.close();
                     } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                     }
                  }

                  throw error;
               }

               input.close();
               return saved;
            }

            throw new IllegalStateException("下载失败 HTTP " + code);
         } finally {
            connection.disconnect();
         }
      }
   }

   public static Z_2 saveStream(Context context, String fileName, InputStream inputStream, String mimeType) throws IOException {
      String mime;
      if (!TextUtils.isEmpty(mimeType)) {
         mime = mimeType.trim();
      } else {
         String lower = fileName.toLowerCase(Locale.US);
         if (lower.endsWith(".wav")) {
            mime = "audio/wav";
         } else if (lower.endsWith(".ogg")) {
            mime = "audio/ogg";
         } else if (lower.endsWith(".m4a")) {
            mime = "audio/mp4";
         } else if (lower.endsWith(".aac")) {
            mime = "audio/aac";
         } else {
            mime = "audio/mpeg";
         }
      }

      if (Build.VERSION.SDK_INT >= 29) {
         ContentValues values = new ContentValues();
         values.put("_display_name", fileName);
         values.put("mime_type", mime);
         values.put("relative_path", DOWNLOAD_DIR);
         values.put("is_pending", 1);
         Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
         if (uri == null) {
            throw new IllegalStateException("无法写入下载目录");
         } else {
            OutputStream output = context.getContentResolver().openOutputStream(uri);

            label72: {
               try {
                  if (output == null) {
                     throw new IllegalStateException("无法写入下载目录");
                  }

                  byte[] buffer = new byte[8192];

                  int read;
                  while((read = inputStream.read(buffer)) >= 0) {
                     output.write(buffer, 0, read);
                  }

                  output.flush();
                  break label72;
               } catch (Throwable error) {
                  if (output != null) {
                     try {
                        output.close();
                     } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                     }
                  }

                  try {
                     context.getContentResolver().delete(uri, null, null);
                  } catch (Throwable deleteError) {
                     error.addSuppressed(deleteError);
                  }

                  throw error;
               }
            }

            output.close();
            values.clear();
            values.put("is_pending", 0);
            context.getContentResolver().update(uri, values, null, null);
            return new Z_2(fileName, DOWNLOAD_DIR, null, 15);
         }
      } else {
         File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAMPLEAPP");
         if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("无法创建下载目录");
         } else {
            File file = new File(directory, fileName);
            if (file.exists()) {
               int index = 1;
               int dot = fileName.lastIndexOf(46);
               String base;
               String ext;
               if (dot > 0) {
                  base = fileName.substring(0, dot);
                  ext = fileName.substring(dot);
               } else {
                  base = fileName;
                  ext = "";
               }

               while(true) {
                  if (index >= 1000) {
                     file = new File(directory, StringUtils.newBuilder(base, "_").append(System.currentTimeMillis()).append(ext).toString());
                     break;
                  }

                  file = new File(directory, base + "(" + index + ")" + ext);
                  if (!file.exists()) {
                     break;
                  }

                  ++index;
               }
            }

            FileOutputStream output = new FileOutputStream(file);

            label59: {
               try {
                  byte[] buffer = new byte[8192];

                  int read;
                  while((read = inputStream.read(buffer)) >= 0) {
                     output.write(buffer, 0, read);
                  }

                  output.flush();
                  break label59;
               } catch (Throwable error) {
                  try {
                     output.close();
                  } catch (Throwable closeError) {
                     error.addSuppressed(closeError);
                  }

                  throw error;
               }
            }

            output.close();
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", mime);
            values.put("_display_name", file.getName());

            try {
               context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
               e.getMessage();
            }

            file.getAbsolutePath();
            return new Z_2(file.getName(), "Download/SAMPLEAPP", file.getAbsolutePath(), 15);
         }
      }
   }
}
