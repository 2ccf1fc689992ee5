/*
 * Binds the loading screen layout, which has no variables and no observed fields, so a binding
 * pass only clears the dirty flag. The constructor lets mapBindings collect the root and three
 * id-tagged views into a four-slot array, hands the two images and the progress bar to the base
 * class, and marks the binding dirty so one pass is scheduled.
 */
package com.syvivel.freefast.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvivel.freefast.R;

public class ActivityLoadingBindingImpl extends ActivityLoadingBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The values are slots in the array mapBindings returns. Slot 0 is the root, so these
        // views take slots 1 to 3.
        sViewsWithIds.put(R.id.iconImg, 1);
        sViewsWithIds.put(R.id.appName, 2);
        sViewsWithIds.put(R.id.loadingProgressbar, 3);
    }
    public long mDirtyFlags = -1L;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityLoadingBindingImpl( @Nullable DataBindingComponent bindingComponent,  @NonNull View root) {
        // The size 4 covers the root plus the three views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ActivityLoadingBindingImpl( DataBindingComponent bindingComponent,  View root,  Object[] bindings) {
        // Slot 2 is passed as appName and slot 1 as iconImg, matching the slots assigned in
        // sViewsWithIds.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the single dirty bit and schedules a rebind, so hasPendingBindings reports true
        // until executeBindings clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Every variable id is reported as set, although this layout stores none.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
