package appbinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalronex.conti.R;

/**
 * The binding of layout loading_dialogfragment.
 */
public class LoadingDialogFragmentBinding extends ViewDataBinding {
    // View id to binding slot; slot 0 is the root.
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slots start at 1 since slot 0 is the root; the progress bar comes first.
        viewsWithIds.put(R.id.progressBar, 1);
        viewsWithIds.put(R.id.textView, 2);
    }

    /**
     * Zero means no change waits to be bound.
     */
    public long dirtyFlags;

    public LoadingDialogFragmentBinding(View root, int localFieldCount) {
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
