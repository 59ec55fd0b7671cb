/*
 * An immutable pair of a decoded image and a sampled flag, with equality, hashing and a readable
 * string built from both fields.
 */
package unnamed;

public final class DecodeResult {

	public final DecodedImage image;
	public final boolean sampled;

	public DecodeResult(final DecodedImage image,
            final boolean isSampled) {

        this.image = image;
		this.sampled = isSampled;
    }

	public final boolean equals(final Object obj) {

		// The image must be non-null on both sides, or equals and hashCode throw.
		return this == obj
			   || obj instanceof DecodeResult other            
					&& this.image.equals(other.image)
					&& this.sampled == other.sampled;
	}

	public final int hashCode() {
		return 31 * image.hashCode() +
			   Boolean.hashCode(sampled);
	}

	public final String toString() {
		return "DecodeResult(image=" + this.image + ", isSampled=" + this.sampled + ")";
	}
}
