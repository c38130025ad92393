/*
 * Static helpers that build the intents for the app's screens. Most go through start, which adds
 * extras only when given and finishes the caller on request. The album flow chains its screens:
 * goToAlbumView and goToImageGridView replace the current screen while keeping any pending result.
 * goToPhotoViewConfirm then copies the picked file and routes it by the int extra "tag": back to a
 * chat, to a photo screen, or as a result to the screen that asked for a profile picture.
 */
package com.pelmetor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.pelmetor.ChoicGreamActivity;
import com.pelmetor.LogInActivity;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.WApplication;
import com.pelmetor.pelmetor.GradeChoiceActivity;
import com.pelmetor.pelmetor.MainActivity;
import com.pelmetor.pelmetor.QuestionFilterActivity;
import com.pelmetor.pelmetor.RoleChoiceActivity;
import com.pelmetor.pelmetor.SubjectGradeChoiceActivity;
import com.pelmetor.pelmetor.common.WebViewActivity;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.gasstation.MyQPadActivity;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersDetailActivity;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersListActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerAlbumActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerAskActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerGrabItemActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerImageGridActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerQuestionDetailActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerQuestionPhotoViewActivity;
import com.pelmetor.pelmetor.group.StudentCenterActivity;
import com.pelmetor.pelmetor.group.StudentInfoActivity;
import com.pelmetor.pelmetor.group.TeacherCenterActivity;
import com.pelmetor.pelmetor.group.TeacherInfoActivity;
import com.pelmetor.service.WService;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorImageUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Opens the app's screens. Where a call takes a boolean "finish", the calling screen is closed.
 */
public class IntentManager {

