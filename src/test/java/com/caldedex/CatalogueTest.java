/*
 * End-to-end tests that walk MainActivity through its catalogue screens against the stub server:
 * drawer lists, search, sort and filter, the product page, adding to the cart, and videos. The
 * feature tests check what is shown on screen. The rule tests start a recording relay in front of
 * the server and then check the form fields the app sent. Most steps wait through row, waitFor and
 * waitForFragment, because each screen fills in only after the server answers. The cart is checked
 * by asking the server directly through cart(), which sends get_cart and does not pass through the
 * relay.
 */
package com.caldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldedex.classes.Prefs;
import com.caldedex.fragment.CartFragment;
import com.caldedex.fragment.DiscountFragment;
import com.caldedex.fragment.FragmentFilter;
import com.caldedex.fragment.FragmentFilterLevelTwo;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.fragment.FragmentProductFromPopup;
import com.caldedex.fragment.HomeFragment;
import com.caldedex.fragment.MoreDetailsFragment;
import com.caldedex.fragment.ProductDetailFragment;
import com.caldedex.fragment.SearchFragment;
import com.caldedex.fragment.VideosFragment;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.synnapps.carouselview.CarouselView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalogueTest extends AppTestBase {

    // ------------------------------------------------------------------ features

    @Test
    public void productListFromTheDrawerOpensAProductAndGoesBack() {
        launch();
        FragmentProduct list = openFromDrawer("FLOWERS");
        // The count says 4, but the adapter holds 5 rows, because row 0 is the banner image
        // checked below; products start at row 1.
        assertEquals("4 Items Found", text(R.id.txtNumberofItem));
        RecyclerView grid = activity.findViewById(R.id.recyleProductview);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(R.id.imgBanner, row(grid, 0).findViewById(R.id.imgBanner).getId());
        assertTrue(texts(row(grid, 1)).contains("Red Rose Bouquet"));

        row(grid, 1).performClick();
        waitForFragment(ProductDetailFragment.class);
        // The list fragment stays under its tag and is only hidden under the detail screen, so
        // going back returns to that same instance.
        assertSame(list, activity.getSupportFragmentManager().findFragmentByTag("FragmentProduct"));
        assertTrue(list.isHidden());
        waitFor(() -> "Red Rose Bouquet".equals(text(R.id.pd_tv_name)));

        activity.findViewById(R.id.linereview_Back).performClick();
        waitFor(() -> current() == list);
        // Going back removes the detail fragment instead of hiding it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFragment"));
        assertEquals("4 Items Found", text(R.id.txtNumberofItem));

        activity.findViewById(R.id.img_cart).performClick();
        waitForFragment(CartFragment.class);

        // A list opened from the drawer leads back home through its back arrow.
        openFromDrawer("FLOWERS");
        activity.findViewById(R.id.currency_img_backarrow).performClick();
        waitForFragment(HomeFragment.class);
    }

    @Test
    public void sortChangesTheList() {
        launch();
        openFromDrawer("FLOWERS");
        activity.findViewById(R.id.img_filter).performClick();
        waitForFragment(FragmentFilter.class);
        assertEquals("Sort", text(R.id.toolbar_tv_title));
        row(activity.findViewById(R.id.recycler_short), 1).performClick();   // Lowest Price
        activity.findViewById(R.id.toolbar_tv_done).performClick();
        waitForFragment(FragmentProduct.class);
        waitFor(() -> "4 Items Found".equals(text(R.id.txtNumberofItem)));
        RecyclerView grid = activity.findViewById(R.id.recyleProductview);
        assertTrue(texts(row(grid, 1)).contains("Sunflower Basket"));     // AED 135, then 150, 190, 499
        // Row 4 is the last product, because row 0 is the banner.
        assertTrue(texts(row(grid, 4)).contains("Valentine Heart Roses"));
    }

    @Test
    public void occasionListOpensTheProductsOfAnOccasion() {
        launch();
        activity.findViewById(R.id.home_img_category_viewall).performClick();
        waitForFragment(SearchFragment.class);
        RecyclerView occasions = activity.findViewById(R.id.recyclersearchView);
        // The occasions arrive from the server, so the test waits for all six before reading row
        // 0.
        waitFor(() -> occasions.getAdapter() != null && occasions.getAdapter().getItemCount() == 6);
        assertTrue(texts(row(occasions, 0)).contains("Birthday"));

        row(occasions, 0).performClick();
        waitForFragment(FragmentProduct.class);
        waitFor(() -> "7 Items Found".equals(text(R.id.txtNumberofItem)));

        activity.findViewById(R.id.currency_img_backarrow).performClick();
        waitForFragment(SearchFragment.class);
    }

    @Test
    public void keywordSearchShowsTheMatchingProducts() {
        launch();
        activity.findViewById(R.id.bottom_nav_ll_search).performClick();
        waitForFragment(SearchFragment.class);
        EditText box = activity.findViewById(R.id.toolbar_et_search);
        // An empty search term shows a toast and stays on the search screen.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("Please Enter Search Term.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SearchFragment);

        box.setText("rose");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForFragment(FragmentProduct.class);
        waitFor(() -> "2 Items Found".equals(text(R.id.txtNumberofItem)));
        RecyclerView grid = activity.findViewById(R.id.recyleProductview);
        // In search results, row 0 already holds a product.
        assertTrue(texts(row(grid, 0)).contains("Red Rose Bouquet"));
        assertTrue(texts(row(grid, 1)).contains("Valentine Heart Roses"));

        activity.findViewById(R.id.img_filter).performClick();
        waitForFragment(FragmentFilter.class);
        row(activity.findViewById(R.id.recycler_short), 2).performClick();   // Highest Price
        activity.findViewById(R.id.toolbar_tv_done).performClick();
        waitForFragment(FragmentProduct.class);
        // Waits only for the count to be shown, then checks its value, so a wrong count fails with
        // the actual text.
        waitFor(() -> text(R.id.txtNumberofItem).endsWith("Items Found"));
        assertEquals("2 Items Found", text(R.id.txtNumberofItem));
        assertTrue(texts(row(activity.findViewById(R.id.recyleProductview), 1)).contains("Red Rose Bouquet"));
        activity.findViewById(R.id.currency_img_backarrow).performClick();
        waitForFragment(SearchFragment.class);
    }

    @Test
    public void productPageShowsSizesGalleryInfoAndRefetchesForADate() {
        launch();
        openProduct("CAKES", "Chocolate Fudge Cake");
        assertEquals("AED 180.00", text(R.id.pd_tv_price));
        assertEquals("Price includes 5% VAT", text(R.id.pd_tv_vat_desc));
        assertEquals(2, galleryPages());                      // the 1 Kg size's own pictures
        RecyclerView sizes = activity.findViewById(R.id.recyclerView_box);
        assertTrue(texts(row(sizes, 1)).contains("2 Kg"));
        // This cake has no vase section and no flavour option; both are visible in the tests for
        // the roses and the football cake.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_vas).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pd_ll_product_options_2).getVisibility());

        // Choosing 2 Kg changes both the price (180 to 320) and the gallery (2 pictures to 1).
        row(sizes, 1).performClick();
        idle();
        assertEquals("AED 320.00", text(R.id.pd_tv_price));
        assertEquals(1, galleryPages());

        activity.findViewById(R.id.pd_ll_aditional_info).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pd_ai_ll_content).getVisibility());
        assertTrue(text(R.id.pd_ai_tv_product_details).startsWith("Product Code: 38101"));

        activity.findViewById(R.id.tv_date).performClick();
        pickDate(LocalDate.now());                            // the 2 Kg cake needs a day: one size, no choice
        waitFor(() -> sizes.getAdapter().getItemCount() == 1);
        // When only one size is left, the size list is hidden entirely.
        assertEquals(View.GONE, sizes.getVisibility());
        activity.findViewById(R.id.tv_date).performClick();
        pickDate(LocalDate.now().plusDays(1));
        waitFor(() -> sizes.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, sizes.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_sizes).getVisibility());

        // Takes the next 2 December strictly after today; on that day itself, or later in the
        // year, it moves to the following year.
        LocalDate closed = LocalDate.of(LocalDate.now().getYear(), 12, 2);
        if (!closed.isAfter(LocalDate.now())) closed = closed.plusYears(1);
        activity.findViewById(R.id.tv_date).performClick();
        pickDate(closed);
        // The chosen date is shown even though the shop is closed that day, and a dialog asks for
        // another date.
        assertEquals(closed.toString(), text(R.id.tv_date));
        waitFor(() -> texts(latestDialog()).contains(
                "We are closed on UAE National Day (2 December). Please choose another delivery date."));

        activity.findViewById(R.id.linereview_Back).performClick();
        waitForFragment(FragmentProduct.class);
        // Back on the CAKES list, which holds a single product.
        assertEquals("1 Items Found", text(R.id.txtNumberofItem));
    }

    @Test
    public void addToCartChecksTheFlavourAddsAndShowsThePromoForABlockedProduct() throws Exception {
        launch();
        tapProduct("3D THEMED CAKES", "Football Theme Cake");
        stepUntil(R.id.pd_ll_add_to_cart).performClick();    // before the product's answer: nothing happens
        // When the name appears, the product's answer has been handled, and only now does the
        // button act.
        waitFor(() -> "Football Theme Cake".equals(text(R.id.pd_tv_name)));
        idle();
        activity.findViewById(R.id.pd_ll_add_to_cart).performClick();
        idle();
        // Without a chosen flavour, the tap shows a dialog and adds nothing, as the empty cart on
        // the server confirms.
        assertTrue(texts(latestDialog()).contains("Please Select Flavor"));
        assertEquals(0, cart().getJSONArray("products_array").length());

        openProduct("CAKES", "Chocolate Fudge Cake");
        activity.findViewById(R.id.pd_ll_add_to_cart).performClick();
        // A product with no required choice goes to the cart, and the app moves on to the discount
        // screen.
        waitForFragment(DiscountFragment.class);
        JSONArray lines = cart().getJSONArray("products_array");
        assertEquals(1, lines.length());
        // The cart line carries the default size in parentheses.
        assertEquals("Chocolate Fudge Cake (1 Kg)", lines.getJSONObject(0).getString("name"));

        openProduct("FLOWERS", "Valentine Heart Roses");
        activity.findViewById(R.id.pd_ll_add_to_cart).performClick();
        idle();
        Dialog promo = latestDialog();
        assertTrue(texts(promo).contains("Our Valentine Heart Roses are sold out. Would you like to see our other flowers?"));
        promo.findViewById(R.id.dialog_btn_ok).performClick();
        // The promo's OK opens another product list and keeps the detail screen hidden under it;
        // the cart still holds just the one earlier line.
        waitForFragment(FragmentProductFromPopup.class);
        waitFor(() -> "4 Items Found".equals(text(R.id.txtNumberofItem)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ProductDetailFragment").isHidden());
        assertEquals(1, cart().getJSONArray("products_array").length());
    }

    @Test
    public void videosPlayAndOpenTheirProduct() {
        launch();
        activity.findViewById(R.id.bottom_nav_ll_more).performClick();
        waitForFragment(MoreDetailsFragment.class);
        activity.findViewById(R.id.more_ll_videos).performClick();
        waitForFragment(VideosFragment.class);
        RecyclerView videos = activity.findViewById(R.id.recyclerVideoView);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(videos, 1)).contains("Making a football theme cake"));

        row(videos, 1).performClick();
        VideoView player = activity.findViewById(R.id.videos_video_view);
        ShadowVideoView shadow = shadowOf(player);
        // The video address is the server's base URL plus the path, and ShadowVideoView.START
        // shows that playback was started.
        assertEquals(server.baseUrl() + "/video/football_cake.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        waitFor(() -> "Football Theme Cake".equals(text(R.id.chslv_price)));
        assertEquals("AED 450.00", text(R.id.chslv_name));

        // The button leads to the same product shown in the video row.
        activity.findViewById(R.id.video_btn_go_to_product).performClick();
        waitForFragment(ProductDetailFragment.class);
        waitFor(() -> "Football Theme Cake".equals(text(R.id.pd_tv_name)));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        // Recording starts before launch, so the app's first requests also go through the relay.
        recordRequests();
        launch();
        search("e");                                        // every product: 15, 3 pages of 6
        RecyclerView grid = activity.findViewById(R.id.recyleProductview);
        waitFor(() -> "15 Items Found".equals(text(R.id.txtNumberofItem)));
        // Ten scrolls of 2000 px go past the end. Exactly pages 1, 2 and 3 must be requested, with
        // no repeats and no fourth page, for 6 + 6 + 3 = 15 rows.
        for (int i = 0; i < 10; i++) {
            grid.scrollBy(0, 2000);
            idle();
        }
        assertEquals(15, grid.getAdapter().getItemCount());
        List<String> pages = new ArrayList<>();
        for (Map<String, String> r : sent("filter_landing_page")) pages.add(r.get("page"));
        assertEquals(List.of("1", "2", "3"), pages);
    }

    @Test
    public void listRequestCarriesSearchSortOccasionPriceAndCategories() throws Exception {
        recordRequests();
        launch();
        search("cake");
        waitFor(() -> "3 Items Found".equals(text(R.id.txtNumberofItem)));
        Map<String, String> r = last("filter_landing_page");
        assertEquals("cake", r.get("search"));
        // A keyword search sends cid 0 and no occasion field.
        assertEquals("0", r.get("cid"));
        assertNull(r.get("occasion_Id"));

        activity.findViewById(R.id.img_filter).performClick();
        waitForFragment(FragmentFilter.class);
        // Switches the filter screen from its sort tab to its filter tab.
        activity.findViewById(R.id.btn_filter).performClick();
        chooseFilter(0, "Birthday", "Anniversary");                          // Occasion
        chooseFilter(1, "AED 0 - AED 159", "AED 160 - AED 259");            // Price
        chooseFilter(2, "Cakes/Cakes", "Food Gifts/Cookies & Brownies");
        activity.findViewById(R.id.btn_short).performClick();
        row(activity.findViewById(R.id.recycler_short), 2).performClick();   // Highest Price
        activity.findViewById(R.id.toolbar_tv_done).performClick();
        waitForFragment(FragmentProduct.class);
        waitFor(() -> "1 Items Found".equals(text(R.id.txtNumberofItem)));
        r = last("filter_landing_page");
        assertEquals("cake", r.get("search"));
        assertEquals("high_to_low", r.get("sorting"));
        // Each filter is sent as one field, with the chosen values joined by commas in the order
        // they were ticked.
        assertEquals("1,2", r.get("occasion_Id"));
        assertEquals("0-159,160-259", r.get("price"));
        // These are the ids sent for the two chosen child categories, in the order they were
        // chosen.
        assertEquals("50649,50629", r.get("categories"));
        assertTrue(texts(row(activity.findViewById(R.id.recyleProductview), 0)).contains("Chocolate Fudge Cake"));

        activity.findViewById(R.id.tv_view_filters).performClick();
        waitForFragment(FragmentFilter.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_filters).getVisibility());

        row(activity.findViewById(R.id.recycler_filters), 0).performClick();   // Occasion, Done before its list arrives
        // Stops as soon as the list view exists, before its contents load; Done must then keep the
        // earlier occasion choice, shown as the summary on row 0.
        stepUntil(R.id.fflt_expandable_list);
        activity.findViewById(R.id.toolbar_tv_done).performClick();
        waitForFragment(FragmentFilter.class);
        assertTrue(texts(row(activity.findViewById(R.id.recycler_filters), 0)).contains("Birthday,Anniversary"));
    }

    @Test
    public void cartObjectCarriesSizeVaseAndFlavour() throws Exception {
        recordRequests();
        launch();
        openProduct("FLOWERS", "Red Rose Bouquet");
        // The roses have a vase section, which the Chocolate Fudge Cake test shows hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_vas).getVisibility());
        row(activity.findViewById(R.id.recyclerView_box), 1).performClick();      // 24 Stems
        row(activity.findViewById(R.id.recyclerView_box_vas), 1).performClick();  // Glass Vase
        idle();
        // The price after choosing 24 Stems and a Glass Vase.
        assertEquals("AED 260.00", text(R.id.pd_tv_price));
        activity.findViewById(R.id.pd_ll_add_to_cart).performClick();
        waitForFragment(DiscountFragment.class);
        // cart_object arrives as a JSON array in text form inside the add_to_cart form; the test
        // reads its first element.
        JSONObject item = new JSONArray(last("add_to_cart").get("cart_object")).getJSONObject(0);
        // product_id is expected to carry the same option and vase ids as the four fields that
        // follow it.
        assertEquals("38001{3}2{4}21", item.getString("product_id"));
        assertEquals("3", item.getString("option_item_id"));
        assertEquals("2", item.getString("option_item_value_id"));
        assertEquals("4", item.getString("option_vase_id"));
        assertEquals("21", item.getString("option_vase_value_id"));
        // The cart item is tied to the uid the app keeps in Prefs.
        assertEquals(new Prefs(activity).getUID(), item.getString("customer_id"));

        openProduct("3D THEMED CAKES", "Football Theme Cake");
        activity.findViewById(R.id.pd_ll_product_options_2).performClick();
        idle();
        Dialog wheel = latestDialog();
        withText(wheel.findViewById(R.id.wheelview), "Coconut").performClick();   // the seventh in the wheel
        wheel.findViewById(R.id.btn_done).performClick();
        assertEquals("Coconut", text(R.id.pd_tv_flavor_name));
        activity.findViewById(R.id.pd_ll_add_to_cart).performClick();
        waitForFragment(DiscountFragment.class);
        item = new JSONArray(last("add_to_cart").get("cart_object")).getJSONObject(0);
        // The flavour choice is sent as option 6 with value 16, and is folded into product_id in
        // the same way.
        assertEquals("38768{6}16", item.getString("product_id"));
        assertEquals("6", item.getString("option_item_id"));
        assertEquals("16", item.getString("option_item_value_id"));

        JSONArray lines = cart().getJSONArray("products_array");
        // Cart lines keep the order they were added in, with the chosen options listed in the
        // name.
        assertEquals("Red Rose Bouquet (24 Stems, Glass Vase)", lines.getJSONObject(0).getString("name"));
        assertEquals("Football Theme Cake (Coconut)", lines.getJSONObject(1).getString("name"));
    }

    // ------------------------------------------------------------------ helpers

    private FragmentProduct openFromDrawer(String title) {
        // The drawer does nothing while a product list is in the frame, so each opening starts at home.
        if (!(current() instanceof HomeFragment)) {
            activity.findViewById(R.id.bottom_nav_ll_home).performClick();
            waitForFragment(HomeFragment.class);
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The item may not be in the menu yet, so the test waits until it appears.
        waitFor(() -> menuItem(menu, title) != null);
        menu.performIdentifierAction(menuItem(menu, title).getItemId(), 0);
        FragmentProduct list = waitForFragment(FragmentProduct.class);
        // Any count will do; callers check the number themselves.
        waitFor(() -> text(R.id.txtNumberofItem).endsWith("Items Found"));
        return list;
    }

    private void openProduct(String drawerItem, String name) {
        tapProduct(drawerItem, name);
        waitForFragment(ProductDetailFragment.class);
        waitFor(() -> name.equals(text(R.id.pd_tv_name)));
        idle();
    }

    private void tapProduct(String drawerItem, String name) {
        openFromDrawer(drawerItem);
        RecyclerView grid = activity.findViewById(R.id.recyleProductview);
        // The loop has no bound of its own: once i passes the last row, row's wait fails after 10
        // s, so a missing name ends in an AssertionError.
        for (int i = 0; ; i++) {
            if (texts(row(grid, i)).contains(name)) {
                row(grid, i).performClick();
                break;
            }
        }
    }

    /** Runs the main looper one task at a time until this view is there, so no later server answer is handled yet. */
    private View stepUntil(int id) {
        // Runs at most 1000 tasks. If the view still hasn't appeared, the result is null.
        for (int i = 0; i < 1000 && activity.findViewById(id) == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        return activity.findViewById(id);
    }

    private void search(String term) {
        activity.findViewById(R.id.bottom_nav_ll_search).performClick();
        waitForFragment(SearchFragment.class);
        EditText box = activity.findViewById(R.id.toolbar_et_search);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits only for the list screen; callers wait for the count they expect.
        waitForFragment(FragmentProduct.class);
    }

    /** On the filter tab: opens row `filter`, ticks the groups (or "group/child") named, and comes back with Done. */
    private void chooseFilter(int filter, String... names) {
        row(activity.findViewById(R.id.recycler_filters), filter).performClick();
        waitForFragment(FragmentFilterLevelTwo.class);
        // The rows come from the server, so the test waits until the list has any.
        waitFor(() -> ((ExpandableListView) activity.findViewById(R.id.fflt_expandable_list)).getCount() > 0);
        for (String name : names) {
            String[] path = name.split("/");
            // A child is looked for only after its group's row, and this relies on the click on
            // the group to expand it so its children come next.
            int group = clickRow(path[0], 0);
            if (path.length > 1) clickRow(path[1], group + 1);
        }
        activity.findViewById(R.id.toolbar_tv_done).performClick();
        waitForFragment(FragmentFilter.class);
    }

    /** Clicks the first row of the expandable list from position `from` on that shows this text; gives its position. */
    private int clickRow(String name, int from) {
        ExpandableListView list = activity.findViewById(R.id.fflt_expandable_list);
        idle();
        // Only rows that are laid out are checked; adding the first visible position turns a child
        // index into a list position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            int pos = list.getFirstVisiblePosition() + i;
            if (pos >= from && texts(v).contains(name)) {
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle();
                return pos;
            }
        }
        // The failure message lists the visible texts of the whole list.
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    private View row(RecyclerView list, int position) {
        // Waits up to 10 s until the adapter has the position. If the row isn't bound yet, it
        // scrolls there and waits for its holder.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int galleryPages() {
        CarouselView carousel = activity.findViewById(R.id.carouselView);
        // The carousel's first child is taken to be its ViewPager, and the page count is read from
        // its adapter.
        return ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The customer's cart as the stub server keeps it. */
    private JSONObject cart() throws Exception {
        Prefs prefs = new Prefs(activity);
        // Asks the server itself for the cart, so this request is not added to sent.
        return new JSONObject(post("action", "get_cart", "customer_id", prefs.getUID(), "customer_type", prefs.getCustomerType()));
    }

    // A relay between the app and the stub server that keeps the fields of every request it passes on.
    private final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();
    /**
     * Null unless recordRequests ran; stopRelay checks this.
     */
    private HttpServer relay;

    private void recordRequests() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 uses the default.
        relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> fields = new HashMap<>();
            // Fields from the query string and the body are merged into one map; a key found in
            // both keeps the body's value, because it is put later.
            for (String pair : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
                int i = pair.indexOf('=');
                // Parts with no '=' or with an empty key are skipped.
                if (i > 0) fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            // Requests to this path are filed as filter_landing_page unless they name an action,
            // so sent("filter_landing_page") finds them.
            if (ex.getRequestURI().getPath().endsWith("filter_webservices.php")) fields.putIfAbsent("action", "filter_landing_page");
            sent.add(fields);
            // Forwards the request with the same path, query, method and body to the real stub
            // server.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(body);
            }
            // Answers of 400 or more are read from the error stream. Only the status and the body
            // are passed back to the app.
            byte[] answer = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            ex.sendResponseHeaders(c.getResponseCode(), answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        relay.start();
        // From here on the app talks to the relay; stopServer clears the property afterwards.
        System.setProperty("caldedex.host", "http://127.0.0.1:" + relay.getAddress().getPort());
    }

    private List<Map<String, String>> sent(String action) {
        List<Map<String, String>> out = new ArrayList<>();
        // Keeps the order in which requests arrived.
        for (Map<String, String> r : sent) if (action.equals(r.get("action"))) out.add(r);
        return out;
    }

    private Map<String, String> last(String action) {
        List<Map<String, String>> all = sent(action);
        // Fails clearly when no request of that kind was recorded.
        assertFalse("no " + action + " request", all.isEmpty());
        return all.get(all.size() - 1);
    }

    @After
    public void stopRelay() {
        // JUnit runs this before the base class's stopServer, so the relay closes before the
        // server behind it.
        if (relay != null) relay.stop(0);
    }
}
