/*
 * Binds a drawer screen to its views and keeps the included toolbar binding current. The static
 * tables give five slots: drawer root 0, content layout 1, ad footer 2, toolbar include 3 and
 * navigation view 4, by id. The constructor stores the two layouts and the toolbar, and it checks
 * the footer. Every lifecycle call that the base class routes here is passed on to the toolbar. No
 * variables are declared.
 */
package org.dalteza.android.phone2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.dalteza.android.phone2.R;

public class DrawerBindingImpl extends DrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The action_bar_title include lives in slot 1 and its binding in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"action_bar_title"},
            new int[] {3},
            new int[] {R.layout.action_bar_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navigation_view, 4);
    }
    // views
    @Nullable
    private final org.dalteza.android.phone2.binding.ToolbarBinding toolbar;

    public DrawerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, so toolbar changes do not arrive through onFieldChange.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (DrawerLayout) bindings[0]
            , (NavigationView) bindings[4]
            );
        this.contentLayout.setTag(null);
        this.drawerLayout.setTag(null);
        this.toolbar = (org.dalteza.android.phone2.binding.ToolbarBinding) bindings[3];
        setContainedBinding(this.toolbar);
        // The footer slot may be null. If it is not, the footer must contain adView and
        // footer_center_text, or bind throws NullPointerException.
        if (bindings[2] != null) {
            org.dalteza.android.phone2.binding.FooterAdBinding.bind((android.view.View) bindings[2]);
        }
        setRootTag(root);
        // Ordered after the toolbar assignment because invalidateAll uses it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Requires the toolbar include, because a null slot 3 would throw here.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Every id is reported as set, and nothing is stored.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The flags are reset under the lock before the toolbar binds.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