    private static void start(Activity activity, Class<?> cls, Bundle extras, boolean finish) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // finish comes after startActivity, so the caller leaves the back stack and Back from the
        // new screen skips it.
        if (finish) {
            activity.finish();
        }
    }

    public static void startWService(Context context) {
        // Calling this while the service already runs starts no second instance; the platform only
        // delivers another start command to it.
        context.startService(new Intent(context, WService.class));
    }

    // start and sign-in

    public static void goToRoleChoiceView(Activity activity) {
        start(activity, RoleChoiceActivity.class, null, true);
    }

    public static void goToGradeChoice(Activity activity, boolean finish) {
        start(activity, GradeChoiceActivity.class, null, finish);
    }

    public static void goToGradeSubjectChoice(Activity activity, boolean finish) {
        start(activity, SubjectGradeChoiceActivity.class, null, finish);
    }

    public static void goToChoicGream(Activity activity) {
        start(activity, ChoicGreamActivity.class, null, true);
    }

    public static void goToMainView(Activity activity) {
        goToMainView(activity, null);
    }

    /** The main screen, on the tab given by the int extra "pos". */
    public static void goToMainView(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // CLEAR_TOP with SINGLE_TOP closes every screen above an existing MainActivity and hands
        // it the intent through onNewIntent instead of creating a new instance, so the "pos" extra
        // has to be read there as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToLogInView(Activity activity) {
        start(activity, LogInActivity.class, null, false);
    }

    // profiles

    public static void goToStudentCenterView(Activity activity, Bundle bundle) {
        start(activity, StudentCenterActivity.class, bundle, false);
    }

    public static void goToStudentInfoView(Activity activity, Bundle bundle) {
        start(activity, StudentInfoActivity.class, bundle, false);
    }

    public static void goToTeacherCenterView(Activity activity, Bundle bundle) {
        start(activity, TeacherCenterActivity.class, bundle, false);
    }

    public static void goToTeacherInfoView(Activity activity, Bundle bundle) {
        start(activity, TeacherInfoActivity.class, bundle, false);
    }

    public static void goToTeacherInfoView(Activity activity, int userId, int roleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("userid", userId);
        bundle.putInt("roleid", roleId);
        goToTeacherInfoView(activity, bundle);
    }

    /** Opens a page of the server in the in-app web view; the bundle holds "url" and may hold "title". */
    public static void goToWebViewActivity(Activity activity, Class<?> webViewActivity, Bundle bundle) {
        start(activity, webViewActivity, bundle, false);
    }

    private static void goToPage(Activity activity, String path) {
        Bundle bundle = new Bundle();
        // The path already carries its query string, so it is appended to httpBase() unchanged;
        // for example, "/page/orders?userid=7" yields httpBase() followed by that text.
        bundle.putString("url", PelmeTorApi.httpBase() + path);
        goToWebViewActivity(activity, WebViewActivity.class, bundle);
    }

    public static void jumpMyPurchase(Activity activity, Bundle bundle) {
        // The user id is the signed-in one, read from PelmeTorSpUtil.
        goToPage(activity, "/page/purchase?userid=" + PelmeTorSpUtil.getInstance().getUserId());
    }

    public static void goToMyOrderView(Activity activity) {
        goToPage(activity, "/page/orders?userid=" + PelmeTorSpUtil.getInstance().getUserId());
    }

    public static void goToMyCommentsView(Activity activity, int userId, int roleId) {
        // Takes the user and role ids from the caller rather than from stored preferences.
        goToPage(activity, "/page/comments?userid=" + userId + "&roleid=" + roleId);
    }

    public static void goToRechargeAccountView(Activity activity) {
        goToPage(activity, "/page/recharge?userid=" + PelmeTorSpUtil.getInstance().getUserId());
    }

    /** Picks the avatar (request 1005): the photo is written to contact/publish.png. */
    public static void goToContactPhotoView(Fragment fragment, int requestCode) {
        pickContactPhoto(fragment, requestCode);
    }

    /** Picks the background photo (request 1006): the photo is written to contact/publish.png. */
    public static void goToBackgroundPhotoView(Fragment fragment, int requestCode) {
        pickContactPhoto(fragment, requestCode);
    }

    private static void pickContactPhoto(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PayAnswerAlbumActivity.class);
        // Tag 3 makes goToPhotoViewConfirm copy the pick into the contact folder and finish with
        // RESULT_OK instead of opening another screen.
        intent.putExtra("tag", 3);
        // Started from the hosting activity, so the result with requestCode reaches that
        // activity's onActivityResult.
        fragment.getActivity().startActivityForResult(intent, requestCode);
    }

    // questions

    public static void goToPayAnswerActivity(Activity activity, boolean finish) {
        // The grab screen loads a question when it opens.
        WApplication.isChange = true;
        // The flag is set before starting, so it is already true by the time the grab screen
        // starts.
        start(activity, PayAnswerActivity.class, null, finish);
    }

    public static void goToGrabItemView(Activity activity, Bundle bundle, boolean finish) {
        start(activity, PayAnswerGrabItemActivity.class, bundle, finish);
    }

    public static void goToPayAnswerAskView(Activity activity, boolean finish) {
        goToPayAnswerAskView(activity, null, finish);
    }

    public static void goToPayAnswerAskView(Activity activity, Bundle bundle, boolean finish) {
        start(activity, PayAnswerAskActivity.class, bundle, finish);
    }

    public static void goToQuestionPhotoView(Activity activity, Bundle bundle) {
        // finish is true, so the picking screen closes when the photo view opens; goToPhotoView
        // does the same.
        start(activity, PayAnswerQuestionPhotoViewActivity.class, bundle, true);
    }

    public static void goToPhotoView(Activity activity, Bundle bundle) {
        start(activity, PayAnswerPhotoViewActivity.class, bundle, true);
    }

    public static void goToQuestionDetailPicView(Activity activity, Bundle bundle) {
        start(activity, PayAnswerQuestionDetailActivity.class, bundle, false);
    }

    /** The album, for the picture whose use the int extra "tag" gives (0 question, 1 answer, 2 chat). */
    public static void goToAlbumView(Activity activity, Bundle bundle) {
        startForwardingResult(activity, PayAnswerAlbumActivity.class, bundle);
    }

    /** The pictures of one album folder ("image_list"), with the album's "tag" and chat partner. */
    public static void goToImageGridView(Activity activity, Bundle bundle) {
        startForwardingResult(activity, PayAnswerImageGridActivity.class, bundle);
    }

    /** Replaces activity by cls; a result activity owed to its caller is owed by cls (profile photo pick). */
    private static void startForwardingResult(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // FORWARD_RESULT moves this screen's pending result to cls, and finishing right after
        // drops the screen that no longer owes one. For the avatar: activity starts the album for
        // a result, the album forwards to the grid, and the grid's setResult reaches the first
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Back to the chat with the partner in activity's extras; imagePath (may be null) is sent there. */
    public static void goBackToChat(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ChatMsgActivity.class);
        // The chat partner's "userid" (0 if absent) and "username" have to ride along every album
        // screen for the chat to reopen with the right partner.
        intent.putExtra("userid", activity.getIntent().getIntExtra("userid", 0));
        intent.putExtra("username", activity.getIntent().getStringExtra("username"));
        if (imagePath != null) {
            // Without a picked image, the chat reopens with no "image_path" extra.
            intent.putExtra("image_path", imagePath);
        }
        activity.startActivity(intent);
        // The album screen finishes, so Back from the chat does not return to it.
        activity.finish();
    }

    /** A picture picked in the album goes where the album's "tag" sends it. */
    public static void goToPhotoViewConfirm(Activity activity, Bundle bundle) {
        // A missing "tag" reads as 0, the question flow.
        int tag = activity.getIntent().getIntExtra("tag", 0);
        String picked = bundle.getString("image_path");
        // A chat pick is passed on as it is; no copy is made for tag 2.
        if (tag == 2) {
            goBackToChat(activity, picked);
            return;
        }
        // The screens after this one edit or delete the file: they get a copy, not the gallery's.
        File dir = tag == 0 ? PelmeTorFileUtil.getQuestionFile()
                : tag == 1 ? PelmeTorFileUtil.getAnswerFile()
                : PelmeTorFileUtil.getContactImgFile();
        // Every pick in a flow overwrites the same publish.png; for example, tag 1 writes it in
        // the answer folder and then opens the photo view.
        String copy = new File(dir, "publish.png").getAbsolutePath();
        try {
            if (!PelmeTorImageUtil.copyImage(new FileInputStream(picked), copy)) {
                // A failed copy returns without navigating, leaving the user on the current
                // screen.
                return;
            }
        } catch (IOException e) {
            return;
        }
        // The next screen gets the copy's path in place of the original file's.
        bundle.putString("image_path", copy);
        // Tags other than 0, 1 and 2 copy into the contact folder. Of those, only 3 returns a
        // result; the rest fall through to the question photo view along with tag 0.
        if (tag == 3) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (tag == 1) {
            goToPhotoView(activity, bundle);
        } else {
            goToQuestionPhotoView(activity, bundle);
        }
    }

    /** Takes a photo with the system camera; the result comes back to activity with requestCode. */
    public static void startImageCapture(Activity activity, int requestCode) {
        // No EXTRA_OUTPUT is set, so the camera app returns at most a small bitmap in the result's
        // "data" extra.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public static void goToMyQpadActivity(Activity activity) {
        start(activity, MyQPadActivity.class, null, false);
    }

    /** Another user's questions: "userid", "roleid", "gradeid" and the "title" to show. */
    public static void goToMyQpadActivity(Activity activity, Bundle bundle) {
        start(activity, MyQPadActivity.class, bundle, false);
    }

    public static void goToAnswersListActivity(Activity activity) {
        goToAnswersListActivity(activity, null);
    }

    public static void goToAnswersListActivity(Activity activity, Bundle bundle) {
        start(activity, OneQuestionMoreAnswersListActivity.class, bundle, false);
    }

    public static void goToTargetFilterActivity(Activity activity) {
        start(activity, QuestionFilterActivity.class, null, false);
    }

    /** One question with its answers, at page position (0 the question); isQpad: the asker's own pad. */
    public static void goToAnswerDetailActivity(Context context, long questionId, int position, boolean isQpad) {
        // Extras go under "question_id" as a long, "position" as an int and "iaqpad" as a boolean.
        Intent intent = new Intent(context, OneQuestionMoreAnswersDetailActivity.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("position", position);
        intent.putExtra("iaqpad", isQpad);
        context.startActivity(intent);
    }
}
