package com.tormelix.malayali;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each test gets its own news server, reached through Ion's proxy settings as the app runs here. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected NewsServer server;
    protected Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new NewsServer();
        server.connect(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs main-looper tasks until done holds: Ion answers on the main looper. A cold first run is slow. */
    public static boolean idleUntil(BooleanSupplier done) {
        return idleUntil(done, 30000);
    }

    /** The same for at most millis; a wait that no condition ends takes all of it. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The Home tab page of cat, once the pager made it. */
    protected static NewsLoader page(Home home, String cat) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (((FragmentHome) f).cat.equals(cat)) return ((FragmentHome) f).newsLoader;
        return null;
    }

    protected static java.util.List<String> titles(java.util.List<News> list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (News n : list) out.add(n.getTitle());
        return out;
    }

    protected android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(User.PREFS, Context.MODE_PRIVATE);
    }

    /** The host's account picker answering the sign-in intent with an account, or with none. */
    protected static Intent picked(String email, String name, String photo) {
        return new Intent().putExtra(com.google.android.gms.auth.api.signin.GoogleSignInAccount.EXTRA,
                email == null ? null : new com.google.android.gms.auth.api.signin.GoogleSignInAccount(email, name, photo));
    }

    /** Signs in on Login as a user would, once the device is registered; returns the Login. */
    protected Login signIn(Intent start, Intent picked) {
        Login login = Robolectric.buildActivity(Login.class, start).setup().get();
        org.junit.Assert.assertTrue(idleUntil(() -> prefs().getString(User.UID, null) != null));
        login.findViewById(R.id.signInButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(com.google.android.gms.auth.api.signin.GoogleSignInClient.ACTION_SIGN_IN, asked.intent.getAction());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        return login;
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the activity that from asked for last, as the host would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
