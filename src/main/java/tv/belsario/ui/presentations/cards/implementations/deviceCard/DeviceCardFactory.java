/*
 * Returns a new device status fragment for any identifier, without consulting the layout or UI
 * config.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceCard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the device status card.
 */
public class DeviceCardFactory extends BaseCardsFactory {

    public DeviceCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        // Never returns null, despite the base method allowing it.
        return new DeviceCardFragment();
    }
}
