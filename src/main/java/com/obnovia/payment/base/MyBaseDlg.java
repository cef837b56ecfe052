/*
 * Base dialog that keeps the caller's Context and the ObnoVia application object, a boolean thread
 * flag guarded by a private lock, and helpers for a toast and a non-cancelable "please wait"
 * ProgressDialog.
 */
package com.obnovia.payment.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obnovia.R;
import com.obnovia.main.ObnoVia;

public class MyBaseDlg extends Dialog implements View.OnClickListener {
    public ProgressDialog prog=null;
    public Context context=null;
    public boolean threadFlag=false;
    public final Object lock = new Object();
    public ObnoVia myglobal=null;
    public boolean isOK=false;

    public MyBaseDlg(Context context, int theme) {
        super(context,theme);
        this.context=context;
        // The cast requires the application context to be an ObnoVia instance; otherwise
        // construction throws ClassCastException.
        myglobal= (ObnoVia) this.context.getApplicationContext();
    }

    @Override
    public void onClick(View v) {

    }

    public boolean getThread_flag() {
        // Getter and setter lock on the same object, so a value set on one thread is seen by a
        // read on another.
        synchronized (lock) {
            return threadFlag;
        }
    }

    public void hideWaitingView() {
        showProgress(false);
    }

    public void setThread_flag(boolean _threadFlag) {
        synchronized (lock) {
            threadFlag = _threadFlag;
        }
    }

    public void showProgress(boolean show) {
        if (show) {
            // Each show builds a new dialog and stores it in prog, which is the one a later hide
            // dismisses.
            prog = new ProgressDialog(context,R.style.ProgressDialog);
            prog.setTitle("");
            prog.setMessage(context.getResources().getString(R.string.dialog_please_wait));
            prog.setCancelable(false);
            prog.show();
        } else {
            if (prog!=null)
                prog.dismiss();

            // prog is cleared after dismissing, so a second hide does nothing.
            prog=null;
        }
    }

    public void showToast(String aString) {
        Toast.makeText(context, aString, Toast.LENGTH_SHORT).show();
    }


    public void showWaitingView() {
        showProgress(true);
    }

}
