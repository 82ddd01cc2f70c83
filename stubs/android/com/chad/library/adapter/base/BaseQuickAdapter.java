/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no registry
 * serves in the form this app calls: only the members the app calls, written from its callers.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list the caller keeps: each row is inflated from a layout and bound
 * through convert(). Rows that are IExpandable show their child rows below them while expanded.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds one row: the subclass sets the row's views from the item. */
    protected abstract void convert(K helper, T item);

    /** The layout of the rows of the given type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.setAdapter(this);
        if (mOnItemClickListener != null) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, getItem(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    void onItemChildClick(View view, int position) {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    /**
     * Shows the child rows of the expandable row at position below it, with the rows of those
     * children that are expanded themselves. Returns the number of rows added.
     */
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        IExpandable<?> expandable = (IExpandable<?>) item;
        expandable.setExpanded(true);
        int added = insertSubItems(position, expandable);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, added);
        return added;
    }

    /**
     * Removes the rows below the expanded row at position that belong to it, collapsing its
     * expanded children too. Returns the number of rows removed.
     */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        int removed = removeSubItems(position);
        ((IExpandable<?>) item).setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, removed);
        return removed;
    }

    @SuppressWarnings("unchecked")
    private int insertSubItems(int position, IExpandable<?> parent) {
        List<?> subItems = parent.getSubItems();
        if (subItems == null) {
            return 0;
        }
        int inserted = 0;
        for (Object subItem : subItems) {
            inserted++;
            mData.add(position + inserted, (T) subItem);
            if (subItem instanceof IExpandable && ((IExpandable<?>) subItem).isExpanded()) {
                inserted += insertSubItems(position + inserted, (IExpandable<?>) subItem);
            }
        }
        return inserted;
    }

    /** The child rows of the row at position follow it, each with its own shown children. */
    private int removeSubItems(int position) {
        List<?> subItems = ((IExpandable<?>) mData.get(position)).getSubItems();
        if (subItems == null) {
            return 0;
        }
        int removed = 0;
        for (Object subItem : subItems) {
            if (position + 1 >= mData.size() || mData.get(position + 1) != subItem) {
                break;
            }
            if (subItem instanceof IExpandable && ((IExpandable<?>) subItem).isExpanded()) {
                removed += removeSubItems(position + 1);
                ((IExpandable<?>) subItem).setExpanded(false);
            }
            mData.remove(position + 1);
            removed++;
        }
        return removed;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
