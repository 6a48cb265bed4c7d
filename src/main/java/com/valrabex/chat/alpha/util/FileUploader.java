/*
 * Uploads an image file as a multipart POST in the background. Alongside the file it sends the
 * logged-in user's relog key, a fixed target id and a room JID. It parses the JSON reply into a
 * map holding the original and thumbnail URLs. That map is the task's result, and it is null
 * whenever the upload or the parsing does not succeed.
 */
package com.valrabex.chat.alpha.util;

import android.os.AsyncTask;

import com.valrabex.chat.alpha.app.QeonChatApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader extends AsyncTask<Object, String, HashMap<String, String>> {

    @Override
    protected void onPreExecute() {

        super.onPreExecute();


    }

    /**
     * Expects exactly two arguments, a File and then the room JID String. Any other count returns
     * null without a request.
     */
    @Override
    protected HashMap<String, String> doInBackground(Object... arg) {
        HashMap<String, String> hasil = null;
        if (arg.length == 2) {
            HttpParams httpParameters = new BasicHttpParams();
            // Allows 10 s to open the connection and 5 s of socket inactivity while reading.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            try {
                File data = (File) arg[0];
                String roomjid = (String) arg[1];
                HttpPost httpPost = new HttpPost(QeonUtils.host("https://upload.example/users/picture"));
                // The part is always declared as image/jpg, whatever the file holds.
                FileBody filePhoto = new FileBody(data, "image/jpg");
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                if (filePhoto != null) {
                    reqEntity.addPart("media", filePhoto);
                }
                reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
                reqEntity.addPart("target_id", new StringBody("2"));
                reqEntity.addPart("roomjid", new StringBody(roomjid));

                httpPost.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity).trim();
                    Logr.d(responseStr);
                    JSONObject json = new JSONObject(responseStr);
                    // Success is judged by the code field in the JSON body, not by the HTTP
                    // status. A null entity, another code, missing URL fields or any caught
                    // exception all leave the result null.
                    if (json.getInt("code") == 200) {
                        JSONObject jsonData = json.getJSONObject("data");
                        hasil = new HashMap<String, String>();
                        hasil.put("url", jsonData.getString("url_original"));
                        hasil.put("url_thumb", jsonData.getString("url_thumb"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Each call builds its own client, and this releases its connections whether or
                // not the request succeeded.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return hasil;
    }

}
