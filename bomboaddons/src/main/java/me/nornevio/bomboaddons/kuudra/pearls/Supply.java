/*
 * Immutable pair of a supply spot and its chest status; both are set once in the constructor and
 * only read back through the getters.
 */
package me.nornevio.bomboaddons.kuudra.pearls;

/** A supply spot and whether its chest has been placed. */
public class Supply {
    private final SupplySpot spot;
    private final SupplyStatus status;

    public Supply(SupplySpot spot, SupplyStatus status) {
        this.spot = spot;
        this.status = status;
    }

    public SupplySpot getSpot() {
        return spot;
    }

    public SupplyStatus getStatus() {
        return status;
    }
}
