/*
 * Builds one JSON body holding the answer photo and a marker array, with files base64-encoded, and
 * sends it in a single request.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.Point;
import com.pelmetor.util.PelmeTorFileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Sends the teacher's answer to a grabbed question, reply 8.
 */
public class PayAnswerGrabItemController extends BaseController {

    public PayAnswerGrabItemController(Model model, INetWorkListener listener) {
        super(model, listener, "PayAnswerGrabItemController");
    }

    /**
     * The answer photo (base64) with its markers; marker positions go as fractions of the photo
     * shown width x height pixels, voice notes as base64 AMR.
     */
    public void submitAnswer(int questionId, String photoPath, Collection<Point> markers, int width, int height) {
        try {
            JSONArray array = new JSONArray();
            for (Point point : markers) {
                JSONObject marker = new JSONObject();
                // Dividing as double keeps the fraction: a marker at (150, 300) on a 600 x 400
                // photo gives x 0.25 and y 0.75. Width and height must be non-zero, because an
                // infinite or NaN value makes put throw, which ends up as
                // IllegalArgumentException.
                marker.put("x", (double) point.getX() / width);
                marker.put("y", (double) point.getY() / height);
                // A marker without text sends an empty string, and a marker without audio gets no
                // audio keys at all.
                marker.put("text", point.getText() == null ? "" : point.getText());
                if (point.getAudioPath() != null) {
                    marker.put("audio", PelmeTorFileUtil.encodeFileByBase64(point.getAudioPath()));
                    marker.put("audio_ex", "amr");
                }
                array.put(marker);
            }
            JSONObject params = new JSONObject();
            params.put("question_id", questionId);
            params.put("img", PelmeTorFileUtil.encodeFileByBase64(photoPath));
            params.put("img_ex", "png");
            params.put("markers", array);
            send(8, "submitAnswer", params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
