/*
 * Base for Robolectric tests that run the real MainActivity against a stub shop server on the
 * local machine. Each test gets a new server in startServer, then calls launch to build the
 * activity, and everything is torn down and reset in stopServer. The helpers look for views on the
 * visible fragment first and then on the activity, drive the UI by clicking, and wait with idle or
 * waitFor. Waiting is needed because the server's replies arrive on other threads and are then
 * posted to the main looper. post talks to the server directly, without going through the app, so
 * a test can read state the server keeps.
 */
package com.caldedex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.activity.MainActivity;
import com.caldedex.stub.ShopServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Starts the stub server, points the app at it and opens MainActivity as the app's launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Created fresh for every test in startServer and stopped in stopServer.
     */
    protected ShopServer server;
    /**
     * Stays null until launch, which is why stopServer checks it before tearing down the activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() {
        // Passes 0 as the port argument; baseUrl gives the address actually in use.
        server = ShopServer.start(0);
        System.setProperty("caldedex.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        // The activity is torn down while the server still runs, so anything the app sends during
        // pause, stop or destroy still gets an answer.
        if (controller != null) controller.pause().stop().destroy();
        // These setters are called on the class, so their state outlives a test; resetting them
        // here keeps a later test from inheriting an approved charge or an open popup.
        ShopServer.setChargesApproved(false);
        ShopServer.setPopupOn(false);
        server.stop();
        System.clearProperty("caldedex.host");
    }

    protected MainActivity launch() {
        // setup takes the activity through create, start and resume, and then idle lets the first
        // replies from the server be handled.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Points the app at a port where nothing answers (true: every request fails, as without a connection), or back at the stub server. */
    protected void offline(boolean off) {
        System.setProperty("caldedex.host", off ? "http://127.0.0.1:1" : server.baseUrl());
    }

    /** Lets the main looper run, with the server's replies, until nothing has changed for a while. */
    protected void idle() {
        // Fifteen rounds with a 20 ms sleep between them give background requests about 300 ms to
        // finish and post their results, and the final idle runs whatever the last round posted.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The main looper is idled before each check, so a result that has already been posted is
        // applied before the condition is tested. The check repeats every 20 ms until the 10 s
        // deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    protected Fragment current() {
        // When more than one fragment is visible, the last one in the manager's list wins. The
        // result is null when no fragment is visible.
        Fragment last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isVisible()) last = f;
        return last;
    }

    protected <T extends Fragment> T waitForFragment(Class<T> type) {
        // Waits until the visible fragment has this type, then idles once more so its own requests
        // can load before the caller reads its views.
        waitFor(() -> type.isInstance(current()));
        idle();
        return type.cast(current());
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children, so only
        // text a user could see is collected, in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A view of the current screen, else of the activity (toolbar, bottom bar, drawer). */
    protected View find(int id) {
        Fragment f = current();
        // An id that exists both in the fragment and in the activity's chrome resolves to the
        // fragment's view.
        View v = f == null || f.getView() == null ? null : f.getView().findViewById(id);
        return v != null ? v : activity.findViewById(id);
    }

    protected void click(int id) {
        View v = find(id);
        // If the view is missing, the failure message shows the resource entry name instead of a
        // bare number.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** The view's text, "" when there is no such view. */
    protected String text(int id) {
        View v = find(id);
        // A view that exists but is not a TextView throws ClassCastException rather than giving
        // "".
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The first TextView under root (root included) that shows exactly this text, else null. */
    protected static View withText(View root, String text) {
        // The match is exact and case-sensitive, and the search is depth-first, so an earlier
        // branch wins over a later one.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = withText(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        return null;
    }

    /** The message of the message dialog on show, else null. */
    protected String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(R.id.dialog_tv_message);
        // A dialog that has already been dismissed stays the latest dialog, so isShowing is
        // checked as well as the message view.
        return message == null || !d.isShowing() ? null : message.getText().toString();
    }

    protected void dialogClick(int id) {
        // Throws NullPointerException when no dialog has been shown or when it has no view with
        // this id.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected View header() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    protected static MenuItem menuItem(Menu menu, String title) {
        // Only top-level items are searched, by exact title.
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        return null;
    }

    /** Taps the day in the date picker's month grid, then its select button. */
    protected void pickDate(LocalDate date) {
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView months = picker.findViewById(R.id.recycler_view);
        // Scrolls the month grid to a position computed from the date; for example, a date in
        // March 2025 gives (2025 − 2017) × 12 + 3 − 1 = 98.
        months.scrollToPosition((date.getYear() - 2017) * 12 + date.getMonthValue() - 1);
        idle();
        // The heading is built with Locale.US, for example "March 2025". Only rows that are laid
        // out are searched, and month stays null if none matches, so the next line then fails.
        String title = date.getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + date.getYear();
        View month = null;
        for (int i = 0; i < months.getChildCount(); i++)
            if (texts(months.getChildAt(i)).contains(title)) month = months.getChildAt(i);
        // The day is matched by its plain number, and only inside the month's days container.
        withText(month.findViewById(R.id.cdp_ll_days), "" + date.getDayOfMonth()).performClick();
        idle();
        picker.findViewById(R.id.date_selector).performClick();
        idle();
    }

    /** Posts the form fields (key, value, ...) straight to the stub server and gives its answer. */
    protected String post(String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            // Takes keys and values in pairs, so an odd number of arguments throws
            // ArrayIndexOutOfBoundsException. Only the values are URL-encoded.
            for (int i = 0; i < kv.length; i += 2)
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/appapis/webservices.php").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // On a 4xx or 5xx status, getInputStream throws IOException, which turns into an
            // AssertionError below.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
