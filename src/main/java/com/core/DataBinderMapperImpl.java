/*
 * Maps layout resource ids to data-binding classes for this module, where load_holder is the only
 * layout known. getDataBinder() builds a LoadHolderBinding only when the root view's tag equals
 * "layout/load_holder_0". collectDependencies() lists the data binding library's base adapters
 * mapper, so layouts this mapper doesn't know can be looked up there. The overload for several
 * root views checks the first view's tag and returns null.
 */
package com.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import corebinding.LoadHolderBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    public static final SparseIntArray layoutIds;

    static {
        // Only load_holder is registered, as case 1; any other id reads back as 0, and
        // getDataBinder() then returns null.
        SparseIntArray sparseIntArray = new SparseIntArray(1);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.load_holder, 1);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        // The resource id becomes the local case number; an unregistered id gives 0, which skips
        // the switch and ends at null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // For a registered layout, a view with no tag is treated as an error and throws,
            // instead of returning null like an unknown id.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The constant is compared first, so a tag of any other type or text fails the
                    // match and reaches the IllegalArgumentException.
                    if ("layout/load_holder_0".equals(tag)) {
                        return new LoadHolderBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for load_holder is invalid. Received: " + tag);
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
