// Stands in for the shop's web service (appapis/webservices.php and filter_webservices.php) for local runs and tests:
// the shop's data loaded from stubs/server/seed.json, and every action the app sends, answered from that data.
package com.caldedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    /** Option ids inside a cart product_id string such as "38001{3}2{4}21": size, vase and theme-cake flavour. */
    static final String OPT_SIZE = "3", OPT_VASE = "4", OPT_FLAVOR = "6";

    static class Line {
        String pid, name, image;
        int base, qty;
        double price;
    }

    static class Totals {
        double sub, ship, disc, total, vat, redeem;
        int count;
        String msg = "";
    }

    private final String base;
    private final JSONObject seed, settings;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            vases = new LinkedHashMap<>();
    private final List<JSONObject> users = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<String, List<Line>> carts = new LinkedHashMap<>();
    private final Set<String> rewardsApplied = new HashSet<>(), subscribers = new HashSet<>();
    private final Set<String> approvedCharges = new HashSet<>();

    Store(JSONObject seed, String base) throws Exception {
        this.seed = seed;
        this.base = base;
        settings = seed.getJSONObject("settings");
        for (JSONObject o : list(seed, "products")) products.put(o.getInt("id"), o);
        for (JSONObject o : list(seed, "categories")) categories.put(o.getInt("id"), o);
        for (JSONObject o : list(seed, "vases")) vases.put(o.getInt("id"), o);
        users.addAll(list(seed, "users"));
        addresses.addAll(list(seed, "addresses"));
        for (JSONObject o : list(seed, "orders")) {
            JSONObject a = address(o.getInt("address_id"));
            for (String k : new String[]{"name", "relationship", "location", "line1", "line2", "city", "mobile"})
                o.put(k, a.optString(k));
            double sub = 0;
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                Line l = line(it.getString("product_id_string"), it.getInt("qty"), false);
                it.put("name", l.name).put("image", l.image);
                sub += it.getDouble("price") * it.getInt("qty");
            }
            o.put("subtotal", sub).put("total", sub + o.getDouble("shipping") - o.getDouble("discount"));
            orders.add(o);
        }
    }

    /** checkout.com stand-in: a charge it approved, which final_checkout with payment_method "ppc" then accepts. */
    synchronized void approve(String chargeId) {
        approvedCharges.add(chargeId);
    }

    // ---------------------------------------------------------------- routing

    synchronized JSONObject handle(String action, Map<String, String> p) throws Exception {
        switch (action == null ? "" : action) {
            case "home_navigation": return home(p);
            case "user_home_popup_email": return popupEmail(p);
            case "upload_image": return uploadImage(p);
            case "sign_in": return signIn(p);
            case "sign_up": return signUp(p);
            case "forgot_password": return forgotPassword(p);
            case "fb_gp_login": return socialLogin(p);
            case "filter_landing_page": return productList(p);
            case "product_detail": return productDetail(p);
            case "searchlist": return searchList(p);
            case "add_to_cart": return addToCart(p);
            case "get_cart": return getCart(p);
            case "finishing_qty": return finishingQty(p);
            case "remove_product_from_cart": return removeFromCart(p);
            case "clear_cart": cart(key(p)).clear(); return ok("Your cart is empty now.");
            case "discount_crosssale": return crossSale(p);
            case "get_checkout": return checkout(p);
            case "get_rewards": return rewards(p);
            case "block_dates": return blockDates(p);
            case "city": return cities();
            case "time_list": return timeList(p);
            case "final_checkout": return finalCheckout(p);
            case "get_open_order": return orderList(p, "open");
            case "get_past_order": return orderList(p, "past");
            case "get_cancel_order": return orderList(p, "cancelled");
            case "get_open_order_detail": case "get_past_order_detail": case "get_cancel_order_detail": return orderDetail(p);
            case "track_order": return trackOrder(p);
            case "update_order_details": return updateOrder(p);
            case "saves_address": return savedAddresses(p);
            case "update_address_book": return updateAddress(p);
            case "video": return videos();
            case "video_link": return videoLink(p);
            default: return fail("Unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- home, menu, popup

    private JSONObject home(Map<String, String> p) throws Exception {
        String cur = cur(p);
        JSONObject h = seed.getJSONObject("home"), pop = seed.getJSONObject("popup");
        JSONObject r = ok("");
        JSONArray menu = new JSONArray(), browse = new JSONArray(), sliders = new JSONArray(), bottom = new JSONArray(), banners = new JSONArray();
        for (int id : ints(h.getJSONArray("left_menu"))) {
            JSONObject c = categories.get(id);
            menu.put(o("cat_id", "" + id, "cat_name", c.getString("name"), "cat_img", abs(c.getString("img"))));
        }
        for (int id : ints(h.getJSONArray("browse_categories")))
            browse.put(o("cat_id", "" + id, "cat_img", abs(categories.get(id).getString("img"))));
        for (int id : ints(h.getJSONArray("sliders"))) {
            JSONArray data = new JSONArray();
            for (JSONObject pr : inCategory(id))
                data.put(o("p_id", "" + pr.getInt("id"), "p_name", pr.getString("name"), "p_imgurl", abs(image(pr)),
                        "cur_price", money(price(pr), cur)));
            sliders.put(o("category_id", "" + id, "category_name", categories.get(id).getString("name"), "category_data", data));
        }
        for (int id : ints(h.getJSONArray("bottom_listing"))) {
            JSONObject c = categories.get(id);
            bottom.put(o("cat_name", c.getString("name"), "cat_img", abs(c.getString("img")), "cat_id", "" + id));
        }
        for (JSONObject b : list(h, "banners"))
            banners.put(o("banner_image", abs(b.getString("image")), "type", b.getString("type"), "banner_link_id", "" + b.getInt("link_id")));
        r.put("left_menu", menu).put("phone_numbers", seed.getJSONArray("phone_numbers"));
        r.put("popup_image", new JSONArray().put(o("is_popup_on", "" + ShopServer.popupOn, "popup_heading", pop.getString("heading"),
                "popup_description", abs(pop.getString("image")), "popup_url", pop.getString("url"),
                "popup_url_Title", pop.getString("url_title"), "image_path", abs(pop.getString("image")))));
        r.put("middle_banner", new JSONArray().put(abs(h.getString("middle_banner")))).put("browsebycategory", browse);
        return r.put("cat_slider", sliders).put("bottom_cat_Listing", bottom).put("banner_slider", banners);
    }

    private JSONObject popupEmail(Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email_address", "").trim();
        if (!validEmail(email)) return fail("Please enter a valid e-mail address.");
        return ok(subscribers.add(email.toLowerCase()) ? "Thank you for subscribing." : "You are already subscribed.");
    }

    private JSONObject uploadImage(Map<String, String> p) throws Exception {
        JSONObject u = user(p.get("LoggedInUserID"));
        if (u == null) return fail("Please sign in first.");
        u.put("profile_img", p.getOrDefault("img", ""));
        return ok("Your picture has been saved.");
    }

    // ---------------------------------------------------------------- users

    private JSONObject signIn(Map<String, String> p) throws Exception {
        JSONObject u = userByEmail(p.get("email_address"));
        if (u == null || !u.optString("password").equals(p.getOrDefault("password", "").trim()))
            return fail("Incorrect e-mail address or password.");
        mergeGuestCart(p.getOrDefault("device_id", p.get("device_token")), u);
        return userJson(u, "Welcome back, " + name(u) + ".");
    }

    private JSONObject signUp(Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email_address", "").trim();
        if (!validEmail(email) || p.getOrDefault("password", "").trim().length() < 6)
            return fail("Please enter a valid e-mail address and a password of at least 6 characters.");
        if (userByEmail(email) != null) return fail("An account for " + email + " already exists. Please sign in.");
        JSONObject u = newUser(email, p.getOrDefault("firstname", ""), p.getOrDefault("lastname", ""));
        u.put("password", p.get("password").trim()).put("telephone", p.getOrDefault("telephone", ""));
        mergeGuestCart(p.getOrDefault("device_id", p.get("device_token")), u);
        return userJson(u, "Your account has been created.");
    }

    private JSONObject forgotPassword(Map<String, String> p) {
        String email = p.getOrDefault("email_address", "").trim();
        if (userByEmail(email) == null) return fail("We could not find an account for " + email + ".");
        return ok("We have sent a link to reset your password to " + email + ".");
    }

    private JSONObject socialLogin(Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email_address", "").trim();
        if (email.isEmpty()) return fail("Your account did not share an e-mail address.");
        JSONObject u = userByEmail(email);
        if (u == null) {
            String[] n = p.getOrDefault("firstname", "").trim().split(" ", 2);
            u = newUser(email, n[0], n.length > 1 ? n[1] : p.getOrDefault("lastname", ""));
        }
        mergeGuestCart(p.get("device_id"), u);
        return userJson(u, "Welcome, " + name(u) + ".");
    }

    private JSONObject newUser(String email, String first, String last) throws Exception {
        int id = 0;
        for (JSONObject u : users) id = Math.max(id, u.getInt("id"));
        JSONObject u = o("id", id + 1, "email", email, "password", "", "first_name", first, "last_name", last,
                "telephone", "", "points", 0, "profile_img", "");
        users.add(u);
        return u;
    }

    private JSONObject userJson(JSONObject u, String msg) throws Exception {
        List<JSONObject> own = addressesOf("" + u.getInt("id"));
        return ok(msg).put("user_id", "" + u.getInt("id")).put("first_name", u.optString("first_name"))
                .put("last_name", u.optString("last_name")).put("email_address", u.getString("email"))
                .put("default_address_id", own.isEmpty() ? "0" : "" + own.get(0).getInt("id"))
                .put("telephone", u.optString("telephone")).put("profile_img", u.optString("profile_img"))
                .put("country_id", settings.getString("country_id")).put("country_name", settings.getString("country_name"));
    }

    private void mergeGuestCart(String deviceId, JSONObject u) throws Exception {
        if (deviceId == null || deviceId.isEmpty()) return;
        List<Line> guest = carts.remove("0:" + deviceId);
        if (guest == null) return;
        List<Line> mine = cart("1:" + u.getInt("id"));
        for (Line g : guest) {
            Line m = find(mine, g.pid);
            if (m != null) m.qty += g.qty;
            else mine.add(g);
        }
    }

    // ---------------------------------------------------------------- catalogue

    private JSONObject productList(Map<String, String> p) throws Exception {
        int cid = num(p.get("cid")), page = Math.max(1, num(p.get("page"))), size = settings.getInt("page_size");
        String cur = cur(p), search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        List<Integer> occ = idList(p.get("occasion_Id")), cats = idList(p.get("categories"));
        List<double[]> bands = new ArrayList<>();
        for (String b : p.getOrDefault("price", "").split(",")) {
            String[] mm = b.trim().split("-");
            if (mm.length == 2) bands.add(new double[]{Double.parseDouble(mm[0]), Double.parseDouble(mm[1])});
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject pr : products.values()) {
            if (cid != 0 && !inCat(pr, cid)) continue;
            if (!search.isEmpty() && !(pr.getString("name") + " " + pr.getString("desc")).toLowerCase(Locale.ROOT).contains(search)) continue;
            if (!occ.isEmpty() && Collections.disjoint(occ, ints(pr.getJSONArray("occasions")))) continue;
            boolean inCats = cats.isEmpty();
            for (int c : cats) inCats |= inCat(pr, c);
            if (!inCats) continue;
            boolean inBand = bands.isEmpty();
            for (double[] b : bands) inBand |= price(pr) >= b[0] && price(pr) <= b[1];
            if (inBand) found.add(pr);
        }
        String sort = p.getOrDefault("sorting", "");
        if (sort.equals("popularity")) found.sort(Comparator.comparingInt(pr -> -pr.optInt("popularity")));
        else if (sort.equals("low_to_high")) found.sort(Comparator.comparingDouble(this::price));
        else if (sort.equals("high_to_low")) found.sort(Comparator.comparingDouble(pr -> -price(pr)));
        JSONArray items = new JSONArray();
        for (JSONObject pr : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
            int prep = pr.optInt("prep_hours");
            items.put(o("p_id", "" + pr.getInt("id"), "p_name", pr.getString("name"), "p_imgurl", abs(image(pr)),
                    "p_imglink", base + "/product/" + pr.getInt("id"), "p_price", money(price(pr), cur),
                    "category_id_for_24hours_preparation_time", prep > 0 ? "" + pr.getJSONArray("cats").getInt(0) : "0",
                    "p_deliverydata", prep > 0 ? "Delivery from " + prep + " hours after ordering" : "Same day delivery",
                    "img_height", "300", "img_width", "300"));
        }
        JSONObject c = categories.get(cid);
        String banner = c == null ? "" : c.optString("banner");
        return ok("").put("total_record", new JSONArray().put("" + found.size()))
                .put("total_pages", new JSONArray().put("" + Math.max(1, (found.size() + size - 1) / size)))
                .put("has_banner_enabled", new JSONArray().put(banner.isEmpty() ? "false" : "true"))
                .put("banner_url", new JSONArray().put(banner.isEmpty() ? "" : abs(banner))).put("response", items);
    }

    private JSONObject productDetail(Map<String, String> p) throws Exception {
        JSONObject pr = products.get(num(p.get("pid")));
        if (pr == null) return fail("This product is no longer available.");
        String cur = cur(p);
        LocalDate date = date(p.get("delivery_date"));
        String why = unavailable(pr, date);
        String closed = date == null ? null : closedReason(date);
        JSONObject r = ok("").put("valentine_popup_text", why == null ? "" : why).put("is_add_to_cart_allowed", why == null)
                .put("valentine_popup_cid", pr.optBoolean("sold_out") ? pr.optInt("popup_cid") : special(date) == null ? 0 : special(date).getInt("cid"))
                .put("is_show_popup", date != null && (why != null || closed != null))
                .put("popup_text", closed != null ? closed : why == null ? "" : why).put("is_show_valentine_popup", false)
                .put("finishing_items", addons(cur)).put("selectedSizeIndex", "0");
        JSONArray sizes = pr.optJSONArray("sizes"), items = new JSONArray(), gallery = new JSONArray();
        boolean sizeGallery = sizes != null && sizes.getJSONObject(0).has("images");
        for (String img : strings(pr.getJSONArray("images"))) gallery.put(abs(img));
        if (sizes == null) {
            items.put(o("vase_price", money(price(pr), cur), "vase_name", "Standard", "stems", "", "product_new_id", "" + pr.getInt("id"),
                    "options_id", "", "options_value_id", ""));
        } else {
            for (JSONObject s : list(pr, "sizes")) {
                // A size that needs longer to prepare is offered only from the first date it can be ready.
                if (date != null && date.isBefore(readyFrom(s))) continue;
                JSONObject it = o("vase_price", money(s.getDouble("price"), cur), "vase_name", s.getString("name"), "stems", s.getString("stems"),
                        "product_new_id", "" + pr.getInt("id"), "options_id", OPT_SIZE, "options_value_id", "" + s.getInt("id"));
                if (s.has("images")) {
                    JSONArray g = new JSONArray();
                    for (String img : strings(s.getJSONArray("images"))) g.put(abs(img));
                    it.put("p_gallery_images", g);
                }
                items.put(it);
            }
        }
        JSONArray vs = new JSONArray(), fl = new JSONArray();
        JSONArray pv = pr.optJSONArray("vases");
        for (int id : pv == null ? new ArrayList<Integer>() : ints(pv)) {
            JSONObject v = vases.get(id);
            vs.put(o("options_id", OPT_VASE, "options_value_id", "" + id, "vase_name", v.getString("name"),
                    "vase_imgurl", abs(v.getString("img")), "vase_price", money(v.getDouble("price"), cur)));
        }
        // A theme cake's list starts with a "no flavour" entry (id 0): the app preselects the first entry and asks for a flavour while it is 0.
        if (pr.has("flavors")) fl.put(o("name", "Select Flavor", "id", "0"));
        for (JSONObject f : list(pr, "flavors")) fl.put(o("name", f.getString("name"), "id", "" + f.getInt("id")));
        return r.put("gallery_flag", sizeGallery ? "1" : "0").put("p_image_gallery", gallery).put("p_name", pr.getString("name"))
                .put("servingSize", pr.optString("serving")).put("p_items", items)
                .put("price_include_vat_label", "Price includes " + vatPercent() + "% VAT").put("p_vases", vs)
                .put("theme_flavors", fl).put("p_desc", pr.getString("desc"));
    }

    private JSONObject searchList(Map<String, String> p) throws Exception {
        int cid = num(p.get("cid"));
        Set<Integer> used = new HashSet<>();
        for (JSONObject pr : products.values()) if (cid == 0 || inCat(pr, cid)) used.addAll(ints(pr.getJSONArray("occasions")));
        JSONArray a = new JSONArray();
        for (JSONObject oc : list(seed, "occasions"))
            if (cid == 0 || used.contains(oc.getInt("id"))) a.put(o("cid", "" + oc.getInt("id"), "cname", oc.getString("name")));
        return ok("").put("occasionList", a);
    }

    private JSONObject videos() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject v : list(seed, "videos"))
            a.put(o("product_id", "" + v.getInt("product_id"), "video_thumb", abs(v.getString("thumb")),
                    "videotitles", v.getString("title"), "product_video_url", abs(v.getString("url"))));
        return ok("").put("productVideosList", a);
    }

    private JSONObject videoLink(Map<String, String> p) throws Exception {
        JSONObject pr = products.get(num(p.get("product_id")));
        if (pr == null) return fail("This product is no longer available.");
        return ok("").put("productVideoDetails", o("product_id", "" + pr.getInt("id"), "product_name", pr.getString("name"),
                "product_price", money(price(pr), cur(p))));
    }

    // ---------------------------------------------------------------- cart

    private JSONObject addToCart(Map<String, String> p) throws Exception {
        JSONArray items = new JSONArray(p.getOrDefault("cart_object", "[]"));
        List<Line> cart = cart(key(p));
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            String pid = it.getString("product_id");
            JSONObject pr = products.get(num(pid.split("\\{")[0]));
            if (pr == null) return fail("This product is no longer available.");
            if (pr.optBoolean("sold_out")) return fail(pr.optString("popup_text"));
            if (pr.has("flavors") && !options(pid).containsKey(OPT_FLAVOR)) return fail("Please select a flavour.");
            int qty = Math.max(1, num(it.optString("qty", "1")));
            Line l = find(cart, pid);
            if (l != null) l.qty += qty;
            else cart.add(line(pid, qty, false));
        }
        return ok("The product has been added to your cart.").put("cart_count", "" + count(cart));
    }

    private JSONObject getCart(Map<String, String> p) throws Exception {
        JSONObject u = "1".equals(p.get("customer_type")) ? user(p.get("customer_id")) : null;
        if (u != null) mergeGuestCart(p.get("uniqueIdentifier_loggedin"), u);
        List<Line> cart = cart(key(p));
        String cur = cur(p);
        if (cart.isEmpty()) return fail("Your cart is empty.").put("item_count", "0").put("products_array", new JSONArray());
        JSONArray a = new JSONArray();
        double sub = 0;
        for (Line l : cart) {
            a.put(o("product_id", "" + l.base, "product_id_string", l.pid, "name", l.name, "model", products.get(l.base).getString("model"),
                    "image_url", abs(l.image), "image_type_id", "1", "item_price", money(l.price, cur), "quantity", "" + l.qty,
                    "subtotal", money(l.price * l.qty, cur)));
            sub += l.price * l.qty;
        }
        return ok("").put("item_count", "" + count(cart)).put("products_array", a).put("items_subtotal", money(sub, cur))
                .put("items_AEDtotal", fmt(sub)).put("mini_cart_total", fmt(settings.getDouble("minimum_order")));
    }

    private JSONObject finishingQty(Map<String, String> p) throws Exception {
        List<Line> cart = cart(key(p));
        String pid = p.getOrDefault("product_id_string", "");
        boolean plus = "plus".equals(p.get("type"));
        Line l = find(cart, pid);
        if (l == null) {
            if (!plus || !"Y".equals(p.get("crosssell_flag"))) return fail("This item is not in your cart.").put("cart_count", "" + count(cart));
            JSONObject pr = products.get(num(pid));
            if (pr == null || !pr.has("addon_price")) return fail("This item cannot be added.").put("cart_count", "" + count(cart));
            cart.add(line(pid, 1, true));
        } else if (plus) {
            l.qty++;
        } else if (--l.qty <= 0) {
            cart.remove(l);
        }
        return ok("Your cart has been updated.").put("cart_count", "" + count(cart));
    }

    private JSONObject removeFromCart(Map<String, String> p) throws Exception {
        List<Line> cart = cart(key(p));
        Line l = find(cart, p.getOrDefault("product_id_string", ""));
        if (l == null) return fail("This item is not in your cart.");
        cart.remove(l);
        return ok("The item has been removed from your cart.").put("cart_count", "" + count(cart));
    }

    private JSONObject crossSale(Map<String, String> p) throws Exception {
        return ok("Add a finishing touch to your gift").put("finishing_items", addons(cur(p)));
    }

    private JSONArray addons(String cur) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject pr : products.values())
            if (pr.has("addon_price"))
                a.put(o("finshingitem_pid", "" + pr.getInt("id"), "item_name", pr.getString("name"), "item_imgurl", abs(image(pr)),
                        "item_price", money(pr.getDouble("price"), cur), "discounted_price", money(pr.getDouble("addon_price"), cur)));
        return a;
    }

    /** A cart line for a product_id string: the product's price, or the chosen size's, plus the vase's; addons at their add-on price. */
    private Line line(String pid, int qty, boolean addon) throws Exception {
        Line l = new Line();
        l.pid = pid;
        l.qty = qty;
        l.base = num(pid.split("\\{")[0]);
        JSONObject pr = products.get(l.base);
        Map<String, String> opt = options(pid);
        List<String> label = new ArrayList<>();
        l.price = addon ? pr.getDouble("addon_price") : price(pr);
        l.image = image(pr);
        for (JSONObject s : list(pr, "sizes"))
            if (("" + s.getInt("id")).equals(opt.get(OPT_SIZE))) {
                l.price = s.getDouble("price");
                label.add(s.getString("name"));
                if (s.has("images")) l.image = s.getJSONArray("images").getString(0);
            }
        JSONObject v = vases.get(num(opt.get(OPT_VASE)));
        if (v != null && v.getDouble("price") > 0) {
            l.price += v.getDouble("price");
            label.add(v.getString("name"));
        }
        for (JSONObject f : list(pr, "flavors"))
            if (("" + f.getInt("id")).equals(opt.get(OPT_FLAVOR))) label.add(f.getString("name"));
        l.name = pr.getString("name") + (label.isEmpty() ? "" : " (" + String.join(", ", label) + ")");
        return l;
    }

    private static Map<String, String> options(String pid) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher x = Pattern.compile("\\{(\\d+)\\}(\\d+)").matcher(pid);
        while (x.find()) m.put(x.group(1), x.group(2));
        return m;
    }

    // ---------------------------------------------------------------- checkout

    /** Totals of the cart at key. get_checkout's coupon argument also switches reward points on ("rewards_discount") or off
     * (another code or ""); final_checkout (placing true) keeps what the order summary last applied. */
    private Totals totals(String key, JSONObject u, String coupon, String city, boolean placing) throws Exception {
        Totals t = new Totals();
        for (Line l : cart(key)) {
            t.sub += l.price * l.qty;
            t.count += l.qty;
        }
        JSONObject c = city(city);
        t.ship = t.sub >= settings.getDouble("free_shipping_from") ? 0 : (c != null ? c : list(seed, "cities").get(0)).getDouble("shipping");
        coupon = coupon == null ? "" : coupon.trim();
        if (coupon.equals("rewards_discount")) {
            rewardsApplied.add(key);
        } else if (!coupon.isEmpty()) {
            rewardsApplied.remove(key);
            JSONObject cp = null;
            for (JSONObject x : list(seed, "coupons")) if (x.getString("code").equalsIgnoreCase(coupon)) cp = x;
            if (cp == null) {
                t.msg = "Sorry, the coupon code " + coupon + " is not valid.";
            } else if (t.sub < cp.optDouble("min", 0)) {
                t.msg = "The coupon " + cp.getString("code") + " needs an order of AED " + fmt(cp.getDouble("min")) + " or more.";
            } else {
                t.disc = Math.min(t.sub, cp.has("percent") ? t.sub * cp.getDouble("percent") / 100 : cp.getDouble("amount"));
                t.msg = "Coupon " + cp.getString("code") + " applied: you save AED " + fmt(t.disc) + ".";
            }
        } else if (!placing) {
            rewardsApplied.remove(key);
        }
        if (rewardsApplied.contains(key)) {
            t.redeem = Math.min(t.sub, pointsValue(u));
            t.disc = t.redeem;
            t.msg = t.redeem > 0 ? "Your reward points have been applied." : "You have no reward points to redeem.";
        }
        t.total = t.sub + t.ship - t.disc;
        t.vat = t.total * vatPercent() / (100.0 + vatPercent());
        return t;
    }

    private JSONObject checkout(Map<String, String> p) throws Exception {
        String key = key(p), cur = cur(p);
        if (cart(key).isEmpty()) return fail("Your cart is empty.");
        Totals t = totals(key, user(p.get("customer_id")), p.get("discount_coupon"), p.get("city"), false);
        JSONArray a = new JSONArray();
        for (Line l : cart(key)) {
            JSONObject pr = products.get(l.base);
            a.put(o("product_id", "" + l.base, "product_id_string", l.pid, "name", l.name, "model", pr.getString("model"),
                    "image", l.image, "image_url", abs(l.image), "image_type_id", "1", "item_price", money(l.price, cur),
                    "subtotal", money(l.price * l.qty, cur), "quantity", "" + l.qty, "weight", "0", "holiday", "0",
                    "delivery_days", "" + (pr.optInt("prep_hours") + 23) / 24, "product_price", fmt(l.price), "cost", fmt(l.price),
                    "tax_class_id", "1", "attributes", l.name.equals(pr.getString("name")) ? "" : l.name.substring(pr.getString("name").length() + 2, l.name.length() - 1),
                    "product_ads_on", "0"));
        }
        return ok("").put("item_count", "" + t.count).put("products_array", a).put("cart_total", money(t.sub, cur))
                .put("cart_total_int", fmt(t.sub)).put("shipping", money(t.ship, cur)).put("discount", money(t.disc, cur))
                .put("discount_int", fmt(t.disc)).put("discount_msg", t.msg).put("redeemPointsPrice", t.redeem)
                .put("FinalTotal", money(t.total, cur)).put("Final_total_for_checkout", fmt(t.total * rate("USD")))
                .put("Total_amount_for_checkoutDotcom", fmt(t.total)).put("vat_enable", "true")
                .put("vat_label", "VAT " + vatPercent() + "% (included)").put("vat_amt", money(t.vat, cur))
                .put("total_exclusive_vat", money(t.total - t.vat, cur));
    }

    private JSONObject rewards(Map<String, String> p) throws Exception {
        JSONObject u = userByEmail(p.get("email_address"));
        if (u == null) return fail("Sign in to collect reward points.");
        int pts = u.optInt("points");
        return ok("").put("points_balance", pts + " points worth AED " + plain(pointsValue(u)))
                .put("point_check_100", pts < 100 ? "less then 100" : "more then 100");
    }

    private JSONObject blockDates(Map<String, String> p) throws Exception {
        LocalDate d = date(p.get("date"));
        String why = dateProblem(d);
        if (why != null) return ok(why);
        List<Line> cart = cart("1:" + p.getOrDefault("customer_id", ""));
        JSONObject sp = special(d);
        for (Line l : cart) {
            JSONObject pr = products.get(l.base);
            if (sp != null && !inCat(pr, sp.getInt("cid"))) return fail(sp.getString("reason")).put("valentine_popup_cid", sp.getInt("cid"));
            LocalDate first = readyFrom(pr);
            if (d.isBefore(first))
                return ok(pr.getString("name") + " needs " + pr.optInt("prep_hours") + " hours to prepare. Please choose " + first + " or later.");
        }
        JSONObject c = city(p.get("city"));
        if (c != null && !p.getOrDefault("timeslot", "").isEmpty() && !strings(c.getJSONArray("slots")).contains(p.get("timeslot")))
            return ok("The chosen time slot is not available in " + c.getString("name") + ". Please choose another one.");
        return ok("Available.");
    }

    private JSONObject cities() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : list(seed, "cities")) a.put(c.getString("name"));
        return ok("").put("cityList", a);
    }

    private JSONObject timeList(Map<String, String> p) throws Exception {
        LocalDate d = date(p.get("delivery_date"));
        String why = dateProblem(d);
        if (why != null) return fail(why);
        JSONObject c = city(p.get("city"));
        JSONArray labels = new JSONArray(), values = new JSONArray();
        for (JSONObject s : list(seed, "time_slots"))
            if (c == null || strings(c.getJSONArray("slots")).contains(s.getString("value"))) {
                labels.put(s.getString("label"));
                values.put(s.getString("value"));
            }
        return ok("").put("deliverytimings", labels).put("deliverytimings_value", values);
    }

    // ---------------------------------------------------------------- orders

    private JSONObject finalCheckout(Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("customer_id", "");
        JSONObject u = user(uid);
        String key = (u != null ? "1:" : "0:") + uid, cur = cur(p), method = p.getOrDefault("payment_method", "");
        if (cart(key).isEmpty()) return fail("Your cart is empty.");
        LocalDate d = date(p.get("delivery_date"));
        String why = dateProblem(d);
        if (why != null) return fail(why);
        if (method.equals("ppc")) {
            JSONObject ch = new JSONObject(p.getOrDefault("checkout_response", "{}"));
            if (!approvedCharges.contains(ch.optString("id"))) return fail("The card payment was not approved.");
        } else if (method.equals("PayPal")) {
            JSONObject pp = new JSONObject(p.getOrDefault("paypal_response", "{}"));
            if (!pp.optString("state").equalsIgnoreCase("approved")) return fail("The PayPal payment was not approved.");
        } else if (!method.equals("Cash On Delivery")) {
            return fail("Unknown payment method.");
        }
        Totals t = totals(key, u, p.get("discount_coupon"), p.get("city"), true);
        rewardsApplied.remove(key);
        int points = (int) Math.floor(t.total * settings.getDouble("points_per_aed"));
        if (u != null) {
            int redeemed = (int) Math.round(t.redeem * 100 / settings.getDouble("aed_per_100_points"));
            u.put("points", u.optInt("points") - redeemed + points);
        }
        JSONObject a = saveAddress(uid, p, p.getOrDefault("check_different_delivery", "0").equals("1") ? "2" : "");
        int id = 100000;
        for (JSONObject o : orders) id = Math.max(id, o.getInt("id"));
        JSONArray items = new JSONArray();
        for (Line l : cart(key))
            items.put(o("product_id_string", l.pid, "name", l.name, "image", l.image, "qty", l.qty, "price", l.price));
        JSONObject order = o("id", id + 1, "user_id", u == null ? uid : u.getInt("id"), "status", "open",
                "date", d.toString(), "time", p.getOrDefault("delivery_time", ""), "address_id", a.getInt("id"),
                "message", p.getOrDefault("yourMessage", ""), "payment_method", method, "currency", cur, "points", points, "items", items,
                "subtotal", t.sub, "shipping", t.ship, "discount", t.disc, "total", t.total);
        for (String k : new String[]{"name", "relationship", "location", "line1", "line2", "city", "mobile"}) order.put(k, a.getString(k));
        orders.add(order);
        cart(key).clear();
        return ok("Thank you, your order has been placed.").put("order_id", "" + (id + 1)).put("customer_points", "" + points)
                .put("item_count", "" + t.count).put("total", fmt(t.total * rate(cur))).put("currency", cur);
    }

    /** The order's delivery address (the fields ending in suffix, "2" for another address) goes to the customer's address
     * book, unless the same one is there already. */
    private JSONObject saveAddress(String uid, Map<String, String> p, String suffix) throws Exception {
        JSONObject a = o("user_id", num(uid), "name", p.getOrDefault("firstname" + suffix, ""), "relationship", p.getOrDefault("relationship" + suffix, ""),
                "location", p.getOrDefault("location" + suffix, ""), "line1", p.getOrDefault("street_address" + suffix, ""),
                "line2", p.getOrDefault("suburb" + suffix, ""), "city", p.getOrDefault("city" + suffix, ""), "mobile", p.getOrDefault("mobile" + suffix, ""));
        int id = 0;
        for (JSONObject x : addresses) {
            boolean same = x.optInt("user_id") == a.getInt("user_id");
            for (String k : new String[]{"name", "location", "line1", "line2", "city", "mobile"}) same &= x.optString(k).equals(a.getString(k));
            if (same) return x;
            id = Math.max(id, x.getInt("id"));
        }
        addresses.add(a.put("id", id + 1));
        return a;
    }

    private String bucket(JSONObject o) throws Exception {
        String s = o.getString("status");
        if (s.equals("cancelled")) return s;
        LocalDate d = date(o.getString("date"));
        return s.equals("delivered") || (d != null && d.isBefore(LocalDate.now())) ? "past" : "open";
    }

    private String statusLabel(JSONObject o) throws Exception {
        String b = bucket(o);
        return b.equals("open") ? "Processing" : b.equals("past") ? "Delivered" : "Cancelled";
    }

    private JSONObject orderList(Map<String, String> p, String which) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!o.optString("user_id").equals(p.getOrDefault("customer_id", "")) || !bucket(o).equals(which)) continue;
            List<String> names = new ArrayList<>();
            JSONArray items = o.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) names.add(items.getJSONObject(j).getString("name"));
            a.put(o("order_id", "" + o.getInt("id"), "order_name", String.join(", ", names), "date_delivery", o.getString("date")));
        }
        if (a.length() == 0) return fail("You have no " + (which.equals("past") ? "past" : which) + " orders.");
        return ok("").put("orders", a);
    }

    private JSONObject orderDetail(Map<String, String> p) throws Exception {
        JSONObject o = order(p);
        if (o == null) return fail("We could not find this order.");
        String cur = o.getString("currency");
        JSONArray items = o.getJSONArray("items"), a = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            a.put(o("image", abs(it.getString("image")), "name", it.getString("name"), "price1_currency", "AED",
                    "price1", fmt(it.getDouble("price")), "price2_currency", "USD", "price2", fmt(it.getDouble("price") * rate("USD")),
                    "qty", "" + it.getInt("qty")));
        }
        return ok("").put("order_id", "" + o.getInt("id")).put("order_status", statusLabel(o)).put("delivered_to", o.getString("name"))
                .put("date_delivery", o.getString("date")).put("delivery_time", o.optString("time"))
                .put("delivery_address", o.getString("line1") + ", " + o.getString("line2") + ", " + o.getString("city"))
                .put("order_value", money(o.getDouble("total"), cur)).put("gift_message", o.optString("message"))
                .put("rewards", o.optInt("points") + " points").put("products", a)
                .put("delivery_street_addr", o.getString("line1")).put("delivery_suburb_addr", o.getString("line2"))
                .put("delivery_mobile", o.getString("mobile")).put("delivery_address_id", "" + o.getInt("address_id"))
                .put("payment_method", o.getString("payment_method"));
    }

    private JSONObject trackOrder(Map<String, String> p) throws Exception {
        String no = p.getOrDefault("order_id", "").replace("#", "").trim();
        for (JSONObject o : orders)
            if (("" + o.getInt("id")).equals(no))
                return ok("").put("orderdetails", o("order_number", no, "order_status", statusLabel(o),
                        "destination", o.getString("line2") + ", " + o.getString("city"), "delivery_date", o.getString("date")));
        return fail("We could not find order " + no + ".");
    }

    private JSONObject updateOrder(Map<String, String> p) throws Exception {
        JSONObject o = order(p);
        if (o == null) return fail("We could not find this order.");
        if (!bucket(o).equals("open")) return fail("Only open orders can be changed.");
        if ("cancel".equals(p.get("select_key"))) {
            o.put("status", "cancelled");
            JSONObject u = user(o.optString("user_id"));
            if (u != null) u.put("points", Math.max(0, u.optInt("points") - o.optInt("points")));
            return ok("Your order has been cancelled.");
        }
        if (!"edit".equals(p.get("select_key"))) return fail("Unknown change.");
        LocalDate d = date(p.get("date_delivery"));
        String why = dateProblem(d);
        if (why != null) return fail(why);
        o.put("date", d.toString()).put("name", p.getOrDefault("delivery_name", o.getString("name")))
                .put("line1", p.getOrDefault("delivery_street_address", o.getString("line1")))
                .put("line2", p.getOrDefault("delivery_suburb", o.getString("line2")))
                .put("mobile", p.getOrDefault("delivery_mobile", o.getString("mobile")))
                .put("message", p.getOrDefault("orders_card_message", o.optString("message")));
        return ok("Your order has been updated.");
    }

    private JSONObject order(Map<String, String> p) throws Exception {
        for (JSONObject o : orders)
            if (("" + o.getInt("id")).equals(p.getOrDefault("order_id", "").trim()) && o.optString("user_id").equals(p.getOrDefault("customer_id", "")))
                return o;
        return null;
    }

    // ---------------------------------------------------------------- address book

    private JSONObject savedAddresses(Map<String, String> p) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject x : addressesOf(p.getOrDefault("customer_id", "")))
            a.put(o("address_book_id", "" + x.getInt("id"), "recipient_name", x.getString("name"), "location_type", x.getString("location"),
                    "relationship", x.getString("relationship"), "address_line1", x.getString("line1"), "address_line2", x.getString("line2"),
                    "city", x.getString("city"), "mobile_number", x.getString("mobile"), "country_name", settings.getString("country_name"),
                    "postcode", "", "telephone", ""));
        if (a.length() == 0) return fail("No saved addresses.");
        return ok("").put("customerAddresses", a);
    }

    private JSONObject updateAddress(Map<String, String> p) throws Exception {
        for (JSONObject x : addressesOf(p.getOrDefault("customer_id", "")))
            if (("" + x.getInt("id")).equals(p.get("address_book_id"))) {
                x.put("name", p.getOrDefault("first_name", x.getString("name")))
                        .put("line1", p.getOrDefault("street_address1", x.getString("line1")))
                        .put("line2", p.getOrDefault("street_address2", x.getString("line2")))
                        .put("city", p.getOrDefault("city", x.getString("city"))).put("mobile", p.getOrDefault("mobile", x.getString("mobile")))
                        .put("location", p.getOrDefault("location_type", x.getString("location")));
                return ok("Your address has been updated.");
            }
        return fail("We could not find this address.");
    }

    private List<JSONObject> addressesOf(String uid) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : addresses) if (("" + x.optInt("user_id")).equals(uid)) r.add(x);
        return r;
    }

    private JSONObject address(int id) throws Exception {
        for (JSONObject x : addresses) if (x.getInt("id") == id) return x;
        return new JSONObject();
    }

    // ---------------------------------------------------------------- dates

    /** Why nobody can have a delivery on d (none, past or a closed day), or null. */
    private String dateProblem(LocalDate d) throws Exception {
        if (d == null) return "Please choose a delivery date.";
        if (d.isBefore(LocalDate.now())) return "Please choose a delivery date from today onwards.";
        return closedReason(d);
    }

    private String closedReason(LocalDate d) throws Exception {
        JSONObject c = onDate(d, "closed_dates");
        return c == null ? null : c.getString("reason");
    }

    private JSONObject special(LocalDate d) throws Exception {
        return d == null ? null : onDate(d, "special_dates");
    }

    private JSONObject onDate(LocalDate d, String list) throws Exception {
        String md = String.format(Locale.ROOT, "%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
        for (JSONObject x : list(seed, list)) if (x.getString("date").equals(md) || x.getString("date").equals(d.toString())) return x;
        return null;
    }

    /** Why pr cannot go into the cart (for the date, if given), or null. */
    private String unavailable(JSONObject pr, LocalDate d) throws Exception {
        if (pr.optBoolean("sold_out")) return pr.optString("popup_text");
        JSONObject sp = special(d);
        return sp != null && !inCat(pr, sp.getInt("cid")) ? sp.getString("reason") : null;
    }

    /** The first delivery date that a product or size can be ready by, after its "prep_hours". */
    private static LocalDate readyFrom(JSONObject item) {
        return LocalDate.now().plusDays((item.optInt("prep_hours") + 23) / 24);
    }

    /** Dates come as year-month-day (months and days with or without a leading zero), or day-month-year. */
    static LocalDate date(String s) {
        try {
            String[] x = s.trim().split("[-/]");
            int a = Integer.parseInt(x[0]), b = Integer.parseInt(x[1]), c = Integer.parseInt(x[2]);
            return a > 31 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private List<Line> cart(String key) {
        return carts.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static String key(Map<String, String> p) {
        return ("1".equals(p.get("customer_type")) ? "1" : "0") + ":" + p.getOrDefault("customer_id", "");
    }

    private static Line find(List<Line> cart, String pid) {
        for (Line l : cart) if (l.pid.equals(pid)) return l;
        return null;
    }

    private static int count(List<Line> cart) {
        int n = 0;
        for (Line l : cart) n += l.qty;
        return n;
    }

    private JSONObject user(String id) throws Exception {
        for (JSONObject u : users) if (("" + u.getInt("id")).equals(id)) return u;
        return null;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users) if (u.optString("email").equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private static String name(JSONObject u) {
        return u.optString("first_name").isEmpty() ? u.optString("email") : u.optString("first_name");
    }

    private double pointsValue(JSONObject u) throws Exception {
        return u == null ? 0 : u.optInt("points") * settings.getDouble("aed_per_100_points") / 100;
    }

    private JSONObject city(String name) throws Exception {
        for (JSONObject c : list(seed, "cities")) if (c.getString("name").equalsIgnoreCase(name == null ? "" : name.trim())) return c;
        return null;
    }

    private boolean inCat(JSONObject pr, int cid) throws Exception {
        for (int c : ints(pr.getJSONArray("cats")))
            for (JSONObject cat = categories.get(c); cat != null; cat = categories.get(cat.optInt("parent", -1)))
                if (cat.getInt("id") == cid) return true;
        return false;
    }

    private List<JSONObject> inCategory(int cid) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject pr : products.values()) if (inCat(pr, cid)) r.add(pr);
        return r;
    }

    private double price(JSONObject pr) {
        JSONArray s = pr.optJSONArray("sizes");
        return s != null ? s.optJSONObject(0).optDouble("price") : pr.optDouble("price");
    }

    private static String image(JSONObject pr) throws Exception {
        return pr.getJSONArray("images").getString(0);
    }

    private int vatPercent() throws Exception {
        return settings.getInt("vat_percent");
    }

    private double rate(String cur) throws Exception {
        return settings.getJSONObject("rates").optDouble(cur, 1);
    }

    private String cur(Map<String, String> p) throws Exception {
        String c = p.getOrDefault("cur", "AED").trim().toUpperCase(Locale.ROOT);
        return settings.getJSONObject("rates").has(c) ? c : "AED";
    }

    /** A price in AED shown in currency cur, e.g. "AED 150.00" or "USD 40.85". */
    private String money(double aed, String cur) throws Exception {
        return cur + " " + fmt(aed * rate(cur));
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String plain(double v) {
        return v == Math.floor(v) ? "" + (long) v : fmt(v);
    }

    private String abs(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<Integer> idList(String s) {
        List<Integer> r = new ArrayList<>();
        for (String x : (s == null ? "" : s).split(",")) if (num(x) != 0) r.add(num(x));
        return r;
    }

    private static List<Integer> ints(JSONArray a) throws Exception {
        List<Integer> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getInt(i));
        return r;
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getString(i));
        return r;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONObject ok(String msg) {
        return o("result", "true", "response", msg);
    }

    static JSONObject fail(String msg) {
        return o("result", "false", "response", msg);
    }
}
