package com.valrilia.www.helpers;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Checks the sign-up and login fields. Each setter reads the field's text at the moment it is
 * called; the text is checked as typed, without trimming.
 */
public class RegistrationForm {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private String name = "", email = "", password = "", confirmPassword = "", username = "";

    public void setName(EditText field) {
        name = field.getText().toString();
    }

    public void setEmail(EditText field) {
        email = field.getText().toString();
    }

    public void setPassword(EditText field) {
        password = field.getText().toString();
    }

    public void setConfirmPassword(EditText field) {
        confirmPassword = field.getText().toString();
    }

    public void setUsername(EditText field) {
        username = field.getText().toString();
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasName() {
        return !name.isEmpty();
    }

    public boolean isEmailValid() {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public boolean isUsernameLongEnough() {
        return username.length() >= 4;
    }

    /**
     * At least 6 characters, as ChangePasswordActivity asks.
     */
    public boolean isPasswordValid() {
        return password.length() >= 6;
    }

    /**
     * 0 when the password is fine, 1 when it is empty, 2 when it is shorter than 6 characters and
     * 3 when the confirmation differs.
     */
    public int getPasswordError() {
        if (password.isEmpty()) {
            return 1;
        } else if (!isPasswordValid()) {
            return 2;
        } else if (!password.equals(confirmPassword)) {
            return 3;
        }
        return 0;
    }

    public boolean isValid() {
        return hasName() && isEmailValid() && isUsernameLongEnough() && getPasswordError() == 0;
    }
}
