package com.garberex.dicom.network;

/**
 * Transfer syntax sub-item (0x40) of a presentation context item.
 */
class TransferSyntaxSubItem extends UIDSubItem {

    /**
     * Starts with an empty UID; read() fills it from the stream.
     */
    TransferSyntaxSubItem() {
        this("");
    }

    TransferSyntaxSubItem(String uid) {
        super(0x40, uid);
    }
}
