package com.lordalix.hinotes.been.netbeen;

/**
 * Data of ApiService.checkLoginStatus. The app reads only the envelope, so it has no fields.
 */
public class CheckLogin {
}
