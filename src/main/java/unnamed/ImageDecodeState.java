/*
 * An immutable holder of an image source and two flags, sampled and mutable, set once in the
 * constructor.
 */
package unnamed;

public final class ImageDecodeState {

	public final ImageSource image;
	public final boolean sampled;
	public final boolean mutable;

	public ImageDecodeState(final ImageSource image, 
			  		 final boolean sampled, 
			  		 final boolean mutable) {
		
		this.image = image;
		this.sampled = sampled;
		this.mutable = mutable;
	}
}
