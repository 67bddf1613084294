package com.lordalix.hinotes.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.OcrBeen;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.cache.JacksonUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.view.OcrView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Presenter of the text recognition screen.
 */
public class OcrPresenter extends BasePresenter<OcrView> {

    public OcrPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Recognises the handwriting in the page image and calls back, off the UI thread, with an
     * OcrBeen, or with null when recognition failed.
     */
    public void ocr(String imagePath, OnDataCallBack onDataCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onDataCallBack.onCallBack(recognise(imagePath));
            }
        }).start();
    }

    /**
     * Posts the page, drawn over white as a JPEG, to the OCR service at HiConfig.OCR_URL and reads
     * its reply. Null when the page cannot be read, the service fails, or it finds no text.
     */
    OcrBeen recognise(String imagePath) {
        Bitmap content = BitmapFactory.decodeFile(imagePath);
        if (content == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        PathUtil.margetPageAndContent(context, content, Color.WHITE, 0).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Request request = new Request.Builder().url(HiConfig.OCR_URL)
                .post(RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            OcrBeen been = response.isSuccessful() ? JacksonUtil.json2pojo(response.body().string(), OcrBeen.class) : null;
            return been == null || been.getTextDetections() == null || been.getTextDetections().isEmpty() ? null : been;
        } catch (IOException e) {
            return null;
        }
    }

    public void copy(String text) {
        InputUtil.copy(context, text);
    }
}
