/*
 * Builds a small compound view, inflated into itself, that places a note icon beside its serial
 * number; callers set the picture and the text through the getters.
 */
package com.pelmetor.pelmetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A numbered marker on an answer photo: the note's icon with its number; the number's badge
 * colour tells the viewer's role (2 teacher, else student).
 */
public class CameraChoiceIconWithSer extends RelativeLayout {

    private final ImageView mIcView;
    private final TextView mIcSerView;

    public CameraChoiceIconWithSer(Context context, int roleId) {
        super(context);
        // Passing attachToRoot as true makes this view the layout's parent, so the ids below are
        // found inside it.
        LayoutInflater.from(context).inflate(R.layout.camera_choice_icon_with_ser, this, true);
        mIcView = (ImageView) findViewById(R.id.camera_choice_icon);
        mIcSerView = (TextView) findViewById(R.id.camera_choice_icon_ser);
        // Any role other than 2, including 0 or an unknown value, gets the student badge.
        mIcSerView.setBackgroundResource(roleId == 2 ? R.drawable.marker_ser_teacher_bg : R.drawable.marker_ser_student_bg);
    }

    public ImageView getIcView() {
        return mIcView;
    }

    public TextView getIcSerView() {
        return mIcSerView;
    }
}
