/*
 * Shows a filter and sort screen for a product list, with two tab buttons that switch between two
 * RecyclerViews. Both lists are built from FilterStorage, which holds the chosen sort value and
 * the names picked in each filter group. initSort marks the stored sort option, and initFilter
 * chooses which groups to show from the "id" argument, showing each with its stored names. This
 * fragment is handed to FilterAdapter as its communicator. communicate opens
 * FragmentFilterLevelTwo for the tapped group with a type code. The toolbar's done action saves
 * the selected sort and returns to FragmentProduct with the sort-webservice flag, and its back
 * action clears storage and rebuilds both lists.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.FilterAdapter;
import com.caldedex.adapters.SortAdapter;
import com.caldedex.adapters.SpacesItemDecoration;
import com.caldedex.classes.FilterStorage;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.interfaces.GeneralCommunicator;
import com.caldedex.models.FilterModel;
import com.caldedex.models.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentFilter extends Fragment implements View.OnClickListener, GeneralCommunicator {
    /**
     * KEY_TYPES is the bundle key read by FragmentFilterLevelTwo. communicate stores TYPE_OCC,
     * TYPE_PRICE, TYPE_CAKE or TYPE_CATEGORY under it, based on the tapped group's title.
     */
    public static final String KEY_TYPES = "categoryType";
    public static final int TYPE_FLOWER = 1;
    public static final int TYPE_OCC = 2;
    public static final int TYPE_PRICE = 3;
    public static final int TYPE_CAKE = 4;
    public static final int TYPE_CATEGORY = 5;

    /**
     * FLAG_KEY_FILTER is the argument key that picks the tab shown first: FLAG_FILTER (true) opens
     * the filter list and FLAG_SORT (false) opens the sort list.
     */
    public static final String FLAG_KEY_FILTER = "filtering";
    public static final boolean FLAG_FILTER = true;
    public static final boolean FLAG_SORT = false;

    /**
     * Holds the adapter made by the latest initSort call, which replaces it on every rebuild.
     * Because the field shadows the class name, SortAdapter.getItem in the done handler refers to
     * this instance.
     */
    SortAdapter SortAdapter;
    Button btn_filter, btn_sort;
    RecyclerView recycler_filters, recycler_short;
    FilterStorage storage;
    /**
     * Set only inside the toolbar callback, and the tab buttons in onClick write to it, so they
     * depend on that callback having run.
     */
    TextView title;
    /**
     * Holds the category id from the arguments, 0 if absent. It picks the filter groups in
     * initFilter and is forwarded to the next screen.
     */
    int ID = 0;

    public static FragmentFilter newInstance() {
        FragmentFilter fragment = new FragmentFilter();
        return fragment;
    }

    public FragmentFilter() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        // Storage must exist before initSort and initFilter, which read the saved choices from it.
        storage = new FilterStorage(getActivity());
        // Arguments must be set: with a null Bundle this line throws before the try block below.
        ID = getArguments().getInt("id", 0);
        findViewById(rootView);
        try {
            // Bundle.getBoolean returns false for an absent key, so arguments without
            // FLAG_KEY_FILTER open the sort tab.
            if (getArguments().getBoolean(FLAG_KEY_FILTER)) {
                changeView(true);
            } else {
                changeView(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            changeView(true);
        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_filter, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_back = (TextView) toolbar.findViewById(R.id.toolbar_back);
                title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                TextView tv_done = (TextView) toolbar.findViewById(R.id.toolbar_tv_done);
                // The title follows the same argument as the first tab, so the title and the
                // visible list agree on entry.
                if (getArguments().getBoolean(FLAG_KEY_FILTER)) {
                    title.setText("Filter Results");

                } else {
                    title.setText("Sort");
                }

                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loop keeps the value of the last selected model, or -1 if none is
                        // selected. For example, a selected "Lowest Price" stores 2, and -1 is
                        // stored as-is and later read by initSort as no choice.
                        int index = -1;
                        for (int i = 0; i < SortAdapter.getItemCount(); i++) {
                            SortModel model = SortAdapter.getItem(i);
                            if (model.isSelected()) {
                                index = model.getValue();
                            }
                        }
                        storage.setSort(index);
                        FragmentProduct productList = new FragmentProduct();
                        Bundle b = new Bundle();
                        b.putInt("id", ID);
                        b.putInt(FragmentProduct.WEBSERVICE_KEY, FragmentProduct.CALL_SORT_WEBSERVICE);
                        FragmentProduct.keepSearch(getArguments(), b);
                        productList.setArguments(b);
                        ((MainActivity)getActivity()).backTO(getActivity(), productList);
                    }
                });
                tv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back does not navigate. It clears every stored choice and rebuilds both
                        // lists so they show their defaults.
                        storage.removeAll();
                        initSort();
                        initFilter();
                    }
                });
            }
        });

        // Both lists are built here once on entry. The toolbar's back action rebuilds them later.
        initSort();
        initFilter();
        // Item decorations are added only here. initSort and initFilter replace only the layout
        // manager and adapter, so rebuilding does not stack extra spacing.
        recycler_short.addItemDecoration(new SpacesItemDecoration(5));
        recycler_short.setVerticalFadingEdgeEnabled(false);

        recycler_filters.addItemDecoration(new SpacesItemDecoration(5));
        recycler_filters.setVerticalFadingEdgeEnabled(false);

        btn_filter.setOnClickListener(this);
        btn_sort.setOnClickListener(this);
        return rootView;
    }

    private void findViewById(View rootView) {
        btn_filter = (Button) rootView.findViewById(R.id.btn_filter);
        btn_sort = (Button) rootView.findViewById(R.id.btn_short);
        recycler_filters = (RecyclerView) rootView.findViewById(R.id.recycler_filters);
        recycler_short = (RecyclerView) rootView.findViewById(R.id.recycler_short);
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
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_filter:
                title.setText("Filter Results");
                changeView(true);
                break;
            case R.id.btn_short:
                title.setText("Sort");
                changeView(false);
                break;
        }
    }

    /**
     * true shows the filter list and false shows the sort list, and the button backgrounds mark
     * the active tab.
     */
    private void changeView(boolean b) {
        if (b) {
            recycler_short.setVisibility(View.GONE);
            recycler_filters.setVisibility(View.VISIBLE);
            btn_filter.setBackgroundResource(R.drawable.filter_selected);
            btn_sort.setBackgroundResource(R.drawable.sort_white);
        } else {
            recycler_short.setVisibility(View.VISIBLE);
            recycler_filters.setVisibility(View.GONE);
            btn_filter.setBackgroundResource(R.drawable.filter_white);
            btn_sort.setBackgroundResource(R.drawable.sort_selected);
        }
    }

    private void initSort() {
        recycler_short.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        List<SortModel> modelList = new ArrayList<SortModel>();

        // Popular Item, Low to High, High to Low
        String[] byNames = {"Most Popular", "Lowest Price", "Highest Price"};
        // Values are matched to byNames by position: "Most Popular" is 0, "Lowest Price" is 2 and
        // "Highest Price" is 3. A stored 2 therefore marks "Lowest Price" as selected.
        int[] byORINames = {0, 2, 3};
        int index = 0;
        int selectedVal = storage.getSort();
        for (String s : byNames) {
            Log.d("__DATA__", "SEL : " + selectedVal + " >> ORI : " + byORINames[index]);
            // A stored -1, or any value not in byORINames, leaves all three options unselected.
            if (selectedVal == -1)
                modelList.add(new SortModel(s, false, byORINames[index]));
            else {
                if (selectedVal == byORINames[index]) {
                    modelList.add(new SortModel(s, true, byORINames[index]));
                } else {
                    modelList.add(new SortModel(s, false, byORINames[index]));
                }
            }
            index++;
        }
        SortAdapter = new SortAdapter(getActivity(), modelList);
        recycler_short.setAdapter(SortAdapter);
    }

    /**
     * Sorts the caller's array in place before the binary search, so its order changes. For
     * example, in_array(3, {5,3,1}) returns true and leaves the array as {1,3,5}.
     */
    public static boolean in_array(int needle, int[] haystack) {
        boolean in_array = false;
        Arrays.sort(haystack);
        int index = Arrays.binarySearch(haystack, needle);

        if (index >= 0)
            in_array = true;

        return in_array;
    }

    private void initFilter() {
        recycler_filters.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        List<FilterModel> modelList = new ArrayList<FilterModel>();

        String[] flower = {"Occasion", "Price"};
        String[] occ = {"Occasion", "Price", "Cakes & Gift Baskets"};
        String[] cake = {"Occasion", "Price", "Categories"};
        String[] category = {"Occasion", "Price", "Cakes & Gift Baskets"};

        // Id 94 shows Occasion and Price. Id 309 shows Occasion, Price and Cakes & Gift Baskets.
        // Id 50690 shows Occasion, Price and Categories. Any other id, including 0, shows the same
        // list as 309.
        String[] filterNames = category;
        switch (ID) {
            case 94:
                filterNames = flower;
                break;
            case 309:
                filterNames = occ;
                break;
            case 50690:
                filterNames = cake;
                break;
            default:
                filterNames = category;
                break;
        }
        for (String s : filterNames) {
            if (s.equals("Price")) {
                String nms = "";
                nms = storage.getPriceNames();
                // Stored names can start with a comma, and one leading comma is dropped, so ",A,B"
                // becomes "A,B" and "," becomes "".
                if (storage.getPriceNames().startsWith(",")) {
                    nms = storage.getPriceNames().substring(1, nms.length());
                }
                modelList.add(new FilterModel(s, nms));
            } else if (s.equals("Occasion")) {
                String nme = "";
                nme = storage.getOCNAME();
                Log.d("__DATA__", "" + nme);
                if (storage.getOCNAME().startsWith(",")) {
                    nme = storage.getOCNAME().substring(1, nme.length());
                }
                modelList.add(new FilterModel(s, nme));
            } else if (s.substring(0, 5).equals("Cakes")) {
                String cakeNames = "";
                String superNames = "";
                cakeNames = storage.getCakeName();
                if (storage.getCakeName().startsWith(",")) {
                    cakeNames = storage.getCakeName().substring(1, cakeNames.length());
                }
                // Super names are appended straight after the cake names, with no separator added
                // here.
                superNames = storage.getCakeSuperNames();
                modelList.add(new FilterModel(s, cakeNames + superNames));
            } else if (s.equals("Categories")) {
                String cn = "";
                String scn = "";
                cn = storage.getCatName();


                // The length check keeps a lone "," unchanged here, while the Price and Occasion
                // branches turn it into an empty string.
                if (storage.getCatName().startsWith(",") && storage.getCatName().length() > 1) {
                    cn = storage.getCatName().substring(1, cn.length());
                }

                scn = storage.getCatSubName();
                modelList.add(new FilterModel(s, cn + scn));
            }

        }

        // Passes this fragment as the GeneralCommunicator, which is how group taps reach
        // communicate.
        FilterAdapter filterAdapter = new FilterAdapter(getActivity(), modelList, this);
        recycler_filters.setAdapter(filterAdapter);
    }

    @Override
    public void communicate(Object... objects) {
        // Expects a FilterModel as the first argument; any other type makes this cast throw
        // ClassCastException.
        FilterModel model = (FilterModel) objects[0];

        FragmentFilterLevelTwo filterLevelTwo = new FragmentFilterLevelTwo();
        Bundle bundle = new Bundle();
        bundle.putString("toolbar_title", model.getTitle());
        bundle.putInt("id", ID);
        // Titles are compared in upper case. "Cakes & Gift Baskets" maps to TYPE_CAKE through its
        // first five letters, and "Categories" falls to TYPE_CATEGORY.
        if (model.getTitle().toUpperCase().equals("PRICE")) {
            bundle.putInt(KEY_TYPES, TYPE_PRICE);
        } else if (model.getTitle().toUpperCase().equals("OCCASION")) {
            bundle.putInt(KEY_TYPES, TYPE_OCC);
        } else if (model.getTitle().substring(0, 5).toUpperCase().equals("CAKES")) {
            bundle.putInt(KEY_TYPES, TYPE_CAKE);
        } else {
            bundle.putInt(KEY_TYPES, TYPE_CATEGORY);
        }
        // Hands this fragment's arguments and the new bundle to FragmentProduct.keepSearch before
        // the bundle is attached, as the done handler also does.
        FragmentProduct.keepSearch(getArguments(), bundle);
        filterLevelTwo.setArguments(bundle);
        ((MainActivity)getActivity()).changeFragment(10045,filterLevelTwo);

    }

}
