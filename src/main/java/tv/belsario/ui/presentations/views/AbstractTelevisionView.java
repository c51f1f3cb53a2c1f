/*
 * Base class for framed television-style views that show a poster image, an icon and one of four
 * connection states. Subclasses supply the drawing for each state and the poster and icon setters.
 * setUiState records the state in the protected field before calling the matching hook, so each
 * hook can already read the new value.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;

import tv.belsario.utils.ICommandCallback;

public abstract class AbstractTelevisionView extends FrameLayout{

  /**
   * The Belsario overlay icon is drawn at 65% opacity.
   */
  protected final float BELSARIO_ICON_OVERLAY_ALPHA = 0.65f;

  public enum State {
    CONNECTED,
    CONNECTING_TO_DEVICE,
    DEFAULT,
    POWERING_ON_DEVICE;
  }

  /**
   * Starts as DEFAULT, though no state hook runs until setUiState is first called.
   */
  protected State state = State.DEFAULT;

  public void setUiState(State state) {
    this.state = state;
    // Switching on a null state throws NullPointerException after the field has already been set.
    // The default branch covers no declared constant and falls back to the default look.
    switch (state) {
      case CONNECTED:
        setConnectedToDeviceState();
        break;
      case CONNECTING_TO_DEVICE:
        setConnectingToDeviceState();
        break;
      case DEFAULT:
        setDefaultState();
        break;
      case POWERING_ON_DEVICE:
        setPoweringOnState();
        break;
      default:
        setDefaultState();
    }
  }

  public abstract void setTelevisionPosterImage(String url);

  /**
   * Asynchronous variant; the switch-video card uses its success path to add the overlay icon once
   * the poster has loaded.
   */
  public abstract void setTelevisionPosterImage(String imageURL, ICommandCallback<Boolean> callback);

  public abstract void setTelevisionPosterImage(Drawable drawable);

  public abstract void setTelevisionIcon(Drawable drawable);

  /**
   * colorId is a color resource id, as the annotation requires, not a resolved color value.
   */
  public abstract void setTelevisionIcon(Drawable drawable, @ColorRes int colorId);

  public abstract void setTelevisionIcon(Drawable drawable, @ColorRes int colorId, float alpha);

  public abstract void setBelsarioIconAsOverlay();

  protected abstract void setPoweringOnState();

  protected abstract void setConnectingToDeviceState();

  protected abstract void setConnectedToDeviceState();

  protected abstract void setDefaultState();

  public AbstractTelevisionView(Context context) {
    super(context);
  }

  public AbstractTelevisionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AbstractTelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AbstractTelevisionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
