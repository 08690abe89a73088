/*
 * Feeds a RecyclerView with algorithm entries, one optional native ad row and a trailing load-more
 * footer, mapping adapter positions to list indices around the ad slot. The ad row exists only
 * once an ad is set and the list has more than TAG_AD_INDEX items. It then sits at position
 * TAG_AD_INDEX, and every later entry is read from one index lower. The footer is always the last
 * row of a non-empty list and shows the Tag_State held here, which callers change through setState
 * and query through canLoadingMore. onLoadMoreListener watches scrolling and calls onLoading when
 * the last row comes fully into view.
 */
package com.telvavo.anywherecode.modules.tools.algorithm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.algorithm.beans.AlgorithmBean;

import java.util.ArrayList;

public class AlgorithmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The list is held by reference: clear and append change the caller's list in place, while
     * setList swaps in another list.
     */
    private ArrayList<AlgorithmBean> data;
    private Context context;
    private AlgorithmAdapter.OnItemClickListener listener;
    /**
     * Footer state, starting at Default. Only Default makes canLoadingMore return true.
     */
    private AlgorithmAdapter.Tag_State state;

    /**
     * Null until the first showAd call, and while it is null no ad row is counted.
     */
    private UnifiedNativeAd ad;

    private static final int TAG_ITEM = 0;
    private static final int TAG_LOADMORE = 1;
    private static final int TAG_AD = 2;

    /**
     * Adapter position of the ad row, and also the threshold: the list must hold more than this
     * many entries for the row to appear.
     */
    public static final int TAG_AD_INDEX = 3;


    public AlgorithmAdapter(
            Context context,
            ArrayList<AlgorithmBean> data,
            AlgorithmAdapter.OnItemClickListener listener
    ){
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.state = Tag_State.Default;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than item or ad gets the load-more footer layout.
        RecyclerView.ViewHolder holder = null;
        if(viewType == TAG_ITEM){
            holder = new AlgorithmAdapter.AlgorithmViewHolder(LayoutInflater.from(this.context).inflate(R.layout.listitem_algorithm, parent, false), this.listener);
        }else if(viewType == TAG_AD){
            holder = new AlgorithmAdapter.AlgorithmAdViewHolder(this.context, LayoutInflater.from(this.context).inflate(R.layout.listitem_feed_ad, parent, false));
        }else{
            holder = new AlgorithmAdapter.AlgorithmLoadMoreViewHolder(LayoutInflater.from(this.context).inflate(R.layout.loading_more, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == TAG_ITEM){
            // items after the ad slot are shifted by one
            int dataIndex = this.showAd() && position > TAG_AD_INDEX ? position - 1 : position;
            // Example: with 6 entries and an ad, positions 0 to 2 read entries 0 to 2, position 3
            // is the ad, position 4 reads entry 3, position 6 reads entry 5, and position 7 is the
            // footer.
            AlgorithmBean item = this.data.get(dataIndex);
            ((AlgorithmViewHolder) holder).setItem(item);
        }else if(viewType == TAG_AD){
            ((AlgorithmAdViewHolder)holder).setAd(ad);
        }else{
            ((AlgorithmLoadMoreViewHolder)holder).setState(state);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 entries give 12 rows with an ad row (10 plus ad plus footer) and 11 without
        // one. An empty list gives 0 rows, with no footer.
        int count = this.data.size();
        if(count > 0){
            if(this.showAd() && count > TAG_AD_INDEX){
                count++;
            }
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int count = this.getItemCount();
        if(this.showAd()){
            // The ad position is checked before the footer test, so with an ad row shown,
            // position 3 is never a data item.
            if(position == TAG_AD_INDEX){
                return TAG_AD;
            }
            // Every row before count-1 is an entry, and the last row is the footer.
            if(position >= 0 && position < (count-1)){
                return TAG_ITEM;
            }else{
                return TAG_LOADMORE;
            }
        }else{
            if(position >= 0 && position < (count-1)){
                return TAG_ITEM;
            }else{
                return TAG_LOADMORE;
            }
        }
    }

    private boolean showAd(){
        // Both conditions are needed. An ad held while the list has 3 or fewer entries adds no
        // row, so positions stay unshifted.
        return this.ad != null && this.data.size() > TAG_AD_INDEX;
    }

    /**
     * The first ad announces a newly inserted row at TAG_AD_INDEX once there are more than
     * TAG_AD_INDEX items (append announces it otherwise). Later ads replace the content of that
     * same row in place.
     */
    public synchronized void showAd(UnifiedNativeAd ad){
        if(this.ad == null){
            this.ad= ad;
            if(this.showAd()){
                notifyItemRangeInserted(TAG_AD_INDEX, 1);
            }
        }else{
            this.ad = ad;
            notifyItemChanged(TAG_AD_INDEX);
        }
    }

    public void clear(){
        this.data.clear();
        notifyDataSetChanged();
    }

    public void setList(ArrayList<AlgorithmBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    public void append(ArrayList<AlgorithmBean> data){
        int begin = this.getItemCount();
        // Items are added to the held list in place. The new rows, with the footer or ad row
        // they bring, go in where the footer was.
        this.data.addAll(data);
        // Example: 2 entries with no ad row give begin 3. Appending 5 with an ad held makes 7
        // entries and 9 rows, so 6 rows are announced from position 2.
        notifyItemRangeInserted(Math.max(begin - 1, 0), this.getItemCount() - begin);
    }

    public boolean isEmpty(){
        return this.data.size() == 0;
    }

    public void setState(AlgorithmAdapter.Tag_State state){
        this.state = state;
        // Only the footer is rebound, because it is always the last position.
        notifyItemChanged(getItemCount()-1);
    }

    public boolean canLoadingMore(){
        // Loading and NoMore both block further loads until the state is set back to Default.
        return this.state == Tag_State.Default;
    }

    public static class AlgorithmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView title;
        private TextView datetime;
        private TextView description;

        /**
         * Set on each bind, so a click reports the entry this recycled row currently shows.
         */
        private AlgorithmBean item;

        private OnItemClickListener listener;

        public AlgorithmViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            datetime = itemView.findViewById(R.id.datetime);
            description = itemView.findViewById(R.id.description);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void setItem(AlgorithmBean item){
            this.item = item;
            description.setText(item.getDescription());
            title.setText(item.getTitle());
            datetime.setText(item.getInputtime());
        }

        @Override
        public void onClick(View view) {
            // Without a listener, clicks are ignored.
            if(this.listener != null){
                this.listener.OnClick(this.item);
            }
        }
    }

    public static class AlgorithmLoadMoreViewHolder extends RecyclerView.ViewHolder{

        private ProgressBar progressBar;
        private TextView textView;

        public AlgorithmLoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
            textView = itemView.findViewById(R.id.text);
        }

        /**
         * Default hides both views, Loading shows only the progress bar, and NoMore shows only the
         * no_more text.
         */
        public void setState(Tag_State state){
            if(state == Tag_State.Default){
                this.progressBar.setVisibility(View.GONE);
                this.textView.setVisibility(View.GONE);
            }else if(state == Tag_State.Loading){
                this.progressBar.setVisibility(View.VISIBLE);
                this.textView.setVisibility(View.GONE);
            }else if(state == Tag_State.NoMore){
                this.progressBar.setVisibility(View.GONE);
                this.textView.setVisibility(View.VISIBLE);
                this.textView.setText(R.string.no_more);
            }
        }
    }

    public static class AlgorithmAdViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView description;
        private MediaView mediaView;

        private UnifiedNativeAdView adView;

        private Context context;

        public AlgorithmAdViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;

            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            mediaView = itemView.findViewById(R.id.media);
            adView = itemView.findViewById(R.id.ad_view);
        }

        public void setAd(UnifiedNativeAd ad){
            // The headline, body and media views are registered on the ad view before setNativeAd
            // at the end, so the ad is bound with its asset views in place.
            title.setText(ad.getHeadline());
            adView.setHeadlineView(title);

            description.setText(ad.getBody());
            adView.setBodyView(description);

            MediaContent mediaContent = ad.getMediaContent();
            // The media view is visible only when the content has video and a main image.
            // Otherwise it is hidden, but it is still registered below.
            if(mediaContent.hasVideoContent() && mediaContent.getMainImage() != null){
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setMediaContent(mediaContent);
            }else{
                mediaView.setVisibility(View.GONE);
            }
            adView.setMediaView(mediaView);

            adView.setNativeAd(ad);
        }
    }

    // item click listener
    public interface OnItemClickListener{
        void OnClick(AlgorithmBean item);
    }

    // load more state
    public enum Tag_State{
        Default, Loading, NoMore
    }

    public static abstract class onLoadMoreListener extends RecyclerView.OnScrollListener{

        //用来标记上拉触底是，最后一个可见的item位置
        private int lastItem;

        /**
         * Item count taken from the layout manager at the latest scroll event.
         */
        private int countItem;

        //用来标记是否正在向上滑动
        private boolean isScolled = false;

        private RecyclerView.LayoutManager layoutManager;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Dragging and settling both set the flag, while idle or any other state clears it, so
            // onScrolled triggers only while the list is moving.
            switch (newState){
                // 当不滚动时
                case RecyclerView.SCROLL_STATE_IDLE:
                    isScolled = false;
                    break;
                // 正在滚动
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    isScolled = true;
                    break;
                // 正在惯性滑动
                case RecyclerView.SCROLL_STATE_SETTLING:
                    isScolled = true;
                    break;
                default:
                    isScolled = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The counts are refreshed only for a LinearLayoutManager or a subclass such as
            // GridLayoutManager. With another manager they keep their previous values.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                layoutManager = recyclerView.getLayoutManager();
                countItem = layoutManager.getItemCount();
                lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }

            // Example: with 12 rows, a scroll that brings position 11 fully into view while
            // dragging or settling calls onLoading(12, 11). It fires again on each further
            // onScrolled call while that holds.
            if (isScolled && (countItem != lastItem && lastItem == (countItem-1))) {
                // to load more
                this.onLoading(countItem, lastItem);
            }
        }

        /**
         * Receives the item count and the last fully visible position that triggered the call.
         */
        protected abstract void onLoading(int countItem, int lastItem);
    }
}
