package event;

/**
 * The doll list or the balance changed; subscribers reload.
 */
public class RefreshEvent {
}
