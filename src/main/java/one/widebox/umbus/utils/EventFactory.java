/*
 * Hands out a new, empty BaseEvent on every call.
 */
package one.widebox.umbus.utils;

import one.widebox.umbus.entities.BaseEvent;

public class EventFactory {
    public static BaseEvent getInstance(){
        return  new BaseEvent() ;
    }
}
