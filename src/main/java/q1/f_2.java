package q1;

import com.google.android.gms.tasks.OnSuccessListener;

/** gms OnSuccessListener under R8's name: implementers write b(); onSuccess hands on. */
public interface f_2 extends OnSuccessListener<Object> {
    void b(Object result);

    @Override
    default void onSuccess(Object result) {
        b(result);
    }
}
