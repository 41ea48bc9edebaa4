/*
 * Base activity that sends the user to RegActivity on each resume unless the shared core settings
 * say registration is done or postponed. The core is fetched in onCreate, so every registration
 * method here needs onCreate to have run first.
 */
package com.sytenia.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;

public abstract class AbstractRegActivity extends AppCompatActivity {
    protected ICore mCore;
    /**
     * Debug output is forced on here because isDBG always returns true.
     */
    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCore = CoreSettings.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean gBlockReg = mCore.isRegistered();
        boolean gRegLater = mCore.getRegisterLater();
        // The screen opens only when both flags are false; for example, registered false with
        // later true skips it.
        if (!gBlockReg && !gRegLater)
            processRegistration();
    }

    /**
     * Unlike onResume, this ignores the register-later flag, so an unregistered user always gets
     * the screen and false.
     */
    public boolean registerSanity() {
        if (! mCore.isRegistered()) {
            processRegistration();
            return false;
        }
        return true;
    } 
    
    private void processRegistration() {
		  Intent i = new Intent(this, RegActivity.class);
	      startActivity(i);
	}

	public void initRegistration() {
		processRegistration();
	}

    public boolean isRegistered() {
		return mCore.isRegistered();
	}

    public void setRegistered(boolean regist) {
	    mCore.setRegistered(regist);
    }
    public boolean getRegisterLater() {
        return mCore.getRegisterLater();
    }

    public void setRegisteredLater(boolean regist) {
        mCore.setRegisterLater(regist);
    }
}
