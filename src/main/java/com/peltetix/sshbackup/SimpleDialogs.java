/*
 * Small modal dialogs of the backup tool. message shows a text, wrapped by HostingBackup.htmlify,
 * and calls the callback once the user has closed the dialog.
 */
package com.peltetix.sshbackup;

import com.peltetix.sshbackup.ui.ResourceCenter;

import javax.swing.JOptionPane;

import org.fhissen.callbacks.SUCCESS;
import org.fhissen.callbacks.SuccessCallback;

public class SimpleDialogs {

    public static void message(String text, SuccessCallback callback) {
        JOptionPane.showMessageDialog(null, HostingBackup.htmlify(text), ResourceCenter.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        callback.callbackValue(null, SUCCESS.OK);
    }

}
