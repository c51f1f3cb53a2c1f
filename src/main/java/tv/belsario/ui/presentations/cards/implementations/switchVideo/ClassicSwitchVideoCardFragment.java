/*
 * Shows a confirmation card that asks whether to swap the video now playing for a newly requested
 * one, with a poster for each and a sentence that names both. The first display in onResume and
 * later updates through updateUIForVideo both read the current and requested videos from the
 * CurrentVideoModel singleton. Each refresh loads both posters asynchronously into their
 * television views and rebuilds the details text from the two cached titles. The cancel and
 * confirm buttons pass the user's choice to the card controller, which decides what happens next.
 */
package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * ClassicSwitchVideoCardFragment provides a UI to the
 * users who want to swap videos between a device
 * during an active Belsario session.
 */
public class ClassicSwitchVideoCardFragment
  extends BaseFragment<SwitchVideoCardContract.Controller>
  implements View.OnClickListener, SwitchVideoCardContract.View {

  /**
   * Tag for the debug logging of each video's details.
   */
  private final static String LOG_TAG = ClassicSwitchVideoCardFragment.class.getSimpleName();

  // Video change message
  private String mVideoDetailsString;
  /**
   * Each holds either the video's title wrapped in single quotes or a fallback phrase. The values
   * are kept between refreshes, so if a video later becomes null, the last known title stays in
   * the message.
   */
  private String mCurrentVideoTitle;
  private String mRequestedVideoTitle;

  // UI Components
  private BelsarioTelevisionView iv_currentVideo;
  private BelsarioTelevisionView iv_requestedVideo;
  private TextView tv_details;

  // ---------------------------------------------------------------------------
  // Fragment framework
  // ---------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Loaded once per fragment instance and used as the format pattern in setDetailsText, with the
    // current title as its first argument and the requested title as its second.
    mVideoDetailsString = getResources().getString(R.string.vzb_video_switch_details);
    // Fallback phrases let the message read as a sentence before either video is known; the same
    // phrases are reused when a video's title is empty.
    mCurrentVideoTitle = "A video";
    mRequestedVideoTitle = "the requested video";
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without attaching to the container, because the fragment framework adds the
    // returned view itself.
    return inflater.inflate(R.layout.vzb_fragment_switch_video, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Set-up the 'View' references
    Button cancelButton = (Button) view.findViewById(R.id.vzb_switchVideo_cancelButton);
    // The button references stay local because only their click listener is needed, and onClick
    // tells the two apart by id.
    cancelButton.setOnClickListener(this);

    Button confirmButton = (Button) view.findViewById(R.id.vzb_switchVideo_confirmSwitchButton);
    confirmButton.setOnClickListener(this);

    // These views are used on every refresh, so they must be looked up here before onResume or
    // updateUIForVideo runs setPostersAndMessage.
    iv_currentVideo = (BelsarioTelevisionView) view.findViewById(R.id.vzb_switchVideo_currentVideoTelevisionView);
    iv_requestedVideo = (BelsarioTelevisionView) view.findViewById(R.id.vzb_switchVideo_requestedVideoTelevisionView);
    tv_details = (TextView) view.findViewById(R.id.vzb_switchVideo_bodyTextView);
  }

  @Override
  public void onResume() {
    // Refreshing on every resume picks up any change to the current or requested video made while
    // the card was hidden.
    super.onResume();

    // Set Poster Image for current and requested videos
    setPostersAndMessage();
  }

  // ---------------------------------------------------------------------------
  // Implementation of SwitchVideoCardContract.View
  // ---------------------------------------------------------------------------

  @Override
  public void updateUIForVideo() {
    // Called through the view contract when the video model changes while the card is showing; it
    // runs the same refresh as onResume.
    setPostersAndMessage();
  }

  // ---------------------------------------------------------------------------
  // Private methods
  // ---------------------------------------------------------------------------

  private void setPostersAndMessage() {
    // Each setter ends by rebuilding the details text, so the text is written twice. The second
    // write, made after the current title is updated, is the one that holds both new titles.
    setRequestedVideoImageAndTitle();
    setCurrentVideoImageAndTitle();
  }

  private void setCurrentVideoImageAndTitle() {
    // A null current video skips both the poster and the title, leaving the previous poster and
    // mCurrentVideoTitle in place.
    final VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

    if (null != currentVideo) {
      Logger.d(LOG_TAG, "Current Video Info = " + currentVideo.toString());
      String imageURL = currentVideo.getImageURL();

      // An empty URL skips the load, so the view keeps whatever poster it already shows.
      if (!imageURL.isEmpty()) {
        iv_currentVideo.setTelevisionPosterImage(imageURL,
                new ICommandCallback<Boolean>() {
                  @Override
                  public void onSuccess(Boolean aBoolean) {
                    // The overlay icon is added only after the poster has loaded, so it is placed
                    // over the finished image.
                    iv_currentVideo.setBelsarioIconAsOverlay();
                  }

                  @Override
                  public void onFailure(BelsarioError error) {
                  }
                });
      }

      // If title is set, prepare the message
      mCurrentVideoTitle = (!currentVideo.getTitle().isEmpty()) ? "\'" + currentVideo.getTitle() + "\'" : "A video";
    }

    // Runs whether or not a video was found, so the text always reflects the cached titles.
    setDetailsText();
  }

  private void setRequestedVideoImageAndTitle() {
    // Mirrors setCurrentVideoImageAndTitle for the requested video, with its own fallback phrase
    // and its own target view.
    final VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();

    if (null != requestedVideo) {
      Logger.d(LOG_TAG, "Requested Video Info = " + requestedVideo.toString());
      String imageURL = requestedVideo.getImageURL();

      if (!imageURL.isEmpty()) {
        iv_requestedVideo.setTelevisionPosterImage(imageURL,
                new ICommandCallback<Boolean>() {
                  @Override
                  public void onSuccess(Boolean aBoolean) {
                    iv_requestedVideo.setBelsarioIconAsOverlay();
                  }

                  @Override
                  public void onFailure(BelsarioError error) {
                  }
                });
      }

      // If title is set, prepare the message
      mRequestedVideoTitle = (!requestedVideo.getTitle().isEmpty()) ? "\'" + requestedVideo.getTitle() + "\'" : "the requested video";
    }

    setDetailsText();
  }

  private void setDetailsText() {
    // For example, with a current title of News and no requested video yet, the arguments are
    // "'News'" and "the requested video", filled into the pattern in that order.
    String videoDetails = String.format(mVideoDetailsString, mCurrentVideoTitle, mRequestedVideoTitle);
    tv_details.setText(videoDetails);
  }

  // ---------------------------------------------------------------------------
  // View.OnClickListener methods
  // ---------------------------------------------------------------------------

  public void onClick(View v) {

    // Both buttons share this listener; a click from any other view passes through both checks
    // with no effect.
    int viewID = v.getId();

    // Handle the button click
    if (viewID == R.id.vzb_switchVideo_cancelButton) {
      cancel();
      return;
    } else if (viewID == R.id.vzb_switchVideo_confirmSwitchButton) {
      switchToNextVideo();
      return;
    }

  }

  private void cancel() {
    SwitchVideoCardContract.Controller cardController = getCardController();
    // With no controller attached, the click is dropped; the confirm button below behaves the same
    // way.
    if (null != cardController) {
      cardController.userDidChooseToCancelSwitch();
    }
  }

  private void switchToNextVideo() {
    SwitchVideoCardContract.Controller cardController = getCardController();
    if (null != cardController) {
      cardController.userDidChooseToSwitchVideos();
    }
  }

}
