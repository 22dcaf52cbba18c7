// Stand-in for the data binding runtime, which no registry serves: only the members that the
// app calls.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** The mappers whose layouts are looked up too. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }

    /** The binding for a layout's root, or null when the layout isn't this mapper's. */
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    /** The binding for a layout of several roots, or null. */
    public abstract ViewDataBinding getDataBinder(View[] views, int layoutId);
}
