/*
 * Connects a four-card layout to a ModeSelectListener and turns card taps into listener calls. The
 * constructor maps six slots, stores the cards and the ImageView found by R.id.image, and builds
 * four ItemClickListener objects, each carrying this binding and a fixed id from 1 to 4.
 * executeBindings attaches them to the cards when bit 0x2 is set, and each tap comes back through
 * onItemClick. That method picks the listener method by id and reads mViewModel at the moment of
 * the tap. Setting the view model only marks bit 0x1 and requests a rebind.
 */
package org.dalteza.android.phone2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.dalteza.android.phone2.BR;
import org.dalteza.android.phone2.R;

public class CardItemAltBindingImpl extends CardItemBinding implements org.dalteza.android.phone2.click.ItemClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the image view is found by id, and it goes into slot 5. Slots 0 to 4 hold the root
        // layout and the four cards.
        sViewsWithIds.put(R.id.image, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public CardItemAltBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CardItemAltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 becomes cardThird and slot 3 becomes cardFourth. The found ImageView goes into
        // the imageView parameter and null into image, so this binding's image field is null. Zero
        // local fields means nothing is observed.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , null
            );
        this.cardFirst.setTag(null);
        this.cardSecond.setTag(null);
        this.cardThird.setTag(null);
        this.cardFourth.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new org.dalteza.android.phone2.click.ItemClickListener(this, 4);
        mCallback2 = new org.dalteza.android.phone2.click.ItemClickListener(this, 2);
        mCallback3 = new org.dalteza.android.phone2.click.ItemClickListener(this, 3);
        mCallback1 = new org.dalteza.android.phone2.click.ItemClickListener(this, 1);
        // Called last so that the four listeners already exist when a rebind attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Keeps only 0x2, the bit that executeBindings tests before attaching listeners;
                // any earlier 0x1 bit is dropped.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false without storing anything.
        if (BR.viewModel == variableId) {
            setViewModel((org.dalteza.android.phone2.listener.ModeSelectListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable org.dalteza.android.phone2.listener.ModeSelectListener ViewModel) {
        // Bit 0x1 alone does not reattach listeners, because executeBindings tests only 0x2. Taps
        // still reach the new listener because onItemClick reads this field on every tap.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so every change is reported as not handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, and the work runs outside it, so a
            // bit set meanwhile survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: right after construction the flags are 0x2 and the listeners attach. After only
        // setViewModel they are 0x1, and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            this.cardFirst.setOnClickListener(mCallback1);
            this.cardSecond.setOnClickListener(mCallback2);
            // The third card gets id 4 (onCameraSelected) and the fourth card gets id 3
            // (onHeadsetSelected).
            this.cardThird.setOnClickListener(mCallback4);
            this.cardFourth.setOnClickListener(mCallback3);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        // Ids map 1 to onAloneSelected, 2 to onPhoneSelected, 3 to onHeadsetSelected and 4 to
        // onCameraSelected. Each branch reads mViewModel once into a local and skips the call when
        // it is null, so a tap before a view model is set does nothing. Other ids are ignored.
        if (id == 1) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onAloneSelected();
            }
        }
        else if (id == 2) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onPhoneSelected();
            }
        }
        else if (id == 3) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onHeadsetSelected();
            }
        }
        else if (id == 4) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onCameraSelected();
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
