/*
 * Declares the pairing cards' view and controller: the view sends the entered code or a refresh
 * request, and the controller answers through messages, resets or a confirmation.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;

/**
 * Contract between the pairing cards and their controller.
 */
public interface PairingCardContract {

    interface Controller extends BaseCardViewController {
        /**
         * The code arrives as typed text; this contract puts no check on its length or format.
         */
        void userEnteredPIN(String enteredPIN);

        void userRequestedRefresh();
    }

    interface View extends BaseCardView<Controller> {
        void setMessage(String message);

        void resetPINWithMessage(String message);

        void resetPINWithReenterMessage();

        void confirmPINAccepted();
    }
}
