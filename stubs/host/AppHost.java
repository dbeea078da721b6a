// The start runner (the host's part only; not part of the app): starts the stand-in event server,
// hosts the launcher MainGather in Robolectric (which plays the phone) with the server setting
// pointing at that server, follows it to the springboard and prints what the screen shows.
// Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
// (normal test runs skip it: surefire excludes **/AppHost*).

import com.velnotra.saltlakecomiccon.AppLaunch;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void run() {
        System.out.println("Event server: " + AppLaunch.server().base() + " (event.server)");
        SpringBoardActivity board = AppLaunch.launch();
        StringBuilder screen = new StringBuilder("\n=== " + board.getClass().getSimpleName() + " ===\n");
        screen.append(AppLaunch.text(board, R.id.header_title)).append('\n');
        screen.append(AppLaunch.text(board, R.id.header_location)).append('\n');
        screen.append(AppLaunch.text(board, R.id.header_dates)).append('\n');
        int i = 1;
        for (String title : AppLaunch.gridTitles(board)) {
            screen.append(String.format("  [%2d] %s%n", i++, title));
        }
        System.out.println(screen);
    }
}
