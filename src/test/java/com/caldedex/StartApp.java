/*
 * Starts the main activity against the stub server, idles until the screen's texts stop changing,
 * prints the drawer titles and those texts, and saves a picture of the whole window to
 * target/app.png. The class's NATIVE graphics mode and fixed screen qualifiers decide what that
 * picture holds.
 */
package com.caldedex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start command (README): MainActivity under Robolectric against the stub server.
 * Prints the drawer menu and the texts on screen, and writes target/app.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + server.baseUrl());
        launch();
        View root = activity.getWindow().getDecorView();
        // Each pass idles once and compares the screen's texts with the previous pass; the loop
        // stops at the first repeat or after 50 passes. A list never prints as an empty string, so
        // at least two passes run.
        String before = "";
        for (int i = 0; i < 50; i++) {
            idle();
            String now = texts(root).toString();
            if (now.equals(before)) break;
            before = now;
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Drawer menu:");
        for (int i = 0; i < menu.size(); i++) System.out.println("  " + menu.getItem(i).getTitle());
        System.out.println("Screen:");
        List<String> shown = texts(root);
        for (String s : shown) System.out.println("  " + s.replace('\n', ' '));
        // The bitmap takes the laid-out size of the decor view; with the 411 by 891 dp qualifiers
        // at xxhdpi (3 px per dp) that is about 1233 by 2673 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
