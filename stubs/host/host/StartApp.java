// The app's host here (stand-in for a device): starts the backend stand-in on loopback, then,
// under Robolectric, the app as the device would: MyApp and the launcher SplashActivity, with the
// YouTube app present in the package manager. It runs until MainActivity shows the downloaded list,
// prints what the main screen shows and saves a screenshot to target/main-screen.png.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivan.oldjpop2.AppRunner;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.activity.MainActivity;
import com.melvivan.oldjpop2.activity.SplashActivity;
import com.melvivan.oldjpop2.db.TbLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(Paths.get("stubs/backend/data"), BackendServer.DEFAULT_PORT);
        backend.start();
        try {
            PackageInfo youtube = new PackageInfo();
            youtube.packageName = "com.google.android.youtube";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);

            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                next = shadowOf(splash.get()).getNextStartedActivity();
            }
            if (next == null) throw new IllegalStateException("the splash screen did not open the main screen");

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            MainActivity main = controller.get();
            ListView hits = null;
            for (int i = 0; i < 300 && (hits == null || hits.getCount() == 0); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                View page = main.getSupportFragmentManager().getFragments().isEmpty() ? null
                        : main.getSupportFragmentManager().getFragments().get(0).getView();
                hits = page == null ? null : page.findViewById(R.id.lvItem);
            }

            System.out.println("=== main screen ===");
            TextView notice = main.findViewById(R.id.tvNotice);
            if (notice.getVisibility() == View.VISIBLE) System.out.println("notice: " + notice.getText());
            StringBuilder tabs = new StringBuilder("tabs:");
            for (int id : new int[]{R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4}) {
                Button tab = main.findViewById(id);
                if (tab.getVisibility() == View.VISIBLE) tabs.append(" [").append(tab.getText()).append(']');
            }
            System.out.println(tabs);
            for (int i = 0; hits != null && i < hits.getCount(); i++) {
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
        } finally {
            backend.stop();
        }
    }
}
