/*
 * The start: Robolectric plays the phone, as there is no device here. It starts the backend
 * stand-in, points the app at it, creates the manifest's Picasso provider as a device would,
 * launches the launcher activity and saves a picture of its screen to target/screen.png.
 * Run it with: mvn test -Dtest=StartApp
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.js.jeddahhomedelivery.activity.ActivityLanguage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.ShopBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopBackend backend = new ShopBackend(0);
        System.setProperty("backend.url", backend.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        View screen = Robolectric.buildActivity(ActivityLanguage.class).setup().get().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        backend.stop();
    }
}
