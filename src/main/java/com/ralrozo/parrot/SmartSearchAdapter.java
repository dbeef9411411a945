/*
 * Shows each SearchResult from the list it was given as a row from apps_list_list_item, displaying
 * the name and image and attaching the result's click handlers. The adapter stores the caller's
 * list object itself, so later changes to that list appear once the adapter is notified.
 */
package com.ralrozo.parrot;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class SmartSearchAdapter extends RecyclerView.Adapter {

    ArrayList<SearchResult> results;

    Context context;
    /**
     * Caches the label and icon views of one row so binding does not look them up again.
     */
    public class Result extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView icon;

        public Result(View view) {

            super(view);

            textView = view.findViewById(R.id.item_app_label);
            icon = view.findViewById(R.id.item_app_icon);

        }
    }

    public SmartSearchAdapter(Context context, ArrayList<SearchResult> results) {

        this.context = context;
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
        return new Result(LayoutInflater.from(context).inflate(R.layout.apps_list_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position){

        Result result = (Result) holder;
        result.textView.setText(results.get(position).name);
        result.icon.setImageDrawable( results.get(position).image );

        // A recycled view first drops the previous item's listeners; this item's are set only
        // when present.
        holder.itemView.setOnClickListener( null );
        holder.itemView.setOnLongClickListener( null );
        if( results.get(position).onClickListener != null ){

            holder.itemView.setOnClickListener( results.get(position).onClickListener );
        }

        if( results.get(position).onLongClickListener != null ){

            holder.itemView.setOnLongClickListener( results.get(position).onLongClickListener );
        }
    }

    @Override
    public int getItemCount () {

        return results.size();
    }
}
