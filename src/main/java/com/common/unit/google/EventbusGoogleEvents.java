/*
 * Event type container; GoogleHomeAdultShow has no fields, so only its class carries meaning.
 */
package com.common.unit.google;

public  class EventbusGoogleEvents {

    public static class GoogleHomeAdultShow {

    }
}
