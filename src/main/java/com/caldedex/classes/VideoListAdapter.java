/*
 * Binds a list of VideoListModel to custom_video_list_row rows, loading each thumbnail with Glide
 * and setting the title. Each row's click handler passes the row's video URL and its product id,
 * parsed to int, to the VideoListener, which decides what plays. The list is held by reference, so
 * a caller that changes it must notify the adapter.
 */
package com.caldedex.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.interfaces.VideoListener;
import com.caldedex.models.VideoListModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Video rows of VideosFragment: thumbnail and title. A tap asks the listener to play the row's
 * video and show its product.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.Holder> {

    private Context context;
    private List<VideoListModel> list;
    private VideoListener listener;

    public VideoListAdapter(Context context, List<VideoListModel> list, VideoListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_video_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // final so the anonymous handler can capture it; each bind replaces the earlier handler,
        // so a recycled row always acts for its current item.
        final VideoListModel model = list.get(position);
        Glide.with(context).load(model.getVideoThumb()).into(holder.thumb);
        holder.title.setText(model.getVideoTitles());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id is parsed from text at tap time, so it must be a decimal integer
                // string such as "42".
                listener.changeURL(model.getProductVideoUrl(), Integer.parseInt(model.getProductId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the two views found once per inflated row, so binding skips findViewById.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.video_row_thumb);
            title = itemView.findViewById(R.id.video_row_title);
        }
    }
}
