/*
 * Backs a RecyclerView with a caller-owned list and a single row layout. onCreateViewHolder
 * inflates that layout and looks up the configured view ids once per holder. onBindViewHolder
 * hands those views and the item to the subclass's bind. A tap on a row reports the row's current
 * adapter position to the registered listener.
 */
package zenrivan.mb6.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items shown with one row layout. The SparseArray maps that layout to the ids of the views
 * that bind() fills, in that order.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    protected final Context context;
    /**
     * The list is held, not copied, so changes made through it or getItems show after a notify
     * call.
     */
    private final List<T> items;
    private final int layout;
    private final int[] viewIds;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> items, SparseArray<int[]> layoutViews) {
        this.context = context;
        this.items = items;
        // Only the first mapping is used. Because SparseArray keeps its keys sorted, with several
        // mappings this is the smallest layout id.
        this.layout = layoutViews.keyAt(0);
        this.viewIds = layoutViews.valueAt(0);
    }

    /** Fills the row's views (in the order of their ids) from the item. */
    protected abstract void bind(View[] views, T item);

    public List<T> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(layout, parent, false);
        final ViewHolder holder = new ViewHolder(itemView, viewIds);
        // One click listener per holder reads the position at click time, so it stays right after
        // rows move or are rebound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Clicks are dropped when no listener is set or the holder has NO_POSITION, as
                // while a row is removed or before the changed data is laid out.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder.views, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View[] views;

        ViewHolder(View itemView, int[] viewIds) {
            super(itemView);
            views = new View[viewIds.length];
            for (int i = 0; i < viewIds.length; i++) {
                // An id not found in the row leaves null in its slot of views.
                views[i] = itemView.findViewById(viewIds[i]);
            }
        }
    }
}
