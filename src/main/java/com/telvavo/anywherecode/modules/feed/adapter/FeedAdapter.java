/*
 * Shows a paged feed in a RecyclerView as feed rows, an optional native ad row and a footer row.
 * The footer shows the paging state. The adapter keeps the loaded feeds in one list and the ad in
 * a field. The row count and the view type of each position come from the list size and from
 * whether an ad is present. Feed positions after the ad row are shifted back by one to index the
 * list. The nested scroll listener reports when the last row comes fully into view during a user
 * scroll so the host can fetch the next page.
 */
package com.telvavo.anywherecode.modules.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.feed.JBFeed;
import com.telvavo.anywherecode.beans.user.JBUserInfo;
import com.telvavo.anywherecode.core.utils.ImageClipUtils;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /*
     * 加载更多监听
     */
    public static abstract class onLoadMoreListener extends RecyclerView.OnScrollListener{
        /**
         * Set only when the list uses a LinearLayoutManager; otherwise the counts from the
         * previous scroll event are kept.
         */
        private RecyclerView.LayoutManager layoutManager;
        /**
         * True while the list is being dragged or is settling after a fling, so a load is only
         * triggered by a user scroll and not by layout changes alone.
         */
        private boolean isScolled = false;
        private int countItem;
        private int lastItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING){
                isScolled = true;
            }else{
                isScolled = false;
            }
        }

        /**
         * This can fire on every scroll event while the footer stays fully visible, so onLoading
         * may be called many times in a row; the caller has to gate repeated calls itself.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
                layoutManager = recyclerView.getLayoutManager();
                countItem = layoutManager.getItemCount();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
            // Example: 20 feeds plus the footer make countItem 21; once row 20 is fully visible
            // during a scroll, lastItem is 20 = 21 - 1 and onLoading(21, 20) runs.
            if(isScolled && countItem != lastItem && lastItem == countItem - 1){
                onLoading(countItem, lastItem);
            }
        }
        /**
         * Both arguments are adapter row counts and positions, ad and footer rows included, not
         * feed indexes.
         */
        protected abstract void onLoading(int countItem, int lastItem);
    }


    public interface OnItemClickListener{
        public void OnClick(JBFeed item);
    }

    /**
     * Drives both the footer's look and whether another page may be requested: only Default allows
     * a new load.
     */
    public static enum Tag_State {Default, Loading, NoMore};
    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TAG_ITEM = 0;
    private static final int TAG_LOADMORE = 1;
    private static final int TAG_AD = 2;

    public static final String TAG_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Adapter position of the ad row; it only exists while more than this many feeds are loaded.
     */
    public static final int TAG_AD_INDEX = 3;

    /*
     * 渲染信息Holder
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Image loads are tied to this fragment's lifecycle through Glide.with(fragment).
         */
        private Fragment fragment;
        private JBFeed item;

        private ImageView thumb;
        private ImageView avatar;
        private TextView title;

        private TextView description;
        private TextView inputtime;
        private TextView username;

        private OnItemClickListener listener;

        public FeedViewHolder(Fragment fragment, View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.fragment = fragment;
            this.listener = onItemClickListener;

            this.thumb = itemView.findViewById(R.id.thumb);
            this.avatar = itemView.findViewById(R.id.avatar);

            this.title = itemView.findViewById(R.id.title);
            this.description = itemView.findViewById(R.id.description);

            this.inputtime = itemView.findViewById(R.id.inputtime);
            this.username = itemView.findViewById(R.id.username);

            // The lambda reads the holder's item field when the click happens, so a recycled
            // holder reports whatever item it was last bound to.
            itemView.setOnClickListener(view -> {
                onItemClickListener.OnClick(item);
            });
        }

        public void setItem(JBFeed item){
            this.item = item;
            // 标题
            this.title.setText(item.getTitle());
            // 描述
            this.description.setText(item.getDescription());

            // 时间
            this.inputtime.setText(item.getInputtime());

            // 缩略图
            String thumb = item.getThumb();
            // Rows without a thumbnail hide the image view, so the text takes the space.
            if(thumb != null && !thumb.isEmpty()){
                String thumbUrl = ImageClipUtils.url(thumb, "thumb");
                Glide.with(fragment).load(thumbUrl).centerCrop().into(this.thumb);
                this.thumb.setVisibility(View.VISIBLE);
            }else{
                this.thumb.setVisibility(View.GONE);
            }

            // 用户信息
            JBUserInfo user = this.item.getUser();
            // Both branches set the avatar, so a recycled holder never keeps the previous row's
            // avatar when the new feed has no user or no avatar URL.
            if(user != null){
                this.username.setText(user.getUsername());
                String avatarUrl = user.getAvatar();
                if(avatarUrl != null && !avatarUrl.isEmpty()){
                    String url = ImageClipUtils.url(avatarUrl, "avatar");
                    Glide.with(fragment).load(url).centerCrop().into(this.avatar);
                } else{
                    this.avatar.setImageResource(R.drawable.ic_user_avatar);
                }
            }else{
                this.username.setText("-");
                this.avatar.setImageResource(R.drawable.ic_user_avatar);
            }
        }

        @Override
        public void onClick(View view) {
            if(this.listener != null){
                this.listener.OnClick(item);
            }
        }
    }


    /*
    加载更多
     */
    public static class FeedLoadMoreViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;
        private TextView textView;
        public FeedLoadMoreViewHolder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progress);
            this.textView = itemView.findViewById(R.id.text);
        }

        /**
         * Default hides both views, Loading shows only the spinner, and NoMore shows only the "no
         * more" text.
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
    /*
     * 广告Holder
     */
    public static class FeedAdViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private TextView title;
        private TextView description;
        private MediaView mediaView;
        private UnifiedNativeAdView adView;
        public FeedAdViewHolder(Context context, View rootView) {
            super(rootView);
            this.context = context;
            this.title = rootView.findViewById(R.id.title);
            this.description = rootView.findViewById(R.id.description);
            this.mediaView = rootView.findViewById(R.id.media);
            this.adView = rootView.findViewById(R.id.ad_view);
        }
        /**
         * Only called for the ad row, which exists only while the ad is non-null.
         */
        public void setAd(UnifiedNativeAd ad){
            // Set the headline.
            title.setText(ad.getHeadline());
            adView.setHeadlineView(title);

            // Set the body.
            description.setText(ad.getBody());
            adView.setBodyView(description);

            MediaContent mediaContent = ad.getMediaContent();

            // Assumes that your ad layout contains a MediaView.
            if (mediaContent.hasVideoContent() && mediaContent.getMainImage() != null) {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setMediaContent(mediaContent);
            }else {
                mediaView.setVisibility(View.GONE);
            }

            adView.setMediaView(mediaView);
            // Runs after every asset view is registered on the ad view, so the native ad is
            // attached to a fully set-up view.
            adView.setNativeAd(ad);
        }
    }

    /*
     * 数据
     */
    private ArrayList<JBFeed> data;

    /**
     * Used to inflate the row layouts.
     */
    private Context context;
    private Fragment fragment;
    private OnItemClickListener listener;

    /*
    状态
     */
    private Tag_State state;

    /*
    广告
     */
    private UnifiedNativeAd ad;

    /**
     * Starts empty in the Default state with no ad, so getItemCount is 0 and not even a footer row
     * is shown.
     */
    public FeedAdapter(Context context, Fragment fragment, OnItemClickListener onItemClickListener){
        this.data = new ArrayList<>();
        this.context = context;
        this.fragment = fragment;
        this.listener = onItemClickListener;
        this.state = Tag_State.Default;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than item or ad, i.e. TAG_LOADMORE, gets the footer layout.
        if(viewType == TAG_ITEM){
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.listitem_feed, parent, false);
            return new FeedViewHolder(this.fragment, itemView, this.listener);
        }else if(viewType == TAG_AD){
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.listitem_feed_ad, parent, false);
            return new FeedAdViewHolder(this.context, itemView);
        } else{
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.loading_more, parent, false);
            return new FeedLoadMoreViewHolder(itemView);
        }
    }

    /**
     * Example with 5 feeds and an ad: there are 7 rows. Rows 0 to 2 are feeds, row 3 is the ad,
     * rows 4 and 5 are feeds, and row 6 is the footer. Without an ad, 5 feeds give 6 rows and row
     * 5 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int countItem = getItemCount();
        if(showAd()){
            if(position == TAG_AD_INDEX) {
                return TAG_AD;
            }
            // Every row except the last is a feed row; the last is always the footer.
            if((position >= 0) && (position < countItem - 1)){
                return TAG_ITEM;
            }
            return TAG_LOADMORE;
        }else{
            if((position >= 0) && (position < countItem - 1)){
                return TAG_ITEM;
            }
            return TAG_LOADMORE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == TAG_ITEM){
            int realPosition = position;
            // Rows after the ad row are shifted back by one. Example: row 5 binds data[4], while
            // row 2 binds data[2] unchanged.
            if(showAd() && position > TAG_AD_INDEX - 1) {
                realPosition = position - 1;
            }
            JBFeed item = this.data.get(realPosition);
            ((FeedViewHolder)holder).setItem(item);
        }else if(viewType == TAG_AD){
            ((FeedAdViewHolder)holder).setAd(this.ad);
        }else{
            ((FeedLoadMoreViewHolder)holder).setState(this.state);
        }
    }

    /**
     * An empty list gives 0 rows. Otherwise there is one footer row, plus one ad row when an ad is
     * held and more than three feeds are loaded. Example: 4 feeds and an ad give 6.
     */
    @Override
    public int getItemCount() {
        int count = this.data.size();
        if(count > 0 ) {
            if(showAd() && count > TAG_AD_INDEX) {
                count++;
            }
            count++;
        }
        return count;
    }

    /**
     * With exactly three feeds, position 3 would be the footer, so the ad row needs at least four
     * feeds.
     */
    private boolean showAd(){
        return this.ad != null && this.data.size() > TAG_AD_INDEX;
    }

    /**
     * The held ad and the footer state survive a clear. The ad row returns as soon as more than
     * three feeds are appended again.
     */
    public synchronized void clear(){
        this.data.clear();
        notifyDataSetChanged();
    }

    public synchronized void append(ArrayList<JBFeed> list){
        // Read before addAll; the new rows (feeds, and the footer or ad row they bring) go in
        // where the footer row was.
        int countBefore = getItemCount();
        this.data.addAll(list);
        // Example: 20 feeds with an ad are 22 rows with the footer at 21. Appending 10 gives 32
        // rows, so 10 rows are inserted from position 21 and the footer moves to 31. From empty,
        // the whole new count is inserted at 0.
        notifyItemRangeInserted(Math.max(countBefore - 1, 0), getItemCount() - countBefore);
    }

    /**
     * The position is an index into the feed list, not an adapter row, so ad and footer rows are
     * not accounted for here.
     */
    public JBFeed getItem(int position){
        if(this.data.size() > position){
            return this.data.get(position);
        }
        return null;
    }

    /**
     * Only the last row, the footer, is redrawn.
     */
    public void setState(Tag_State state){
        this.state = state;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Loading and NoMore both block further page requests.
     */
    public boolean canLoadingMore(){
        return this.state == Tag_State.Default;
    }

    public boolean isEmpty(){
        return this.data.size() == 0;
    }

    /**
     * The first ad inserts row 3 once more than three feeds are loaded (append counts it in
     * otherwise); a later ad replaces that row in place.
     */
    public synchronized void showAd(UnifiedNativeAd ad){
        if(this.ad == null) {
            this.ad = ad;
            // With three or fewer feeds no row exists yet to insert.
            if(showAd()) {
                notifyItemRangeInserted(TAG_AD_INDEX, 1);
            }
        }else{
            this.ad = ad;
            notifyItemChanged(TAG_AD_INDEX);
        }
    }

}
