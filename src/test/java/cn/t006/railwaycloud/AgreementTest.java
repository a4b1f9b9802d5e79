/*
 * Drives the welcome screen's agree and reject buttons and the bundled-page viewer under
 * Robolectric. The tests check whether each screen is finishing, which intents each screen starts,
 * and the HTML handed to the WebView. Where a second WelcomeActivity is built in the same test, it
 * reads back the choice the first one stored, and that is how remembering is checked.
 */
package cn.t006.railwaycloud;

import static cn.t006.railwaycloud.Harness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run agreement and the bundled pages. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @Test
    public void agreeIsRememberedAndOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_agree).performClick();
        assertTrue(welcome.isFinishing());
        next(welcome, LoginActivity.class);

        // This second start finishes at once, with no click, which shows that the first instance
        // persisted the agree choice.
        WelcomeActivity secondStart = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(secondStart.isFinishing());
        next(secondStart, LoginActivity.class);
    }

    @Test
    public void rejectClosesAndAsksAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_reject).performClick();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // A reject stores nothing, so the second start stays open and shows the agreement text
        // again.
        WelcomeActivity secondStart = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(secondStart.isFinishing());
        assertTrue(Harness.screenText(secondStart.findViewById(android.R.id.content)).contains("同意"));
    }

    @Test
    public void bundledPageLinksOpenPagesAndApps() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv_view_privacy).performClick();
        AgreementActivity privacy = next(welcome, AgreementActivity.class);
        assertEquals("隐私政策", Harness.text(privacy.getWindow().getDecorView(), R.id.tv_title));
        WebView web = privacy.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"contact.html\""));

        // The client is taken from the privacy page's WebView and reused for every link below, so
        // each started intent is read from the privacy activity.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/contact.html"));
        AgreementActivity contact = next(privacy, AgreementActivity.class);
        assertEquals("联系我们", Harness.text(contact.getWindow().getDecorView(), R.id.tv_title));
        WebView contactWeb = contact.findViewById(R.id.webview);
        assertTrue(shadowOf(contactWeb).getLastLoadDataWithBaseURL().data.contains("mailto:"));

        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent from the link just before it. Mail, phone and web links start outside apps
        // instead of loading in the WebView.
        client.shouldOverrideUrlLoading(web, "mailto:support@example.com");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(privacy).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(privacy).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "https://www.example.com/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(privacy).getNextStartedActivity().getAction());
    }

    @Test
    public void missingPageShowsTheErrorText() {
        // This file name has no bundled asset behind it; the page still loads, with the error text
        // in place of content.
        Intent intent = new Intent().putExtra("file_name", "missing.html").putExtra("title", "详情");
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("无法加载内容"));
    }
}
