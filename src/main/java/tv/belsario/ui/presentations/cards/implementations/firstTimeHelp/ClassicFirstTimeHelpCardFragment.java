/*
 * Runs a two-page help card whose visible page is tracked in mCurrentPage, 1 or 2. setUpViews
 * wires both buttons, restores the page from the saved state and shows it; onSaveInstanceState
 * writes the page back under CURRENT_PAGE, so a recreated fragment reopens on the same page. The
 * next button shows page two and the finish button asks the controller to complete. Page two makes
 * the root view focusable and attaches a key listener that maps BACK to page one. Page one removes
 * that listener again.
 */
package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;

public class ClassicFirstTimeHelpCardFragment extends BaseFragment<FirstTimeCardContract.Controller> implements View.OnClickListener, FirstTimeCardContract.View  {
    public static final String LOG_TAG = ClassicFirstTimeHelpCardFragment.class.getSimpleName();

    /**
     * Bundle key shared by onSaveInstanceState and setUpViews, and reused by the subclass.
     */
    public static final String CURRENT_PAGE = "current_page";

    protected ViewGroup mPageOne, mPageTwo;

    /**
     * Starts at the int default 0 on a fresh fragment, which the switch below treats as page one.
     */
    protected int mCurrentPage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_first_time_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpViews(view, savedInstanceState);
    }

    /**
     * Protected so a subclass can replace the whole setup; it must leave the page fields set and
     * call a display method.
     */
    protected void setUpViews(View view, Bundle savedInstanceState) {
        mPageOne = (ViewGroup) view.findViewById(R.id.vzb_welcomePage1_rootView);
        mPageTwo = (ViewGroup) view.findViewById(R.id.vzb_welcomePage2_rootView);

        BelsarioTVBundle pageOneTelevision = (BelsarioTVBundle)mPageOne.findViewById(R.id.vzb_welcomePage1_televisionView);
        BelsarioTVBundle pageTwoTelevision = (BelsarioTVBundle)mPageTwo.findViewById(R.id.vzb_welcomePage2_televisionView);
        // Only the page two television is told to show supported devices.
        pageTwoTelevision.showSupportedDevices();

        Button nextButton = (Button)view.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button finishButton = (Button)view.findViewById(R.id.vzb_welcomePage2_finishButton);
        finishButton.setOnClickListener(this);

        // Without a saved value mCurrentPage keeps what it already holds, rather than being reset.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(CURRENT_PAGE)) {
            mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE);
        }

        // For example, a saved 2 opens page two, while a fresh 0 or any unknown number falls to
        // default and opens page one.
        switch (mCurrentPage) {
            case 1:
                displayPageOne();
                break;
            case 2:
                displayPageTwo();
                break;
            default:
                // Start out with first page being displayed
                displayPageOne();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(CURRENT_PAGE, mCurrentPage);
    }

    protected void displayPageOne() {
        mCurrentPage = 1;
        mPageOne.setVisibility(View.VISIBLE);
        mPageTwo.setVisibility(View.GONE);
        // Turning touch focus off and removing the listener means BACK on page one is no longer
        // caught here.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
    }

    protected void displayPageTwo() {
        mCurrentPage = 2;
        mPageOne.setVisibility(View.GONE);
        mPageTwo.setVisibility(View.VISIBLE);
        // The root view must be focusable and hold focus for its key listener to receive key
        // events such as BACK.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(backButtonListener);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.vzb_welcomePage1_nextButton) {
            displayPageTwo();
        } else if (viewId == R.id.vzb_welcomePage2_finishButton) {
            onComplete();
        }
    }

    /**
     * Attached only while page two is shown, by displayPageTwo.
     */
    View.OnKeyListener backButtonListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // BACK returns to page one and returns true to consume the event; every other key
            // returns false and is passed on.
            if (keyCode ==
                    KeyEvent.KEYCODE_BACK) {
                displayPageOne();
                return true;
            }
            return false;
        }
    };

    /**
     * Reached only from the finish button; with no controller the tap does nothing.
     */
    private void onComplete() {
        FirstTimeCardContract.Controller cardController = getCardController();
        if(null != cardController) {
            cardController.userDidCompleteFirstTimeView();
        }
    }
}
