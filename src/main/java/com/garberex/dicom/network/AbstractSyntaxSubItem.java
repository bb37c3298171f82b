package com.garberex.dicom.network;

/**
 * Abstract syntax sub-item (0x30) of a presentation context item.
 */
class AbstractSyntaxSubItem extends UIDSubItem {

    AbstractSyntaxSubItem() {
        this("");
    }

    AbstractSyntaxSubItem(String uid) {
        // The item type 0x30 is fixed here; only the UID varies.
        super(0x30, uid);
    }
}
