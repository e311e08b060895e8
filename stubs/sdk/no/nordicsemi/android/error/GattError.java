// Stand-in for the Nordic DFU library's GattError (the served library needs androidx, whose
// resources clash with the support library): names the error codes the DfuBaseService stand-in
// reports.
package no.nordicsemi.android.error;

import no.nordicsemi.android.dfu.DfuBaseService;

public class GattError {

    /**
     * Unlike the library, GATT status codes give UNKNOWN here and remote DFU errors stay unnamed.
     */
    public static String parse(int error) {
        switch (error) {
            case DfuBaseService.ERROR_FILE_NOT_FOUND:
                return "DFU FILE NOT FOUND";
            case DfuBaseService.ERROR_FILE_INVALID:
                return "DFU NOT A VALID FIRMWARE FILE";
            case DfuBaseService.ERROR_FILE_IO_EXCEPTION:
                return "DFU IO EXCEPTION";
            case DfuBaseService.ERROR_DEVICE_DISCONNECTED:
                return "DFU DEVICE DISCONNECTED";
            case DfuBaseService.ERROR_SERVICE_NOT_FOUND:
                return "DFU SERVICE NOT FOUND";
            default:
                return (error & DfuBaseService.ERROR_REMOTE_MASK) != 0 ? "REMOTE DFU ERROR" : "UNKNOWN (" + error + ")";
        }
    }
}
