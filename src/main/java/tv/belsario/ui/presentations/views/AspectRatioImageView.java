/*
 * An image view that loads pictures by URL through UiUtils and records its own measured size. The
 * callback form of setImageUrl returns both outcomes through post, so the caller's callback runs
 * on the view's UI thread rather than on whatever thread finished the load. onMeasure stores the
 * measured height and width, and onLayout logs the drawable's intrinsic size beside the view's
 * measured size.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AspectRatioImageView extends BelsarioImageView {

  private static final String LOG_TAG = "AspectRationImageView";

  private int measuredHeight;
  private int measuredWidth;

  public AspectRatioImageView(Context context) {
    this(context, null);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The three setImageDrawable overloads pass straight through to BelsarioImageView.
   */
  public void setImageDrawable(Drawable drawable, boolean cropToCircle) {
    super.setImageDrawable(drawable, cropToCircle);
  }

  public void setImageDrawable(Drawable drawable, int colorResourceId) {
    super.setImageDrawable(drawable, colorResourceId);
  }

  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
  }

  public void setImageUrl(String imageURL) {
    // Hands the view itself to UiUtils, which decides how the loaded image is applied.
    UiUtils.getImageAsync(this, imageURL);
  }

  public void setImageUrl(String imageUrl, final ICommandCallback<Bitmap> callback) {
    UiUtils.getImageAsync(imageUrl, new ICommandCallback<Bitmap>() {
      @Override
      public void onSuccess(final Bitmap bitmap) {
        // post queues the runnable on the view's message queue, so the callback runs on the UI
        // thread.
        post(new Runnable() {
          @Override
          public void run() {
            if (null != bitmap) {
            }
            // A null callback is allowed; the result is then dropped.
            if (null == callback) {
              return;
            }
            callback.onSuccess(bitmap);
          }
        });
      }

      @Override
      public void onFailure(final BelsarioError error) {
        post(new Runnable() {
          @Override
          public void run() {
            if (null == callback) {
              return;
            }
            callback.onFailure(error);
          }
        });
      }
    });
  }

  /**
   * Chooses which side fills the parent. A drawable at least as tall as it is wide, such as 300
   * high by 200 wide or a 100 by 100 square, fills the height and wraps the width; a drawable 200
   * high by 300 wide does the reverse. Nothing changes if the view has no layout params yet.
   */
  private void adjustLayoutParams(int drawableHeight, int drawableWidth) {

    if (null != getLayoutParams()) {

      if (drawableHeight >= drawableWidth) {
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else {
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      }

    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Read after super.onMeasure, so the values are the ones it just set.
    measuredHeight = getMeasuredHeight();
    measuredWidth = getMeasuredWidth();

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    float viewHeight = (float) getMeasuredHeight();
    float viewWidth = (float) getMeasuredWidth();

    // Both stay 0 when no drawable is set; a drawable with no intrinsic size reports -1 instead.
    float drawableHeight = 0;
    float drawableWidth = 0;
    if (null != getDrawable()) {
      drawableHeight = getDrawable().getIntrinsicHeight();
      drawableWidth = getDrawable().getIntrinsicWidth();
    }

    Logger.d(LOG_TAG, String.format("onLayout() (h)x(w) - \n\tdrawable: %fx%f \n\tview: %fx%f",
            drawableHeight, drawableWidth, viewHeight, viewWidth));

  }

}
