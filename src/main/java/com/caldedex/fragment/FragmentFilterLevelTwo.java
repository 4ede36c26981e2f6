/*
 * Builds one expandable, checkable list of filter choices for the filter kind named by the
 * categoryType argument. That list is either fixed price bands, occasions fetched from the server,
 * or fixed group-and-child id trees, each pre-ticked from strings saved in FilterStorage. Taps on
 * rows flip the selected flags held by the adapter's models, and a child tap also updates its
 * group's flag. The toolbar's Done handler walks those models, writes comma-prefixed id and name
 * strings to FilterStorage and returns to FragmentFilter, while Back returns without writing.
 * Arguments must be set before the view is created, and the host must be MainActivity.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.FilterLevelTwoAdapter;
import com.caldedex.classes.FilterStorage;
import com.caldedex.classes.Network;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.models.FilterExpandableChildModel;
import com.caldedex.models.FilterExpandableListGroupModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen instance serves one filter kind, chosen once in onCreateView; the adapter field, the
 * Done handler and the two click listeners all act on the same models, so the ticks a user sets
 * are exactly what Done later serialises.
 */
public class FragmentFilterLevelTwo extends Fragment {

    /**
     * Title shown in the toolbar, copied from the TOOLBAR_TITLE argument when the view is created;
     * it stays "" until then, and also when the argument is absent.
     */
    String TOOL_TITLE = "";
    /**
     * Bound from the layout in findViewById along with the recycler views; nothing else in this
     * class reads them after that.
     */
    Button btn_filter, btn_sort;
    RecyclerView recycler_filters, recycler_short;
    /**
     * The list every branch of onCreateView fills; it must be bound by findViewById before any
     * setAdapter or listener call, or those calls would fail on a null view.
     */
    ExpandableListView fflt_expandable_list;

    /**
     * Argument key under which callers pass the toolbar title; onCreateView reads it with "" as
     * the fallback.
     */
    public static final String TOOLBAR_TITLE = "toolbar_title";
    /**
     * Shared by the builder branches, the Done handler and the group and child listeners. For
     * occasions it is assigned only when the server answer arrives, so every user reads the field
     * at tap time instead of capturing it; until then it is null.
     */
    FilterLevelTwoAdapter adapter;


    /**
     * Holds the saved filter strings that pre-tick rows here and that Done overwrites, so
     * FragmentFilter sees the new choices after navigation.
     */
    FilterStorage storage;

    public FragmentFilterLevelTwo() {
        // Required empty public constructor
    }


    /**
     * Returns a fragment with no arguments; callers must still call setArguments with at least the
     * title, categoryType and id, since onCreateView dereferences getArguments() directly.
     */
    public static FragmentFilterLevelTwo newInstance() {
        return new FragmentFilterLevelTwo();
    }

