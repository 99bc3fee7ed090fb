/*
 * Binds a list of DataMembers_Page_Menu rows to item_notification views for a RecyclerView. Images
 * come through a Volley ImageLoader the adapter creates with its own request queue and a small
 * in-memory cache, and tapping a row that has a link reopens it in WebActivity through intentFor.
 */
package com.syrorex.webapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.DataMembers_Page_Menu;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final Context context;
    private final List<DataMembers_Page_Menu> items;
    private final ImageLoader imageLoader;

    public NotificationAdapter(Context context, List<DataMembers_Page_Menu> items) {
        this.context = context;
        this.items = items;
        // One queue and one cache per adapter, so images stay cached only while this adapter
        // lives.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            // LruCache counts entries here because sizeOf is not overridden, so at most 20 bitmaps
            // are kept, whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataMembers_Page_Menu item = items.get(position);
        holder.title.setText(item.postTitle);
        holder.text.setText(item.postdescription);
        holder.date.setText(item.date);
        // Every field, including visibility and the click listener, is set on each bind because
        // holders are reused; a recycled row would otherwise keep the previous item's image or
        // link.
        holder.image.setVisibility(item.imgurl == null ? View.GONE : View.VISIBLE);
        holder.image.setImageUrl(item.imgurl, imageLoader);
        // A null listener replaces any earlier one, so tapping a row without posturl opens
        // nothing.
        holder.itemView.setOnClickListener(item.posturl == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(WebActivity.intentFor(context, item.posturl));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;
        final TextView date;
        final NetworkImageView image;

        /**
         * Looks the four views up once per holder instead of on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notification_title);
            text = itemView.findViewById(R.id.notification_text);
            date = itemView.findViewById(R.id.notification_date);
            image = itemView.findViewById(R.id.notification_image);
        }
    }
}
