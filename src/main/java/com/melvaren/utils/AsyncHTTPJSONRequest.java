/*
 * Sends one POST with a JSON body on an AsyncTask thread and reports the outcome through an
 * optional callback, as a COMPLETE or an ERROR event. The whole response body is read before the
 * status is checked. A 200 passes the body as COMPLETE. Any other status passes the body as ERROR
 * with code 1. An IOException passes a null body with code 1. Both error paths also log a
 * loadError record through DataWarehouse.
 */
package com.melvaren.utils;

import android.os.AsyncTask;

import com.melvaren.events.Event;
import com.melvaren.events.EventCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts JSON to a URL and passes the response to the callback; fires an error event and logs it if there was a problem communicating with the server.
 */
public class AsyncHTTPJSONRequest extends AsyncTask<Void, Void, Void>
{
    public static final String COMPLETE = "complete", ERROR = "error";

    private String _url;

    private EventCallback _callback;

    private JSONObject _params;

    public AsyncHTTPJSONRequest(String url, EventCallback callback, JSONObject params)
    {
        this._url = url;
        _callback = callback;
        _params = params;
    }

    @Override protected Void doInBackground(Void... _void)
    {
        URL url;

        HttpURLConnection urlConnection = null;

        try
        {
            try
            {
                url = new URL(_url);

                urlConnection = (HttpURLConnection) url.openConnection();

                // Connection waits up to 10 s and reads up to 30 s. A timeout is an IOException
                // and takes the ERROR path.
                urlConnection.setConnectTimeout(10000);

                urlConnection.setReadTimeout(30000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // _params must be non-null. A NullPointerException here is not an IOException, so
                // it is not caught and escapes.
                writer.write(_params.toString());
                writer.flush();
                writer.close();

                os.close();

                StringBuilder result = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                // Lines are joined with "\n", so a non-empty body always ends in a newline.
                while ((line = reader.readLine()) != null)
                {
                    result.append(line).append("\n");
                }

                if (urlConnection.getResponseCode() == 200)
                {
                    if (_callback != null)
                    {
                        // The callback runs on the background thread, not on the main thread.
                        _callback.pass(new Event(COMPLETE, result.toString()));
                    }
                }
                else
                {
                    if (_callback != null)
                    {
                        _callback.pass(new Event(ERROR, result.toString(), 1));
                    }

                    reportError(1);
                }
            }
            catch (IOException e)
            {
                if (_callback != null)
                {
                    _callback.pass(new Event(ERROR, null, 1));
                }

                reportError(1);
            }
        }
        finally
        {
            if (urlConnection != null)
            {
                // Runs on every path once a connection was opened, including the error paths.
                urlConnection.disconnect();
            }
        }

        return null;
    }

    public void reportError (int code) {
        // Failures talking to the data warehouse itself are not logged there
        if (!_url.contains(DataWarehouse.URL)) {
            try {
                // Records the code, the URL and isTimeout, which is always the string "false". A
                // failure to log is printed and swallowed.
                JSONObject log_properties = new JSONObject();
                log_properties.put("code", code);
                log_properties.put("url", _url);
                log_properties.put("isTimeout", "false");
                DataWarehouse.log("loadError", null, null, null, log_properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
