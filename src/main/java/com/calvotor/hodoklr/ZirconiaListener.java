/*
 * Receives the result of a Samsung license check and passes it to a KandActivity through its
 * public fields. Both setters must be called before a check result arrives, because each callback
 * reads the Zirconia instance and writes to the activity. Each callback stores a result code (1
 * for valid, 2 for invalid) and an error value, logs the library error, and then clears the
 * activity's waiting flag.
 */
package com.calvotor.hodoklr;

import android.util.Log;

import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

public class ZirconiaListener implements LicenseCheckListener {

    private Zirconia zirconia;
    private KandActivity act;

    @Override
    public void licenseCheckedAsValid() {
        // On the valid path the error value is always 256. The library error read below is only
        // printed and never changes these fields.
        act.iResultSamsungLVL = 1;
        act.iResultSamsungError = 256;
        Log.d("ZirconiaTest", "License is valid");
        int error = zirconia.getError();
        switch(error){
        case 0 :
            System.out.println("ZIRCONIA EZIRCONIA_SUCCESS");
            break;
        case 81 :
            System.out.println("ZIRCONIA EZIRCONIA_KEY_CREATION_FAILED");
            break;
        case 50:
            System.out.println("ZIRCONIA EZIRCONIA_LICENSE_MISMATCH");
            break;
        case 11 :
            System.out.println("ZIRCONIA EZIRCONIA_NOT_PURCHASED ");
            break;

        case 61 :
            System.out.println("ZIRCONIA EZIRCONIA_RECEIVE_FAILED ");
            break;
        case 62 :
            System.out.println("ZIRCONIA EZIRCONIA_SEND_FAILED ");
            break;
        case 71 :
            System.out.println("ZIRCONIA EZIRCONIA_SERVER_MISMATCH ");
            break;}
        // Cleared only after both result fields are written, so code that waits on this flag finds
        // them already set.
        act.bWaitingResultSamsungLVL = false;
    }

    @Override
    public void licenseCheckedAsInvalid() {
        act.iResultSamsungLVL = 2;
        // Starts at 0. The switch below replaces it with 2 to 7 for the listed library codes; for
        // example, code 50 gives 3. Code 0, or any code not listed, leaves it at 0.
        act.iResultSamsungError = 0;
        Log.d("ZirconiaTest", "License is invalid");
        int error = zirconia.getError();
        switch(error){
        case 0 :
            System.out.println("ZIRCONIA EZIRCONIA_SUCCESS");
            break;
        case 81 :
            System.out.println("ZIRCONIA EZIRCONIA_KEY_CREATION_FAILED");
            act.iResultSamsungError = 2;
            break;
        case 50:
            System.out.println("ZIRCONIA EZIRCONIA_LICENSE_MISMATCH");
            act.iResultSamsungError = 3;    
            break;
        case 11 :
            System.out.println("ZIRCONIA EZIRCONIA_NOT_PURCHASED ");
            act.iResultSamsungError = 4;
            break;

        case 61 :
            System.out.println("ZIRCONIA EZIRCONIA_RECEIVE_FAILED ");
            act.iResultSamsungError = 5;
            break;
        case 62 :
            System.out.println("ZIRCONIA EZIRCONIA_SEND_FAILED ");
            act.iResultSamsungError = 6;
            break;
        case 71 :
            System.out.println("ZIRCONIA EZIRCONIA_SERVER_MISMATCH ");
            act.iResultSamsungError = 7;
            break;}
        act.bWaitingResultSamsungLVL = false;
    }
    
    /**
     * Needs to be set before either callback runs, since both call getError on this instance.
     */
    public void setZirconiaInstance(Zirconia zirconiaInstance) {
        zirconia = zirconiaInstance;
    }
    
    /**
     * Needs to be set before either callback runs, since both write their results into this
     * activity.
     */
    public void setActInstance(KandActivity activity) {
        act= activity;
    }
    

}
