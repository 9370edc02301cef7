package com.rensalor.main.utils;

import android.util.Patterns;

/**
 * Rules of the membership form fields. Surrounding spaces are ignored, except in passwords.
 */
public class ValidationUtil {

    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isValidName(String name) {
        return name != null && !name.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * The reset-password verification code the server sends by email: six digits.
     */
    public static boolean isValidCode(String code) {
        return code != null && code.trim().matches("\\d{6}");
    }
}
