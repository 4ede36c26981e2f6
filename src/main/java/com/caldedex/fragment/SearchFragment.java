/*
 * Lists occasions fetched from the server and fills the activity toolbar with either a search box
 * or an Occasion title bar, depending on a back flag in the arguments. onCreateView reads the
 * flag, configures the toolbar, binds the RecyclerView, then calls init. init requests the list
 * through Network and builds a SearchTabAdapter that also receives the flag. In search mode,
 * submitting a non-empty term opens FragmentProduct. Touching the field widens its right margin
 * and shows a cancel control, and cancel reverses this and hides the keyboard. The dip helpers
 * convert these margins and the height to pixels.
 */
package com.caldedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.SearchTabAdapter;
import com.caldedex.classes.Network;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.models.SearchTabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * This argument key is read in onCreateView. FLAG_BACK_TO_SEARCH selects the search toolbar;
     * any other value selects the Occasion toolbar, including FLAG_BACK_TO_HOME and the 0 that
     * getInt returns when the key is absent.
     */
    public static final String FLAG_KEY_BACK = "goBack";
    public static final int FLAG_BACK_TO_HOME=1;
    public static final int FLAG_BACK_TO_SEARCH=2;



    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced with a new list only on a true result. On a false result, the
     * current list goes to the adapter unchanged.
     */
    private List<SearchTabModel> searchITemList = new ArrayList<>();
    private SearchTabAdapter mAdapter;

    /**
     * Mode taken from the arguments. It is also forwarded to the product fragment and to the
     * adapter.
     */
    int flag=0;

    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        flag=getArguments().getInt(FLAG_KEY_BACK);
        if(flag==FLAG_BACK_TO_SEARCH) {
            ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_search, false, new ToolbarActionListener() {
                @Override
                public void actionPerformed(Toolbar toolbar) {
                    TextView toolbar_tv_search_cancel = toolbar.findViewById(R.id.toolbar_tv_search_cancel);
                    RelativeLayout toolbar_relative_search = toolbar.findViewById(R.id.toolbar_relative_search);
                    EditText toolbar_et_search = toolbar.findViewById(R.id.toolbar_et_search);


                    toolbar_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                            // Only the search IME action is consumed (true). Other editor actions
                            // return false, so their default handling runs.
                            boolean returnValue = false;
                            if (action == EditorInfo.IME_ACTION_SEARCH) {
                                String search_value=toolbar_et_search.getText().toString().trim();
                                // Because of trim, a term made only of spaces counts as empty: it
                                // shows a toast and opens nothing.
                                if(TextUtils.isEmpty(search_value)){
                                    Toast.makeText(getActivity().getApplicationContext(), "Please Enter Search Term.", Toast.LENGTH_LONG).show();
                                }
                                else{
                                    FragmentProduct fragment = new FragmentProduct();
                                    final Bundle args = new Bundle();
                                    args.putString("search",search_value);
                                    // This listener is installed only in the search branch, so
                                    // flag is FLAG_BACK_TO_SEARCH when the listener is set up. The
                                    // product fragment also gets its own back-to-search flag.
                                    args.putInt("backtoHomeORSearch",flag);
                                    args.putInt(FragmentProduct.FLAG_KEY_BACK, FragmentProduct.FLAG_BACK_TO_SEARCH);
                                    fragment.setArguments(args);
                                    ((MainActivity) getActivity()).changeFragment(1100,"", fragment);
                                }
                                returnValue = true;
                            }
                            return returnValue;
                        }
                    });

                    toolbar_tv_search_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restores the collapsed 30 dp right margin; a touch on the field
                            // widens it to 70 dp to make room for cancel.
                            toolbar_relative_search.setLayoutParams(setRelativeLayoutMargins(30));

                            toolbar_et_search.setText("");
                            toolbar_tv_search_cancel.setVisibility(View.GONE);
                            toolbar_et_search.clearFocus();
                            // Clearing focus and hiding the keyboard return the field to its idle
                            // state, matching the hidden cancel control.
                            hideSoftKeyboard(getActivity(), toolbar_et_search);
                        }
                    });

                    toolbar_et_search.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The switch acts only on toolbar_et_search, the one view this
                            // listener is attached to.
                            switch (v.getId()) {
                                case R.id.toolbar_et_search:
                                    // A GONE cancel control marks the collapsed state, so touches
                                    // while the field is already expanded do nothing more.
                                    if (toolbar_tv_search_cancel.getVisibility() == View.GONE) {
                                        if (toolbar_et_search.requestFocus()) {
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(toolbar_et_search, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                        toolbar_relative_search.setLayoutParams(setRelativeLayoutMargins(70));
                                        toolbar_tv_search_cancel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                            // Returning true consumes every touch, so the EditText's own touch
                            // handling does not run; focus and the keyboard are requested manually
                            // above.
                            return true;
                        }
                    });
                }
            });
        }else
        {
            ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_back_title_done, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {

                TextView toolbar_tv_title = toolbar.findViewById(R.id.toolbar_tv_title);
                // In non-search mode, the back control and the done control both call
                // backTO(getActivity()) with no target fragment.
                toolbar_tv_title.setText("Occasion");
                LinearLayout linelyBack = toolbar.findViewById(R.id.toolbar_ll_back);
                TextView done = toolbar.findViewById(R.id.toolbar_tv_done);
                linelyBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).backTO(getActivity());
                    }
                });
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        }




        findViewById(view);
        init();
        return view;
    }



    private void findViewById(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclersearchView);
    }

    /**
     * Static, so it needs only an activity for the input service and a view in the target window;
     * the window token comes from that view.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }

    /**
     * Scales dp by the screen density; for example, at density 2.0, 70 dp returns 140.0.
     */
    private float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Builds new params on each call: WRAP_CONTENT width, a 30 dp height, and the given right
     * margin in dp, each cast to whole pixels. For example, at density 1.5 the height is 45 px and
     * a margin of 70 becomes 105 px.
     */
    public RelativeLayout.LayoutParams setRelativeLayoutMargins(int rightmargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) dipToPixels(getActivity(), 30));
        params.rightMargin = (int) dipToPixels(getActivity(), rightmargin);
        return params;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", Network.M_SEARCHLIST);
        map.put("cid", "0");

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    boolean res = Boolean.parseBoolean(jObj.getString("result"));
                    if (res) {
                        searchITemList = new ArrayList<>();
                        JSONArray occasions = jObj.getJSONArray("occasionList");
                        for (int i = 0; i < occasions.length(); i++) {
                            JSONObject obj = occasions.getJSONObject(i);
                            // cid and cname are trimmed before they are stored in SearchTabModel.
                            String val = obj.getString("cid").trim();
                            String val2 = obj.getString("cname").trim();
                            searchITemList.add(new SearchTabModel(val,val2));
                        }
                    }
                    // The adapter and layout manager are set on both a true and a false result;
                    // only an exception skips them.
                    mAdapter = new SearchTabAdapter(getActivity(), searchITemList,flag);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
     }
}
