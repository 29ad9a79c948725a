// The app's host here (stand-in for a device): starts the backend stand-in on loopback, then,
// under Robolectric, the app as the device would: MyApp and the launcher SplashActivity, with the
// YouTube app present in the package manager. It runs until MainActivity shows the downloaded list,
// prints what the main screen shows and saves a screenshot to target/main-screen.png.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.activity.AppTestBase;
import com.melvivan.oldjpop2.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Uses the tests' base: the backend stand-in on loopback from stubs/backend/data, and the start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        installYoutube();
        MainActivity main = startMain();
        ListView hits = list(main.getSupportFragmentManager().getFragments().get(0).getView());

        System.out.println("=== main screen ===");
        TextView notice = main.findViewById(R.id.tvNotice);
        waitFor("the notice", () -> notice.getVisibility() == View.VISIBLE || backend.settings.getProperty("notice_msg").isEmpty());
        if (notice.getVisibility() == View.VISIBLE) System.out.println("notice: " + notice.getText());
        StringBuilder tabs = new StringBuilder("tabs:");
        for (int id : new int[]{R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4}) {
            Button tab = main.findViewById(id);
            if (tab.getVisibility() == View.VISIBLE) tabs.append(" [").append(tab.getText()).append(']');
        }
        System.out.println(tabs);
        for (int i = 0; i < hits.getCount(); i++) {
            View row = hits.getAdapter().getView(i, null, hits);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvNo)).getText() + ". "
                    + ((TextView) row.findViewById(R.id.tvTitle)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.tvTime)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.tvGroupName)).getText());
        }

        View decor = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
