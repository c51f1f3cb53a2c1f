/*
 * Companion banner card for an ad: it fetches the banner image and shows it with the remaining ad
 * time. update is called again and again with the ad status. The first call after construction or
 * after clear starts an asynchronous image fetch, and later calls only decide whether to slide the
 * card in and refresh the countdown. Two flags tie update and clear together, so each ad fetches
 * its banner once and the slide-out runs once. A tap opens the companion click URL with
 * ACTION_VIEW, but only after the image has loaded.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import tv.belsario.R;
import tv.belsario.model.controllers.services.sync.messages.AdStatus;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

/**
 * The inflated layout provides the image and text children. Visibility and both flags hold the
 * card's state between ad updates.
 */
public class BelsarioCompanionCardView extends FrameLayout {

    // ----------------------------------------------------------------------
    // ----- Constants
    // ----------------------------------------------------------------------

    private static final String LOG_TAG = BelsarioCompanionCardView.class.getSimpleName();

    // ----------------------------------------------------------------------
    // ----- Private data members
    // ----------------------------------------------------------------------

    BelsarioImageView mCompanionImageView;
    /**
     * Shows "Ad: " followed by the remaining time. It is refreshed on every update while the card
     * is visible.
     */
    BelsarioTextView mCompanionTextView;
    /**
     * True until the first update of an ad starts the fetch. clear sets it back to true, so the
     * next ad fetches its own banner.
     */
    boolean mShouldSetBanner = true;
    /**
     * Set true when a banner fetch starts and false once clear has run the slide-out, so repeated
     * clear calls do not animate again.
     */
    boolean mShouldClear = true;

    // ----------------------------------------------------------------------
    // ----- Constructors
    // ----------------------------------------------------------------------

    public BelsarioCompanionCardView(Context context) {

        super(context);

        init();
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    // ----------------------------------------------------------------------
    // ----- Initializers
    // ----------------------------------------------------------------------

    private void init() {

        inflate(getContext(), R.layout.vzb_view_companion_card, this);

        mCompanionImageView = findViewById(R.id.companion_image);
        mCompanionTextView = findViewById(R.id.companion_text);
    }

    // ----------------------------------------------------------------------
    // ----- Public methods
    // ----------------------------------------------------------------------

    public void update(final AdStatus adStatus) {
        if (mShouldSetBanner) {
            mShouldSetBanner = false;
            mShouldClear = true; // track of removing this view on clear
            // The old image and tap handler are removed first, so the card cannot show or open the
            // previous ad while the new image loads.
            mCompanionImageView.setImageDrawable(null);
            setOnClickListener(null);
            setImageAndClickThrough(adStatus);
        }

        // Checked on every update, so the card appears on the first status after the image
        // arrives, as long as the position is past 1.
        if (shouldShowView(adStatus)) {
            show();
        }

        if (getVisibility() == View.VISIBLE) {
            // Remaining time is duration minus position: for example, duration 30 and position 12
            // pass 18 to the formatter.
            mCompanionTextView.setText("Ad: " + StringUtils.getDisplayTimeText(adStatus.mDuration - adStatus.mPosition));
        }
    }

    public void clear() {
        Logger.v(LOG_TAG, "Clearing companion card");
        // The slide-out runs only once per banner. Visibility is forced to GONE on every call
        // anyway, so the check in shouldShowView allows the next show.
        if (mShouldClear) {
            mShouldClear = false;
            mShouldSetBanner = true;
            animateOut();
        }
        setVisibility(GONE);
    }

    private void setImageAndClickThrough(final AdStatus adStatus) {
        if (isCompanionDataAvailable(adStatus)) {
            Logger.v(LOG_TAG, "Fetching companion card");
            // The callback may arrive after later update calls. The image and click handler are
            // set only on success, so the card stays hidden when the fetch fails.
            UiUtils.getImageAsync(adStatus.mCompanionImageURL, new ICommandCallback<Bitmap>() {

                @Override
                public void onSuccess(Bitmap result) {
                    Logger.v(LOG_TAG, "Companion card fetched");
                    mCompanionImageView.setImageBitmap(result);
                    setClickListener(adStatus);
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    // Do nothing
                }
            });
        } else {
            Logger.v(LOG_TAG, "Companion card not available");
        }
    }

    private void setClickListener(final AdStatus adStatus) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the click URL as given. It is not checked here, unlike the image URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adStatus.mCompanionClickURL));
                getContext().startActivity(intent);
            }
        });
    }

    private void show() {
        Logger.v(LOG_TAG, "showing companion card");
        setVisibility(VISIBLE);
        animateIn();
    }

    // ----------------------------------------------------------------------
    // ----- Private methods
    // ----------------------------------------------------------------------

    private boolean isCompanionDataAvailable(AdStatus adStatus) {
        Logger.v(LOG_TAG, adStatus.toString());
        // Rejects null, empty or the literal "UNKNOWN", so no fetch is started for those values.
        return adStatus.mCompanionImageURL != null
                && !adStatus.mCompanionImageURL.isEmpty()
                && !adStatus.mCompanionImageURL.equals("UNKNOWN");
    }

    private boolean shouldShowView(AdStatus adStatus) {
        // All three must hold: the card is currently hidden, the fetched image is already set, and
        // playback has passed position 1.
        return (getVisibility() == GONE
                && mCompanionImageView.getDrawable() != null
                && adStatus.mPosition > 1);
    }

    private void animateIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_bottom);
        // Slide-in runs for 500 ms and slide-out for 300 ms. Both replace the duration defined in
        // the animation resources.
        animation.setDuration(500);
        startAnimation(animation);
    }

    private void animateOut() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_out_bottom);
        animation.setDuration(300);
        startAnimation(animation);
    }
}
