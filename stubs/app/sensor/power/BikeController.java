// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// A bike-power device (power meter). M() starts a scan for them; N() asks for a manual calibration, O() for auto-zero, each answered with the StatusMessage a run sets (SUCCESS unless set).
package app.sensor.power;

import android.content.Context;

import defines.StatusMessage;

import plugin.AntRadio;
import plugin.EventCallback;
import plugin.MessageCallback;
import plugin.PluginController;
import plugin.ReadyCallback;
import plugin.ResponseCallback;
import plugin.ScanCallback;

import sensorbase.FileScanTask;

import sensors.BatteryListener;
import sensors.ModeListener;
import sensors.TorqueListener;
import sensors.WheelSpeedListener;

public class BikeController extends PluginController {

    public StatusMessage calibrationAnswer = StatusMessage.SUCCESS;
    public StatusMessage autoZeroAnswer = StatusMessage.SUCCESS;

    public BikeController(int number, String name) {
        super(number, name);
    }

    public static FileScanTask M(Context context, ScanCallback listener) {
        return new FileScanTask(BikeController.class, listener);
    }

    /** Manual calibration request. */
    public void N(MessageCallback listener) {
        answer(listener, calibrationAnswer);
    }

    /** Auto-zero request. */
    public void O(MessageCallback listener) {
        answer(listener, autoZeroAnswer);
    }

    private void answer(MessageCallback listener, StatusMessage message) {
        AntRadio.post(() -> {
            if (inUse()) listener.onStatusMessage(message);
        });
    }

    // The connect and disconnect work runs through the package's tasks.
    @Override
    protected Runnable task(int what) {
        return what == CONNECT ? new ControllerConnectTask(this) : new ControllerDisconnectTask(this);
    }

    static void handleConnect(BikeController controller) {
        controller.handle(CONNECT);
    }

    static void handleDisconnect(BikeController controller) {
        controller.handle(DISCONNECT);
    }

    /** Repeats the connect request with the callbacks of the last one. */
    static void handleReconnect(BikeController controller) {
        controller.handle(CONNECT);
    }

    /** Releases the connection. */
    static void access$000(BikeController controller) {
        controller.r();
    }

    public void subscribeSample(SampleListener listener) {
        subscribe(SampleListener.class, listener);
    }

    public void subscribeTimedSample(TimedSampleListener listener) {
        subscribe(TimedSampleListener.class, listener);
    }

    public void subscribeSpeed(AbstractPowerUpdater listener) {
        subscribe(AbstractPowerUpdater.class, listener);
    }

    public void subscribeDistance(AbstractPowerHandler listener) {
        subscribe(AbstractPowerHandler.class, listener);
    }

    public void subscribeTorque(TorqueListener listener) {
        subscribe(TorqueListener.class, listener);
    }

    public void subscribePedalEvent(PedalEventListener listener) {
        subscribe(PedalEventListener.class, listener);
    }

    public void subscribeCalibration(CalibrationListener listener) {
        subscribe(CalibrationListener.class, listener);
    }

    public void subscribeCrankParameters(CrankListener listener) {
        subscribe(CrankListener.class, listener);
    }

    public void subscribePedalPower(PedalPowerListener listener) {
        subscribe(PedalPowerListener.class, listener);
    }

    public void subscribeWheelSpeed(WheelSpeedListener listener) {
        subscribe(WheelSpeedListener.class, listener);
    }

    public void subscribeBatteryData(BatteryListener listener) {
        subscribe(BatteryListener.class, listener);
    }

    public void subscribeMessage(MessageListener listener) {
        subscribe(MessageListener.class, listener);
    }

    public void subscribeMode(ModeListener listener) {
        subscribe(ModeListener.class, listener);
    }

    public void subscribeBatteryStatus(EventCallback listener) {
        subscribe(EventCallback.class, listener);
    }

    public void subscribeResponse(ResponseCallback listener) {
        subscribe(ResponseCallback.class, listener);
    }

    public void subscribeReady(ReadyCallback listener) {
        subscribe(ReadyCallback.class, listener);
    }
}
