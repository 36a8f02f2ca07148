/*
 * Sends one line to the tracking server on a background thread, with a 5000 timeout set on the
 * connection. Mode 0 prefixes the payload with the tracking name and app version, and marks
 * tracking as started on an "ok" or empty reply. Any other mode sends the payload unchanged and
 * only logs unexpected replies. If connect fails, nothing is sent or logged.
 */
package com.cyratia.service;

import app.net.ProgressCallback;
import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

final class TrackingSendTask extends BackgroundTask {
    public final int mode;
    final DataService service;
    final String payload;

    @Override
    public void doWork() {
        int type = this.mode;
        if (type == 0) {
            ProgressCallback callback = new ProgressCallback();
            callback.setTimeout(5000);
            DataService ds = this.service;
            if (callback.connect(ds.serverHost, ds.serverPort)) {
                DataService ds2 = this.service;
                String command = DataService.format("%s %.2f %s", ds2.trackingName, ds2.appVersion, payload);
                callback.send(command);
                String response = callback.readResponse();
                // Any other reply is logged and leaves trackingStarted as it was.
                if (response.equals("ok") || response.equals("")) {
                    callback.close();
                    this.service.trackingStarted = true;
                } else {
                    this.service.logLine(ProtocolCodes.concatStrings("send_tracking_cmd: ", response));
                    callback.close();
                }
            }
        } else {
            ProgressCallback callback = new ProgressCallback();
            callback.setTimeout(5000);
            DataService ds3 = this.service;
            if (callback.connect(ds3.serverHost, ds3.serverPort)) {
                callback.send(payload);
                String response = callback.readResponse();
                if (!response.equals("ok") && !response.equals("")) {
                    this.service.logLine(ProtocolCodes.concatStrings("send_tracking_data: ", response));
                }
                callback.close();
            }
        }
    }

    public TrackingSendTask(DataService service, String payload, int type) {
        this.mode = type;
        this.service = service;
        this.payload = payload;
    }
}
