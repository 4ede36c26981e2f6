/*
 * Shows one product fetched from the server and lets the user pick a size, a vase, a cake flavor
 * and a delivery date before adding it to the cart. onCreateView reads the arguments, binds the
 * views and calls getProduct, whose response handler clears and refills the shared lists (slider
 * images, sizes, vases, flavors) and rebuilds both grid adapters. The adapters report taps back
 * through actionPerformed, which moves the selection flag and refreshes the price and the carousel
 * from the same sliderImages list that setSlider reads. The add-to-cart click turns the current
 * selections into a cart JSON string, and sendData posts it and then opens DiscountFragment.
 */
package com.caldedex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.CustomDatePicker;
import com.caldedex.adapters.ProductSizeAdapter;
import com.caldedex.adapters.ProductVASAdapter;
import com.caldedex.classes.ConfirmDialog;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.classes.WheelView;
import com.caldedex.interfaces.DialogCommunicator;
import com.caldedex.interfaces.ProductSizeCommunicator;
import com.caldedex.models.CustomDatePickerModal;
import com.caldedex.models.ProductSizeModel;
import com.caldedex.models.VaseModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

/**
 * Implements ProductSizeCommunicator so that both the size adapter and the vase adapter send their
 * taps to actionPerformed, and View.OnClickListener so that one onClick serves the info header,
 * flavor row, date field and add-to-cart button.
 */
public class ProductDetailFragment extends Fragment implements ProductSizeCommunicator, View.OnClickListener {


    Toolbar mainToolbar;
    RecyclerView recyclerView_box, recyclerView_box_vas;
    ProductSizeAdapter adapterProductSize;
    ProductVASAdapter adapterProductVAS;
    TextView pd_tv_name, pd_tv_price, pd_tv_vat_desc, pd_ai_tv_product_details, pd_ai_tv_ship_info, pd_ai_tv_sub_policy,
            title_sizes, pd_tv_flavor_name, pd_tv_serving_size;

    LinearLayout pd_ll_aditional_info, pd_ai_ll_prod_info, pd_ai_ll_ship_info, pd_ai_ll_sub_policy, pd_ai_ll_content,
            pd_ll_layout_content, pd_ll_add_to_cart, pd_ll_product_options_1, pd_ll_product_options_2,
            linear_layout_bottom, layout_vas;

    NestedScrollView scrollview;

    ImageView pd_img_arrow;

    CarouselView carouselView;

    ProgressBar progress;
    /**
     * ID is the product id sent as "pid". IMAGE_FLAG holds the response's gallery_flag.
     * IS_THEME_CAKE is 1 when the response lists theme flavors. SELECTED_FLAVOR_ID of 0 means that
     * no flavor is chosen.
     */
    int ID = 0, backId = 0, FlagForView = 0, IMAGE_FLAG = 0, IS_THEME_CAKE = 0, SELECTED_FLAVOR_ID = 0;
    /**
     * VEL_POP_MESSAGE, IS_ADD_TO_CART_AVAILABLE and VEL_POP_CAT_ID are overwritten by each product
     * response. Add-to-cart and showPopUp read them later.
     */
    private String VEL_POP_MESSAGE = "";
    private boolean IS_ADD_TO_CART_AVAILABLE = true;
    private int VEL_POP_CAT_ID = 0;

    boolean homeFlag = false;
    boolean flag = false;

    /**
     * Raw JSON text of the response's finishing_items array. It is passed unchanged to
     * DiscountFragment as "finishingTouch".
     */
    String JSON_ARRAY_OF_FINISHING_TOUCH = "";

    String NAME = "";

    /**
     * These lists are filled by getProduct and shared with the adapters, the flavor wheel and the
     * carousel. flavor_list and flavor_id are parallel, so a name and its id sit at the same
     * index.
     */
    List<ProductSizeModel> sizeList = new ArrayList<>();
    List<VaseModel> vasList = new ArrayList<>();
    List<Integer> flavor_id = new ArrayList<>();
    final List<String> flavor_list = new ArrayList<>();
    List<String> sliderImages = new ArrayList<>();

    /**
     * When true, and neither homeFlag nor flag is set, handleBack returns to AlgoleaSearchFragment
     * instead of the product list.
     */
    private boolean back_to_search = false;

    private String ProductCode = "";




    /**
     * Passes no arguments, so the reads in onCreateView land in their catch blocks and ID stays 0
     * unless setArguments is called before the view is created.
     */
    public static ProductDetailFragment newInstance() {
        return new ProductDetailFragment();
    }

