/*
 * Each row shows the item's name and icon from resource ids, and a tap on a row passes the row
 * view and its adapter position to the listener, if one has been set.
 */
package com.talmelin.pazl_pixel_v1.ux.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.dto.MoreAppItem;

import java.util.List;

/**
 * Binds MoreAppItem entries to R.layout.item rows: the name string and the icon drawable.
 */
public class RVAdapterMore extends RecyclerView.Adapter<RVAdapterMore.MoreViewHolder> {

    private List<MoreAppItem> items;
    private Context context;
    private ItemClickListener mClickListener;

    public RVAdapterMore(List<MoreAppItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new MoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MoreViewHolder ph, int pos) {
        MoreAppItem item = items.get(pos);
        // getNameId and getIcoId give resource ids, so the text and drawable are looked up from
        // resources.
        ph.title.setText(item.getNameId());
        ph.img.setImageResource(item.getIcoId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView img;

        MoreViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            img = itemView.findViewById(R.id.item_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's data is
            // changing, and it is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void setmClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
