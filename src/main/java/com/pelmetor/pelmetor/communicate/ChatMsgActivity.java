/*
 * Hosts the chat fragment and feeds it pictures to send. Before the host builds the fragment, a
 * session extra is turned into the peer's id and name extras. An album path in the intent is sent
 * once on resume, and a camera picture is saved to a temporary JPEG and sent. Back is left to the
 * chat's leave.
 */
package com.pelmetor.pelmetor.communicate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.model.ChatSessionGson;
import com.pelmetor.model.RecvUser;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.MessageGsonFactory;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorImageUtil;

import java.io.File;
import java.util.UUID;

/**
 * Hosts the chat. Started with the extras userid and username, or with a session (activityTag,
 * value) whose peer becomes those extras; the album comes back here with image_path, the camera
 * (request 2) with its picture, and either is sent as an image message.
 */
public class ChatMsgActivity extends SingleFragmentActivity {
    public static final String IMAGE_PATH = "image_path";
    static final int REQUEST_CAMERA = 2;

    @Override
    protected Fragment createFragment() {
        return new ChatMsgViewFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the extras are in place when the fragment is created and
        // reads them.
        takeSession(getIntent());
        super.onCreate(savedInstanceState);
    }

    /** A session from a profile names the peer: it becomes the userid and username the chat reads. */
    private void takeSession(Intent intent) {
        ChatSessionGson session = (ChatSessionGson) intent.getSerializableExtra("value");
        // An explicit userid wins; the session is used only when no peer id was given.
        if (session == null || intent.hasExtra(ChatMsgViewFragment.USER_ID)) {
            return;
        }
        // The peer's id comes from the session id. The name is added only if that user is in the
        // local table, so it may be missing.
        int userId = MessageGsonFactory.getUserID(session.getSessionid());
        intent.putExtra(ChatMsgViewFragment.USER_ID, userId);
        RecvUser user = new RecvUserDBHelper(this).queryByUserId(userId, true);
        if (user != null) {
            intent.putExtra(ChatMsgViewFragment.USER_NAME, user.getName());
        }
    }

    private ChatMsgViewFragment chat() {
        return (ChatMsgViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat's view exists once the activity resumes; a picture from the album is sent once.
        String path = getIntent().getStringExtra(IMAGE_PATH);
        if (path != null) {
            // Removing the extra first keeps a later resume from sending the same picture again.
            getIntent().removeExtra(IMAGE_PATH);
            chat().sendImageMsg(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled capture, and a reply without extras are all ignored.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // Only a Bitmap under the data key is used; anything else is skipped.
        Object picture = data.getExtras().get("data");
        if (picture instanceof Bitmap) {
            // A random UUID names the file, so two pictures never share a file.
            String path = PelmeTorFileUtil.getFileTempPath() + File.separator + UUID.randomUUID() + ".jpg";
            // Only a saved file is sent; when the save fails, the picture is dropped without
            // notice.
            if (PelmeTorImageUtil.saveFile(path, (Bitmap) picture)) {
                chat().sendImageMsg(path);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the chat, which decides how to leave; super is not called here.
        chat().leave();
    }
}
