/*
 * Sends a form-encoded request on a background AsyncTask and hands the response body back on the
 * main thread. executeHttp shows the caller's progress dialog first, then builds the body from the
 * pairs, and treats any status other than 200, or an IOException, as failure. The task's error
 * field carries that outcome from doInBackground to onPostExecute. onPostExecute dismisses the
 * dialog and runs exactly one of onSuccess, onFailure or a toast.
 */
package com.mibevia.zeninfosysbroadcast.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

public class CustomHttpClient {

    /**
     * Only POST exists; its name() becomes the HTTP verb given to setRequestMethod.
     */
    public enum Method { POST }

    public interface OnSuccess {
        void onSucess(String result);
    }

    public interface OnFailure {
        void onFailure(String message);
    }

    private final Context context;

    public CustomHttpClient(Context context) {
        this.context = context;
    }

    // posts the pairs as a form off the main thread; a failed request goes to onFailure, or to the user when it is null
    public void executeHttp(final String url, final List<NameValuePair> nameValuePairs, final ProgressDialog progressDialog,
                            final OnSuccess onSuccess, final OnFailure onFailure, final Method method) {
        new AsyncTask<Void, Void, String>() {
            // Written only in doInBackground and read in onPostExecute, which AsyncTask runs
            // afterwards, so null there means success.
            private String error;

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    StringBuilder form = new StringBuilder();
                    for (NameValuePair pair : nameValuePairs) {
                        // The '&' goes before every pair but the first, so the pairs (a,1),(b,2)
                        // give a=1&b=2.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "Server error " + connection.getResponseCode();
                        return null;
                    }
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body; an empty body has no token, hence "".
                    Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    return body.hasNext() ? body.next() : "";
                } catch (IOException e) {
                    error = "Network error";
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                if (error == null) {
                    onSuccess.onSucess(result);
                } else if (onFailure != null) {
                    onFailure.onFailure(error);
                } else {
                    Message.show(context, error);
                }
            }
        }.execute();
    }
}
