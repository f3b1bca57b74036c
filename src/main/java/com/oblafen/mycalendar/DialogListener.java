/*
 * Declares a callback that hands over one key string and one value string.
 */
package com.oblafen.mycalendar;

public interface DialogListener {

    public void sendMsg(String k, String v);
}
