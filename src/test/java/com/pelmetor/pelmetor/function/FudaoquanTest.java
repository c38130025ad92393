/*
 * Tests the coupon screens. MyFudaoquanActivity gets its two coupon lists as Gson-built intent
 * extras and shows one list per tab, while ExpireFudaoquanActivity fetches expired coupons for the
 * signed-in account from the server. Rows are read through each list adapter's getView, joining
 * the type, date and count texts so that one string comparison checks a whole row. The rules link
 * is followed into WebViewActivity, and the page it loads is fetched over HTTP to check its
 * content.
 */
package com.pelmetor.pelmetor.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmetor.StandInTestCase;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.common.WebViewActivity;
import com.pelmetor.pelmetor.function.myfudaoquan.ExpireFudaoquanActivity;
import com.pelmetor.pelmetor.function.myfudaoquan.MyFudaoquanActivity;
import com.pelmetor.pelmetor.model.FudaoquanModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;

public class FudaoquanTest extends StandInTestCase {

    private static ArrayList<FudaoquanModel> coupons(String json) {
        // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
        // FudaoquanModel items rather than maps; Gson's reader accepts the tests' unquoted keys
        // and single quotes.
        return new Gson().fromJson(json, new TypeToken<ArrayList<FudaoquanModel>>() {}.getType());
    }

    private static MyFudaoquanActivity host(String questions, String homework) {
        // Passed as ArrayList extras under questionList and homeworkList.
        Intent intent = new Intent().putExtra("questionList", coupons(questions))
                .putExtra("homeworkList", coupons(homework));
        return Robolectric.buildActivity(MyFudaoquanActivity.class, intent).setup().get();
    }

    /** The row's type, expiry and count. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row for the position.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.tv_type)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_data_str)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_count)).getText();
    }

    private static void click(MyFudaoquanActivity a, int listId, int position, int viewId) {
        ListView list = (ListView) a.findViewById(listId);
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    @Test
    public void bothTabsShowRowsByTypeAndTheRulesOpenInTheWebView() throws Exception {
        MyFudaoquanActivity a = host("[{type:1,count:3,expireDate:'2099-01-31'}]",
                "[{type:2,count:1,expireDate:'2099-02-28'},{type:2,count:4,expireDate:'2099-03-31'}]");
        // The indicator's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.fudaoquan_indicator)).getChildAt(0);
        assertEquals("难题券", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("作业券", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView questions = (ListView) a.findViewById(R.id.question_listview);
        // A list has two rows more than it has coupons: row 0 carries the rules link, coupons
        // start at row 1, and the last row holds the expired-coupons link, so 1 coupon gives 3
        // rows and 2 coupons give 4.
        assertEquals(3, questions.getAdapter().getCount());
        assertEquals("难题券 2099-01-31 3", row(questions, 1));
        ListView homework = (ListView) a.findViewById(R.id.homework_listview);
        assertEquals(4, homework.getAdapter().getCount());
        // Row 2 is the second homework coupon, the one with count 4.
        assertEquals("作业券 2099-03-31 4", row(homework, 2));

        click(a, R.id.question_listview, 0, R.id.tv_rule);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("辅导券", web.getStringExtra("title"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The rules page is then fetched, and it must be served and contain the rules title.
        assertEquals(PelmeTorApi.httpBase() + "/aboutp.html", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("辅导券使用规则"));
    }

    @Test
    public void footerOpensTheExpiredCouponsTheAccountHolds() throws Exception {
        // The expired list is fetched for the signed-in account.
        signIn(1);
        MyFudaoquanActivity a = host("[]", "[]");
        // With both lists empty, row 1 is the last row, the one with the expired-coupons link.
        click(a, R.id.homework_listview, 1, R.id.tv_show_expire_quan);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpireFudaoquanActivity.class.getName(), next.getComponent().getClassName());
        ExpireFudaoquanActivity expired = Robolectric.buildActivity(ExpireFudaoquanActivity.class, next).setup().get();
        ListView list = (ListView) expired.findViewById(R.id.expire_listview);
        // The adapter is set only after the server answers, so its presence is the signal to read
        // the rows.
        waitFor(() -> list.getAdapter() != null);
        // data/fudaoquan.json: of the four kinds granted, those of -30 and -10 days have lapsed.
        assertEquals(2, list.getAdapter().getCount());
        // Dates are relative to today, and the coupon that lapsed longer ago is listed first.
        assertEquals("难题券 " + LocalDate.now().minusDays(30) + " 2", row(list, 0));
        assertEquals("作业券 " + LocalDate.now().minusDays(10) + " 1", row(list, 1));
    }

    @Test
    public void expiredCouponsAskForSignIn() throws Exception {
        // Nobody is signed in, so the screen only shows the sign-in toast.
        Robolectric.buildActivity(ExpireFudaoquanActivity.class).setup();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
