package appbinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalronex.conti.R;

/**
 * The binding of layout common_holder_single_selected_item.
 */
public class CommonHolderSingleSelectedItemBinding extends ViewDataBinding {
    // View id to binding slot; slot 0 is the root.
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slots start at 1 since slot 0 is the root view.
        viewsWithIds.put(R.id.textView, 1);
        viewsWithIds.put(R.id.imageView, 2);
    }

    /**
     * Zero means no change waits to be bound.
     */
    public long dirtyFlags;

    public CommonHolderSingleSelectedItemBinding(View root, int localFieldCount) {
        super(root);
    }

    // The layout binds no expressions: executing only clears the dirty flags.
    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
