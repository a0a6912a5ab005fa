/*
 * Runs the app the way the README's start command does. It starts the launcher activity against
 * the stub server, optionally signs in through the sign-in screen, waits for the screen to settle,
 * then prints every visible text and saves a PNG of the window. The sign-in step runs only when
 * the main activity immediately starts UserSignInActivity and the smile.run.signIn property
 * contains a colon.
 */
package tw.com.calvador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.calvador.app.main.AppMainActivity;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.stub.SmileServerRule;

/**
 * The README's start command: the stand-in server, then the app as Android starts it (the
 * application, then the launcher activity), start-up against the server, and what the screen
 * shows, as text and as target/app-run.png. With -Dsmile.run.signIn=mobile:password it signs in
 * through the sign-in screen first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void run() throws Exception {
        // The intent carries ACTION_MAIN and CATEGORY_LAUNCHER so the main activity sees the same
        // intent a home-screen launch would give it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppMainActivity.class);
        Activity screen = Robolectric.buildActivity(AppMainActivity.class, launcher).setup().get();
        // The main activity's first started intent shows whether it sent the user to sign in.
        Intent next = shadowOf(screen).getNextStartedActivity();
        String signIn = System.getProperty("smile.run.signIn", "");
        if (next != null && next.getComponent().getClassName().equals(UserSignInActivity.class.getName())) {
            screen = Robolectric.buildActivity(UserSignInActivity.class, next).setup().get();
            // The property's text before the first colon becomes the account and the text after it
            // becomes the password. Without a colon, the sign-in screen is only shown.
            if (signIn.contains(":")) {
                ((EditText) screen.findViewById(R.id.usr_si_account)).setText(signIn.split(":")[0]);
                ((EditText) screen.findViewById(R.id.usr_si_password)).setText(signIn.split(":")[1]);
                screen.findViewById(R.id.usr_si_btn_sign_in).performClick();
                Activity signInScreen = screen;
                // The sign-in activity finishes on success. The main activity is then built again
                // with the launcher intent, and the test waits for start-up to finish as a
                // signed-in member.
                SmileServerRule.await(signInScreen::isFinishing);
                screen = Robolectric.buildActivity(AppMainActivity.class, launcher).setup().get();
                SmileServerRule.await(() -> AppInitStatusManager.shared().isAppInitialized());
            }
        }
        // Twenty-five rounds of await plus a 20 ms sleep give about 500 ms for pending work and
        // image loads to settle before the screen is captured.
        for (int i = 0; i < 25; i++) {
            SmileServerRule.await(() -> true);
            Thread.sleep(20);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View decor = screen.getWindow().getDecorView();
        // The bitmap has the decor view's measured size, and NATIVE graphics mode lets draw render
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, otherwise FileOutputStream throws and the run
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/app-run.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/app-run.png");
    }

    /**
     * Prints texts depth first in child order. An invisible or gone view skips its whole subtree,
     * and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
