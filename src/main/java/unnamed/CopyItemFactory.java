/*
 * Creates and updates CopyItemState objects that carry this factory's ListSource with enabled set
 * to true; both paths leave a state in the same condition, and equality and hashing depend on the
 * source alone.
 */
package unnamed;

public final class CopyItemFactory extends PropertyBase {

   public final ListSource source;


   public CopyItemFactory(ListSource source) {
      this.source = source;
   }

   @Override
   public final PropertyValue createState() {
      CopyItemState state = new CopyItemState();
      state.source = this.source;
      state.enabled = true;
      return state;
   }

   @Override
   public final void update(PropertyValue value) {
      CopyItemState state = (CopyItemState)value;
      state.source = this.source;
      state.enabled = true;
   }

   @Override
   public final boolean equals(Object other) {
      if(other instanceof CopyItemFactory) {
         ListSource otherSource = ((CopyItemFactory)other).source;
         if(ObjectUtils.areEqual(this.source, otherSource)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // Two fixed constants are mixed in after the source hash; a source hash of 1 gives (31 +
      // 1237) * 31 + 1231 = 40539.
      return (this.source.hashCode() * 31 + 1237) * 31 + 1231;
   }
}
