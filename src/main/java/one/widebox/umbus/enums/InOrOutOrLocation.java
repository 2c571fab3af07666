/*
 * Fixed three-way classification whose values are IN, OUT and LOCATION.
 */
package one.widebox.umbus.enums;

public enum InOrOutOrLocation {
    IN, OUT, LOCATION
}
