package com.syvivel.freefast.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.country.Country;

/**
 * A row of the region list. Its views are reached through the subclass only.
 */
public abstract class VpnItemLayoutBinding extends ViewDataBinding {
    @Bindable
    public Country mServiceData;

    public VpnItemLayoutBinding( Object _bindingComponent,  View _root,  int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setServiceData(@Nullable Country serviceData);

}
