/*
 * Sends a command string through the running IMService, and drops it when no instance exists.
 */
package com.drademex.util;

import com.drademex.service.IMService;

public class OrderSend {
    public static void sendOrder(String code) {
        if (IMService.getInstance() != null) {
            IMService.getInstance().sendMessage(code);
        }
    }
}
