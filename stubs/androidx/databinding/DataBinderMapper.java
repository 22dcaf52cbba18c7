// Stand-in for the data binding runtime, which no registry serves: the members that the app
// calls, under the names that it uses.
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
    public abstract ViewDataBinding b(View view, int layoutId);

    /** The binding for a layout of several roots, or null. */
    public abstract ViewDataBinding c(View[] views, int layoutId);
}
