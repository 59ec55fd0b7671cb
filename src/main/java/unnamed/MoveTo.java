/*
 * Immutable path command holding a target point and passing 3 to PathCommand. It has value-based
 * equality and text output.
 */
package unnamed;

public final class MoveTo extends PathCommand {
    public final float posX;
    public final float posY;

    public MoveTo(float posX, float posY) {
        super(3);
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof MoveTo)) {
            return false;
        }
        // Float.compare counts NaN as equal to NaN and tells 0.0 apart from -0.0, which matches
        // Float.hashCode, so equal objects hash alike.
        if(Float.compare(this.posX, ((MoveTo)other).posX) != 0) {
            return false;
        }
        return Float.compare(this.posY, ((MoveTo)other).posY) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.posX) * 0x1F;
        return Float.hashCode(this.posY) + result;
    }

    @Override
    public final String toString() {
        return BuilderUtils.appendAndClose(new StringBuilder("MoveTo(x=").append(this.posX).append(", y="), this.posY, ')');
    }
}
