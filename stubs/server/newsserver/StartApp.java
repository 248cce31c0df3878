// The start command's host (see README): starts the news server stand-in, points Ion at it, opens
// the launcher activity under Robolectric, waits out the splash, starts the Home that it asked for
// and prints what Home shows. It does the host's part and no more.
package newsserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.tormelix.malayali.AppTest;
import com.tormelix.malayali.Home;
import com.tormelix.malayali.MainActivity;
import com.tormelix.malayali.News;
import com.tormelix.malayali.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = new NewsServer();
        server.connect(RuntimeEnvironment.getApplication());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Home home = Robolectric.buildActivity(Home.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Fragment first = home.getSupportFragmentManager().getFragments().get(0);
        ListView list = first.getView().findViewById(R.id.lvList);
        ListView latest = home.findViewById(R.id.lvLatest);
        AppTest.idleUntil(() -> list.getAdapter().getCount() > 1 && latest.getCount() > 0);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        StringBuilder out = new StringBuilder("Home shows the tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        print(out.append("\nSelected tab: ").append(tabs.getTabAt(tabs.getSelectedTabPosition()).getText())
                .append("\nIts first page:").toString(), list);
        print("Latest preview:", latest);
        print("Entertainment preview:", home.findViewById(R.id.lvEnter));
        print("Sports preview:", home.findViewById(R.id.lvSports));
        print("Others preview:", home.findViewById(R.id.lvOther));
        System.out.println("No-internet notice shown: " + (home.findViewById(R.id.tvHomeNoInternet).getVisibility() == View.VISIBLE));
        server.stop();
    }

    static void print(String heading, View view) {
        ListView list = (ListView) view;
        System.out.println(heading);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof News) System.out.println("  " + ((News) item).getTitle() + "  (" + ((News) item).getType() + ")");
        }
    }
}
