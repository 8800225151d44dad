/*
 * Callbacks the pairing screen implements for an incoming pair request and for finished pairing.
 */
package contract;

public interface PairingView {
    void onPairingComplete();

    void onPairRequest(String pair);
}
