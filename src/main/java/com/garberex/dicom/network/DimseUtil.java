package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * Builds DIMSE command objects.
 */
public class DimseUtil {

    /**
     * The C-STORE-RSP to the request with message id msgId, sent in the presentation context of
     * SOP class sopClass (constant) whose UID is sopClassUid.
     */
    public static DicomObject createStoreResponse(Integer msgId, int sopClass, String sopClassUid, int status)
            throws DicomException {
        DicomObject rsp = new DicomObject();
        rsp.set(1, sopClassUid);
        // 0x8001 is the command field value DICOM defines for C-STORE-RSP.
        rsp.set(3, new Integer(0x8001));
        rsp.set(5, msgId);
        rsp.set(8, new Integer(0x0101));   // no data set follows
        // Status is sent as given; in DIMSE, 0 means success.
        rsp.set(9, new Integer(status));
        return rsp;
    }
}
