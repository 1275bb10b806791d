/*
 * Shows one row per DocItem with its name and thumbnail, and opens DetailActivity for the tapped
 * document, passing the item's name under the folder extra. The list is held by reference, so
 * changes made by its owner appear once the owner notifies the adapter.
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

import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.activities.DetailActivity;
import com.garranix.bharatcamscannerdoccamscanner.models.DocItem;

import java.util.ArrayList;

/**
 * Rows of the document list: thumbnail and name. A tap opens the document.
 */
public class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DocItem> items;

    public DocsAdapter(Context context, ArrayList<DocItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doc, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener keeps the item bound here rather than looking up a
        // position later.
        final DocItem item = items.get(position);
        holder.name.setText(item.getName());
        // A null thumbnail clears the image view, so a recycled row does not keep an earlier
        // document's picture.
        holder.thumbnail.setImageBitmap(item.getBitmap());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("folder", item.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivThumb);
            name = view.findViewById(R.id.tvDocName);
        }
    }
}
