/*
 * Maps layout ids and root tags to the app's binding classes, and bindable-variable ids to their
 * names. getLayoutId turns a root tag into a layout id. getDataBinder builds the binding for that
 * id; for the two layouts that have an Alt class, it picks that class when the root tag is not a
 * plain "layout/" one. Ids and tags it does not know fall through to MergedDataBinderMapper. NAMES
 * and LAYOUTS are parallel arrays: the name at an index belongs to the layout at the same index.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import org.dalteza.android.phone2.BR;
import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.binding.AboutBindingImpl;
import org.dalteza.android.phone2.binding.CardItemAltBindingImpl;
import org.dalteza.android.phone2.binding.CardItemBindingImpl;
import org.dalteza.android.phone2.binding.DrawerBindingAltImpl;
import org.dalteza.android.phone2.binding.DrawerBindingImpl;
import org.dalteza.android.phone2.binding.StartupFragmentBinding;
import org.dalteza.android.phone2.binding.StartupScreenBinding;
import org.dalteza.android.phone2.binding.ToolbarBindingImpl;

/**
 * The mapper DataBindingUtil creates: makes the app's binding class for a layout id. A binding
 * layout's root is tagged "layout/<name>_0"; the root of a variant in a qualified folder is tagged
 * "layout-<qualifier>/<name>_0" and gets the Alt class where the layout has one.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    private static final String[] NAMES = {"about", "action_bar_title", "aboutrunerror",
            "aboutrunerror_fragment", "startup", "startup_fragment"};
    private static final int[] LAYOUTS = {R.layout.about, R.layout.action_bar_title, R.layout.aboutrunerror,
            R.layout.aboutrunerror_fragment, R.layout.startup, R.layout.startup_fragment};
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        BR_NAMES.put(BR._all, "_all");
        BR_NAMES.put(BR.screen, "screen");
        BR_NAMES.put(BR.viewModel, "viewModel");
        BR_NAMES.put(BR.fragment, "fragment");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A root with no tag gives the text "null" here, so it also counts as a variant.
        boolean variant = !String.valueOf(view.getTag()).startsWith("layout/");
        if (layoutId == R.layout.about) return new AboutBindingImpl(component, view);
        if (layoutId == R.layout.action_bar_title) return new ToolbarBindingImpl(component, view);
        if (layoutId == R.layout.aboutrunerror) {
            return variant ? new DrawerBindingAltImpl(component, view) : new DrawerBindingImpl(component, view);
        }
        if (layoutId == R.layout.aboutrunerror_fragment) {
            return variant ? new CardItemAltBindingImpl(component, view) : new CardItemBindingImpl(component, view);
        }
        if (layoutId == R.layout.startup) return new StartupScreenBinding(component, view);
        if (layoutId == R.layout.startup_fragment) return new StartupFragmentBinding(component, view);
        return super.getDataBinder(component, view, layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        // Takes the text between the first slash and the last underscore, so the tag must hold an
        // underscore. "layout/aboutrunerror_fragment_0" gives "aboutrunerror_fragment", and
        // "layout-land/about_0" gives "about", so a variant maps to the same layout id as its
        // plain layout.
        String name = tag.substring(tag.indexOf('/') + 1, tag.lastIndexOf('_'));
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) return LAYOUTS[i];
        }
        return super.getLayoutId(tag);
    }

    @Override
    public String convertBrIdToString(int localId) {
        // An id not put in the static block gives null.
        return BR_NAMES.get(localId);
    }
}
