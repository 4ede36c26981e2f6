/*
 * Shows a paged, filterable product list in a staggered grid, loaded from a filter web service and
 * linking to search, filters, cart and product detail. onCreateView clears stored filters unless
 * the arguments mark a return from detail or filters, sets up the toolbar and views, requests page
 * 1 and adds a scroll listener that requests later pages. getProducts builds request parameters
 * from FilterStorage and then FilterStorageV2, whose sort, occasion and price values replace the
 * earlier ones. Its response callback fills productDetails and builds the adapter on page 1, and
 * appends to the adapter on later pages. CURRENT_PAGES, TOTAL_PAGES, previousTotal and loading are
 * shared between the scroll listener and that callback and together keep one page request in
 * flight at a time.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.ProductPageAdapter;
import com.caldedex.adapters.SpacesItemDecoration;
import com.caldedex.classes.FilterStorage;
import com.caldedex.classes.FilterStorageV2;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.RecyclerViewPositionHelper;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.ProductListener;
import com.caldedex.models.FilterStorageModal;
import com.caldedex.models.ProductPageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentProduct extends Fragment implements View.OnClickListener,
        ProductListener {

    public static final int CALL_SORT_WEBSERVICE = 0;
    public static final int CALL_FILTER_WEBSERVICE = 1;

    /**
     * Argument key for the way back: 1 returns to search, 2 returns home, and a missing key counts
     * as home.
     */
    public static final String FLAG_KEY_BACK = "getBack";
    public static final int FLAG_BACK_TO_SEARCH = 1;
    public static final int FLAG_BACK_TO_HOME = 2;

    /**
     * When this key is present in the arguments of a fresh view, FilterStorage is not cleared,
     * though FilterStorageV2 still is.
     */
    public static final String WEBSERVICE_KEY = "webservice";


    TextView txtNumberofItem, filter_tv_views;
    RecyclerView mRecyclerView;
    ProductPageAdapter adapter;

    TextView tv_view_filters;

    /**
     * TOTAL_PAGES comes from the page-1 response; CURRENT_PAGES is the next page to request and
     * goes up by one after each parsed response.
     */
    private int TOTAL_PAGES = 0, CURRENT_PAGES = 1;

    /**
     * Backing list handed to the adapter on page 1; it is cleared on every page-1 response and may
     * start with a banner entry whose id is -1.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();
    /**
     * Category id from the "id" argument, sent as cid and passed to the detail screen as backId.
     */
    int ID = 0;
    ImageView filter_img_views;

    RecyclerViewPositionHelper mRecyclerViewHelper;
    int visibleItemCount, totalItemCount, firstVisibleItem;

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Stays true from a page request until a scroll sees more items than previousTotal, which
     * blocks duplicate requests while a response is pending.
     */
    private boolean loading = true;

    /**
     * A new page is requested once the items below the visible window number no more than
     * firstVisibleItem plus this value.
     */
    private int visibleThreshold = 15;

    /**
     * Value of "flagForView" that keeps the stored filters when this list is created again.
     */
    public static final int BACK_FROM_PRODUCT_DETAIL = 10000;

    /**
     * Sort, view type and category selections read by getProducts and changeViews; a new instance
     * is made for each view.
     */
    FilterStorageV2 storage;

    private OnFragmentInteractionListener mListener;

    public FragmentProduct() {
    }

    public static FragmentProduct newInstance() {
        FragmentProduct fragment = new FragmentProduct();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments; a missing "flagForView" reads as 0 and clears the filters.
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        storage = new FilterStorageV2(getActivity());

        if (getArguments().getInt("flagForView") != BACK_FROM_PRODUCT_DETAIL) {
            storage.removeAll();
            if (!getArguments().containsKey(WEBSERVICE_KEY)) new FilterStorage(getActivity()).removeAll();
        }

        toolbarSet();
        findViewById(view);
        ImageView img_search_button = (ImageView) view.findViewById(R.id.img_search_button);
        img_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlgoleaSearchFragment fragment = new AlgoleaSearchFragment();
                Bundle b = new Bundle();
                // The search screen gets this list's way back and id, plus flagForView 0.
                b.putInt(FLAG_KEY_BACK, getArguments().getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME));
                b.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                b.putInt("id", getArguments().getInt("id", 0));
                b.putInt("flagForView", 0);
                b.putBoolean(AlgoleaSearchFragment.COME_FROM, true);
                b.putString(AlgoleaSearchFragment.COME_PAGE, AlgoleaSearchFragment.COME_FROM_PRODUCT_LIST);
                fragment.setArguments(b);
                ((MainActivity) getActivity()).changeFragment(1, fragment);
            }
        });

        // A new decoration is added to each newly inflated RecyclerView, so spacing is not
        // stacked.
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        mRecyclerView.addItemDecoration(decoration);
        try {
            // A missing "id" reads as 0, which is then sent as cid.
            ID = getArguments().getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The drawer re-adds the same instance, so a new view starts again from page 1.
        CURRENT_PAGES = 1;
        getProducts();

        // The underlined view-filters link is shown and clickable only when hasAppliedFilters()
        // returns true or FilterStorage holds a filter. Otherwise it keeps its layout visibility
        // and gets no listener.
        FilterStorage filters = new FilterStorage(getActivity());
        if (storage.hasAppliedFilters() || !(filters.getOCID() + filters.getPrice() + filters.getCakeSuperId() + filters.getCatSubIds()).isEmpty()) {
            // The underline spans the whole label, from 0 to its length.
            String labelContent = tv_view_filters.getText().toString();
            SpannableString content = new SpannableString(labelContent);
            content.setSpan(new UnderlineSpan(), 0, labelContent.length(), 0);
            tv_view_filters.setText(content);
            tv_view_filters.setOnClickListener(this);
            tv_view_filters.setVisibility(View.VISIBLE);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The helper is rebuilt on each scroll event, so it always reflects the current
                // layout manager.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // Example: page 1 brings 20 items while previousTotal is 0, so the first scroll
                // sets loading false and previousTotal 20; while page 2 is pending the count stays
                // 20 and loading stays true.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 20 items, 6 visible, first visible 0 gives 14 <= 15, so the next page
                // is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (CURRENT_PAGES <= TOTAL_PAGES) {
                        getProducts();
                        loading = true;
                    }
                }

            }
        });
        return view;
    }

    /**
     * Replaces the activity toolbar; the callback receives the inflated toolbar and wires its
     * back, filter and cart buttons.
     */
    public void toolbarSet() {
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_products_list,
                false, new ToolbarActionListener() {
                    @Override
                    public void actionPerformed(Toolbar toolbar) {
                        LinearLayout image_Backarrow = (LinearLayout) toolbar
                                .findViewById(R.id.currency_img_backarrow);
                        image_Backarrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Back goes home for flag 2 and for any unknown value; for flag 1
                                // it opens SearchFragment, passing backtoHomeORSearch as that
                                // screen's own way back.
                                int fromBack = (getArguments().getInt(FLAG_KEY_BACK,
                                        FLAG_BACK_TO_HOME));
                                if (fromBack == FLAG_BACK_TO_HOME) {
                                    ((MainActivity) getActivity()).backTO(getActivity());
                                } else if (fromBack == FLAG_BACK_TO_SEARCH) {
                                    int backTOHome = getArguments().getInt("backtoHomeORSearch");
                                    Fragment fragment = new SearchFragment();
                                    Bundle b = new Bundle();
                                    b.putInt(SearchFragment.FLAG_KEY_BACK, backTOHome);
                                    fragment.setArguments(b);
                                    ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                                } else {
                                    ((MainActivity) getActivity()).backTO(getActivity());
                                }


                            }
                        });
                        toolbar.findViewById(R.id.img_filter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Carries the search term, id and way back into the filter screen,
                                // with flagForView set to the value that onCreateView treats as
                                // keep-filters.
                                FragmentFilter fragment = new FragmentFilter();
                                Bundle b = new Bundle();
                                keepSearch(getArguments(), b);
                                b.putInt("id", getArguments().getInt("id", 0));
                                b.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
                                b.putBoolean(AlgoleaSearchFragment.COME_FROM, true);
                                b.putString(AlgoleaSearchFragment.COME_PAGE, AlgoleaSearchFragment.COME_FROM_PRODUCT_LIST);
                                fragment.setArguments(b);
                                ((MainActivity) getActivity()).changeFragment(0, fragment);
                            }
                        });

                        toolbar.findViewById(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).changeFragment(1, new CartFragment());
                            }
                        });
                    }
                });
    }

    /** Hands a filtered search's term and its way back (getBack, backtoHomeORSearch) from one screen's arguments on to the next. */
    static void keepSearch(Bundle from, Bundle to) {
        to.putString("search", from.getString("search", ""));
        to.putInt(FLAG_KEY_BACK, from.getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME));
        to.putInt("backtoHomeORSearch", from.getInt("backtoHomeORSearch", 0));
    }

    /**
     * Converts density-independent pixels to pixels with the display density, e.g. 10 dp at
     * density 2.0 gives 20 px.
     */
    private float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Must run before getProducts and the listeners in onCreateView, since they use the fields set
     * here.
     */
    private void findViewById(final View view) {
        txtNumberofItem = (TextView) view.findViewById(R.id.txtNumberofItem);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyleProductview);
        filter_tv_views = (TextView) view.findViewById(R.id.filter_tv_views);
        filter_img_views = (ImageView) view.findViewById(R.id.filter_img_views);

        tv_view_filters = (TextView) view.findViewById(R.id.tv_view_filters);
    }

    @Override
    public void onClick(View v) {
        // Only tv_view_filters registers this fragment as its listener; it differs from the
        // toolbar filter button by setting FLAG_KEY_FILTER and using a different changeFragment
        // code.
        if (v.getId() == R.id.tv_view_filters) {
            FragmentFilter fragment = new FragmentFilter();
            Bundle b = new Bundle();
            b.putBoolean(FragmentFilter.FLAG_KEY_FILTER, FragmentFilter.FLAG_FILTER);
            keepSearch(getArguments(), b);
            b.putInt("id", getArguments().getInt("id", 0));
            b.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
            b.putBoolean(AlgoleaSearchFragment.COME_FROM, true);
            b.putString(AlgoleaSearchFragment.COME_PAGE, AlgoleaSearchFragment.COME_FROM_PRODUCT_LIST);
            fragment.setArguments(b);
            ((MainActivity) getActivity()).changeFragment(1000, fragment);
        }
    }

    /**
     * Called only for page 1: it sets the layout manager first, then a new adapter over
     * productDetails, which later pages then append to.
     */
    private void changeView() {
        changeViews();
        adapter = new ProductPageAdapter(getActivity(), productDetails, this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Defaults to two columns; with a view applied, view type 0 gives one column, and without one,
     * view type 1 gives one column, so the two cases read type 0 and 1 oppositely.
     */
    private void changeViews() {
        int spanCount = 2;
        if (storage.isViewApplied()) {
            if (storage.getViewType() != 0) {
                storage.getViewType();
            } else {
                spanCount = 1;
            }
        } else {
            if (storage.getViewType() == 1) {
                spanCount = 1;
            } else {
                storage.getViewType();
            }
        }

        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    }

    public void getProducts() {
        String url = "http://bakery.example/appapis/filter_webservices.php";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "filter_landing_page");
        params.put("case", "response");
        // page is the next page to fetch and cid is the category id from the arguments.
        params.put("page", CURRENT_PAGES + "");
        params.put("cid", ID + "");
        params.put("cur", new Prefs(getActivity()).getCurrencySymbol());
        params.put("search", getArguments().getString("search", ""));
        FilterStorage filters = new FilterStorage(getActivity());
        // A negative stored sort sends no sorting key; indexes 0 to 3 map to popularity, an empty
        // value, low_to_high and high_to_low.
        if (filters.getSort() >= 0) params.put("sorting", new String[]{"popularity", "", "low_to_high", "high_to_low"}[filters.getSort()]);
        // Stored lists begin with a comma, which substring(1) drops, e.g. ",4,7" is sent as "4,7".
        if (!filters.getOCID().isEmpty()) params.put("occasion_Id", filters.getOCID().substring(1));
        if (!filters.getPrice().isEmpty()) params.put("price", filters.getPrice().substring(1));
        // The super id and sub id strings are joined before the leading comma is dropped, e.g.
        // ",2" and ",5,8" give "2,5,8".
        String catIds = filters.getCakeSuperId() + filters.getCatSubIds();
        if (!catIds.isEmpty()) params.put("categories", catIds.substring(1));
        // This sort replaces any sorting set from FilterStorage; here 1, 2 and 3 map to
        // popularity, low_to_high and high_to_low, and any other value sends an empty string.
        if (storage.hasSortApplied()) {
            int sortId = storage.getSort();
            String sort = sortId == 1 ? "popularity" :
                    sortId == 2 ? "low_to_high" :
                            sortId == 3 ? "high_to_low" : "";
            params.put("sorting", sort);
        }

        // Type 1 entries collect occasion ids and type 3 entries collect price values; each list
        // replaces the value from FilterStorage. Type 2 entries append to whatever key getParam()
        // names.
        if (storage.hasCategory()) {
            List<FilterStorageModal> categories = storage.getCategories();
            HashMap<String, String> paramVal = new HashMap<>();
            String occasionid = "";
            String priceVal = "";
            for (int i = 0; i < categories.size(); i++) {
                FilterStorageModal modal = categories.get(i);
                if (modal.getType() == 1) { //Occasion Id
                    occasionid = occasionid + "," + modal.getId();
                } else if (modal.getType() == 2) {
                    // Example: if categories already holds "3" and this entry names categories
                    // with id 9, the value becomes "3,9"; with no prior value ",9" is trimmed to
                    // "9".
                    String value = params.get(modal.getParam());
                    value = (value == null) ? "" : value;
                    value = value + "," + modal.getId();
                    if (!value.isEmpty()) {

                        if (value.startsWith(",")) {
                            value = value.substring(1, value.length());
                        }

                        Log.d("__DATA__", "PARAM : " + modal.getParam() + "=>" + modal.getId());

                        params.put(modal.getParam(), value);
                    }

                } else if (modal.getType() == 3) { //Price
                    priceVal = priceVal + "," + modal.getValue();
                }
            }

            if (!occasionid.isEmpty()) {
                if (occasionid.startsWith(",")) {
                    occasionid = occasionid.substring(1, occasionid.length());
                }
                params.put("occasion_Id", occasionid);
            }

            if (!priceVal.isEmpty()) {
                if (priceVal.startsWith(",")) {
                    Log.d("__DATA__", "PRICE : " + priceVal);
                    priceVal = priceVal.substring(1, priceVal.length());
                }
                params.put("price", priceVal);
            }

        }

        Network network = new Network(getActivity());
        network.execute(url, params, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    // Zeroing this lets the next scroll clear loading as soon as any items exist,
                    // so paging resumes after each response.
                    previousTotal = 0;

                    // Only page 1 carries the totals; each is read as the first element of a JSON
                    // array, and total_pages must parse as an integer or the whole response is
                    // dropped.
                    if (CURRENT_PAGES == 1) {
                        productDetails.clear();
                        JSONArray array = object.getJSONArray("total_record");
                        String counts = array.getString(0);
                        txtNumberofItem.setText(counts + " Items Found");

                        JSONArray arrayTPages = object.getJSONArray("total_pages");
                        TOTAL_PAGES = Integer.parseInt(arrayTPages.getString(0));

                        JSONArray arrayBannerEnabled = object.optJSONArray("has_banner_enabled");
                        if (arrayBannerEnabled != null) {
                            // Banner flag matching ignores case, so "true" and "TRUE" both add the
                            // banner entry, with its URL in the image slot, ahead of the products.
                            String status = arrayBannerEnabled.optString(0).toUpperCase();
                            if (status.equals("TRUE")) {
                                JSONArray bannerUrl = object.optJSONArray("banner_url");
                                if (bannerUrl != null) {
                                    productDetails.add(new ProductPageModel(-1, "", bannerUrl.getString(0),
                                            "", "", "", "", "", ""));
                                }
                            }
                        }
                    }

                    // Every listed key must exist and p_id must be numeric; otherwise the catch
                    // below drops the whole page and CURRENT_PAGES stays unchanged.
                    JSONArray array = object.getJSONArray("response");
                    List<ProductPageModel> models = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        ProductPageModel pm = new ProductPageModel(Integer.parseInt(jsonObject.getString("p_id")),
                                jsonObject.getString("p_name"),
                                jsonObject.getString("p_imgurl"),
                                jsonObject.getString("p_imglink"),
                                jsonObject.getString("p_price"),
                                jsonObject.getString("category_id_for_24hours_preparation_time"),
                                jsonObject.getString("p_deliverydata"),
                                jsonObject.getString("img_height"),
                                jsonObject.getString("img_width")
                        );
                        // Page-1 items go straight into productDetails before changeView builds
                        // the adapter; later items are collected and appended through the adapter
                        // built on page 1.
                        if (CURRENT_PAGES == 1) {
                            productDetails.add(pm);
                        } else {
                            models.add(pm);
                        }
                    }

                    if (CURRENT_PAGES == 1) {
                        changeView();
                    } else {
                        adapter.addProductAll(models);
                    }
                    // Counting the page only after a full parse means any later request repeats a
                    // page whose response failed.
                    CURRENT_PAGES++;
                    Log.d("__DATA__", "TOTAL LIST ITEMS : " + adapter.getItemCount());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, CURRENT_PAGES == 1 ? true : false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps onButtonPressed from calling into a detached host.
        mListener = null;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

    }

    /**
     * ProductListener callback for a chosen product: it opens the detail screen with the product
     * id and name, the current category as backId, and the keep-filters flag.
     */
    @Override
    public void actionPerformed(int id, String name) {
        Fragment fragment = new ProductDetailFragment();
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putBoolean("flag", false);
        b.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
        b.putInt("backId", ID);
        b.putString("name", name);
        fragment.setArguments(b);
        ((MainActivity) getActivity()).changeFragmentState(fragment);
    }
}
