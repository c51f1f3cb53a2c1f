/*
 * Keeps its own stack of the fragments shown in an activity's fragment container, and mirrors each
 * push, pop, removal and reset as a FragmentTransaction on that activity. New fragments are added
 * on top of the container rather than replacing it, so only the top one's view is visible; a push
 * hides the previous top and a pop shows the new top. Transactions run only while the activity is
 * alive and not changing configuration, but the stack list is updated either way, so the two can
 * differ. Each change logs the whole stack for debugging.
 */
package tv.belsario.ui.stack;

import android.os.Build;
import android.view.View;

import androidx.annotation.AnimatorRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Stack;

import tv.belsario.R;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * This class wraps the current activity stack, and performs all
 * the fragment swapping for the Activity
 */
class UiStackController {

    private final static String LOG_TAG = UiStackController.class.getSimpleName();

    /**
     * Index 0 is the bottom and the last element is the fragment shown on top.
     */
    private final Stack<Fragment> mFragmentStack = new Stack<Fragment>();

    public int size() {
        return mFragmentStack.size();
    }

    Fragment peek() {
        try {
            // An empty Stack throws on peek, so this returns null instead.
            return mFragmentStack.peek();
        } catch (Exception ex) {
            return null;
        }
    }


    void pushFragment(FragmentActivity activity, Fragment newFragment) {
        pushFragment(activity, newFragment, false);
    }

    void pushFragment(final FragmentActivity activity, final Fragment newFragment, boolean clearExistingHistory) {
        pushFragment(activity, newFragment, 0, clearExistingHistory);
    }

    void pushFragment(final FragmentActivity activity, final Fragment newFragment, @AnimatorRes int animRes, boolean clearExistingHistory) {

        // When the activity cannot take a transaction, no fragment is added to the container, but
        // the code below still pushes it onto the stack.
        if (canPerformFragmentTransaction(activity)) {

            // An animRes of 0 means the default slide-in; the exit animation is always 0, so none
            // is set.
            final int enterAnimation = (animRes != 0) ? animRes : R.animator.vzb_slide_in_left;

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // add is used instead of replace, so earlier fragments stay in the container, each
            // tagged with its simple class name.
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(enterAnimation, 0)
                    .add(R.id.vzb_fragment_container, newFragment, newFragment.getClass().getSimpleName());

            if (clearExistingHistory) {
                // Only fragments owned by this activity are removed from the container, but the
                // stack list is cleared in full.
                for (Fragment fragment: mFragmentStack) {
                    if (activity.equals(fragment.getActivity())) {
                        transaction.remove(fragment);
                    }
                }
                mFragmentStack.clear();
            }

            // commitAllowingStateLoss lets the commit go through after the activity has saved its
            // state, at the cost of that change not being restored.
            transaction.commitAllowingStateLoss();
        }

        // peek is read before the add, so the view hidden here belongs to the previous top
        // fragment.
        changeFragmentViewVisibility(peek(), View.GONE);
        mFragmentStack.add(newFragment);

        // Prune all cards that have been marked to be dismissed
        // at a later time above the card that has just been added
        BelsarioUi.getStackManager().pruneCardsMarkedForDismissal();

        // Logged after pruneCardsMarkedForDismissal, so the printout shows the stack after
        // pruning.
        logStack(String.format("pushFragment(%s)", newFragment.getClass().getSimpleName()));
    }

    void popFragment() {
        if (mFragmentStack.size() > 0) {
            // The fragment is popped from the list before any check, so a failed transaction still
            // takes it off the stack.
            final Fragment topFragment = mFragmentStack.pop();
            final Fragment newTopFragment = peek();
            // The activity comes from the popped fragment; if the fragment has none, the check
            // below fails and only the list changes.
            final FragmentActivity activity = topFragment.getActivity();

            if (canPerformFragmentTransaction(activity)) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction tran = fragmentManager.beginTransaction();

                tran.remove(topFragment);

                // The new top is shown only when the removal transaction runs.
                changeFragmentViewVisibility(newTopFragment, View.VISIBLE);
                tran.commitAllowingStateLoss();
            }
        }

        logStack("popFragment");
    }

    void removeFragment(Fragment fragment) {
        // The fragment leaves the list whatever its position, even if it is not on top, and the
        // view below it is not made visible again.
        mFragmentStack.remove(fragment);

        FragmentActivity activity = fragment.getActivity();
        if (canPerformFragmentTransaction(activity)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction tran = fragmentManager.beginTransaction();
            tran.remove(fragment);
            tran.commitAllowingStateLoss();
        }

        logStack(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
    }

    /**
     * Unlike clearExistingHistory in pushFragment, fragments of other activities stay on the stack
     * here.
     */
    void resetStack(FragmentActivity activity) {
        if (canPerformFragmentTransaction(activity)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction tran = fragmentManager.beginTransaction();

            Iterator<Fragment> it = mFragmentStack.iterator();
            while (it.hasNext()) {
                Fragment fragment = it.next();
                if (activity.equals(fragment.getActivity())) {
                    tran.remove(fragment);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the stack.
                    try {
                        it.remove();
                    } catch (Exception ex) {
                        Logger.w(LOG_TAG, ex.getLocalizedMessage());
                    }
                }
            }
            tran.commitAllowingStateLoss();
        }

        logStack("Reset stack");
    }

    /**
     * Only the bookkeeping is cleared; no fragment is removed from the container.
     */
    void clear() {
        mFragmentStack.clear();
    }


    private boolean canPerformFragmentTransaction(FragmentActivity activity) {
        // isDestroyed is available only from API 17, so older devices check finishing and
        // configuration changes alone.
        if (Build.VERSION.SDK_INT >= 17) {
            return (null != activity && !activity.isFinishing() && !activity.isDestroyed()
                    && !activity.isChangingConfigurations());
        }
        return (null != activity && !activity.isFinishing()
                && !activity.isChangingConfigurations());
    }

    private void changeFragmentViewVisibility(Fragment fragment, int visibility) {
        if (fragment != null) {
            final View fragmentView = fragment.getView();
            if (fragmentView != null) {
                final int visibleState = visibility;
                // The visibility change is handed to AsyncManager.runOnUI, so it takes effect
                // later and not during the calling transaction code.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        fragmentView.setVisibility(visibleState);
                    }
                });
            }
        }
    }

    /**
     * Display entire stack contents for debugging purposes
     */
    private void logStack(String message) {
        StringBuilder cardStack = new StringBuilder();

        cardStack.append("\n");
        cardStack.append("* ----------------------------------------\n");
        cardStack.append("* Fragment Stack: " + message + "\n");
        cardStack.append("* ----------------------------------------\n");

        if (mFragmentStack.isEmpty()) {
            cardStack.append("* EMPTY\n");
        }

        // The loop prints from the top of the stack down to index 0, and it names a null entry
        // NULL.
        for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
            Fragment fragment = mFragmentStack.get(i);
            cardStack.append(String.format("* [%d] %s\n", i,
                    fragment != null ? fragment.getClass().getSimpleName() : "NULL"));
        }

        cardStack.append("* ----------------------------------------\n");

        Logger.d(LOG_TAG, cardStack.toString());
    }
}
