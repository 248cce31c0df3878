/*
 * Robolectric tests of device registration, Google sign-in, the profile screen and comments, run
 * against the per-test news server that AppTest starts. Each test builds activities and drives
 * them with clicks or the signIn helper. It waits with idleUntil for the server's replies, then
 * checks toasts, stored preferences, the requests the server logged and the activities that were
 * started.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {

    /**
     * Counts logged requests whose text contains the substring, which is how a test shows a
     * command went out exactly once.
     */
    long count(String request) {
        return server.requests.stream().filter(r -> r.contains(request)).count();
    }

    @Test
    public void firstRunRegistersTheDeviceOnce() {
        Robolectric.buildActivity(LiveNews.class).setup();
        // The first screen to start registers the device; the uid "1" from the server's reply is
        // stored in the preferences.
        assertTrue(idleUntil(() -> "1".equals(prefs().getString(User.UID, null))));
        assertEquals("Welcome to Daily News", ShadowToast.getTextOfLatestToast());
        // The token must be 36 characters of hex digits and dashes, the text form of a UUID.
        assertTrue(server.requests.toString().matches(".*https /command.php \\{command=NEW_USER, token=[-0-9a-f]{36}\\}.*"));
        Robolectric.buildActivity(LiveRadio.class).setup();
        // The condition never holds, so this waits the full five seconds. After that there is
        // still one NEW_USER request, so a stored uid stops a second registration.
        idleUntil(() -> false, 5000);
        assertEquals(1, count("NEW_USER"));
    }

    @Test
    public void signUpOpensHomeAndProfile() {
        Login login = signIn(new Intent(), picked("anu@example.com", "Anu Mohan", null));
        assertTrue(idleUntil(login::isFinishing));
        // The REG_USER request carries the uid stored during registration, which signIn waits for
        // before tapping the button.
        assertEquals(1, count("https /command.php {command=REG_USER, email=anu@example.com, name=Anu Mohan, uid=1}"));
        assertEquals("anu@example.com", prefs().getString(User.EMAIL, null));
        assertEquals("Anu Mohan", prefs().getString(User.NAME, null));
        // the newest first: Profile on top of Home
        assertEquals(Profile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWithBackOnlyReturns() {
        // With the BACK extra, Login finishes without starting Home or Profile; the only start it
        // recorded is the sign-in intent itself.
        Login login = signIn(new Intent().putExtra("BACK", "BACK"), picked("anu@example.com", "Anu", null));
        assertTrue(idleUntil(login::isFinishing));
        // nothing started after the sign-in intent
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedSignUpAndFailedSignInShowTheirToasts() {
        // When uid 99 is stored, the server refuses REG_USER, so Login shows the error toast and
        // stays open.
        prefs().edit().putString(User.UID, "99").commit();
        Login login = signIn(new Intent(), picked("anu@example.com", "Anu", null));
        assertTrue(idleUntil(() -> count("REG_USER") == 1 && ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Error in creating account please try againERROR", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An answer with no account ends in the failure toast carrying code 12501.
        signIn(new Intent(), picked(null, null, null));
        assertEquals("Need to login, error: 12501", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedUpUserOnLoginGoesToProfile() {
        prefs().edit().putString(User.UID, "1").putString(User.EMAIL, "anu@example.com").commit();
        GoogleSignIn.getLastSignedInAccount(app);
        GoogleSignIn.getSignedInAccountFromIntent(picked("anu@example.com", "Anu", null));
        // Because a uid, an email and a signed-in account already exist, Login opens Profile and
        // finishes as soon as it is created, with no click needed.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(Profile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void profileShowsTheAccountAndLogsOut() {
        assertTrue(idleUntil(signIn(new Intent(), picked("anu@example.com", "Anu Mohan", null))::isFinishing));
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Anu Mohan", profile.tvName.getText().toString());
        assertEquals("anu@example.com", profile.tvEmail.getText().toString());
        // The account has no photo, so the picture falls back to the server's user.png.
        assertEquals("http://dailynews.example/user.png", profile.nav.getDp());
        // Drawing the image view starts its image load, which shows up as a request for /user.png.
        profile.ivDp.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(idleUntil(() -> count("/user.png") > 0));
        // Logging out clears the stored email and name, signs the account out, shows a toast and
        // opens Home.
        profile.butLogout.performClick();
        assertTrue(idleUntil(profile::isFinishing));
        assertEquals("Log out successfully.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString(User.EMAIL, null));
        assertNull(prefs().getString(User.NAME, null));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(Home.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoUrlIsThePicture() {
        assertTrue(idleUntil(signIn(new Intent(), picked("anu@example.com", "Anu", "http://photos.example/anu.png"))::isFinishing));
        assertEquals("http://photos.example/anu.png", Robolectric.buildActivity(Profile.class).setup().get().nav.getDp());
    }

    /**
     * Opens NewsView for news2, types the text and taps the send icon; the activity is returned
     * for further checks.
     */
    NewsView comment(String text) {
        NewsView view = Robolectric.buildActivity(NewsView.class, NewsViewTest.news2()).setup().get();
        view.etComment.setText(text);
        view.ivComment.performClick();
        return view;
    }

    @Test
    public void commentsNeedTextAndSignUp() {
        // Empty text is rejected before any sign-in check. Non-empty text from a user who has not
        // signed up opens Login with BACK, so the user comes back here afterwards.
        comment("");
        assertEquals("Please enter comment properly", ShadowToast.getTextOfLatestToast());
        NewsView view = comment("Great match");
        assertEquals("Please login to make comment", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(view).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("BACK", login.getStringExtra("BACK"));
    }

    @Test
    public void signedUpCommentReachesTheServerAndShowsOnTop() {
        assertTrue(idleUntil(signIn(new Intent(), picked("anu@example.com", "Anu", null))::isFinishing));
        NewsView view = comment("Great match");
        // The new comment is added to the local list, and the request carries cid 2 from news2
        // along with the user's uid, name and picture.
        assertTrue(idleUntil(() -> view.commentsList.size() == 1));
        assertEquals(1, count("https /command.php {cid=2, command=NEW_COMMENT, comment=Great match, udp=http://dailynews.example/user.png, uid=1, uname=Anu}"));
        assertEquals("", view.etComment.getText().toString());
        assertTrue("the field takes a touch again", view.etComment.isFocusableInTouchMode());
        assertEquals("Just now", view.commentsList.get(0).getTime());
        // A fresh NewsView loads the comment back from the server and shows it in the count.
        NewsView again = Robolectric.buildActivity(NewsView.class, NewsViewTest.news2()).setup().get();
        assertTrue(idleUntil(() -> again.tvCommentsCount.getText().toString().equals("Comments(1)")));
        assertEquals("Great match", again.commentsList.get(0).getComment());
        // With the server stopped, sending fails and shows the retry toast.
        server.stop();
        comment("Another one");
        assertTrue(idleUntil(() -> "Something went wrong, please try again..".equals(ShadowToast.getTextOfLatestToast())));
    }
}
