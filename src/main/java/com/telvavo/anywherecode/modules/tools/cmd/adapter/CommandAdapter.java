/*
 * Keeps the caller's command list and maps RecyclerView positions onto it. With an ad set and more
 * than three commands, position 3 is the ad and later rows read one index back. Whenever the list
 * is non-empty, the final row is the footer, whose look follows the load state. Callers fill it
 * through append, clear, showAd and setState, and check canLoadingMore before fetching another
 * page.
 */
package com.telvavo.anywherecode.modules.tools.cmd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.algorithm.adapter.AlgorithmAdapter;
import com.telvavo.anywherecode.modules.tools.cmd.beans.CommandBean;

import java.util.ArrayList;

/**
 * Command rows, one optional native ad row at TAG_AD_INDEX and a load-more footer as the last row
 * whenever there is at least one command (the twin of AlgorithmAdapter).
 */
public class CommandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so clear and append change it in place.
     */
    private ArrayList<CommandBean> data;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Load-more state shown by the footer. It starts at Default.
     */
    private Tag_State state;

    /**
     * Latest native ad. It stays null until showAd is called, and while it is null no ad row
     * exists.
     */
    private UnifiedNativeAd ad;

    private static final int TAG_ITEM = 0;
    private static final int TAG_LOADMORE = 1;
    private static final int TAG_AD = 2;

    /**
     * Adapter position of the ad row. The same number is also the count of commands that must be
     * exceeded before the ad appears.
     */
    public static final int TAG_AD_INDEX = 3;

    public CommandAdapter(Context context, ArrayList<CommandBean> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.state = Tag_State.Default;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than item or ad gets the footer holder. The ad row borrows
        // AlgorithmAdapter's ad holder but inflates this list's own ad layout.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (viewType == TAG_ITEM) {
            return new CommandViewHolder(inflater.inflate(R.layout.listitem_command, parent, false), this.listener);
        } else if (viewType == TAG_AD) {
            return new AlgorithmAdapter.AlgorithmAdViewHolder(this.context, inflater.inflate(R.layout.listitem_command_ad, parent, false));
        }
        return new CommandLoadMoreViewHolder(inflater.inflate(R.layout.loading_more, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Example with an ad and 5 commands: positions 0 to 2 read data 0 to 2, position 3 is the
        // ad, positions 4 and 5 read data 3 and 4, and position 6 is the footer.
        if (viewType == TAG_ITEM) {
            // items after the ad slot are shifted by one
            int dataIndex = this.showAd() && position > TAG_AD_INDEX ? position - 1 : position;
            ((CommandViewHolder) holder).setItem(this.data.get(dataIndex));
        } else if (viewType == TAG_AD) {
            ((AlgorithmAdapter.AlgorithmAdViewHolder) holder).setAd(ad);
        } else {
            ((CommandLoadMoreViewHolder) holder).setState(state);
        }
    }

    @Override
    public int getItemCount() {
        // Empty data yields 0 rows, so neither the ad nor the footer shows. Otherwise a shown ad
        // adds one row and the footer adds another: 2 commands give 3 rows, and 5 commands with an
        // ad give 7.
        int count = this.data.size();
        if (count > 0) {
            if (this.showAd() && count > TAG_AD_INDEX) {
                count++;
            }
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check comes first so position 3 is never treated as an item. Every other position
        // except the last is an item.
        if (this.showAd() && position == TAG_AD_INDEX) {
            return TAG_AD;
        }
        return position < getItemCount() - 1 ? TAG_ITEM : TAG_LOADMORE;
    }

    private boolean showAd() {
        // Both conditions are needed: an ad with three or fewer commands stays hidden.
        return this.ad != null && this.data.size() > TAG_AD_INDEX;
    }

    /**
     * The first ad inserts the row at TAG_AD_INDEX once there are more than TAG_AD_INDEX items
     * (append counts it in otherwise); a later one replaces it in place.
     */
    public synchronized void showAd(UnifiedNativeAd ad) {
        // Whether this is the first ad decides between inserting a new row and refreshing the
        // existing slot.
        boolean first = this.ad == null;
        this.ad = ad;
        if (first) {
            // With three or fewer commands nothing is inserted yet. The row appears when a later
            // append pushes the count past three.
            if (showAd()) {
                notifyItemRangeInserted(TAG_AD_INDEX, 1);
            }
        } else {
            notifyItemChanged(TAG_AD_INDEX);
        }
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Example with an ad set: 3 commands give 4 rows, and appending 2 makes 7. So 3 rows are
     * inserted at position 3, covering the ad row that now appears plus the two new commands.
     */
    public void append(ArrayList<CommandBean> list) {
        // Row count before adding, with the footer and any ad included. It must be taken before
        // the list changes.
        int before = getItemCount();
        this.data.addAll(list);
        if (before == 0) {
            // the first rows bring the footer with them
            notifyDataSetChanged();
        } else {
            // new rows go in ahead of the footer
            notifyItemRangeInserted(before - 1, getItemCount() - before);
        }
    }

    public boolean isEmpty() {
        // Counts commands only; the ad and footer rows don't count.
        return this.data.size() == 0;
    }

    public void setState(Tag_State state) {
        this.state = state;
        // only the footer, the last row, shows the state
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * True only in Default, so a load already running or an exhausted list blocks another request.
     */
    public boolean canLoadingMore() {
        return this.state == Tag_State.Default;
    }

    /**
     * Holds the bound command so that a click reports the one currently shown in this row.
     */
    public static class CommandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private TextView datetime;
        private TextView description;
        private CommandBean item;
        private OnItemClickListener listener;

        public CommandViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            datetime = itemView.findViewById(R.id.datetime);
            description = itemView.findViewById(R.id.description);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void setItem(CommandBean item) {
            this.item = item;
            title.setText(item.getTitle());
            description.setText(item.getDescription());
            datetime.setText(item.getInputtime());
        }

        @Override
        public void onClick(View view) {
            // With no listener, clicks are ignored.
            if (this.listener != null) {
                this.listener.OnClick(this.item);
            }
        }
    }

    public static class CommandLoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView textView;

        public CommandLoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
            textView = itemView.findViewById(R.id.text);
        }

        /**
         * Default hides both the spinner and the text, Loading shows only the spinner, and NoMore
         * shows only the text.
         */
        public void setState(Tag_State state) {
            progressBar.setVisibility(state == Tag_State.Loading ? View.VISIBLE : View.GONE);
            textView.setVisibility(state == Tag_State.NoMore ? View.VISIBLE : View.GONE);
            if (state == Tag_State.NoMore) {
                textView.setText(R.string.no_more);
            }
        }
    }

    // item click listener
    public interface OnItemClickListener {
        void OnClick(CommandBean item);
    }

    // load more state
    public enum Tag_State {
        Default, Loading, NoMore
    }

    /** Reports reaching the last row while the user drags or flings (AlgorithmAdapter's listener). */
    public static abstract class onLoadMoreListener extends AlgorithmAdapter.onLoadMoreListener {
    }
}
