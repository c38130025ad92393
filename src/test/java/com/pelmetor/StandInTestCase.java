package com.pelmetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.NetworkManager;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Base of the tests: the server stand-in runs in-process on the ports of config.xml, and the app
 * (WApplication) connects to it as it does at its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
    protected static StandInServer server;
    /**
     * Seeded from the clock and pre-incremented by newPhone; for example 4242 gives "13900004243".
     */
    private static int phoneSeq = (int) (System.nanoTime() % 100000);

    @Before
    public void connect() throws Exception {
        if (server == null) {
            server = StandInServer.start(7190, 7191);
        }
        // The app connects by itself at start; this holds the test until it has, failing after 10
        // s.
        waitFor(() -> NetworkManager.getInstance().isConnected());
    }

    @After
    public void reset() throws Exception {
        NetworkManager.getInstance().disconnect();
        // Uses reflection, so each class must declare a static field named mInstance, or
        // getDeclaredField throws.
        clear(NetworkManager.class);
        clear(PelmetorHandler.class);
    }

    private static void clear(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper every round lets callbacks posted from network threads run
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return "139" + String.format("%08d", ++phoneSeq);
    }

    /** The sign-in page as a browser uses it: the one-time code its callback URL carries. */
    protected static String signInCode(String phone, String password, int roleId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(PelmeTorApi.httpBase() + "/auth?roleid=" + roleId)
                .openConnection();
        // Redirects are not followed, so the Location header carrying the callback URL with its
        // code can be read.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("phone=" + phone + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String location = c.getHeaderField("Location");
        // Everything after the first "code=" is taken, e.g. a Location ending "callback?code=ab12"
        // gives "ab12".
        return location.substring(location.indexOf("code=") + 5);
    }

    /** Sends the login command with a sign-in code; answers the whole reply. */
    protected static JSONObject login(String code) throws Exception {
        // A one-slot array lets the anonymous listener store the reply, which waitFor then polls.
        final String[] reply = new String[1];
        PelmeTorApi.login(new INetWorkListener() {
            public void onPre() { }
            public void onAfter(String json, int tag) { reply[0] = json; }
            public void onException() { }
            public void onDisConnect() { }
        }, code);
        waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    /** Signs a new account in for a test's setup; answers its user id. */
    protected static int signIn(int roleId) throws Exception {
        // Stores user id, role, token and the login flag, so screens built afterwards see a
        // signed-in user of that role.
        JSONObject data = login(signInCode(newPhone(), "secret", roleId)).getJSONObject("data");
        PelmeTorSpUtil sp = PelmeTorSpUtil.getInstance();
        sp.setUserId(data.getInt("userid"));
        sp.setUserRoleId(roleId);
        sp.setTokenId(data.getString("tokenid"));
        sp.setIsLogin(true);
        return data.getInt("userid");
    }
}
