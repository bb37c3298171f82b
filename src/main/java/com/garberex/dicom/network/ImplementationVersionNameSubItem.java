/*
 * Gives the implementation version name its own sub-item type 0x55, stored and encoded exactly
 * like a UID sub-item's string.
 */
package com.garberex.dicom.network;

/**
 * Implementation version name sub-item (0x55).
 */
class ImplementationVersionNameSubItem extends UIDSubItem {

    ImplementationVersionNameSubItem() {
        this("");
    }

    ImplementationVersionNameSubItem(String name) {
        super(0x55, name);
    }

    String getImplementationVersionName() {
        return getUID();
    }
}
