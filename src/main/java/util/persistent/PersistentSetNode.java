/*
 * Stores one element's neighbours in an insertion-ordered persistent set as immutable fields, with
 * ChainEnd.INSTANCE meaning no neighbour. withNext and withPrevious return new nodes, so older set
 * versions that share a node never see the change.
 */
package util.persistent;

import util.immutable.internal.ChainEnd;

// 有序集合中一个元素的前后链接，ChainEnd.INSTANCE表示没有相邻元素
public final class PersistentSetNode {
   public final Object previous;
   public final Object next;

   /**
    * The test is identity against the sentinel, so any real element, null included, counts as a
    * neighbour.
    */
   public final boolean hasNext() {
      return this.next != ChainEnd.INSTANCE;
   }

   public final boolean hasPrevious() {
      return this.previous != ChainEnd.INSTANCE;
   }

   public final Object getNext() {
      return this.next;
   }

   public final Object getPrevious() {
      return this.previous;
   }

   public final PersistentSetNode withNext(Object next) {
      return new PersistentSetNode(this.previous, next);
   }

   public final PersistentSetNode withPrevious(Object previous) {
      return new PersistentSetNode(previous, this.next);
   }

   public PersistentSetNode(Object previous, Object next) {
      this.previous = previous;
      this.next = next;
   }

   /**
    * The no-argument form suits a lone element; the one-argument form suits an element appended at
    * the end after a known previous one.
    */
   public PersistentSetNode() {
      this(ChainEnd.INSTANCE, ChainEnd.INSTANCE);
   }

   public PersistentSetNode(Object previous) {
      this(previous, ChainEnd.INSTANCE);
   }
}
