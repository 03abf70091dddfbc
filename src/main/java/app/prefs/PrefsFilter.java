package app.prefs;

import h4.q;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// Copies the allowed shared preference entries into the current preferences,
// skipping keys that are already present there.
public final class PrefsFilter extends b4.g_2 implements q {
   public r.f_2 store;
   public t.b current;

   /**
    * Builds a fresh instance per call with arity 3 and both arguments, then runs it at once, so
    * fields of this instance are never shared between calls.
    */
   @Override
   public final Object c(Object store, Object current, Object completion) {
      r.f_2 source = (r.f_2) store;
      t.b prefs = (t.b) current;
      z3.c continuation = (z3.c) completion;
      PrefsFilter filter = new PrefsFilter(3, continuation);
      filter.store = source;
      filter.current = prefs;
      return filter.n(v3.i_2.a);
   }

   @Override
   public final Object n(Object result) {
      g1.a_2.O(result);
      r.f_2 store = this.store;
      t.b current = this.current;
      // Keys already in the current preferences; any source entry with one of these names is
      // dropped, so existing values are never overwritten.
      Iterable existingKeys = current.a().keySet();
      ArrayList excludeKeys = new ArrayList<>(w3.h_2.J(existingKeys));
      for (t.d_2 key : (Iterable<t.d_2>) existingKeys) {
         excludeKeys.add(key.a);
      }

      Map all = store.a.getAll();
      LinkedHashMap allowed = new LinkedHashMap<>();
      Iterator iterator = all.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         String name = (String) entry.getKey();
         // An empty key set keeps nothing; otherwise a name must be contained in it exactly.
         Set allowedKeys = store.b;
         // without a key set every entry is taken
         boolean keep = true;
         if (allowedKeys != null) {
            keep = allowedKeys.contains(name);
         }
         if (keep) {
            allowed.put(entry.getKey(), entry.getValue());
         }
      }

      LinkedHashMap copied = new LinkedHashMap<>(w3.q.w(allowed.size()));
      for (Map.Entry entry : (Set<Map.Entry>) allowed.entrySet()) {
         Object key = entry.getKey();
         Object value = entry.getValue();
         // Only Set values pass through w3.f_2.Z; every other value is copied as it is.
         if (value instanceof Set) {
            value = w3.f_2.Z((Iterable) value);
         }
         copied.put(key, value);
      }

      LinkedHashMap migrated = new LinkedHashMap<>();
      for (Map.Entry entry : (Set<Map.Entry>) copied.entrySet()) {
         if (!excludeKeys.contains((String) entry.getKey())) {
            migrated.put(entry.getKey(), entry.getValue());
         }
      }

      t.b updated = new t.b(w3.q.z(current.a()), false);
      for (Map.Entry entry : (Set<Map.Entry>) migrated.entrySet()) {
         String key = (String) entry.getKey();
         Object value = entry.getValue();
         // Only Boolean, Float, Integer, Long, String and Set values are written; any other type
         // is dropped without error.
         if (value instanceof Boolean) {
            updated.e(new t.d_2(key), value);
            continue;
         }
         if (value instanceof Float) {
            updated.e(new t.d_2(key), value);
            continue;
         }
         if (value instanceof Integer) {
            updated.e(new t.d_2(key), value);
            continue;
         }
         if (value instanceof Long) {
            updated.e(new t.d_2(key), value);
            continue;
         }
         if (value instanceof String) {
            updated.e(new t.d_2(key), value);
            continue;
         }
         if (value instanceof Set) {
            // Set values get their key from a.a_2.r rather than a new t.d_2.
            updated.e(a.a_2.r(key), (Set) value);
         }
      }

      return new t.b(w3.q.z(updated.a()), true);
   }

   public PrefsFilter(int arity, z3.c completion) {
      super(arity, completion);
   }
}
