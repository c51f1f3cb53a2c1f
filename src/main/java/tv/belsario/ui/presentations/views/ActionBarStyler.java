/*
 * Adds a tinted dismiss item to an activity's options menu when the theme asks for one. The colors
 * and the show flag come from theme attributes. Any exception, such as an attribute missing from
 * the theme, is caught and logged, and the menu is left without the item.
 */
package tv.belsario.ui.presentations.views;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.Logger;

public class ActionBarStyler {


    public static void style(Activity context, Menu menu)
    {

        try {

            boolean showDismissButton = UiUtils.resolveBooleanFromAttr(context, R.attr.vzb_actionBarShowDismissXButton);
            int actionBarMenuItemColor = UiUtils.resolveColorFromAttr(context, R.attr.vzb_actionBarMenuItemColor );
            int actionBarSecondaryColor = UiUtils.resolveColorFromAttr(context, R.attr.vzb_secondaryColor);

            // The pressed state uses the secondary color, and every other state uses the menu item
            // color.
            StateListDrawable dismissState = new StateListDrawable();
            Drawable selectedDrawable = ContextCompat.getDrawable(context, R.drawable.vzb_ic_action_dismiss);
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource, including the second copy below.
            selectedDrawable.mutate().setColorFilter(actionBarSecondaryColor, PorterDuff.Mode.SRC_ATOP);
            dismissState.addState(new int[]{android.R.attr.state_pressed},
                    selectedDrawable);

            Drawable normalDrawable = ContextCompat.getDrawable(context, R.drawable.vzb_ic_action_dismiss);
            normalDrawable.mutate().setColorFilter(actionBarMenuItemColor, PorterDuff.Mode.SRC_ATOP);
            // The empty state set matches any state, and a StateListDrawable uses the first
            // matching entry, so this entry must come after the pressed one.
            dismissState.addState(new int[] {},
                    normalDrawable);

            if (showDismissButton) {
                String accessibilityDescription = "";
                if (null != context) {
                    accessibilityDescription = context.getResources().getString(R.string.vzb_accessibility_dismiss);
                }
                // The localized dismiss string becomes the item's title, and the item is always
                // shown on the bar rather than in the overflow menu.
                menu.add(Menu.NONE, R.id.menu_item_dismiss, Menu.NONE, accessibilityDescription)
                        .setIcon(dismissState)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            }


        } catch (Exception e) {

            Logger.w("Belsario", "ActionBar menu resource id not found");

        }

    }

}
