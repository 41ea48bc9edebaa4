/*
 * Builds the registration screen from the registration layout and routes all six clickable ids to
 * one click handler. That handler forwards each click to the RegController supplied by the base
 * view, and passes the phone and email text only for the new-registration button.
 */
package com.sytenia.reg;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.utils.Utils;
import com.sytenia.view.AbstractView;

public class RegView extends AbstractView implements View.OnClickListener {
    Button buttGetRegistered;
    Button buttRegister;
    Button buttIHave;
    Button buttIForgot;
    EditText inputPhone;
    EditText inputEmail;
    private final RegController mRegController;
    /**
     * Two pairs of ids act alike in onClick: i_have_login_button behaves as RegButtonIHave, and
     * i_forgot_login_button behaves as RegButtonIForgot.
     */
    int[] buttons = { R.id.RegButtonNew, R.id.RegButtonLater, R.id.RegButtonIHave,
            R.id.RegButtonIForgot, R.id.i_have_login_button, R.id.i_forgot_login_button };

    public RegView(Context context) {
        super(context);
        inputPhone = getView(R.id.RegInputPhone, EditText.class);
        inputEmail = getView(R.id.RegInputEmail, EditText.class);
        for (int i = 0; i < buttons.length; i++) {
            getView(buttons[i], View.class).setOnClickListener(this);
        }
        mRegController = getController(RegController.class);
        ImageView whiteLogo = getView(R.id.white_logo, ImageView.class);
        TextView textView = getView(R.id.RegToReg, TextView.class);
        Utils.redLineToTextView(textView);
        // The int form of setAlpha takes 0 to 255, so 190 leaves the logo about three quarters
        // opaque (190/255 ≈ 0.75).
        whiteLogo.setAlpha(190);
    }

    @Override
    protected int layout() {
        return R.layout.registration;
    }

    @Override
    public void onClick(View view) {
        // Clicks from ids that this switch does not list are ignored.
        switch (view.getId()) {
            case R.id.RegButtonNew:
                // Raw field text goes to the controller with no trimming or checks, so an empty
                // field arrives as an empty string.
                mRegController.onViewClickNew(inputPhone.getText().toString(), inputEmail.getText().toString());
                break;
            case R.id.RegButtonLater:
                mRegController.onViewClickLater();
                break;
            case R.id.i_have_login_button:
            case R.id.RegButtonIHave:
                mRegController.onViewClickIHave();
                break;
            case R.id.i_forgot_login_button:
            case R.id.RegButtonIForgot:
                mRegController.onViewClickIForgot();
                break;
        }
    }
}
