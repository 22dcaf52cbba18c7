// Stand-in for the data binding runtime, which no registry serves: only the members that the
// app calls.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    /**
     * Keeps no root, unlike the library, which stores it for getRoot.
     */
    protected ViewDataBinding(View root) {
    }

    /** Puts the root in slot 0 and each view whose id viewsWithIds maps in its slot. */
    public static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        int index = isRoot ? 0 : viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** Executes the pending bindings. */
    public abstract void executeBindings();
}
