/*
 * Base fragment for cards: it logs each lifecycle callback, keeps its instance across
 * configuration changes, and holds the card controller that is told when the fragment is
 * destroyed. The controller field is read and written only under the fragment's own monitor, so
 * setController, getCardController and onDestroy see the same value across threads. Whenever a
 * transition animator is requested, the action bar of a hosting RemoteActivity is shown or hidden
 * depending on whether the stack manager's top fragment is an overlay. That happens after the
 * animation ends, or at once when there is no animation. Helpers post toasts and other work to the
 * UI thread, dismiss the card through the stack manager, and read devices from the shared device
 * model.
 */
package tv.belsario.ui.presentations.cards.base;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tv.belsario.api.RemoteActivity;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment;
import tv.belsario.utils.Logger;

/**
 * A simple {@link Fragment} subclass.
 */
public class BaseFragment<CONTROLLER extends BaseCardViewController> extends Fragment {

    /**
     * Evaluated per instance via getClass, so each subclass logs under its own simple class name
     * rather than BaseFragment.
     */
    private final String LOG_TAG = this.getClass().getSimpleName();

    // -----------------------------------------------------------------------
    // Private Members
    // -----------------------------------------------------------------------

    private CONTROLLER cardController;

    // -----------------------------------------------------------------------
    // Fragment lifecycle callbacks
    // -----------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.v(LOG_TAG, "In onAttach");
    }

    /**
     * AndroidX's onAttach(Context) calls this deprecated overload when the host is an activity, so
     * "In onAttach" is usually logged twice per attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.v(LOG_TAG, "In onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(LOG_TAG, "In onCreate");
        // Keeps this instance, and with it the controller reference, across configuration changes
        // such as rotation instead of recreating the fragment; onCreate and onDestroy are then not
        // called again for those changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.v(LOG_TAG, "In onCreateView");
        // The base implementation inflates a layout only if one was given to the Fragment
        // constructor and returns null otherwise, so subclasses that show content override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(LOG_TAG, "In onViewCreated");
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Logger.v(LOG_TAG, "In onCreateAnimator");
        // nextAnim is the animator resource requested for the transaction; when none was set it is
        // 0, loadAnimator throws NotFoundException, and animator stays null.
        Animator animator = null;
        try {
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        } catch (Resources.NotFoundException e) {
            // No animation for this transition
        }
        // With an animator, the action bar decision waits until the animation ends, so the bar
        // changes only after the transition; inside the listener, BaseFragment.this is the
        // fragment being animated.
        if (null != animator) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationStart()");

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationEnd()");
                    Fragment topFragment = BelsarioUi.getStackManager().getTopFragment();
                    // Hide when an overlay is on top of the stack, or when the stack is empty and
                    // the animated fragment is itself an overlay; for example, a finished
                    // transition with a plain card on top shows the bar.
                    if ((topFragment instanceof OverlayFragment) ||
                            (null == topFragment && (BaseFragment.this instanceof OverlayFragment))) {
                        // We don't let this action bar to be shown - we want to show the top card's
                        // if any, or the transparent one
                        hideActionBar();
                    } else {
                        showActionBar();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Without an animator the same decision is applied immediately.
            Logger.v("BaseFragment", "No animation");
            Fragment topFragment = BelsarioUi.getStackManager().getTopFragment();
            if ((topFragment instanceof OverlayFragment) ||
                    (null == topFragment && (this instanceof OverlayFragment))) {
                // We don't let this action bar to be shown - we want to show the top card's action bar if any, or the
                // transparent one
                hideActionBar();
            } else {
                showActionBar();
            }
        }
        // Returning null lets the fragment manager run the transition without animation.
        return animator;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(LOG_TAG, "In onConfigurationChanged");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(LOG_TAG, "In onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(LOG_TAG, "In onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(LOG_TAG, "In onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(LOG_TAG, "In onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(LOG_TAG, "In onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tell the controller that this card is gone
        Logger.v(LOG_TAG, "In onDestroy");
        // Same lock as setController and getCardController, so a controller set on another thread
        // is seen here; with no controller set, nobody is notified. Because the instance is
        // retained, this runs on final destruction, not on rotation.
        synchronized (this) {
            if (null != cardController) {
                cardController.cardWasDismissed(this);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(LOG_TAG, "In onDetach");
    }

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    /**
     * Sets the controller for the UI fragment.
     *
     * @param controller
     */
    public void setController(@NonNull CONTROLLER controller) {
        // Replaces any earlier controller; @NonNull is not enforced at runtime.
        synchronized (this) {
            this.cardController = controller;
        }
    }

    /**
     * Returns an instance of the controller assigned to this fragment
     *
     * @return
     */
    @Nullable
    public CONTROLLER getCardController() {
        // Null until setController has been called.
        synchronized (this) {
            return cardController;
        }
    }

    /**
     * Enable or disable the action bar.
     *
     * @param enable
     */
    protected void enableActionBar(boolean enable) {
        Logger.v("BaseFragment", " enableActionBar " + enable);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            // Enabling leaves the bar as it is, so showing it is up to showActionBar or the
            // controller; disabling hides it only when it is currently showing.
            if (enable) {
                // No op - because we want to leave it as is for that developer / card controller
                // to show it if they want to do so
            } else {
                if (actionBar.isShowing()) {
                    hideActionBar();
                }
            }
        }
    }

    /**
     * Does nothing when the host is not a RemoteActivity or has no support action bar.
     */
    protected void showActionBar() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
    }

    private void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    @Nullable
    private ActionBar getActionBar() {
        ActionBar actionBar = null;
        FragmentActivity fragmentActivity = getActivity();
        // Only a RemoteActivity host supplies an action bar; any other host, or a detached
        // fragment whose getActivity is null, yields null.
        if (fragmentActivity instanceof RemoteActivity) {
            actionBar = ((RemoteActivity) fragmentActivity).getSupportActionBar();
        }
        return actionBar;
    }


    /**
     * Shows an errorMsg if possible
     *
     * @param errorMsg
     */
    public void showError(final String errorMsg) {
        // The activity is captured now, so the toast still uses it if the fragment detaches before
        // the runnable runs; if the fragment is not attached at this point, the message is
        // dropped.
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void dismiss() {
        // Only fragments that are also a BaseCardView can be removed through the stack manager;
        // for any other subclass this call does nothing.
        if (this instanceof BaseCardView) {
            BelsarioUi.getStackManager().dismissCard((BaseCardView) this);
        }
    }

    /**
     * Convenience method to run something on the UI thread
     *
     * @param runnable
     */
    protected void runOnUiThread(Runnable runnable) {

        // Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts
        // it otherwise; with no attached activity the runnable is dropped.
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(runnable);
        }
    }

    // -----------------------------------------------------------------------
    // Protected methods
    // -----------------------------------------------------------------------

    protected DeviceInstance getSelectedDevice() {
        // Reads the shared device model on every call; nothing is cached in the fragment.
        return CurrentDeviceModelFactory.getInstance().getSelectedDevice();
    }

    protected DeviceInstance getPreSelectedDevice() {
        return CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();
    }

}
