/*
 * Drives a RecyclerView with one item layout per data element plus at most one trailing footer row
 * for paging. The item count is the data size plus a footer that exists only while a load-more
 * listener is set, the footer is enabled and the data is non-empty. Binding the footer calls
 * autoLoadMore, which sets the status to loading and fires the request callback. The caller then
 * ends that round with loadMoreComplete, loadMoreEnd or loadMoreFail, and each of these rebinds
 * the footer at index mData.size(). View holders are built by reflection from the holder type
 * argument declared by a subclass, or as a plain BaseViewHolder.
 */
package com.dalmezo.commlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmezo.commlib.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的 RecyclerView 适配器，带"加载更多"底部栏。
 * <p>
 * - 子类实现 convert(holder, item, position) 绑定数据，position 为数据下标（无头部）；
 * - setOnLoadMoreListener 之后，列表非空且加载更多处于开启状态时显示底部栏，底部栏显示出来时回调
 * onLoadMoreRequested；之后由调用者用 loadMoreComplete / loadMoreEnd / loadMoreFail 结束本次加载；
 * - setNewData 会重新开启加载更多。
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0;
    /**
     * Must differ from TYPE_ITEM. getItemViewType returns it for every position at or past the
     * data size.
     */
    private static final int TYPE_LOAD_MORE = 0x00000222;

    // 加载更多的状态
    private static final int LOAD_STATUS_DEFAULT = 1;
    /**
     * DEFAULT means the next footer bind starts a request and LOADING means a request is waiting.
     * FAIL shows the retry text and END shows the no-more text; both stop autoLoadMore until
     * something resets the status to DEFAULT.
     */
    private static final int LOAD_STATUS_LOADING = 2;
    private static final int LOAD_STATUS_FAIL = 3;
    private static final int LOAD_STATUS_END = 4;

    /**
     * Filled lazily from the first parent passed to onCreateViewHolder, so these are null until
     * the first holder is created.
     */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    /**
     * Holds the caller's list by reference, so edits made outside the adapter appear only after a
     * notify call.
     */
    protected List<T> mData;

    /**
     * Set by setOnLoadMoreListener, or on the first attach if still null. Request callbacks and
     * the full-page check are posted on it.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    /**
     * 是否显示加载更多底部栏
     */
    private boolean mLoadMoreEnable = false;
    /**
     * 当前是否正在等待 onLoadMoreRequested 的结果
     */
    private boolean mLoading = false;
    private int mLoadMoreStatus = LOAD_STATUS_DEFAULT;

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        // Null becomes an empty list, so mData is never null and every size check below works.
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    /**
     * 绑定一条数据
     *
     * @param helper   ViewHolder
     * @param item     数据
     * @param position 数据下标
     */
    protected abstract void convert(K helper, T item, int position);

    // ------------------------------ 数据 ------------------------------

    /**
     * 设置新数据(可以是同一个 List 对象)，并重新开启加载更多
     */
    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        // Load more is re-armed only when a listener exists. For example, after loadMoreEnd,
        // setNewData brings the footer back in DEFAULT, so its next bind requests again.
        if (mRequestLoadMoreListener != null) {
            mLoadMoreEnable = true;
            mLoading = false;
            mLoadMoreStatus = LOAD_STATUS_DEFAULT;
        }
        // A full refresh is used because both the data rows and the footer's presence may have
        // changed.
        notifyDataSetChanged();
    }

    // ------------------------------ 点击 ------------------------------

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    // ------------------------------ 加载更多 ------------------------------

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // No change notification is sent here; the footer count changes only in what getItemCount
        // reports.
        this.mRequestLoadMoreListener = listener;
        this.mRecyclerView = recyclerView;
        this.mLoadMoreEnable = true;
        this.mLoading = false;
        this.mLoadMoreStatus = LOAD_STATUS_DEFAULT;
    }

    /**
     * 先关闭加载更多；若列表已有内容且能铺满一屏，再重新开启。
     * 列表首次铺满一屏时由 setNewData 重新开启。
     */
    public void disableLoadMoreIfNotFullPage() {
        // Turning the footer off first sends notifyItemRemoved if it was showing.
        setEnableLoadMore(false);
        final RecyclerView recyclerView = mRecyclerView;
        // Without a RecyclerView or a layout manager, load more stays off.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        // Posted so the check runs after the pending layout has placed the children.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isFullPage(recyclerView)) {
                    setEnableLoadMore(true);
                }
            }
        });
    }

    /**
     * Returns false for empty data or no laid-out children. With 20 items and children at
     * positions 0..7, lastPos 7 is below 19, so the result is true. With all 5 items shown and the
     * last item's bottom inside the height minus bottom padding, the result is false.
     */
    private boolean isFullPage(RecyclerView recyclerView) {
        if (mData.isEmpty()) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null || manager.getChildCount() == 0) {
            return false;
        }
        View first = manager.getChildAt(0);
        View last = manager.getChildAt(manager.getChildCount() - 1);
        int firstPos = manager.getPosition(first);
        int lastPos = manager.getPosition(last);
        // 第一项不在顶部或最后一项不是最后一条数据，说明内容超过一屏
        return firstPos > 0 || lastPos < mData.size() - 1
                || manager.getDecoratedBottom(last) > recyclerView.getHeight() - recyclerView.getPaddingBottom();
    }

    /**
     * Compares the footer count before and after the flag change, then sends the matching insert
     * or remove at index mData.size(). When the data is empty both counts are 0, so only the flag
     * changes.
     */
    private void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(mData.size());
        } else if (oldCount == 0 && newCount == 1) {
            // A newly inserted footer starts in DEFAULT, so its first bind fires a request.
            mLoading = false;
            mLoadMoreStatus = LOAD_STATUS_DEFAULT;
            notifyItemInserted(mData.size());
        }
    }

    /**
     * 本次加载结束，还有更多数据
     */
    public void loadMoreComplete() {
        // Each loadMore* call does nothing while no footer row exists. Otherwise it rebinds the
        // footer with the new status.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mLoadMoreStatus = LOAD_STATUS_DEFAULT;
        // Back in DEFAULT, rebinding a footer that is still bound runs autoLoadMore again.
        notifyItemChanged(mData.size());
    }

    /**
     * 没有更多数据了，底部栏显示"没有更多了"
     */
    public void loadMoreEnd() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // END holds until setNewData, setOnLoadMoreListener or a re-enable through
        // setEnableLoadMore resets the status.
        mLoadMoreStatus = LOAD_STATUS_END;
        notifyItemChanged(mData.size());
    }

    /**
     * 加载失败，底部栏显示"加载失败，点击重试"
     */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // FAIL is left only by the retry tap in onCreateViewHolder or by one of the resets.
        mLoadMoreStatus = LOAD_STATUS_FAIL;
        notifyItemChanged(mData.size());
    }

    /**
     * The count is 1 only when a listener is set, load more is enabled and the data is non-empty;
     * every other case gives 0.
     */
    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable) {
            return 0;
        }
        return mData.isEmpty() ? 0 : 1;
    }

    private void autoLoadMore() {
        // The guard makes repeated binds of the footer while a request is waiting fire only one
        // callback.
        if (mLoadMoreStatus != LOAD_STATUS_DEFAULT || mLoading) {
            return;
        }
        mLoadMoreStatus = LOAD_STATUS_LOADING;
        mLoading = true;
        // Captured so that the callback goes to the listener that was current when the request
        // started.
        final RequestLoadMoreListener listener = mRequestLoadMoreListener;
        // 不在 RecyclerView 布局过程中回调，避免在回调中修改数据
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        } else {
            // With no RecyclerView the callback runs synchronously inside onBindViewHolder.
            listener.onLoadMoreRequested();
        }
    }

    // ------------------------------ Adapter ------------------------------

    @Override
    public int getItemCount() {
        // With 10 items and the footer shown this is 11: positions 0-9 are items and 10 is the
        // footer.
        return mData.size() + getLoadMoreViewCount();
    }

    /**
     * Only the two types exist, so any index at or past the data size is treated as the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_ITEM;
    }

    /**
     * Footer holders get the retry click handler. Item holders get click handlers only if a
     * listener is already set at creation, so a listener set later reaches only holders created
     * after that.
     */
    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        if (viewType == TYPE_LOAD_MORE) {
            View footer = mLayoutInflater.inflate(R.layout.quick_adapter_load_more, parent, false);
            K holder = createBaseViewHolder(footer);
            footer.findViewById(R.id.qalm_tv_fail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry works only from FAIL. Resetting to DEFAULT and rebinding makes
                    // autoLoadMore fire a new request.
                    if (mLoadMoreStatus == LOAD_STATUS_FAIL) {
                        mLoadMoreStatus = LOAD_STATUS_DEFAULT;
                        notifyItemChanged(mData.size());
                    }
                }
            });
            return holder;
        }
        View itemView = mLayoutInflater.inflate(mLayoutResId, parent, false);
        final K holder = createBaseViewHolder(itemView);
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // NO_POSITION occurs while a change is pending, an index at or past the data
                    // size would be the footer, and the listener may have been cleared since the
                    // handler was attached.
                    if (position == RecyclerView.NO_POSITION || position >= mData.size() || mOnItemClickListener == null) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= mData.size() || mOnItemLongClickListener == null) {
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                    return mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
                }
            });
        }
        return holder;
    }

    /**
     * A non-static member class declared by a type that this adapter is an instance of takes the
     * outer instance as its first constructor argument. For example, MyAdapter.Holder is built
     * through the constructor (MyAdapter, View). Any reflective failure is rethrown as
     * IllegalStateException with the cause attached.
     */
    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        Class<?> holderClass = getHolderClass();
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                Constructor<?> constructor;
                Object holder;
                if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())
                        && holderClass.getDeclaringClass().isInstance(this)) {
                    constructor = holderClass.getDeclaredConstructor(holderClass.getDeclaringClass(), View.class);
                    constructor.setAccessible(true);
                    holder = constructor.newInstance(this, view);
                } else {
                    constructor = holderClass.getDeclaredConstructor(View.class);
                    constructor.setAccessible(true);
                    holder = constructor.newInstance(view);
                }
                return (K) holder;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create view holder " + holderClass.getName(), e);
            }
        }
        // Used when no holder type argument is found or when it is BaseViewHolder itself.
        return (K) new BaseViewHolder(view);
    }

    /**
     * Walks from the runtime class up toward BaseQuickAdapter and returns the first
     * generic-superclass type argument whose class is BaseViewHolder or a subtype. Parameterized
     * arguments use their raw type, type variables are skipped because they are not a Class, and
     * the result is null when nothing matches.
     */
    private Class<?> getHolderClass() {
        Class<?> cls = getClass();
        while (cls != null && cls != BaseQuickAdapter.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    Type raw = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
                    if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                        return (Class<?>) raw;
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * autoLoadMore runs before bindLoadMoreView, so a footer bound in DEFAULT is drawn with the
     * LOADING status already set.
     */
    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() == TYPE_LOAD_MORE) {
            autoLoadMore();
            bindLoadMoreView(holder);
            return;
        }
        // The position is the data index directly because there are no header rows.
        convert(holder, mData.get(position), position);
    }

    private void bindLoadMoreView(K holder) {
        // DEFAULT also shows the loading view, so the footer is never blank.
        holder.getView(R.id.qalm_ll_loading).setVisibility(
                mLoadMoreStatus == LOAD_STATUS_LOADING || mLoadMoreStatus == LOAD_STATUS_DEFAULT ? View.VISIBLE : View.GONE);
        holder.getView(R.id.qalm_tv_fail).setVisibility(mLoadMoreStatus == LOAD_STATUS_FAIL ? View.VISIBLE : View.GONE);
        holder.getView(R.id.qalm_tv_end).setVisibility(mLoadMoreStatus == LOAD_STATUS_END ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps a RecyclerView given earlier to setOnLoadMoreListener.
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        // 网格布局中底部栏占满一行
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Wraps the existing lookup so item spans are unchanged; the footer takes the full
            // span count, for example 3 of 3.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_LOAD_MORE) {
                        return gridManager.getSpanCount();
                    }
                    return oldLookup != null ? oldLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    /**
     * Full span is set here because the staggered-grid layout params exist once the view is
     * attached.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == TYPE_LOAD_MORE) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    // ------------------------------ 回调接口 ------------------------------

    public interface OnItemClickListener {
        /**
         * The position is a data index and never the footer's index.
         */
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Runs posted on the RecyclerView when one is known. Each request should end with
     * loadMoreComplete, loadMoreEnd or loadMoreFail, because autoLoadMore ignores binds until the
     * status returns to DEFAULT.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
