/*
 * Connects a drawer layout whose content area includes the action bar title layout and an ad
 * footer, and keeps the included ToolbarBinding in step. mapBindings fills five slots: 0 the
 * drawer, 1 the content layout, 2 the footer, 3 the toolbar include and 4 the navigation view,
 * found by id. The binding has no variables of its own. Its flag work is to set bit 0x1 in
 * invalidateAll and clear it in executeBindings, which then runs the toolbar's bindings.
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

public class DrawerBindingAltImpl extends DrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots in all; the include inside slot 1 gets its binding in slot 3.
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

    public DrawerBindingAltImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DrawerBindingAltImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (DrawerLayout) bindings[0]
            , (NavigationView) bindings[4]
            );
        this.contentLayout.setTag(null);
        this.drawerLayout.setTag(null);
        this.toolbar = (org.dalteza.android.phone2.binding.ToolbarBinding) bindings[3];
        // Makes the toolbar a child binding of this one.
        setContainedBinding(this.toolbar);
        // When a footer is present, FooterAdBinding.bind throws if adView or footer_center_text is
        // missing. Its result is discarded.
        if (bindings[2] != null) {
            org.dalteza.android.phone2.binding.FooterAdBinding.bind((android.view.View) bindings[2]);
        }
        setRootTag(root);
        // Runs after toolbar is assigned, because invalidateAll calls toolbar.invalidateAll.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Needs slot 3 to be non-null, since the toolbar is dereferenced without a check.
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
            // Returns true for any id without storing anything.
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
        // Clears its own flags first, then executes any pending bindings in the toolbar.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
