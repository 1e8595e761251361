package m;

/**
 * Adds no members to Cloneable; T is not used here.
 */
public interface CloneableMarker <T> extends Cloneable {
}
