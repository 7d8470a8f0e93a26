package com.beldano.umgrit.baiduface;

import com.beldano.umgrit.bean.IDCardBean;
import com.beldano.umgrit.config.HostConfig;
import com.beldano.umgrit.config.TokenConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Baidu AI REST calls (ID card OCR, face user add and delete) with TokenConfig's token; the
 * callbacks run on OkHttp's threads (an unreadable ID card picture's on a thread of its own).
 */
public class BaiduAIUtil {
    /**
     * Every face user is added to and deleted from this one group.
     */
    private static final String GROUP_ID = "umgrit";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface IDCardCallback {
        void onResult(IDCardBean bean);
    }

    public interface RegisterCallback {
        void onResult(long code);
    }

    /**
     * Reads the front of an ID card; the callback gets null when nothing is recognised or the call fails,
     * and always runs on another thread, also when the picture can't be read.
     */
    public static void getIdcardByFilePath(String path, IDCardCallback callback) {
        RequestBody body;
        try {
            // The whole picture is read into memory and sent Base64-encoded as a form field.
            body = new FormBody.Builder().add("image", base64(path)).add("id_card_side", "front").build();
        } catch (IOException e) {
            // A new thread keeps the callback off the caller's thread, as on the OkHttp paths.
            new Thread(() -> callback.onResult(null)).start();
            return;
        }
        call("/rest/2.0/ocr/v1/idcard", body).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                IDCardBean bean = new IDCardBean();
                try {
                    // A body that isn't JSON, has no words_result or lacks either field throws
                    // JSONException, and the callback gets null.
                    JSONObject words = new JSONObject(response.body().string()).getJSONObject("words_result");
                    // The keys are the Chinese field labels of the OCR answer.
                    bean.name = words.getJSONObject("姓名").getString("words");
                    bean.idNumber = words.getJSONObject("公民身份号码").getString("words");
                } catch (JSONException e) {
                    bean = null;
                }
                callback.onResult(bean);
            }
        });
    }

    /**
     * Adds the face under the ID number; the callback gets the service's error code (-1 when the call fails).
     */
    public static void registerFace(String path, String idNumber, RegisterCallback callback) {
        try {
            // user_id is the ID number, so deleteBaiduFaceUser must be given the same value.
            JSONObject json = new JSONObject().put("image", base64(path)).put("image_type", "BASE64")
                    .put("group_id", GROUP_ID).put("user_id", idNumber);
            call("/rest/2.0/face/v3/faceset/user/add", RequestBody.create(JSON, json.toString())).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResult(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A reply without error_code, or one that isn't JSON, gives -1.
                    long code = -1;
                    try {
                        code = new JSONObject(response.body().string()).optLong("error_code", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(code);
                }
            });
        } catch (IOException | JSONException e) {
            // Unlike the response paths, this callback runs on the caller's thread.
            callback.onResult(-1);
        }
    }

    /**
     * Removes the face user of an ID number; blocks until the service answers.
     */
    public static void deleteBaiduFaceUser(String id) {
        try {
            JSONObject json = new JSONObject().put("group_id", GROUP_ID).put("user_id", id);
            // execute() blocks, so call this off the main thread; the response is closed without
            // being read.
            call("/rest/2.0/face/v3/faceset/user/delete", RequestBody.create(JSON, json.toString())).execute().close();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static Call call(String api, RequestBody body) {
        // The token is read on every call, so a refreshed token applies from the next request on.
        String url = HostConfig.aipBase() + api + "?access_token=" + TokenConfig.accessToken;
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build());
    }

    private static String base64(String path) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            return source.readByteString().base64();
        }
    }
}
