/*
 * A BitmapTinter that, on dismissal, removes its key from the HandlerRegistry it was given. Its
 * other three callbacks still throw AbstractMethodError, as in the base class.
 */
package app.util;

import android.content.Intent;

final class TintRouter extends BitmapTinter {
    final HandlerRegistry handler;
    final String key;

    TintRouter(HandlerRegistry handler, String key) {
        this.handler = handler;
        this.key = key;
    }

    /**
     * Being final, this removal on dismiss cannot be changed by a subclass.
     */
    @Override
    public final void onDismiss() {
        this.handler.remove(this.key);
    }

    // The remaining abstract methods have no implementation in this class.
    @Override
    public Object handleResult(Intent intent, int requestCode) {
        throw new AbstractMethodError();
    }

    @Override
    public void onEvent(int eventCode, int extra) {
        throw new AbstractMethodError();
    }

    @Override
    public void onNotify(String message) {
        throw new AbstractMethodError();
    }
}
