/* Stand-in for the MoPub SDK's MoPubRecyclerAdapter (ad services are not rebuilt): wraps a
 * RecyclerView adapter, shows its rows unchanged and, once loadAds has loaded an ad, one native ad
 * row after them, drawn by the first registered renderer. */
package com.mopub.nativeads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Where content changes put the ads; the one ad row here always stays at the end. */
    public enum ContentChangeStrategy { INSERT_AT_END }

    private static final int AD_VIEW_TYPE = -56;

    private final Activity activity;
    private final RecyclerView.Adapter original;
    private final List<MoPubStaticNativeAdRenderer> renderers = new ArrayList<>();
    private ContentChangeStrategy contentChangeStrategy = ContentChangeStrategy.INSERT_AT_END;
    private MoPubNative moPubNative;
    private NativeAd nativeAd;

    // The ad row comes after the content, so content positions are the same in both adapters.
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter) {
        this.activity = activity;
        original = originalAdapter;
        original.registerAdapterDataObserver(observer);
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setContentChangeStrategy(ContentChangeStrategy strategy) {
        contentChangeStrategy = strategy;
    }

    public void loadAds(String adUnitId) {
        if (moPubNative != null) moPubNative.destroy();
        moPubNative = new MoPubNative(adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                boolean inserted = nativeAd == null;
                nativeAd = ad;
                if (renderers.isEmpty()) return;
                if (inserted) notifyItemInserted(original.getItemCount());
                else notifyItemChanged(original.getItemCount());
            }

            @Override
            public void onNativeFail(MoPubErrorCode errorCode) {
                MoPubLog.log("Feed ad failed (" + contentChangeStrategy + "): " + errorCode);
            }
        });
        moPubNative.makeRequest();
    }

    public void destroy() {
        original.unregisterAdapterDataObserver(observer);
        if (moPubNative != null) moPubNative.destroy();
    }

    private boolean isAd(int position) {
        return nativeAd != null && !renderers.isEmpty() && position == original.getItemCount();
    }

    @Override
    public int getItemCount() {
        return original.getItemCount() + (nativeAd != null && !renderers.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_VIEW_TYPE : original.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) return original.onCreateViewHolder(parent, viewType);
        return new RecyclerView.ViewHolder(renderers.get(0).createAdView(activity, parent)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isAd(position)) renderers.get(0).renderAdView(holder.itemView, nativeAd);
        else original.onBindViewHolder(holder, position);
    }
}
