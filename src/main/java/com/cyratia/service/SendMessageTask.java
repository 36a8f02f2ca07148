/*
 * Sends one HTML message as bytes in the platform default charset on a worker thread. It checks
 * the service's connection again because the connection may have been cleared after the task was
 * queued, and it logs IOException instead of rethrowing it.
 */
package com.cyratia.service;

import java.io.IOException;

final class SendMessageTask implements Runnable {
    final ProviderService service;
    final String message;

    SendMessageTask(ProviderService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            if (service.connection == null) {
                ProviderService.log("connection lost before message could be sent");
                return;
            }
            service.connection.p(service.B(), message.getBytes());
        } catch (IOException e) {
            ProviderService.log(e.toString());
        }
    }
}
