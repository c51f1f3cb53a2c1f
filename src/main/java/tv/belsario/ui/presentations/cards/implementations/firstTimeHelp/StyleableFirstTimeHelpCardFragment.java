/*
 * Shows the same two-page help flow as the classic card, but inflates a styleable layout. The
 * setup is redone here with StyleableBelsarioTVBundle casts for both televisions. Button clicks,
 * page switching, the BACK handling and state saving are all inherited unchanged, so this layout
 * must keep the same view IDs the parent's click handler compares.
 */
package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;

public class StyleableFirstTimeHelpCardFragment extends ClassicFirstTimeHelpCardFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Swaps only the inflated layout; onViewCreated in the parent still calls the overridden
        // setUpViews below.
        return inflater.inflate(R.layout.vzb_fragment_styleable_first_time_help, container, false);
    }

    /**
     * Replaces the parent setup entirely without calling it, so this layout must hold
     * StyleableBelsarioTVBundle views under these IDs or the casts fail.
     */
    @Override
    protected void setUpViews(View view, Bundle savedInstanceState) {
        mPageOne = (ViewGroup) view.findViewById(R.id.vzb_welcomePage1_rootView);
        mPageTwo = (ViewGroup) view.findViewById(R.id.vzb_welcomePage2_rootView);

        StyleableBelsarioTVBundle pageOneTelevision = (StyleableBelsarioTVBundle)mPageOne.findViewById(R.id.vzb_welcomePage1_televisionView);
        StyleableBelsarioTVBundle pageTwoTelevision = (StyleableBelsarioTVBundle)mPageTwo.findViewById(R.id.vzb_welcomePage2_televisionView);
        // As in the parent, only the page two television shows supported devices.
        pageTwoTelevision.showSupportedDevices();

        Button nextButton = (Button)view.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);
        Button finishButton = (Button)view.findViewById(R.id.vzb_welcomePage2_finishButton);
        finishButton.setOnClickListener(this);

        // A restored page number overrides the current one; a fresh fragment keeps 0 and falls to
        // page one below.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PAGE)) {
            mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE);
        }

        switch (mCurrentPage) {
            case 1:
                displayPageOne();
                break;
            case 2:
                displayPageTwo();
                break;
            default:
                displayPageOne();
        }
    }

}
