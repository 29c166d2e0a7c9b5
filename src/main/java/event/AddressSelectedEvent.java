/*
 * Carries one chosen address to its subscribers; all five fields are public and final, set once by
 * the constructor in its argument order and read directly.
 */
package event;

/**
 * An address was picked in the address list.
 */
public class AddressSelectedEvent {
    public final String consigneeName;
    public final boolean isDefault;
    public final String fullAddress;
    public final int id;
    public final String contactNO;

    public AddressSelectedEvent(String consigneeName, boolean isDefault, String fullAddress, int id, String contactNO) {
        this.consigneeName = consigneeName;
        this.isDefault = isDefault;
        this.fullAddress = fullAddress;
        this.id = id;
        this.contactNO = contactNO;
    }
}
