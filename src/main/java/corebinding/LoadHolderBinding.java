package corebinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * The binding of com.core's layout load_holder, which binds nothing.
 */
public class LoadHolderBinding extends ViewDataBinding {
    public LoadHolderBinding(View root) {
        super(root);
    }

    /**
     * There are no expressions and no dirty flags, so there is nothing to run.
     */
    @Override
    public void executeBindings() {
    }
}