    /**
     * Only hands on to the framework; all state is set up in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Order matters here: the layout is inflated and views bound before the toolbar is wired and
     * before any adapter is attached, and the listeners are installed last on the already-bound
     * list. The method returns the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container; the framework adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_filter_level_two, container, false);
        // Created from the current activity, so the fragment must be attached when this runs.
        storage = new FilterStorage(getActivity());

        // getArguments() is used without a null check, so a missing arguments bundle ends the view
        // creation with an exception.
        TOOL_TITLE = getArguments().getString(TOOLBAR_TITLE, "");
        // Binds the list and other views; every later use of fflt_expandable_list depends on this
        // call having run.
        findViewById(view);

        // Selects which of the four branches below builds the list; with no categoryType the
        // default -1 matches none, so no adapter is built and the list stays empty.
        int type = getArguments().getInt("categoryType", -1);

        storage = new FilterStorage(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_back_title_done, false, new ToolbarActionListener() {
            // The listener is handed the freshly set toolbar so it can find the back row, the
            // title and the Done text; when it runs is decided by MainActivity.changeToolbar.
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // Each view is looked up inside the toolbar layout passed to changeToolbar; these
                // ids must exist in that layout or the later setOnClickListener and setText calls
                // fail.
                LinearLayout back = (LinearLayout) toolbar.findViewById(R.id.toolbar_ll_back);
                TextView title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                TextView done = (TextView) toolbar.findViewById(R.id.toolbar_tv_done);
                // Back leaves FilterStorage untouched, so any ticks changed on this screen are
                // dropped along with the fragment and the previously saved strings remain.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new FragmentFilter is built rather than popping the stack, so the
                        // bundle must carry everything it needs: the same id and the filtering
                        // flag.
                        Fragment fragment = new FragmentFilter();
                        Bundle bundle = new Bundle();
                        // The id falls back to 0 when absent; it is the same id used to choose the
                        // price bands and to request occasions.
                        bundle.putInt("id", getArguments().getInt("id", 0));
                        bundle.putBoolean("filtering", true);
                        // keepSearch receives the current arguments and the new bundle before the
                        // bundle is attached to the fragment, so whatever it copies reaches
                        // FragmentFilter.
                        FragmentProduct.keepSearch(getArguments(), bundle);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                    }
                });

                // Done rebuilds every stored value for this category from the current selections,
                // so an empty selection stores "" and replaces what was saved before (occasions
                // not loaded yet store nothing). Each value
                // is a list with a comma before every entry. Selecting the first and third default
                // price bands gives price ",0-159,260-499" and names ",AED 0 - AED 159,AED 260 -
                // AED 499".
                done.setOnClickListener(new View.OnClickListener() {
                    // Runs the branch matching the type captured at view creation, then always
                    // navigates back exactly as Back does; the saving must finish first, since
                    // FragmentFilter reads the stored strings.
                    @Override
                    public void onClick(View v) {
                        // Group count is taken at click time. For type 2 it is whatever the server
                        // response produced; until that response (or for a type with no list)
                        // there is no adapter and no group.
                        int len = adapter == null ? 0 : adapter.getGroupCount();
                        // Every band is a group with no children, so only the group flags matter;
                        // the band key goes to the price string and its label to the names string,
                        // in list order.
                        if (type == FragmentFilter.TYPE_PRICE) {
                            // Both strings start empty so that each selected entry adds a leading
                            // comma and nothing else; no trailing comma is ever written.
                            String price = "", names = "";
                            for (int i = 0; i < len; i++) {
                                FilterExpandableListGroupModel model =
                                        (FilterExpandableListGroupModel) adapter.getGroup(i);
                                // Group flags here are set only by the group-click listener,
                                // because bands have no children.
                                if (model.isSelected()) {
                                    price += "," + model.getPrice();
                                    names += "," + model.getName();
                                }
                            }
                            // Written even when empty, which clears any earlier price choice.
                            storage.addPrice(price);
                            storage.addPriceNames(names);
                        } else if (type == FragmentFilter.TYPE_OCC && adapter != null) {
                            // Before the response no occasion is shown, so the saved ones stay.
                            String ids = "", names = "";
                            // If the server answer held no occasions, the adapter exists with zero
                            // groups, so Done stores "" for both values and clears the saved
                            // occasions.
                            for (int i = 0; i < len; i++) {
                                FilterExpandableListGroupModel model =
                                        (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (model.isSelected()) {
                                    // getId is the integer parsed from the server's cid, so the
                                    // saved string becomes, for example, ",12,7" when the
                                    // occasions with cid 12 and 7 are ticked; this is the form the
                                    // occasion branch below tests against.
                                    ids += "," + model.getId();
                                    names += "," + model.getName();
                                }
                            }
                            // Ids and names are written as a pair from one loop, so their entries
                            // stay in matching order.
                            storage.setOCCID(ids);
                            storage.setOCNAME(names);
                        } else if (type == FragmentFilter.TYPE_CAKE) {
                            // Five values are rebuilt together: group ids, group names, one child
                            // count per selected group, and the ids and names of ticked children.
                            String key = "", names = "", sub_key = "", sub_names = "", sub_pos_for_sub = "";
                            for (int i = 0; i < len; i++) {
                                FilterExpandableListGroupModel model =
                                        (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (model.isSelected()) {
                                    key += "," + model.getId();
                                    names += "," + model.getName();
                                    // getChildrenCount returns all children of the group, not the
                                    // ticked ones. Selecting the first fixed group (three
                                    // children) and the third (four children) gives ",3,4"
                                    // whatever children are ticked.
                                    int child = adapter.getChildrenCount(i);
                                    sub_pos_for_sub += "," + child;
                                    // Children are visited only under selected groups; because a
                                    // child tap marks its group as selected when the adapter
                                    // reports any child ticked, ticked children normally sit under
                                    // selected groups.
                                    for (int j = 0; j < child; j++) {
                                        FilterExpandableChildModel model1 = (FilterExpandableChildModel) adapter.getChild(i, j);
                                        // A group that was pre-ticked from storage but has no
                                        // ticked child still contributes its id, name and count,
                                        // but adds nothing to the child strings.
                                        if (model1.isSelected()) {
                                            sub_key += "," + model1.getBackId();
                                            sub_names += "," + model1.getName();
                                        }
                                    }
                                }
                            }
                            // All five values are written in one pass, replacing everything saved
                            // before for cakes, even when every string is empty.
                            storage.setCakeId(key);
                            storage.setCakeName(names);
                            // The counts string has one entry per selected group, in the same
                            // order as the ids in key.
                            storage.setCakeSuperPosForSub(sub_pos_for_sub);
                            storage.setCakeSuperId(sub_key);
                            storage.setCakeNameSuper(sub_names);
                        } else if (type == FragmentFilter.TYPE_CATEGORY) {
                            // Same walk as the cake branch but without the per-group child counts;
                            // only four values are stored.
                            String key = "", names = "", sub_key = "", sub_names = "";
                            for (int i = 0; i < len; i++) {
                                FilterExpandableListGroupModel model =
                                        (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (model.isSelected()) {
                                    key += "," + model.getId();
                                    names += "," + model.getName();

                                    // Children keep their own ids per group, so a name that
                                    // appears under several groups is stored once for each group
                                    // where it is ticked, under a different id each time.
                                    int child = adapter.getChildrenCount(i);
                                    for (int j = 0; j < child; j++) {
                                        FilterExpandableChildModel model1 = (FilterExpandableChildModel) adapter.getChild(i, j);
                                        if (model1.isSelected()) {
                                            sub_key += "," + model1.getBackId();
                                            sub_names += "," + model1.getName();
                                        }
                                    }

                                }
                            }
                            // As with the other kinds, empty strings are written when nothing is
                            // ticked, replacing the earlier category choice.
                            storage.setCatId(key);
                            storage.setCatNames(names);
                            storage.setCatSubId(sub_key);
                            storage.setCatSubNames(sub_names);

                        }


                        // Same navigation as Back; it runs after the storage writes above, and
                        // also for a type with no list, where nothing was written.
                        Fragment fragment = new FragmentFilter();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", getArguments().getInt("id", 0));
                        bundle.putBoolean("filtering", true);
                        // keepSearch is given the arguments this screen received, so the search
                        // context travels on to FragmentFilter.
                        FragmentProduct.keepSearch(getArguments(), bundle);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                    }
                });

                // Sets the title last, after both click handlers are wired; an absent title
                // argument shows an empty title.
                title.setText(TOOL_TITLE);
            }
        });
        // Each branch builds header models, maps every header to its child list and attaches a new
        // adapter; only the occasion branch does so later, in a callback.
        if (type == FragmentFilter.TYPE_PRICE) {


            // Headers give the display order; the map links each header to its children by using
            // the header object as the key.
            List<FilterExpandableListGroupModel> listDataHeader = new ArrayList<>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> listDataChild = new HashMap<>();
            // One empty child list is shared by all bands, which makes every band a childless row
            // that the group listener can toggle.
            List<FilterExpandableChildModel> list = new ArrayList<>();

            // Reads the saved ranges written by the type 3 branch of Done. Each band is selected
            // when this string contains its key; 0-499 is looked for with its comma, as 260-499
            // ends with it.
            String price = new FilterStorage(getActivity()).getPrice();

            // With id 50690 the six bands up to the open-ended top band are offered; any other id,
            // including the default 0, gets the four lower bands.
            if (getArguments().getInt("id", 0) == 50690) {
                // The constructor takes the band key, the label and the initial tick; the key is
                // what Done writes, and the label is what the names string gets.
                FilterExpandableListGroupModel model = new FilterExpandableListGroupModel("0-499", "AED 0 - AED 499", price.contains(",0-499"));
                listDataHeader.add(model);
                listDataChild.put(model, list);

                // The other keys are matched with a plain substring test, so a band is ticked when
                // its key occurs anywhere in the saved string.
                FilterExpandableListGroupModel model1 = new FilterExpandableListGroupModel("500-999", "AED 500 - AED 999", price.contains("500-999"));
                listDataHeader.add(model1);
                listDataChild.put(model1, list);

                FilterExpandableListGroupModel model2 = new FilterExpandableListGroupModel("1000-1499", "AED 1000 - AED 1499", price.contains("1000-1499"));
                listDataHeader.add(model2);
                listDataChild.put(model2, list);

                FilterExpandableListGroupModel model3 = new FilterExpandableListGroupModel("1500-1999", "AED 1500 - AED 1999", price.contains("1500-1999"));
                listDataHeader.add(model3);
                listDataChild.put(model3, list);

                FilterExpandableListGroupModel model4 = new FilterExpandableListGroupModel("2000-2499", "AED 2000 - AED 2499", price.contains("2000-2499"));
                listDataHeader.add(model4);
                listDataChild.put(model4, list);

                // The top band's key has an upper bound while its label shows only a lower bound;
                // Done stores the key, so the saved range keeps the upper bound.
                FilterExpandableListGroupModel model5 = new FilterExpandableListGroupModel("2500-9000", "AED 2500+", price.contains("2500-9000"));
                listDataHeader.add(model5);
                listDataChild.put(model5, list);
            } else {

                // With a saved value of ",0-159,260-499", this band and the 260-499 band start
                // ticked and the other two start clear.
                FilterExpandableListGroupModel model = new FilterExpandableListGroupModel("0-159", "AED 0 - AED 159", price.contains("0-159"));
                listDataHeader.add(model);
                listDataChild.put(model, list);

                FilterExpandableListGroupModel model1 = new FilterExpandableListGroupModel("160-259", "AED 160 - AED 259", price.contains("160-259"));
                listDataHeader.add(model1);
                listDataChild.put(model1, list);

                FilterExpandableListGroupModel model2 = new FilterExpandableListGroupModel("260-499", "AED 260 - AED 499", price.contains("260-499"));
                listDataHeader.add(model2);
                listDataChild.put(model2, list);

                FilterExpandableListGroupModel model3 = new FilterExpandableListGroupModel("500-759", "AED 500 - AED 759", price.contains("500-759"));
                listDataHeader.add(model3);
                listDataChild.put(model3, list);
            }


            // Built synchronously, so Done and both listeners find a non-null adapter as soon as
            // the view exists.
            adapter = new FilterLevelTwoAdapter(getActivity(), listDataHeader, listDataChild);
            fflt_expandable_list.setAdapter(adapter);
        } else if (type == FragmentFilter.TYPE_OCC) {
            // Read once here and captured by the callback, so the ticks reflect the storage value
            // at view creation, not at the time the answer arrives.
            final String oc_data = storage.getOCID();
            // These collections are final so the anonymous callback can fill them; they are only
            // touched inside output.
            final List<FilterExpandableListGroupModel> listDataHeader = new ArrayList<>();
            final HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> listDataChild = new HashMap<>();
            // A single empty child list shared by all occasions makes every occasion a childless,
            // toggleable row.
            final List<FilterExpandableChildModel> list = new ArrayList<>();

            // The request has two parameters: the action constant and cid, the id argument as a
            // decimal string ("0" when absent).
            HashMap<String, String> params = new HashMap<>();
            params.put("action", Network.M_SEARCHLIST);
            params.put("cid", getArguments().getInt("id", 0) + "");
            // output receives the raw response text; the list stays without an adapter until it
            // runs, and Done saves no occasions before then.
            new Network(getActivity()).execute(params, new VResponse() {
                @Override
                public void output(String output) {
                    try {
                        // Any parse failure, a missing key or a non-numeric cid jumps to the
                        // catch; groups added before the failure are kept.
                        JSONObject response = new JSONObject(output);
                        // result is read as a string and parsed with Boolean.parseBoolean, so only
                        // the text "true", in any letter case, counts as success; any other text
                        // skips the list and leaves it empty.
                        if (Boolean.parseBoolean(response.getString("result"))) {
                            // Each element must provide cid as a numeric string and cname; names
                            // are trimmed before display and before Done stores them.
                            JSONArray list1 = response.getJSONArray("occasionList");
                            for (int i = 0; i < list1.length(); i++) {
                                JSONObject object = list1.getJSONObject(i);

                                // The id and the saved string are both wrapped in commas so only
                                // whole entries match. With saved ",12,7", the test text is
                                // ",12,7,"; cid 7 matches ",7," while cid 1 and cid 2 do not.
                                FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(
                                        Integer.parseInt(object.getString("cid")),
                                        object.getString("cname").trim(),
                                        (oc_data + ",").contains("," + object.getString("cid") + ",")

                                );
                                // Occasions keep the server's order, which is also the order Done
                                // writes them in.
                                listDataHeader.add(model);
                                listDataChild.put(model, list);
                            }
                        }
                    } catch (Exception e) {
                        // The error is only printed; the code falls through and still attaches an
                        // adapter so the screen shows whatever was parsed.
                        e.printStackTrace();
                    }
                    // The adapter is created here whether the answer succeeded, failed or could
                    // not be parsed, so after this point Done's occasion branch always runs and
                    // may store empty strings.
                    adapter = new FilterLevelTwoAdapter(getActivity(), listDataHeader, listDataChild);
                    fflt_expandable_list.setAdapter(adapter);
                }
            });

        } else if (type == FragmentFilter.TYPE_CAKE) {

            // The saved group ids and child ids decide the initial ticks; both are read from the
            // storage field.
            String key = storage.getCakeId();
            // Group ticks come from key and child ticks from sub_key independently, so a child can
            // start ticked under a group that starts clear.
            String sub_key = storage.getCakeSuperId();
            List<FilterExpandableListGroupModel> listDataHeader = new ArrayList<>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> listDataChild = new HashMap<>();

            // Group ids are passed as ints and tested against the saved string as their decimal
            // text with a substring check.
            FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(51243, "Cakes", key.contains("51243"));
            listDataHeader.add(model);
            List<FilterExpandableChildModel> list = new ArrayList<>();
            // Children take their id as a string; ticking follows the same substring test against
            // the saved child ids.
            list.add(new FilterExpandableChildModel("50649", "Cakes", sub_key.contains("50649")));
            list.add(new FilterExpandableChildModel("50650", "Cupcakes", sub_key.contains("50650")));
            list.add(new FilterExpandableChildModel("50690", "3D Themed Cakes", sub_key.contains("50690")));
            // Each of the three groups gets its own child list, unlike the price and occasion
            // rows, so these groups expand instead of toggling.
            listDataChild.put(model, list);

            FilterExpandableListGroupModel model1 = new FilterExpandableListGroupModel(51244, "Fruit Baskets", key.contains("51244"));
            listDataHeader.add(model1);
            List<FilterExpandableChildModel> list1 = new ArrayList<>();
            list1.add(new FilterExpandableChildModel("50633", "Chocolate Covered Strawberries", sub_key.contains("50633")));
            list1.add(new FilterExpandableChildModel("50689", "Fruit Bouquets", sub_key.contains("50689")));
            list1.add(new FilterExpandableChildModel("50669", "Boxes of Chocolate Covered Fruit", sub_key.contains("50669")));
            listDataChild.put(model1, list1);

            FilterExpandableListGroupModel model2 = new FilterExpandableListGroupModel(51245, "Food Gifts", key.contains("51245"));
            listDataHeader.add(model2);
            List<FilterExpandableChildModel> list2 = new ArrayList<>();
            list2.add(new FilterExpandableChildModel("50629", "Cookies & Brownies", sub_key.contains("50629")));
            list2.add(new FilterExpandableChildModel("50677", "Gourmet Nuts & Snacks", sub_key.contains("50677")));
            list2.add(new FilterExpandableChildModel("50593", "Chocolates", sub_key.contains("50593")));
            list2.add(new FilterExpandableChildModel("51258", "Dates", sub_key.contains("51258")));
            listDataChild.put(model2, list2);


            // Attached synchronously like the price list, so Done can walk these groups
            // immediately.
            adapter = new FilterLevelTwoAdapter(getActivity(), listDataHeader, listDataChild);
            fflt_expandable_list.setAdapter(adapter);
        } else if (type == FragmentFilter.TYPE_CATEGORY) {

            // Group ticks come from the saved category ids and child ticks from the saved sub ids,
            // each by substring test.
            String key = storage.getCatId();
            String sub_key = storage.getCatSubIds();
            List<FilterExpandableListGroupModel> listDataHeader = new ArrayList<>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> listDataChild = new HashMap<>();


            // Nine groups follow, each with its own list of children and its own numeric ids.
            FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(50698, "Men", key.contains("50698"));
            listDataHeader.add(model);
            List<FilterExpandableChildModel> list = new ArrayList<>();
            list.add(new FilterExpandableChildModel("50882", "Avengers Cakes", sub_key.contains("50882")));
            list.add(new FilterExpandableChildModel("51102", "Barcelona Cakes", sub_key.contains("51102")));
            list.add(new FilterExpandableChildModel("51060", "Basketball Cakes", sub_key.contains("51060")));
            list.add(new FilterExpandableChildModel("50828", "Batman Cakes", sub_key.contains("50828")));
            // The same display name has a different id in each group; Birthday Cakes is 50968 here
            // and 50972 under the second group, so a tick in one group does not tick the other.
            list.add(new FilterExpandableChildModel("50968", "Birthday Cakes", sub_key.contains("50968")));
            list.add(new FilterExpandableChildModel("51065", "Camera Cakes", sub_key.contains("51065")));
            list.add(new FilterExpandableChildModel("50818", "Car Cakes", sub_key.contains("50818")));
            list.add(new FilterExpandableChildModel("51155", "Chess Cakes", sub_key.contains("51155")));
            list.add(new FilterExpandableChildModel("51084", "Disco Cakes", sub_key.contains("51084")));
            list.add(new FilterExpandableChildModel("50839", "Engagement Cakes", sub_key.contains("50839")));
            list.add(new FilterExpandableChildModel("50916", "Farewell Cakes", sub_key.contains("50916")));
            list.add(new FilterExpandableChildModel("51148", "Ferrari Cakes", sub_key.contains("51148")));
            list.add(new FilterExpandableChildModel("50865", "Football Cakes", sub_key.contains("50865")));
            list.add(new FilterExpandableChildModel("51070", "Gamer Cakes", sub_key.contains("51070")));
            list.add(new FilterExpandableChildModel("51052", "Golf Cakes", sub_key.contains("51052")));
            list.add(new FilterExpandableChildModel("50791", "Graduation Cakes", sub_key.contains("50791")));
            list.add(new FilterExpandableChildModel("50894", "Harry Potter Cakes", sub_key.contains("50894")));
            list.add(new FilterExpandableChildModel("50874", "Heart Shaped Cakes", sub_key.contains("50874")));
            list.add(new FilterExpandableChildModel("50868", "Hulk Cakes", sub_key.contains("50868")));
            list.add(new FilterExpandableChildModel("51044", "Instrument Cakes", sub_key.contains("51044")));
            list.add(new FilterExpandableChildModel("51114", "Iphone Cakes", sub_key.contains("51114")));
            list.add(new FilterExpandableChildModel("50853", "Iron Man Cakes", sub_key.contains("50853")));
            list.add(new FilterExpandableChildModel("51119", "Love Cakes", sub_key.contains("51119")));
            list.add(new FilterExpandableChildModel("50986", "Number Cakes", sub_key.contains("50986")));
            list.add(new FilterExpandableChildModel("51079", "Piano Cakes", sub_key.contains("51079")));
            list.add(new FilterExpandableChildModel("51092", "Real Madrid Cakes", sub_key.contains("51092")));
            list.add(new FilterExpandableChildModel("50847", "Spiderman Cakes", sub_key.contains("50847")));
            list.add(new FilterExpandableChildModel("50798", "Star Wars Cakes", sub_key.contains("50798")));
            list.add(new FilterExpandableChildModel("51132", "Starbucks Cakes", sub_key.contains("51132")));
            list.add(new FilterExpandableChildModel("50904", "Superhero Cakes", sub_key.contains("50904")));
            list.add(new FilterExpandableChildModel("50859", "Superman Cakes", sub_key.contains("50859")));
            list.add(new FilterExpandableChildModel("51096", "Truck Cakes", sub_key.contains("51096")));
            list.add(new FilterExpandableChildModel("50777", "Wedding Cakes", sub_key.contains("50777")));
            list.add(new FilterExpandableChildModel("50770", "Wine Bottle Cakes", sub_key.contains("50770")));
            // The child list is mapped to its header right after it is filled; each header must
            // get its own list for the expandable view to show its children.
            listDataChild.put(model, list);


            // Built like the first group; only ids, names and the number of children differ.
            FilterExpandableListGroupModel model1 = new FilterExpandableListGroupModel(50697, "Women", key.contains("50697"));
            listDataHeader.add(model1);
            List<FilterExpandableChildModel> list1 = new ArrayList<>();
            list1.add(new FilterExpandableChildModel("50787", "Barbie Cakes", sub_key.contains("50787")));
            list1.add(new FilterExpandableChildModel("50972", "Birthday Cakes", sub_key.contains("50972")));
            list1.add(new FilterExpandableChildModel("51049", "Bow Cakes", sub_key.contains("51049")));
            list1.add(new FilterExpandableChildModel("50888", "Bridal Shower Cakes", sub_key.contains("50888")));
            list1.add(new FilterExpandableChildModel("50910", "Butterfly Cakes", sub_key.contains("50910")));
            list1.add(new FilterExpandableChildModel("51066", "Camera Cakes", sub_key.contains("51066")));
            list1.add(new FilterExpandableChildModel("51110", "Castle Cakes", sub_key.contains("51110")));
            list1.add(new FilterExpandableChildModel("50921", "Cat Cakes", sub_key.contains("50921")));
            list1.add(new FilterExpandableChildModel("51025", "Chanel Cakes", sub_key.contains("51025")));
            list1.add(new FilterExpandableChildModel("50981", "Christmas Cakes", sub_key.contains("50981")));
            list1.add(new FilterExpandableChildModel("51099", "Crown Cakes", sub_key.contains("51099")));
            list1.add(new FilterExpandableChildModel("51140", "Designer Cakes", sub_key.contains("51140")));
            list1.add(new FilterExpandableChildModel("50834", "Dinosaur Cakes", sub_key.contains("50834")));
            list1.add(new FilterExpandableChildModel("51085", "Disco Cakes", sub_key.contains("51085")));
            list1.add(new FilterExpandableChildModel("50840", "Engagement Cakes", sub_key.contains("50840")));
            list1.add(new FilterExpandableChildModel("50914", "Fairy Cakes", sub_key.contains("50914")));
            list1.add(new FilterExpandableChildModel("50917", "Farewell Cakes", sub_key.contains("50917")));
            list1.add(new FilterExpandableChildModel("51149", "Ferrari Cakes", sub_key.contains("51149")));
            list1.add(new FilterExpandableChildModel("50792", "Graduation Cakes", sub_key.contains("50792")));
            list1.add(new FilterExpandableChildModel("50895", "Harry Potter Cakes", sub_key.contains("50895")));
            list1.add(new FilterExpandableChildModel("50875", "Heart Shaped Cakes", sub_key.contains("50875")));
            list1.add(new FilterExpandableChildModel("50784", "Hello Kitty Cakes", sub_key.contains("50784")));
            list1.add(new FilterExpandableChildModel("51045", "Instrument Cakes", sub_key.contains("51045")));
            list1.add(new FilterExpandableChildModel("51115", "Iphone Cakes", sub_key.contains("51115")));
            list1.add(new FilterExpandableChildModel("51120", "Love Cakes", sub_key.contains("51120")));
            list1.add(new FilterExpandableChildModel("50813", "Makeup Cakes", sub_key.contains("50813")));
            list1.add(new FilterExpandableChildModel("50987", "Number Cakes", sub_key.contains("50987")));
            list1.add(new FilterExpandableChildModel("51123", "Panda Cakes", sub_key.contains("51123")));
            list1.add(new FilterExpandableChildModel("51080", "Piano Cakes", sub_key.contains("51080")));
            list1.add(new FilterExpandableChildModel("51128", "Pink Cakes", sub_key.contains("51128")));
            list1.add(new FilterExpandableChildModel("50805", "Rose Cakes", sub_key.contains("50805")));
            list1.add(new FilterExpandableChildModel("50901", "Shoe Cakes", sub_key.contains("50901")));
            list1.add(new FilterExpandableChildModel("50799", "Star Wars Cakes", sub_key.contains("50799")));
            list1.add(new FilterExpandableChildModel("51133", "Starbucks Cakes", sub_key.contains("51133")));
            list1.add(new FilterExpandableChildModel("51152", "Strawberry Cakes", sub_key.contains("51152")));
            list1.add(new FilterExpandableChildModel("50778", "Wedding Cakes", sub_key.contains("50778")));
            list1.add(new FilterExpandableChildModel("50771", "Wine Bottle Cakes", sub_key.contains("50771")));
            listDataChild.put(model1, list1);


            // Built like the groups above, with its own set of child ids.
            FilterExpandableListGroupModel model2 = new FilterExpandableListGroupModel(50699, "Girl", key.contains("50699"));
            listDataHeader.add(model2);
            List<FilterExpandableChildModel> list2 = new ArrayList<>();
            list2.add(new FilterExpandableChildModel("51002", "Angry Birds Cakes", sub_key.contains("51002")));
            list2.add(new FilterExpandableChildModel("50815", "Ariel Little Mermaid", sub_key.contains("50815")));
            list2.add(new FilterExpandableChildModel("50883", "Avengers Cakes", sub_key.contains("50883")));
            list2.add(new FilterExpandableChildModel("50788", "Barbie Cakes", sub_key.contains("50788")));
            list2.add(new FilterExpandableChildModel("51061", "Basketball Cakes", sub_key.contains("51061")));
            list2.add(new FilterExpandableChildModel("50971", "Birthday Cakes", sub_key.contains("50971")));
            list2.add(new FilterExpandableChildModel("51050", "Bow Cakes", sub_key.contains("51050")));
            list2.add(new FilterExpandableChildModel("50911", "Butterfly Cakes", sub_key.contains("50911")));
            list2.add(new FilterExpandableChildModel("51023", "Cakes For Girls", sub_key.contains("51023")));
            list2.add(new FilterExpandableChildModel("51067", "Camera Cakes", sub_key.contains("51067")));
            list2.add(new FilterExpandableChildModel("51106", "Candy Cakes", sub_key.contains("51106")));
            list2.add(new FilterExpandableChildModel("51111", "Castle Cakes", sub_key.contains("51111")));
            list2.add(new FilterExpandableChildModel("50922", "Cat Cakes", sub_key.contains("50922")));
            list2.add(new FilterExpandableChildModel("51026", "Chanel Cakes", sub_key.contains("51026")));
            list2.add(new FilterExpandableChildModel("51156", "Chess Cakes", sub_key.contains("51156")));
            list2.add(new FilterExpandableChildModel("50890", "Christening Cakes", sub_key.contains("50890")));
            list2.add(new FilterExpandableChildModel("50982", "Christmas Cakes", sub_key.contains("50982")));
            list2.add(new FilterExpandableChildModel("51009", "Cinderella Cakes", sub_key.contains("51009")));
            list2.add(new FilterExpandableChildModel("51033", "Circus Cakes", sub_key.contains("51033")));
            list2.add(new FilterExpandableChildModel("51100", "Crown Cakes", sub_key.contains("51100")));
            list2.add(new FilterExpandableChildModel("51141", "Designer Cakes", sub_key.contains("51141")));
            list2.add(new FilterExpandableChildModel("50835", "Dinosaur Cakes", sub_key.contains("50835")));
            list2.add(new FilterExpandableChildModel("50822", "Dora Explorer Cakes", sub_key.contains("50822")));
            list2.add(new FilterExpandableChildModel("51143", "Elmo Cakes", sub_key.contains("51143")));
            list2.add(new FilterExpandableChildModel("50915", "Fairy Cakes", sub_key.contains("50915")));
            list2.add(new FilterExpandableChildModel("50878", "FireEngine Truck Cakes", sub_key.contains("50878")));
            list2.add(new FilterExpandableChildModel("50774", "Frozen Cakes", sub_key.contains("50774")));
            list2.add(new FilterExpandableChildModel("50896", "Harry Potter Cakes", sub_key.contains("50896")));
            list2.add(new FilterExpandableChildModel("50876", "Heart Shaped Cakes", sub_key.contains("50876")));
            list2.add(new FilterExpandableChildModel("50785", "Hello Kitty Cakes", sub_key.contains("50785")));
            list2.add(new FilterExpandableChildModel("50869", "Hulk Cakes", sub_key.contains("50869")));
            list2.add(new FilterExpandableChildModel("51046", "Instrument Cakes", sub_key.contains("51046")));
            list2.add(new FilterExpandableChildModel("51116", "Iphone Cakes", sub_key.contains("51116")));
            list2.add(new FilterExpandableChildModel("50854", "Iron Man Cakes", sub_key.contains("50854")));
            list2.add(new FilterExpandableChildModel("50842", "Lego Cakes", sub_key.contains("50842")));
            list2.add(new FilterExpandableChildModel("50811", "Little Pony Cakes", sub_key.contains("50811")));
            list2.add(new FilterExpandableChildModel("50814", "Makeup Cakes", sub_key.contains("50814")));
            list2.add(new FilterExpandableChildModel("51087", "Mcqueen Cakes", sub_key.contains("51087")));
            list2.add(new FilterExpandableChildModel("50807", "Minecraft Cakes", sub_key.contains("50807")));
            list2.add(new FilterExpandableChildModel("50780", "Minion Cakes", sub_key.contains("50780")));
            list2.add(new FilterExpandableChildModel("50795", "Minnie Mouse Cakes", sub_key.contains("50795")));
            list2.add(new FilterExpandableChildModel("50988", "Number Cakes", sub_key.contains("50988")));
            list2.add(new FilterExpandableChildModel("51124", "Panda Cakes", sub_key.contains("51124")));
            list2.add(new FilterExpandableChildModel("51074", "Pawpatrol Cakes", sub_key.contains("51074")));
            list2.add(new FilterExpandableChildModel("50824", "Peppa Pig Cakes", sub_key.contains("50824")));
            list2.add(new FilterExpandableChildModel("51081", "Piano Cakes", sub_key.contains("51081")));
            list2.add(new FilterExpandableChildModel("51129", "Pink Cakes", sub_key.contains("51129")));
            list2.add(new FilterExpandableChildModel("51037", "Pirate Cakes", sub_key.contains("51037")));
            list2.add(new FilterExpandableChildModel("50912", "Princess Sofia Cakes", sub_key.contains("50912")));
            list2.add(new FilterExpandableChildModel("51016", "Rapunzel Cakes", sub_key.contains("51016")));
            list2.add(new FilterExpandableChildModel("50806", "Rose Cakes", sub_key.contains("50806")));
            list2.add(new FilterExpandableChildModel("50902", "Shoe Cakes", sub_key.contains("50902")));
            list2.add(new FilterExpandableChildModel("51028", "Shopkins Cakes", sub_key.contains("51028")));
            list2.add(new FilterExpandableChildModel("50848", "Spiderman Cakes", sub_key.contains("50848")));
            list2.add(new FilterExpandableChildModel("50800", "Star Wars Cakes", sub_key.contains("50800")));
            list2.add(new FilterExpandableChildModel("51134", "Starbucks Cakes", sub_key.contains("51134")));
            list2.add(new FilterExpandableChildModel("51153", "Strawberry Cakes", sub_key.contains("51153")));
            list2.add(new FilterExpandableChildModel("50905", "Superhero Cakes", sub_key.contains("50905")));
            list2.add(new FilterExpandableChildModel("50860", "Superman Cakes", sub_key.contains("50860")));
            list2.add(new FilterExpandableChildModel("50919", "Tinkerbell Cakes", sub_key.contains("50919")));
            list2.add(new FilterExpandableChildModel("51159", "Toy Story Cakes", sub_key.contains("51159")));
            listDataChild.put(model2, list2);


            // Built like the groups above, with its own set of child ids.
            FilterExpandableListGroupModel model3 = new FilterExpandableListGroupModel(50700, "Boy", key.contains("50700"));
            listDataHeader.add(model3);
            List<FilterExpandableChildModel> list3 = new ArrayList<>();
            list3.add(new FilterExpandableChildModel("51003", "Angry Birds Cakes", sub_key.contains("51003")));
            list3.add(new FilterExpandableChildModel("50884", "Avengers Cakes", sub_key.contains("50884")));
            list3.add(new FilterExpandableChildModel("51103", "Barcelona Cakes", sub_key.contains("51103")));
            list3.add(new FilterExpandableChildModel("51062", "Basketball Cakes", sub_key.contains("51062")));
            list3.add(new FilterExpandableChildModel("50830", "Batman Cakes", sub_key.contains("50830")));
            list3.add(new FilterExpandableChildModel("51136", "Ben 10 Cakes", sub_key.contains("51136")));
            list3.add(new FilterExpandableChildModel("50969", "Birthday Cakes", sub_key.contains("50969")));
            list3.add(new FilterExpandableChildModel("51042", "Cakes For Boys", sub_key.contains("51042")));
            list3.add(new FilterExpandableChildModel("51068", "Camera Cakes", sub_key.contains("51068")));
            list3.add(new FilterExpandableChildModel("51107", "Candy Cakes", sub_key.contains("51107")));
            list3.add(new FilterExpandableChildModel("50819", "Car Cakes", sub_key.contains("50819")));
            list3.add(new FilterExpandableChildModel("50923", "Cat Cakes", sub_key.contains("50923")));
            list3.add(new FilterExpandableChildModel("51157", "Chess Cakes", sub_key.contains("51157")));
            list3.add(new FilterExpandableChildModel("50891", "Christening Cakes", sub_key.contains("50891")));
            list3.add(new FilterExpandableChildModel("50983", "Christmas Cakes", sub_key.contains("50983")));
            list3.add(new FilterExpandableChildModel("51034", "Circus Cakes", sub_key.contains("51034")));
            list3.add(new FilterExpandableChildModel("50836", "Dinosaur Cakes", sub_key.contains("50836")));
            list3.add(new FilterExpandableChildModel("51144", "Elmo Cakes", sub_key.contains("51144")));
            list3.add(new FilterExpandableChildModel("51150", "Ferrari Cakes", sub_key.contains("51150")));
            list3.add(new FilterExpandableChildModel("50879", "FireEngine Truck Cakes", sub_key.contains("50879")));
            list3.add(new FilterExpandableChildModel("50866", "Football Cakes", sub_key.contains("50866")));
            list3.add(new FilterExpandableChildModel("51071", "Gamer Cakes", sub_key.contains("51071")));
            list3.add(new FilterExpandableChildModel("50897", "Harry Potter Cakes", sub_key.contains("50897")));
            list3.add(new FilterExpandableChildModel("50870", "Hulk Cakes", sub_key.contains("50870")));
            list3.add(new FilterExpandableChildModel("51047", "Instrument Cakes", sub_key.contains("51047")));
            list3.add(new FilterExpandableChildModel("51117", "Iphone Cakes", sub_key.contains("51117")));
            list3.add(new FilterExpandableChildModel("50855", "Iron Man Cakes", sub_key.contains("50855")));
            list3.add(new FilterExpandableChildModel("50843", "Lego Cakes", sub_key.contains("50843")));
            list3.add(new FilterExpandableChildModel("51088", "Mcqueen Cakes", sub_key.contains("51088")));
            list3.add(new FilterExpandableChildModel("50993", "Micky Mouse Cakes", sub_key.contains("50993")));
            list3.add(new FilterExpandableChildModel("50808", "Minecraft Cakes", sub_key.contains("50808")));
            list3.add(new FilterExpandableChildModel("50781", "Minion Cakes", sub_key.contains("50781")));
            list3.add(new FilterExpandableChildModel("51056", "Ninja Turtle Cakes", sub_key.contains("51056")));
            list3.add(new FilterExpandableChildModel("50989", "Number Cakes", sub_key.contains("50989")));
            list3.add(new FilterExpandableChildModel("51125", "Panda Cakes", sub_key.contains("51125")));
            list3.add(new FilterExpandableChildModel("51075", "Pawpatrol Cakes", sub_key.contains("51075")));
            list3.add(new FilterExpandableChildModel("50825", "Peppa Pig Cakes", sub_key.contains("50825")));
            list3.add(new FilterExpandableChildModel("51082", "Piano Cakes", sub_key.contains("51082")));
            list3.add(new FilterExpandableChildModel("51038", "Pirate Cakes", sub_key.contains("51038")));
            list3.add(new FilterExpandableChildModel("51093", "Real Madrid Cakes", sub_key.contains("51093")));
            list3.add(new FilterExpandableChildModel("50903", "Shoe Cakes", sub_key.contains("50903")));
            list3.add(new FilterExpandableChildModel("51029", "Shopkins Cakes", sub_key.contains("51029")));
            list3.add(new FilterExpandableChildModel("50849", "Spiderman Cakes", sub_key.contains("50849")));
            list3.add(new FilterExpandableChildModel("50801", "Star Wars Cakes", sub_key.contains("50801")));
            list3.add(new FilterExpandableChildModel("50906", "Superhero Cakes", sub_key.contains("50906")));
            list3.add(new FilterExpandableChildModel("50861", "Superman Cakes", sub_key.contains("50861")));
            list3.add(new FilterExpandableChildModel("50998", "Thomas Tank Cakes", sub_key.contains("50998")));
            list3.add(new FilterExpandableChildModel("51160", "Toy Story Cakes", sub_key.contains("51160")));
            list3.add(new FilterExpandableChildModel("51020", "Train Cakes", sub_key.contains("51020")));
            list3.add(new FilterExpandableChildModel("51097", "Truck Cakes", sub_key.contains("51097")));
            list3.add(new FilterExpandableChildModel("51013", "Winnie The Pooh Cakes", sub_key.contains("51013")));
            listDataChild.put(model3, list3);


            // Built like the groups above, with its own set of child ids.
            FilterExpandableListGroupModel model4 = new FilterExpandableListGroupModel(50693, "Baby", key.contains("50693"));
            listDataHeader.add(model4);
            List<FilterExpandableChildModel> list4 = new ArrayList<>();
            list4.add(new FilterExpandableChildModel("51004", "Angry Birds Cakes", sub_key.contains("51004")));
            list4.add(new FilterExpandableChildModel("51166", "Baby Shower Cakes", sub_key.contains("51166")));
            list4.add(new FilterExpandableChildModel("51137", "Ben 10 Cakes", sub_key.contains("51137")));
            list4.add(new FilterExpandableChildModel("50970", "Birthday Cakes", sub_key.contains("50970")));
            list4.add(new FilterExpandableChildModel("51108", "Candy Cakes", sub_key.contains("51108")));
            list4.add(new FilterExpandableChildModel("50892", "Christening Cakes", sub_key.contains("50892")));
            list4.add(new FilterExpandableChildModel("51145", "Elmo Cakes", sub_key.contains("51145")));
            list4.add(new FilterExpandableChildModel("50974", "Hello Kitty Cakes", sub_key.contains("50974")));
            list4.add(new FilterExpandableChildModel("50844", "Lego Cakes", sub_key.contains("50844")));
            list4.add(new FilterExpandableChildModel("51089", "Mcqueen Cakes", sub_key.contains("51089")));
            list4.add(new FilterExpandableChildModel("50994", "Micky Mouse Cakes", sub_key.contains("50994")));
            list4.add(new FilterExpandableChildModel("50975", "Minion Cakes", sub_key.contains("50975")));
            list4.add(new FilterExpandableChildModel("50990", "Number Cakes", sub_key.contains("50990")));
            list4.add(new FilterExpandableChildModel("51076", "Pawpatrol Cakes", sub_key.contains("51076")));
            list4.add(new FilterExpandableChildModel("50826", "Peppa Pig Cakes", sub_key.contains("50826")));
            list4.add(new FilterExpandableChildModel("51030", "Shopkins Cakes", sub_key.contains("51030")));
            list4.add(new FilterExpandableChildModel("50999", "Thomas Tank Cakes", sub_key.contains("50999")));
            list4.add(new FilterExpandableChildModel("51161", "Toy Story Cakes", sub_key.contains("51161")));
            listDataChild.put(model4, list4);


            // Built like the groups above, with its own set of child ids.
            FilterExpandableListGroupModel model5 = new FilterExpandableListGroupModel(50695, "Movies", key.contains("50695"));
            listDataHeader.add(model5);
            List<FilterExpandableChildModel> list5 = new ArrayList<>();
            list5.add(new FilterExpandableChildModel("51005", "Angry Birds Cakes", sub_key.contains("51005")));
            list5.add(new FilterExpandableChildModel("50816", "Ariel Little Mermaid", sub_key.contains("50816")));
            list5.add(new FilterExpandableChildModel("50885", "Avengers Cakes", sub_key.contains("50885")));
            list5.add(new FilterExpandableChildModel("50789", "Barbie Cakes", sub_key.contains("50789")));
            list5.add(new FilterExpandableChildModel("50831", "Batman Cakes", sub_key.contains("50831")));
            list5.add(new FilterExpandableChildModel("51010", "Cinderella Cakes", sub_key.contains("51010")));
            list5.add(new FilterExpandableChildModel("50837", "Dinosaur Cakes", sub_key.contains("50837")));
            list5.add(new FilterExpandableChildModel("50880", "FireEngine Truck Cakes", sub_key.contains("50880")));
            list5.add(new FilterExpandableChildModel("50775", "Frozen Cakes", sub_key.contains("50775")));
            list5.add(new FilterExpandableChildModel("50898", "Harry Potter Cakes", sub_key.contains("50898")));
            list5.add(new FilterExpandableChildModel("50871", "Hulk Cakes", sub_key.contains("50871")));
            list5.add(new FilterExpandableChildModel("50856", "Iron Man Cakes", sub_key.contains("50856")));
            list5.add(new FilterExpandableChildModel("50845", "Lego Cakes", sub_key.contains("50845")));
            list5.add(new FilterExpandableChildModel("50995", "Micky Mouse Cakes", sub_key.contains("50995")));
            list5.add(new FilterExpandableChildModel("50782", "Minion Cakes", sub_key.contains("50782")));
            list5.add(new FilterExpandableChildModel("50796", "Minnie Mouse Cakes", sub_key.contains("50796")));
            list5.add(new FilterExpandableChildModel("51057", "Ninja Turtle Cakes", sub_key.contains("51057")));
            list5.add(new FilterExpandableChildModel("51039", "Pirate Cakes", sub_key.contains("51039")));
            list5.add(new FilterExpandableChildModel("51017", "Rapunzel Cakes", sub_key.contains("51017")));
            list5.add(new FilterExpandableChildModel("50850", "Spiderman Cakes", sub_key.contains("50850")));
            list5.add(new FilterExpandableChildModel("50802", "Star Wars Cakes", sub_key.contains("50802")));
            list5.add(new FilterExpandableChildModel("50907", "Superhero Cakes", sub_key.contains("50907")));
            list5.add(new FilterExpandableChildModel("50862", "Superman Cakes", sub_key.contains("50862")));
            list5.add(new FilterExpandableChildModel("51162", "Toy Story Cakes", sub_key.contains("51162")));
            listDataChild.put(model5, list5);

            // Built like the groups above, with its own set of child ids.
            FilterExpandableListGroupModel model6 = new FilterExpandableListGroupModel(50707, "Cartoons", key.contains("50707"));
            listDataHeader.add(model6);
            List<FilterExpandableChildModel> list6 = new ArrayList<>();
            list6.add(new FilterExpandableChildModel("50817", "Ariel Little Mermaid", sub_key.contains("50817")));
            list6.add(new FilterExpandableChildModel("50886", "Avengers Cakes", sub_key.contains("50886")));
            list6.add(new FilterExpandableChildModel("50790", "Barbie Cakes", sub_key.contains("50790")));
            list6.add(new FilterExpandableChildModel("50832", "Batman Cakes", sub_key.contains("50832")));
            list6.add(new FilterExpandableChildModel("50820", "Car Cakes", sub_key.contains("50820")));
            list6.add(new FilterExpandableChildModel("50838", "Dinosaur Cakes", sub_key.contains("50838")));
            list6.add(new FilterExpandableChildModel("50823", "Dora Explorer Cakes", sub_key.contains("50823")));
            list6.add(new FilterExpandableChildModel("50881", "FireEngine Truck Cakes", sub_key.contains("50881")));
            list6.add(new FilterExpandableChildModel("50776", "Frozen Cakes", sub_key.contains("50776")));
            list6.add(new FilterExpandableChildModel("50786", "Hello Kitty Cakes", sub_key.contains("50786")));
            list6.add(new FilterExpandableChildModel("50872", "Hulk Cakes", sub_key.contains("50872")));
            list6.add(new FilterExpandableChildModel("50857", "Iron Man Cakes", sub_key.contains("50857")));
            list6.add(new FilterExpandableChildModel("50812", "Little Pony Cakes", sub_key.contains("50812")));
            list6.add(new FilterExpandableChildModel("50809", "Minecraft Cakes", sub_key.contains("50809")));
            list6.add(new FilterExpandableChildModel("50783", "Minion Cakes", sub_key.contains("50783")));
            list6.add(new FilterExpandableChildModel("50797", "Minnie Mouse Cakes", sub_key.contains("50797")));
            list6.add(new FilterExpandableChildModel("50827", "Peppa Pig Cakes", sub_key.contains("50827")));
            list6.add(new FilterExpandableChildModel("50913", "Princess Sofia Cakes", sub_key.contains("50913")));
            list6.add(new FilterExpandableChildModel("50851", "Spiderman Cakes", sub_key.contains("50851")));
            list6.add(new FilterExpandableChildModel("50803", "Star Wars Cakes", sub_key.contains("50803")));
            list6.add(new FilterExpandableChildModel("50908", "Superhero Cakes", sub_key.contains("50908")));
            list6.add(new FilterExpandableChildModel("50863", "Superman Cakes", sub_key.contains("50863")));
            list6.add(new FilterExpandableChildModel("50920", "Tinkerbell Cakes", sub_key.contains("50920")));

            listDataChild.put(model6, list6);

            // The shortest list in this tree, with six children.
            FilterExpandableListGroupModel model7 = new FilterExpandableListGroupModel(50704, "Sports", key.contains("50704"));
            listDataHeader.add(model7);
            List<FilterExpandableChildModel> list7 = new ArrayList<>();
            list7.add(new FilterExpandableChildModel("51104", "Barcelona Cakes", sub_key.contains("51104")));
            list7.add(new FilterExpandableChildModel("51063", "Basketball Cakes", sub_key.contains("51063")));
            list7.add(new FilterExpandableChildModel("50821", "Car Cakes", sub_key.contains("50821")));
            list7.add(new FilterExpandableChildModel("50867", "Football Cakes", sub_key.contains("50867")));
            list7.add(new FilterExpandableChildModel("51053", "Golf Cakes", sub_key.contains("51053")));
            list7.add(new FilterExpandableChildModel("51094", "Real Madrid Cakes", sub_key.contains("51094")));
            listDataChild.put(model7, list7);


            // Last group; the header order here is the order Done writes ids in.
            FilterExpandableListGroupModel model8 = new FilterExpandableListGroupModel(50708, "Games", key.contains("50708"));
            listDataHeader.add(model8);
            List<FilterExpandableChildModel> list8 = new ArrayList<>();
            list8.add(new FilterExpandableChildModel("51007", "Angry Birds Cakes", sub_key.contains("51007")));
            list8.add(new FilterExpandableChildModel("50887", "Avengers Cakes", sub_key.contains("50887")));
            list8.add(new FilterExpandableChildModel("50833", "Batman Cakes", sub_key.contains("50833")));
            list8.add(new FilterExpandableChildModel("50976", "Football Cakes", sub_key.contains("50976")));
            list8.add(new FilterExpandableChildModel("51072", "Gamer Cakes", sub_key.contains("51072")));
            list8.add(new FilterExpandableChildModel("51054", "Golf Cakes", sub_key.contains("51054")));
            list8.add(new FilterExpandableChildModel("50873", "Hulk Cakes", sub_key.contains("50873")));
            list8.add(new FilterExpandableChildModel("50858", "Iron Man Cakes", sub_key.contains("50858")));
            list8.add(new FilterExpandableChildModel("50846", "Lego Cakes", sub_key.contains("50846")));
            list8.add(new FilterExpandableChildModel("50810", "Minecraft Cakes", sub_key.contains("50810")));
            list8.add(new FilterExpandableChildModel("50852", "Spiderman Cakes", sub_key.contains("50852")));
            list8.add(new FilterExpandableChildModel("50804", "Star Wars Cakes", sub_key.contains("50804")));
            list8.add(new FilterExpandableChildModel("50909", "Superhero Cakes", sub_key.contains("50909")));
            list8.add(new FilterExpandableChildModel("50864", "Superman Cakes", sub_key.contains("50864")));
            listDataChild.put(model8, list8);


            // Attached synchronously, after all nine groups and their child lists are in place.
            adapter = new FilterLevelTwoAdapter(getActivity(), listDataHeader, listDataChild);
            fflt_expandable_list.setAdapter(adapter);
        }


        // Installed once for every kind; it reads the adapter field at tap time, so for occasions
        // it sees the adapter set later by the callback.
        fflt_expandable_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Only childless rows (price bands and occasions) toggle here; groups with
                // children get their flag from the child listener instead.
                if (adapter.getChildrenCount(i) == 0) {
                    FilterExpandableListGroupModel model = (FilterExpandableListGroupModel) adapter.getGroup(i);

                    // Flips the flag on the model the adapter holds, which is the same object Done
                    // reads later.
                    if (model.isSelected()) model.setSelected(false);
                    else model.setSelected(true);

                    // Redraws the rows so the changed flag shows at once.
                    adapter.notifyDataSetChanged();
                }
                // Returning false lets ExpandableListView do its default expand or collapse; for
                // childless rows this has no visible effect.
                return false;
            }
        });
        // Child taps happen only in the cake and category trees, since the other kinds have no
        // children.
        fflt_expandable_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i is the group position and i1 the child position within that group.
                FilterExpandableChildModel model = (FilterExpandableChildModel) adapter.getChild(i, i1);
                if (model.isSelected()) model.setSelected(false);
                else model.setSelected(true);

                // The group flag follows the adapter's isSelectedAny result for group i, so
                // unticking the last ticked child can clear a group that was ticked before, and
                // Done then skips all of that group's children.
                if (adapter.isSelectedAny(i))
                    ((FilterExpandableListGroupModel) adapter.getGroup(i)).setSelected(true);
                else
                    ((FilterExpandableListGroupModel) adapter.getGroup(i)).setSelected(false);
                // Redraws both the child and its group, since both flags may have changed.
                adapter.notifyDataSetChanged();

                // Returning false leaves the tap to the list view's default handling.
                return false;
            }
        });


        // The root inflated above; listeners and the adapter (or the pending request) are already
        // in place.
        return view;
    }

    /**
     * Binds every view field from the inflated layout; it has to run before anything uses
     * fflt_expandable_list.
     */
    private void findViewById(View view) {
        btn_filter = (Button) view.findViewById(R.id.btn_filter);
        // The sort button is bound to the id btn_short from the layout.
        btn_sort = (Button) view.findViewById(R.id.btn_short);
        recycler_filters = (RecyclerView) view.findViewById(R.id.recycler_filters);
        recycler_short = (RecyclerView) view.findViewById(R.id.recycler_short);
        // The only bound view the rest of this class uses.
        fflt_expandable_list = (ExpandableListView) view.findViewById(R.id.fflt_expandable_list);

    }

    /**
     * Only hands on to the framework; the activity is fetched with getActivity() where needed
     * instead of being kept here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only hands on to the framework; nothing held here needs releasing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Tells whether key is an element of array. An empty array gives false, and a null element
     * makes the sort throw.
     */
    public static boolean in_array(String key, String[] array) {
        // Sorts the caller's array in place, so its order is changed after the call; binarySearch
        // needs sorted input to give a correct result.
        Arrays.sort(array);
        // binarySearch returns the index when found and a negative value otherwise; with array
        // {"b", "a"} and key "a", the sorted array is {"a", "b"} and the index is 0.
        int i = Arrays.binarySearch(array, key);
        // Any non-negative index means the key was found.
        return i >= 0;
    }
}
