// Local stand-in for github.nisrulz.qreader.QRDataListener (the QREader library, not served):
// receives the text of a decoded QR code.
package github.nisrulz.qreader;

public interface QRDataListener {
    void onDetected(String data);
}
