package app.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.tray.modelobjects.ListViewItemObject;

import java.util.List;

/**
 * Base of the settings list adapters: the rows, the context their actions run on and the row
 * layout. Subclasses set the fields and create their own holders.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context context;
    protected List<ListViewItemObject> items;
    protected int layoutId;

    protected RecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