    public ProductDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_product_detail,
                container, false);
        // getInt("id") returns 0 when the key is absent. If there is no argument bundle, the first
        // call throws and every field keeps its declared default.
        try {
            ID = getArguments().getInt("id");
            backId = getArguments().getInt("backId", -1);
            NAME = getArguments().getString("name", "");
            homeFlag = getArguments().getBoolean("HomeFlag", false);
            flag = getArguments().getBoolean("flag", false);
            FlagForView = getArguments().getInt("flagForView", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This read sits in its own try so that it is attempted even when an earlier read in the
        // block above has thrown.
        try
        {
            back_to_search = getArguments().getBoolean("back_to_search");
        }
        catch (Exception e)
        {

        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false,
                new ToolbarActionListener() {
                    // Runs when MainActivity installs the product toolbar. The toolbar is kept in
                    // mainToolbar because the product response later writes the product name into
                    // its title.
                    @Override
                    public void actionPerformed(Toolbar toolbar) {
                        mainToolbar = toolbar;
                        try {
                            ((TextView) mainToolbar.findViewById(R.id.toolbar_title))
                                    .setText(NAME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((LinearLayout) mainToolbar.findViewById(R.id.linereview_Back)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleBack();
                            }
                        });
                    }
                });

        // Binds the views. This must come before the carousel, tv_date and listener calls below,
        // which would otherwise act on null fields.
        findViewById(v);

        carouselView.stopCarousel();

        // The delivery date stored in Prefs is shown and also sent with the first request. Passing
        // true as isFirstTime suppresses the is_show_popup dialog on this load.
        String dd = new Prefs(getActivity()).getDeliveryDate();
        if (!dd.isEmpty())
            tv_date.setText(dd);


        getProduct(dd, true);

        pd_ll_aditional_info.setOnClickListener(this);

        pd_ll_add_to_cart.setOnClickListener(this);
        pd_ll_product_options_2.setOnClickListener(this);
        tv_date.setOnClickListener(this);

        return v;
    }

    /**
     * Picks where Back goes. homeFlag returns home. Otherwise flag leads to VideosFragment,
     * back_to_search leads to the search fragment, and any other case rebuilds FragmentProduct
     * with the backId and flagForView that this fragment received. Any exception falls back to a
     * plain backTO.
     */
    public void handleBack() {
        try {

            if (homeFlag) {
                ((MainActivity) getActivity()).backTO(getActivity());
            } else {
                Log.e("__DATA__", "" + flag);
                Fragment fragment = null;
                if (flag)
                    fragment = new VideosFragment();
                else if(back_to_search)
                    fragment = new AlgoleaSearchFragment();
                else {
                    fragment = new FragmentProduct();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", backId);
                    bundle.putInt("flagForView", FlagForView);
                    Log.e("__DATA__", "" + backId);
                    fragment.setArguments(bundle);
                }

                // Only the rebuilt product list is opened with changeFragment after its tag is
                // updated. Every other target goes through backTO with the fragment.
                if (fragment instanceof FragmentProduct) {
                    ((MainActivity) getActivity()).updateTag("FragmentProduct");
                    ((MainActivity) getActivity()).changeFragment(fragment);
                } else {
                    ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                }
            }
        } catch (Exception e) {
            ((MainActivity) getActivity()).backTO(getActivity());
        }
    }

    /**
     * Looks up every view field from the inflated layout. Several of the ids must exist in
     * fragment_product_detail, or later calls on those fields throw.
     */
    private void findViewById(View v) {
        carouselView = (CarouselView) v.findViewById(R.id.carouselView);
        recyclerView_box = (RecyclerView) v.findViewById(R.id.recyclerView_box);
        recyclerView_box_vas = (RecyclerView) v.findViewById(R.id.recyclerView_box_vas);

        layout_vas = (LinearLayout) v.findViewById(R.id.layout_vas);

        pd_tv_name = (TextView) v.findViewById(R.id.pd_tv_name);
        pd_tv_price = (TextView) v.findViewById(R.id.pd_tv_price);
        pd_tv_vat_desc = (TextView) v.findViewById(R.id.pd_tv_vat_desc);
        pd_ll_aditional_info = (LinearLayout) v.findViewById(R.id.pd_ll_aditional_info);
        pd_img_arrow = (ImageView) v.findViewById(R.id.pd_img_arrow);
        pd_ai_ll_prod_info = (LinearLayout) v.findViewById(R.id.pd_ai_ll_prod_info);
        pd_ai_ll_ship_info = (LinearLayout) v.findViewById(R.id.pd_ai_ll_ship_info);
        pd_ai_ll_sub_policy = (LinearLayout) v.findViewById(R.id.pd_ai_ll_sub_policy);
        pd_ai_tv_product_details = (TextView) v.findViewById(R.id.pd_ai_tv_product_details);
        pd_ai_tv_ship_info = (TextView) v.findViewById(R.id.pd_ai_tv_ship_info);
        pd_ai_tv_sub_policy = (TextView) v.findViewById(R.id.pd_ai_tv_sub_policy);
        pd_ai_ll_content = (LinearLayout) v.findViewById(R.id.pd_ai_ll_content);
        scrollview = (NestedScrollView) v.findViewById(R.id.scrollview);
        pd_ll_layout_content = (LinearLayout) v.findViewById(R.id.pd_ll_layout_content);
        pd_ll_add_to_cart = (LinearLayout) v.findViewById(R.id.pd_ll_add_to_cart);
        pd_ll_product_options_1 = (LinearLayout) v.findViewById(R.id.pd_ll_product_options_1);
        pd_ll_product_options_2 = (LinearLayout) v.findViewById(R.id.pd_ll_product_options_2);
        pd_tv_flavor_name = (TextView) v.findViewById(R.id.pd_tv_flavor_name);
        pd_tv_serving_size = (TextView) v.findViewById(R.id.pd_tv_serving_size);
        title_sizes = v.findViewById(R.id.title_sizes);
        progress = (ProgressBar) v.findViewById(R.id.progress);
        linear_layout_bottom = v.findViewById(R.id.linear_layout_bottom);
        tv_date = v.findViewById(R.id.tv_date);

    }

    /**
     * Shows the delivery date as year-month-day text. It is read back when the date picker opens
     * and again when a cart entry is built.
     */
    private TextView tv_date;


    /**
     * Opens a bottom dialog with one row for each month from January 2017 to December 2050,
     * scrolls to the stored or current month, and on confirm stores the chosen date and reloads
     * the product for it.
     */
    public void bottomSheetDatePicker() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Button selector = view.findViewById(R.id.date_selector);

        List<CustomDatePickerModal> datasource = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int curr_yy = calendar.get(Calendar.YEAR);
        int curr_mm = calendar.get(Calendar.MONTH) + 1;
        int curr_dd = calendar.get(Calendar.DAY_OF_MONTH);

        int selected_yy = 0, selected_mm = 0, selected_dd = 0;
        // Reads tv_date as "yyyy-mm-dd". Empty or malformed text makes the parse throw and leaves
        // the zeros, and no loop year is 0, so zeros never match.
        try {
            String[] data = tv_date.getText().toString().split("-");
            selected_yy = Integer.parseInt(data[0]);
            selected_mm = Integer.parseInt(data[1]);
            selected_dd = Integer.parseInt(data[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String selected_date = tv_date.getText().toString();
        int position = 0;

        int counter = 0;

        // counter is the zero-based row index, so January 2017 is 0 and each later month adds 1.
        // This makes 408 rows in total.
        for (int yy = 2017; yy <= 2050; yy++) {
            for (int mm = 0; mm <= 11; mm++) {
                Log.d("__DATA__", "MONTH : SELECTED" + selected_mm + "-" + selected_yy + " >>  MONTH : "
                        + curr_yy + "-" + curr_mm + " >>  MM : " + mm + "-" + yy);
                // Both tests end with position equal to the index of the row whose zero-based mm
                // equals the one-based current month. For March 2024, curr_mm is 3: row mm=2 has
                // counter 86 and sets position 87, and row mm=3 also sets 87. The scroll below
                // then uses 86, which is the March 2024 row.
                if ((curr_mm - 1 == mm) && (yy == curr_yy)) {
                    position = counter + 1;
                }
                if (curr_mm == mm && curr_yy == yy) {
                    position = counter;
                }

                // A stored date overrides the current month in the same way. For "2024-05-10",
                // selected_mm is 5, so position becomes the index of row mm=5, and position - 1
                // shows row mm=4 of 2024.
                if (!selected_date.isEmpty()) {
                    if ((selected_yy == yy)) {
                        if ((selected_mm == mm)) {
                            Log.d("__DATA__", "INSIDE SELECTED : " + counter);
                            position = counter;
                        }
                    }
                }

                // Every row receives the stored date text, so the adapter can mark the selected
                // day itself.
                datasource.add(new CustomDatePickerModal(CustomDatePickerModal.getNumberOfDays(mm, yy), mm, yy, selected_date));

                counter++;
            }
        }

        CustomDatePicker adapter = new CustomDatePicker(getActivity(), datasource);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        Log.d("__DATA__", "POSITION IS " + position);
        // Subtracts one to pair with the row indices set above. When position is 0 and no month
        // matched, this asks for row -1.
        recyclerView.scrollToPosition(position - 1);

        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same adapter date goes into the text field, into Prefs for later sessions,
                // and into a reload with isFirstTime false, so the server's is_show_popup dialog
                // may appear.
                tv_date.setText(adapter.getSelectedDate());
                new Prefs(getActivity()).setDeliveryDate(adapter.getSelectedDate());

                getProduct(adapter.getSelectedDate(), false);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls only request a collection, and the runtime is free to ignore them.
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Posts a product detail request with pid, the currency symbol and, when set, the delivery
     * date. The asynchronous handler then rebuilds every list and view. Any missing required key
     * throws into the single catch at the end, which leaves every later view as it was.
     */
    public void getProduct(String dd, final boolean isFirstTime) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", Network.M_PRODUCT_DETAIL);
        params.put("pid", "" + ID);
        if (!dd.isEmpty())
            params.put("delivery_date", dd);
        Log.d("__DATA__", "ID : " + ID);
        params.put("cur", new Prefs(getActivity()).getCurrencySymbol());
        Log.d("__DATA__", "CURR : " + new Prefs(getActivity()).getCurrencySymbol());

        new Network(getActivity()).execute(params, new VResponse() {

            @Override
            public void output(String respo) {
                Log.d("__DATA__", respo);
                try {
                    // The lists are cleared first so that a reload, for example after a date
                    // change, replaces the old data instead of adding to it.
                    sliderImages.clear();
                    sliderImages.clear();
                    flavor_list.clear();
                    flavor_id.clear();
                    sizeList.clear();
                    vasList.clear();

                    JSONObject jobb = new JSONObject(respo);

                    // getString and getBoolean throw when a key is missing. These two keys are
                    // therefore required for the rest of the response to be applied.
                    VEL_POP_MESSAGE = jobb.getString("valentine_popup_text");
                    IS_ADD_TO_CART_AVAILABLE = jobb.getBoolean("is_add_to_cart_allowed");

                    try {
                        // optInt returns 0 when the key is absent, so showPopUp then opens the
                        // list for category id 0.
                        VEL_POP_CAT_ID = jobb.optInt("valentine_popup_cid");
                        Log.d("__TG__", "POP ID : " + VEL_POP_CAT_ID);
                    } catch (Exception e) {

                    }

                    // The server's date popup shows only on a reload caused by the user picking a
                    // non-empty date, never on the first load.
                    try {
                        if (!isFirstTime) {
                            if (!dd.isEmpty()) {
                                if (jobb.getBoolean("is_show_popup")) {
                                    CustomDialog cd = new CustomDialog(getActivity());
                                    cd.setTitle(getResources().getString(R.string.app_name));
                                    cd.setMessage(jobb.getString("popup_text"));
                                    cd.show();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (jobb.getBoolean("is_show_valentine_popup"))
                        showPopUp(VEL_POP_MESSAGE);



                    // Both gallery_flag and selectedSizeIndex arrive as strings and are parsed to
                    // ints. A non-numeric value throws and skips the rest of the handler.
                    JSON_ARRAY_OF_FINISHING_TOUCH = jobb.getJSONArray("finishing_items").toString();

                    int selected_index = Integer.parseInt(jobb.getString("selectedSizeIndex"));

                    IMAGE_FLAG = Integer.parseInt(jobb.getString("gallery_flag"));

                    // With gallery_flag 0 the carousel shows the product-wide gallery. With 1 it
                    // is filled later from the selected size's own images, and the setSlider call
                    // below then runs with an empty list.
                    if (IMAGE_FLAG == 0) {
                        JSONArray jsonArrayImages = jobb.getJSONArray("p_image_gallery");
                        int len = jsonArrayImages.length();

                        for (int x = 0; x < len; x++) {
                            String image_url = jsonArrayImages.getString(x);
                            if (!image_url.isEmpty())
                                sliderImages.add(image_url);
                        }
                        // The indicator is hidden for a single image. The count uses the raw array
                        // length, which includes any empty URLs skipped above.
                        if (len == 1) {
                            carouselView.setIndicatorVisibility(View.GONE);
                        } else {
                            carouselView.setIndicatorVisibility(View.VISIBLE);
                        }

                    }

                    setSlider();

                    pd_tv_name.setText(jobb.getString("p_name"));
                    ((TextView) mainToolbar.findViewById(R.id.toolbar_title)).setText(jobb.getString("p_name"));

                    // optString yields an empty string when the key is absent, which hides the
                    // serving size row.
                    String appServingSize = jobb.optString("servingSize");

                    if (appServingSize == null || appServingSize.isEmpty()) {
                        pd_tv_serving_size.setVisibility(View.GONE);
                    } else {
                        pd_tv_serving_size.setVisibility(View.VISIBLE);
                        pd_tv_serving_size.setText(appServingSize);
                    }

                    // Each p_items entry becomes one size tile. The first entry sets the price
                    // label, and the entry at selectedSizeIndex overwrites it and is flagged as
                    // selected. With index 2, for example, item 2's vase_price ends up shown.
                    JSONArray jsonArray = jobb.getJSONArray("p_items");



                    for (int x = 0; x < jsonArray.length(); x++) {


                        JSONObject job = jsonArray.getJSONObject(x);
                        if (x == 0) {
                            pd_tv_price.setText(job.getString("vase_price"));
                            pd_tv_vat_desc.setText(jobb.optString("price_include_vat_label"));
                        }
                        boolean is_selected = false;
                        if (selected_index == x) {
                            pd_tv_price.setText(job.getString("vase_price"));
                            pd_tv_vat_desc.setText(jobb.optString("price_include_vat_label"));
                            is_selected = true;
                        }
                        ProductSizeModel model = null;

                        // Sizes that carry their own gallery are built with an image list, so that
                        // actionPerformed can swap the carousel to it when the size is tapped.
                        if (job.optJSONArray("p_gallery_images") != null) {
                            JSONArray jsonArrayImages = job.getJSONArray("p_gallery_images");

                            List<String> images = new ArrayList<>();

                            if (IMAGE_FLAG == 1) {
                                if (selected_index == x) {
                                    int len = jsonArrayImages.length();
                                    for (int y = 0; y < len; y++) {
                                        String image_url = jsonArrayImages.getString(y);
                                        if (!image_url.isEmpty())
                                            sliderImages.add(image_url);
                                        // An empty URL is kept out of the slider but is still
                                        // added to the model's image list.
                                        images.add(image_url);
                                    }
                                    if (len == 1) {
                                        carouselView.setIndicatorVisibility(View.GONE);
                                    } else {
                                        carouselView.setIndicatorVisibility(View.VISIBLE);
                                    }

                                    setSlider();

                                } else {
                                    int len = jsonArrayImages.length();
                                    for (int y = 0; y < len; y++) {
                                        String image_url = jsonArrayImages.getString(y);
                                        images.add(image_url);
                                    }
                                }
                            } else {
                                int len = jsonArrayImages.length();
                                for (int y = 0; y < len; y++) {
                                    String image_url = jsonArrayImages.getString(y);
                                    images.add(image_url);
                                }
                            }

                            // product_new_id must be numeric text, otherwise parseInt throws and
                            // the rest of the response is skipped.
                            model = new ProductSizeModel(job.optString("options_id"),
                                    job.optString("options_value_id"),
                                    job.getString("vase_name"),
                                    job.getString("vase_price"),
                                    job.getString("stems"),
                                    Integer.parseInt(job.getString("product_new_id")),
                                    images,
                                    is_selected);

                        } else
                            model = new ProductSizeModel(job.optString("options_id"),
                                    job.optString("options_value_id"),
                                    job.getString("vase_name"),
                                    job.getString("vase_price"),
                                    job.getString("stems"),
                                    Integer.parseInt(job.getString("product_new_id")),
                                    is_selected);

                        sizeList.add(model);
                    }

                    // A new adapter is built on every response, so add-to-cart always reads the
                    // latest selections.
                    recyclerView_box.setHasFixedSize(true);
                    recyclerView_box.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    adapterProductSize = new ProductSizeAdapter(getActivity(), sizeList, ProductDetailFragment.this);
                    recyclerView_box.setAdapter(adapterProductSize);


                    // An empty p_vases array hides the vase section. Otherwise the first vase
                    // starts selected.
                    JSONArray jsonArray2 = jobb.getJSONArray("p_vases");

                    if (jsonArray2.length() == 0)
                        layout_vas.setVisibility(View.GONE);
                    else
                        layout_vas.setVisibility(View.VISIBLE);

                    for (int x = 0; x < jsonArray2.length(); x++) {


                        JSONObject job = jsonArray2.getJSONObject(x);

                        boolean isSelected = false;
                        if (x == 0)
                            isSelected = true;

                        VaseModel model = new VaseModel(
                                job.getString("options_id"),
                                job.getString("options_value_id"),
                                job.getString("vase_name"),
                                job.getString("vase_imgurl"),
                                job.getString("vase_price"),
                                isSelected);
                        vasList.add(model);
                    }

                    recyclerView_box_vas.setHasFixedSize(true);
                    recyclerView_box_vas.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    adapterProductVAS = new ProductVASAdapter(getActivity(), vasList, ProductDetailFragment.this);
                    recyclerView_box_vas.setAdapter(adapterProductVAS);

                    // Html.fromHtml with a mode exists only from API 24, so older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        pd_ai_tv_sub_policy.setText(Html.fromHtml(getResources().getString(R.string.pd_sub_policy), FROM_HTML_MODE_LEGACY));
                    else
                        pd_ai_tv_sub_policy.setText(Html.fromHtml(getResources().getString(R.string.pd_sub_policy)));


                    String ship_msg = getResources().getString(R.string.pd_ship);

                    // Any theme flavor in the response marks the product as a theme cake, which
                    // switches add-to-cart to flavor-based ids.
                    JSONArray jsonArray1 = jobb.getJSONArray("theme_flavors");

                    IS_THEME_CAKE = (jsonArray1.length() == 0) ? 0 : 1;

                    // Only for these three product ids, the shipping text becomes pd_ship_message,
                    // followed by a blank line and pd_ship_message_1 when that is not empty. All
                    // other products show pd_ship.
                    if (ID == 38768 || ID == 38897 || ID == 38898) {
                        ship_msg = getResources().getString(R.string.pd_ship_message_1);
                        if (ID == 38649 || ID == 38650 || ID == 38651 || ID == 38768 || ID == 38769 || ID == 38898 || ID == 38897 || IS_THEME_CAKE == 1) {
                            ship_msg = getResources().getString(R.string.pd_ship_message) + (ship_msg.length() > 0 ? ("\n\n" + ship_msg) : "");
                        } else if (ship_msg.length() > 0) {
                            ship_msg = getResources().getString(R.string.pd_ship) + "\n\n" + ship_msg;
                        }
                    }

                    pd_ai_tv_ship_info.setText(ship_msg);

                    // The first flavor becomes the default selection, so SELECTED_FLAVOR_ID is
                    // non-zero whenever flavors exist. The details text uses the chocolate
                    // template formatted with ID.
                    if (jsonArray1.length() > 0) {
                        for (int x = 0; x < jsonArray1.length(); x++) {
                            JSONObject job = jsonArray1.getJSONObject(x);
                            flavor_list.add(job.getString("name"));
                            flavor_id.add(Integer.parseInt(job.getString("id")));
                        }

                        SELECTED_FLAVOR_ID = flavor_id.get(0);
                        pd_tv_flavor_name.setText(flavor_list.get(0));


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(R.string.pd_product_detail_chocolate, "" + ID), FROM_HTML_MODE_LEGACY));
                        else
                            pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(R.string.pd_product_detail_chocolate, "" + ID)));

                    } else {
                        // Replaces the two-character sequence backslash-t, not a tab character,
                        // and then prefixes the product code before the HTML is rendered.
                        String str = jobb.getString("p_desc").replace("\\t", " ");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            pd_ai_tv_product_details.setText(Html.fromHtml("Product Code: " + ID + "<br /><br />" + str, FROM_HTML_MODE_LEGACY));
                        else
                            pd_ai_tv_product_details.setText(Html.fromHtml("Product Code: " + ID + "<br /><br />" + str));
                    }

                    if (IS_THEME_CAKE == 1)
                        pd_ll_product_options_2.setVisibility(View.VISIBLE);
                    else
                        pd_ll_product_options_2.setVisibility(View.GONE);

                    // The options row is shown here when there are sizes, but it is never hidden
                    // again.
                    if (jsonArray.length() != 0)
                        pd_ll_product_options_1.setVisibility(View.VISIBLE);


                    // A single size leaves nothing to choose, so the size title and grid are
                    // hidden; a later response with several sizes shows them again.
                    if (sizeList.size() == 1) {
                        title_sizes.setVisibility(View.GONE);
                        recyclerView_box.setVisibility(View.GONE);
                    } else {
                        title_sizes.setVisibility(View.VISIBLE);
                        recyclerView_box.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * Handles taps from both grid adapters. object[0] picks the adapter kind (0 for sizes, 1 for
     * vases), object[1] is the item count, object[2] the tapped position and object[3] the
     * adapter. Exactly one item ends up selected.
     */
    @Override
    public void actionPerformed(Object... object) {
        if (Integer.parseInt("" + object[0]) == 0) {
            int size = Integer.parseInt("" + object[1]);
            int pos = Integer.parseInt("" + object[2]);


            ProductSizeAdapter p = (ProductSizeAdapter) object[3];
            // Only a size tap changes the price label. For the tapped position it shows that
            // size's price.
            for (int x = 0; x < size; x++) {
                ProductSizeModel model = p.getItem(x);
                if (pos == x) {
                    model.setSelected(true);
                    pd_tv_price.setText(model.getPrice());
                } else {
                    model.setSelected(false);
                }
            }

            ProductSizeModel model = p.getItem(pos);

            Log.d("__DATA__", "IsImages : " + model.isImageList());
            Log.d("__DATA__", "Size : " + model.getImageUrls().size());

            // A size with its own images replaces the carousel contents. Otherwise setSlider
            // rebuilds the pages from the images already there.
            if (model.isImageList()) {
                List<String> images = model.getImageUrls();

                sliderImages.clear();
                for (int x = 0; x < images.size(); x++) {
                    sliderImages.add(images.get(x));
                }
                if (images.size() == 1) {
                    carouselView.setIndicatorVisibility(View.GONE);
                } else {
                    carouselView.setIndicatorVisibility(View.VISIBLE);
                }
            }

            setSlider();

            p.notifyDataSetChanged();
        } else if (Integer.parseInt("" + object[0]) == 1) {
            // A vase tap only moves the selection flag. The price and images stay as they are.
            int size = Integer.parseInt("" + object[1]);
            int pos = Integer.parseInt("" + object[2]);

            ProductVASAdapter p = (ProductVASAdapter) object[3];
            for (int x = 0; x < size; x++) {
                VaseModel model = p.getItem(x);
                if (pos == x) {
                    model.setSelected(true);
                } else {
                    model.setSelected(false);
                }
            }

            p.notifyDataSetChanged();
        }
        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes clicks from the four views registered in onCreateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pd_ll_aditional_info:
                // Toggles the additional info block and turns the arrow to match. When opening,
                // the scroll is posted 100 ms later so that the newly visible content has been
                // laid out and has a height to scroll to.
                if (pd_ai_ll_content.getVisibility() == View.VISIBLE) {
                    pd_img_arrow.setRotation(0);
                    pd_ai_ll_content.setVisibility(View.GONE);
                } else {
                    pd_img_arrow.setRotation(180);
                    pd_ai_ll_content.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.smoothScrollTo(0, pd_ll_layout_content.getHeight());
                        }
                    }, 100);

                }
                break;
            case R.id.pd_ll_product_options_2:
                bottomSheet();
                break;

            case R.id.tv_date:
                bottomSheetDatePicker();
                break;


            case R.id.pd_ll_add_to_cart:
                // When the server disallows adding to cart, the promotional dialog is shown
                // instead and nothing is sent.
                if (!IS_ADD_TO_CART_AVAILABLE) {
                    showPopUp(VEL_POP_MESSAGE);
                    return;
                }
                // Nothing is added until a product response has built the size and vase lists.
                if (adapterProductSize == null || adapterProductVAS == null)
                    return;
                // Builds product_ids from the current selections. For a theme cake with ID 100 and
                // flavor 7 it is "100{6}7". Otherwise it is the selected size's getSelectedVasId,
                // then "{option}value" for the size, then the same for the vase, for example
                // "501{3}12{4}9".
                Prefs prefs = new Prefs(getActivity());
                String customer_id = prefs.getUID();
                String customer_type = prefs.getCustomerType();
                String product_ids = "" + ID;

                String option_item_id = "";
                String option_item_value_id = "";
                String option_vase_id = "";
                String option_vase_value_id = "";

                // The flavor check shows a dialog and returns before any request is sent. Flavor
                // data always uses option id "6".
                if (IS_THEME_CAKE == 1) {
                    if (SELECTED_FLAVOR_ID == 0) {
                        CustomDialog cd = new CustomDialog(getActivity());
                        cd.setTitle(getResources().getString(R.string.dialog_title));
                        cd.setMessage("Please Select Flavor");
                        cd.show();
                        return;
                    } else {
                        option_item_id = "6";
                        option_item_value_id = "" + SELECTED_FLAVOR_ID;

                        product_ids = product_ids + "{6}" + option_item_value_id;

                    }
                } else {

                    // If no size is selected, product_ids stays as the plain ID. A size with an
                    // empty option id contributes only its getSelectedVasId.
                    if (adapterProductSize.getItemCount() != 0) {

                        ProductSizeModel model = adapterProductSize.getSelectedSize();
                        if (model != null) {
                            option_item_id = model.getOptionId();
                            option_item_value_id = model.getOptionValueId();
                            if (!option_item_id.isEmpty())
                                product_ids = model.getSelectedVasId() + "{" + option_item_id + "}" + option_item_value_id;
                            else
                                product_ids = "" + model.getSelectedVasId();
                        }
                    }

                    // The vase part is appended only when the selected vase has a non-empty option
                    // id.
                    if (adapterProductVAS.getItemCount() != 0) {
                        VaseModel model = adapterProductVAS.getSelectedVAS();
                        if (model != null) {
                            option_vase_id = model.getId();
                            option_vase_value_id = model.getOptionValueId();
                            if (!option_vase_id.isEmpty())
                                product_ids = product_ids + "{" + option_vase_id + "}" + option_vase_value_id;
                        }
                    }

                }


                String finishing_items_object = "";
                String qty = "1";

                // The cart entry is a one-element JSON array built by string concatenation, with
                // qty fixed at "1" and an empty finishing items value. The key spelling
                // "finshing_items_object" is part of the payload as written.
                String cart_object = "[{" +
                        "\"product_id\":" + "\"" + product_ids + "\"" + "," +
                        "\"option_item_value_id\":" + "\"" + option_item_value_id + "\"" + "," +
                        "\"finshing_items_object\":" + "\"" + finishing_items_object + "\"" + "," +
                        "\"option_item_id\":" + "\"" + option_item_id + "\"" + "," +
                        "\"option_vase_id\":" + "\"" + option_vase_id + "\"" + "," +
                        "\"customer_id\":" + "\"" + customer_id + "\"" + "," +
                        "\"qty\":" + "\"" + qty + "\"" + "," +
                        "\"option_vase_value_id\":" + "\"" + option_vase_value_id + "\"" +
                        "}]";

                String delivery_date = tv_date.getText().toString().trim();

                // A theme cake reaching this point already has a flavor, because of the return
                // above, so both branches send the data.
                if (IS_THEME_CAKE == 1) {
                    if (SELECTED_FLAVOR_ID == 0) {
                        break;
                    } else
                        sendData(customer_id, cart_object, customer_type);
                } else {
                    sendData(customer_id, cart_object, customer_type);
                }
                break;
        }
    }

    /**
     * Confirm dialog with the response's promotional text. Confirming opens the product list for
     * VEL_POP_CAT_ID with flagForView BACK_FROM_PRODUCT_DETAIL.
     */
    private void showPopUp(String valentine_popup_text) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "Please Click Here", "Cancel", new DialogCommunicator() {
            @Override
            public void onActionComplete(boolean isComplete) {
                // isComplete is false on Cancel, and then nothing happens.
                if (isComplete) {
                    FragmentProductFromPopup fragment = FragmentProductFromPopup.newInstance();
                    Log.d("__TG__", "ID : " + VEL_POP_CAT_ID);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", VEL_POP_CAT_ID);
                    bundle.putInt("flagForView", FragmentProduct.BACK_FROM_PRODUCT_DETAIL);
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).changeFragment(fragment);
                }
            }
        });
        confirmDialog.setTitle(getString(R.string.app_name));
        confirmDialog.setMessage(valentine_popup_text);
        confirmDialog.show();
    }


    /**
     * Posts the cart entry with the customer id, customer type, a fixed country_id and the
     * currency from Prefs.
     */
    private void sendData(String customer_id, String cart_object, final String customer_type) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_ADD_TO_CART);
        params.put("customer_id", customer_id);
        params.put("cart_object", cart_object);
        params.put("customer_type", customer_type);
        params.put("country_id", "221");
        params.put("cur", new Prefs(getActivity()).getCurrency());
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String message) {
                Log.d("__DATA__", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // The "result" value is read as a string and parsed, so only "true" in any
                    // letter case counts as success. On success DiscountFragment gets the same
                    // arguments this fragment reads, plus the finishing items JSON, so that it can
                    // return here. On failure nothing is shown.
                    if (Boolean.parseBoolean(jsonObject.getString("result"))) {
                        String response = jsonObject.optString("response");
                        DiscountFragment fragment = new DiscountFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", ID);
                        bundle.putString("name", NAME);
                        bundle.putInt("backId", backId);
                        bundle.putBoolean("HomeFlag", homeFlag);
                        bundle.putBoolean("flag", flag);
                        bundle.putInt("flagForView", FlagForView);
                        bundle.putString("finishingTouch", JSON_ARRAY_OF_FINISHING_TOUCH);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).changeFragment(2100, "", fragment);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens a bottom wheel with flavor_list. On Done it stores the picked flavor's id, shows its
     * name, and swaps the product details text for that flavor.
     */
    public void bottomSheet() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelview);
        // Offset 2 sets how many rows the wheel shows on each side of the selected row.
        wheelView.setOffset(2);//Optional
        wheelView.setItems(flavor_list);//The list of data items
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int seletedIndex = wheelView.getSeletedIndex();
                Log.d("__DATA__", "SI : " + seletedIndex);
                // A wheel index of -1 is read as 0. Any other index is used as is, so it must fall
                // inside flavor_list.
                String flavor = flavor_list.get(seletedIndex == -1 ? 0 : seletedIndex);
                SELECTED_FLAVOR_ID = flavor_id.get(seletedIndex == -1 ? 0 : seletedIndex);
                pd_tv_flavor_name.setText(flavor);
                String name = flavor_list.get(seletedIndex == -1 ? 0 : seletedIndex).toUpperCase();
                int id = 0;
                // The name is matched in upper case against the listed flavors. Any other name,
                // including an unlisted spelling, falls back to the chocolate details text. Each
                // template is formatted with ID.
                switch (name) {
                    case "CHOCOLATE":
                        id = R.string.pd_product_detail_chocolate;
                        break;
                    case "NEOPOLITAN":
                        id = R.string.pd_product_detail_neopolitan;
                        break;
                    case "OREO":
                        id = R.string.pd_product_detail_oreo;
                        break;
                    case "RED VELVET":
                        id = R.string.pd_product_detail_red_velvet;
                        break;
                    case "STRAWBERRY":
                        id = R.string.pd_product_detail_strawberry;
                        break;
                    case "COCONUT":
                        id = R.string.pd_product_detail_coconut;
                        break;
                    case "CARROTS":
                        id = R.string.pd_product_detail_carrot;
                        break;
                    default:
                        id = R.string.pd_product_detail_chocolate;
                        break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(id, "" + ID), FROM_HTML_MODE_LEGACY));
                else
                    pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(id, "" + ID)));

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Points the carousel at sliderImages. Pages are created lazily and read the list by position,
     * so the list must still hold at least setPageCount items when a page is built.
     */
    private void setSlider() {
        carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(final int position) {
                final View customView = getActivity().getLayoutInflater().inflate(R.layout.custom_slider_image_view, null);

                Glide.with(getActivity())
                        .load(sliderImages.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // The progress bar is shown when a load fails and hidden when an
                                // image is ready. Returning false in both cases lets Glide finish
                                // its normal handling of the target.
                                progress.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into((ImageView) customView.findViewById(R.id.img));
                return customView;
            }
        });
        // Setting the page count after the listener makes the carousel build its pages from the
        // current list size. A size of 0 shows no pages.
        carouselView.setPageCount(sliderImages.size());
    }

    /**
     * Converts dp to pixels with the display density. For example, 8 dp at density 2.0 gives 16
     * px.
     */
    private float dp2Px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

}
