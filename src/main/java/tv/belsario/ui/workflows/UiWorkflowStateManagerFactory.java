/*
 * Chooses one lookup table in the constructor from the workflow type and answers every create call
 * from it with a linear scan. The table is fixed after construction, so a factory always resolves
 * for the type it was built with. Any type other than CHROMECAST takes the v1 table.
 */
package tv.belsario.ui.workflows;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionCardManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayerCardManager;
import tv.belsario.ui.workflows.v1.deviceSelection.DeviceSelectionCardManagerV1;
import tv.belsario.ui.workflows.v1.entryPoint.EntryPointManagerV1;
import tv.belsario.ui.workflows.v1.playVideoOnTV.PlayVideoOnTVManagerV1;
import tv.belsario.ui.workflows.v2.DeviceSelectionCardManagerV2;
import tv.belsario.ui.workflows.v2.EntryPointManagerV2;
import tv.belsario.ui.workflows.v2.PlayVideoOnTVManagerV2;
import tv.belsario.ui.workflows.v2.PlayerCardManagerV2;

/**
 * Maps a workflow state class to the class to instantiate for the workflow type of the layouts
 * config: CLASSIC uses the v1 states, CHROMECAST the v2 states. Classes with no variant map to
 * themselves.
 */
public class UiWorkflowStateManagerFactory {

    /**
     * Each row is {requested class, class to use}. create compares the first column by identity,
     * not by subclassing.
     */
    private static final Class[][] V1_CLASSES = {
            {EntryPointManager.class, EntryPointManagerV1.class},
            {DeviceSelectionCardManager.class, DeviceSelectionCardManagerV1.class},
            {PlayVideoOnTVManager.class, PlayVideoOnTVManagerV1.class},
    };

    /**
     * Only this table has a PlayerCardManager row, so under v1 that class resolves to itself.
     */
    private static final Class[][] V2_CLASSES = {
            {EntryPointManager.class, EntryPointManagerV2.class},
            {DeviceSelectionCardManager.class, DeviceSelectionCardManagerV2.class},
            {PlayVideoOnTVManager.class, PlayVideoOnTVManagerV2.class},
            {PlayerCardManager.class, PlayerCardManagerV2.class},
    };

    private final Class[][] mClasses;

    public UiWorkflowStateManagerFactory(LayoutsConfig layoutsConfig) {
        // Read once, so a later change to the config's workflow type does not reach this factory.
        mClasses = (LayoutsConfig.WorkflowType.CHROMECAST == layoutsConfig.getWorkflowType()) ? V2_CLASSES : V1_CLASSES;
    }

    public Class create(Class uiStateManagerClass) {
        // The first matching row wins, so a repeated key would hide any later row for it.
        for (Class[] mapping : mClasses) {
            if (mapping[0] == uiStateManagerClass) {
                return mapping[1];
            }
        }
        // Unmapped input, including null, is returned as is, because no row holds a null key.
        return uiStateManagerClass;
    }
}
