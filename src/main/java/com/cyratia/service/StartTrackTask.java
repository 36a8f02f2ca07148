/*
 * Starts a track from a background task by sending DataService three commands in order: connect,
 * then begin with the timestamp id, then start. Each is followed by a half-second pause, and
 * afterwards a broadcast announces that the track started.
 */
package com.cyratia.service;

import app.stats.BackgroundTask;

final class StartTrackTask extends BackgroundTask {
    final ProviderService.ServiceConnection connection;
    final String trackId;

    StartTrackTask(ProviderService.ServiceConnection connection, String trackId) {
        this.connection = connection;
        this.trackId = trackId;
    }

    @Override
    public final void doWork() {
        connection.provider.sendServiceCommand("connect", null);
        try {
            // An interrupted sleep is ignored, so the sequence always goes on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        connection.provider.sendServiceCommand("begin", trackId);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        connection.provider.sendServiceCommand("start", null);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        connection.provider.broadcastValue("sTracks_Provider_Track_Cmd", "start");
    }

}
