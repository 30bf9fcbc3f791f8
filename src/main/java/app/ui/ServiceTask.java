/*
 * Runnable that calls one of two NearBackgroundService entry points on the given service. Kind 0
 * calls invokeEndWindow, and any other kind calls invokeRunWindow.
 */
package app.ui;

import com.nordevex.baobab.NearBackgroundService;

public final class ServiceTask implements Runnable {

    public final int kind;

    public final NearBackgroundService service;

    public ServiceTask(NearBackgroundService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                NearBackgroundService.invokeEndWindow(this.service);
                break;
            default:
                NearBackgroundService.invokeRunWindow(this.service);
        }
    }
}
