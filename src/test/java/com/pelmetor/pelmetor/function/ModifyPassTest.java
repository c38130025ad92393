/*
 * Drives the change-password screen against the server, reading the SMS code from the server's
 * log. A @Before hook copies System.out into a buffer and an @After hook restores it, and getCode
 * clicks the send button and polls that buffer with a regex. The tests check the send button's
 * 60-second countdown, the local field checks in the order the screen applies them, and the
 * server's refusals. Each outcome is confirmed by logging in with the old and the new password.
 */
package com.pelmetor.pelmetor.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pelmetor.StandInTestCase;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.function.account.ModifyPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPassTest extends StandInTestCase {
    /**
     * Output builds up here for the whole test and is never cleared; JUnit makes a new instance
     * for each test, so tests do not share it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stdout;

    /** The server's log also goes to the test, which reads the SMS code from it. */
    @Before
    public void readServerLog() {
        stdout = System.out;
        // Each byte goes to the real stdout and to the buffer; the autoflush PrintStream passes
        // writes on at once, so polling sees them.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                stdout.write(b);
                log.write(b);
            }
        }, true));
    }

    @After
    public void restoreLog() {
        // Restored so that later test classes do not keep writing into this buffer.
        System.setOut(stdout);
    }

    /** The sign-in page and the login command: answers the reply's code. */
    private static int login(String phone, String password) throws Exception {
        // The tests read code 0 as accepted and 1 as a refused password.
        return login(signInCode(phone, password, 1)).getInt("code");
    }

    private ModifyPassActivity open(String phone) {
        return Robolectric.buildActivity(ModifyPassActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
    }

    /** Clicks 获取验证码 and answers the code the server logs. */
    private String getCode(ModifyPassActivity a, String phone) throws Exception {
        a.findViewById(R.id.btn_send_validate).performClick();
        // The phone is inserted into the regex as is, since digits need no quoting.
        Pattern p = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        waitFor(() -> p.matcher(log.toString("UTF-8")).find());
        // A new matcher is made on a fresh read, because the match inside the lambda ran on an
        // earlier snapshot of the buffer.
        Matcher m = p.matcher(log.toString("UTF-8"));
        // The first code logged for this phone wins; each test uses a new number, so no other
        // test's code can match.
        m.find();
        return m.group(1);
    }

    private static void fill(ModifyPassActivity a, String old, String pass, String code) {
        ((EditText) a.findViewById(R.id.et_before_pass)).setText(old);
        ((EditText) a.findViewById(R.id.et_new_pass)).setText(pass);
        ((EditText) a.findViewById(R.id.et_re_new_pass)).setText(pass);
        ((EditText) a.findViewById(R.id.et_validate_code)).setText(code);
        // Both new-password fields get the same value, so the match check passes unless a test
        // changes one afterwards.
        a.findViewById(R.id.btn_modify_pass).performClick();
    }

    @Test
    public void codeThenChangeAndSignInNeedsTheNewPassword() throws Exception {
        String phone = newPhone();
        // A fresh phone logs in with code 0, which leaves an account whose password is oldpass1.
        assertEquals(0, login(phone, "oldpass1"));
        ModifyPassActivity a = open(phone);
        assertEquals(phone, ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        String code = getCode(a, phone);
        Button send = (Button) a.findViewById(R.id.btn_send_validate);
        // Right after sending, the button is disabled and shows the seconds left, starting at 60.
        assertFalse(send.isClickable());
        assertEquals("60", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 1 + 60 seconds the countdown has ended, and the button offers to resend and is
        // clickable again.
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isClickable());

        fill(a, "oldpass1", "newpass1", code);
        // Success is shown as an alert dialog, and its positive button finishes the activity.
        waitFor(() -> "密码修改成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The old password is now refused (1) and the new one is accepted (0).
        assertEquals(1, login(phone, "oldpass1"));
        assertEquals(0, login(phone, "newpass1"));
    }

    @Test
    public void eachEmptyFieldAndTheLengthAndMatchChecksToast() {
        // A null phone leaves the phone field empty, so sending a code is refused at once.
        ModifyPassActivity a = open(null);
        a.findViewById(R.id.btn_send_validate).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Each step fills one field and expects the toast of the next check that fails, so the
        // list follows the screen's check order: phone, old password, new password, confirmation,
        // code, length 6 to 14, then match. For example, 12345 has 5 characters and is too short,
        // 15 characters are too many, and 1234567 has a valid length but differs from the
        // confirmation 12345.
        Object[][] steps = {
            {0, "", "手机号不能为空"},
            {R.id.et_phone, "13900000000", "原密码不能为空"},
            {R.id.et_before_pass, "oldpass1", "新密码不能为空"},
            {R.id.et_new_pass, "12345", "请输入确认新密码"},
            {R.id.et_re_new_pass, "12345", "请输入手机验证码"},
            {R.id.et_validate_code, "123456", "密码不能少于6个字符"},
            {R.id.et_new_pass, "123456789012345", "密码不能大于14个字符"},
            {R.id.et_new_pass, "1234567", "两次密码不一致"},
        };
        for (Object[] step : steps) {
            // A field id of 0 means click without filling anything.
            if ((Integer) step[0] != 0) {
                ((EditText) a.findViewById((Integer) step[0])).setText((String) step[1]);
            }
            a.findViewById(R.id.btn_modify_pass).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void serverRefusalsShowItsMsgAndFreeTheCodeButton() throws Exception {
        ModifyPassActivity stranger = open(newPhone());
        stranger.findViewById(R.id.btn_send_validate).performClick();
        // An unregistered number is refused, and the server's msg is shown as the toast.
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        String phone = newPhone();
        assertEquals(0, login(phone, "oldpass1"));
        ModifyPassActivity a = open(phone);
        String code = getCode(a, phone);
        // Picks a code that must differ from the real one: 111111 if the real code is 000000, and
        // 000000 otherwise.
        fill(a, "oldpass1", "newpass1", code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        Button send = (Button) a.findViewById(R.id.btn_send_validate);
        // The refusal also resets the send button at once.
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isClickable());
        // The countdown stopped with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送", send.getText().toString());

        // The right code with a wrong old password is refused, and the old password still works
        // afterwards.
        fill(a, "wrongpass", "newpass1", code);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, login(phone, "oldpass1"));
    }
}
