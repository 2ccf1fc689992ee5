package com.syvivel.freefast.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.syvivel.freefast.page.main.MainActivity;
import com.syvivel.freefast.page.main.MainViewModel;

/**
 * Keeps six of the fifteen views as fields, plus the two bindable variables. The other views are
 * passed in but not kept.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView connectingText;
    @NonNull
    public final FrameLayout homeAdFrame;
    @NonNull
    public final LinearLayout connectButtonLayout;
    @NonNull
    public final  ImageView uploadIcon;
    @NonNull
    public final TextView uploadText;
    /**
     * Set these through setViewModel and setMainActivity so the dirty bits and property
     * notifications follow. Assigning the field directly skips both.
     */
    @Bindable
    public MainViewModel mViewModel;
    @Bindable
    public MainActivity mMainActivity;

    /**
     * The parameter order is fixed, and the subclass passes its bindings slots in exactly this
     * order.
     */
    public ActivityMainBinding( Object _bindingComponent,  View _root,  int _localFieldCount,  ImageView connectBgBtn,  LottieAnimationView connectBgLottie,  TextView statusText,  Group connectingGroup,  ImageView downloadIcon,  TextView connectingText,  FrameLayout homeAdFrame,  LinearLayout connectButtonLayout,  TextView tapHintTx,  ImageView uploadIcon,  ImageView uploadIconImage,  TextView uploadText,  ImageView vpnStateImg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusText = statusText;
        this.connectingText = connectingText;
        this.homeAdFrame = homeAdFrame;
        this.connectButtonLayout = connectButtonLayout;
        this.uploadIcon = uploadIcon;
        this.uploadText = uploadText;
    }

    public abstract void setViewModel(@Nullable MainViewModel viewModel);

    public abstract void setMainActivity(@Nullable MainActivity mainActivity);

}
