/*
 * Keeps an immutable set that remembers insertion order. nodes maps each element to a
 * PersistentSetNode holding its previous and next elements, and first and last name the ends of
 * that chain; the empty set has ChainEnd.INSTANCE at both ends. Adding links the new element after
 * last, and removing relinks the element's neighbours. Each change builds new map entries with
 * withEntry or withoutKey and returns a new set, leaving the receiver unchanged. Iteration walks
 * the chain from first via PersistentSetIterator, while size and membership come straight from the
 * map.
 */
package util.persistent;

import java.util.Iterator;
import java.util.Objects;

import util.collections.AbstractReadOnlySet;
import util.immutable.PersistentSet;
import util.immutable.hashmap.PersistentHashMap;
import util.immutable.internal.ChainEnd;

public final class PersistentHashSet extends AbstractReadOnlySet implements PersistentSet {
   public static final Companion Companion = new Companion();
   public static final PersistentHashSet empty;
   public final Object first;
   public final Object last;
   public final PersistentHashMap nodes;

   @Override
   public PersistentSet addElement(Object element) {
      // A duplicate keeps its original position, and the same instance is returned.
      if (this.nodes.containsKey(element)) {
         return this;
      } else if (this.isEmpty()) {
         // The sole element's node has ChainEnd on both sides, and the element becomes both first
         // and last.
         return new PersistentHashSet(element, element, this.nodes.withEntry(element, new PersistentSetNode()));
      } else {
         // For a set a,b, adding c rewrites b's node to point next to c and adds c with previous
         // b. c becomes the new last, and first stays a.
         Object lastValue = this.last;
         Object lastNode = this.nodes.get(this.last);
         // This relies on last being a key of nodes whenever the set is non-empty.
         Objects.requireNonNull(lastNode);
         PersistentSetNode newLastNode = ((PersistentSetNode)lastNode).withNext(element);
         PersistentHashMap modifiedNodes = this.nodes.withEntry(lastValue, newLastNode).withEntry(element, new PersistentSetNode(lastValue));
         return new PersistentHashSet(this.first, element, modifiedNodes);
      }
   }

   @Override
   public PersistentSet removeElement(Object element) {
      // A missing element returns the same instance unchanged.
      PersistentSetNode node = (PersistentSetNode)this.nodes.get(element);
      if (node == null) {
         return this;
      } else {
         // For a,b,c, removing b makes a's node point next to c and c's node point back to a;
         // first and last stay a and c.
         PersistentHashMap modifiedNodes = this.nodes.withoutKey(element);
         if (node.hasPrevious()) {
            Object previousNode = modifiedNodes.get(node.getPrevious());
            Objects.requireNonNull(previousNode);
            modifiedNodes = modifiedNodes.withEntry(node.getPrevious(), ((PersistentSetNode)previousNode).withNext(node.getNext()));
         }

         if (node.hasNext()) {
            Object nextNodeValue = modifiedNodes.get(node.getNext());
            Objects.requireNonNull(nextNodeValue);
            PersistentSetNode nextNode = (PersistentSetNode)nextNodeValue;
            modifiedNodes = modifiedNodes.withEntry(node.getNext(), nextNode.withPrevious(node.getPrevious()));
         }

         // A node with no previous was first, so its next becomes first. Removing the only element
         // sets both ends to ChainEnd, which matches the empty state.
         Object newFirst = !node.hasPrevious() ? node.getNext() : this.first;
         Object newLast = !node.hasNext() ? node.getPrevious() : this.last;
         return new PersistentHashSet(newFirst, newLast, modifiedNodes);
      }
   }

   public static final PersistentHashSet getEmpty() {
      return empty;
   }

   @Override
   public int getSize() {
      return this.nodes.size();
   }

   @Override
   public boolean contains(Object element) {
      return this.nodes.containsKey(element);
   }

   @Override
   public Iterator iterator() {
      return new PersistentSetIterator(this.first, this.nodes);
   }

   static {
      Object end = ChainEnd.INSTANCE;
      // The shared empty instance has ChainEnd at both ends and an empty map; getEmpty and
      // Companion.empty both return it.
      empty = new PersistentHashSet(end, end, PersistentHashMap.Companion.empty());
   }

   public PersistentHashSet(Object first, Object last, PersistentHashMap nodes) {
      super();
      this.first = first;
      this.last = last;
      this.nodes = nodes;
   }

   public static final class Companion {
      public Companion() {
      }

      public final PersistentSet empty() {
         return PersistentHashSet.getEmpty();
      }
   }
}
