package tv.belsario.model.controllers.services.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.model.controllers.RokuDialTest;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.workflows.common.deviceSelection.DevicePowerOnManager;
import tv.belsario.ui.workflows.states.types.BaseStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * Powering on the TVs of stubs/tv/tvs.json: by the phone's IR emitter, which Robolectric's
 * ConsumerIrManager reaches through its service manager, or by Wake-on-LAN to TvWakeOnLan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PowerOnTest {

    private static final IrService IR = new IrService();

    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    /** The phone's IR service: whether it has an emitter, and the transmissions "frequency pattern-length first-value". */
    private static class IrService extends IConsumerIrService.Default {
        volatile boolean mHasEmitter;
        final List<String> mSent = new CopyOnWriteArrayList<>();

        IrService withEmitter(boolean hasEmitter) {
            mHasEmitter = hasEmitter;
            ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, this);
            return this;
        }

        @Override
        public boolean hasIrEmitter() {
            return mHasEmitter;
        }

        @Override
        public void transmit(String packageName, int frequency, int[] pattern) {
            mSent.add(frequency + " " + pattern.length + " " + pattern[0]);
        }
    }

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** A copy, marked off, of the discovered device of that name (discovery keeps the original on). */
    private static DeviceInstance discoverOff(String name) throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(RuntimeEnvironment.getApplication());
        DeviceInstance[] found = new DeviceInstance[1];
        Example.idleUntil(() -> {
            for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
                if (name.equals(device.mFriendlyName)) {
                    found[0] = new DeviceInstance(device);
                }
            }
            return null != found[0];
        }, 30000);
        found[0].setOff();
        return found[0];
    }

    /** The power-on step for the pre-selected TV; it records "resumed" when the workflow goes on. */
    private DevicePowerOnManager powerOnStep(DeviceInstance tv) {
        CurrentDeviceModelFactory.getInstance().preSelect(tv);
        DevicePowerOnManager powerOn = new DevicePowerOnManager(new TreeStateManager(null) {
            @Override
            public boolean resume(TreeStateManager nextState) {
                mEvents.add("resumed");
                return true;
            }
        });
        powerOn.start();
        return powerOn;
    }

    /** The pre-selected TV is off, so the power-on step sends its IR pattern and finishes once it is on. */
    @Test
    public void powerOnStepSendsTheIrPatternAndFinishesWhenTheTvIsOn() throws Exception {
        IrService ir = IR.withEmitter(true);
        DeviceInstance tv = discoverOff("[LG] webOS TV OLED55C9");
        DevicePowerOnManager powerOn = powerOnStep(tv);
        assertTrue(Example.idleUntil(() -> !ir.mSent.isEmpty(), 5000));
        assertEquals("38028 76 8866", ir.mSent.get(0));
        tv.setOn();
        assertTrue(Example.idleUntil(() -> !mEvents.isEmpty(), 5000));
        assertEquals(List.of("resumed"), mEvents);
        assertEquals(BaseStateManager.State.FINISHED, powerOn.subState);
    }

    /**
     * Without an IR emitter the power-on step wakes a TV with a MAC by Wake-on-LAN; a power-on
     * fails once the time is up with the TV still off, and at once for a TV with no MAC.
     */
    @Test
    public void wakeOnLanWithoutIrWakesATvWithAMac() throws Exception {
        IR.withEmitter(false);
        DeviceInstance samsung = discoverOff("[TV] Samsung Q60 Series (55)");
        powerOnStep(samsung);
        assertTrue(Example.idleUntil(() -> Example.sWakeOnLan.getMacs().contains("64:1c:ae:12:34:56"), 5000));
        samsung.setOn();
        assertTrue(Example.idleUntil(() -> mEvents.contains("resumed"), 5000));

        samsung.setOff();
        PowerController power = new PowerController(RuntimeEnvironment.getApplication());
        power.cmdPowerOn(samsung, 1500, RokuDialTest.record(mEvents, "samsung"));
        assertTrue(Example.idleUntil(() -> mEvents.size() == 2, 5000));
        assertEquals("samsung EXCEEDED_TIMEOUT", mEvents.get(1));

        DeviceInstance fireTv = discoverOff("Bedroom Fire TV");
        assertFalse(power.canPowerOn(fireTv));
        power.cmdPowerOn(fireTv, 1500, RokuDialTest.record(mEvents, "firetv"));
        assertTrue(Example.idleUntil(() -> mEvents.size() == 3, 5000));
        assertEquals("firetv GENERIC_ERROR", mEvents.get(2));
    }
}
