/*
 * Names three kinds of list change: no change, an addition and a removal.
 */
package unnamed;

public enum ListOperation {

   NO_OP,
   ADD,
   REMOVE;

   ListOperation() {}
}
