// Local stand-in for github.nisrulz.qreader.QREader (the QREader library, not served). The camera
// is a device, so this scanner decodes nothing itself: it only tracks whether it runs. A decoded
// text arrives through the listener kept in the field qrDataListener, as the camera would deliver it.
package github.nisrulz.qreader;

import android.content.Context;
import android.view.SurfaceView;

public class QREader {

    private final QRDataListener qrDataListener;
    private boolean running;

    private QREader(QRDataListener qrDataListener) {
        this.qrDataListener = qrDataListener;
    }

    public void init() {
        running = false;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void releaseAndCleanup() {
        running = false;
    }

    public static class Builder {
        private final QRDataListener qrDataListener;

        /** The context and the camera preview are not used: there is no camera here. */
        public Builder(Context context, SurfaceView surfaceView, QRDataListener qrDataListener) {
            this.qrDataListener = qrDataListener;
        }

        public QREader build() {
            return new QREader(qrDataListener);
        }
    }
}
