/*
 * Declares the server list screen binding. It keeps the list view and the back image, and exposes
 * two bindable variables, a server list adapter and the services activity. Subclasses supply the
 * two setters.
 */
package com.syvivel.freefast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.syvivel.freefast.page.services.ServicesActivity;

import app.services.ui.adapter.ServerListAdapter;

public abstract class ActivityVpnServicesBinding extends ViewDataBinding {
    @NonNull
    public final ListView servicesList;
    @NonNull
    public final ImageView backImage;
    @Bindable
    public ServerListAdapter mAdapter;
    @Bindable
    public ServicesActivity mServiceActivity;

    /**
     * Arguments arrive as backImage, then servicesList, the reverse of the field order, so
     * subclasses must pass them in this order.
     */
    public ActivityVpnServicesBinding( Object _bindingComponent,  View _root,  int _localFieldCount,  ImageView backImage,  ListView servicesList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.servicesList = servicesList;
        this.backImage = backImage;
    }

    public abstract void setAdapter(@Nullable ServerListAdapter adapter);

    public abstract void setServiceActivity(@Nullable ServicesActivity serviceActivity);

}
