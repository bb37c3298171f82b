/*
 * Shows modal JOptionPane dialogs over the given parent, with the information icon unless
 * setIconWarning was called first; showOkayCancel blocks until answered and leaves the outcome in
 * id.
 */
package org.vallavik.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Light modal message box on JOptionPane. After showOkayCancel, id is true when Okay was chosen.
 */
public class MsgBox {

    public boolean id = false;

    private Component parent;
    private int messageType = JOptionPane.INFORMATION_MESSAGE;

    public MsgBox(Component parent){
        this.parent = parent;
    }

    public void setIconWarning(){
        messageType = JOptionPane.WARNING_MESSAGE;
    }

    public void showOkayBox(String msg){
        JOptionPane.showMessageDialog(parent, msg, "", messageType);
    }

    public void showOkayCancel(String msg){
        int answer = JOptionPane.showConfirmDialog(parent, msg, "", JOptionPane.OK_CANCEL_OPTION, messageType);
        // Cancel and closing the dialog both leave id false.
        id = (answer == JOptionPane.OK_OPTION);
    }
}
