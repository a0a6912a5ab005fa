/*
 * Test application that resets the app's process-wide state before each test. It closes the old
 * database, clears the singleton fields of the listed classes through reflection, resets Firebase,
 * starts the androidx startup and Firebase providers as the manifest would, and then runs
 * SmileApplication.onCreate unchanged. The order matters because SmileApplication must start with
 * fresh singletons and initialised providers.
 */
package tw.com.calvador.app;

import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.robolectric.Robolectric;

import tw.com.calvador.app.member.CouponsDataHolder;
import tw.com.calvador.app.memberbarcode.BarcodeTimerHelper;
import tw.com.calvador.app.model.SmileDatabase;
import tw.com.calvador.app.servicepoints.PointsDataHolder;
import tw.net.zalratec.android.lib.java.manager.AbstractApiManager;
import tw.net.zalratec.android.lib.java.manager.ApiManagers;

/**
 * The test host's process start: Robolectric builds a new Application for every test in the same
 * JVM, so the process-wide singletons of the previous test are dropped first, then the manifest's
 * providers start as Android starts them, then SmileApplication runs as it is.
 */
public class TestSmileApplication extends SmileApplication {

    /**
     * Classes whose static instance fields are cleared. A field counts only if its type is itself
     * one of these classes, such as a static SmileDatabase field inside SmileDatabase.
     */
    private static final Class<?>[] SINGLETON_HOLDERS = {
            Picasso.class, ApiManagers.class, AbstractApiManager.class, AppSharedPreferences.class,
            SmileDatabase.class, AppInitStatusManager.class, CouponsDataHolder.class, PointsDataHolder.class,
            BarcodeTimerHelper.class};

    @Override
    public void onCreate() {
        // The previous test's database is closed before its reference is dropped, so the old
        // instance is not left open.
        if (SmileDatabase.shared() != null) {
            SmileDatabase.shared().close();
        }
        try {
            for (Class<?> holder : SINGLETON_HOLDERS) {
                for (Field field : holder.getDeclaredFields()) {
                    // Only static, non-final fields whose type is in the list are touched, so
                    // constants and other static state stay as they are.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && Arrays.asList(SINGLETON_HOLDERS).contains(field.getType())) {
                        field.setAccessible(true);
                        // Setting the field to null makes the class's next shared() call build a
                        // new instance for this test.
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be written aborts the test start rather than leaving stale
            // state.
            throw new IllegalStateException(e);
        }
        FirebaseApp.clearInstancesForTest();
        // Providers are set up before super.onCreate because Android starts manifest providers
        // before the Application's onCreate, and the app may rely on them being ready.
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        super.onCreate();
    }
}
