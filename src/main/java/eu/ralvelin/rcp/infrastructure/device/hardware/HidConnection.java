/*
 * Wraps hid4java services for USB HID devices. The constructor builds a scan specification,
 * registers this object as the listener and starts scanning, and the lookup methods then query
 * those same running services. When a device with vendor 8137 and product 4 is detached, the
 * callback from setActionOnDetachedRcp runs on the JavaFX application thread, so that callback
 * must be set before such a device is unplugged. exit shuts the services down.
 */
package eu.ralvelin.rcp.infrastructure.device.hardware;

import eu.ralvelin.rcp.shared_kernel.Action;

import io.vavr.control.Option;

import java.util.List;

import javafx.application.Platform;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.HidServicesSpecification;
import org.hid4java.ScanMode;
import org.hid4java.event.HidServicesEvent;

public class HidConnection implements HidServicesListener {

    private HidServices hidServices;
    private HidServicesSpecification hidServicesSpecification;

    private Action actionOnDetachedRcp;

    public HidConnection() {

        // The specification must exist before getHidServices is called, because that call receives
        // it.
        setHidServicesSpecification();

        hidServices = HidManager.getHidServices(hidServicesSpecification);
        hidServices.addHidServicesListener(this);
        hidServices.start();
    }


    private void setHidServicesSpecification() {
        hidServicesSpecification = new HidServicesSpecification();
        hidServicesSpecification.setAutoShutdown(true);
        // Devices are rescanned every 500 ms, and under the scan mode below scanning pauses for
        // 5000 ms after a write.
        hidServicesSpecification.setScanInterval(500);
        hidServicesSpecification.setPauseInterval(5000);
        hidServicesSpecification.setScanMode(ScanMode.SCAN_AT_FIXED_INTERVAL_WITH_PAUSE_AFTER_WRITE);
    }

    public Option<HidDevice> openDevice(int vid, int pid, String serial) {
        // A null result from hid4java, as when no device matches, becomes none.
        return Option.of(hidServices.getHidDevice(vid, pid, serial));
    }

    public boolean isAvailableDevice(int vid, int pid, String serial) {
        return getDevices().stream().anyMatch(hidDevice -> hidDevice.isVidPidSerial(vid, pid, serial));
    }

    public List<HidDevice> getDevices() {
        return hidServices.getAttachedHidDevices();
    }

    public void exit() {
        hidServices.shutdown();
    }

    public void hidDeviceAttached(HidServicesEvent event) {
        System.out.println("Device attached: " + event);
    }

    public void hidDeviceDetached(HidServicesEvent event) {
        System.err.println("Device detached: " + event);
        if (event.getHidDevice().getVendorId() == 8137 && event.getHidDevice().getProductId() == 4){
            // runLater queues the action on the JavaFX application thread instead of running it on
            // the thread that delivered the event.
            Platform.runLater(() -> actionOnDetachedRcp.exec());
        }
    }

    public void hidFailure(HidServicesEvent event) {
        System.err.println("HID failure: " + event);
    }


    public void setActionOnDetachedRcp(Action actionOnDetachedRcp) {
        this.actionOnDetachedRcp = actionOnDetachedRcp;
    }
}
