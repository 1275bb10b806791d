/*
 * Binds page image files to grid tiles and wires two actions per tile: a tap sends the whole page
 * list, the tapped position and the folder name to ImageActivity, and Edit sends that one page's
 * path, file name and folder to PolygonViewScreen. The key for the folder extra is fixed at
 * construction, so a subclass can reuse the grid under a different key. The adapter holds the
 * caller's list itself, so after the caller changes the list it calls refresh to redraw.
 */
package com.garranix.bharatcamscannerdoccamscanner.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.activities.ImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.PolygonViewScreen;
import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The two-column page grid of a document. A tap on a tile opens the page viewer; its Edit control
 * crops the page again and saves it over the same file.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DetailItem> items;
    private final String folderName;
    /** The extra that names the folder for the page viewer: "folder" here, "directory" in ShowImageAdatper. */
    private final String folderExtra;

    public DetailAdapter(Context context, ArrayList<DetailItem> items, String folderName) {
        // Public callers get the folder key; the four-argument form is package-private, for
        // subclasses in this package.
        this(context, items, folderName, "folder");
    }

    DetailAdapter(Context context, ArrayList<DetailItem> items, String folderName, String folderExtra) {
        this.context = context;
        this.items = items;
        this.folderName = folderName;
        this.folderExtra = folderExtra;
    }

    public void refresh() {
        // Redraws every tile; the list is changed outside the adapter, so no finer change is
        // tracked.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_page, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The file is captured at bind time for the Edit click below.
        final File page = new File(items.get(position).getPath());
        // Pages are overwritten in place when edited, so no cached copy may be shown.
        Glide.with(context).load(page).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.page);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageActivity.class);
                // The whole list travels as one Serializable extra, which works because both
                // ArrayList and DetailItem are Serializable.
                intent.putExtra("mItems", items);
                // The position is read at click time rather than bind time, so it stays right if
                // items have shifted since binding.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra(folderExtra, folderName);
                context.startActivity(intent);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PolygonViewScreen.class);
                // imageTest1 is the path key PolygonViewScreen decodes when no imageTest Uri is
                // present; file_name and directory tell the later screens which page in which
                // folder to replace.
                intent.putExtra("imageTest1", page.getAbsolutePath());
                intent.putExtra("file_name", page.getName());
                intent.putExtra("directory", folderName);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView page;
        final TextView edit;

        ViewHolder(View view) {
            super(view);
            page = view.findViewById(R.id.ivPage);
            edit = view.findViewById(R.id.tvEdit);
        }
    }
}
