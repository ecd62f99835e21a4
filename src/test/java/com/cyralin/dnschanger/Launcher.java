/*
 * Drives MainActivity through create, start, resume and visible in Robolectric, then prints the
 * action bar title, the three header texts and every list row, and draws the whole window into a
 * bitmap that is written out as a PNG. Nothing is asserted; the run fails only when a view is
 * missing or the file cannot be written.
 */
package com.cyralin.dnschanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.proxy.dns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: creates MainActivity as the system would, prints what its screen shows and saves
 * a picture of the window to target/screen.png. Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the window; without it the decor view would be 0 by 0
        // and createBitmap below would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println(text(activity, R.id.topTitle));
        System.out.println(text(activity, R.id.currentDNSName));
        System.out.println(text(activity, R.id.currentDNSValue));
        ListView list = (ListView) activity.findViewById(R.id.dns_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so all rows are
            // printed, not only those on screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row " + i + ": " + text(row, R.id.dns_row_name) + "  " + text(row, R.id.dns_row_value));
        }
        View window = activity.getWindow().getDecorView();
        // Real pixels come only because the class runs with GraphicsMode NATIVE; ARGB_8888 keeps
        // the alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress fails; the target folder must
        // already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }

    /**
     * Two overloads because Activity and View each have their own findViewById; both cast, so an
     * id that is not a TextView throws ClassCastException and an absent id gives a
     * NullPointerException.
     */
    private static CharSequence text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
