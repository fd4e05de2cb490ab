/*
 * Lists the setting keys the backup tool reads; defval gives each key's default, which is "/tmp/"
 * for the server temp folder and an empty string otherwise.
 */
package com.peltetix.sshbackup;

import org.fhissen.settings.IKeys;

public enum Backup_Settings implements IKeys {

    Server_ConnectionURI,
    Server_TmpFolder,
    Server_Port,
    Server_FileFolder2Backup,
    Database_Name,
    Database_User,
    Database_Password,
    ;

    @Override
    public String defval() {
        switch (this){
            case Server_TmpFolder:{
                return "/tmp/";
            }
            default: {
                return "";
            }
        }
    }

}
