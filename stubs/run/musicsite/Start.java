// The start, standing in for the device that would launch the app: starts the site stand-in,
// runs MusicPlayerActivity under Robolectric, waits until the first page is in the list and prints
// what the screen shows, on a screen tall enough for the page. Run by the README's start command; `mvn test` leaves it out by its name.
package musicsite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.brilelio.app.MusicPlayerActivity;
import com.nonetmusicloader.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class Start {

    /** Runs the main looper, where fetched pages arrive, until the condition holds or 10 s pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        System.out.println("music site stand-in: " + MusicSite.start());
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0);
        Menu menu = ((Toolbar) activity.findViewById(R.id.music_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("row: " + text(row, R.id.artist_name_text) + " | " + text(row, R.id.track_name_text)
                    + " | " + text(row, R.id.duration_text));
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
