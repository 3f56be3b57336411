/*
 * Binds a list of CItem entries to RecyclerView rows inflated from R.layout.item. Each row shows
 * the item title and either the fixed more_apps drawable or a bitmap read through PazleCash from
 * the item's image hash and size. Each row holder sends taps and long presses to one optional
 * ItemClickListener, set through setmClickListener, passing the view and its adapter position.
 */
package com.talmelin.pazl_pixel_v1.ux.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.PazleCash;
import com.talmelin.pazl_pixel_v1.lib.dto.CItem;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder> {

    private List<CItem> items;
    private Context context;
    private final boolean isColor;
    private ItemClickListener mClickListener;

    /**
     * The list is kept by reference, not copied, so the item count and binding follow later
     * changes to it once the adapter is notified.
     */
    public RVAdapter(List<CItem> items, Context context, boolean isColor){
        this.items = items;
        this.context = context;
        this.isColor = isColor;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder ph, int pos) {
        // Entries flagged isMore get the fixed drawable and skip the image read entirely; all
        // other entries build a PazleCash on the stored context on every bind.
        CItem item = items.get(pos);
        ph.title.setText(item.title);
        if (item.isMore){
            ph.img.setImageResource(R.drawable.more_apps);
        } else {
            PazleCash c = new PazleCash(context);
            ph.img.setImageBitmap(c.readPzlImg(item.imgHash, item.size));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        ImageView img;
        PersonViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            img = itemView.findViewById(R.id.item_img);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored; the position is read at tap time, so it
            // reflects inserts or removals made since the row was bound.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) return mClickListener.onLongClick(v, getAdapterPosition());
            // Returning false when no listener is set leaves the long press unconsumed, so the
            // view's normal handling goes on.
            return false;
        }
    }

    public void setmClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        boolean onLongClick(View view, int position);
    }
}
