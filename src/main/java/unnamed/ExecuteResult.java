/*
 * Immutable result holding an image, a sampled flag and a data source, with value equality.
 */
package unnamed;

public final class ExecuteResult {
    public final ImageResource image;
    public final boolean isSampled;
    public final DataSource dataSource;

    public ExecuteResult(ImageResource image, boolean isSampled, DataSource dataSource) {
        this.image = image;
        this.isSampled = isSampled;
        this.dataSource = dataSource;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExecuteResult)) {
            return false;
        }
        ExecuteResult executeResult = (ExecuteResult) other;
        // dataSource is compared by reference, while image uses equals.
        return this.image.equals(executeResult.image) && this.isSampled == executeResult.isSampled && this.dataSource == executeResult.dataSource;
    }

    public final int hashCode() {
        // Folds the image hash and the sampled flag, then adds the dataSource hash and multiplies
        // by 31.
        int partial = HashCodes.add(this.image.hashCode() * 31, this.isSampled, 31);
        return (this.dataSource.hashCode() + partial) * 31;
    }

    public final String toString() {
        // diskCacheKey is always printed as null; the class has no such field.
        return "ExecuteResult(image=" + this.image + ", isSampled=" + this.isSampled + ", dataSource=" + this.dataSource + ", diskCacheKey=null)";
    }
}
