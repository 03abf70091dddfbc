/*
 * Holds one page of events together with a cursor string and a list of SignedText. It compares,
 * hashes and prints by all three fields.
 */
package app.ixrilin;

import java.util.List;

import java.util.Objects;

public final class EventsPage {
   public final List<Event> events;
   public final String cursor;
   public final List<SignedText> lists;

   public EventsPage(List<Event> events, String cursor, List<SignedText> lists) {
      this.events = events;
      this.cursor = cursor;
      this.lists = lists;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof EventsPage) {
            EventsPage page = (EventsPage) other;
            // Fields are compared in declaration order, and the first mismatch decides.
            if (this.events.equals(page.events) && this.cursor.equals(page.cursor) && this.lists.equals(page.lists)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Works out to (events·31 + cursor)·31 + lists, with a null cursor hashing to 0.
      return this.lists.hashCode() + (this.events.hashCode() * 31 + Objects.hashCode(this.cursor)) * 31;
   }

   @Override
   public String toString() {
      return "EventsPage(events=" + this.events + ", cursor=" + this.cursor + ", lists=" + this.lists + ")";
   }
}
