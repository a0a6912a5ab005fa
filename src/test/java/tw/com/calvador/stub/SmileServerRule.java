package tw.com.calvador.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.member.UserSignInActivity;

/**
 * Starts the stand-in server for one test on the port the app is pointed at (smile.stub.port),
 * and waits for work the app runs on its io threads to come back to the main thread.
 */
public class SmileServerRule extends ExternalResource {

    public SmileStubServer server;

    @Override
    protected void before() throws Throwable {
        // The port comes from smile.stub.port (default 18080) and must be the port the app is
        // pointed at.
        server = SmileStubServer.start(Integer.getInteger("smile.stub.port", 18080));
    }

    @Override
    protected void after() {
        // Stopping after each test frees the port for the next test's server.
        server.stop();
    }

    public static final String MEMBER = "0912345678";
    public static final String PASSWORD = "smile1234";

    /** Signs in through the sign-in screen, as a member would; the screen it then opens (home), or null. */
    public android.content.Intent signIn(String mobile, String password) {
        Activity screen = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.usr_si_account)).setText(mobile);
        ((EditText) screen.findViewById(R.id.usr_si_password)).setText(password);
        // Reset so the await reacts only to a dialog raised by this sign-in.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        screen.findViewById(R.id.usr_si_btn_sign_in).performClick();
        // The screen finishing means success, and a dialog means refusal. The assert below fails a
        // refused sign-in, since the user stays a guest.
        await(() -> screen.isFinishing() || org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(!AppSharedPreferences.shared().getUser().isGuest());
        // the screens started so far (home after sign-in) are taken off the list
        android.content.Intent last = null;
        // Drain every started intent, keeping the last one. The result is null if nothing was
        // started.
        for (android.content.Intent next; (next = nextStarted()) != null; ) {
            last = next;
        }
        return last;
    }

    /** Signs in as the seed member and lets start-up download the CDN files. */
    public void signInAndStartUp() {
        // the member allows notifications when the home screen asks
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        signIn(MEMBER, PASSWORD);
        // This screen runs start-up, and the app counts as initialized once it is done.
        Robolectric.buildActivity(SmileStatusActivity.class).setup();
        await(() -> AppInitStatusManager.shared().isAppInitialized());
    }

    /** A member's tap: a moment after the last one, as buttons drop a second tap that comes too soon. */
    public static void tap(android.view.View view) {
        // Moving the looper clock 1 s also runs pending main-thread work and gets past the
        // buttons' repeat guard.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    /** The first view under root, depth first, that the test accepts, or null. */
    public static android.view.View findView(android.view.View root, java.util.function.Predicate<android.view.View> test) {
        // The root itself is tested first, then its children in order (pre-order, depth first).
        if (test.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = findView(((android.view.ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static android.view.View viewWithText(android.view.View root, String text) {
        // Only an exact match of the whole text counts.
        return findView(root, v -> v instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) v).getText().toString()));
    }

    /** Whether the member, scrolled to the view, sees all of it: none of it cut off by the window's edges. */
    public static boolean wholly(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // The rectangle starts in the view's own coordinates and is scrolled into view.
        // getGlobalVisibleRect then overwrites it with the visible part. For example, a 100×50
        // view with 10 rows cut off gives 100×40 = 4000 < 5000, so it returns false.
        android.graphics.Rect seen = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        view.requestRectangleOnScreen(seen, true);
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() * seen.height() >= view.getWidth() * view.getHeight();
    }

    /** Whether the view, as drawn, shows this colour (with the native graphics mode). */
    public static boolean drawsColour(android.view.View view, int colour) {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        drawn.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        // The colour must match exactly, alpha included. A single pixel is enough.
        return java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == colour);
    }

    /** The next screen the app started, taken off the list. */
    public static android.content.Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s). The looper clock moves on
     * with real time, so delayed work (such as Picasso's batches) comes due as it would.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, because io threads run in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The condition is checked at least once, after each 20 ms step of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails only after a false check made past the 10 s deadline.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The real sleep gives io threads time to post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by rethrowing it unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
