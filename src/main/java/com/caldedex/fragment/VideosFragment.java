/*
 * Plays a product video in a VideoView and lists other product videos fetched from the server.
 * Choosing an entry calls changeURL, which switches the video and loads the product's name and
 * price. onCreateView starts the video list request from init() and plays a fixed video at once. A
 * progress bar shows until the player is prepared. selected_id tracks the product behind the
 * current video, so the "go to product" button opens that product's detail page.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Network;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.classes.VideoListAdapter;
import com.caldedex.interfaces.VideoListener;
import com.caldedex.models.VideoListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosFragment extends Fragment implements VideoListener {

    private VideoListAdapter mAdapter;
    private RecyclerView recyclerView;
    private List<VideoListModel> videoListitem = new ArrayList<>();
    VideoView videoview;
    TextView chslv_price, chslv_name;
    ProgressBar progress;
    Button video_btn_go_to_product;

    private OnFragmentInteractionListener mListener;
    /**
     * Product id sent to the detail page until a video from the list is chosen. After that,
     * changeURL replaces it.
     */
    private int selected_id = 15848;

    public VideosFragment() {
        // Required empty public constructor
    }

    public static VideosFragment newInstance() {

        VideosFragment fragment = new VideosFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos, container, false);


        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_review, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar v) {
                TextView title = (TextView) v.findViewById(R.id.toolbar_title);
                title.setText("Videos");
                LinearLayout linereview_Back = (LinearLayout) v.findViewById(R.id.linereview_Back);
                linereview_Back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });

            }
        });
        findViewById(view);

        init();
        // The progress bar stays visible until the prepared listener below hides it.
        progress.setVisibility(View.VISIBLE);
        try {
            //set the media controller in the VideoView
            MediaController mc = new MediaController(getActivity());
            mc.setAnchorView(videoview);

            //set the uri of the video to be played
            Uri uri = Uri.parse(Network.url("http://video.example/assets/youtube_videos/50-Delightful-Blooms.mp4"));

            videoview.setMediaController(mc);
            videoview.setVideoURI(uri);
            // The listener stays on the VideoView, so each later URI set by changeURL also starts
            // playback and hides the progress bar once prepared.
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoview.start();
                    progress.setVisibility(View.GONE);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        video_btn_go_to_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail page for selected_id. The "name" extra is read from
                // chslv_price, which getLink fills with the product name.
                Fragment fragment = new ProductDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", selected_id);
                bundle.putBoolean("flag", true);
                bundle.putString("name", chslv_price.getText().toString());
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(1100, "", fragment);
            }
        });
        return view;
    }

    private void findViewById(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerVideoView);
        videoview = (VideoView) view.findViewById(R.id.videos_video_view);
        chslv_price = (TextView) view.findViewById(R.id.chslv_price);
        chslv_name = (TextView) view.findViewById(R.id.chslv_name);
        progress = (ProgressBar) view.findViewById(R.id.progress_bar);

        video_btn_go_to_product = (Button) view.findViewById(R.id.video_btn_go_to_product);
    }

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
    public void onDetach() {
        // Playback is stopped when the fragment leaves its activity, so the video does not keep
        // streaming. The try guards against a view that was never bound.
        super.onDetach();
        try {
            videoview.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListener = null;
    }

    /**
     * VideoListener callback. It records the product id first so the detail button matches the new
     * video, then swaps the stream and shows the progress bar until preparation.
     */
    @Override
    public void changeURL(String url, int id) {
        selected_id = id;
        progress.setVisibility(View.VISIBLE);
        try {
            videoview.setVideoURI(Uri.parse(url));
            videoview.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Because this is in finally, the product name and price are requested even when
            // setting the URI throws.
            getLink(id);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the video list as a JSON object. Any entry missing one of the four keys throws and
     * stops the loop, so the list adapter is not installed on that response.
     */
    private void init() {
        new Network(getActivity()).execute(0, Network.M_VIDEO, null, Network.RESPONSE_JOBJECT, "http://api.example/appapis/webservices.php", new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // When "result" is not "true", the loop is skipped. The adapter is still
                    // built, using whatever list is held, which is empty on first load.
                    if (Boolean.parseBoolean(data.getString("result"))) {

                        videoListitem = new ArrayList<VideoListModel>();
                        JSONArray array = data.getJSONArray("productVideosList");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            String product_id = object.getString("product_id").trim();
                            String video_thumb = object.getString("video_thumb").trim();
                            String videotitles = object.getString("videotitles").trim();
                            String product_video_url = object.getString("product_video_url").trim();

                            videoListitem.add(new VideoListModel(product_id, video_thumb, videotitles, product_video_url));
                        }
                    }
                    // The adapter receives this fragment as its VideoListener, which links list
                    // taps to changeURL.
                    mAdapter = new VideoListAdapter(getActivity(), videoListitem, VideosFragment.this);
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


    /**
     * Looks up one product's name and price for the video shown and writes them into the two text
     * views.
     */
    private void getLink(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_VIDEO_LINK);
        params.put("product_id", id + "");

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    Log.d("__DATA__", "working0");
                    if (Boolean.parseBoolean(data.getString("result"))) {

                        videoListitem = new ArrayList<VideoListModel>();
                        JSONObject object = data.getJSONObject("productVideoDetails");
                        String product_name = object.getString("product_name").trim();
                        // The "DHS" text is removed from the price and the rest is trimmed. For
                        // example, "DHS 120" becomes "120".
                        String product_price = object.getString("product_price").replace("DHS", "").trim();
                        Log.d("__DATA__", "working");
                        chslv_price.setText(product_name.trim());
                        chslv_name.setText(product_price);

                    }

                } catch (Exception e) {
                    // Reached on bad JSON or missing keys. The text views keep their previous
                    // values.
                    Log.d("__DATA__", "working1");
                    e.printStackTrace();
                }
            }
        });
    }

}
