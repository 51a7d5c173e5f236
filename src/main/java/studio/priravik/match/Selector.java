package studio.priravik.match;

/**
 * Chooses whether a generated cap block also emits a context of the given type.
 */
public interface Selector {
	
	// if it is to be enabled
	boolean isEnabled();
	
	// the attached generator type
	String getTypeName();
	
}
