/*
 * Tests SpDropInMessageDialog on top of a TouchedActivity: each dialog is built from an HTML
 * stream, the value 200, an impression duration in seconds and an accept callback that counts into
 * accepted. showLoaded fires the WebView's page-finished callback by hand and advances the main
 * looper past the slide-in; the tests then check the close button, taps on and below the message,
 * the timed close and an unreadable stream. Time moves only through advance, which idles the main
 * looper for the given span.
 */
package com.leanplum.customtemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cydero.ads.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SpDropInMessageDialogTest extends SdkTestBase {

    /** An app activity that records the touches it is handed. */
    public static class TouchedActivity extends Activity {
        final List<MotionEvent> touches = new ArrayList<>();

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Records every event and claims it, so a touch that the dialog passes on can be
            // counted here.
            touches.add(event);
            return true;
        }
    }

    /**
     * setup() takes the activity through to resumed, so the dialog has a live window to show in.
     */
    private final TouchedActivity activity = Robolectric.buildActivity(TouchedActivity.class).setup().get();
    private int accepted;

    private SpDropInMessageDialog show(InputStream html, int impressionSeconds) {
        SpDropInMessageDialog dialog = new SpDropInMessageDialog(activity,
                new SpDropInInterstitialOptions(html, 200, impressionSeconds, () -> accepted++));
        dialog.show();
        return dialog;
    }

    /** Shows a page, lets the WebView report it loaded and waits out the slide-in. */
    private SpDropInMessageDialog showLoaded(int impressionSeconds) {
        String html = "<p style=\"color:#c00\">50% off!</p>";
        SpDropInMessageDialog dialog = show(new ByteArrayInputStream(
                html.getBytes(StandardCharsets.UTF_8)), impressionSeconds);
        WebView webView = ReflectionHelpers.getField(dialog, "webView");
        // The HTML read from the stream is loaded into the WebView unchanged.
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Robolectric renders nothing, so the page-finished callback is called directly; the tests
        // expect the slide-in and the close button only after it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // 300 ms covers the slide-in, after which the close button is expected to be visible.
        advance(300);
        return dialog;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MotionEvent touchAt(float y) {
        // An ACTION_DOWN at x 10 and the given y, with zero down and event times and meta state.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0);
    }

    @Test
    public void theMessageSlidesInOnceLoadedAndItsCloseButtonClosesIt() {
        SpDropInMessageDialog dialog = showLoaded(0);
        View close = ReflectionHelpers.getField(dialog, "dismissButton");

        assertTrue(logged("show CyderoDropInInterstitial"));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // 400 ms lets the closing run out before isShowing() is checked.
        advance(400);

        assertFalse(dialog.isShowing());
        assertTrue(logged("dismiss CyderoDropInInterstitial"));
        // Closing through the button does not count as acceptance.
        assertEquals(0, accepted);
    }

    @Test
    public void aTapOnTheMessageAcceptsAndClosesItWhileTouchesBelowReachTheActivity() {
        SpDropInMessageDialog dialog = showLoaded(0);
        WebView webView = ReflectionHelpers.getField(dialog, "webView");

        // A touch at y 5000 lies below the message: the dialog returns false and passes it to the
        // activity, which records it as its one touch.
        assertFalse(dialog.dispatchTouchEvent(touchAt(5000)));
        assertEquals(1, activity.touches.size());
        // A tap at y 1 lands on the message itself, which accepts once and closes the dialog.
        webView.dispatchTouchEvent(touchAt(1));
        advance(400);

        assertEquals(1, accepted);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theMessageClosesItselfAfterItsImpressionDuration() throws Exception {
        SpDropInMessageDialog dialog = showLoaded(1);
        // 400 ms past the slide-in is still under the one-second impression, so the dialog stays
        // up.
        advance(400);
        assertTrue(dialog.isShowing());

        // Besides advancing the looper, the loop lets real time pass in 50 ms steps, up to 100
        // rounds, until the dialog closes.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            advance(400);
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unreadableHtmlIsTrackedAsAnErrorAndClosesTheDialog() {
        // Every read throws, so the HTML can never be buffered.
        SpDropInMessageDialog dialog = show(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("disk gone");
            }
        }, 0);
        // Runs what is already queued on the main looper, which is where the read failure is
        // reported and the dialog closed.
        advance(0);

        assertTrue(logged("error CyderoDropInInterstitial: Could not read HTML content to buffer: disk gone"));
        assertFalse(dialog.isShowing());
    }
}
