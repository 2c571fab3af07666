/*
 * Bundles an array of car location request wrappers into one object that is read and replaced
 * whole through its accessors.
 */
package one.widebox.umbus.dtos;

public class ALLCarLocationRequestWrapper {

    private CarLocationRequestWrapper[] items;

    public ALLCarLocationRequestWrapper() {
    }

    public CarLocationRequestWrapper[] getItems() {
        return items;
    }

    public void setItems(CarLocationRequestWrapper[] items) {
        this.items = items;
    }
}
