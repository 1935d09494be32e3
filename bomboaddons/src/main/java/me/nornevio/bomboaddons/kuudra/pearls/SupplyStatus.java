/*
 * Two states per supply pile: chest not yet placed, or placed.
 */
package me.nornevio.bomboaddons.kuudra.pearls;

/** Whether a supply pile of the build has its supply chest yet. */
public enum SupplyStatus {
    NOT_COMPLETED,
    COMPLETED
}
