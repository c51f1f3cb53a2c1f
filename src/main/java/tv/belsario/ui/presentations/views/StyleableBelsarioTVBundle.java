package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The television and phone bundle of the styleable cards. It is a BelsarioTVBundle, styled by the
 * same VZBTelevisionView and VZBTelevisionBundle attributes.
 */
public class StyleableBelsarioTVBundle extends BelsarioTVBundle {

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
