package event;

/**
 * The address list changed; subscribers reload.
 */
public class RefreshAddressEvent {
}
