// Stand-in for the data binding runtime, which no registry serves: only the members that the
// app calls.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DataBindingUtil {
    private static final DataBinderMapper mapper = new DataBinderMapperImpl();

    /** Sets the activity's layout and returns the binding that the app's mappers make for it. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Binds only child 0, unlike the library, which passes several new roots to the View[]
        // overload.
        return (T) bind(mapper, content.getChildAt(0), layoutId, new HashSet<>());
    }

    // Asks the mapper, then each mapper that it depends on, once each.
    private static ViewDataBinding bind(DataBinderMapper mapper, View root, int layoutId, Set<Class<?>> asked) {
        if (!asked.add(mapper.getClass())) {
            return null;
        }
        ViewDataBinding binding = mapper.getDataBinder(root, layoutId);
        Iterator<DataBinderMapper> dependencies = mapper.collectDependencies().iterator();
        while (binding == null && dependencies.hasNext()) {
            binding = bind(dependencies.next(), root, layoutId, asked);
        }
        return binding;
    }
}
