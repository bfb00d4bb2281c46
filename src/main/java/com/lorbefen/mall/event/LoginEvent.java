package com.lorbefen.mall.event;

/**
 * Posted after a login; loginCotext names the screen or action that asked for it.
 */
public class LoginEvent {
    /**
     * Public and non-final; receivers read it and may change it directly.
     */
    public String loginCotext;

    public LoginEvent(String loginCotext) {
        this.loginCotext = loginCotext;
    }
}
