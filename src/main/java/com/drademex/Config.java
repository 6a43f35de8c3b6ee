/*
 * Holds the base address of the app's user endpoint as a shared constant.
 */
package com.drademex;

public class Config {
    public static final String BASE_URL = "http://app.example:88/tlsuser.php";
}
