/*
 * Builds the home screen from a single network request that sends the currency symbol stored in
 * Prefs. The response fills a banner image, a horizontal row of paired category tiles, vertical
 * per-category product rows, an expandable category list and an image carousel. Each section is
 * parsed in its own try block, so a malformed section is skipped while the later ones still
 * render. The vertical scroll offset is kept in a field, written to Prefs when the fragment is
 * destroyed or detached, and restored shortly after the response is rendered. Taps go through
 * MainActivity to the search, product, chat and call screens.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.HomeCategoriesAdapter;
import com.caldedex.adapters.HomeExpandableListAdapter;
import com.caldedex.adapters.HomeProductsAdapter;
import com.caldedex.classes.CustomDialogCall;
import com.caldedex.classes.MarshMallowPermission;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.VResponse;
import com.caldedex.models.ExpandableChildModel;
import com.caldedex.models.HomeCategoriesModel;
import com.caldedex.models.HomeExpandableListGroupModel;
import com.caldedex.models.HomeProductModel;
import com.caldedex.models.ProductListModel;
import com.caldedex.models.ProductModel;
import com.caldedex.models.SliderModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, View.OnClickListener {

    private RecyclerView recycler_view_category_list;
    private List<SliderModel> sliderImageList = new ArrayList<>();
    private List<HomeCategoriesModel> categoryList = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    private CarouselView carouselView;

    /**
     * Last vertical offset of nestedScroller. Only the scroll listener updates it, and that
     * listener is attached on API 23 and above; on older devices it stays 0, and 0 is what gets
     * saved.
     */
    private int SCROLL_POSITION=0;

    ExpandableListView categories_listing;
    /**
     * The group list and the group-to-children map are rebuilt from scratch on each home response,
     * and each group object is the key for its own child list.
     */
    List<HomeExpandableListGroupModel> categories_title;
    HashMap<HomeExpandableListGroupModel, List<ExpandableChildModel>> categories_child_list;
    LinearLayout lineCall, lineLiveChat;
    private Network network;
    RecyclerView recyclerView_category;
    ArrayList<ProductListModel> allSampleData;
    ImageView home_img_category_viewall, img_banner;
    ProgressBar progress;
    NestedScrollView nestedScroller;

    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // network must exist before init runs, because init sends the home request through it.
        network = new Network(getActivity());
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar,true,null);
        ((MainActivity)getActivity()).changeTab(R.id.bottom_nav_ll_home);

        // Views are looked up before init because the response callback writes into them.
        findViewById(view);
        // Clears any stored coupon each time the home view is created.
        new Prefs(getActivity()).setCoupon(false,"");

        init(view);

        // View.setOnScrollChangeListener needs API 23, hence the version check; on older devices
        // no offset is recorded.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            nestedScroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    SCROLL_POSITION = scrollY;
                    AsyncHttpClient.log.d("__DATA__","POSITION : "+SCROLL_POSITION);
                }
            });

        lineCall.setOnClickListener(this);
        lineLiveChat.setOnClickListener(this);
        home_img_category_viewall.setOnClickListener(this);

        ImageView img_search_button = (ImageView) view.findViewById(R.id.img_search_button);
        // Opens AlgoleaSearchFragment marked as coming from the home page, so that fragment can
        // tell where it was opened from.
        img_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new AlgoleaSearchFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean(AlgoleaSearchFragment.COME_FROM, true);
                bundle.putString(AlgoleaSearchFragment.COME_PAGE, AlgoleaSearchFragment.COME_FROM_HOME);

                fragment.setArguments(bundle);
                ((MainActivity)getActivity()).changeFragment(1, fragment);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Switches the bottom navigation highlight to search before replacing the content, so
            // the tab bar matches the screen shown.
            case R.id.home_img_category_viewall:
                ((MainActivity)getActivity()).changeTab(R.id.bottom_nav_ll_search);

                SearchFragment fragment=new SearchFragment();
                Bundle bundle = new Bundle();
                // SearchFragment opens with its search-box toolbar.
                bundle.putInt(SearchFragment.FLAG_KEY_BACK,SearchFragment.FLAG_BACK_TO_SEARCH);
                fragment.setArguments(bundle);
                ((MainActivity)getActivity()).changeFragment(1100,fragment);
                break;

            case R.id.lineCall:
                try {
                    // Without call permission, this tap only requests it and no dialog appears;
                    // the user must tap again after granting. Any exception from the permission
                    // helper or the dialog is caught and logged, so the tap does nothing.
                    MarshMallowPermission marshMallowPermission = new MarshMallowPermission(getActivity());
                    if (!marshMallowPermission.checkPermissionForCall()){
                        marshMallowPermission.requestPermissionForCall(true);
                    } else {
                        CustomDialogCall DialogCall = new CustomDialogCall(getActivity());
                        DialogCall.show();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }

                break;

            // lineLiveChat is bound to R.id.lineChat in findViewById, so taps on it arrive here.
            case R.id.lineChat:
                ((MainActivity)getActivity()).changeFragment(1100,"",new ChatFragment());
                break;
        }
    }

    /**
     * Restores the saved offset 500 ms after rendering, giving the lists time to lay out so the
     * target position exists. If the stored value is not a number, parseInt throws, the exception
     * is caught and the view stays at the top.
     */
    private void setScroll(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int scrollPosition = Integer.parseInt(new Prefs(getActivity()).getScroll());
                    nestedScroller.smoothScrollTo(0, scrollPosition);
                }catch (Exception e){e.printStackTrace();}
            }
        },500);
    }

    private void findViewById(View view) {
        carouselView = view.findViewById(R.id.carouselView);
        recycler_view_category_list = view.findViewById(R.id.recycler_view_category_list);
        categories_listing = view.findViewById(R.id.categories_listing);
        lineCall = view.findViewById(R.id.lineCall);
        lineLiveChat = view.findViewById(R.id.lineChat);
        recyclerView_category = view.findViewById(R.id.recyclerView_category);
        allSampleData = new ArrayList<ProductListModel>();
        // With nested scrolling off, both RecyclerViews pass scrolling to the enclosing
        // NestedScrollView, so the whole page scrolls as one.
        recycler_view_category_list.setNestedScrollingEnabled(false);
        recyclerView_category.setNestedScrollingEnabled(false);
        home_img_category_viewall = view.findViewById(R.id.home_img_category_viewall);
        progress = view.findViewById(R.id.progress);
        img_banner = view.findViewById(R.id.img_banner);
        nestedScroller = view.findViewById(R.id.nestedScroller);
    }

    /**
     * Sets the ExpandableListView to a fixed height that fits its rows, since the list sits inside
     * a scroll view. It runs from the group click listener before the list toggles the clicked
     * group, so it measures the layout the list will have after that toggle.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        HomeExpandableListAdapter listAdapter = (HomeExpandableListAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Rows are measured at the list's current exact width with unlimited height, so each row
        // reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Children are counted for groups that will be open after the click: an open group
            // other than the clicked one, or the clicked group if it is closed now. Example:
            // clicking closed group 1 with 3 child rows of 40px and a 2px divider adds 3 × 42 =
            // 126px, while clicking it when it is open adds nothing.
            if (((listView.isGroupExpanded(i)) && (i != group)) || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    // Each child row also brings the divider above it.
                    totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The dividers between groups are groupCount - 1. For 3 closed groups of 50px with a 2px
        // divider, the height is 150 + 4 = 154. With no groups the sum is below 10 and the 200
        // fallback applies.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        // Setting the height and then requesting layout makes the parent scroll view remeasure
        // with the new list height.
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Passes the uri to mListener only when one is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The offset is stored as a string, which setScroll parses back with Integer.parseInt.
        new Prefs(getActivity()).setScroll(""+SCROLL_POSITION);
        try{
            Runtime.getRuntime().gc();
            System.gc();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The offset is saved again here as well as in onDestroy.
        new Prefs(getActivity()).setScroll(""+SCROLL_POSITION);
        mListener = null;
    }

    /**
     * Sends the home request; everything else in this method runs inside the response callback, in
     * the fixed order banner and categories, product rows, expandable list, carousel, then scroll
     * restore.
     */
    private void init(View view) {
        //api
       network.execute(0, Network.M_HOME_NAVIGATION  + "&cur=" + new Prefs(getActivity()).getCurrencySymbol() , null, Network.RESPONSE_JOBJECT, "https://www.shop-host.example/appapis/webservices.php", new VResponse() {
            @Override
            public void output(String response) {

                // Load IMage
                try{
                    // The banner and the category row share one try block; a missing or empty
                    // "middle_banner" array leaves the banner out. Only the first banner URL is used.
                    JSONArray bannerArray = new JSONObject(response).optJSONArray("middle_banner");
                    if (bannerArray != null && bannerArray.length() > 0)
                        Glide.with(getActivity()).load(bannerArray.getString(0)).into(img_banner);

                // Browse By Categories
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("browsebycategory");

                    categoryList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Categories are shown two per tile: item i is paired with item i + 1, and
                        // optJSONObject returns null once i + 1 is past the end, which gives a
                        // single-item tile. Example: 5 entries give the tiles (0,1), (2,3) and
                        // (4).
                        JSONObject jsonObject2 = jsonArray.optJSONObject( i + 1);
                        if (jsonObject2 != null) {
                            // Even Position
                            categoryList.add(new HomeCategoriesModel(Integer.parseInt(jsonObject.getString("cat_id")),
                                    jsonObject.getString("cat_img"),
                                    Integer.parseInt(jsonObject2.getString("cat_id")),
                                    jsonObject2.getString("cat_img")));
                        } else {
                            // Odd Position
                            categoryList.add(new HomeCategoriesModel(Integer.parseInt(jsonObject.getString("cat_id")),
                                    jsonObject.getString("cat_img")));
                        }
                        // Second increment in each pass, so together with the loop's own i++ the
                        // index moves two items at a time.
                        i++;
                    }
                    recycler_view_category_list.setHasFixedSize(true);
                    recycler_view_category_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    recycler_view_category_list.setAdapter(new HomeCategoriesAdapter(getActivity(), categoryList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Category Products List
                try {
                    ArrayList<HomeProductModel> allData = new ArrayList<>();
                    // Each cat_slider entry becomes one HomeProductModel holding its products. A
                    // missing key or a non-numeric p_id or category_id throws, which skips the
                    // whole section, so recyclerView_category gets no adapter.
                    JSONArray cat_slider = new JSONObject(response).getJSONArray("cat_slider");
                    for (int i = 0; i < cat_slider.length(); i++) {
                        JSONObject jsonObject = cat_slider.getJSONObject(i);
                        JSONArray category_data = jsonObject.getJSONArray("category_data");
                        List<ProductModel> singleItem = new ArrayList<>();
                        for (int j = 0; j < category_data.length(); j++) {
                            JSONObject categoryDataJsonObject = category_data.getJSONObject(j);
                            int category_data_product_id = Integer.parseInt(categoryDataJsonObject.getString("p_id"));
                            String category_data_product_name = categoryDataJsonObject.getString("p_name");
                            String category_data_product_img = categoryDataJsonObject.getString("p_imgurl");
                            String category_data_product_price = categoryDataJsonObject.getString("cur_price");
                            singleItem.add(new ProductModel(category_data_product_id,category_data_product_name,category_data_product_img,category_data_product_price));

                        }

                        allData.add(new HomeProductModel(Integer.parseInt(jsonObject.getString("category_id")),
                                jsonObject.getString("category_name"),
                                singleItem));

                    }


                    recyclerView_category.setHasFixedSize(true);
                    recyclerView_category.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    recyclerView_category.setAdapter(new HomeProductsAdapter(getActivity(), allData));


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Bottom Navigation Menu ( Category List )
                try {
                    categories_title = new ArrayList<>();
                    categories_child_list = new HashMap<>();
                    JSONObject jsonObjects = new JSONObject(response);
                    // json_array_length is kept because the static groups are appended after the
                    // server groups, and their positions start at that count.
                    JSONArray jsonArray = jsonObjects.getJSONArray("bottom_cat_Listing");
                    int json_array_length = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        categories_title.add(new HomeExpandableListGroupModel(jsonObject.getString("cat_name"),
                                jsonObject.getString("cat_img"),
                                Integer.parseInt(jsonObject.getString("cat_id"))));

                        // Server groups are given empty child lists, so expanding one of them
                        // shows no rows.
                        categories_child_list.put(categories_title.get(i), new ArrayList<ExpandableChildModel>());
                    }

                    // For Static Filtered Category Listing
                    categories_title.add(new HomeExpandableListGroupModel("Cupcakes & cakes", R.drawable.ic_exp_cupcake));
                    categories_title.add(new HomeExpandableListGroupModel("Customized cakes", R.drawable.ic_exp_customized_cakes));
                    categories_title.add(new HomeExpandableListGroupModel("Cookies & Brownies", R.drawable.ic_exp_cookiesandbrownies, 50629));
                    categories_title.add(new HomeExpandableListGroupModel("Gift Baskets, Nuts & Snacks", R.drawable.ic_exp_giftbaskest, 50677));
                    categories_title.add(new HomeExpandableListGroupModel("Chocolate Strawberries", R.drawable.ic_exp_chocolate_berries, 50633));
                    categories_title.add(new HomeExpandableListGroupModel("Fruit Bouquets", R.drawable.ic_exp_fruit_bouquests, 50689));


                    List<ExpandableChildModel> cupcake_child_list = new ArrayList<>();
                    cupcake_child_list.add(new ExpandableChildModel(50649, "Best Seller Cakes"));
                    cupcake_child_list.add(new ExpandableChildModel(50650, "All Cupcakes"));
                    cupcake_child_list.add(new ExpandableChildModel(50645, "Deluxe Cakes"));
                    cupcake_child_list.add(new ExpandableChildModel(50646, "Cheesecakes"));
                    cupcake_child_list.add(new ExpandableChildModel(50647, "Mirror Glaze Cakes"));
                    cupcake_child_list.add(new ExpandableChildModel(50648, "Luxury Cakes"));

                    List<ExpandableChildModel> customized_cakes_child_list = new ArrayList<>();
                    customized_cakes_child_list.add(new ExpandableChildModel(50698, "Men Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50697, "Women Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50699, "Girl Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50700, "Boy Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50693, "Baby Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50695, "Movies Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50707, "Cartoons Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50704, "Sports Cakes"));
                    customized_cakes_child_list.add(new ExpandableChildModel(50708, "Games Cakes"));

                    // The remaining static groups share one empty child list
                    List<ExpandableChildModel> empty_child_list = new ArrayList<>();


                    // index starts at the first static group. Example: with 4 server groups, the
                    // static groups sit at positions 4 to 9, and each put below moves index one
                    // position further.
                    int index = json_array_length;
                    categories_child_list.put(categories_title.get(index), cupcake_child_list);
                    categories_child_list.put(categories_title.get(index = index + 1), customized_cakes_child_list);
                    categories_child_list.put(categories_title.get(index = index + 1), empty_child_list);
                    categories_child_list.put(categories_title.get(index = index + 1), empty_child_list);
                    categories_child_list.put(categories_title.get(index = index + 1), empty_child_list);
                    categories_child_list.put(categories_title.get(index = index + 1), empty_child_list);

                    categories_listing.setAdapter(new HomeExpandableListAdapter(getActivity(), categories_title, categories_child_list));
                    categories_listing.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            setListViewHeight(parent, groupPosition);
                            // Returning false lets ExpandableListView expand or collapse the group
                            // itself after setListViewHeight has sized the list for that new
                            // state.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared before parsing so a repeated response does not duplicate carousel pages.
                sliderImageList.clear();
                try {
                    String banner_image;
                    int banner_link_id;
                    String type;
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("banner_slider");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        banner_image = jsonArray.getJSONObject(i).getString("banner_image");
                        type = jsonArray.getJSONObject(i).getString("type");
                        banner_link_id = Integer.parseInt(jsonArray.getJSONObject(i).getString("banner_link_id"));
                        // Entries with an empty banner_image get no page, so the page count can be
                        // lower than the array length.
                        if (!banner_image.isEmpty()) {
                            sliderImageList.add(new SliderModel(banner_link_id, banner_image,type));
                        }
                    }
                    // Runs only if the whole array parsed; an exception part way through skips the
                    // carousel setup, even though the entries before the bad one are already in
                    // the list.
                    setSlider();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    Runtime.getRuntime().gc();
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Scroll restore is queued last, after every section has been given its data.
                setScroll();
            }
        });
    }

    /**
     * Binds carousel pages to sliderImageList by position. The page count must be set after the
     * listener, and the list must not change while pages are displayed, because each page reads
     * sliderImageList.get(position).
     */
    private void setSlider() {
        carouselView.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {

                // modal is final so the click listener below can use the model of this page.
                final SliderModel modal = sliderImageList.get(position);
                // Glide loads each page image. The listener hides the shared progress bar whether
                // the image loads or fails. Returning false keeps Glide's default handling of the
                // result.
                Glide.with(getActivity()).load(modal.getUrl())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                                progress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner without a click action ignores taps. Otherwise it opens either
                        // ProductDetailFragment with the id and HomeFlag, or FragmentProduct with
                        // the id and a back flag pointing to home.
                        if(modal.hasClick()){
                            if(modal.directLinkToProduct()){
                                Fragment productFrafment = new ProductDetailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", modal.getId());
                                bundle.putBoolean("HomeFlag",true);

                                productFrafment.setArguments(bundle);
                                ((MainActivity)getActivity()).changeFragment(2000,"",productFrafment);
                            }else{
                                FragmentProduct productFrafment = new FragmentProduct();
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", modal.getId());
                                bundle.putInt(FragmentProduct.FLAG_KEY_BACK,FragmentProduct.FLAG_BACK_TO_HOME);
                                productFrafment.setArguments(bundle);
                                ((MainActivity)getActivity()).changeFragment(2000,"",productFrafment);
                            }
                        }
                    }
                });
            }
        });

        // The carousel calls setImageForPosition once for each page from 0 to size − 1, so this
        // count has to match the list.
        carouselView.setPageCount(sliderImageList.size());
    }

    /**
     * Callback that onButtonPressed uses to pass a Uri to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
