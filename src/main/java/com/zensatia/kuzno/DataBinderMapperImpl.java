/*
 * Resolves this app's three data-bound layouts to their binding classes and builds each binding by
 * hand. getDataBinder() looks up the layout's case number and requires the root tag to name that
 * layout. It then fills an array of child views with mapBindings, constructs the binding and
 * stores it on the root view under a keyed tag. Last, it runs executeBindings() once before
 * returning. collectDependencies() also lists the base adapters mapper and com.core's mapper, so
 * load_holder can be resolved there.
 */
package com.zensatia.kuzno;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.core.titlebar.TitleBar;
import com.jalronex.conti.NoRefreshWebView;

import appbinding.CommonHolderSingleSelectedItemBinding;
import appbinding.LoadingDialogFragmentBinding;
import appbinding.WebviewActivityBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps a layout resource id to the case number used in getDataBinder(). SparseIntArray.get
     * returns 0 for an unregistered id, which the checks below treat as no match.
     */
    public static final SparseIntArray layoutIds;

    static {
        // Case numbers 1 to 3 select the switch branches in getDataBinder(); capacity 3 fits the
        // three entries.
        SparseIntArray sparseIntArray = new SparseIntArray(3);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.common_holder_single_selected_item, 1);
        layoutIds.put(R.layout.loading_dialogfragment, 2);
        layoutIds.put(R.layout.webview_activity, 3);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.core.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Any id outside the three registered layouts reads back as 0 and goes straight to return
        // null.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A registered layout whose root has no tag throws here rather than returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/common_holder_single_selected_item_0".equals(tag)) {
                        // The array slots are read back below as index 0 for the root
                        // LinearLayoutCompat, 1 for the TextView and 2 for the ImageView.
                        Object[] bindings = new Object[3];
                        ViewDataBinding.mapBindings(view, bindings, CommonHolderSingleSelectedItemBinding.viewsWithIds, true);
                        ImageView imageView = (ImageView) bindings[2];
                        TextView textView = (TextView) bindings[1];
                        CommonHolderSingleSelectedItemBinding binding = new CommonHolderSingleSelectedItemBinding(view, 0);
                        // -1L sets every bit of dirtyFlags during setup; it is narrowed to 1
                        // before executeBindings() runs.
                        binding.dirtyFlags = -1L;
                        ((LinearLayoutCompat) bindings[0]).setTag(null);
                        // Stores the binding on the root under a keyed tag, separate from the
                        // plain tag checked above; all three cases use the same key.
                        view.setTag(2131230857, binding);
                        // The write is made while holding the binding's monitor, so code that
                        // reads dirtyFlags under the same lock sees it before executeBindings()
                        // runs.
                        synchronized (binding) {
                            binding.dirtyFlags = 1L;
                        }
                        // Bindings run once with dirtyFlags set to 1, before the binding reaches
                        // the caller.
                        binding.executeBindings();
                        return binding;
                    }
                    // A registered layout with a different tag is rejected, not ignored; the
                    // message includes the tag that was received.
                    throw new IllegalArgumentException("The tag for common_holder_single_selected_item is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/loading_dialogfragment_0".equals(tag)) {
                        // The slots are read back as index 0 for the root ConstraintLayout, 1 for
                        // the ProgressBar and 2 for the TextView.
                        Object[] bindings = new Object[3];
                        ViewDataBinding.mapBindings(view, bindings, LoadingDialogFragmentBinding.viewsWithIds, true);
                        ProgressBar progressBar = (ProgressBar) bindings[1];
                        TextView textView = (TextView) bindings[2];
                        LoadingDialogFragmentBinding binding = new LoadingDialogFragmentBinding(view, 0);
                        binding.dirtyFlags = -1L;
                        ((ConstraintLayout) bindings[0]).setTag(null);
                        view.setTag(2131230857, binding);
                        // Same locked write as in case 1, so a reader holding the binding's
                        // monitor sees flag 1 before the bindings execute.
                        synchronized (binding) {
                            binding.dirtyFlags = 1L;
                        }
                        binding.executeBindings();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for loading_dialogfragment is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/webview_activity_0".equals(tag)) {
                        // Four slots here: 0 for the root FrameLayout, 1 for the TitleBar, 2 for
                        // the NoRefreshWebView and 3 for the ProgressBar. Unlike cases 1 and 2,
                        // these child views are passed into the binding's constructor.
                        Object[] bindings = new Object[4];
                        ViewDataBinding.mapBindings(view, bindings, WebviewActivityBinding.viewsWithIds, true);
                        ProgressBar progressBar = (ProgressBar) bindings[3];
                        TitleBar titleBar = (TitleBar) bindings[1];
                        NoRefreshWebView webView = (NoRefreshWebView) bindings[2];
                        WebviewActivityBinding binding = new WebviewActivityBinding(view, progressBar, titleBar, webView);
                        binding.dirtyFlags = -1L;
                        ((FrameLayout) bindings[0]).setTag(null);
                        view.setTag(2131230857, binding);
                        // Same locked write and run order as the other two cases.
                        synchronized (binding) {
                            binding.dirtyFlags = 1L;
                        }
                        binding.executeBindings();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for webview_activity is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
        // An empty array has no first view to read a tag from, so it returns null before any
        // lookup.
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only the first view's tag is checked, and no binding is built for any id, so this
        // returns null unless it throws.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
