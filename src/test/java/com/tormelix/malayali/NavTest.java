/*
 * Tests of the shared navigation parts that several screens show: drawer and blocker, drawer and
 * bar buttons, tag cloud, update panel and no-internet text. open builds an activity and idles 200
 * ms so delayed UI work runs. clickOpens taps a view and returns the class name of the activity it
 * started, or null when nothing started.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.dpizarro.autolabel.library.Label;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavTest extends AppTest {

    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    static String clickOpens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuOpensTheDrawerAndTheBlockerClosesIt() {
        // On both live screens the drawer starts hidden, and the menu shows it together with the
        // blocker. Tapping the blocker needs time on the looper before both are gone.
        for (Class<? extends Activity> screen : new Class[]{LiveNews.class, LiveRadio.class}) {
            Activity live = open(screen);
            View drawer = live.findViewById(R.id.drawer), blocker = live.findViewById(R.id.navBlocker);
            assertEquals(View.GONE, drawer.getVisibility());
            live.findViewById(R.id.ivMenu).performClick();
            assertEquals(View.VISIBLE, drawer.getVisibility());
            assertEquals(View.VISIBLE, blocker.getVisibility());
            blocker.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.GONE, drawer.getVisibility());
            assertEquals(View.GONE, blocker.getVisibility());
        }
    }

    @Test
    public void drawerAndBarButtonsOpenTheirScreens() {
        ListActivity list = open(ListActivity.class);
        // Before sign-in, the drawer login button and the user button open Login, and on Login
        // itself the drawer button starts nothing.
        assertEquals(Login.class.getName(), clickOpens(list, R.id.drawerLoginButton));
        assertEquals(Login.class.getName(), clickOpens(list, R.id.butUser));
        assertEquals(null, clickOpens(open(Login.class), R.id.drawerLoginButton));
        // Radio from the list screen finishes that screen, but News from Home leaves Home open.
        // Home's own text logo starts nothing, while the logos on other screens open Home and
        // finish.
        assertEquals(LiveRadio.class.getName(), clickOpens(list, R.id.radio_button));
        assertTrue(list.isFinishing());
        Home home = open(Home.class);
        assertEquals(LiveNews.class.getName(), clickOpens(home, R.id.news_button));
        assertFalse(home.isFinishing());
        assertEquals(null, clickOpens(home, R.id.nav_text_logo));
        LiveNews live = open(LiveNews.class);
        assertEquals(Home.class.getName(), clickOpens(live, R.id.nav_drawer_logo));
        assertTrue(live.isFinishing());
        LiveRadio radio = open(LiveRadio.class);
        assertEquals(Home.class.getName(), clickOpens(radio, R.id.nav_text_logo));
        assertTrue(radio.isFinishing());
        assertTrue(idleUntil(signIn(new Intent(), picked("anu@example.com", "Anu", null))::isFinishing));
        // After sign-in, the user button opens Profile instead of Login.
        assertEquals(Profile.class.getName(), clickOpens(open(LiveNews.class), R.id.butUser));
    }

    @Test
    public void tagCloudShowsTheServersTagsAndOpensTheirList() {
        LiveNews live = open(LiveNews.class);
        // The cloud fills with ten labels from the GET_TAGS reply. Tapping one opens ListActivity
        // with that tag and finishes the current screen.
        assertTrue(idleUntil(() -> live.nav.autoLabelUI.getChildCount() == 10));
        assertTrue(server.requests.contains("/command.php {command=GET_TAGS}"));
        Label first = (Label) live.nav.autoLabelUI.getChildAt(0);
        assertEquals("cinema", first.getText());
        first.performClick();
        Intent i = shadowOf(live).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("cinema", i.getExtras().getString("tag"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void updateCheckShowsThePanelOnceADay() {
        LiveNews live = open(LiveNews.class);
        View panel = live.findViewById(R.id.wrapperUpdation);
        // The panel appears once the update.php reply arrives, and "later" hides it. A second
        // screen opened after that, given five full seconds, sends no second update.php request.
        assertTrue(idleUntil(() -> panel.getVisibility() == View.VISIBLE));
        assertTrue(live.nav.tvUpdateNote.getText().toString().contains("faster news and comments"));
        live.nav.butUpdateLater.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        open(LiveRadio.class);
        idleUntil(() -> false, 5000);
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("https /update.php")).count());
        // With "1" as the third argument, the Later button is hidden and Now turns red. Now opens
        // the link in a view intent and hides the panel.
        live.nav.setupUpdate("http://news-site.example/app", "Must update", "1");
        assertEquals(View.GONE, live.nav.butUpdateLater.getVisibility());
        assertEquals(Color.RED, live.nav.butUpdateNow.getCurrentTextColor());
        live.nav.butUpdateNow.performClick();
        Intent i = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://news-site.example/app", i.getDataString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void noInternetTextRestartsTheScreen() {
        // Offline, the no-internet text shows at once; tapping it starts the same screen again and
        // finishes the current one.
        offline();
        ListActivity list = open(ListActivity.class);
        assertEquals(View.VISIBLE, list.nav.tvNoInternet.getVisibility());
        assertEquals(ListActivity.class.getName(), clickOpens(list, R.id.tvNoInternet));
        assertTrue(list.isFinishing());
    }
}
