package h4;

/** kotlin.jvm.functions.Function0 under R8's name. Implementers write a() (R8's invoke); invoke() hands on. */
public interface a_2 extends Action {
    @Override
    Object a();

    @Override
    default Object invoke() { return a(); }
}
