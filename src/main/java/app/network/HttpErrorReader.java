/*
 * Wraps an HttpURLConnection to turn a failed response into a readable error message, and
 * disconnects it on close. readError first checks the status class and returns null for any 2xx
 * response. Otherwise it builds a message from the URL, the status code and every line of the
 * error stream. An IOException along the way is logged and its message is returned instead.
 */
package app.network;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import com.airbnb.lottie.utils.Logger;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    public final void close() {
        this.connection.disconnect();
    }

    public final String readError() {
        boolean isSuccess;
        try {
            // Integer division keeps only the status class, so 204 / 100 is 2 and counts as
            // success; an unreadable code counts as failure.
            isSuccess = this.connection.getResponseCode() / 100 == 2;
        } catch (IOException ignored) {
            isSuccess = false;
        }
        String errorTag = "get error failed ";
        if (isSuccess) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder("Unable to fetch ");
            sb.append(this.connection.getURL());
            sb.append(". Failed with ");
            sb.append(this.connection.getResponseCode());
            sb.append("\n");
            InputStream errorStream = this.connection.getErrorStream();
            // With no error stream, the message ends after the status code and its newline.
            if (errorStream == null) {
                return sb.toString();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder body = new StringBuilder();
            try {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // readLine strips line endings, so each line gets its '\n' back.
                    body.append(readLine);
                    body.append('\n');
                }
            } catch (Throwable t) {
                // Release the reader before passing the failure on.
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
                throw t;
            }
            try {
                bufferedReader.close();
            }catch (Exception e){

            }
            sb.append(body.toString());
            return sb.toString();
        } catch (IOException e) {
            Logger.error(errorTag, e);
            return e.getMessage();
        }
    }
}
