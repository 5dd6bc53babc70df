/*
 * File helpers: the display name and the bytes of a document behind a content URI, and the copy
 * of a stream into a file.
 */
package xyz.calvevia.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelper {
  private FileHelper() {}

  /**
   * The name the content resolver reports for the document, or null when it reports none.
   */
  public static String getDocumentNameFromUri(Context context, Uri uri) {
    try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
      if (cursor != null && cursor.moveToFirst())
        return cursor.getString(0);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * The document's bytes, or null when it can't be read or holds more than maxSize bytes.
   */
  public static byte[] readBytesFromUri(Context context, Uri uri, int maxSize) {
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      return copy(in, out, maxSize) ? out.toByteArray() : null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Writes the whole stream to the file; true on success.
   */
  public static boolean writeStreamToFile(File file, InputStream in) {
    try (OutputStream out = new FileOutputStream(file)) {
      return copy(in, out, Long.MAX_VALUE);
    } catch (IOException e) {
      return false;
    }
  }

  // False as soon as more than limit bytes have come.
  private static boolean copy(InputStream in, OutputStream out, long limit) throws IOException {
    byte[] buffer = new byte[8192];
    long total = 0;
    int read;
    while ((read = in.read(buffer)) > 0) {
      total += read;
      if (total > limit)
        return false;
      out.write(buffer, 0, read);
    }
    return true;
  }
}
